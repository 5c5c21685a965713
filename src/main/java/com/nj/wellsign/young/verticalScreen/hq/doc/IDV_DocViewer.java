/*
 * Defines the contract for a document viewer: setting a document together with a saved reading
 * state, changing page layout, jumping between pages and views, converting points and rects
 * between document, page view and viewer space, requesting redraws, and registering listeners for
 * jump, touch, draw, page and display events. Integer constants give the codes for fit mode,
 * rotation, page layout, day or night mode and screen orientation. ReadingStatus carries the
 * position and zoom to restore, and derives a document-space scale and position from them. Factory
 * hands back a DV_DocViewer built from a display and a context, so callers can depend on the
 * interface alone.
 */
package com.nj.wellsign.young.verticalScreen.hq.doc;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.view.MotionEvent;
import android.view.ViewGroup;

import com.nj.wellsign.young.verticalScreen.hq.display.IDisplay;
import com.nj.wellsign.young.verticalScreen.hq.doc.model.DM_Document;
import com.nj.wellsign.young.verticalScreen.hq.doc.viewer.DV_DocViewer;

public interface IDV_DocViewer {
    int PAGESCALE_CUSTOMIZE = 0;
    int PAGESCALE_FITPAGE = 1;
    int PAGESCALE_FITWIDTH = 2;
    int PAGESCALE_FITHEIGHT = 3;

    int PAGEROTATION_TOP = 0;        //屏幕顶部朝上
    int PAGEROTATION_RIGHT = 1;    //屏幕右侧边朝上
    int PAGEROTATION_BOTTOM = 2;    //屏幕底部朝上
    int PAGEROTATION_LEFT = 3;    //屏幕左侧边朝上

    /**
     * Layout codes are distinct but not ordered by their names (continuous single is 2, reflow 3,
     * two-page 4), so compare against these names and never rely on ranges.
     */
    int PAGELAYOUT_SINGLE = 1;
    int PAGELAYOUT_TWO = 4;
    int PAGELAYOUT_CONTINUOUS_SINGLE = 2;
    int PAGELAYOUT_CONTINUOUS_TWO = 5;
    int PAGELAYOUT_REFLOW = 3;
    int PAGELAYOUT_HORIZONTAL_SINGLE = 6;

    int DAYNIGHT_MODE_DAY = 0;
    int DAYNIGHT_MODE_NIGHT = 1;

    int SCREEN_ORIENTATION_AUTO = 0;
    int SCREEN_ORIENTATION_PORTRAIT = 1;
    int SCREEN_ORIENTATION_LANDSCAPE = 2;

    void setDocument(DM_Document document, ReadingStatus status);

    DM_Document getDocument();

    int getCurrentPageIndex();

    void changePageLayout(int docLayout, boolean restore);

    void registerJumpEventListener(IDvJumpEventListener dvJumpEventListener);

    void unregisterJumpEventListener(IDvJumpEventListener dvJumpEventListener);

    void registerTouchEventListener(IDvTouchEventListener dvTouchEventListener);

    void unregisterTouchEventListener(IDvTouchEventListener dvTouchEventListener);

    void registerDrawEventListener(IDvDrawEventListener dvDrawEventListener);

    void unregisterDrawEventListener(IDvDrawEventListener dvDrawEventListener);

    void registerPageEventListener(IDvPageEventListener dvPageEventListener);

    void unregisterPageEventListener(IDvPageEventListener dvPageEventListener);

    void registerDocDisplayEventListener(IDocDisplayEventListener docDisplayEventListener);

    void unregisterDocDisplayEventListener(IDocDisplayEventListener docDisplayEventListener);

    IDV_PageView getPageView(int pageIndex);

    IDV_PageView getPageViewAtPoint(Point point);

    void invalidate(Rect rectf);

    void invalidateF(RectF rect);

    void invalidateAllPageViews();

    /**
     * The conversions take a page index plus a point or rect and report a boolean; each name gives
     * the source space before "To" and the target space after it.
     */
    boolean docToPageViewPoint(int pageIndex, PointF point);

    boolean docToPageViewRect(int pageIndex, RectF rect);

    boolean docViewerToPageViewPoint(int pageIndex, PointF point);

    boolean docViewerToPageViewRect(int pageIndex, RectF rect);

    boolean pageViewToDocPoint(int pageIndex, PointF docPoint);

    boolean pageViewToDocRect(int pageIndex, RectF rect);

    boolean pageViewToDocViewerPoint(int pageIndex, PointF point);

    boolean pageViewToDocViewerRect(int pageIndex, RectF rect);

    void jumpToPreviousPage(boolean smooth);

    void jumpToNextPage(boolean smooth);

    void jumpToPage(int pageIndex, float pageX, float pageY, boolean smooth);

    void jumpToPage(ReadingStatus status, boolean smooth);

    void slideToNextPage();

    void slideToPreviousPage();

    void jumpToPageWithDocPoint(int pageIndex, float pageOffsetX, float pageOffsetY, boolean smooth);

    void jumpToNextView(boolean smooth);

    void jumpToPreviousView(boolean smooth);

    boolean canJumpToPreviousView();

    boolean canJumpToNextView();

    void zoominPageForReflow();

    void zoomoutPageForReflow();

    ViewGroup getRootLayout();

    ReadingStatus getReadingStatus();

    boolean isMinZoomScale();

    boolean isMaxZoomScale();

    void setTopOffset(int offset);

    void setBottomOffset(int offset);

    Bitmap getBitmapFromCanvas(Rect viewrect);

    interface IDvJumpEventListener {
        void onJumped();
    }

    interface IDvTouchEventListener {
        void onUserInteraction(MotionEvent event);

        boolean onSingleTap(MotionEvent event);

        boolean onTouchEvent(MotionEvent event);
    }

    interface IDvDrawEventListener {
        void onDraw(IDV_DocViewer docViewer, Canvas canvas);

        /**
         * Overloaded: one form receives the whole viewer, the other a single page view, each with
         * the canvas being drawn.
         */
        void onDraw(IDV_PageView pageView, Canvas canvas);
    }

    interface IDvPageEventListener {
        void onPageVisible(int pageIndex);

        void onPageInvisible(int pageIndex);

        /**
         * Gives both the previous and the new page index.
         */
        void onCurrentPageChanged(int old_index, int new_index);
    }

    interface IDocDisplayEventListener {
        void onDocumentDisplayed(DM_Document document);

        void onDocumentInvisibled(DM_Document document);
    }

    /**
     * Snapshot of the reading position that is passed to setDocument and jumpToPage and returned
     * by getReadingStatus. Defaults are top-up rotation, continuous single layout, custom fit,
     * page 0 and scale 1.
     */
    class ReadingStatus {
        public final static int FROM_NEW = 0;
        public final static int FROM_CLOUD = 3;
        public int mFrom = FROM_NEW;    //阅读文件来源

        public int mRotation = PAGEROTATION_TOP;    //旋转状态
        public int mLayout = PAGELAYOUT_CONTINUOUS_SINGLE;        //排列方式
        public int mFitMode = PAGESCALE_CUSTOMIZE;    //   适合：尺寸
        public int mIndex = 0;                      //阅读页码
        public float mScale = 1.0f;                  // 页缩放倍数
        public int mX = 0;                          //页位置x
        public int mY = 0;                          //页位置y

        public boolean mShowImage = true;        //显示图片
        public float mReflowScale = 1.0f;                //页缩放倍数

        public int mPageWidth = 0;
        public int mPageHeight = 0;
        public float mDocPageWidth = 0.0f;
        public float mDocPageHeight = 0.0f;
        public int mScreenOrientation = SCREEN_ORIENTATION_AUTO;

        public ReadingStatus() {
        }

        /**
         * Copies every field one by one, so a new field must be added here as well, or copies will
         * quietly keep its default.
         */
        public ReadingStatus(ReadingStatus src) {
            this.mFrom = src.mFrom;
            this.mRotation = src.mRotation;
            this.mLayout = src.mLayout;
            this.mFitMode = src.mFitMode;
            this.mIndex = src.mIndex;
            this.mScale = src.mScale;
            this.mX = src.mX;
            this.mY = src.mY;

            this.mShowImage = src.mShowImage;
            this.mReflowScale = src.mReflowScale;

            this.mPageWidth = src.mPageWidth;
            this.mPageHeight = src.mPageHeight;
            this.mDocPageWidth = src.mDocPageWidth;
            this.mDocPageHeight = src.mDocPageHeight;

            this.mScreenOrientation = src.mScreenOrientation;
        }

        @Override
        public String toString() {
            // Only index, scale, offsets and page size are printed; the other fields stay out of
            // log output.
            StringBuffer sb = new StringBuffer();
            sb.append("ReadingStatus{, mIndex=");
            sb.append(mIndex);
            sb.append(", mScale=");
            sb.append(mScale);
            sb.append(", mX=");
            sb.append(mX);
            sb.append(", mY=");
            sb.append(mY);
            sb.append(", mPageWidth=");
            sb.append(mPageWidth);
            sb.append(", mPageHeight=");
            sb.append(mPageHeight);
            sb.append("}");
            return sb.toString();
        }

        /**
         * Multiplies the zoom by the ratio of rendered page width to document page width. For
         * example, mPageWidth 1200, mDocPageWidth 600 and mScale 1.5 give 2 × 1.5 = 3. With
         * mPageWidth 0 the plain zoom is returned.
         */
        public float getDocScale() {
            if (mPageWidth != 0) {
                float pageScale = mPageWidth / mDocPageWidth;
                return mScale * pageScale;
            } else
                return mScale;
        }

        /**
         * Turns the view offsets into document units by dividing by the zoom and the page ratio; x
         * is negated and y is added to the document page height. For example, mPageWidth 1200,
         * mDocPageWidth 600, mScale 1.5, mX -300, mY -300 and mDocPageHeight 800 give x 100 and y
         * 700. With mPageWidth 0 the raw offsets are returned.
         */
        public Point getDocPosition() {
            if (mPageWidth != 0) {
                float pageScale = mPageWidth / mDocPageWidth;
                // The int casts truncate toward zero, so fractional document positions are
                // dropped.
                int xpos = (int) (-mX / mScale / pageScale);
                int ypos = (int) (mDocPageHeight + mY / mScale / pageScale);
                return new Point(xpos, ypos);
            } else
                return new Point(mX, mY);
        }

    }

    class Factory {
        /**
         * Returns the concrete DV_DocViewer typed as the interface.
         */
        public static IDV_DocViewer newInstance(IDisplay display, Context context) {
            return new DV_DocViewer(display, context);
        }
    }
}
