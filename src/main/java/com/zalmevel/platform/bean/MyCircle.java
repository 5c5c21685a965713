package com.zalmevel.platform.bean;

import android.graphics.Canvas;

/**
 * A circle outline within the box between where the finger went down and where it is.
 */
public class MyCircle extends Action {

    public MyCircle(float x, float y, int size, int color) {
        super(x, y, size, color);
    }

    @Override
    public void draw(Canvas canvas) {
        canvas.drawOval(new android.graphics.RectF(Math.min(startX, stopX), Math.min(startY, stopY), Math.max(startX, stopX), Math.max(startY, stopY)), paint(false));
    }
}
