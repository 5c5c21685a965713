/*
 * A screen built in code with one single-line text box and a save button. Save trims the name,
 * refuses an empty name or a missing discussion id with a toast, and asks RongIMClient to rename
 * the discussion. On success it renames the cached Discussion in RongUserInfoManager and ends; on
 * error it shows the error's message and stays open.
 */
package com.talrilia.imkit.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.talrilia.imkit.userInfoCache.RongUserInfoManager;

import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Discussion;
import weaver.fw.com.util.LanguageUtil;

/**
 * Renames a discussion ("targetId"), starting from its title ("discussion_title"). When the new
 * name is saved the page ends with result 8080 and the name as "newTitle".
 */
public class DiscussionTitleActivity extends AppCompatActivity {
    /**
     * The caller compares the result code with this value to know a new name came back in
     * "newTitle".
     */
    public static final int RESULT_TITLE_CHANGED = 8080;

    private EditText titleEdit;
    private String targetId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        targetId = getIntent().getStringExtra("targetId");
        int padding = (int) (16 * getResources().getDisplayMetrics().density);
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setPadding(padding, padding, padding, padding);

        titleEdit = new EditText(this);
        titleEdit.setSingleLine(true);
        titleEdit.setText(getIntent().getStringExtra("discussion_title"));
        // Caret at the end of the old title so typing extends it.
        titleEdit.setSelection(titleEdit.getText().length());
        root.addView(titleEdit);

        Button save = new Button(this);
        save.setText(LanguageUtil.getText(this, "save"));
        save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                save();
            }
        });
        root.addView(save);
        setContentView(root);
    }

    private void save() {
        final String title = titleEdit.getText().toString().trim();
        // Checked before any call, so an empty or blank name never goes out.
        if (TextUtils.isEmpty(title) || TextUtils.isEmpty(targetId)) {
            Toast.makeText(this, LanguageUtil.getText(this, "discussion_title_empty"), Toast.LENGTH_SHORT).show();
            return;
        }
        RongIMClient.getInstance().setDiscussionName(targetId, title, new RongIMClient.OperationCallback() {
            @Override
            public void onSuccess() {
                // The cached copy is renamed too; when none is cached there is nothing to update
                // and the result is still sent.
                Discussion discussion = RongUserInfoManager.getInstance().getDiscussionInfo(targetId);
                if (discussion != null) {
                    discussion.setName(title);
                    RongUserInfoManager.getInstance().setDiscussionInfo(discussion);
                }
                Intent data = new Intent();
                data.putExtra("newTitle", title);
                setResult(RESULT_TITLE_CHANGED, data);
                finish();
            }

            @Override
            public void onError(RongIMClient.ErrorCode errorCode) {
                Toast.makeText(DiscussionTitleActivity.this, errorCode.getMessage(), Toast.LENGTH_SHORT).show();
            }
        });
    }
}
