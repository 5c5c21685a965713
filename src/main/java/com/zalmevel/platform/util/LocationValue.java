package com.zalmevel.platform.util;

import java.io.Serializable;

/**
 * A point on the screen (where the floating entry was), passed to the page it opens so that the
 * page can grow from there.
 */
public class LocationValue implements Serializable {
    private static final long serialVersionUID = 1L;

    private final float x;
    private final float y;

    public LocationValue(float x, float y) {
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
