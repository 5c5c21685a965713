package com.nj.wellsign.young.wellsignsdk.addsign;

/**
 * One point of a signature's outline grid.
 */
public class SignTemplate {
    private float x;
    private float y;

    public SignTemplate(float x, float y) {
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
