package com.talrilia.imkit.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatRadioButton;

/**
 * A filter button of the conversation list that can show a small red dot at its top right
 * corner (there are unread conversations under that filter).
 */
public class ShowRedTipRadioButton extends AppCompatRadioButton {
    private final Paint dotPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private boolean showSmallDot;

    public ShowRedTipRadioButton(Context context) {
        this(context, null);
    }

    public ShowRedTipRadioButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        dotPaint.setColor(Color.parseColor("#F43530"));
    }

    public void setShowSmallDot(boolean show) {
        if (showSmallDot != show) {
            showSmallDot = show;
            invalidate();
        }
    }

    public boolean isShowSmallDot() {
        return showSmallDot;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (showSmallDot) {
            float r = 4 * getResources().getDisplayMetrics().density;
            canvas.drawCircle(getWidth() - r * 2, r * 2, r, dotPaint);
        }
    }
}
