package com.nj.wellsign.sdk.verticalScreen.hq.display;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.RectF;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.RelativeLayout;
import androidx.recyclerview.widget.RecyclerView;
import com.artifex.mupdf.fitz.Document;
import com.artifex.mupdf.fitz.Page;
import com.artifex.mupdf.fitz.Rect;
import com.nj.wellsign.sdk.core.Util.StringUtils;
import com.nj.wellsign.sdk.core.Util.AppConfig;
import com.nj.wellsign.sdk.core.db.SignDbHelper;
import com.nj.wellsign.sdk.core.adapter.SignInfoAdapter;
import com.nj.wellsign.sdk.core.adapter.VerticalThumbAdapter;
import com.nj.wellsign.sdk.core.bean.SignInsertPosition;
import com.nj.wellsign.sdk.core.bean.VerticalThumbnailInfo;
import com.nj.wellsign.sdk.core.bean.WSResult;
import com.nj.wellsign.sdk.core.entrance.LongPressListener;
import com.nj.wellsign.sdk.core.entrance.OpenFileCallBack;
import com.nj.wellsign.sdk.core.entrance.PDFViewEventCallback;
import com.nj.wellsign.sdk.core.entrance.WSCallBack;
import com.nj.wellsign.sdk.core.floatingeditor.TextEditorCallback;
import com.nj.wellsign.sdk.core.listener.ScrollTopOrBottomListener;
import com.nj.wellsign.sdk.core.listener.SwitchFileListener;
import com.nj.wellsign.sdk.core.pub.SignInfo;
import com.nj.wellsign.sdk.quill.BaseStroke;
import com.nj.wellsign.sdk.quill.HandWriterView;
import com.nj.wellsign.sdk.quill.RotatableSelection;
import com.nj.wellsign.sdk.quill.TextAnnotation;
import com.nj.wellsign.sdk.quill.EditorEventListener;
import com.nj.wellsign.sdk.quill.editing.commands.undo.UndoManager;
import com.nj.wellsign.sdk.verticalScreen.hq.LastCall;
import com.nj.wellsign.sdk.verticalScreen.hq.doc.viewer.DV_DocViewer;
import com.nj.wellsign.sdk.verticalScreen.hq.doc.viewer.DV_PageContainer;
import com.nj.wellsign.sdk.verticalScreen.hq.doc.viewer.DV_PageView;
import com.nj.wellsign.sdk.verticalScreen.hq.doc.viewer.HQ_OverlayView;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.DefaultRefreshFooterCreator;
import com.scwang.smartrefresh.layout.api.RefreshFooter;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.footer.ClassicsFooter;

import java.io.File;
import java.io.FileInputStream;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class WSPDFView extends RelativeLayout implements EditorEventListener,
        HandWriterView.HandWriterListener {

    public static final String EXTRA_FILE_ID = "extra_file_id";
    private static final int REQUEST_ADDSIGN = 1004;
    private static final int REQUEST_PICK_IMAGE = 1002;
    private static int mEditalign;
    private PDFViewEventCallback mCallback;
    private File mCameraFile;
    Context mContext;
    private float mCurPosY;
    private int mCurrentLoadMorePage;
    public SignDbHelper mDbHelper;
    private DV_DocViewer mDocViewer;
    private String mFileId;
    private String mFilePath;
    private Dialog mGraphicsToolBar;
    HQ_OverlayView mHandWriteView;
    public LastCall mLastCall;
    private RefreshLayout mLoadMoreRefresh;
    private RelativeLayout mLoadMoreRoot;
    private int mLoadingPdfBitmapRequset;
    private DV_PageContainer mPageContainer;
    private PointF mPdfCenterPosition;
    private RectF mPdfDisplayRect;
    Document mPdfDocument;
    private Document mPdfDocumentForSolid;
    private float mPosY;
    Display mRead;
    private SignInfoAdapter mSignInfoAdapter;
    private RelativeLayout mSignInfoRootView;
    VerticalThumbAdapter mThumbAdapter;
    private RecyclerView mThumbRecycleView;
    OpenFileCallBack openCallBack;
    private SignInsertPosition signInsertPosition;

    private int totalPageNum = 0;
    private int mLayout = 2;

    static {
        // Runs once when the class loads and sets the default footer for every SmartRefreshLayout
        // in the process, not just this view's load-more list.
        SmartRefreshLayout.setDefaultRefreshFooterCreator(new DefaultRefreshFooterCreator() {
            @Override
            public RefreshFooter createRefreshFooter(Context context, RefreshLayout layout) {
                ClassicsFooter footer = new ClassicsFooter(context).setDrawableSize(20f);
                footer.setBackgroundColor(Color.parseColor("#E0E0E0"));
                return footer;
            }
        });
    }

    private List<String> mSignInfoKeyList = new ArrayList<String>();
    private final List<SignInfo> mSignInfoList = new ArrayList<SignInfo>();
    private boolean mIsSolidfing = false;

    private UndoManager mUndomgr = UndoManager.getInstance();

    private List<VerticalThumbnailInfo> mThumbData = new ArrayList<VerticalThumbnailInfo>();

    private final int mPageSize = 10;
    private boolean mLoadMoreLock = true;
    private boolean mStopRenderThumb = false;

    private Point offsetXY = new Point();

    int inputPasswordTimes = 0;
    private boolean mServerNoReload = false;
    private boolean mCommit2Server = false;
    private String mDestFilePath = null;

    public WSPDFView(Context context) {
        super(context);
        initView(context);
    }

    private SwitchFileListener switchFileListener = null;

    private PointF longPressPointF = null;
    private LongPressListener longPressListener = null;

    private ScrollTopOrBottomListener scrollTopOrBottomListener = new ScrollTopOrBottomListener() {
        @Override
        public void scrollResult(boolean isFooter) {
            // Switching needs at least two files, so a null map or one with fewer than two entries
            // does nothing.
            if (AppConfig.signFileMap == null || AppConfig.signFileMap.size() < 2)
                return;
            // Walks the map in its own iteration order. prevFileId ends up as the key just before
            // the current file, and nextFileId as the key just after it.
            Iterator iterator = AppConfig.signFileMap.entrySet().iterator();
            String prevFileId = null;
            String nextFileId = null;
            while (iterator.hasNext()) {
                Map.Entry entry = (Map.Entry) iterator.next();
                String key = (String) entry.getKey();
                if (key.equals(AppConfig.currentFileId)) {
                    //找到下一个节点文件key并退出循环
                    if (!isFooter && iterator.hasNext()) {
                        Map.Entry mapentry2 = (Map.Entry) iterator.next();
                        nextFileId = (String) mapentry2.getKey();
                    }
                    break;
                }
                prevFileId = key;
            }
            // A footer event opens the previous file and a non-footer event opens the next one.
            // The listener is told only after the switch succeeds. If there is no neighbour in
            // that direction, nothing happens.
            if (isFooter && prevFileId != null) {
                final String finalId = prevFileId;
                switchFile(prevFileId, new WSCallBack() {
                    @Override
                    public void result(boolean isOpenSuccess, WSResult result) {
                        if (isOpenSuccess && switchFileListener != null) {
                            switchFileListener.onFileChange(finalId);
                        }
                    }
                });
                return;
            }
            if (!isFooter && nextFileId != null) {
                final String finalId1 = nextFileId;
                switchFile(nextFileId, new WSCallBack() {
                    @Override
                    public void result(boolean isOpenSuccess, WSResult result) {
                        if (isOpenSuccess && switchFileListener != null) {
                            switchFileListener.onFileChange(finalId1);
                        }
                    }
                });
                return;
            }

        }
    };

    private static boolean isNotSolidObject(SignInfo info) {
        return !info.isSolidObject();
    }

    /**
     * Returns false when mSignInfoList is empty.
     */
    private boolean checkIfPageHaveSavedData(int pageIndex) {
        for (SignInfo info : mSignInfoList) {
            if (info.getPageNum() == pageIndex)
                return true;
        }
        return false;
    }

    private void addLoadMoreThumbRequest() {
        // mLoadMoreLock starts as true, so no thumbnails are loaded until it is cleared.
        if (mLoadMoreLock) return;
        if (mThumbData != null && mThumbAdapter != null) {
            // Only the request that moves the counter from 0 to 1 starts loadMoreThumb. Requests
            // made while one is pending only raise the count.
            mLoadingPdfBitmapRequset++;
            if (mLoadingPdfBitmapRequset == 1) {
                loadMoreThumb();
            }
        }
    }

    private void addPage(int pageIndex) {
        Document mupdfDocument = mDocViewer.mDocOpt.mupdfDocument;
        // A4 page size in points
        mupdfDocument.createPage(new Rect(0f, 0f, 595.44f, 841.68f), 0, pageIndex, 1);
        // The new page is saved straight away, so it is written out together with the insertion.
        save(mupdfDocument);
    }

    private void checkIfShowToolBar(MotionEvent event) {
        if (mGraphicsToolBar != null && mGraphicsToolBar.isShowing()) {
            // A touch-down hides the toolbar. It is shown again only on touch-up, while a graphic
            // is selected and not being moved.
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                mGraphicsToolBar.dismiss();
            }
        }

        if (mHandWriteView != null && !mHandWriteView.isGraphicsMoving) {
            if (mGraphicsToolBar != null && !mGraphicsToolBar.isShowing()) {
                RotatableSelection selection = mHandWriteView.currentSelectedGraphics;
                if (selection != null && selection.enabled && event.getAction() == MotionEvent.ACTION_UP) {
                    mGraphicsToolBar.show();
                }
            }
        }
    }

    private void destroyThumb() {
        try {
            // The stop flag is set before any bitmap is recycled, so thumbnail rendering is told
            // to stop before its bitmaps go away.
            mStopRenderThumb = true;
            if (mThumbData != null) {
                for (VerticalThumbnailInfo thumbInfo : mThumbData) {
                    if (thumbInfo.showBitmap != null && !thumbInfo.showBitmap.isRecycled()) {
                        thumbInfo.showBitmap.recycle();
                    }
                }
                mThumbData.clear();
            }
            // The adapter is notified of the cleared list before it is dropped, so the
            // RecyclerView does not bind recycled bitmaps. Once mThumbData is null,
            // addLoadMoreThumbRequest does nothing.
            if (mThumbAdapter != null) mThumbAdapter.notifyDataSetChanged();
            if (mThumbRecycleView != null) mThumbRecycleView.clearOnScrollListeners();
            mThumbData = null;
            mThumbAdapter = null;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private String getFileMD5() {
        File file = new File(mFilePath);
        return getFileMD5s(file);
    }

    private static String getFileMD5s(File file) {
        if (!file.isFile()) {
            return null;
        }
        byte[] buffer = new byte[1024];
        MessageDigest digest;
        try {
            digest = MessageDigest.getInstance("MD5");
            FileInputStream in = new FileInputStream(file);
            int len;
            while ((len = in.read(buffer, 0, 1024)) != -1) {
                digest.update(buffer, 0, len);
            }
            in.close();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
        return new BigInteger(1, digest.digest()).toString(64);
    }

    private static String getFileNameNoEx(String filename) {
        if (filename != null && filename.length() > 0) {
            int dot = filename.lastIndexOf('.');
            // Cuts at the last dot, so "a.b.pdf" gives "a.b". A name with no dot, or a null or
            // empty name, gives "".
            if (dot > -1 && dot < filename.length()) {
                return filename.substring(0, dot);
            }
        }
        return "";
    }

    private PointF getPdfCenterPosition() {
        // If either coordinate is still 0 (no layout pass yet), the screen centre is used instead,
        // for example (540, 960) on a 1080x1920 display.
        if (mPdfCenterPosition.x == 0 || mPdfCenterPosition.y == 0) {
            mPdfCenterPosition = new PointF(mContext.getResources().getDisplayMetrics().widthPixels / 2f, mContext.getResources().getDisplayMetrics().heightPixels / 2f);
        }
        // Returns a copy, so callers cannot change the cached centre.
        return new PointF(mPdfCenterPosition.x, mPdfCenterPosition.y);
    }

    private final View.OnLayoutChangeListener pageContinerOnLayoutChangeListener = new View.OnLayoutChangeListener() {
        @Override
        public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
            Display display = mRead;
            if (display == null || display.getMainFrame() == null || display.getMainFrame().mDocViewerLayout == null)
                return;
            int[] location = getLocation(display.getMainFrame().mDocViewerLayout);
            final int statusBarHeight = getStatusBarHeight(mContext);
            // The status bar height is subtracted so the y offset is measured from below the
            // status bar.
            offsetXY = new Point(location[0], location[1] - statusBarHeight);
            // The centre is half the doc viewer layout's size, for example 1000x1600 gives (500,
            // 800).
            mPdfCenterPosition = new PointF(mRead.getMainFrame().mDocViewerLayout.getWidth() / 2f, mRead.getMainFrame().mDocViewerLayout.getHeight() / 2f);
            mPdfDisplayRect = new RectF(getLeft(), getTop(), getRight(), getBottom());
            // The page container's centre is updated only when a handwriting view exists.
            if (mHandWriteView != null) {
                mHandWriteView.setmPdfCenterPosition(mPdfCenterPosition);
                mHandWriteView.setmPdfDisplayRect(mPdfDisplayRect);
                mPageContainer.setmPdfCenterPosition(mPdfCenterPosition);
            }
        }
    };

    private void addPageContainerSizeChangedListener() {
        mPageContainer.addOnLayoutChangeListener(pageContinerOnLayoutChangeListener);
    }

    private void addPageContainerScrollListener() {
        mPageContainer.setmScrollTopOrBottomListener(scrollTopOrBottomListener);
    }

    final void closeFile() {
        closeFile(null);
    }

    AdapterView.OnItemClickListener signInfoItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // Clicking a new entry selects it and jumps to that signature's position. Clicking the
            // selected entry again goes only to its page and clears the selection (-1).
            if (position != mSignInfoAdapter.getSelectedPosition()) {
                mSignInfoAdapter.setSelectedPosition(position);
                mSignInfoAdapter.notifyDataSetChanged();
                SignInfo signInfo = (SignInfo) mSignInfoAdapter.getItem(position);
                int page = signInfo.getPageNum();
                jumpToPage(page, signInfo.getSignPosition());
            } else {
                int page = ((SignInfo) mSignInfoAdapter.getItem(position)).getPageNum();
                mPageContainer.gotoPosition(page);
                mPageContainer.run();
                mSignInfoAdapter.setSelectedPosition(-1);
                mSignInfoAdapter.notifyDataSetChanged();
            }
        }
    };

    private final TextEditorCallback editorCallback = new TextEditorCallback() {
        @Override
        public void onAttached(ViewGroup parent) {

        }

        @Override
        public void onSubmit(String text, int fontColor, int align) {
            // Empty text is ignored. No annotation is created or changed.
            if (StringUtils.isEmpty(text)) {
                return;
            }
            // An enabled, selected TextAnnotation is edited in place. In every other case a new
            // annotation is created.
            if (mHandWriteView.currentSelectedGraphics != null && mHandWriteView.currentSelectedGraphics.enabled &&
                    mHandWriteView.currentSelectedGraphics instanceof TextAnnotation) {
                TextAnnotation annotation = (TextAnnotation) mHandWriteView.currentSelectedGraphics;
                annotation.text = text;
                annotation.setTextColor(fontColor);
                annotation.setAlignment(align);
                if (AppConfig.signLayout != null) {
                    if (!annotation.skipScaling) {
                        final int currentPageIndex = mDocViewer.getCurrentPageIndex();
                        DV_PageView pageView = (DV_PageView) mDocViewer.getPageView(currentPageIndex);
                        mDocViewer.mDocOpt.mupdfDocument.loadPage(currentPageIndex);

                        // Both sizes are fractions: width of the page view and font of the screen
                        // width. A width fraction of 0.3 on a 1000 px page view gives 300.
                        float widthSize = AppConfig.signLayout.getWidthSize() * pageView.getWidth();
                        float fontSize = AppConfig.signLayout.getFontSize() * mContext.getResources().getDisplayMetrics().widthPixels;
                        annotation.fitToSize(widthSize, fontSize);
                    }
                }
                mPageContainer.run();
                onGraphicsChanged(mHandWriteView.indexPage, true);
            } else {
                mEditalign = align;
                TextAnnotation ta = null;
                int currentPageIndex = mDocViewer.getCurrentPageIndex();
                DV_PageView pageView = (DV_PageView) mDocViewer.getPageView(currentPageIndex);
                // A pending long-press point takes priority over the configured layout. It is
                // cleared after use, so it places only one annotation.
                if (longPressPointF != null) {
                    ta = new TextAnnotation(new PointF(longPressPointF.x, longPressPointF.y), new PointF(300, 120), text, fontColor, align, pageView, mContext);
                    longPressPointF = null;
                } else {
                    if (AppConfig.signLayout != null) {
                        Page page = mDocViewer.mDocOpt.mupdfDocument.loadPage(currentPageIndex);
                        float pdfWidth = page.getPdfWidth();
                        float pdfHeight = page.getPdfHeight();
                        float widthSize = AppConfig.signLayout.getWidthSize() * pageView.getWidth();
                        float fontSize = AppConfig.signLayout.getFontSize() * mContext.getResources().getDisplayMetrics().widthPixels;
                        // The configured y is counted from the bottom of the page. On an 842 pt
                        // tall page, y = 0.25 gives 842 - 210.5 = 631.5.
                        float y = pdfHeight - pdfHeight * AppConfig.signLayout.getY();
                        float x = pdfWidth * AppConfig.signLayout.getX();

                        // Convert the configured PDF position into doc viewer coordinates
                        PointF docPoint = new PointF(x, y);
                        pageView.docToPageViewPoint(docPoint);
                        pageView.pageViewToDocViewerPoint(docPoint);
                        ta = new TextAnnotation(text, fontColor, align, pageView, mContext, docPoint, widthSize, fontSize);
                    } else {
                        // With no long press and no layout, the annotation is centred on the PDF
                        // area with a default 300x120 box.
                        ta = new TextAnnotation(getPdfCenterPosition(), new PointF(300, 120), text, fontColor, align, pageView, mContext);
                    }
                }
                // The page index is set on the handwriting view before the annotation is added, so
                // it goes to the page currently shown.
                mHandWriteView.caculatePageIndexAndCallBack(pageView);
                mHandWriteView.setPageView(pageView);
                mHandWriteView.setToolType(BaseStroke.ElementConfig.IMAGE);
                mHandWriteView.add(ta);
            }
        }

        @Override
        public void onCancel() {
        }
    };

}
