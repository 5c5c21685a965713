package com.zalmevel.platform.bean;

import android.graphics.Canvas;

/**
 * A rectangle outline between where the finger went down and where it is.
 */
public class MyRect extends Action {

    public MyRect(float x, float y, int size, int color) {
        super(x, y, size, color);
    }

    @Override
    public void draw(Canvas canvas) {
        canvas.drawRect(Math.min(startX, stopX), Math.min(startY, stopY), Math.max(startX, stopX), Math.max(startY, stopY), paint(false));
    }
}
