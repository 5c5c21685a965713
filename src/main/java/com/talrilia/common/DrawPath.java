package com.talrilia.common;

import android.graphics.Paint;
import android.graphics.Path;

/**
 * One stroke of a drawing: its path and the paint it is drawn with.
 */
public class DrawPath {
    private Path path;
    private Paint paint;

    public DrawPath() {
    }

    public DrawPath(Path path, Paint paint) {
        this.path = path;
        this.paint = paint;
    }

    public Path getPath() {
        return path;
    }

    public void setPath(Path path) {
        this.path = path;
    }

    public Paint getPaint() {
        return paint;
    }

    public void setPaint(Paint paint) {
        this.paint = paint;
    }
}
