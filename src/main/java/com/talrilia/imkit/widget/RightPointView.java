package com.talrilia.imkit.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;

import androidx.appcompat.widget.AppCompatTextView;

/**
 * The right button of a title bar: its text (such as "Send") or, in point mode, three dots that
 * open a menu; drawn in the title bar's text colour.
 */
public class RightPointView extends AppCompatTextView {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private boolean pointMode = true;

    public RightPointView(Context context) {
        this(context, null);
    }

    public RightPointView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setGravity(Gravity.CENTER);
        paint.setColor(getCurrentTextColor());
    }

    public void setPointMode(boolean pointMode) {
        this.pointMode = pointMode;
        invalidate();
    }

    public boolean isPointMode() {
        return pointMode;
    }

    public void setColor(String color) {
        if (TextUtils.isEmpty(color)) return;
        try {
            int c = Color.parseColor(color);
            setTextColor(c);
            paint.setColor(c);
        } catch (IllegalArgumentException e) {
            return;
        }
        invalidate();
    }

    /** Draws the dots and the text in the colour given (its caller passes a colour value). */
    public void setImageResource(int color) {
        setTextColor(color);
        paint.setColor(color);
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (!pointMode) {
            super.onDraw(canvas);
            return;
        }
        float r = Math.max(2f, Math.min(getWidth(), getHeight()) / 16f);
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        for (int i = -1; i <= 1; i++) {
            canvas.drawCircle(cx + i * r * 3, cy, r, paint);
        }
    }
}
