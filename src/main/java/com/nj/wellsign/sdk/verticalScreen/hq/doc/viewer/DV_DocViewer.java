package com.nj.wellsign.sdk.verticalScreen.hq.doc.viewer;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PointF;
import android.view.MotionEvent;
import android.view.ViewGroup;

import com.nj.wellsign.sdk.quill.BaseStroke;
import com.nj.wellsign.sdk.verticalScreen.hq.display.IDisplay;
import com.nj.wellsign.young.verticalScreen.hq.doc.DM_FileDescriptor;
import com.nj.wellsign.sdk.verticalScreen.hq.doc.IDV_DocViewer;
import com.nj.wellsign.sdk.verticalScreen.hq.doc.model.DM_Document;

/**
 * The document viewer: the page container (which lays out, scrolls and zooms the page views) with
 * the handwriting overlay above it. It converts points between a page's document space, its page
 * view and the viewer, and switches the overlay between reading and the signing tools.
 */
public class DV_DocViewer extends ViewGroup implements IDV_DocViewer {
    private final IDisplay mDisplay;
    protected DV_PageContainer mContainer;
    public DV_DocOpt mDocOpt;
    protected DV_Document mDocument;
    private HQ_OverlayView mHandwriteView;

    public DV_DocViewer(IDisplay display, Context context) {
        super(context);
        mDisplay = display;
        mContainer = new DV_PageContainer(context, this);
        addView(mContainer, 0);
        if (DV_Constants.USE_OVERLAY_VIEW) {
            addView(mContainer.mOverlayView, 1);
            mHandwriteView = mContainer.mOverlayView;
        }
        mDocOpt = new DV_DocOpt(this);
        setBackgroundColor(Color.DKGRAY);
    }

    /** The handwriting overlay of the viewer (null without one). */
    public HQ_OverlayView getOverlayView() {
        return mContainer.mOverlayView;
    }

    public void setmHandwriteView(HQ_OverlayView handwriteView) {
        mHandwriteView = handwriteView;
    }

    @Override
    public void setDocument(DM_Document document, ReadingStatus rdStatus) {
        mContainer.unloadDocument();
        mDocument = (DV_Document) document;
        if (rdStatus == null) {
            rdStatus = new ReadingStatus();
        }
        if (mDocument != null) {
            mContainer.loadDocument(mDocOpt, mDocument, rdStatus);
        }
    }

    @Override
    public DM_Document getDocument() {
        return mDocument;
    }

    /** Opens the file through the display this viewer belongs to. */
    public void openDocument(DM_FileDescriptor fileDesc) {
        mDisplay.openDocument(fileDesc);
    }

    @Override
    public ReadingStatus getReadingStatus() {
        return mContainer.getReadingStatus();
    }

    @Override
    public ViewGroup getRootLayout() {
        return this;
    }

    public int getCurrentPageIndex() {
        return mContainer.getCurrentPageIndex();
    }

    /** The view of the page, or null while that page is not laid out. */
    public DV_PageView getPageView(int pageIndex) {
        return mContainer.getPageViewFromPageIndex(pageIndex);
    }

    /** Document point of the page to its page view; false while the page is not laid out. */
    public boolean docToPageViewPoint(int pageIndex, PointF point) {
        DV_PageView page = getPageView(pageIndex);
        return page != null && page.docToPageViewPoint(point);
    }

    /** Page-view point of the page to its document space; false while the page is not laid out. */
    public boolean pageViewToDocPoint(int pageIndex, PointF point) {
        DV_PageView page = getPageView(pageIndex);
        return page != null && page.pageViewToDocPoint(point);
    }

    public boolean docViewerToPageViewPoint(int pageIndex, PointF point) {
        DV_PageView page = getPageView(pageIndex);
        return page != null && page.docViewerToPageViewPoint(point);
    }

    void invalidateAllPageViews() {
        mContainer.invalidate();
    }

    public void slideToPreviousPage() {
        mContainer.slideToPreviousPage();
    }

    public void slideToNextPage() {
        mContainer.slideToNextPage();
    }

    // ------------------------------------------------------------------ signing tools

    /** Pen comments: the overlay writes with the pen. */
    public void openCommentMode() {
        if (mHandwriteView != null) {
            mHandwriteView.setToolType(BaseStroke.ElementConfig.FOUNTAINPEN);
        }
    }

    /** The overlay writes with the mark pen. */
    public void openMarkPenMode() {
        if (mHandwriteView != null) {
            mHandwriteView.setToolType(BaseStroke.ElementConfig.MARKPEN);
        }
    }

    /** The overlay erases. */
    public void changeEraseMode() {
        if (mHandwriteView != null) {
            mHandwriteView.setToolType(BaseStroke.ElementConfig.ERASER);
        }
    }

    /** Back to reading: touches move the document. */
    public void closeSignMode() {
        if (mHandwriteView != null) {
            mHandwriteView.setToolType(BaseStroke.ElementConfig.MOVE);
        }
    }

    // ------------------------------------------------------------------ events from the container

    protected void onUserInteraction(MotionEvent ev) {
    }

    protected boolean onTouchEventForControls(MotionEvent ev) {
        return false;
    }

    /** A tap on an image, text or shape of the handwriting selects it. */
    protected boolean onSingleTapForControls(MotionEvent ev) {
        return mHandwriteView != null && mHandwriteView.pickGraphicAt(ev.getX(), ev.getY());
    }

    protected void onDrawEventForControls(Canvas canvas) {
    }

    protected void onPageVisible(int pageIndex) {
    }

    protected void onPageInvisible(int pageIndex) {
    }

    /** The current page changed: the overlay writes on the new one. */
    protected void onCurrentPageChanged(int oldIndex, int curIndex) {
        if (mHandwriteView != null) {
            mHandwriteView.caculatePageIndexAndCallBack(getPageView(curIndex));
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        mContainer.measure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        mContainer.layout2(0, 0, r - l, b - t);
    }
}
