package com.nj.wellsign.sdk.verticalScreen.hq.display;

import android.content.Context;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.RelativeLayout;
import com.artifex.mupdf.fitz.Page;
import com.nj.wellsign.sdk.core.Util.StringUtils;
import com.nj.wellsign.sdk.core.Util.AppConfig;
import com.nj.wellsign.sdk.core.adapter.SignInfoAdapter;
import com.nj.wellsign.sdk.core.bean.WSResult;
import com.nj.wellsign.sdk.core.entrance.LongPressListener;
import com.nj.wellsign.sdk.core.entrance.WSCallBack;
import com.nj.wellsign.sdk.core.floatingeditor.TextEditorCallback;
import com.nj.wellsign.sdk.core.listener.ScrollTopOrBottomListener;
import com.nj.wellsign.sdk.core.listener.SwitchFileListener;
import com.nj.wellsign.sdk.core.pub.SignInfo;
import com.nj.wellsign.sdk.quill.BaseStroke;
import com.nj.wellsign.sdk.quill.EditorEventListener;
import com.nj.wellsign.sdk.quill.HandWriterView;
import com.nj.wellsign.sdk.quill.ImageItem2;
import com.nj.wellsign.sdk.quill.RectOvalShape;
import com.nj.wellsign.sdk.quill.TextAnnotation;
import com.nj.wellsign.sdk.verticalScreen.hq.doc.viewer.DV_DocViewer;
import com.nj.wellsign.sdk.verticalScreen.hq.doc.viewer.DV_PageContainer;
import com.nj.wellsign.sdk.verticalScreen.hq.doc.viewer.DV_PageView;
import com.nj.wellsign.sdk.verticalScreen.hq.doc.viewer.HQ_OverlayView;
import java.util.Iterator;
import java.util.Map;

public class WSPDFView extends RelativeLayout implements EditorEventListener, HandWriterView.HandWriterListener {

    private static int mEditalign;

    Context mContext;

    private DV_DocViewer mDocViewer;
    private DV_PageContainer mPageContainer;
    private PointF mPdfCenterPosition;
    private RectF mPdfDisplayRect;
    Display mRead;
    private SignInfoAdapter mSignInfoAdapter;

    private final int mPageSize = 10;
    private boolean mLoadMoreLock = true;
    private boolean mStopRenderThumb = false;
    private Point offsetXY = new Point();

    int inputPasswordTimes = 0;

    private boolean mServerNoReload = false;
    private boolean mCommit2Server = false;

    /**
     * hand write layer
     */
    HQ_OverlayView mHandWriteView;

    private String mDestFilePath = null;//output file path



    /**
     * event callback area
     * switchFileListener      multifile Callback
     * longPressListener       onPress Callback
     * scrollTopOrBottomListener  scroll to top(bottom) Callback
     * pageContinerOnLayoutChangeListener  adjust the Center Point of the screen when the status bar displays
     * signInfoItemClickListener signlist Item clicked callback
     * editorCallback    Edit input box callback
     */

    private SwitchFileListener switchFileListener = null;//file change

    private PointF longPressPointF = null;//prepare for long press callback
    private LongPressListener longPressListener = null;

    /**
     * Moves to the file before or after the current one in fileMap's iteration order, so the
     * switch follows whatever order that map keeps.
     */
    private ScrollTopOrBottomListener scrollTopOrBottomListener = new ScrollTopOrBottomListener() {
        @Override
        public void scrollResult(boolean top) {
            // With fewer than two files there is nothing to switch to.
            if (AppConfig.fileMap == null || AppConfig.fileMap.size() < 2) {
                return;
            }
            String temp = null;
            String next = null;
            Iterator iterator = AppConfig.fileMap.entrySet().iterator();
            // temp ends as the key just before currentFileId and next as the key just after it; if
            // currentFileId is absent, temp is the last key and next stays null.
            while (iterator.hasNext()) {
                Map.Entry entry = (Map.Entry) iterator.next();
                String key = (String) entry.getKey();
                if (key.equals(AppConfig.currentFileId)) {
                    if (!top) {
                        if (iterator.hasNext()) {
                            next = (String) (((Map.Entry) iterator.next()).getKey());
                        }
                    }
                    break;
                } else {
                    temp = key;
                }
            }
            // Reaching the top opens the previous file and reaching the bottom opens the next; at
            // either end of the map nothing happens.
            if (top) {
                if (temp != null) {
                    // The anonymous callback below can only capture an effectively final copy of
                    // temp.
                    String finalTemp = temp;
                    switchFile(temp, new WSCallBack() {
                        @Override
                        public void result(boolean isOK, WSResult loadResult) {
                            // Listeners hear of the change only after the switch succeeds.
                            if (isOK) {
                                if (switchFileListener != null) {
                                    switchFileListener.onFileChange(finalTemp);
                                }
                            }
                        }
                    });
                }
            } else {
                if (next != null) {
                    final String finalNext = next;
                    switchFile(next, new WSCallBack() {
                        @Override
                        public void result(boolean isOK, WSResult loadResult) {
                            if (isOK) {
                                if (switchFileListener != null) {
                                    switchFileListener.onFileChange(finalNext);
                                }
                            }
                        }
                    });
                }
            }
        }
    };


    private final View.OnLayoutChangeListener pageContinerOnLayoutChangeListener =
            new View.OnLayoutChangeListener() {
                @Override
                public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                    if (mRead == null || mRead.getMainFrame() == null ||
                            mRead.getMainFrame().mDocViewerLayout == null) {
                        return;
                    }
                    final int[] centerXY = getLocation(mRead.getMainFrame().mDocViewerLayout);
                    // Shifts the viewer's screen location up by the status bar height so the
                    // offset is measured below it.
                    offsetXY = new Point(centerXY[0], centerXY[1] - getStatusBarHeight(mContext));
                    // Center is half the viewer layout's own width and height, e.g. 1080x1920
                    // gives (540, 960).
                    mPdfCenterPosition = new PointF((((float) (mRead.getMainFrame().mDocViewerLayout.getWidth())) / 2),
                            (((float) (mRead.getMainFrame().mDocViewerLayout.getHeight())) / 2));
                    mPdfDisplayRect = new RectF(getLeft(), getTop(), getRight(), getBottom());
                    if (mHandWriteView != null) {
                        mHandWriteView.setmPdfCenterPosition(mPdfCenterPosition);
                        mHandWriteView.setmPdfDisplayRect(mPdfDisplayRect);
                        // The page container's center is refreshed only when the overlay exists.
                        mPageContainer.setmPdfCenterPosition(mPdfCenterPosition);
                    }
                }
            };

    AdapterView.OnItemClickListener signInfoItemClickListener =
            new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // Picking a new item selects it and jumps to its signature; tapping the
                    // selected item again only scrolls to its page and clears the selection to -1.
                    if (position != mSignInfoAdapter.getSelectedPosition()) {//selected state
                        mSignInfoAdapter.setSelectedPosition(position);
                        mSignInfoAdapter.notifyDataSetChanged();
                        SignInfo item = (SignInfo) (mSignInfoAdapter.getItem(position));
                        int pageNum = item.getPageNum();
                        jumpToPage(pageNum, item.getSignPosition());
                    } else {//unselected state
                        int pageNum = ((SignInfo) (mSignInfoAdapter.getItem(position))).getPageNum();
                        mPageContainer.gotoPosition(pageNum);//scroll to the specific position
                        mPageContainer.run();
                        mSignInfoAdapter.setSelectedPosition(-1);
                        mSignInfoAdapter.notifyDataSetChanged();
                    }
                }
            };

    private final TextEditorCallback editorCallback = new TextEditorCallback() {

        @Override
        public void onSubmit(String value, int textColor, int alignment) {
            // Empty input neither edits nor creates an annotation.
            if (StringUtils.isEmpty(value)) {//empty input
                return;
            }
            // Only an editable TextAnnotation that is already selected is edited in place;
            // anything else creates a new annotation.
            if (mHandWriteView.currentSelectedGraphics != null && mHandWriteView.currentSelectedGraphics.editable && mHandWriteView.currentSelectedGraphics instanceof TextAnnotation) {//commit edit to text annotation
                TextAnnotation textAnnotation = (TextAnnotation) mHandWriteView.currentSelectedGraphics;
                textAnnotation.text = value;
                textAnnotation.setTextColor(textColor);
                textAnnotation.setAlignment(alignment);
                if (AppConfig.textConfig != null) {
                    // Config sizing is reapplied only when the annotation's size is not locked:
                    // width is a fraction of the page view width, font size a fraction of the
                    // screen width in pixels.
                    if (!textAnnotation.sizeLocked) {
                        int index = mDocViewer.getCurrentPageIndex();
                        DV_PageView pageView = (DV_PageView) mDocViewer.getPageView(index);
                        Page page = mDocViewer.mDocOpt.mupdfDocument.loadPage(index);
                        textAnnotation.fitToSize(AppConfig.textConfig.getWidthSize() * pageView.getWidth(), AppConfig.textConfig.getFontSize() * mContext.getResources().getDisplayMetrics().widthPixels);
                    }
                }
                mPageContainer.run();
                onGraphicsChanged(mHandWriteView.indexPage, true);
            } else {//create text annotation
                // Static, so the last alignment is shared by every instance of this view.
                mEditalign = alignment;
                int index = mDocViewer.getCurrentPageIndex();
                DV_PageView pageView = (DV_PageView) mDocViewer.getPageView(index);
                TextAnnotation text = null;
                // Placement priority: long-press point, then the configured relative position,
                // then the viewer center.
                if (longPressPointF != null) {
                    text = new TextAnnotation(new PointF(longPressPointF.x, longPressPointF.y), new PointF(300, 120), value, textColor, alignment, pageView, mContext);
                    // Cleared so a long press places only one annotation.
                    longPressPointF = null;
                } else if (AppConfig.textConfig != null) {
                    Page page = mDocViewer.mDocOpt.mupdfDocument.loadPage(index);
                    float pageWidth = page.getPdfWidth();

                    float pageHeight = page.getPdfHeight();

                    float width = AppConfig.textConfig.getWidthSize() * pageView.getWidth();
                    float fontSize = AppConfig.textConfig.getFontSize() * mContext.getResources().getDisplayMetrics().widthPixels;
                    // relative position in the config, measured from the page bottom
                    float tempY = (pageHeight - AppConfig.textConfig.getY() * pageHeight);

                    // Config X is a fraction of page width, e.g. 595 * 0.5 = 297.5.
                    float tempX = pageWidth * AppConfig.textConfig.getX();


                    PointF center = new PointF(tempX, tempY);


                    // Converts in place from document to page view coordinates, then to viewer
                    // coordinates; the steps must run in this order.
                    pageView.docToPageViewPoint(center);
                    pageView.pageViewToDocViewerPoint(center);

                    text = new TextAnnotation(value, textColor, alignment, pageView, mContext, center, width, fontSize);
                } else {
                    // Without a long press or config, the box is 300x120 and sits at the viewer
                    // center.
                    text = new TextAnnotation(getPdfCenterPosition(), new PointF(300, 120), value, textColor, alignment, pageView, mContext);
                }
                // The overlay is pointed at the current page before the annotation is added.
                mHandWriteView.caculatePageIndexAndCallBack(pageView);
                mHandWriteView.setPageView(pageView);
                mHandWriteView.setToolType(BaseStroke.ElementConfig.IMAGE);
                mHandWriteView.add(text);
            }
        }

        @Override
        public void onCancel() {
        }

        @Override
        public void onAttached(ViewGroup viewGroup) {

        }
    };

    public WSPDFView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public WSPDFView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView(context);
    }



    @Override
    public boolean onPrePage(float diff) {
        return false;
    }

    @Override
    public boolean onNextPage(float diff) {
        return false;
    }

    @Override
    public void onParsePDFBitmap(int pageIndex, int currentPageIndex, float scale, boolean isManual) {

    }

    @Override
    public void onSingleClick() {

    }

    @Override
    public void onEditTextListener(TextAnnotation textAnnotation) {

    }

    @Override
    public void onPickImageListener(ImageItem2 taskImage) {

    }

    @Override
    public void onEditImageListener(ImageItem2 taskImage) {

    }

    @Override
    public void onShowTextViewListener(TextAnnotation textAnnotation) {

    }

    @Override
    public void onGraphicsChanged(int currentPageIndex, boolean update) {

    }


    @Override
    public void onPickAreaListener(RectOvalShape rectOvalShape) {

    }

}
