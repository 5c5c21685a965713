/*
 * Records the finger's track as a Path and strokes it in CLEAR transfer mode, which makes the
 * covered pixels transparent instead of painting the colour.
 */
package com.zalmevel.platform.bean;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;

/**
 * A stroke that erases what was drawn under it.
 */
public class MyEraser extends Action {

    private final Path path = new Path();

    public MyEraser(float x, float y, int size, int color) {
        super(x, y, size, color);
        // The zero-length segment gives a tap with no movement something to stroke.
        path.moveTo(x, y);
        path.lineTo(x, y);
    }

    @Override
    public void move(float mx, float my) {
        path.lineTo(mx, my);
        super.move(mx, my);
    }

    @Override
    public void draw(Canvas canvas) {
        Paint paint = paint(false);
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
        canvas.drawPath(path, paint);
    }
}
