package com.talrilia.imkit.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * The strip at the bottom of the note screen shown while marking with a finger: a dot in its
 * middle shows the pen's colour and size as they are now.
 */
public class BottomFingerView extends View {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int size = 8;

    public BottomFingerView(Context context) {
        this(context, null);
    }

    public BottomFingerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setColor(0xFFFF0000);
    }

    public void setColor(int color) {
        paint.setColor(color);
        invalidate();
    }

    /** The pen's width, in pixels. */
    public void setSize(int size) {
        this.size = size;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float radius = Math.min(size / 2f, Math.min(getWidth(), getHeight()) / 2f);
        canvas.drawCircle(getWidth() / 2f, getHeight() / 2f, radius, paint);
    }
}
