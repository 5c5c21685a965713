// Stand-in for Fresco (com.facebook.drawee): the served 2.6.0 image pipeline needs native libraries
// that do not load on the JVM. A horizontal bar at the bottom that shows the level (0 to 10000).
package com.facebook.drawee.drawable;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

public class ProgressBarDrawable extends Drawable {
    private final Paint paint = new Paint();

    public ProgressBarDrawable() {
        paint.setColor(0x800080FF);
    }

    @Override
    protected boolean onLevelChange(int level) {
        invalidateSelf();
        return true;
    }

    @Override
    public void draw(Canvas canvas) {
        if (getLevel() <= 0 || getLevel() >= 10000) {
            return;
        }
        Rect b = getBounds();
        int height = Math.max(4, b.height() / 40);
        canvas.drawRect(b.left, b.bottom - height, b.left + b.width() * getLevel() / 10000f, b.bottom, paint);
    }

    @Override
    public void setAlpha(int alpha) {
        paint.setAlpha(alpha);
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        paint.setColorFilter(colorFilter);
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }
}
