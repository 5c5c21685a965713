/*
 * Serializable float rectangle with a y-up convention: top holds the larger y and bottom the
 * smaller, so height is top minus bottom. Intersection tests, clipping, inset and union all rely
 * on that ordering. contains converts to an Android RectF with bottom and top swapped into its top
 * and bottom slots. toRectF and toRect copy the fields by name into Android types. Examples below
 * give edges in the order left, top, right, bottom.
 */
package com.nj.wellsign.young.verticalScreen.hq.doc.model;

import android.graphics.Rect;
import android.graphics.RectF;

import java.io.Serializable;

public class DM_RectF implements Serializable {

    private static final long serialVersionUID = 1L;
    public float left;
    public float bottom;
    public float right;// XEND
    public float top;// YEND

    public DM_RectF() {
        bottom = 0.0f;
        right = 0.0f;
        top = 0.0f;
        left = 0.0f;
    }

    /**
     * A null argument leaves all four edges at their default of 0.
     */
    public DM_RectF(RectF r) {
        if (r != null)
            set(r.left, r.top, r.right, r.bottom);
    }

    public DM_RectF(DM_RectF r) {
        if (r != null)
            set(r.left, r.top, r.right, r.bottom);
    }

    public DM_RectF(float left, float top, float right, float bottom) {
        set(left, top, right, bottom);
    }

    public void set(float left, float top, float right, float bottom) {
        this.left = left;
        this.top = top;
        this.right = right;
        this.bottom = bottom;
    }

    public void set(DM_RectF other) {
        this.set(other.left, other.top, other.right, other.bottom);
    }

    /**
     * Overloads rather than overrides Object.equals; it compares floats exactly, and a null
     * argument throws.
     */
    public boolean equals(DM_RectF other) {
        return left == other.left && top == other.top && right == other.right && bottom == other.bottom;
    }


    public float width() {
        return right - left;
    }

    public float height() {
        return top - bottom;
    }

    public boolean contains(float x, float y) { // 判断指定点是否在矩形内部
        // Passing bottom into RectF's top slot lets Android's check work with the y-up layout. The
        // left and lower edges count as inside, the right and upper edges do not, and an empty or
        // inverted rectangle contains nothing.
        RectF rc = new RectF(left, bottom, right, top);
        return rc.contains(x, y);
    }

    public boolean contains(float x1, float y1, float x2, float y2) {
        return contains(x1, y1) && contains(x2, y2);
    }

    /**
     * Comparisons are strict, so rectangles that only share an edge do not count as intersecting.
     * The RectF overload reads its argument with the same y-up meaning.
     */
    public boolean intercts(DM_RectF rect) {
        return left < rect.right && rect.left < right && top > rect.bottom && rect.top > bottom;
    }

    public boolean intercts(RectF rect) {
        return left < rect.right && rect.left < right && top > rect.bottom && rect.top > bottom;
    }

    /**
     * On overlap, clips this rectangle to the shared area and returns true; otherwise it leaves
     * the rectangle unchanged. For example, (0, 10, 10, 0) with (5, 20, 15, 5) becomes (5, 10, 10,
     * 5).
     */
    public boolean intersect(DM_RectF rect) {
        if (left < rect.right && rect.left < right && top > rect.bottom && rect.top > bottom) {
            if (left < rect.left) {
                left = rect.left;
            }
            if (bottom < rect.bottom) {
                bottom = rect.bottom;
            }
            if (right > rect.right) {
                right = rect.right;
            }
            if (top > rect.top) {
                top = rect.top;
            }
            return true;
        }
        return false;
    }

    public boolean intersect(RectF rect) {
        if (left < rect.right && rect.left < right && top > rect.bottom && rect.top > bottom) {
            if (left < rect.left) {
                left = rect.left;
            }
            if (bottom < rect.bottom) {
                bottom = rect.bottom;
            }
            if (right > rect.right) {
                right = rect.right;
            }
            if (top > rect.top) {
                top = rect.top;
            }
            return true;
        }
        return false;
    }


    public RectF toRectF() {
        return new RectF(left, top, right, bottom);
    }

    public Rect toRect() {
        // The casts truncate toward zero, so 2.7 becomes 2 and -2.7 becomes -2.
        return new Rect((int) left, (int) top, (int) right, (int) bottom);
    }

    /**
     * Positive dx and dy shrink the rectangle from both sides, and negative values grow it. For
     * example, (0, 10, 10, 0) inset by 1 and 2 becomes (1, 8, 9, 2).
     */
    public void inset(float dx, float dy) {
        left += dx;
        bottom += dy;
        right -= dx;
        top -= dy;
    }

    //扩展
    public void union(float left, float top, float right, float bottom) {

        // An empty or inverted input leaves this rectangle unchanged.
        if (left >= right || bottom >= top)
            return;

        //扩展前
        if (this.left >= this.right || this.bottom >= this.top) {
            this.left = left;
            this.top = top;
            this.right = right;
            this.bottom = bottom;
        } else {
            // Otherwise each edge only moves outward. For example, (0, 10, 10, 0) united with (5,
            // 20, 15, 5) gives (0, 20, 15, 0).
            if (this.left > left) {
                this.left = left;
            }
            if (this.top < top) {
                this.top = top;
            }
            if (this.right < right) {
                this.right = right;
            }
            if (this.bottom > bottom) {
                this.bottom = bottom;
            }
        }
    }

    public void union(DM_RectF r) {
        this.union(r.left, r.top, r.right, r.bottom);
    }
}
