/*
 * Maps doc coordinates to screen coordinates as doc * scale + offset, and inverseX/inverseY undo
 * it. offset and scale return changed copies and leave this one as it is.
 */
package com.nj.wellsign.young.quill;

/**
 * Maps page (doc) coordinates to screen coordinates: screen = doc * scale + offset.
 */
public class Transformation {
    public float offset_x = 0f;
    public float offset_y = 0f;
    public float scale = 1f;

    public Transformation() {
    }

    public Transformation(Transformation other) {
        offset_x = other.offset_x;
        offset_y = other.offset_y;
        scale = other.scale;
    }

    public float applyX(float x) {
        return x * scale + offset_x;
    }

    public float applyY(float y) {
        return y * scale + offset_y;
    }

    public float inverseX(float x) {
        // Screen 25 at offset 5 and scale 2 gives 10; a scale of 0 gives an infinite or NaN
        // result.
        return (x - offset_x) / scale;
    }

    public float inverseY(float y) {
        return (y - offset_y) / scale;
    }

    /** A copy moved by (dx, dy) screen pixels. */
    public Transformation offset(float dx, float dy) {
        Transformation t = new Transformation(this);
        t.offset_x += dx;
        t.offset_y += dy;
        return t;
    }

    public Transformation scale(float factor) {
        Transformation t = new Transformation(this);
        // The offset is kept, so the doc origin stays at the same screen point while everything
        // else moves away from it.
        t.scale *= factor;
        return t;
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof Transformation)) {
            return false;
        }
        Transformation t = (Transformation) o;
        // Exact float comparison of all three fields; hashCode mixes the same three.
        return t.offset_x == offset_x && t.offset_y == offset_y && t.scale == scale;
    }

    @Override
    public int hashCode() {
        return Float.floatToIntBits(offset_x) * 31 * 31 + Float.floatToIntBits(offset_y) * 31 + Float.floatToIntBits(scale);
    }
}
