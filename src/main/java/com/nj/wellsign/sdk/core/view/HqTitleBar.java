/*
 * Builds a title bar in code with no layout file. A left group, made of a back icon and a black
 * label reading 返回, is pinned to the left edge, and a text is pinned to the right edge, and both
 * fill the bar's height. Callers set the right text and a click listener for each side, while the
 * public left image and text fields let them change the left group's look directly.
 */
package com.nj.wellsign.sdk.core.view;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

/**
 * 标题栏：左侧返回图标与文字，右侧操作文字
 */
public class HqTitleBar extends RelativeLayout {

    public ImageView leftImage;
    public TextView leftText;
    private LinearLayout leftView;
    private TextView rightText;

    public HqTitleBar(Context context) {
        this(context, null);
    }

    public HqTitleBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Converts 12 dp to pixels for this screen (24 px at density 2.0), and the same padding
        // goes on both sides of each group.
        int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 12, getResources().getDisplayMetrics());

        leftView = new LinearLayout(context);
        leftView.setOrientation(LinearLayout.HORIZONTAL);
        leftView.setGravity(Gravity.CENTER_VERTICAL);
        leftView.setPadding(padding, 0, padding, 0);
        leftImage = new ImageView(context);
        leftImage.setImageResource(android.R.drawable.ic_media_previous);
        leftView.addView(leftImage);
        leftText = new TextView(context);
        leftText.setText("返回");
        leftText.setTextColor(Color.BLACK);
        leftView.addView(leftText);
        // WRAP_CONTENT width with MATCH_PARENT height makes the left group as tall as the bar, and
        // its vertical gravity centres the icon and label in it.
        LayoutParams leftParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
        leftParams.addRule(ALIGN_PARENT_LEFT);
        addView(leftView, leftParams);

        rightText = new TextView(context);
        // The right text starts empty, so it takes only its padding width until setRightText is
        // called.
        rightText.setGravity(Gravity.CENTER_VERTICAL);
        rightText.setPadding(padding, 0, padding, 0);
        LayoutParams rightParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
        rightParams.addRule(ALIGN_PARENT_RIGHT);
        addView(rightText, rightParams);
    }

    public void setRightText(CharSequence text) {
        rightText.setText(text);
    }

    /**
     * The listener is set on the whole left group, so taps on the icon, the label or their padding
     * all reach it.
     */
    public void setLeftViewClickListener(View.OnClickListener listener) {
        leftView.setOnClickListener(listener);
    }

    public void setRightViewClickListener(View.OnClickListener listener) {
        rightText.setOnClickListener(listener);
    }
}
