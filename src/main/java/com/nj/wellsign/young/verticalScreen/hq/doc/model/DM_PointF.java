/*
 * Serializable float point with setters from other point types, plus negate, offset and Euclidean
 * length.
 */
package com.nj.wellsign.young.verticalScreen.hq.doc.model;

import android.graphics.Point;
import android.graphics.PointF;

import java.io.Serializable;

public class DM_PointF implements Serializable {

    private static final long serialVersionUID = 1L;
    public float x;
    public float y;

    public DM_PointF() {
    }

    public DM_PointF(float x, float y) {
        this.x = x;
        this.y = y;
    }

    public DM_PointF(Point p) {
        this.x = p.x;
        this.y = p.y;
    }

    public DM_PointF(DM_PointF p) {
        this.x = p.x;
        this.y = p.y;
    }

    public final void set(float x, float y) {
        this.x = x;
        this.y = y;
    }

    public final void set(PointF p) {
        this.x = p.x;
        this.y = p.y;
    }

    public final void set(DM_PointF p) {
        this.x = p.x;
        this.y = p.y;
    }

    public final void negate() {
        x = -x;
        y = -y;
    }

    public final void offset(float dx, float dy) {
        x += dx;
        y += dy;
    }

    /**
     * Exact float comparison. This overloads Object.equals rather than overriding it, so
     * collections do not use it.
     */
    public final boolean equals(float x, float y) {
        return this.x == x && this.y == y;
    }

    public final float length() {
        return length(x, y);
    }


    // X ~ 2 + Y ~ 2 和的平方根
    public static float length(float x, float y) {
        // For example, x 3 and y 4 give sqrt(25) = 5.
        return (float) Math.sqrt(x * x + y * y);
    }
}
