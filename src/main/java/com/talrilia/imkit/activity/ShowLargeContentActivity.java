/*
 * Builds its whole view in code: large text that can be selected and that links addresses, set
 * inside a white scroll view, with a tap anywhere on the text closing the page.
 */
package com.talrilia.imkit.activity;

import android.graphics.Color;
import android.os.Bundle;
import android.text.method.LinkMovementMethod;
import android.text.util.Linkify;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Shows a message's text ("content") large on its own page, for reading and copying; a tap
 * closes the page.
 */
public class ShowLargeContentActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TextView content = new TextView(this);
        content.setTextSize(TypedValue.COMPLEX_UNIT_SP, 26);
        content.setTextColor(Color.BLACK);
        content.setTextIsSelectable(true);
        content.setGravity(Gravity.CENTER_VERTICAL);
        // 24 dp in pixels; on a screen with density 2.0 the padding is 48 px.
        int padding = (int) (24 * getResources().getDisplayMetrics().density);
        content.setPadding(padding, padding, padding, padding);
        content.setAutoLinkMask(Linkify.WEB_URLS | Linkify.PHONE_NUMBERS | Linkify.EMAIL_ADDRESSES);
        // The link mask is set before setText so the links are found when the text arrives, and
        // the movement method makes them tappable.
        content.setMovementMethod(LinkMovementMethod.getInstance());
        content.setText(getIntent().getStringExtra("content"));
        content.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        ScrollView scroll = new ScrollView(this);
        // Filling the viewport stretches short text to the full height, so the vertical gravity
        // centres it and the tap area covers the screen.
        scroll.setFillViewport(true);
        scroll.setBackgroundColor(Color.WHITE);
        scroll.addView(content);
        setContentView(scroll);
    }
}
