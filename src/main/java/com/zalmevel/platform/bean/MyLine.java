package com.zalmevel.platform.bean;

import android.graphics.Canvas;

/**
 * A straight line from where the finger went down to where it is.
 */
public class MyLine extends Action {

    public MyLine(float x, float y, int size, int color) {
        super(x, y, size, color);
    }

    @Override
    public void draw(Canvas canvas) {
        canvas.drawLine(startX, startY, stopX, stopY, paint(false));
    }
}
