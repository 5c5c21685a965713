/*
 * Shows a document's pages as a strip that scrolls along one axis. loadDocument builds the page
 * adapter and starts loading page sizes, and _layoutPages works out every page's rectangle in
 * content coordinates. placePages shifts those rectangles by the scroll offset, lays out the views
 * in sight and picks the current page for the viewer and the overlay. Touches reach the viewer's
 * controls first, then a gesture detector. As the listener of the overlay's UndoManager, it
 * applies undone and redone graphics to Page objects.
 */
package com.nj.wellsign.young.verticalScreen.hq.doc.viewer;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.SparseArray;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.OverScroller;

import java.util.LinkedList;

import com.nj.wellsign.young.quill.Graphics;
import com.nj.wellsign.young.quill.GraphicsEditText;
import com.nj.wellsign.young.quill.GraphicsImage;
import com.nj.wellsign.young.quill.HandwringListerner;
import com.nj.wellsign.young.quill.Page;
import com.nj.wellsign.young.quill.Stroke;
import com.nj.wellsign.young.verticalScreen.hq.doc.IDV_DocViewer;
import com.nj.wellsign.young.verticalScreen.hq.doc.IDV_DocViewer.ReadingStatus;
import com.nj.wellsign.young.verticalScreen.hq.manager.App;

/**
 * Lays the pages of the document one under the other (PAGELAYOUT_CONTINUOUS_SINGLE) or one page
 * at a time side by side (PAGELAYOUT_HORIZONTAL_SINGLE), at the width of the viewer, scrolls them
 * by touch and draws the page views in view. It owns the handwriting overlay that the viewer
 * shows above it.
 */
public class DV_PageContainer extends ViewGroup implements Runnable, HandwringListerner {
    /** Told when the size of a page has been read. */
    public interface PageSizeTaskCallback {
        void onFinished(int pageIndex);
    }

    /**
     * Pixels between stacked pages. The horizontal layout ignores the gap, because its content
     * length is the page count times the width.
     */
    private static final int PAGE_GAP = 10;

    public HQ_OverlayView mOverlayView;
    /**
     * Current page, layout and scale; loadDocument and resetPageLayout replace it with a new
     * status built from the one passed in.
     */
    public ReadingStatus mRdStatus = new ReadingStatus();

    private final DV_DocViewer mDocViewer;
    private DV_DocOpt mDocOpt;
    private DV_Document mDocument;
    private DV_PageAdapter mAdapter;
    /**
     * Page views by page index, made lazily and kept until unloadDocument, invalidateAllPageViews
     * or onOOMHappended release them.
     */
    private final SparseArray<DV_PageView> mPageViews = new SparseArray<>();
    /**
     * Page rectangles in content coordinates, before the scroll offset is taken off.
     */
    private final SparseArray<Rect> mPageRects = new SparseArray<>();
    private final GestureDetector mGesture;
    private final OverScroller mScroller;
    /** Scroll position: along the pages (y when continuous single, x when horizontal single). */
    private int mScroll;
    /**
     * Length of all pages along the scroll axis; scrolling stops at this value minus the viewer's
     * height, or its width when horizontal.
     */
    private int mContentLength;
    /**
     * True while a fling runs; computeScroll moves the pages until the scroller finishes.
     */
    private boolean mAutoScrolling;
    private boolean mDisableBounce;
    private boolean mDisableDoubleTap;
    private int mDaynightMode;
    private PointF mPdfCenterPosition;
    private PageSizeTaskCallback mPageSizeTaskCallback;

    public DV_PageContainer(Context context, DV_DocViewer docViewer) {
        super(context);
        mDocViewer = docViewer;
        setWillNotDraw(false);
        mOverlayView = new HQ_OverlayView(context);
        mOverlayView.setPageContainer(this);
        // The container carries out the overlay's undo and redo until the screen names another host.
        mOverlayView.getUndoMgr().setHandwringListerner(this);
        mScroller = new OverScroller(context);
        mGesture = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                // A new touch stops any running fling.
                mScroller.forceFinished(true);
                mAutoScrolling = false;
                return true;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float dx, float dy) {
                // The distances are the previous point minus the current one, so moving the finger
                // up or left increases the scroll.
                scrollPagesBy((int) (isHorizontal() ? dx : dy));
                return true;
            }

            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float vx, float vy) {
                if (isHorizontal()) {
                    // In horizontal layout a fling turns exactly one page. A leftward swipe
                    // (negative vx) goes to the next page, clamped to the first and last pages.
                    int index = mRdStatus.mIndex + (vx < 0 ? 1 : -1);
                    gotoPosition(Math.max(0, Math.min(index, getPageCount() - 1)));
                    return true;
                }
                mAutoScrolling = true;
                // Vertical flings run in the scroller from the current scroll. The velocity is
                // negated to match the scroll direction, and the end is kept between 0 and the
                // last full screen.
                mScroller.fling(0, mScroll, 0, (int) -vy, 0, 0, 0, Math.max(0, mContentLength - getHeight()));
                postInvalidateOnAnimation();
                return true;
            }

            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                return mDocViewer.onSingleTapForControls(e);
            }
        });
    }

    private boolean isHorizontal() {
        return mRdStatus.mLayout == IDV_DocViewer.PAGELAYOUT_HORIZONTAL_SINGLE;
    }

    /**
     * The top margin places the first stacked page below it, and gotoPosition subtracts it so that
     * the target page lands at that margin.
     */
    private float marginTop() {
        RectF margin = App.instance().getPdfDisplayMargin();
        return margin == null ? 0 : margin.top;
    }

    // ---------------------------------------------------------------- document

    protected void loadDocument(DV_DocOpt docOpt, DV_Document document, ReadingStatus rdStatus) {
        // Views of a previous document are released first.
        unloadDocument();
        mDocOpt = docOpt;
        mDocument = document;
        mRdStatus = new ReadingStatus(rdStatus);
        // The typeset follows the layout of the new status, so mRdStatus must be set before this
        // line.
        mAdapter = new DV_PageAdapter(getContext(), mDocViewer, docOpt,
                isHorizontal() ? DV_PageView.TYPESET_SINGLE_HORIZONTAL : DV_PageView.TYPESET_PANEL);
        // Each page size that arrives re-lays out every page, and then the outside callback set by
        // setPageSizeTaskCallback is told.
        document.registerSizeCallback(new PageSizeTaskCallback() {
            @Override
            public void onFinished(int pageIndex) {
                _layoutPages();
                if (mPageSizeTaskCallback != null) {
                    mPageSizeTaskCallback.onFinished(pageIndex);
                }
            }
        });
        // Layout runs at once with the sizes known so far; pages without a size get the A4 shape
        // until their size arrives.
        document.loadAllPageSizes();
        mScroll = 0;
        _layoutPages();
        // The saved index is clamped: 12 with 10 pages gives 9. With no pages it gives 0, and
        // gotoPosition then only records it.
        gotoPosition(Math.max(0, Math.min(mRdStatus.mIndex, getPageCount() - 1)));
    }

    protected void unloadDocument() {
        for (int i = 0; i < mPageViews.size(); i++) {
            mPageViews.valueAt(i).releaseResources();
        }
        mPageViews.clear();
        mPageRects.clear();
        mAdapter = null;
        mDocument = null;
        mScroll = 0;
        mContentLength = 0;
    }

    public int getPageCount() {
        return mAdapter == null ? 0 : mAdapter.getCount();
    }

    public ReadingStatus getReadingStatus() {
        return mRdStatus;
    }

    public void setPageSizeTaskCallback(PageSizeTaskCallback callback) {
        mPageSizeTaskCallback = callback;
    }

    // ---------------------------------------------------------------- pages

    /** The page view of the page, made (and measured at the viewer's width) when missing. */
    public DV_PageView getOrCreatePage(int pageIndex) {
        if (mAdapter == null || pageIndex < 0 || pageIndex >= getPageCount()) {
            return null;
        }
        DV_PageView view = mPageViews.get(pageIndex);
        if (view == null) {
            view = mAdapter.getView(pageIndex, null, this);
            mPageViews.put(pageIndex, view);
            if (!view.isBlank()) {
                view.onParentSizeChanged();
            }
        }
        return view;
    }

    public DV_PageView getPageViewFromPageIndex(int pageIndex) {
        return mPageViews.get(pageIndex);
    }

    public DV_PageView getPageViewAtPoint(Point point) {
        for (int i = 0; i < mPageViews.size(); i++) {
            DV_PageView view = mPageViews.valueAt(i);
            if (view.mRect != null && view.mRect.contains(point.x, point.y)) {
                return view;
            }
        }
        return null;
    }

    public int getCurrentPageIndex() {
        return mRdStatus.mIndex;
    }

    /** Size of the page on screen: the viewer's width, with the page's shape. */
    private Point pageSize(int pageIndex) {
        int width = Math.max(1, getWidth());
        DV_PageView view = getOrCreatePage(pageIndex);
        PointF size = view == null ? null : view.getPageSize();
        // With no known page size the page takes the A4 shape, so a width of 1000 gives a height
        // of 1414.
        if (size == null || size.x <= 0) {
            return new Point(width, (int) (width * 297f / 210f));
        }
        float scale = getPageScale(pageIndex);
        // Width and height both grow with the scale; a 600 by 800 page at width 1080 and scale 1
        // becomes 1080 by 1440.
        return new Point((int) (width * scale), (int) (size.y * width / size.x * scale));
    }

    /** Places every page and lays out the ones in view. */
    public void _layoutPages() {
        int count = getPageCount();
        // Nothing is placed until the adapter has pages and the container has a width; onLayout
        // calls this again when the size changes.
        if (count == 0 || getWidth() == 0) {
            return;
        }
        int pos = (int) marginTop();
        for (int i = 0; i < count; i++) {
            Point size = pageSize(i);
            // Horizontal: each page sits in its own viewer-wide slot at x = i times the width.
            // Continuous: pages are stacked with the gap, so 1440-pixel pages with no margin sit
            // at 0 and 1450.
            Rect rect = isHorizontal()
                    ? new Rect(i * getWidth(), 0, i * getWidth() + size.x, size.y)
                    : new Rect(0, pos, size.x, pos + size.y);
            mPageRects.put(i, rect);
            pos += size.y + PAGE_GAP;
        }
        // In continuous layout pos ends after a trailing gap, and that gap is counted in the
        // content length.
        mContentLength = isHorizontal() ? count * getWidth() : pos;
        placePages();
    }

    /**
     * Shifts each page rectangle by the scroll offset. Pages meeting the screen get a view made
     * and laid out, while views out of sight only have their rectangle moved. The current page is
     * the first page in view, replaced by each later one whose top is at or above mid-height, or
     * whose left edge is at or left of 0 when horizontal. With a height of 2000, tops at -1000 and
     * 450 make page 1 current.
     */
    private void placePages() {
        int count = getPageCount();
        int current = -1;
        for (int i = 0; i < count; i++) {
            Rect rect = mPageRects.get(i);
            if (rect == null) {
                continue;
            }
            Rect onScreen = new Rect(rect);
            if (isHorizontal()) {
                onScreen.offset(-mScroll, 0);
            } else {
                onScreen.offset(0, -mScroll);
            }
            boolean visible = Rect.intersects(onScreen, new Rect(0, 0, getWidth(), getHeight()));
            DV_PageView view = visible ? getOrCreatePage(i) : mPageViews.get(i);
            if (view == null) {
                continue;
            }
            view.measure(onScreen.width(), onScreen.height());
            if (visible) {
                view.layout(onScreen.left, onScreen.top, onScreen.right, onScreen.bottom);
                if (current < 0 || (isHorizontal() ? onScreen.left <= 0 : onScreen.top <= getHeight() / 2)) {
                    current = i;
                }
            } else {
                // Views out of sight keep an up-to-date rectangle, which onDraw,
                // getPageViewAtPoint and onOOMHappended test against the screen.
                view.mRect.set(onScreen);
            }
        }
        // With no page in view the current page is left as it was.
        if (current >= 0) {
            setCurrentPage(current);
        }
        invalidate();
        if (mOverlayView != null) {
            mOverlayView.invalidate();
        }
    }

    /**
     * Records the page and its top left corner on screen. The overlay gets 2 when the page is the
     * same as before and 0 when it changed, and only a change is reported to the viewer.
     */
    private void setCurrentPage(int index) {
        int old = mRdStatus.mIndex;
        DV_PageView view = mPageViews.get(index);
        mRdStatus.mIndex = index;
        if (view != null) {
            mRdStatus.mX = view.mRect.left;
            mRdStatus.mY = view.mRect.top;
            if (mOverlayView != null) {
                mOverlayView.setPageViewAndIndex(view, old == index ? 2 : 0);
            }
        }
        if (old != index) {
            mDocViewer.onCurrentPageChanged(old, index);
        }
    }

    /**
     * Clamps the new offset to between 0 and the content length minus the viewport. Content of
     * 2890 and a height of 2000 allow at most 890, so 800 plus 200 stops at 890. Pages are placed
     * again only when the offset moves.
     */
    private void scrollPagesBy(int delta) {
        int max = Math.max(0, mContentLength - (isHorizontal() ? getWidth() : getHeight()));
        int next = Math.max(0, Math.min(mScroll + delta, max));
        if (next != mScroll) {
            mScroll = next;
            placePages();
        }
    }

    public void gotoPosition(int pageIndex) {
        gotoPosition(pageIndex, 0, 0);
    }

    /** Scrolls to the page, (x, y) being the page's offset from the viewer's top left corner. */
    public void gotoPosition(int pageIndex, float x, float y) {
        if (mPageRects.size() == 0) {
            _layoutPages();
        }
        Rect rect = mPageRects.get(pageIndex);
        if (rect == null) {
            // A page without a rectangle only has its index stored.
            mRdStatus.mIndex = pageIndex;
            return;
        }
        // The target offset puts the page's top at the margin plus y, or its left at x when
        // horizontal. A page top of 1450 with no margin and y 0 asks for 1450, which scrollPagesBy
        // may clamp. setCurrentPage then names this page even if placePages chose another.
        scrollPagesBy((isHorizontal() ? (int) (rect.left - x) : (int) (rect.top - marginTop() - y)) - mScroll);
        setCurrentPage(pageIndex);
    }

    public void gotoPosition(int pageIndex, int x, int y) {
        gotoPosition(pageIndex, (float) x, (float) y);
    }

    public void gotoPosition(int pageIndex, float scale, float x, float y) {
        // Scales below 1 are raised to 1, and every page is laid out again because page sizes
        // follow the scale.
        mRdStatus.mScale = Math.max(1f, scale);
        _layoutPages();
        gotoPosition(pageIndex, x, y);
    }

    public void slideToNextPage() {
        if (mRdStatus.mIndex < getPageCount() - 1) {
            gotoPosition(mRdStatus.mIndex + 1);
        }
    }

    public void slideToPreviousPage() {
        if (mRdStatus.mIndex > 0) {
            gotoPosition(mRdStatus.mIndex - 1);
        }
    }

    public float getPageScale(int pageIndex) {
        // One scale serves every page; the index is not used, and a scale of 0 or less counts as
        // 1.
        return mRdStatus.mScale <= 0 ? 1f : mRdStatus.mScale;
    }

    /** The scale that fits a page of the size to the viewer's width. */
    public float getPageMatchScale(int pageIndex, float width, float height) {
        // Example: a viewer 1080 wide and a page 540 wide give 2.
        return width <= 0 ? 1f : getWidth() / width;
    }

    protected void onPageLoaded(int pageIndex) {
        mDocViewer.onPageVisible(pageIndex);
    }

    protected void requestLayout(DV_PageView pageView) {
        _layoutPages();
    }

    /** The page's handwriting is drawn again. */
    protected void reloadHandwrites(int pageIndex) {
        if (mOverlayView != null) {
            mOverlayView.postInvalidate();
        }
    }

    public void switchReaderTurnPageMode(int layout) {
        // Layouts other than continuous single and horizontal single are ignored.
        if (layout != IDV_DocViewer.PAGELAYOUT_CONTINUOUS_SINGLE && layout != IDV_DocViewer.PAGELAYOUT_HORIZONTAL_SINGLE) {
            return;
        }
        ReadingStatus status = new ReadingStatus(mRdStatus);
        status.mLayout = layout;
        resetPageLayout(status, false, null);
    }

    protected void pageLayoutWillChange(ReadingStatus rdStatus) {
    }

    protected void resetPageLayout(ReadingStatus rdStatus, boolean needSearchIndex, PointF ptSize) {
        // The old index is kept, not the one in rdStatus.
        int index = mRdStatus.mIndex;
        boolean typesetChanged = (rdStatus.mLayout == IDV_DocViewer.PAGELAYOUT_HORIZONTAL_SINGLE) != isHorizontal();
        mRdStatus = new ReadingStatus(rdStatus);
        // Switching between horizontal and continuous needs an adapter with the other typeset, so
        // the document is loaded again at the same page. Otherwise a new layout is enough.
        if (typesetChanged && mDocument != null) {
            DV_DocOpt docOpt = mDocOpt;
            DV_Document document = mDocument;
            mRdStatus.mIndex = index;
            loadDocument(docOpt, document, mRdStatus);
        } else {
            _layoutPages();
            gotoPosition(index);
        }
    }

    protected void pageLayoutChanged(ReadingStatus rdStatus) {
        invalidate();
    }

    public boolean isAutoScrolling() {
        return mAutoScrolling;
    }

    public int getDaynightMode() {
        return mDaynightMode;
    }

    public void setDisableBounce(boolean disable) {
        mDisableBounce = disable;
    }

    public void setDisableDoubleTap(boolean disable) {
        mDisableDoubleTap = disable;
    }

    public void setmPdfCenterPosition(PointF position) {
        mPdfCenterPosition = position;
    }

    /** Drops the images of the pages out of view. */
    protected void onOOMHappended() {
        // Walks backwards so that removeAt does not shift the entries still to be visited. Dropped
        // views are made again by getOrCreatePage when their pages come back into view.
        for (int i = mPageViews.size() - 1; i >= 0; i--) {
            DV_PageView view = mPageViews.valueAt(i);
            if (!Rect.intersects(view.mRect, new Rect(0, 0, getWidth(), getHeight()))) {
                view.releaseResources();
                mPageViews.removeAt(i);
            }
        }
    }

    public void invalidateAllPageViews() {
        for (int i = 0; i < mPageViews.size(); i++) {
            mPageViews.valueAt(i).releaseResources();
        }
        mPageViews.clear();
        _layoutPages();
    }

    /** Draws the pages and the handwriting again. */
    @Override
    public void run() {
        _layoutPages();
        if (mOverlayView != null) {
            mOverlayView.invalidate();
        }
    }

    // ---------------------------------------------------------------- undo and redo on the overlay

    private void showPage(Page page) {
        // Moves to the page that an undo or redo changes, found by its number in the overlay's
        // book. A page that is not in the book (negative number) or is already current causes no
        // move.
        if (mOverlayView.getBook() != null) {
            int index = mOverlayView.getBook().getPageNumber(page);
            if (index >= 0 && index != mRdStatus.mIndex) {
                gotoPosition(index);
            }
        }
    }

    @Override
    public void add(Page page, Graphics graphics) {
        showPage(page);
        if (graphics instanceof GraphicsImage) {
            page.addImage((GraphicsImage) graphics);
        } else if (graphics instanceof GraphicsEditText) {
            page.addText((GraphicsEditText) graphics);
        } else if (graphics instanceof Stroke) {
            page.addStroke((Stroke) graphics);
        }
        run();
    }

    @Override
    public void remove(Page page, Graphics graphics) {
        showPage(page);
        // The graphics is taken out of all three lists, whatever its kind.
        page.images.remove(graphics);
        page.texts.remove(graphics);
        page.strokes.remove(graphics);
        run();
    }

    @Override
    public void add(Page page, LinkedList<Stroke> strokes) {
        showPage(page);
        for (Stroke stroke : strokes) {
            page.addStroke(stroke);
        }
        run();
    }

    @Override
    public void remove(Page page, LinkedList<Stroke> strokes) {
        showPage(page);
        page.strokes.removeAll(strokes);
        run();
    }

    @Override
    public void add(Page page, int index) {
    }

    @Override
    public void remove(Page page, int index) {
    }

    @Override
    public boolean onPrePage(float velocity) {
        // The overlay's page swipes move one page. The velocity is not used, and true is returned
        // even at the first or last page.
        slideToPreviousPage();
        return true;
    }

    @Override
    public boolean onNextPage(float velocity) {
        slideToNextPage();
        return true;
    }

    @Override
    public void overlayViewTouch(MotionEvent event) {
    }

    /** Places the container and, over it, the handwriting overlay that the viewer holds. */
    public void layout2(int l, int t, int r, int b) {
        layout(l, t, r, b);
        // The overlay is sized and placed on exactly the container's bounds, but only once it has
        // a parent.
        if (mOverlayView != null && mOverlayView.getParent() != null) {
            mOverlayView.measure(MeasureSpec.makeMeasureSpec(r - l, MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(b - t, MeasureSpec.EXACTLY));
            mOverlayView.layout(l, t, r, b);
        }
    }

    // ---------------------------------------------------------------- view

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), MeasureSpec.getSize(heightMeasureSpec));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // Only a change of size or position re-measures the views and re-lays out the pages.
        if (changed) {
            for (int i = 0; i < mPageViews.size(); i++) {
                mPageViews.valueAt(i).onParentSizeChanged();
            }
            _layoutPages();
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        Rect screen = new Rect(0, 0, getWidth(), getHeight());
        for (int i = 0; i < mPageViews.size(); i++) {
            DV_PageView view = mPageViews.valueAt(i);
            // The container draws its page views itself: each view meeting the screen is followed
            // by the viewer's per-page control drawing. The viewer's whole-canvas control drawing
            // comes last, above all pages.
            if (view.mRect != null && Rect.intersects(view.mRect, screen)) {
                view.onDraw(canvas);
                mDocViewer.onDrawEventForControls(view, canvas);
            }
        }
        mDocViewer.onDrawEventForControls(canvas);
    }

    @Override
    public void computeScroll() {
        // While the fling runs, the pages follow the scroller's y. Once it ends, the flag is
        // cleared and the pages are laid out once more.
        if (mAutoScrolling && mScroller.computeScrollOffset()) {
            scrollPagesBy(mScroller.getCurrY() - mScroll);
            postInvalidateOnAnimation();
        } else if (mAutoScrolling) {
            mAutoScrolling = false;
            _layoutPages();
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        mDocViewer.onUserInteraction(event);
        // The viewer sees every touch first, and a touch its controls take never reaches the
        // gesture detector.
        if (mDocViewer.onTouchEventForControls(event)) {
            return true;
        }
        return mGesture.onTouchEvent(event) || super.onTouchEvent(event);
    }
}
