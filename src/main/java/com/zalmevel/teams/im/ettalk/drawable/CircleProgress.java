/*
 * Draws the level as an arc from twelve o'clock, stroked as a ring or filled as a sector. Builder
 * fixes the style and colours, which the constructor puts into two paints; draw recomputes all
 * geometry from the current bounds on each pass, and a level change only asks for a redraw.
 */
package com.zalmevel.teams.im.ettalk.drawable;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;

/**
 * Shows a progress (the drawable's level, 0 to 10000) as a circle filling clockwise, with the
 * percentage in the middle.
 */
public class CircleProgress extends Drawable {

    public enum CircleStyle {
        /** A filled sector. */
        FAN,
        /** A ring. */
        RING
    }

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final CircleStyle style;
    private final RectF oval = new RectF();

    private CircleProgress(Builder builder) {
        this.style = builder.style;
        paint.setColor(builder.progressColor);
        textPaint.setColor(builder.textColor);
        textPaint.setTextAlign(Paint.Align.CENTER);
        // FAN keeps the default fill style, which drawArc with useCenter turns into a pie slice.
        if (style == CircleStyle.RING) {
            paint.setStyle(Paint.Style.STROKE);
        }
    }

    @Override
    protected boolean onLevelChange(int level) {
        // Returning true reports that the look changed; invalidateSelf makes the callback redraw
        // with the new level.
        invalidateSelf();
        return true;
    }

    @Override
    public void draw(Canvas canvas) {
        Rect bounds = getBounds();
        // This is a radius, not a diameter: bounds of 300 by 600 give 100, so the circle spans two
        // thirds of the shorter side.
        float size = Math.min(bounds.width(), bounds.height()) / 3f;
        float cx = bounds.exactCenterX();
        float cy = bounds.exactCenterY();
        oval.set(cx - size, cy - size, cx + size, cy + size);
        if (style == CircleStyle.RING) {
            paint.setStrokeWidth(size / 6f);
        }
        // Level 2500 sweeps 90 degrees; 10000 closes the circle.
        float sweep = 360f * getLevel() / 10000f;
        canvas.drawArc(oval, -90, sweep, style == CircleStyle.FAN, paint);
        textPaint.setTextSize(size / 2f);
        // Integer division drops the fraction, so level 2599 shows 25%; the baseline sits a third
        // of the text size below centre so the digits look centred.
        canvas.drawText(getLevel() / 100 + "%", cx, cy + textPaint.getTextSize() / 3f, textPaint);
    }

    @Override
    public void setAlpha(int alpha) {
        paint.setAlpha(alpha);
        textPaint.setAlpha(alpha);
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        // Only the arc is filtered; the percentage keeps its colour.
        paint.setColorFilter(colorFilter);
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }

    public static class Builder {
        private int textColor = Color.WHITE;
        private int progressColor = 0x99000000;
        private CircleStyle style = CircleStyle.RING;

        public Builder setTextColor(int textColor) {
            this.textColor = textColor;
            return this;
        }

        public Builder setStyle(CircleStyle style) {
            this.style = style;
            return this;
        }

        public CircleProgress build() {
            return new CircleProgress(this);
        }
    }
}
