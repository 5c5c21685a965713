package com.zalmevel.platform.bean;

import android.graphics.Canvas;
import android.graphics.Paint;

/**
 * A text written on the board at a point, in a font size and colour; lines break at "\n".
 */
public class MyText extends Action {

    private final String text;
    private final float fontSize;

    public MyText(float x, float y, float fontSize, int color, String text) {
        super(x, y, 1, color);
        this.fontSize = fontSize;
        this.text = text;
    }

    @Override
    public void move(float mx, float my) {
    }

    @Override
    public void draw(Canvas canvas) {
        Paint paint = paint(true);
        paint.setTextSize(fontSize);
        float y = startY;
        for (String line : text.split("\n")) {
            y += fontSize;
            canvas.drawText(line, startX, y, paint);
        }
    }
}
