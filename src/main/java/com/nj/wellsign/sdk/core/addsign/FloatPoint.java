/*
 * Holds an immutable pair of float coordinates that are fixed at construction.
 */
package com.nj.wellsign.sdk.core.addsign;

/**
 * 页面上的一个点（浮点坐标）
 */
public class FloatPoint {
    private final float x;
    private final float y;

    public FloatPoint(float x, float y) {
        this.x = x;
        this.y = y;
    }

    public float getX() {
        return x;
    }

    public float getY() {
        return y;
    }
}
