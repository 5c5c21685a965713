package com.nj.wellsign.sdk.verticalScreen.hq.doc.viewer;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;

/**
 * One page as the viewer shows it: where it sits in the viewer (mRect, viewer coordinates), the
 * size of the document page it shows and its rendered image. Document space is the page's own,
 * in points with y growing upward from the bottom edge; page-view space is pixels from the page's
 * top-left corner, y downward. The match size is the page fitted to the container (zoom 1); the
 * "init" conversions use it instead of the current size.
 */
public class DV_PageView {
    protected DV_DocViewer mDocViewer;
    protected DV_PageContainer mContainer;
    protected DV_DocOpt mDocOpt;
    protected DV_Document mDocument;
    public int mPageIndex;
    public Rect mRect;
    public boolean mIsMeasured;
    protected PointF mPdfPageSize;
    protected Point mMatchSize;
    protected float mMatchScale;
    protected float mDispScale;
    protected int mViewIndex = -1;
    protected int mTypeset;
    private boolean mIsShowed;
    private Bitmap mImage;
    private final Paint mPaint = new Paint();

    protected DV_PageView(DV_DocViewer docViewer, DV_DocOpt docOpt, DV_PageContainer container, DV_Document document) {
        mDocViewer = docViewer;
        mDocOpt = docOpt;
        mContainer = container;
        mDocument = document;
        mPageIndex = -1;
        mRect = new Rect();
        mPdfPageSize = new PointF();
        mMatchSize = new Point();
        mMatchScale = 1.0F;
        mDispScale = 1.0F;
        mPaint.setStyle(Paint.Style.FILL);
        mPaint.setFilterBitmap(true);
    }

    /** Binds the view to a page of the document, fitted to the container. */
    void setPage(DV_Document document, int pageIndex, int viewIndex, int typeset) {
        if (mPageIndex != pageIndex || mDocument != document) {
            clearPatchs();
        }
        mDocument = document;
        mPageIndex = pageIndex;
        mViewIndex = viewIndex;
        mTypeset = typeset;
        mIsMeasured = false;
        PointF size = document == null ? null : document.getPageSize(pageIndex);
        if (size != null) {
            mPdfPageSize.set(size);
        }
        mMatchScale = calculateMatchScale();
        mMatchSize.set((int) (mPdfPageSize.x * mMatchScale), (int) (mPdfPageSize.y * mMatchScale));
        mDispScale = 1.0F;
        mContainer.onPageLoaded(mPageIndex);
    }

    /** The scale that fits the page to the container: to its width, or whole when pages turn. */
    protected float calculateMatchScale() {
        if (mPdfPageSize.x <= 0 || mPdfPageSize.y <= 0 || mContainer.getWidth() <= 0) {
            return 1.0F;
        }
        float widthScale = mContainer.getWidth() / mPdfPageSize.x;
        if (mContainer.getReadingStatus().mLayout == 6 && mContainer.getHeight() > 0) {
            return Math.min(widthScale, mContainer.getHeight() / mPdfPageSize.y);
        }
        return widthScale;
    }

    /** Fits the page to a container of a new size and takes the given size. */
    protected void initPage(int width, int height, int parentWidth, int parentHeight) {
        onParentSizeChanged();
        measure(width, height);
    }

    protected void onParentSizeChanged() {
        mMatchScale = calculateMatchScale();
        mMatchSize.set((int) (mPdfPageSize.x * mMatchScale), (int) (mPdfPageSize.y * mMatchScale));
    }

    /** Takes a size; the display scale is that size over the match size. */
    protected void measure(int width, int height) {
        if (!mIsMeasured || mRect.width() != width || mRect.height() != height) {
            mRect.right = mRect.left + width;
            mRect.bottom = mRect.top + height;
            mDispScale = mMatchSize.x > 0 ? (float) width / mMatchSize.x : 1.0F;
            mIsMeasured = true;
        }
    }

    protected void layout(int l, int t, int r, int b) {
        mRect.set(l, t, r, b);
    }

    protected void onDraw(Canvas canvas) {
        mPaint.setColor(DV_Constants.BACK_COLOR);
        canvas.drawRect(mRect, mPaint);
        if (mImage != null && !mImage.isRecycled()) {
            canvas.drawBitmap(mImage, null, mRect, mPaint);
        }
    }

    void setRenderedImage(Bitmap image) {
        if (mImage != null && mImage != image) {
            mImage.recycle();
        }
        mImage = image;
    }

    /** After a scroll stops: the page's image is rendered if it has none. */
    protected void onSettleForScroll() {
        if (mImage == null && isLoaded()) {
            mDocOpt.addRenderTask(this);
        }
    }

    /** After a zoom: the page's image is rendered again at the new size. */
    protected void onSettleForScale() {
        if (isLoaded() && (mImage == null || mImage.getWidth() != mRect.width())) {
            mDocOpt.addRenderTask(this);
        }
    }

    protected void onDaynightModeChanged() {
        mContainer.invalidate(mRect);
    }

    /** The page changed: its image is rendered again when regenerate is set, and it is redrawn. */
    public void invalidateForModify(Rect rect, boolean regenerate, boolean addUndo, Runnable callback) {
        if (regenerate) {
            clearPatchs();
            mDocOpt.addRenderTask(this);
        }
        Rect dirty = new Rect(rect);
        dirty.offset(mRect.left, mRect.top);
        mContainer.invalidate(dirty);
        if (callback != null) {
            callback.run();
        }
    }

    /** Drops the rendered image. */
    protected void clearPatchs() {
        mDocOpt.cancelRenderTask(this);
        setRenderedImage(null);
    }

    protected void releaseResources() {
        clearPatchs();
        mIsShowed = false;
    }

    protected boolean isLoaded() {
        return mPageIndex >= 0 && mPdfPageSize.x > 0 && mPdfPageSize.y > 0;
    }

    protected boolean isShowed() {
        return mIsShowed;
    }

    protected void setShowed(boolean showed) {
        mIsShowed = showed;
    }

    protected int getViewIndex() {
        return mViewIndex;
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

    public float getDisplayScale() {
        return mDispScale;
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
