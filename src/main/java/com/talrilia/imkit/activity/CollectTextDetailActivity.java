/*
 * A screen built in code that shows two intent extras on white: "show_source" small and gray, then
 * "content" larger, black and selectable so it can be copied, all inside a ScrollView so long text
 * scrolls.
 */
package com.talrilia.imkit.activity;

import android.graphics.Color;
import android.os.Bundle;
import android.util.TypedValue;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Shows a collected text message in full ("content") under where and when it was collected
 * ("show_source").
 */
public class CollectTextDetailActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 16 dp turned into pixels with the screen density, used for the outer padding and for the
        // gap above the content.
        int padding = (int) (16 * getResources().getDisplayMetrics().density);
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setPadding(padding, padding, padding, padding);
        root.setBackgroundColor(Color.WHITE);

        TextView source = new TextView(this);
        source.setTextColor(Color.GRAY);
        source.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
        source.setText(getIntent().getStringExtra("show_source"));
        root.addView(source);

        TextView content = new TextView(this);
        content.setTextColor(Color.BLACK);
        content.setTextSize(TypedValue.COMPLEX_UNIT_SP, 17);
        content.setTextIsSelectable(true);
        content.setPadding(0, padding, 0, 0);
        content.setText(getIntent().getStringExtra("content"));
        root.addView(content);

        // root goes inside the ScrollView because a long message would not fit on the screen.
        ScrollView scroll = new ScrollView(this);
        scroll.addView(root);
        setContentView(scroll);
    }
}
