/*
 * Builds a smoothed free stroke: each move adds a quadratic curve controlled by the previous touch
 * point and ending at the midpoint to the new one.
 */
package com.zalmevel.platform.bean;

import android.graphics.Canvas;
import android.graphics.Path;

/**
 * A free stroke that follows the finger; a region stroke came from the handwriting zone.
 */
public class MyPath extends Action {

    private final Path path;
    private final boolean region;

    public MyPath(float x, float y, int size, int color) {
        super(x, y, size, color);
        path = new Path();
        path.moveTo(x, y);
        path.lineTo(x, y);
        region = false;
    }

    public MyPath(Path path, int size, int color, boolean region) {
        super(0, 0, size, color);
        this.path = path;
        this.region = region;
    }

    public Path getPath() {
        return path;
    }

    public boolean isRegion() {
        return region;
    }

    @Override
    public void move(float mx, float my) {
        // With the previous point at (0,0) and a move to (10,4), the curve is controlled by (0,0)
        // and ends at (5,2).
        path.quadTo(stopX, stopY, (stopX + mx) / 2, (stopY + my) / 2);
        super.move(mx, my);
    }

    @Override
    public void draw(Canvas canvas) {
        canvas.drawPath(path, paint(false));
    }
}
