package com.zalmevel.platform.util;

import android.graphics.Canvas;

/**
 * One drawing operation of a drawing board (a stroke, a shape, a text): it follows the finger
 * (move) and draws itself (draw).
 */
public abstract class Action {

    public abstract void draw(Canvas canvas);

    public abstract void move(float mx, float my);
}
