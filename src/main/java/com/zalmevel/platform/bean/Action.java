package com.zalmevel.platform.bean;

import android.graphics.Paint;

/**
 * A drawing operation of the annotation board, started at a point with a pen size and colour.
 */
public abstract class Action extends com.zalmevel.platform.util.Action {

    protected final float startX;
    protected final float startY;
    protected float stopX;
    protected float stopY;
    protected final int size;
    protected final int color;

    protected Action(float x, float y, int size, int color) {
        this.startX = x;
        this.startY = y;
        this.stopX = x;
        this.stopY = y;
        this.size = size;
        this.color = color;
    }

    /** The paint of this operation: its colour and size, filled or stroked. */
    protected Paint paint(boolean fill) {
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(color);
        paint.setStrokeWidth(size);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setStrokeJoin(Paint.Join.ROUND);
        paint.setStyle(fill ? Paint.Style.FILL : Paint.Style.STROKE);
        return paint;
    }

    @Override
    public void move(float mx, float my) {
        stopX = mx;
        stopY = my;
    }
}
