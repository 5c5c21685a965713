package com.talrilia.imkit.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;

import androidx.appcompat.widget.AppCompatTextView;

/**
 * A text (a name's letters, a count) in white on a round coloured background, used where a
 * user has no portrait.
 */
public class RoundText extends AppCompatTextView {
    private static final String DEFAULT_COLOR = "#4997d9";
    private final GradientDrawable background = new GradientDrawable();

    public RoundText(Context context) {
        this(context, null);
    }

    public RoundText(Context context, AttributeSet attrs) {
        super(context, attrs);
        background.setShape(GradientDrawable.OVAL);
        background.setColor(Color.parseColor(DEFAULT_COLOR));
        setBackground(background);
        setTextColor(Color.WHITE);
        setGravity(Gravity.CENTER);
        setSingleLine(true);
    }

    /** Sets the background colour as "#rrggbb"; an empty or bad value keeps the default. */
    public void setBackgroundColor(String color) {
        int parsed;
        try {
            parsed = TextUtils.isEmpty(color) ? Color.parseColor(DEFAULT_COLOR) : Color.parseColor(color);
        } catch (IllegalArgumentException e) {
            parsed = Color.parseColor(DEFAULT_COLOR);
        }
        background.setColor(parsed);
        setBackground(background);
    }

    public void setText(String text) {
        super.setText(text);
    }
}
