/*
 * Shows a document's pages as an Android view and handles scrolling, flinging, pinch zoom and
 * double-tap zoom over them. It keeps a sparse map of page views around the current page and
 * recycles views that fall out of range. Touch events go to the gesture detectors, whose callbacks
 * either add to the pending offsets mScrollDx and mScrollDy or change the scale. _layoutPages then
 * asks the active PageLayouter (a vertical continuous stack or a horizontal single-page strip) to
 * place the pages and pick the current one. Animations step in run(), which the view posts to
 * itself until the Scroller or the zoom finishes; the shared ReadingStatus holds the current
 * index, position and scale, and loadDocument must run before anything is laid out or drawn.
 */
package com.nj.wellsign.sdk.verticalScreen.hq.doc.viewer;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.util.SparseArray;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.widget.Scroller;

import com.nj.wellsign.sdk.core.R;
import com.nj.wellsign.sdk.core.dialog.ScaleDialog;
import com.nj.wellsign.sdk.core.listener.ScrollTopOrBottomListener;
import com.nj.wellsign.sdk.quill.BaseStroke;
import com.nj.wellsign.sdk.quill.FountainPenStroke;
import com.nj.wellsign.sdk.quill.ShapeCollectionListener;
import com.nj.wellsign.sdk.quill.SignPage;
import com.nj.wellsign.sdk.verticalScreen.hq.doc.IDV_DocViewer;
import com.nj.wellsign.sdk.verticalScreen.hq.doc.manager.DM_DocMgr;
import com.nj.wellsign.sdk.verticalScreen.hq.doc.model.DM_Document;
import com.nj.wellsign.sdk.verticalScreen.hq.doc.model.DM_Object;
import com.nj.wellsign.sdk.verticalScreen.hq.manager.App;
import com.nj.wellsign.sdk.verticalScreen.hq.manager.event.LifecycleEventListener;
import com.nj.wellsign.young.verticalScreen.hq.manager.util.AppIncreased;
import com.nj.wellsign.young.verticalScreen.hq.manager.util.AppResource;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public class DV_PageContainer extends View implements Runnable, GestureDetector.OnGestureListener,
        ScaleGestureDetector.OnScaleGestureListener, GestureDetector.OnDoubleTapListener, ShapeCollectionListener {
    /**
     * Values stored in mAutoStatus. The touch-up handling and run() read them to decide which
     * animation to start, continue or settle; zero means no animation is running.
     */
    private static final int AUTO_FLING = 2;
    private static final int AUTO_SCROLL_CORRECTION = 1;
    private static final int AUTO_SCROLL_TURNPAGE = 3;
    private static final int AUTO_TURNPAGE_CORRECTION = 6;
    private static final int AUTO_ZOOMIN = 4;
    private static final int AUTO_ZOOMOUT = 5;
    private static final int DISMISS = 2;
    protected static final float DOUBLETAP_ZOOM_FACTOR = 1.3F;
    protected static final float DOUBLETAP_ZOOM_MAX = 4.0F;
    protected static final float DOUBLETAP_ZOOM_MIN = 1.0F;
    protected static final int FLING_MARGIN = 100;
    /**
     * Values stored in mInteractStatus. INTERACT_SCALE is set for the length of a pinch and makes
     * the plain gesture detector ignore events; INTERACT_SCROLL is set once a drag has moved
     * pages.
     */
    private static final int INTERACT_SCALE = 12;
    private static final int INTERACT_SCROLL = 11;
    /**
     * Direction codes that match the numbers directionOfTravel returns and
     * canFlingInDirectionOfTravel tests.
     */
    protected static final int MOVING_DIAGONALLY = 0;
    protected static final int MOVING_DOWN = 4;
    protected static final int MOVING_LEFT = 1;
    protected static final int MOVING_RIGHT = 2;
    protected static final int MOVING_UP = 3;
    /**
     * Static and not final, so it is shared by every instance: resetPageLayout sets it to 10 for
     * the continuous layout and to 20 for the horizontal one, and bottomGap and horizontalGap read
     * it.
     */
    protected static int PAGE_GAP = 20;
    private static final int SCALE = 1;
    protected static final float SINGLETAP_AREA_SCALE = 0.2F;
    /**
     * Static scratch points reused by the tap, long-press and touch hooks so that no object is
     * allocated per event; each event overwrites them, and they are shared by every instance.
     */
    private static Point stv_pt = new Point();
    private static PointF stv_ptf = new PointF();
    private static PointF stv_pvptf = new PointF();
    /**
     * When false, checkIfLockBounceTopOrBottom never blocks a scroll and never notifies the
     * top/bottom listener.
     */
    private boolean disableBounce;
    protected DV_PageAdapter mAdapter;
    protected int mAutoStatus;
    private DM_DocMgr mDocMgr;
    private DV_Document mDocument;
    private PointF mDoubleTapPoint;
    private int mInteractStatus;
    /**
     * Set when a pinch begins or when a down event already carries more than one pointer; while
     * set, single taps and long presses are ignored until the next up or cancel.
     */
    private boolean mIsMoreThanOneFinger;
    private boolean mIsScrollDisabled;
    private boolean mIsScrollVert;
    /**
     * True when the down event of the current touch stopped a running Scroller animation, so the
     * tap or long press of that touch only stops the motion and triggers nothing else.
     */
    private boolean mIsScrollWhenDown;
    /**
     * True from ACTION_DOWN until ACTION_UP or ACTION_CANCEL. run() skips the settle step while it
     * is set, and the continuous layouter skips its fill-the-screen shifting during that time.
     */
    private boolean mIsUserInteraction;
    /**
     * One-shot flag. When set, the next layoutPages positions the current page from mRdStatus.mX
     * and mY instead of deciding which page is current from the scroll, and then clears the flag.
     */
    private boolean mLayoutKeepCurPage;
    private PageLayouter mPageLayouter;
    /**
     * Only replaced by a point whose coordinates are both non-zero; checkIfLockBounceTopOrBottom
     * doubles its coordinates to get the right and bottom edges it compares pages against.
     */
    private PointF mPdfCenterPosition;
    /**
     * Pending scroll offset not yet applied to page positions. Layouters add it to the current
     * page's position and then reset it to zero, so it only holds movement since the last layout.
     */
    private int mScrollDx;
    /**
     * Total drag since the last ACTION_DOWN, which resets both values to zero.
     */
    private int mScrollDxVert;
    private int mScrollDy;
    private int mScrollDyVert;
    /**
     * Last Scroller position read by run(). It is reset to zero before each startScroll or fling
     * because those always start from the origin, so the first frame's delta is measured from
     * zero.
     */
    protected int mScrollLastX;
    protected int mScrollLastY;
    private ScrollTopOrBottomListener mScrollTopOrBottomListener;
    /**
     * Set by switchReaderTurnPageMode; reloadHandwrites works only while it is true and clears it
     * once every page listed in mReloadHandwriteIndexList has been reloaded.
     */
    private boolean mShouldReloadHandwrites;
    private PageSizeTaskCallback mTaskCallback;
    /**
     * Pages collected by reloadHandwrites during one reload round; cleared when the round ends or
     * the turn-page mode changes again.
     */
    public SparseArray<DV_PageView> mTempReloadPages;
    private ScaleDialog scaleDialog;
    private boolean disableDoubleTap = true;
    private int mLastTurnPage = -1;
    private final List<Integer> mReloadHandwriteIndexList = new ArrayList<>();
    /**
     * When true, the next run() asks the overlay to store and read signature object data for the
     * visible pages and then clears the flag.
     */
    public boolean needLoadSignObjData = true;
    /**
     * One-shot rectangle in document coordinates. The next layoutPages converts it to viewer
     * coordinates through the current page, hands it to the overlay and sets this back to null.
     */
    private RectF redRect = null;
    private Context mContext;
    private App mApp;
    private DV_DocViewer mDocViewer;
    private DV_DocOpt mDocOpt;
    /**
     * Always this view; it is the Runnable posted to drive animations through run().
     */
    private DV_PageContainer mContainer;
    protected HQ_OverlayView mOverlayView;
    /**
     * Page views currently laid out, keyed by page index. It holds only the current page and the
     * neighbours the layouter placed around it; the rest are moved to mRecyledPages.
     */
    public SparseArray<DV_PageView> mVisiblePages;
    /**
     * Views released by recyleNotUsedPages; getOrCreatePage hands the first one to the adapter for
     * reuse before a new view is built.
     */
    private LinkedList<DV_PageView> mRecyledPages;
    private GestureDetector mGestureDetector;
    private ScaleGestureDetector mScaleGestureDetector;
    protected Scroller mScroller;
    /**
     * Current reading position: page index, page offset, scale and layout. loadDocument and
     * resetPageLayout replace the object, so code should not hold on to an old reference.
     */
    protected IDV_DocViewer.ReadingStatus mRdStatus;
    private boolean mIsKeepSameScale;
    private int mDayNightMode;

    /**
     * Builds only the base View: the viewer, detectors, page maps, scroller and status are set up
     * by the two-argument constructor.
     */
    DV_PageContainer(Context context) {
        super(context);
    }

    protected DV_PageContainer(Context context, DV_DocViewer docViewer) {
        super(context, null, 0);
        this.mContext = context;
        this.mApp = App.instance();
        this.mDocViewer = docViewer;
        this.mDocOpt = null;
        this.mContainer = this;
        // The overlay starts with the MOVE tool and loads its settings from the default shared
        // preferences.
        if (DV_Constants.USE_OVERLAY_VIEW) {
            this.mOverlayView = new HQ_OverlayView(this.mContext);
            this.mOverlayView.setToolType(BaseStroke.ElementConfig.MOVE);
            this.mOverlayView.loadSettings(PreferenceManager.getDefaultSharedPreferences(this.mContext));
        }
        this.mVisiblePages = new SparseArray<>(4);
        this.mRecyledPages = new LinkedList<>();
        this.mGestureDetector = new GestureDetector(this.mContext, this);
        this.mScaleGestureDetector = new ScaleGestureDetector(this.mContext, this);
        this.mScroller = new Scroller(this.mContext);
        this.mRdStatus = new IDV_DocViewer.ReadingStatus();
        this.mIsKeepSameScale = false;
        this.mDayNightMode = 0;
        this.needLoadSignObjData = true;
        // mDocument is still null here, so getDaynightMode returns 0 and this branch always runs
        // in the constructor.
        if (getDaynightMode() == 0) {
            DV_Constants.BACK_COLOR = -1;
            DV_Constants.TEXT_COLOR = -16777216;
            setBackgroundResource(AppResource.getId(AppResource.R2.color, "ux_bg_color_docviewer",
                    R.color.ux_bg_color_docviewer));
        }
    }

    /**
     * Registers the view under its page index, then sizes it to the match page size times the
     * current scale (a match width of 600 at scale 1.5 gives 900), passing the viewer size along,
     * and lets the layouter measure it.
     */
    private void addAndMeasurePage(int pageIndex, DV_PageView view) {
        this.mVisiblePages.append(pageIndex, view);
        view.initPage((int) (view.getMatchPageSize().x * this.mRdStatus.mScale),
                (int) (view.getMatchPageSize().y * this.mRdStatus.mScale), getWidth(), getHeight());
        this.mPageLayouter.measurePage(view);
    }

    /**
     * Tests whether the scroll bounds from getScrollBounds still leave room to move in the fling's
     * direction. A diagonal fling needs the zero offset inside the bounds, while a straight one
     * checks only the edge on its side.
     */
    private boolean canFlingInDirectionOfTravel(Rect bounds, float velocityX, float velocityY) {
        int directionOfTravel = directionOfTravel(velocityX, velocityY);
        if (directionOfTravel == 0) {
            return bounds.contains(0, 0);
        }
        if (directionOfTravel == 1) {
            return bounds.left <= 0;
        }
        if (directionOfTravel == 2) {
            return bounds.right >= 0;
        }
        if (directionOfTravel == 3) {
            return bounds.top <= 0;
        }
        if (directionOfTravel != 4) {
            return false;
        }
        return bounds.bottom >= 0;
    }

    /**
     * Returns true when scrolling past the first or last page edge must be blocked;
     * notifies the listener when the user pulls far enough beyond the document start or end.
     */
    private boolean checkIfLockBounceTopOrBottom(float distanceX, float distanceY) {
        // With bounce enabled nothing is blocked; the checks below apply only when it is disabled.
        if (disableBounce) {
            IDV_DocViewer.ReadingStatus status = this.mRdStatus;
            // Horizontal single-page layout: it checks pulls beyond the first and last page
            // sideways and, while zoomed, vertical pulls past the current page's edges.
            if (status != null && status.mLayout == 6) {
                int size = this.mVisiblePages.size();
                int index = this.mRdStatus.mIndex;
                // The current view is looked up by its page key. When no view is stored under
                // mIndex, the last stored view is checked instead.
                if (this.mVisiblePages.get(index) == null) {
                    SparseArray<DV_PageView> visiblePages = this.mVisiblePages;
                    DV_PageView view = visiblePages.valueAt(visiblePages.size() - 1);
                    // Blocks a leftward pull on the last page once its right edge sits at least
                    // 150 px inside the viewer's right edge. With a viewer 1080 wide, a right edge
                    // at 900 gives 1050 <= 1080, so the listener gets false and the scroll is
                    // blocked.
                    if (view.getPageIndex() == mDocument.getPageCount() - 1 && distanceX > 0.0F) {
                        float centerX = mPdfCenterPosition.x;
                        if (centerX != 0.0F) {
                            int right = view.mRect.right;
                            float fullWidth = centerX * 2.0F;
                            if (right < fullWidth && right + 150 <= fullWidth) {
                                ScrollTopOrBottomListener listener = this.mScrollTopOrBottomListener;
                                if (listener != null) {
                                    listener.scrollResult(false);
                                }
                                return true;
                            }
                        }
                    }
                    return false;
                }
                DV_PageView view = this.mVisiblePages.get(index);
                if (view == null) {
                    return false;
                }
                // distanceY > 0 means the content moves up. While zoomed, this stops once the page
                // bottom is at or above the viewer bottom.
                if (distanceY > 0.0F && this.mRdStatus.mScale != 1.0F) {
                    float centerY = mPdfCenterPosition.y;
                    if (centerY != 0.0F && view.mRect.bottom <= centerY * 2.0F) {
                        return true;
                    }
                }
                // The mirror case: while zoomed, a downward drag stops once the page top has
                // reached the viewer top.
                if (distanceY < 0.0F && this.mRdStatus.mScale != 1.0F && mPdfCenterPosition.y != 0.0F
                        && view.mRect.top >= 0) {
                    return true;
                }
                // Page 0 pulled right by 150 px or more reports the document start (true) to the
                // listener and blocks the scroll; smaller pulls are let through.
                if (view.getPageIndex() == 0 && distanceX < 0.0F) {
                    int left = view.mRect.left;
                    if (left >= 0 && left >= 150) {
                        Log.e("SDKO", "left\u6570\u503c\uff1a" + view.mRect.left);
                        ScrollTopOrBottomListener listener = this.mScrollTopOrBottomListener;
                        if (listener != null) {
                            listener.scrollResult(true);
                        }
                        return true;
                    }
                }
                if (view.getPageIndex() == mDocument.getPageCount() - 1 && distanceX > 0.0F) {
                    Log.e("SDKO", "right\u6570\u503c\uff1a" + view.mRect.right + ":" + mPdfCenterPosition.x * 2.0F);
                    float centerX = mPdfCenterPosition.x;
                    if (centerX != 0.0F) {
                        int right = view.mRect.right;
                        float fullWidth = centerX * 2.0F;
                        if (right < fullWidth && right + 150 <= fullWidth) {
                            ScrollTopOrBottomListener listener = this.mScrollTopOrBottomListener;
                            if (listener != null) {
                                listener.scrollResult(false);
                            }
                            return true;
                        }
                    }
                }
            } else {
                // Continuous layout: every visible page is checked, and the first check that
                // matches decides the result.
                IDV_DocViewer.ReadingStatus currentStatus = this.mRdStatus;
                if (currentStatus != null && currentStatus.mLayout == 2) {
                    for (int i = 0; i < this.mVisiblePages.size(); i++) {
                        DV_PageView view = this.mVisiblePages.valueAt(i);
                        // The first page must be pulled down 150 px past the top before the start
                        // is reported. Between 0 and 149 px the drag continues and the touch-up
                        // snap-back later moves the page back.
                        if (view.getPageIndex() == 0 && distanceY < 0.0F && view.mRect.top >= 0) {
                            Log.e("SDKO", "top\u6570\u503c\uff1a" + view.mRect.top);
                            if (view.mRect.top >= 150) {
                                ScrollTopOrBottomListener listener = this.mScrollTopOrBottomListener;
                                if (listener != null) {
                                    listener.scrollResult(true);
                                }
                                return true;
                            }
                        }
                        // For the last page, the end is reported once its bottom sits 150 px or
                        // more above the viewer bottom, taken as twice mPdfCenterPosition.y.
                        if (view.getPageIndex() == mDocument.getPageCount() - 1 && distanceY > 0.0F) {
                            float centerY = mPdfCenterPosition.y;
                            if (centerY != 0.0F && view.mRect.bottom < centerY * 2.0F) {
                                Log.e("SDKO",
                                        "bottom\u6570\u503c\uff1a" + view.mRect.bottom + ":"
                                        + mPdfCenterPosition.y * 2.0F);
                                if (view.mRect.bottom + 150 <= mPdfCenterPosition.y * 2.0F) {
                                    ScrollTopOrBottomListener listener = this.mScrollTopOrBottomListener;
                                    if (listener != null) {
                                        listener.scrollResult(false);
                                    }
                                    return true;
                                }
                            }
                        }
                        // While zoomed, horizontal drags stop once any visible page reaches the
                        // viewer's right edge (drag left) or left edge (drag right).
                        if (distanceX > 0.0F && this.mRdStatus.mScale != 1.0F) {
                            float centerX = mPdfCenterPosition.x;
                            if (centerX != 0.0F && view.mRect.right <= centerX * 2.0F) {
                                return true;
                            }
                        }
                        if (distanceX < 0.0F && this.mRdStatus.mScale != 1.0F && mPdfCenterPosition.x != 0.0F
                                && view.mRect.left >= 0) {
                            return true;
                        }
                    }
                }
            }
        }
        return false;
    }

    /**
     * One axis must be more than twice the other to count as straight. For example, vx=300 and
     * vy=100 gives 300 > 200, so 2 (right); vx=300 and vy=200 passes neither test, so 0
     * (diagonal).
     */
    private int directionOfTravel(float velocityX, float velocityY) {
        if (Math.abs(velocityX) > Math.abs(velocityY) * 2.0F) {
            return velocityX > 0.0F ? 2 : 1;
        }
        if (Math.abs(velocityY) > Math.abs(velocityX) * 2.0F) {
            return velocityY > 0.0F ? 4 : 3;
        }
        return 0;
    }

    /**
     * Turns a saved position in document coordinates into the page's screen offset: the point is
     * mapped into page-view coordinates and negated. The scale is re-expressed relative to the
     * page's match scale, clamped to 1..8; for example, a scale of 3 with a match scale of 1.5
     * gives 2.
     */
    private void docToDeviceStatus() {
        DV_PageView view = this.mVisiblePages.get(this.mRdStatus.mIndex);
        if (view != null) {
            PointF point = new PointF(this.mRdStatus.mX, this.mRdStatus.mY);
            view.docToPageViewPoint(point);
            IDV_DocViewer.ReadingStatus status = this.mRdStatus;
            status.mX = (int) -point.x;
            status.mY = (int) -point.y;
            this.mPageLayouter.setCurrentScale(Math.min(8.0F,
                    Math.max(1.0F, this.mContainer.mRdStatus.mScale / view.calculateMatchScale())));
        }
    }

    /**
     * Clamps zero into the [left, right] range of the bounds, giving the shift that brings the
     * page into its allowed range. Bounds -200..0 give 0 (no move); bounds -200..-50 give -50;
     * bounds 30..30 give 30.
     */
    private Point getCorrectionScrollDistance(Rect rect) {
        return new Point(Math.min(Math.max(0, rect.left), rect.right), Math.min(Math.max(0, rect.top), rect.bottom));
    }

    private DV_PageView getRecycled() {
        if (this.mRecyledPages.size() > 0) {
            return this.mRecyledPages.removeFirst();
        }
        return null;
    }

    /**
     * Computes the range of extra offsets that keep the page covering the viewer. If the page is
     * smaller on an axis, that range collapses to the single centering offset. Example: viewer
     * width 1080, page 100..700 gives minX 380 and maxX -100, collapsed to 140, which moves the
     * page to 240..840 and leaves 240 px on each side.
     */
    private Rect getScrollBounds(int left, int top, int right, int bottom) {
        int minX = getWidth() - right;
        int maxX = -left;
        int minY = getHeight() - bottom;
        int maxY = -top;
        if (minX > maxX) {
            minX = (minX + maxX) / 2;
            maxX = minX;
        }
        if (minY > maxY) {
            minY = (minY + maxY) / 2;
            maxY = minY;
        }
        return new Rect(minX, minY, maxX, maxY);
    }

    /**
     * Uses the page's laid-out rectangle plus the pending scroll, so the bounds describe where the
     * page would be after the next layout.
     */
    private Rect getScrollBounds(DV_PageView view) {
        return getScrollBounds(view.getLeft() + this.mScrollDx, view.getTop() + this.mScrollDy,
                view.getRight() + this.mScrollDx, view.getBottom() + this.mScrollDy);
    }

    private void hideScalDialog() {
        Dialog dialog = this.scaleDialog;
        if (dialog != null) {
            dialog.dismiss();
        }
    }

    /**
     * Half the free space on each axis, or 0 when the page is at least as large as the viewer.
     */
    private Point maxOffsetOfPage(DV_PageView view) {
        return new Point(Math.max((getWidth() - view.getWidth()) / 2, 0),
                Math.max((getHeight() - view.getHeight()) / 2, 0));
    }

    /**
     * On each axis, the smaller of the full and half free space: the half when the page is
     * smaller, the full (negative) difference when it is larger.
     */
    private Point minOffsetOfPage(DV_PageView view) {
        return new Point(Math.min(getWidth() - view.getWidth(), (getWidth() - view.getWidth()) / 2),
                Math.min(getHeight() - view.getHeight(), (getHeight() - view.getHeight()) / 2));
    }

    /**
     * Tells every visible page that a scale change has finished so it can settle at the new size.
     */
    private void onSettleForScale() {
        int size = this.mVisiblePages.size();
        for (int i = 0; i < size; i++) {
            this.mVisiblePages.valueAt(i).onSettleForScale();
        }
    }

    /**
     * Shows the zoom as a whole percentage, truncated, so 1.456 is shown as 145%. Nothing is shown
     * until setDialogContext has created the dialog.
     */
    private void showScaleDialog(float scale) {
        Dialog dialog = this.scaleDialog;
        if (dialog != null) {
            dialog.show();
            String text = (int) (scale * 100.0F) + "%";
            this.scaleDialog.setText(text);
        }
    }

    /**
     * Does nothing until a document is loaded and opened, so callers may invoke it at any time.
     */
    protected void _layoutPages() {
        if (this.mDocOpt != null && this.mDocument.isDocumentOpened()) {
            IDV_DocViewer.ReadingStatus status = this.mRdStatus;
            // mFrom == 3 marks a position saved in document coordinates. Layout waits, retrying
            // every 200 ms, until the target page has loaded, converts the position once, and
            // clears mFrom so later layouts skip this step.
            if (status.mFrom == 3) {
                DV_PageView orCreatePage = getOrCreatePage(status.mIndex);
                if (!orCreatePage.isLoaded()) {
                    postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            DV_PageContainer.this._layoutPages();
                        }
                    }, 200L);
                    return;
                }
                docToDeviceStatus();
                IDV_DocViewer.ReadingStatus currentStatus = this.mRdStatus;
                currentStatus.mFrom = 0;
                int x = currentStatus.mX;
                orCreatePage.layout(x, currentStatus.mY, orCreatePage.getWidth() + x,
                        this.mRdStatus.mY + orCreatePage.getHeight());
            }
            // The layouter places the pages using the pending scroll and the status; invalidate
            // then redraws them in their new positions.
            this.mPageLayouter.layoutPages();
            invalidate();
        }
    }

    /**
     * Animations and pinches switch to a hardware layer; idle states return to software, which
     * loadDocument also sets.
     */
    protected void _setLayerType(int layerType) {
        AppIncreased.View_setLayerType(this, layerType, null);
    }

    /**
     * Stroke and page events from the signing model are passed to the overlay only when the
     * overlay is in use.
     */
    @Override
    public void add(SignPage page, BaseStroke stroke) {
        if (DV_Constants.USE_OVERLAY_VIEW) {
            this.mOverlayView.add(stroke);
        }
    }

    @Override
    public void add(SignPage page, int index) {
        if (DV_Constants.USE_OVERLAY_VIEW) {
            this.mOverlayView.getBook().addPage(page, index);
        }
    }

    @Override
    public void add(SignPage page, LinkedList<FountainPenStroke> strokes) {
    }

    /**
     * Gap drawn below a page. It is 0 for the last page and for layout 1, and PAGE_GAP otherwise
     * (10 px in the continuous layout).
     */
    protected int bottomGap(DV_PageView view) {
        return bottomGap(view.getPageIndex());
    }

    int bottomGap(int pageIndex) {
        if (pageIndex == this.mDocument.getPageCount() - 1) {
            return 0;
        }
        if (this.mRdStatus.mLayout == 1) {
            return 0;
        }
        return PAGE_GAP + 0;
    }

    /**
     * Asks the layouter to refresh every visible page after a day/night change; does nothing
     * before a layouter exists.
     */
    public void get() {
        PageLayouter pageLayouter = this.mPageLayouter;
        if (pageLayouter != null) {
            pageLayouter.onDaynightModeChanged();
        }
    }

    /**
     * Maps the stored index through the adapter; before an adapter exists the raw index is
     * returned.
     */
    protected int getCurrentPageIndex() {
        int index = this.mRdStatus.mIndex;
        DV_PageAdapter adapter = this.mAdapter;
        if (adapter == null) {
            return index;
        }
        return adapter.getCurrentPageIndex(index);
    }

    /**
     * Returns the stored mode only when the document has a file descriptor whose open type is not
     * 3; otherwise it reports 0.
     */
    protected int getDaynightMode() {
        DM_Document document = this.mDocument;
        if (document != null && document.getFileDescriptor() != null
                && this.mDocument.getFileDescriptor().mDocOpenType != 3) {
            return this.mDayNightMode;
        }
        return 0;
    }

    /**
     * The first argument given to DM_Object is the position inside mVisiblePages, not the page
     * number; the first page whose rectangle holds the point wins.
     */
    protected DM_Object getObjectAtPoint(Point point) {
        for (int i = 0; i < this.mVisiblePages.size(); i++) {
            DV_PageView view = this.mVisiblePages.valueAt(i);
            if (view.mRect.contains(point.x, point.y)) {
                return new DM_Object(i, view);
            }
        }
        return null;
    }

    /**
     * Reuses the view map entry when one exists. Otherwise the adapter builds a view, reusing a
     * recycled one when available, and it is registered and sized.
     */
    public DV_PageView getOrCreatePage(int pageIndex) {
        DV_PageView view = this.mVisiblePages.get(pageIndex);
        if (view == null) {
            view = this.mAdapter.getView(pageIndex, getRecycled(), this.mContainer);
            addAndMeasurePage(pageIndex, view);
        }
        return view;
    }

    /**
     * Returns 0 before any document is loaded.
     */
    public int getPageCount() {
        DM_Document document = this.mDocument;
        if (document != null) {
            return document.getPageCount();
        }
        return 0;
    }

    /**
     * A laid-out page reports its own match scale. Otherwise the continuous layout fits the page
     * to the viewer width (viewer 1080, page 540 gives 2.0) and every other layout uses 1.
     */
    protected float getPageMatchScale(int pageIndex, float pageWidth, float pageHeight) {
        DV_PageView view = this.mVisiblePages.get(pageIndex);
        if (view != null) {
            return view.getMatchPageScale();
        }
        if (getReadingStatus().mLayout != 1 && getReadingStatus().mLayout == 2) {
            return getWidth() / pageWidth;
        }
        return 1.0F;
    }

    /**
     * The base layouter returns the single shared scale for every page.
     */
    protected float getPageScale(int pageIndex) {
        return this.mPageLayouter.getPageScale(pageIndex);
    }

    /**
     * Scans the visible pages in key order and returns the first whose rectangle contains the
     * point, or null if none does.
     */
    public DV_PageView getPageViewAtPoint(Point point) {
        for (int i = 0; i < this.mVisiblePages.size(); i++) {
            DV_PageView view = this.mVisiblePages.valueAt(i);
            if (view.mRect.contains(point.x, point.y)) {
                return view;
            }
        }
        return null;
    }

    /**
     * A keyed lookup is tried first; the linear scan covers views stored under a key different
     * from their own page index.
     */
    public DV_PageView getPageViewFromPageIndex(int pageIndex) {
        DV_PageView view = this.mVisiblePages.get(pageIndex);
        if (view != null && view.getPageIndex() == pageIndex) {
            return view;
        }
        for (int i = 0; i < this.mVisiblePages.size(); i++) {
            DV_PageView candidate = this.mVisiblePages.valueAt(i);
            if (candidate != null && candidate.getPageIndex() == pageIndex) {
                return candidate;
            }
        }
        return null;
    }

    protected IDV_DocViewer.ReadingStatus getReadingStatus() {
        return this.mRdStatus;
    }

    public float getZoomScale() {
        return this.mRdStatus.mScale;
    }

    /**
     * Sets the target page and offset, then marks the next layout to keep that page instead of
     * recomputing the current page from the scroll.
     */
    public void gotoPosition(int pageIndex, float x, float y) {
        this.mPageLayouter.setCurrentPage(pageIndex, (int) x, (int) y);
        this.mLayoutKeepCurPage = true;
        _layoutPages();
    }

    /**
     * Out-of-range indices and a missing layouter are ignored, and exceptions from the layout are
     * printed rather than thrown.
     */
    public void gotoPosition(int pageIndex, float scale) {
        if (pageIndex >= 0 && pageIndex < this.mDocument.getPageCount()) {
            PageLayouter pageLayouter = this.mPageLayouter;
            if (pageLayouter == null) {
                return;
            }
            try {
                pageLayouter.setCurrentPage(pageIndex, 0, 0);
                this.mPageLayouter.setCurrentScale(scale);
                this.mLayoutKeepCurPage = true;
                _layoutPages();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Jumps to the top-left of the page and resets the zoom to 1.
     */
    public void gotoPosition(int pageIndex) {
        if (pageIndex >= 0 && pageIndex < this.mDocument.getPageCount()) {
            PageLayouter pageLayouter = this.mPageLayouter;
            if (pageLayouter == null) {
                return;
            }
            try {
                pageLayouter.setCurrentPage(pageIndex, 0, 0);
                this.mPageLayouter.setCurrentScale(1.0F);
                this.mLayoutKeepCurPage = true;
                _layoutPages();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Sets page, offset and scale in a single relayout; out-of-range indices are ignored.
     */
    public void gotoPosition(int pageIndex, float scale, float x, float y) {
        if (pageIndex >= 0 && pageIndex < this.mDocument.getPageCount()) {
            this.mPageLayouter.setCurrentPage(pageIndex, (int) x, (int) y);
            this.mPageLayouter.setCurrentScale(scale);
            this.mLayoutKeepCurPage = true;
            _layoutPages();
        }
    }

    /**
     * Space between neighbouring pages in the horizontal layout, also used to pick the current
     * page there.
     */
    protected int horizontalGap() {
        return PAGE_GAP;
    }

    @Override
    public void invalidate() {
        super.invalidate();
        if (DV_Constants.USE_OVERLAY_VIEW) {
        }
    }

    @Override
    public void invalidate(Rect rect) {
        super.invalidate(rect);
        if (DV_Constants.USE_OVERLAY_VIEW) {
        }
    }

    /**
     * Same effect as get(): the layouter refreshes every visible page for the day/night mode.
     */
    void invalidateAllPageViews() {
        PageLayouter pageLayouter = this.mPageLayouter;
        if (pageLayouter != null) {
            pageLayouter.onDaynightModeChanged();
        }
    }

    /**
     * True during any auto animation, or while pinching.
     */
    protected boolean isAutoScrolling() {
        return this.mAutoStatus != 0 || this.mInteractStatus == INTERACT_SCALE;
    }

    /**
     * Gives the overlay the same bounds so its drawing stays aligned with the pages.
     */
    public void layout2(int left, int top, int right, int bottom) {
        layout(left, top, right, bottom);
        if (DV_Constants.USE_OVERLAY_VIEW) {
            this.mOverlayView.layout(left, top, right, bottom);
        }
    }

    /**
     * Binds a document and its reading status, then does the first layout. Indices outside the
     * page range are clamped, and page sizes start loading at the end.
     */
    protected void loadDocument(DV_DocOpt docOpt, DV_Document document, IDV_DocViewer.ReadingStatus readingStatus) {
        // The document manager is looked up once, through the App read session for this file id,
        // the first time a document is loaded.
        if (this.mDocMgr == null) {
            this.mDocMgr = (DM_DocMgr) this.mApp.getRead(null, document.mFileId).getDocMgr();
            this.mApp.getRead(null, document.mFileId).registerLifecycleListener(new LifecycleEventListener() {
                @Override
                public void onCreate(Activity activity, Bundle bundle) {
                }

                @Override
                public void onResume(Activity activity) {
                }

                @Override
                public void onPause(Activity activity) {
                }

                @Override
                public void onDestroy(Activity activity) {
                }
            });
        }
        this.mDocOpt = docOpt;
        this.mDocument = document;
        // A size callback registered before any document existed is attached now.
        if (this.mTaskCallback != null) {
            document.registerSizeCallback(this.mTaskCallback);
        }
        this.mRdStatus = readingStatus;
        this.mDayNightMode = 0;
        if (getDaynightMode() == 0) {
            DV_Constants.BACK_COLOR = -1;
            DV_Constants.TEXT_COLOR = -16777216;
        }
        // Clamps the index into 0..count-1; index 12 on a 10-page document becomes 9. With 0 pages
        // the index becomes -1 and then 0.
        if (this.mRdStatus.mIndex >= this.mDocument.getPageCount()) {
            this.mRdStatus.mIndex = this.mDocument.getPageCount() - 1;
        }
        if (this.mRdStatus.mIndex < 0) {
            this.mRdStatus.mIndex = 0;
        }
        // force=true makes resetPageLayout build a new adapter and layouter for the status's
        // layout even when it matches the previous one.
        resetPageLayout(this.mRdStatus, true, null);
        _layoutPages();
        _setLayerType(View.LAYER_TYPE_SOFTWARE);
        this.mDocument.loadAllPageSizes();
    }

    /**
     * Invalidates each visible page over its full area so it redraws with the flattened content.
     */
    public void onDocumentFlattened(DM_Document document, int result) {
        int size = this.mVisiblePages.size();
        for (int i = 0; i < size; i++) {
            DV_PageView view = this.mVisiblePages.valueAt(i);
            view.invalidateForModify(new Rect(0, 0, view.getWidth(), view.getHeight()), true, true, null);
        }
    }

    /**
     * Drops all views and cached page info, so the next layout rebuilds every page through the
     * adapter.
     */
    public void onDocumentReloaded(DM_Document document, int result) {
        removeAllPages();
        this.mDocument.clearPageInfos();
        _layoutPages();
    }

    /**
     * The layouter only records zoom direction and tap point; the zoom animation starts when
     * touch-up posts this view, where run() performs the steps.
     */
    @Override
    public boolean onDoubleTap(MotionEvent event) {
        hideToolbarsForTouch();
        return this.mPageLayouter.onDoubleTap(event);
    }

    @Override
    public boolean onDoubleTapEvent(MotionEvent event) {
        return true;
    }

    @Override
    public boolean onDown(MotionEvent event) {
        return true;
    }

    /**
     * Only pages whose rectangle meets the clip area are drawn. Controls are drawn here only when
     * no overlay view draws them.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (this.mDocOpt != null && this.mDocument.isDocumentOpened()) {
            Rect clipBounds = canvas.getClipBounds();
            for (int i = 0; i < this.mVisiblePages.size(); i++) {
                DV_PageView view = this.mVisiblePages.valueAt(i);
                if (Rect.intersects(view.mRect, clipBounds)) {
                    view.onDraw(canvas);
                }
            }
            if (!DV_Constants.USE_OVERLAY_VIEW) {
                this.mDocViewer.onDrawEventForControls(canvas);
            }
        }
    }

    /**
     * Flings are ignored during a pinch. When the layouter starts a Scroller fling, the
     * last-position fields restart at zero; the animation itself is posted on touch-up.
     */
    @Override
    public boolean onFling(MotionEvent downEvent, MotionEvent moveEvent, float velocityX, float velocityY) {
        if (this.mIsScrollDisabled) {
            return true;
        }
        if (this.mPageLayouter.onFling(velocityX, velocityY)) {
            this.mScrollLastY = 0;
            this.mScrollLastX = 0;
        }
        this.mOverlayView.refresh(this.mVisiblePages);
        return true;
    }

    /**
     * Ignored for multi-finger gestures and for touches that stopped a running scroll. The hook
     * runs first and the default handler runs only if the hook does not consume the event.
     */
    @Override
    public void onLongPress(MotionEvent event) {
        if (!this.mDocument.isDocumentOpened()) {
            return;
        }
        if (event.getPointerCount() == 1 && !this.mIsMoreThanOneFinger) {
            if (this.mIsScrollWhenDown) {
                return;
            }
            if (onLongPressForHooker(event)) {
                return;
            }
            onLongPressForDefault(event);
        }
    }

    protected boolean onLongPressForDefault(MotionEvent event) {
        return true;
    }

    /**
     * Maps the press point into the page under it (stored in stv_pvptf) and returns false, so the
     * default handler still runs.
     */
    protected boolean onLongPressForHooker(MotionEvent event) {
        stv_pt.set((int) event.getX(), (int) event.getY());
        stv_ptf.set(event.getX(), event.getY());
        DV_PageView pageViewAtPoint = getPageViewAtPoint(stv_pt);
        if (pageViewAtPoint != null) {
            stv_pvptf.set(stv_ptf);
            pageViewAtPoint.docViewerToPageViewPoint(stv_pvptf);
        }
        return false;
    }

    /**
     * The overlay gets the same measure specs so it matches this view's size.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        if (DV_Constants.USE_OVERLAY_VIEW) {
            this.mOverlayView.measure(widthMeasureSpec, heightMeasureSpec);
        }
    }

    /**
     * Releases every page view so their resources can be reclaimed; the next layout recreates the
     * visible pages.
     */
    protected void onOOMHappended() {
        removeAllPages();
    }

    /**
     * Only the current page updates the status: its document size and match size are copied into
     * mRdStatus, and loads of other pages are ignored.
     */
    protected void onPageLoaded(int pageIndex) {
        int index = this.mRdStatus.mIndex;
        if (pageIndex == index) {
            DV_PageView view = this.mVisiblePages.get(index);
            if (view != null) {
                this.mRdStatus.mDocPageWidth = view.getDocPageSize().x;
                this.mRdStatus.mDocPageHeight = view.getDocPageSize().y;
                this.mRdStatus.mPageWidth = view.getMatchPageSize().x;
                this.mRdStatus.mPageHeight = view.getMatchPageSize().y;
            }
        }
    }

    /**
     * Scale events are handled only between onScaleBegin and onScaleEnd.
     */
    @Override
    public boolean onScale(ScaleGestureDetector detector) {
        if (this.mInteractStatus != INTERACT_SCALE) {
            return false;
        }
        this.mPageLayouter.onScale(detector);
        this.mOverlayView.refresh(this.mVisiblePages);
        return true;
    }

    /**
     * A pinch discards any pending scroll and disables scrolling until the fingers lift; the
     * hardware layer keeps redraws cheap while the size changes every frame.
     */
    @Override
    public boolean onScaleBegin(ScaleGestureDetector detector) {
        this.mInteractStatus = INTERACT_SCALE;
        this.mIsScrollDisabled = true;
        this.mScrollDy = 0;
        this.mScrollDx = 0;
        this.mIsMoreThanOneFinger = true;
        _setLayerType(View.LAYER_TYPE_HARDWARE);
        return true;
    }

    /**
     * mIsScrollDisabled stays true until touch-up, so a finger left on the screen after the pinch
     * does not scroll. The task machine is triggered to render the pages at the new scale.
     */
    @Override
    public void onScaleEnd(ScaleGestureDetector detector) {
        this.mInteractStatus = 0;
        _setLayerType(View.LAYER_TYPE_SOFTWARE);
        onSettleForScale();
        this.mDocOpt.trigerTaskMachine();
        hideScalDialog();
    }

    /**
     * Android reports distances as the previous position minus the current one, so subtracting
     * moves content with the finger: dragging 30 px right gives distanceX -30 and mScrollDx +30.
     * The layouter may then clamp the pending offsets before the layout uses them.
     */
    @Override
    public boolean onScroll(MotionEvent downEvent, MotionEvent moveEvent, float distanceX, float distanceY) {
        if (!this.mIsScrollDisabled && !checkIfLockBounceTopOrBottom(distanceX, distanceY)) {
            if (distanceX != 0.0F || distanceY != 0.0F) {
                this.mScrollDxVert = (int) (this.mScrollDxVert - distanceX);
                this.mScrollDyVert = (int) (this.mScrollDyVert - distanceY);
                this.mScrollDy = (int) (this.mScrollDy - distanceY);
                this.mScrollDx = (int) (this.mScrollDx - distanceX);
                this.mPageLayouter.onScroll(distanceX, distanceY);
                if (this.mScrollDx != 0 || this.mScrollDy != 0) {
                    _layoutPages();
                    hideToolbarsForTouch();
                }
            }
            this.mOverlayView.refresh(this.mVisiblePages);
            this.mInteractStatus = INTERACT_SCROLL;
        }
        return true;
    }

    @Override
    public void onShowPress(MotionEvent event) {
    }

    /**
     * A tap is consumed without action when its down event stopped a scroll, and is rejected
     * before the document opens.
     */
    @Override
    public boolean onSingleTapConfirmed(MotionEvent event) {
        if (!this.mDocument.isDocumentOpened()) {
            return false;
        }
        if (this.mIsScrollWhenDown) {
            return true;
        }
        if (event.getPointerCount() == 1 && !this.mIsMoreThanOneFinger) {
            if (onSingleTapForHooker(event)) {
                return true;
            }
            if (onSingleTapForDefault(event)) {
                return true;
            }
        }
        return false;
    }

    protected boolean onSingleTapForDefault(MotionEvent event) {
        return true;
    }

    /**
     * Controls drawn by the viewer get the tap first. Otherwise the point is mapped into the page
     * under it and false is returned so the default handler runs.
     */
    protected boolean onSingleTapForHooker(MotionEvent event) {
        stv_pt.set((int) event.getX(), (int) event.getY());
        stv_ptf.set(event.getX(), event.getY());
        if (this.mDocViewer.onSingleTapForControls(event)) {
            return true;
        }
        DV_PageView pageViewAtPoint = getPageViewAtPoint(stv_pt);
        if (pageViewAtPoint != null) {
            stv_pvptf.set(stv_ptf);
            pageViewAtPoint.docViewerToPageViewPoint(stv_pvptf);
        }
        return false;
    }

    @Override
    public boolean onSingleTapUp(MotionEvent event) {
        return false;
    }

    /**
     * Sizes under 10 px and changes before the document opens are ignored.
     */
    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (w >= 10 && h >= 10 && this.mDocOpt != null && this.mDocument.isDocumentOpened()) {
            if (w != oldw || h != oldh) {
                this.mPageLayouter.onSizeChanged(w, h, oldw, oldh);
                this.mLayoutKeepCurPage = true;
                // The horizontal layout resets the zoom and offset on resize and re-sizes one view
                // to the new viewer size.
                if (this.mRdStatus.mLayout == 6) {
                    this.mRdStatus.mScale = 1.0F;
                    this.mRdStatus.mX = 0;
                    this.mRdStatus.mY = 0;
                    // mIndex is used here as a position in mVisiblePages, so the view re-sized is
                    // the one stored at that position.
                    if (this.mRdStatus.mIndex < this.mVisiblePages.size()) {
                        DV_PageView view = this.mVisiblePages.valueAt(this.mRdStatus.mIndex);
                        if (view != null) {
                            view.mIsMeasured = false;
                            view.initPage((int) (view.getMatchPageSize().x * this.mRdStatus.mScale),
                                    (int) (view.getMatchPageSize().y * this.mRdStatus.mScale), getWidth(), getHeight());
                            this.mPageLayouter.measurePage(view);
                        }
                    }
                }
                _layoutPages();
            }
            this.mOverlayView.refresh(this.mVisiblePages);
        }
    }

    /**
     * Before a document opens, every event is consumed so nothing reaches views underneath.
     * Afterwards the viewer is told about the interaction before the hook and default handlers
     * run.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (this.mDocOpt != null && this.mDocument.isDocumentOpened()) {
            this.mDocViewer.onUserInteraction(event);
            if (onTouchEventForHooker(event)) {
                return true;
            }
            if (onTouchEventForDefault(event)) {
                return true;
            }
            return false;
        }
        return true;
    }

    /**
     * Runs the gesture detectors and handles finger-down and finger-up state. It always returns
     * true, so the view keeps receiving the rest of the gesture.
     */
    protected boolean onTouchEventForDefault(MotionEvent event) {
        int actionMasked = event.getActionMasked();
        // A new touch interrupts any animation. A zoom in progress is settled at its current
        // scale, and a running Scroller is stopped and remembered so the touch is not treated as a
        // tap.
        if (actionMasked == MotionEvent.ACTION_DOWN) {
            int autoStatus = this.mAutoStatus;
            if (autoStatus == AUTO_ZOOMIN || autoStatus == AUTO_ZOOMOUT) {
                onSettleForScale();
            }
            this.mIsUserInteraction = true;
            this.mAutoStatus = 0;
            this.mInteractStatus = 0;
            this.mIsMoreThanOneFinger = event.getPointerCount() > 1;
            if (!this.mScroller.isFinished()) {
                this.mScroller.forceFinished(true);
                this.mIsScrollWhenDown = true;
            } else {
                this.mIsScrollWhenDown = false;
            }
            this.mIsScrollVert = true;
            this.mScrollDxVert = 0;
            this.mScrollDyVert = 0;
        }
        // The scale detector sees every event; the plain detector is skipped during a pinch so the
        // pinch does not also scroll or fling.
        this.mScaleGestureDetector.onTouchEvent(event);
        if (this.mInteractStatus != INTERACT_SCALE) {
            this.mGestureDetector.onTouchEvent(event);
        }
        if (actionMasked == MotionEvent.ACTION_UP || actionMasked == MotionEvent.ACTION_CANCEL) {
            // The layouter's snap-back runs first. A status it sets (AUTO_SCROLL_CORRECTION or
            // AUTO_TURNPAGE_CORRECTION) then decides which branch below runs.
            this.mPageLayouter.onTouchUp();
            int autoStatus = this.mAutoStatus;
            // With no animation running (status 0 or 11), a single run() is posted to settle the
            // pages.
            if (autoStatus == 0 || autoStatus == 11) {
                this.mAutoStatus = 0;
                post(this.mContainer);
            } else if (autoStatus == AUTO_ZOOMIN || autoStatus == AUTO_ZOOMOUT || autoStatus == AUTO_FLING) {
                _setLayerType(View.LAYER_TYPE_HARDWARE);
                post(this.mContainer);
            } else if (autoStatus == AUTO_SCROLL_CORRECTION || autoStatus == AUTO_SCROLL_TURNPAGE) {
                _setLayerType(View.LAYER_TYPE_HARDWARE);
            }
            // Every per-gesture flag is cleared so the next touch starts fresh.
            this.mIsUserInteraction = false;
            this.mInteractStatus = 0;
            this.mIsScrollDisabled = false;
            this.mIsMoreThanOneFinger = false;
            this.mIsScrollWhenDown = false;
        }
        return true;
    }

    /**
     * On a down, controls drawn by the viewer may take the event. Otherwise the point is mapped
     * into the page under it, and false is returned so the default handler runs.
     */
    protected boolean onTouchEventForHooker(MotionEvent event) {
        int actionMasked = event.getActionMasked();
        stv_pt.set((int) event.getX(), (int) event.getY());
        stv_ptf.set(event.getX(), event.getY());
        // a second finger going down is treated as a cancel
        if ((actionMasked == MotionEvent.ACTION_POINTER_DOWN && event.getPointerCount() == 2 ? MotionEvent.ACTION_CANCEL : actionMasked) == MotionEvent.ACTION_DOWN) {
            if (this.mDocViewer.onTouchEventForControls(event)) {
                return true;
            }
            DV_PageView pageViewAtPoint = getPageViewAtPoint(stv_pt);
            if (pageViewAtPoint != null) {
                stv_pvptf.set(stv_ptf);
                pageViewAtPoint.docViewerToPageViewPoint(stv_pvptf);
            }
        }
        return false;
    }

    /**
     * Tells the overlay which page lies under the finger and which action occurred; the page is
     * null when the finger is between pages.
     */
    @Override
    public void overlayViewTouch(MotionEvent event) {
        if (DV_Constants.USE_OVERLAY_VIEW) {
            int actionMasked = event.getActionMasked();
            DV_PageView pageViewAtPoint = getPageViewAtPoint(new Point((int) event.getX(), (int) event.getY()));
            this.mOverlayView.setPageViewAndIndex(pageViewAtPoint, actionMasked);
        }
    }

    /**
     * Relays out the pages for the new reading status.
     */
    protected void pageLayoutChanged(IDV_DocViewer.ReadingStatus readingStatus) {
        if (this.mRdStatus.mLayout != readingStatus.mLayout) {
        }
        _layoutPages();
    }

    /**
     * A change of layout makes every current page view invalid, so all of them are released before
     * the switch.
     */
    protected void pageLayoutWillChange(IDV_DocViewer.ReadingStatus readingStatus) {
        if (this.mRdStatus.mLayout != readingStatus.mLayout) {
            removeAllPages();
            if (this.mRdStatus.mLayout != 3) {
                int layout = readingStatus.mLayout;
            }
        }
    }

    /**
     * Redraws the overlay for the current set of visible pages.
     */
    public void refreshPage() {
        this.mOverlayView.refresh(this.mVisiblePages);
    }

    /**
     * The callback is kept so loadDocument can attach it to documents loaded later, and it is
     * attached now if a document is present.
     */
    public void registerSizeCallback(PageSizeTaskCallback taskCallback) {
        this.mTaskCallback = taskCallback;
        DV_Document document = this.mDocument;
        if (document != null) {
            document.registerSizeCallback(taskCallback);
        }
    }

    /**
     * Called once per page after a turn-page mode switch. With pages {3, 4} pending, page 3 gets
     * an image refresh without Bézier and is removed. Page 4, the last one left, gets a full
     * refresh, after which the flag and collected pages are cleared.
     */
    public void reloadHandwrites(int pageIndex) {
        if (this.mShouldReloadHandwrites && this.mReloadHandwriteIndexList.size() != 0) {
            if (this.mTempReloadPages == null) {
                this.mTempReloadPages = new SparseArray<>();
            }
            DV_PageView view = this.mVisiblePages.get(pageIndex);
            if (view != null) {
                this.mTempReloadPages.append(pageIndex, view);
                if (this.mReloadHandwriteIndexList.size() == 1) {
                    this.mOverlayView.refresh(this.mVisiblePages);
                } else {
                    this.mOverlayView.refreshImagesWithoutBezier(this.mTempReloadPages);
                }
                if (this.mReloadHandwriteIndexList.contains(pageIndex)) {
                    this.mReloadHandwriteIndexList.remove(Integer.valueOf(pageIndex));
                    if (this.mReloadHandwriteIndexList.size() == 0) {
                        this.mShouldReloadHandwrites = false;
                        this.mTempReloadPages.clear();
                    }
                }
            }
        }
    }

    /**
     * Removes the stroke from the overlay when the overlay is in use.
     */
    @Override
    public void remove(SignPage page, BaseStroke stroke) {
        if (DV_Constants.USE_OVERLAY_VIEW) {
            this.mOverlayView.remove(stroke);
        }
    }

    @Override
    public void remove(SignPage page, int index) {
    }

    @Override
    public void remove(SignPage page, LinkedList<FountainPenStroke> strokes) {
    }

    /**
     * Visible views release their resources. Recycled views already released theirs in
     * recyleNotUsedPages, so they are only dropped.
     */
    public void removeAllPages() {
        int size = this.mVisiblePages.size();
        for (int i = 0; i < size; i++) {
            this.mVisiblePages.valueAt(i).releaseResources();
        }
        this.mVisiblePages.clear();
        this.mRecyledPages.clear();
    }

    /**
     * Only the current page is re-initialised at the current scale before measuring. If the size
     * changed, the page settles, and a relayout follows only when no gesture is active and the
     * page is still visible.
     */
    protected void requestLayout(DV_PageView view) {
        int width = view.getWidth();
        int height = view.getHeight();
        if (view.mPageIndex == this.mRdStatus.mIndex) {
            view.initPage((int) (view.getMatchPageSize().x * this.mRdStatus.mScale),
                    (int) (view.getMatchPageSize().y * this.mRdStatus.mScale), getWidth(), getHeight());
        }
        this.mPageLayouter.measurePage(view);
        if (view.getWidth() != width || view.getHeight() != height) {
            view.onSettleForScale();
            if (this.mInteractStatus == 0 && this.mVisiblePages.get(view.getPageIndex()) != null) {
                _layoutPages();
            }
        }
    }

    /**
     * Builds a new adapter and layouter when forced or when the layout or image mode changes.
     * Layouts other than 2 and 6 keep the current adapter and layouter.
     */
    protected void resetPageLayout(IDV_DocViewer.ReadingStatus readingStatus, boolean force, PointF pageSize) {
        float scale = readingStatus.mScale;
        float reflowScale = readingStatus.mReflowScale;
        if (force || this.mRdStatus.mLayout != readingStatus.mLayout
                || this.mRdStatus.mShowImage != readingStatus.mShowImage) {
            int layout = readingStatus.mLayout;
            if (layout == 2) {
                this.mAdapter = new DV_PageAdapter(this.mContext, this.mDocViewer, this.mDocOpt, 1);
                this.mPageLayouter = new ContinuousPageLayouter();
                PAGE_GAP = 10;
            } else if (layout == 6) {
                this.mAdapter = new DV_PageAdapter(this.mContext, this.mDocViewer, this.mDocOpt, 3);
                this.mPageLayouter = new HorizontalSinglePageLayouter();
                PAGE_GAP = 20;
            }
            // Carries the zoom across a layout change. Entering layout 2 with a page size
            // multiplies it by fit scale over width scale; a 600x1600 page in a 1080x1920 viewer
            // gives 1.2/1.8, so scale 3 becomes 2. Without a page size the factor is 1, and the
            // result is clamped to 1..8.
            if (this.mRdStatus.mLayout != readingStatus.mLayout) {
                float fitScale;
                float widthScale;
                if (pageSize != null) {
                    fitScale = Math.min(getWidth() / pageSize.x, getHeight() / pageSize.y);
                    widthScale = getWidth() / pageSize.x;
                } else {
                    fitScale = 1.0F;
                    widthScale = 1.0F;
                }
                int newLayout = readingStatus.mLayout;
                if (newLayout != 3 && this.mRdStatus.mLayout != 3 && this.mRdStatus.mScale != 1.0F) {
                    float factor = newLayout == 1 || newLayout != 2 ? 1.0F : fitScale / widthScale;
                    scale = Math.min(8.0F, Math.max(1.0F, this.mRdStatus.mScale * factor));
                }
            }
        }
        // A new status object built from the argument replaces mRdStatus and receives the scale
        // and reflow scale computed above.
        IDV_DocViewer.ReadingStatus newStatus = new IDV_DocViewer.ReadingStatus(readingStatus);
        this.mRdStatus = newStatus;
        newStatus.mScale = scale;
        newStatus.mReflowScale = reflowScale;
    }

    /**
     * One animation frame. It steps the Scroller, settles once a scroll ends, or steps the
     * double-tap zoom, and reposts itself while there is more to do.
     */
    @Override
    public void run() {
        if (this.mDocOpt != null && this.mDocument.isDocumentOpened()) {
            // Adds the Scroller's movement since the last frame to the pending offset: currX going
            // from 40 to 65 adds 25 to mScrollDx. It reposts until the Scroller reports finished.
            if (!this.mScroller.isFinished()) {
                this.mScroller.computeScrollOffset();
                int currX = this.mScroller.getCurrX();
                int currY = this.mScroller.getCurrY();
                int scrollDx = this.mScrollDx += currX - this.mScrollLastX;
                int scrollDy = this.mScrollDy += currY - this.mScrollLastY;
                this.mScrollLastX = currX;
                this.mScrollLastY = currY;
                if (scrollDx != 0 || scrollDy != 0) {
                    _layoutPages();
                }
                post(this.mContainer);
            } else if (!this.mIsUserInteraction) {
                int autoStatus = this.mAutoStatus;
                if (autoStatus != AUTO_ZOOMIN && autoStatus != AUTO_ZOOMOUT) {
                    Log.e("SDKO", "\u5f53\u524d\u9875\u6570" + getCurrentPageIndex());
                    this.mAutoStatus = 0;
                    _setLayerType(View.LAYER_TYPE_SOFTWARE);
                    this.mDocOpt.trigerTaskMachine();
                    _layoutPages();
                    Rect viewerRect = new Rect(0, 0, getWidth(), getHeight());
                    for (int i = this.mVisiblePages.size() - 1; i >= 0; i--) {
                        DV_PageView view = this.mVisiblePages.valueAt(i);
                        if (Rect.intersects(view.mRect, viewerRect)) {
                            view.onSettleForScroll();
                        } else {
                            int layout = this.mRdStatus.mLayout;
                        }
                    }
                    this.mOverlayView.signObjStoreAndRead(this.mVisiblePages);
                    this.needLoadSignObjData = false;
                } else {
                    // animate the double-tap zoom around the tapped point
                    DV_PageView view = this.mVisiblePages.get(this.mRdStatus.mIndex);
                    if (view != null) {
                        float oldScale = this.mRdStatus.mScale;
                        // Each frame multiplies the scale by 1.3 to zoom in or by 0.7692308 (that
                        // is, 1/1.3) to zoom out, never below 1 and, when zooming in, never above
                        // 4. Zooming in goes 1.0, 1.3,
                        // 1.69, 2.197, 2.856, 3.713, 4.0, so six frames reach the cap; zooming out
                        // from 4 also takes six frames to reach 1.
                        float stepScale = Math.min(this.mAutoStatus == AUTO_ZOOMOUT ? oldScale : 4.0F,
                                Math.max(1.0F, (this.mAutoStatus == AUTO_ZOOMOUT ? 0.7692308F : 1.3F) * oldScale));
                        float newScale = this.mAutoStatus == AUTO_ZOOMIN && oldScale > 4.0F ? 4.0F : stepScale;
                        this.mPageLayouter.setCurrentScale(newScale);
                        float ratio = this.mRdStatus.mScale / oldScale;
                        // Keeps the tapped point still while the page grows. A tap 200 px right of
                        // the page's left edge at ratio 1.3 would move that point to 260 px, so
                        // the offset is reduced by 60.
                        int focusX = (int) this.mDoubleTapPoint.x - (view.getLeft() + this.mScrollDx);
                        int tapY = (int) this.mDoubleTapPoint.y;
                        int top = view.getTop();
                        int scrollDy = this.mScrollDy;
                        float scrollDx = this.mScrollDx;
                        float offsetX = focusX;
                        this.mScrollDx = (int) (scrollDx + (offsetX - offsetX * ratio));
                        float offsetY = tapY - (top + scrollDy);
                        this.mScrollDy = (int) (scrollDy + (offsetY - ratio * offsetY));
                        _layoutPages();
                        float currentScale = this.mRdStatus.mScale;
                        // Reposting continues while the scale is above 1 and, when zooming in,
                        // below 4. Reaching the limit ends the animation and restores the software
                        // layer.
                        if (1.0F < currentScale && (this.mAutoStatus == AUTO_ZOOMOUT || currentScale < 4.0F)) {
                            post(this.mContainer);
                        } else {
                            this.mAutoStatus = 0;
                            _setLayerType(View.LAYER_TYPE_SOFTWARE);
                            this.mDocOpt.trigerTaskMachine();
                            onSettleForScale();
                        }
                    } else {
                        this.mAutoStatus = 0;
                        _setLayerType(View.LAYER_TYPE_SOFTWARE);
                        this.mDocOpt.trigerTaskMachine();
                    }
                }
            }
            // The flag is still true on the first run after construction and whenever callers set
            // it again, so signature data loads once the pages exist.
            if (this.needLoadSignObjData) {
                this.mOverlayView.signObjStoreAndRead(this.mVisiblePages);
                this.needLoadSignObjData = false;
            }
            // The overlay is redrawn after every frame so it follows the page positions.
            this.mOverlayView.refresh(this.mVisiblePages);
        }
    }

    /**
     * Must be called before pinch zooming shows any percentage, since showScaleDialog does nothing
     * without the dialog.
     */
    public void setDialogContext(Context context) {
        this.scaleDialog = ScaleDialog.create(context, R.layout.dialog_scale);
    }

    public void setDisableBounce(boolean disableBounce) {
        this.disableBounce = disableBounce;
    }

    /**
     * Defaults to true, so double-tap zoom is off until this is called with false.
     */
    public void setDisableDoubleTap(boolean disableDoubleTap) {
        this.disableDoubleTap = disableDoubleTap;
    }

    /**
     * Takes a rectangle in document coordinates; the next layout converts it and passes it to the
     * overlay once.
     */
    public void setRedRect(RectF redRect) {
        this.redRect = redRect;
    }

    /**
     * Null points and points with a zero coordinate are ignored; the stored point is a new object,
     * so later changes to the argument have no effect.
     */
    public void setmPdfCenterPosition(PointF position) {
        if (position != null && position.x != 0.0F && position.y != 0.0F) {
            this.mPdfCenterPosition = new PointF(position.x, position.y);
        }
    }

    public void setmScrollTopOrBottomListener(ScrollTopOrBottomListener scrollTopOrBottomListener) {
        this.mScrollTopOrBottomListener = scrollTopOrBottomListener;
    }

    /**
     * Does nothing when the neighbouring page has no view yet.
     */
    protected void slideToPreviousPage() {
        DV_PageView view = this.mVisiblePages.get(this.mRdStatus.mIndex - 1);
        if (view != null) {
            slideViewOntoScreen(view);
        }
    }

    protected void slideToNextPage() {
        DV_PageView view = this.mVisiblePages.get(this.mRdStatus.mIndex + 1);
        if (view != null) {
            slideViewOntoScreen(view);
        }
    }

    /**
     * Computes the shift that brings the page into its allowed bounds and animates it over 400 ms
     * as a turn-page scroll. A page already in bounds starts no animation.
     */
    protected void slideViewOntoScreen(DV_PageView view) {
        int layout = this.mRdStatus.mLayout;
        Point correctionScrollDistance = getCorrectionScrollDistance(getScrollBounds(view.getLeft() + this.mScrollDx,
                view.getTop() + this.mScrollDy, view.getRight() + this.mScrollDx, view.getBottom() + this.mScrollDy + 0));
        if (correctionScrollDistance.x != 0 || correctionScrollDistance.y != 0) {
            this.mScrollLastY = 0;
            this.mScrollLastX = 0;
            this.mScroller.startScroll(0, 0, correctionScrollDistance.x, correctionScrollDistance.y, 400);
            this.mAutoStatus = AUTO_SCROLL_TURNPAGE;
            post(this.mContainer);
        }
    }

    /**
     * Resets zoom and offset, switches to the given layout (rebuilding only if it differs), drops
     * every view and pending render task, and lays out again. The pages created by that layout
     * become the list that reloadHandwrites works through.
     */
    public void switchReaderTurnPageMode(int layout) {
        this.mShouldReloadHandwrites = true;
        IDV_DocViewer.ReadingStatus currentStatus = this.mRdStatus;
        currentStatus.mScale = 1.0F;
        currentStatus.mX = 0;
        currentStatus.mY = 0;
        IDV_DocViewer.ReadingStatus status = new IDV_DocViewer.ReadingStatus(currentStatus);
        status.mLayout = layout;
        resetPageLayout(status, false, null);
        this.mVisiblePages.clear();
        this.mRecyledPages.clear();
        this.mDocOpt.clearAllTask();
        _layoutPages();
        this.mReloadHandwriteIndexList.clear();
        SparseArray<DV_PageView> tempReloadPages = this.mTempReloadPages;
        if (tempReloadPages != null) {
            tempReloadPages.clear();
        }
        for (int i = 0; i < this.mVisiblePages.size(); i++) {
            DV_PageView view = this.mVisiblePages.valueAt(i);
            this.mReloadHandwriteIndexList.add(Integer.valueOf(view.getPageIndex()));
        }
    }

    /**
     * The gap above a view equals the bottom gap of the adapter node just before it; the first
     * node has none.
     */
    protected int topGap(DV_PageView view) {
        int viewIndex = view.getViewIndex();
        if (viewIndex == 0) {
            return 0;
        }
        return bottomGap(this.mAdapter.getIndexNode(viewIndex - 1).mPageIndex);
    }

    /**
     * Returns every gesture and status field to its default. With mDocOpt null, layout, drawing
     * and run() do nothing until the next loadDocument.
     */
    protected void unloadDocument() {
        removeAllPages();
        _setLayerType(View.LAYER_TYPE_SOFTWARE);
        this.mDocOpt = null;
        this.mAdapter = null;
        this.mPageLayouter = null;
        this.mRdStatus = new IDV_DocViewer.ReadingStatus();
        this.mIsUserInteraction = false;
        this.mAutoStatus = 0;
        this.mInteractStatus = 0;
        this.mIsMoreThanOneFinger = false;
        this.mIsScrollWhenDown = false;
        this.mIsScrollDisabled = false;
        this.mIsScrollVert = false;
        this.mScrollDxVert = 0;
        this.mScrollDyVert = 0;
        this.mScrollDx = 0;
        this.mScrollDy = 0;
        this.mScrollLastX = 0;
        this.mScrollLastY = 0;
        this.mDoubleTapPoint = null;
    }

    void hideToolbarsForTouch() {
    }

    /**
     * Vertical layout: pages are stacked top to bottom, each centered horizontally on the page
     * before it, and the current page is the one that spans or lies below the vertical center.
     */
    class ContinuousPageLayouter extends PageLayouter {
        ContinuousPageLayouter() {
            super();
        }

        @Override
        protected void layoutPages() {
            DV_PageContainer container = DV_PageContainer.this;
            DV_PageView view = container.mVisiblePages.get(container.mRdStatus.mIndex);
            if (!container.mLayoutKeepCurPage) {
                // move the current page forward while its bottom is above the vertical center
                while (view != null && view.getBottom() + container.bottomGap(view) / 2
                        + container.mScrollDy < container.getHeight() / 2) {
                    // Stops advancing at the last adapter entry.
                    if (container.mRdStatus.mIndex >= container.mAdapter.getCount() - 1) {
                        break;
                    }
                    view = container.mVisiblePages.get(container.mRdStatus.mIndex + 1);
                    if (view != null) {
                        setCurrentPage(container.mRdStatus.mIndex + 1, view.getLeft(), view.getTop());
                        continue;
                    }
                    // When the next page has no view yet, the index still moves on with a zero
                    // offset; the null view ends the loop.
                    setCurrentPage(container.mRdStatus.mIndex + 1, 0, 0);
                }
                // move the current page backward while its top is below the vertical center
                while (view != null && view.getTop() - container.bottomGap(view.getPageIndex() - 1) / 2
                        + container.mScrollDy > container.getHeight() / 2) {
                    int index = container.mRdStatus.mIndex;
                    if (index <= 0) {
                        break;
                    }
                    index--;
                    view = container.mVisiblePages.get(index);
                    if (view != null) {
                        setCurrentPage(container.mRdStatus.mIndex - 1, view.getLeft(), view.getTop());
                        continue;
                    }
                    setCurrentPage(container.mRdStatus.mIndex - 1, 0, 0);
                }
            } else {
                container.mLayoutKeepCurPage = false;
                if (view != null) {
                    // Places the kept page relative to the vertical center. With a height of 1920
                    // (center 960), a page at y 100 and 400 high ends above the center, so it is
                    // moved down 460 to end at 960. A page at y 1200 is moved up 240 to start at
                    // 960; a page spanning the center stays put.
                    int centerY = container.getHeight() / 2;
                    int y = container.mRdStatus.mY;
                    int offsetY;
                    if (y <= centerY) {
                        if (y + view.getHeight() >= centerY) {
                            offsetY = 0;
                        } else {
                            centerY -= container.mRdStatus.mY;
                            y = view.getHeight();
                            offsetY = centerY - y;
                        }
                    } else {
                        offsetY = centerY - y;
                    }
                    IDV_DocViewer.ReadingStatus status = container.mRdStatus;
                    int x = status.mX;
                    view.layout(x, status.mY + offsetY, view.getWidth() + x,
                            container.mRdStatus.mY + offsetY + view.getHeight());
                }
            }
            // A page created in this pass takes its offset from the status. An existing page keeps
            // its position plus the pending scroll, which is then used up.
            boolean isNewPage = container.mVisiblePages.get(container.mRdStatus.mIndex) == null;
            DV_PageView orCreatePage = container.getOrCreatePage(container.mRdStatus.mIndex);
            int pageLeft;
            int pageTop;
            if (isNewPage) {
                IDV_DocViewer.ReadingStatus status = container.mRdStatus;
                pageLeft = status.mX;
                pageTop = status.mY;
            } else {
                int left = orCreatePage.getLeft();
                pageLeft = container.mScrollDx + left;
                pageTop = orCreatePage.getTop() + container.mScrollDy;
            }
            container.mScrollDx = container.mScrollDy = 0;
            int pageRight = orCreatePage.getWidth() + pageLeft;
            int pageBottom = orCreatePage.getHeight() + pageTop;
            int correctionX;
            // Horizontal clamping: when idle it applies once the Scroller stops or during a fling.
            // While the finger is down it applies only to pages no wider than the viewer, which
            // keeps them centered while wider pages pan freely.
            if (!container.mIsUserInteraction) {
                if (container.mScroller.isFinished() || container.mAutoStatus == AUTO_FLING) {
                    correctionX = container.getCorrectionScrollDistance(
                            container.getScrollBounds(pageLeft, pageTop, pageRight, pageBottom)).x;
                    pageLeft += correctionX;
                    pageRight += correctionX;
                }
            } else if (orCreatePage.getWidth() <= container.getWidth()) {
                correctionX = container.getCorrectionScrollDistance(
                        container.getScrollBounds(pageLeft, pageTop, pageRight, pageBottom)).x;
                pageLeft += correctionX;
                pageRight += correctionX;
            }
            orCreatePage.layout(pageLeft, pageTop, pageRight, pageBottom);
            // Records where the current page now sits so the status matches the layout.
            setCurrentPage(container.mRdStatus.mIndex, pageLeft, pageTop);
            tv_viewer_rect.set(0, 0, container.getWidth(), container.getHeight());
            DV_PageView currentPage;
            int firstIndex;
            int lastIndex;
            DV_PageView lastPage;
            int firstTop;
            int lastBottom;
            // Lays out pages above and below the current one until each side leaves the screen.
            // When the range is shorter than the viewer and more pages exist, the pages are
            // shifted and the pass repeats to add more.
            do {
                currentPage = container.mVisiblePages.get(container.mRdStatus.mIndex);
                int left = currentPage.getLeft();
                int top = currentPage.getTop();
                int right = currentPage.getRight();
                currentPage.getBottom();
                firstIndex = container.mRdStatus.mIndex;
                // stack the previous pages above until one is off screen
                while (firstIndex > 0) {
                    firstIndex--;
                    DV_PageView page = container.getOrCreatePage(firstIndex);
                    // The page above is centered on the same horizontal middle as the page below
                    // it, with the gap between them.
                    int horizontalSum = left + right;
                    tv_page_rect.set((horizontalSum - page.getWidth()) / 2,
                            top - container.bottomGap(page) - page.getHeight(),
                            (horizontalSum + page.getWidth()) / 2, top - container.bottomGap(page));
                    page.layout(tv_page_rect.left, tv_page_rect.top, tv_page_rect.right, tv_page_rect.bottom);
                    left = tv_page_rect.left;
                    top = tv_page_rect.top;
                    right = tv_page_rect.right;
                    int bottom = tv_page_rect.bottom;
                    // Stops once a page lies wholly above the top edge; that page stays laid out
                    // but is the last one added above.
                    if (!Rect.intersects(tv_page_rect, tv_viewer_rect) && tv_page_rect.bottom <= 0) {
                        break;
                    }
                }
                int nextLeft = currentPage.getLeft();
                currentPage.getTop();
                int nextRight = currentPage.getRight();
                int nextBottom = currentPage.getBottom();
                lastIndex = container.mRdStatus.mIndex;
                DV_PageView previousPage = currentPage;
                // stack the following pages below until one is off screen
                while (lastIndex < container.mAdapter.getCount() - 1) {
                    lastIndex++;
                    DV_PageView page = container.getOrCreatePage(lastIndex);
                    int horizontalSum = nextLeft + nextRight;
                    tv_page_rect.set((horizontalSum - page.getWidth()) / 2,
                            container.bottomGap(previousPage) + nextBottom, (horizontalSum + page.getWidth()) / 2,
                            nextBottom + container.bottomGap(previousPage) + page.getHeight());
                    page.layout(tv_page_rect.left, tv_page_rect.top, tv_page_rect.right, tv_page_rect.bottom);
                    nextLeft = tv_page_rect.left;
                    int nextTop = tv_page_rect.top;
                    nextRight = tv_page_rect.right;
                    nextBottom = tv_page_rect.bottom;
                    if (!Rect.intersects(tv_page_rect, tv_viewer_rect)
                            && tv_page_rect.top >= tv_viewer_rect.bottom) {
                        break;
                    }
                    previousPage = page;
                }
                DV_PageView firstPage = container.mVisiblePages.get(firstIndex);
                lastPage = container.mVisiblePages.get(lastIndex);
                // No shifting while the finger is down, or when the range already reaches both the
                // top and bottom of the viewer.
                if (container.mIsUserInteraction || firstPage.getTop() <= 0 && lastPage.getBottom()
                        + container.bottomGap(lastPage) >= container.getHeight()) {
                    break;
                }
                // A correction animation already in progress is left alone. A fling or turn-page
                // animation is stopped so it does not fight the shift below.
                if (!container.mScroller.isFinished()) {
                    int autoStatus = container.mAutoStatus;
                    if (autoStatus != AUTO_FLING && autoStatus != AUTO_SCROLL_TURNPAGE) {
                        break;
                    }
                    container.mScroller.forceFinished(true);
                }
                firstTop = firstPage.getTop();
                lastBottom = lastPage.getBottom();
                // shift all pages so the laid-out range fills or is centered in the viewer
                int offsetY = container.bottomGap(lastPage) + lastBottom - firstTop <= container.getHeight()
                        ? (container.getHeight() + firstTop - lastBottom - container.bottomGap(lastPage)) / 2 - firstTop
                        : firstTop > 0 ? -firstTop
                        : container.bottomGap(lastPage) + lastBottom < container.getHeight()
                        ? container.getHeight() - container.bottomGap(lastPage) - lastBottom : 0;
                // For example, with a viewer 1920 high, firstTop 100, lastBottom 1000 and no gap,
                // the 900 px range is shorter than the viewer. The offset is (1920 + 100 - 1000) /
                // 2 - 100 = 410, leaving 510 px above and below.
                for (int i = 0; i < container.mVisiblePages.size(); i++) {
                    DV_PageView page = container.mVisiblePages.valueAt(i);
                    tv_page_rect.set(page.mRect);
                    tv_page_rect.offset(0, offsetY);
                    page.layout(tv_page_rect.left, tv_page_rect.top, tv_page_rect.right, tv_page_rect.bottom);
                }
                // The new current page is the first one in range that spans the center line or
                // lies below it.
                int centerY = container.getHeight() / 2;
                for (int index = firstIndex; index <= lastIndex; index++) {
                    DV_PageView page = container.mVisiblePages.get(index);
                    if (page.getTop() <= centerY && centerY <= page.getBottom()) {
                        setCurrentPage(index, page.getLeft(), page.getTop());
                        break;
                    }
                    if (page.getTop() > centerY) {
                        setCurrentPage(index, page.getLeft(), page.getTop());
                        break;
                    }
                }
            } while (lastBottom + container.bottomGap(lastPage) - firstTop < container.getHeight()
                    && (firstIndex > 0 || lastIndex < container.mAdapter.getCount() - 1));
            // The pending highlight is converted through the current page into viewer coordinates,
            // handed to the overlay, and cleared.
            if (container.redRect != null) {
                RectF rect = new RectF(container.redRect.left, container.redRect.top,
                        container.redRect.right, container.redRect.bottom);
                currentPage.docToPageViewRect(rect);
                currentPage.pageViewToDocViewerRect(rect);
                container.mOverlayView.setRedRect(rect);
                container.redRect = null;
            }
            // Pages outside firstIndex..lastIndex are released and recycled.
            recyleNotUsedPages(firstIndex, lastIndex);
        }
    }

    /**
     * Horizontal layout: one page at a time with its neighbours placed left and right, vertically
     * centered on the current page, and page turns by fling or by dragging past the center.
     */
    class HorizontalSinglePageLayouter extends PageLayouter {
        HorizontalSinglePageLayouter() {
            super();
        }

        /**
         * Re-sizes the page at the current scale and records it as the last turned page. A
         * non-zero saved offset is applied only on the axes where the page can move, then pulled
         * back so no edge leaves a gap.
         */
        private void adjustPosition(DV_PageView view) {
            if (view != null) {
                DV_PageContainer container = DV_PageContainer.this;
                container.mLastTurnPage = view.mPageIndex;
                view.mIsMeasured = false;
                int width = (int) (view.getMatchPageSize().x * container.mRdStatus.mScale);
                float matchHeight = view.getMatchPageSize().y;
                view.initPage(width, (int) (matchHeight * container.mRdStatus.mScale), container.getWidth(),
                        container.getHeight());
                IDV_DocViewer.ReadingStatus status = container.mRdStatus;
                if (status.mX != 0 || status.mY != 0) {
                    // A narrow page has a taller shape than the viewer. If it is also narrower
                    // than the viewer, only the vertical offset applies; otherwise both apply and
                    // all four edges are checked.
                    if (isNarrowPage(view.mPageIndex)) {
                        if (view.getWidth() < container.getWidth()) {
                            view.mRect.offset(0, container.mRdStatus.mY);
                            correctPositionIfOutOfScreen(view, 1);
                        } else {
                            view.mRect.offset(container.getLeft() - view.mRect.left + container.mRdStatus.mX,
                                    container.mRdStatus.mY);
                            correctPositionIfOutOfScreen(view, 3);
                        }
                    } else if (view.getHeight() < container.getHeight()) {
                        view.mRect.offset(container.mRdStatus.mX, 0);
                        correctPositionIfOutOfScreen(view, 2);
                    } else {
                        view.mRect.offset(container.mRdStatus.mX,
                                container.getTop() - view.mRect.top + container.mRdStatus.mY);
                        correctPositionIfOutOfScreen(view, 3);
                    }
                }
                measurePage(view);
            }
        }

        /**
         * When the page does not straddle the viewer's bottom edge (both edges above or both below
         * it), its bottom is aligned to that edge; a page crossing the edge is left alone.
         */
        private void correctBottomPositionIfNeeded(DV_PageView view) {
            DV_PageContainer container = DV_PageContainer.this;
            if (view.mRect.top > container.getBottom() && view.mRect.bottom > container.getBottom()
                    || view.mRect.top < container.getBottom() && view.mRect.bottom < container.getBottom()) {
                view.mRect.offset(0, container.getBottom() - view.mRect.bottom);
            }
        }

        /**
         * Same rule for the left edge: a page that does not straddle it is shifted so its left
         * side lines up with the viewer's left.
         */
        private void correctLeftPositionIfNeeded(DV_PageView view) {
            DV_PageContainer container = DV_PageContainer.this;
            if (view.mRect.left > container.getLeft() && view.mRect.right > container.getLeft()
                    || view.mRect.left < container.getLeft() && view.mRect.right < container.getLeft()) {
                view.mRect.offset(container.getLeft() - view.mRect.left, 0);
            }
        }

        /**
         * Direction 1 corrects the top and bottom, 2 the left and right, and 3 all four in the
         * order left, top, right, bottom, so later corrections win. Any other value changes
         * nothing.
         */
        private void correctPositionIfOutOfScreen(DV_PageView view, int direction) {
            if (view == null) {
                return;
            }
            if (direction == 1) {
                correctTopPositionIfNeeded(view);
                correctBottomPositionIfNeeded(view);
            } else if (direction == 2) {
                correctLeftPositionIfNeeded(view);
                correctRightPositionIfNeeded(view);
            } else if (direction == 3) {
                correctLeftPositionIfNeeded(view);
                correctTopPositionIfNeeded(view);
                correctRightPositionIfNeeded(view);
                correctBottomPositionIfNeeded(view);
            }
        }

        /**
         * Same rule for the right edge: a page that does not straddle it gets its right side
         * aligned with the viewer's right.
         */
        private void correctRightPositionIfNeeded(DV_PageView view) {
            DV_PageContainer container = DV_PageContainer.this;
            if (view.mRect.left > container.getRight() && view.mRect.right > container.getRight()
                    || view.mRect.left < container.getRight() && view.mRect.right < container.getRight()) {
                view.mRect.offset(container.getRight() - view.mRect.right, 0);
            }
        }

        /**
         * Same rule for the top edge: a page that does not straddle it gets its top aligned with
         * the viewer's top.
         */
        private void correctTopPositionIfNeeded(DV_PageView view) {
            DV_PageContainer container = DV_PageContainer.this;
            if (view.mRect.top > container.getTop() && view.mRect.bottom > container.getTop()
                    || view.mRect.top < container.getTop() && view.mRect.bottom < container.getTop()) {
                view.mRect.offset(0, container.getTop() - view.mRect.top);
            }
        }

        /**
         * Moves the current index while the page sits past the horizontal center. With a viewer
         * 1080 wide, offset 0 and gap 20, a right edge at 520 after scrolling gives 520 + 10 = 530
         * < 540, so the next page becomes current.
         */
        private void determinCurrentPage(DV_PageView view) {
            if (view == null) {
                return;
            }
            DV_PageContainer container = DV_PageContainer.this;
            int adjacentPageOffset = getAdjacentPageOffset(view.mRect);
            while (view != null && view.getRight() + adjacentPageOffset + container.horizontalGap() / 2
                    + container.mScrollDx < container.getWidth() / 2) {
                if (container.mRdStatus.mIndex >= container.mAdapter.getCount() - 1) {
                    break;
                }
                view = container.mVisiblePages.get(container.mRdStatus.mIndex + 1);
                if (view != null) {
                    setCurrentPage(container.mRdStatus.mIndex + 1, view.getLeft(), view.getTop());
                    continue;
                }
                setCurrentPage(container.mRdStatus.mIndex + 1, 0, 0);
            }
            while (view != null && view.getLeft() - adjacentPageOffset - container.horizontalGap() / 2
                    + container.mScrollDx > container.getWidth() / 2) {
                int index = container.mRdStatus.mIndex;
                if (index <= 0) {
                    break;
                }
                index--;
                view = container.mVisiblePages.get(index);
                if (view != null) {
                    setCurrentPage(container.mRdStatus.mIndex - 1, view.getLeft(), view.getTop());
                    continue;
                }
                setCurrentPage(container.mRdStatus.mIndex - 1, 0, 0);
            }
        }

        /**
         * Half the empty width beside a page that is taller in shape than the viewer. A 600x1600
         * page in a 1080x1920 viewer gives (1080 - 600) / 2 = 240; wider pages, or pages at least
         * as wide as the viewer, give 0.
         */
        private int getAdjacentPageOffset(Rect rect) {
            if (rect == null) {
                return 0;
            }
            float width = DV_PageContainer.this.getWidth();
            float height = DV_PageContainer.this.getHeight();
            float pageWidth = rect.width();
            if (width / height > pageWidth / rect.height() && pageWidth < width) {
                return (int) ((width - pageWidth) * 0.5F);
            }
            return 0;
        }

        /**
         * The vertical counterpart: half the empty height for a page wider in shape than the
         * viewer. A 1080x600 page in a 1080x1920 viewer gives 660.
         */
        private int getVerticalPageOffset(Rect rect) {
            if (rect == null) {
                return 0;
            }
            float width = DV_PageContainer.this.getWidth();
            float height = DV_PageContainer.this.getHeight();
            float pageWidth = rect.width();
            float pageHeight = rect.height();
            if (width / height < pageWidth / pageHeight && pageHeight < height) {
                return (int) ((height - pageHeight) * 0.5F);
            }
            return 0;
        }

        /**
         * When the current page fits the viewer's height, the vertical part that onScroll
         * subtracted is added back, so the drag moves only sideways: distanceY 12 takes mScrollDy
         * to -12 and back to 0.
         */
        private void lockVerticalScrollIfNeeded(float distanceX, float distanceY) {
            DV_PageContainer container = DV_PageContainer.this;
            DV_PageView view = container.mVisiblePages.get(container.mRdStatus.mIndex);
            if (view != null && view.mRect.height() <= container.getHeight()) {
                container.mScrollDy += distanceY;
            }
        }

        @Override
        protected void layoutPages() {
            DV_PageContainer container = DV_PageContainer.this;
            DV_PageView view = container.mVisiblePages.get(container.mRdStatus.mIndex);
            // A kept position was set by gotoPosition or a resize, so the page is re-sized and
            // re-positioned instead of the current page being chosen from the scroll; cached
            // patches are cleared.
            if (container.mLayoutKeepCurPage) {
                container.mLayoutKeepCurPage = false;
                adjustPosition(view);
                if (view != null) {
                    view.clearPatchs();
                }
            } else {
                determinCurrentPage(view);
            }
            // A new view keeps the position initPage gave it, while an existing one moves by the
            // pending scroll, which is then used up.
            boolean isNewPage = container.mVisiblePages.get(container.mRdStatus.mIndex) == null;
            DV_PageView orCreatePage = container.getOrCreatePage(container.mRdStatus.mIndex);
            int left;
            int top;
            if (isNewPage) {
                left = orCreatePage.getLeft();
                top = orCreatePage.getTop();
            } else {
                left = orCreatePage.getLeft() + container.mScrollDx;
                top = orCreatePage.getTop() + container.mScrollDy;
            }
            container.mScrollDx = container.mScrollDy = 0;
            orCreatePage.layout(left, top, orCreatePage.getWidth() + left, orCreatePage.getHeight() + top);
            setCurrentPage(container.mRdStatus.mIndex, left, top);
            tv_viewer_rect.set(0, 0, container.getWidth(), container.getHeight());
            DV_PageView currentPage = container.mVisiblePages.get(container.mRdStatus.mIndex);
            // The previous page sits left of the current one, past both pages' side offsets and
            // the gap. With the current left at 240, both offsets 240, gap 20 and width 600, it
            // spans -860..-260 and is centered vertically on the current page.
            int previousIndex = container.mRdStatus.mIndex - 1;
            if (previousIndex >= 0) {
                DV_PageView previousPage = container.getOrCreatePage(previousIndex);
                int currentOffset = getAdjacentPageOffset(currentPage.mRect);
                int previousOffset = getAdjacentPageOffset(previousPage.mRect);
                int centerY = currentPage.mRect.centerY();
                int halfHeight = (int) (previousPage.getMatchPageSize().y * container.mRdStatus.mScale * 0.5F);
                int pageLeft = currentPage.getLeft() - currentOffset - previousOffset
                        - container.horizontalGap() - previousPage.getWidth();
                int pageTop = centerY - halfHeight;
                tv_page_rect.set(pageLeft, pageTop,
                        currentPage.getLeft() - currentOffset - previousOffset - container.horizontalGap(),
                        previousPage.mRect.height() + pageTop);
                previousPage.layout(tv_page_rect.left, tv_page_rect.top, tv_page_rect.right, tv_page_rect.bottom);
            }
            // The next page is placed the same way to the right of the current page's right edge.
            int nextIndex = container.mRdStatus.mIndex + 1;
            if (nextIndex < container.mAdapter.getCount()) {
                DV_PageView nextPage = container.getOrCreatePage(nextIndex);
                int currentOffset = getAdjacentPageOffset(currentPage.mRect);
                int nextOffset = getAdjacentPageOffset(nextPage.mRect);
                int centerY = currentPage.mRect.centerY();
                int halfHeight = (int) (nextPage.getMatchPageSize().y * container.mRdStatus.mScale * 0.5F);
                int pageLeft = currentPage.getRight() + currentOffset + nextOffset + container.horizontalGap();
                int pageTop = centerY - halfHeight;
                tv_page_rect.set(pageLeft, pageTop,
                        currentPage.getRight() + currentOffset + nextOffset + container.horizontalGap()
                        + nextPage.getWidth(),
                        nextPage.mRect.height() + pageTop);
                nextPage.layout(tv_page_rect.left, tv_page_rect.top, tv_page_rect.right, tv_page_rect.bottom);
            }
            if (container.redRect != null) {
                RectF rect = new RectF(container.redRect.left, container.redRect.top,
                        container.redRect.right, container.redRect.bottom);
                currentPage.docToPageViewRect(rect);
                currentPage.pageViewToDocViewerRect(rect);
                container.mOverlayView.setRedRect(rect);
                container.redRect = null;
            }
            // Keeps only the current page and its two neighbours; views outside that range are
            // recycled.
            recyleNotUsedPages(previousIndex, nextIndex);
        }

        /**
         * Turns a page only for flings faster than 2000 px/s in the direction the current page has
         * already been dragged. The Scroller then moves the neighbour into place over 400 ms, and
         * touch-up posts the animation.
         */
        @Override
        protected boolean onFling(float velocityX, float velocityY) {
            DV_PageContainer container = DV_PageContainer.this;
            DV_PageView view = container.mVisiblePages.get(container.mRdStatus.mIndex);
            if (view == null) {
                return false;
            }
            int centerX = view.mRect.centerX();
            int midX = (container.getLeft() + container.getRight()) / 2;
            int midY = (container.getTop() + container.getBottom()) / 2;
            int containerWidth = container.getRight() - container.getLeft();
            int containerHeight = container.getBottom() - container.getTop();
            // a fast fling to the right turns to the previous page
            if (centerX > midX && velocityX > 2000.0F) {
                int index = container.mRdStatus.mIndex;
                if (index == 0) {
                    return false;
                }
                DV_PageView target = container.mVisiblePages.get(index - 1);
                if (target == null) {
                    return false;
                }
                // A neighbour no wider than the viewer is centered: with a middle of 540 and a
                // target center of -500, dx is 1040. A wider one moves the current page past the
                // right edge plus the gap.
                int dx = target.mRect.width() > containerWidth
                        ? container.getRight() - view.mRect.left + container.horizontalGap()
                        + getAdjacentPageOffset(view.mRect) : midX - target.mRect.centerX();
                int dy;
                // A target taller than the viewer has its top or bottom aligned to close a gap; a
                // shorter one is centered vertically.
                if (target.mRect.height() > containerHeight) {
                    int topCorrection = target.mRect.top > container.getTop()
                            ? container.getTop() - target.mRect.top : 0;
                    dy = target.mRect.bottom < container.getBottom()
                            ? container.getBottom() - target.mRect.bottom : topCorrection;
                } else {
                    dy = midY - target.mRect.centerY();
                }
                container.mScroller.startScroll(0, 0, dx, dy, 400);
                container.mAutoStatus = AUTO_FLING;
                return true;
            }
            // a fast fling to the left turns to the next page
            if (centerX < midX && velocityX < -2000.0F) {
                if (container.mRdStatus.mIndex == container.mAdapter.getCount() - 1) {
                    return false;
                }
                DV_PageView target = container.mVisiblePages.get(container.mRdStatus.mIndex + 1);
                if (target == null) {
                    return false;
                }
                int adjacentPageOffset;
                if (target.mRect.width() > containerWidth) {
                    // midX is reused here to hold the distance that takes the current page past
                    // the viewer's left edge and the gap.
                    midX = container.getLeft() - view.mRect.right - container.horizontalGap();
                    adjacentPageOffset = getAdjacentPageOffset(view.mRect);
                } else {
                    adjacentPageOffset = target.mRect.centerX();
                }
                int dx = midX - adjacentPageOffset;
                int dy;
                if (target.mRect.height() > containerHeight) {
                    int topCorrection = target.mRect.top > container.getTop()
                            ? container.getTop() - target.mRect.top : 0;
                    dy = target.mRect.bottom < container.getBottom()
                            ? container.getBottom() - target.mRect.bottom : topCorrection;
                } else {
                    dy = midY - target.mRect.centerY();
                }
                container.mScroller.startScroll(0, 0, dx, dy, 400);
                container.mAutoStatus = AUTO_FLING;
                return true;
            }
            return false;
        }

        /**
         * Only the vertical lock applies, so horizontal drags move freely and page changes are
         * left to determinCurrentPage.
         */
        @Override
        protected void onScroll(float distanceX, float distanceY) {
            lockVerticalScrollIfNeeded(distanceX, distanceY);
        }
    }

    /**
     * Default behaviour shared by both layouts: scaling, measuring, double-tap, the snap-back on
     * touch-up, fling limits, recycling and tracking the current page. The two rectangles are
     * scratch space reused by the layout passes.
     */
    class PageLayouter {
        Rect tv_viewer_rect = new Rect();
        Rect tv_page_rect = new Rect();

        /**
         * Snap-back for the horizontal layout, run only when no animation is active. The page is
         * centered on any axis where it is smaller than the viewer; otherwise the edge that left a
         * gap is aligned, and a gap at the bottom or left takes precedence.
         */
        private void onTouchUpForHorizontal() {
            DV_PageContainer container = DV_PageContainer.this;
            if (container.mScroller.isFinished()) {
                DV_PageView view = container.mVisiblePages.get(container.mRdStatus.mIndex);
                if (view == null) {
                    return;
                }
                int width = view.mRect.width();
                int height = view.mRect.height();
                int midX = (container.getLeft() + container.getRight()) / 2;
                int midY = (container.getTop() + container.getBottom()) / 2;
                int dy;
                int dx;
                if (isNarrowPage(container.mRdStatus.mIndex)) {
                    if (width < container.getWidth()) {
                        dx = midX - view.mRect.centerX();
                    } else {
                        dx = view.mRect.right < container.getRight()
                                ? container.getRight() - view.mRect.right : 0;
                        if (view.mRect.left > container.getLeft()) {
                            dx = container.getLeft() - view.mRect.left;
                        }
                    }
                    dy = view.mRect.top > container.getTop()
                            ? container.getTop() - view.mRect.top : 0;
                    if (view.mRect.bottom < container.getBottom()) {
                        dy = container.getBottom() - view.mRect.bottom;
                    }
                } else {
                    if (height < container.getHeight()) {
                        dy = midY - view.mRect.centerY();
                    } else {
                        dy = view.mRect.top > container.getTop()
                                ? container.getTop() - view.mRect.top : 0;
                        if (view.mRect.bottom < container.getBottom()) {
                            dy = container.getBottom() - view.mRect.bottom;
                        }
                    }
                    dx = view.mRect.right < container.getRight()
                            ? container.getRight() - view.mRect.right : 0;
                    if (view.mRect.left > container.getLeft()) {
                        dx = container.getLeft() - view.mRect.left;
                    }
                }
                container.mScrollLastY = 0;
                container.mScrollLastX = 0;
                // Moves of 1 px or less are ignored so rounding does not start an animation.
                if (Math.abs(dx) > 1 || Math.abs(dy) > 1) {
                    container.mScroller.startScroll(0, 0, dx, dy, 400);
                    container.mAutoStatus = AUTO_TURNPAGE_CORRECTION;
                    container.post(container.mContainer);
                }
            }
        }

        /**
         * Snap-back for the continuous layout: the current page is clamped horizontally, and the
         * first and last pages are pulled back from the top and bottom. The first and last pages
         * count only when their views are in mVisiblePages.
         */
        private void onTouchUpForVertical() {
            DV_PageContainer container = DV_PageContainer.this;
            if (container.mScroller.isFinished()) {
                Point point = new Point(0, 0);
                DV_PageView view = container.mVisiblePages.get(container.mRdStatus.mIndex);
                if (view != null) {
                    point.x = container.getCorrectionScrollDistance(container.getScrollBounds(view)).x;
                }
                DV_PageView firstPage = container.mVisiblePages.get(0);
                // The first page was pulled below the top, so it moves back up. If that would
                // leave a gap under the last page, half of that gap is kept above, which centers
                // the short document.
                if (firstPage != null && firstPage.getTop() + container.mScrollDy > 0) {
                    point.y = -(firstPage.getTop() + container.mScrollDy);
                    DV_PageView lastPage = container.mVisiblePages.get(container.mAdapter.getCount() - 1);
                    if (lastPage != null && lastPage.getBottom() + container.bottomGap(lastPage) + point.y
                            < container.mDocViewer.getHeight()) {
                        point.y += (container.mDocViewer.getHeight()
                                - (lastPage.getBottom() + container.bottomGap(lastPage) + point.y)) / 2;
                    }
                }
                DV_PageView lastPage = container.mVisiblePages.get(container.mAdapter.getCount() - 1);
                if (lastPage != null && lastPage.getBottom() + container.bottomGap(lastPage)
                        + container.mScrollDy < container.mDocViewer.getHeight()) {
                    // With the last page above the bottom edge and no top correction yet, the
                    // content moves down to fill the gap. If that pushes the first page below the
                    // top, half the overshoot is taken back: with a gap of 420 and the first top
                    // at -100, 320 of overshoot gives a move of 260, leaving 160 px at each end.
                    if (point.y != 0) {
                        point.y = 0;
                    } else {
                        point.y = container.mDocViewer.getHeight() - (lastPage.getBottom()
                                + container.bottomGap(lastPage) + container.mScrollDy);
                        DV_PageView first = container.mVisiblePages.get(0);
                        if (first != null) {
                            int top = first.getTop();
                            int y = point.y;
                            if (top + y > 0) {
                                point.y = y - (first.getTop() + point.y) / 2;
                            }
                        }
                    }
                }
                if (point.x != 0 || Math.abs(point.y) > 1) {
                    container.mScrollLastY = 0;
                    container.mScrollLastX = 0;
                    container.mScroller.startScroll(0, 0, point.x, point.y, 400);
                    container.mAutoStatus = AUTO_SCROLL_CORRECTION;
                    container.post(container.mContainer);
                }
            }
        }

        protected float getPageScale(int pageIndex) {
            return DV_PageContainer.this.mRdStatus.mScale;
        }

        /**
         * Compares width-to-height ratios: a 600x1600 page (0.375) in a 1080x1920 viewer (0.5625)
         * is narrow. Pages without a view report false.
         */
        public boolean isNarrowPage(int pageIndex) {
            DV_PageView view = DV_PageContainer.this.mVisiblePages.get(pageIndex);
            if (view == null) {
                return false;
            }
            return (float) DV_PageContainer.this.getWidth() / DV_PageContainer.this.getHeight()
                    > (float) view.mRect.width() / view.mRect.height();
        }

        /**
         * Size is the match page size times the shared scale, truncated to whole pixels.
         */
        protected void measurePage(DV_PageView view) {
            view.measure((int) (view.getMatchPageSize().x * DV_PageContainer.this.mRdStatus.mScale),
                    (int) (view.getMatchPageSize().y * DV_PageContainer.this.mRdStatus.mScale));
        }

        protected void onDaynightModeChanged() {
            for (int i = DV_PageContainer.this.mVisiblePages.size() - 1; i >= 0; i--) {
                DV_PageContainer.this.mVisiblePages.valueAt(i).onDaynightModeChanged();
            }
        }

        /**
         * A scale of exactly 1 zooms in; any other scale zooms out.
         */
        protected boolean onDoubleTap(MotionEvent event) {
            DV_PageContainer container = DV_PageContainer.this;
            if (container.disableDoubleTap) {
                return true;
            }
            if (container.mRdStatus.mScale == 1.0F) {
                container.mAutoStatus = AUTO_ZOOMIN;
            } else {
                container.mAutoStatus = AUTO_ZOOMOUT;
            }
            container.mDoubleTapPoint = new PointF(event.getX(), event.getY());
            return true;
        }

        /**
         * Refuses a fling that would pull the first page further down from the top or the last
         * page further up from the bottom. Otherwise the Scroller flings from zero within the
         * current page's horizontal bounds, with the vertical limits widened by 10000 px in each
         * direction.
         */
        protected boolean onFling(float velocityX, float velocityY) {
            DV_PageContainer container = DV_PageContainer.this;
            if (velocityY > 0.0F) {
                DV_PageView firstPage = container.mVisiblePages.get(0);
                if (firstPage != null && firstPage.getTop() + container.mScrollDy >= 0) {
                    return false;
                }
            } else {
                DV_PageView lastPage = container.mVisiblePages.get(container.mAdapter.getCount() - 1);
                if (lastPage != null && lastPage.getBottom() + container.mScrollDy
                        <= container.mDocViewer.getHeight()) {
                    return false;
                }
            }
            DV_PageView view = container.mVisiblePages.get(container.mRdStatus.mIndex);
            if (view != null) {
                Rect scrollBounds = container.getScrollBounds(view);
                scrollBounds.inset(0, -10000);
                container.mScroller.fling(0, 0, (int) velocityX, (int) velocityY, scrollBounds.left,
                        scrollBounds.right, scrollBounds.top, scrollBounds.bottom);
                container.mAutoStatus = AUTO_FLING;
                container.hideToolbarsForTouch();
                return true;
            }
            return false;
        }

        /**
         * The new scale is the previous one times the gesture factor, clamped to 1..8: a factor of
         * 1.1 at scale 2 gives 2.2. Pending offsets then shift so the point under the fingers
         * stays put.
         */
        protected void onScale(ScaleGestureDetector detector) {
            DV_PageContainer container = DV_PageContainer.this;
            float oldScale = container.mRdStatus.mScale;
            float newScale = Math.min(8.0F, Math.max(1.0F, detector.getScaleFactor() * oldScale));
            container.showScaleDialog(newScale);
            float ratio = newScale / oldScale;
            if (ratio != 1.0F) {
                setCurrentScale(newScale);
                DV_PageView view = container.mVisiblePages.get(container.mRdStatus.mIndex);
                if (view != null) {
                    // keep the gesture focus point fixed while zooming
                    int focusX = (int) detector.getFocusX() - (view.getLeft() + container.mScrollDx);
                    int focusY = (int) detector.getFocusY() - (view.getTop() + container.mScrollDy);
                    float offsetX = focusX;
                    container.mScrollDx += offsetX - offsetX * ratio;
                    float offsetY = focusY;
                    container.mScrollDy += offsetY - ratio * offsetY;
                }
                container._layoutPages();
                container.hideToolbarsForTouch();
            }
        }

        /**
         * Clamps the pending scroll so the current page's left edge stays left of the viewer
         * center and its right edge right of it, and likewise for the first and last pages
         * vertically. Example: width 1080, page left 300, pending 400 gives 700 > 540, so the
         * pending offset drops to 240.
         */
        protected void onScroll(float distanceX, float distanceY) {
            DV_PageContainer container = DV_PageContainer.this;
            DV_PageView view = container.mVisiblePages.get(container.mRdStatus.mIndex);
            if (view != null) {
                if (view.getLeft() + container.mScrollDx > container.mDocViewer.getWidth() / 2) {
                    container.mScrollDx -= view.getLeft() + container.mScrollDx
                            - container.mDocViewer.getWidth() / 2;
                }
                if (view.getLeft() + view.getWidth() + container.mScrollDx
                        < container.mDocViewer.getWidth() / 2) {
                    container.mScrollDx += container.mDocViewer.getWidth() / 2
                            - (view.getLeft() + view.getWidth() + container.mScrollDx);
                }
            }
            DV_PageView firstPage = container.mVisiblePages.get(0);
            if (firstPage != null && firstPage.getTop() + container.mScrollDy
                    > container.mDocViewer.getHeight() / 2) {
                container.mScrollDy -= firstPage.getTop() + container.mScrollDy
                        - container.mDocViewer.getHeight() / 2;
            }
            DV_PageView lastPage = container.mVisiblePages.get(container.mAdapter.getCount() - 1);
            if (lastPage != null && lastPage.getTop() + lastPage.getHeight() + container.mScrollDy
                    < container.mDocViewer.getHeight() / 2) {
                container.mScrollDy += container.mDocViewer.getHeight() / 2
                        - (lastPage.getTop() + lastPage.getHeight() + container.mScrollDy);
            }
        }

        /**
         * Lets every page react to the new parent size, adopts the current page's display scale as
         * the shared scale, then re-measures and settles every page.
         */
        protected void onSizeChanged(int w, int h, int oldw, int oldh) {
            DV_PageContainer container = DV_PageContainer.this;
            for (int i = container.mVisiblePages.size() - 1; i >= 0; i--) {
                container.mVisiblePages.valueAt(i).onParentSizeChanged();
            }
            DV_PageView view = container.mVisiblePages.get(container.mRdStatus.mIndex);
            if (view != null) {
                setCurrentScale(view.getDisplayScale());
                for (int i = container.mVisiblePages.size() - 1; i >= 0; i--) {
                    DV_PageView page = container.mVisiblePages.valueAt(i);
                    measurePage(page);
                    page.onSettleForScale();
                }
            }
        }

        /**
         * Layout 2 uses the vertical snap-back and layout 6 the horizontal one; other layouts do
         * nothing on touch-up.
         */
        protected void onTouchUp() {
            int layout = DV_PageContainer.this.mRdStatus.mLayout;
            if (layout == 2) {
                onTouchUpForVertical();
            } else if (layout == 6) {
                onTouchUpForHorizontal();
            }
        }

        /**
         * Walks the keys from the end so removals do not disturb the positions still to visit. In
         * range, only the current page is marked shown, and the viewer is told when a page's state
         * changes. Out of range, views are hidden, released, recycled and removed.
         */
        protected void recyleNotUsedPages(int firstIndex, int lastIndex) {
            DV_PageContainer container = DV_PageContainer.this;
            for (int i = container.mVisiblePages.size() - 1; i >= 0; i--) {
                int keyAt = container.mVisiblePages.keyAt(i);
                if (keyAt >= firstIndex && keyAt <= lastIndex) {
                    DV_PageView view = container.mVisiblePages.get(keyAt);
                    if (view.getPageIndex() == container.mRdStatus.mIndex) {
                        if (!view.isShowed()) {
                            view.setShowed(true);
                            container.mDocViewer.onPageVisible(view.getPageIndex());
                        }
                    } else if (view.isShowed()) {
                        view.setShowed(false);
                        container.mDocViewer.onPageInvisible(view.getPageIndex());
                    }
                } else {
                    DV_PageView view = container.mVisiblePages.get(keyAt);
                    if (view.isShowed()) {
                        container.mDocViewer.onPageInvisible(view.getPageIndex());
                    }
                    view.releaseResources();
                    container.mRecyledPages.add(view);
                    container.mVisiblePages.remove(keyAt);
                }
            }
        }

        /**
         * Does nothing when page and offset are unchanged. The viewer is told about a page change
         * only when the adapter maps the old and new index to different pages.
         */
        protected void setCurrentPage(int pageIndex, int x, int y) {
            DV_PageContainer container = DV_PageContainer.this;
            IDV_DocViewer.ReadingStatus status = container.mRdStatus;
            if (status.mIndex == pageIndex && status.mX == x && status.mY == y) {
                return;
            }
            int oldIndex = status.mIndex;
            if (oldIndex != pageIndex) {
                status.mIndex = pageIndex;
                int oldPageIndex = container.mAdapter.getCurrentPageIndex(oldIndex);
                int newPageIndex = container.mAdapter.getCurrentPageIndex(pageIndex);
                if (newPageIndex != oldPageIndex) {
                    container.mDocViewer.onCurrentPageChanged(oldPageIndex, newPageIndex);
                }
            }
            IDV_DocViewer.ReadingStatus currentStatus = container.mRdStatus;
            currentStatus.mX = x;
            currentStatus.mY = y;
        }

        /**
         * Layout 3 compares against the reflow scale, the others against the plain scale; both are
         * set to the new value and every visible page is re-measured.
         */
        protected void setCurrentScale(float scale) {
            DV_PageContainer container = DV_PageContainer.this;
            if (container.mRdStatus.mLayout == 3 && container.mRdStatus.mReflowScale == scale) {
                return;
            }
            if (container.mRdStatus.mLayout != 3 && container.mRdStatus.mScale == scale) {
                return;
            }
            IDV_DocViewer.ReadingStatus status = container.mRdStatus;
            status.mScale = scale;
            status.mReflowScale = scale;
            for (int i = container.mVisiblePages.size() - 1; i >= 0; i--) {
                measurePage(container.mVisiblePages.valueAt(i));
            }
        }

        protected void layoutPages() {
        }
    }

    /**
     * Registered on the document through registerSizeCallback; it receives the index of a page
     * once that page's size work is done.
     */
    public interface PageSizeTaskCallback {
        void onFinished(int pageIndex);
    }
}
