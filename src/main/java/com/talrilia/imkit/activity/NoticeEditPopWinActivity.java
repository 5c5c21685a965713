package com.talrilia.imkit.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import androidx.appcompat.app.AppCompatActivity;

import weaver.fw.com.util.LanguageUtil;

/**
 * A box for writing a group notice. Publishing ends the page with RESULT_OK and the text as
 * "inputStr"; an empty text is not published.
 */
public class NoticeEditPopWinActivity extends AppCompatActivity {
    private EditText input;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        int padding = (int) (16 * getResources().getDisplayMetrics().density);
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setPadding(padding, padding, padding, padding);
        input = new EditText(this);
        input.setMinLines(5);
        input.setHint(LanguageUtil.getText(this, "notice_input_hint"));
        root.addView(input);
        Button publish = new Button(this);
        publish.setText(LanguageUtil.getText(this, "notice_publish"));
        publish.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String text = input.getText().toString().trim();
                if (TextUtils.isEmpty(text)) {
                    return;
                }
                Intent data = new Intent();
                data.putExtra("inputStr", text);
                setResult(Activity.RESULT_OK, data);
                finish();
            }
        });
        root.addView(publish);
        setContentView(root);
    }
}
