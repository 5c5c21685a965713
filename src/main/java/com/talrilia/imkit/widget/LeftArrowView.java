package com.talrilia.imkit.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;

/**
 * The back arrow ("<") of a title bar, drawn in the title bar's text colour.
 */
public class LeftArrowView extends View {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path path = new Path();

    public LeftArrowView(Context context) {
        this(context, null);
    }

    public LeftArrowView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setStrokeJoin(Paint.Join.ROUND);
        paint.setColor(Color.WHITE);
    }

    /** "#rrggbb"; an empty or bad value keeps the colour. */
    public void setColor(String color) {
        if (TextUtils.isEmpty(color)) return;
        try {
            paint.setColor(Color.parseColor(color));
        } catch (IllegalArgumentException e) {
            return;
        }
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int w = getWidth() - getPaddingLeft() - getPaddingRight();
        int h = getHeight() - getPaddingTop() - getPaddingBottom();
        float size = Math.min(w, h) / 2f;
        if (size <= 0) return;
        paint.setStrokeWidth(Math.max(2f, size / 5f));
        float cx = getPaddingLeft() + w / 2f;
        float cy = getPaddingTop() + h / 2f;
        path.reset();
        path.moveTo(cx + size / 2f, cy - size);
        path.lineTo(cx - size / 2f, cy);
        path.lineTo(cx + size / 2f, cy + size);
        canvas.drawPath(path, paint);
    }
}
