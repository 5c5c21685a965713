package com.nj.wellsign.sdk.verticalScreen.hq.doc.viewer;

import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;

/**
 * One page as the viewer shows it: where it sits in the viewer (mRect, viewer coordinates) and the
 * size of the document page that it shows. Document space is the page's own, in points with y
 * growing upward from the bottom edge; page-view space is pixels from the page's top-left corner,
 * y downward. The match size is the page's size at zoom 1 (fitted to the viewer); the "init"
 * conversions use it instead of the current size.
 */
public class DV_PageView {
    public int mPageIndex;
    public Rect mRect;
    public boolean mIsMeasured;
    protected PointF mPdfPageSize;
    protected Point mMatchSize;
    protected float mMatchScale;

    protected DV_PageView(int pageIndex, PointF docPageSize) {
        mPageIndex = pageIndex;
        mRect = new Rect();
        mPdfPageSize = new PointF(docPageSize.x, docPageSize.y);
        mMatchScale = 1.0F;
        mMatchSize = new Point((int) docPageSize.x, (int) docPageSize.y);
    }

    protected void layout(int l, int t, int r, int b) {
        mRect.set(l, t, r, b);
    }

    public int getPageIndex() {
        return mPageIndex;
    }

    public PointF getDocPageSize() {
        return mPdfPageSize;
    }

    public Point getMatchPageSize() {
        return mMatchSize;
    }

    protected float getMatchPageScale() {
        return mMatchScale;
    }

    public int getLeft() {
        return mRect.left;
    }

    public int getTop() {
        return mRect.top;
    }

    public int getRight() {
        return mRect.right;
    }

    public int getBottom() {
        return mRect.bottom;
    }

    public int getWidth() {
        return mRect.width();
    }

    public int getHeight() {
        return mRect.height();
    }

    /** How far the page is zoomed from its match size: 2 when shown at twice that width. */
    public float getViewScale() {
        if (mMatchSize.x <= 0 || getWidth() <= 0) {
            return 1.0F;
        }
        return getWidth() / (float) mMatchSize.x;
    }

    /**
     * Document point to page-view point for a page shown at w x h. Fails (and leaves the point)
     * while the size is unknown. On a 600x800 page shown at 300x400, (100, 700) becomes (50, 50).
     */
    private boolean docToView(PointF pt, float w, float h) {
        if (mPdfPageSize.x <= 0 || mPdfPageSize.y <= 0 || w <= 0 || h <= 0) {
            return false;
        }
        pt.set(pt.x * w / mPdfPageSize.x, (mPdfPageSize.y - pt.y) * h / mPdfPageSize.y);
        return true;
    }

    private boolean viewToDoc(PointF pt, float w, float h) {
        if (mPdfPageSize.x <= 0 || mPdfPageSize.y <= 0 || w <= 0 || h <= 0) {
            return false;
        }
        pt.set(pt.x * mPdfPageSize.x / w, mPdfPageSize.y - pt.y * mPdfPageSize.y / h);
        return true;
    }

    public boolean docToPageViewPoint(PointF pt) {
        return docToView(pt, getWidth(), getHeight());
    }

    public boolean pageViewToDocPoint(PointF pt) {
        return viewToDoc(pt, getWidth(), getHeight());
    }

    /** Like docToPageViewPoint, for the page at its match size. */
    public boolean docToPageViewInitPoint(PointF pt) {
        return docToView(pt, mMatchSize.x, mMatchSize.y);
    }

    /** The rect's corners are mapped; since y flips, top and bottom are sorted again. */
    public boolean docToPageViewRect(RectF rt) {
        PointF lt = new PointF(rt.left, rt.top);
        PointF rb = new PointF(rt.right, rt.bottom);
        if (!docToPageViewPoint(lt) || !docToPageViewPoint(rb)) {
            return false;
        }
        rt.set(lt.x, lt.y, rb.x, rb.y);
        rt.sort();
        return true;
    }

    /** A document length (a line width) in page-view pixels; unchanged when the size is unknown. */
    public float docToPageViewThickness(float inc) {
        if (mPdfPageSize.x <= 0 || getWidth() <= 0) {
            return inc;
        }
        return inc * getWidth() / mPdfPageSize.x;
    }

    /** A document length in pixels of the page at its match size, rounded down. */
    public int docToPageViewInitThickness(float inc) {
        if (mPdfPageSize.x <= 0 || mMatchSize.x <= 0) {
            return (int) inc;
        }
        return (int) (inc * mMatchSize.x / mPdfPageSize.x);
    }

    public float pageViewToDocThickness(float outc) {
        if (mPdfPageSize.x <= 0 || getWidth() <= 0) {
            return outc;
        }
        return outc * mPdfPageSize.x / getWidth();
    }

    /** Page-view point to viewer point: (10, 20) on a page whose top is 1200 becomes (10, 1220). */
    public boolean pageViewToDocViewerPoint(PointF pt) {
        pt.x += getLeft();
        pt.y += getTop();
        return true;
    }

    public boolean pageViewToDocViewerRect(RectF rt) {
        rt.offset(getLeft(), getTop());
        return true;
    }

    public boolean docViewerToPageViewPoint(PointF pt) {
        pt.x -= getLeft();
        pt.y -= getTop();
        return true;
    }
}
