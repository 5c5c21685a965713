package com.nj.wellsign.sdk.core.addsign;

/**
 * 笔迹上的一个点
 */
public class SignPoint {
    private final float x;
    private final float y;

    public SignPoint(float x, float y) {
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
