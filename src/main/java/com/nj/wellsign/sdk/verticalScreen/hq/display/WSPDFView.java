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
import com.nj.wellsign.young.wellsignsdk.adapter.VerticalThumbAdapter;
import com.nj.wellsign.sdk.core.bean.SignInsertPosition;
import com.nj.wellsign.young.wellsignsdk.bean.VerticalThumbnailInfo;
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
import com.nj.wellsign.sdk.quill.book.session.undo.UndoManager;
import com.nj.wellsign.young.verticalScreen.hq.LastCall;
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
import android.app.Activity;
import android.util.Log;
import android.view.LayoutInflater;
import android.widget.Toast;
import androidx.recyclerview.widget.LinearLayoutManager;
import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.bumptech.glide.Glide;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.nj.wellsign.sdk.core.R;
import com.nj.wellsign.sdk.core.Util.SignObjectDao;
import com.nj.wellsign.sdk.core.Util.FileUtil2;
import com.nj.wellsign.sdk.core.Util.SignDataConverter;
import com.nj.wellsign.sdk.core.Util.SignUploader;
import com.nj.wellsign.sdk.core.Util.DisplayUtils;
import com.nj.wellsign.sdk.core.Util.SignFileDownloader;
import com.nj.wellsign.sdk.core.Util.FileCopyUtil;
import com.nj.wellsign.sdk.core.bean.ReturnObject;
import com.nj.wellsign.sdk.core.db.entity.SignFileInfo;
import com.nj.wellsign.sdk.core.entrance.PageIndexChangedCallback;
import com.nj.wellsign.sdk.core.entrance.WSProgressCallBack;
import com.nj.wellsign.sdk.core.entrance.WellSign;
import com.nj.wellsign.young.wellsignsdk.view.HorizontalListView;
import com.nj.wellsign.sdk.quill.FountainPenStroke;
import com.nj.wellsign.sdk.verticalScreen.hq.manager.App;
import com.nj.wellsign.young.verticalScreen.hq.manager.util.AppDmUtil;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;
import sdk.net.http.client.request.callback.ResponseCallback;
import okhttp3.Call;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PorterDuff;
import android.text.TextUtils;
import android.util.Base64;
import com.nj.wellsign.sdk.core.bean.RectX;
import com.nj.wellsign.sdk.core.bean.SignUser;
import com.nj.wellsign.sdk.quill.SignPage;
import com.nj.wellsign.young.verticalScreen.hq.doc.DM_FileDescriptor;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.nj.wellsign.sdk.core.Util.DateUtil;
import com.nj.wellsign.sdk.core.Util.SignBatchSync;
import com.nj.wellsign.sdk.core.db.entity.SignObjectRecord;
import com.nj.wellsign.sdk.core.bean.SignObjToServer;
import com.nj.wellsign.sdk.core.entrance.WSAuthManager;
import com.nj.wellsign.sdk.quill.MarkPenStroke;
import java.util.HashMap;
import java.util.LinkedList;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import androidx.core.content.FileProvider;
import com.nj.wellsign.sdk.core.Util.BitmapUtils;
import com.nj.wellsign.sdk.core.addsign.PhotoAlbumForSealActivity;
import com.nj.wellsign.sdk.quill.ImageItem2;
import com.nj.wellsign.sdk.quill.TextAnnotation2;
import java.util.UUID;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import com.nj.wellsign.sdk.core.Util.ContextHelper;
import com.nj.wellsign.sdk.core.addsign.SDKOSignManageActivity;
import com.nj.wellsign.sdk.core.addsign.SealManageActivity;
import com.nj.wellsign.sdk.core.addsign.SignManageActivity;
import com.nj.wellsign.sdk.core.bean.Image2Json;
import com.nj.wellsign.sdk.core.bean.RidingSeal2Json;
import com.nj.wellsign.sdk.core.floatingeditor.TextEditorActivity;
import com.nj.wellsign.sdk.core.listener.ShowRidingSealListener;
import com.nj.wellsign.sdk.quill.RectOvalShape;
import java.util.Date;
import sdk.net.http.client.request.upload.HttpUploader;
import android.os.Handler;
import android.preference.PreferenceManager;
import com.nj.wellsign.sdk.verticalScreen.hq.doc.model.DM_Document;
import com.nj.wellsign.young.verticalScreen.hq.manager.common.AppTaskResult;
import com.nj.wellsign.sdk.core.bean.TextDefaultShowInfo;
import com.nj.wellsign.sdk.core.floatingeditor.EditorViewConfig;
import com.nj.wellsign.young.wellsignsdk.floatingeditor.FloatEditorActivity;
import sdk.net.http.client.request.callback.FileDownloadCallback;
import java.util.stream.Collectors;
import android.util.AttributeSet;

/**
 * Implements EditorEventListener and HandWriterListener so the overlay reports strokes, long
 * presses, touches and selection changes back to this view; several of those callbacks at the end
 * have empty bodies and only satisfy the interfaces.
 */
public class WSPDFView extends RelativeLayout implements EditorEventListener,
        HandWriterView.HandWriterListener {

    /**
     * Same text as the "extra_file_id" literal that the insert methods put on their intents and
     * that dispatchActivityResult compares with mFileId.
     */
    public static final String EXTRA_FILE_ID = "extra_file_id";
    /**
     * These hold the same values as the literals 1004 and 1002 that the insert methods pass to
     * startActivityForResult and that dispatchActivityResult switches on.
     */
    private static final int REQUEST_ADDSIGN = 1004;
    private static final int REQUEST_PICK_IMAGE = 1002;
    /**
     * Static, so the alignment of the last newly created text annotation is shared by every
     * instance and is handed to FloatEditorActivity as the starting alignment in
     * insertTextWidget(float, ...).
     */
    private static int mEditalign;
    private PDFViewEventCallback mCallback;
    private File mCameraFile;
    Context mContext;
    private float mCurPosY;
    /**
     * Count of ten-page thumbnail batches already loaded; batch n covers page indexes 10n to
     * 10n+9, so after two batches it is 2 and the next load asks for pages 20 to 29.
     */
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
    /**
     * Pending thumbnail load requests. Only the change from 0 to 1 starts loadMoreThumb; each
     * finished batch decrements it on the UI thread and starts another batch while it is still
     * above zero, so bursts of scroll events turn into batches run one after another.
     */
    private int mLoadingPdfBitmapRequset;
    private DV_PageContainer mPageContainer;
    /**
     * Centre of the doc viewer layout, refreshed by pageContinerOnLayoutChangeListener; a zero
     * coordinate means it has not been measured yet, and getPdfCenterPosition and getShowViewWidth
     * then fall back to the screen centre.
     */
    private PointF mPdfCenterPosition;
    private RectF mPdfDisplayRect;
    /**
     * Reading document for pages, sizes and the signature metadata; opened lazily by
     * initMupdfDocument and reopened by switchMupdfDocument.
     */
    Document mPdfDocument;
    /**
     * Separate writable document used only for metadata writes and solidifying; solidAndReopenDoc
     * destroys it and sets it back to null in its finally block.
     */
    private Document mPdfDocumentForSolid;
    private float mPosY;
    Display mRead;
    private SignInfoAdapter mSignInfoAdapter;
    private RelativeLayout mSignInfoRootView;
    VerticalThumbAdapter mThumbAdapter;
    private RecyclerView mThumbRecycleView;
    /**
     * Stored by the openFile overloads that take an OpenFileCallBack, replacing any callback from
     * an earlier open.
     */
    OpenFileCallBack openCallBack;
    /**
     * Set by insertSign(float, ...) and read by the request-1004 branch of dispatchActivityResult
     * to place and size the returned signature; insertSign() clears it so that branch uses the
     * long-press point or the view centre instead.
     */
    private SignInsertPosition signInsertPosition;

    /**
     * Page count of the current file, taken from SignFileInfo.getPageTotal when a file is opened
     * or switched and passed along with every onPageIndexChanged call.
     */
    private int totalPageNum = 0;
    /**
     * Page layout mode passed to DM_FileDescriptor and closeAndOpenDocument; applyOpenStyle,
     * openOfflineFile, openFile(String, int) and switchReaderTurnPageMode only ever store 2 or 6.
     */
    private int mLayout = 2;

    static {
        // Runs once when the class loads and registers the default footer creator for
        // SmartRefreshLayout, so layouts created afterwards, including the thumbnail strip's
        // pull-to-load footer, get a ClassicsFooter with a 20 dp icon on a light grey background.
        SmartRefreshLayout.setDefaultRefreshFooterCreator(new DefaultRefreshFooterCreator() {
            @Override
            public RefreshFooter createRefreshFooter(Context context, RefreshLayout layout) {
                ClassicsFooter footer = new ClassicsFooter(context).setDrawableSize(20f);
                footer.setBackgroundColor(Color.parseColor("#E0E0E0"));
                return footer;
            }
        });
    }

    /**
     * Keys of the metadata entries that saveSignInfo writes, one per SignInfo; getSignInfo
     * replaces this list with the one stored under "hqmetadatav1.0.0" when that entry is present.
     */
    private List<String> mSignInfoKeyList = new ArrayList<String>();
    /**
     * Final because SignInfoAdapter holds this same list; it is cleared and refilled in place
     * rather than replaced, and the adapter is notified on the UI thread afterwards.
     */
    private final List<SignInfo> mSignInfoList = new ArrayList<SignInfo>();
    /**
     * Re-entry guard for solidFile: set before the export starts and cleared on both the normal
     * and the exception path.
     */
    private boolean mIsSolidfing = false;

    /**
     * UndoManager.getInstance() supplies the instance; initView attaches it to this view's page
     * container and installs it as the overlay's graphics-modified listener.
     */
    private UndoManager mUndomgr = UndoManager.getInstance();

    /**
     * Backing list for VerticalThumbAdapter. destroyThumb sets it to null, so the loader thread
     * and every callback check it for null before touching it.
     */
    private List<VerticalThumbnailInfo> mThumbData = new ArrayList<VerticalThumbnailInfo>();

    private final int mPageSize = 10;
    /**
     * Starts true, so the autoLoadMore call in initPDFThumbView reaches addLoadMoreThumbRequest
     * and returns at once; no bitmaps are rendered until openThumbnailWidget first clears the
     * lock.
     */
    private boolean mLoadMoreLock = true;
    private boolean mStopRenderThumb = false;

    /**
     * Screen position of the doc viewer layout with the status bar height taken off y;
     * onShowGrahicsToolBar adds it to selection coordinates to place the toolbar dialog.
     */
    private Point offsetXY = new Point();

    int inputPasswordTimes = 0;
    /**
     * Set to true by exportFile; submitServerFinishAndReload skips the page container redraw while
     * it is true.
     */
    private boolean mServerNoReload = false;
    /**
     * mCommit2Server and mDestFilePath are both set by exportFile. solidAndReopenDoc uploads only
     * when mCommit2Server is true, and saves to mDestFilePath instead of overwriting mFilePath
     * when that path is not empty.
     */
    private boolean mCommit2Server = false;
    private String mDestFilePath = null;

    /**
     * Each constructor runs initView, which needs an Activity context because several methods
     * later cast mContext to Activity for runOnUiThread and startActivityForResult.
     */
    public WSPDFView(Context context) {
        super(context);
        initView(context);
    }

    private SwitchFileListener switchFileListener = null;

    /**
     * Position of the last long press with both coordinates positive; the next text, image or
     * signature insertion uses it instead of the default position and then sets it back to null.
     */
    private PointF longPressPointF = null;
    private LongPressListener longPressListener = null;

    /**
     * Called by the page container when scrolling passes the top or bottom of a file, and moves to
     * a neighbouring file in AppConfig.checkMap when the map holds at least two entries.
     */
    private ScrollTopOrBottomListener scrollTopOrBottomListener = new ScrollTopOrBottomListener() {
        @Override
        public void scrollResult(boolean isFooter) {
            if (AppConfig.checkMap == null || AppConfig.checkMap.size() < 2)
                return;
            // Neighbours come from the iteration order of checkMap. With keys A, B, C and current
            // file B, isFooter picks prevFileId A; otherwise the iterator is advanced once more
            // and nextFileId becomes C.
            Iterator iterator = AppConfig.checkMap.entrySet().iterator();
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
            // When the current file is the first key, prevFileId stays null and a footer scroll
            // does nothing; likewise the last file has no next key.
            if (isFooter && prevFileId != null) {
                final String finalId = prevFileId;
                switchFile(prevFileId, new WSCallBack() {
                    @Override
                    public void result(boolean isOpenSuccess, WSResult result) {
                        // switchFileListener learns the new id only after switchFile reports
                        // success, so a rejected or failed switch leaves the listener untouched.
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

    /**
     * Used as the filter in getSignInfo(int) for the non-solid list.
     */
    private static boolean isNotSolidObject(SignInfo info) {
        return !info.isSolidObject();
    }

    /**
     * Linear scan over mSignInfoList; loadMoreThumb calls it with a 0-based page index to set each
     * thumbnail's haveSavedData flag.
     */
    private boolean checkIfPageHaveSavedData(int pageIndex) {
        for (SignInfo info : mSignInfoList) {
            if (info.getPageNum() == pageIndex)
                return true;
        }
        return false;
    }

    private void addLoadMoreThumbRequest() {
        // While thumbnail loading is locked, requests are dropped rather than counted, so nothing
        // is queued before the strip is first opened.
        if (mLoadMoreLock) return;
        if (mThumbData != null && mThumbAdapter != null) {
            mLoadingPdfBitmapRequset++;
            // Only the first pending request starts a loader; later ones only raise the counter
            // and are handled when the running batch finishes.
            if (mLoadingPdfBitmapRequset == 1) {
                loadMoreThumb();
            }
        }
    }

    /**
     * Appends a blank page through the viewer's own MuPDF document at pageIndex and writes the
     * file with save, which also reopens it in the viewer.
     */
    private void addPage(int pageIndex) {
        Document mupdfDocument = mDocViewer.mDocOpt.mupdfDocument;
        // A4 page size in points
        mupdfDocument.createPage(new Rect(0f, 0f, 595.44f, 841.68f), 0, pageIndex, 1);
        save(mupdfDocument);
    }

    /**
     * Hides the graphics toolbar on any touch-down, and shows it again on touch-up when a
     * selected, enabled graphic exists and the overlay is not in the middle of moving graphics.
     */
    private void checkIfShowToolBar(MotionEvent event) {
        if (mGraphicsToolBar != null && mGraphicsToolBar.isShowing()) {
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                mGraphicsToolBar.dismiss();
            }
        }

        // Only an existing dialog is shown again here; a new dialog is built only by
        // onShowGrahicsToolBar.
        if (mHandWriteView != null && !mHandWriteView.isGraphicsMoving) {
            if (mGraphicsToolBar != null && !mGraphicsToolBar.isShowing()) {
                RotatableSelection selection = mHandWriteView.currentSelectedGraphics;
                if (selection != null && selection.enabled && event.getAction() == MotionEvent.ACTION_UP) {
                    mGraphicsToolBar.show();
                }
            }
        }
    }

    /**
     * Sets mStopRenderThumb, recycles every thumbnail bitmap that is not already recycled, clears
     * the list and drops the adapter; any exception is printed and swallowed so teardown in
     * destroyView goes on.
     */
    private void destroyThumb() {
        try {
            mStopRenderThumb = true;
            if (mThumbData != null) {
                for (VerticalThumbnailInfo thumbInfo : mThumbData) {
                    if (thumbInfo.showBitmap != null && !thumbInfo.showBitmap.isRecycled()) {
                        thumbInfo.showBitmap.recycle();
                    }
                }
                mThumbData.clear();
            }
            if (mThumbAdapter != null) mThumbAdapter.notifyDataSetChanged();
            if (mThumbRecycleView != null) mThumbRecycleView.clearOnScrollListeners();
            // After this both fields are null, and the loader thread, the LastCall callback and
            // the click listener all return early on that null check.
            mThumbData = null;
            mThumbAdapter = null;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Hashes the file at mFilePath; initSWPSignDataIfExists compares the result with the fileMD5
     * saved in the side file.
     */
    private String getFileMD5() {
        File file = new File(mFilePath);
        return getFileMD5s(file);
    }

    private static String getFileMD5s(File file) {
        // Returns null for a path that is not a regular file and for any read or digest exception.
        if (!file.isFile()) {
            return null;
        }
        // Feeds the digest in 1024-byte chunks, so the whole file is never held in memory at once.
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

    /**
     * Drops the last extension: "/a/b.pdf" gives "/a/b" and "/a/b.c.pdf" gives "/a/b.c"; null,
     * empty or dot-less input gives "".
     */
    private static String getFileNameNoEx(String filename) {
        if (filename != null && filename.length() > 0) {
            int dot = filename.lastIndexOf('.');
            if (dot > -1 && dot < filename.length()) {
                return filename.substring(0, dot);
            }
        }
        return "";
    }

    /**
     * Falls back to the screen centre when either coordinate is still zero, and returns a new
     * PointF so callers such as insertSeal can convert it in place without moving the stored
     * centre.
     */
    private PointF getPdfCenterPosition() {
        if (mPdfCenterPosition.x == 0 || mPdfCenterPosition.y == 0) {
            mPdfCenterPosition = new PointF(mContext.getResources().getDisplayMetrics().widthPixels / 2f, mContext.getResources().getDisplayMetrics().heightPixels / 2f);
        }
        return new PointF(mPdfCenterPosition.x, mPdfCenterPosition.y);
    }

    /**
     * Recomputes the screen offset, the centre point and the display rect each time the page
     * container is laid out, and pushes them to the overlay and the container so their coordinate
     * conversions match the current size.
     */
    private final View.OnLayoutChangeListener pageContinerOnLayoutChangeListener = new View.OnLayoutChangeListener() {
        @Override
        public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
            Display display = mRead;
            // Skips the update until the Display and its main frame's doc viewer layout exist.
            if (display == null || display.getMainFrame() == null || display.getMainFrame().mDocViewerLayout == null)
                return;
            int[] location = getLocation(display.getMainFrame().mDocViewerLayout);
            final int statusBarHeight = getStatusBarHeight(mContext);
            // getLocation gives screen coordinates; the status bar height is taken off y so
            // offsetXY matches the coordinates the toolbar dialog uses.
            offsetXY = new Point(location[0], location[1] - statusBarHeight);
            mPdfCenterPosition = new PointF(mRead.getMainFrame().mDocViewerLayout.getWidth() / 2f, mRead.getMainFrame().mDocViewerLayout.getHeight() / 2f);
            // Uses this view's own bounds in its parent, not the doc viewer layout's bounds.
            mPdfDisplayRect = new RectF(getLeft(), getTop(), getRight(), getBottom());
            // The page container only gets the new centre when the overlay exists, which initView
            // ensures before it adds this listener.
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

    /**
     * A first tap on a list item selects it and zooms to the signature rectangle; tapping the
     * already selected item returns to the plain page and clears the selection.
     */
    AdapterView.OnItemClickListener signInfoItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            if (position != mSignInfoAdapter.getSelectedPosition()) {
                mSignInfoAdapter.setSelectedPosition(position);
                mSignInfoAdapter.notifyDataSetChanged();
                SignInfo signInfo = (SignInfo) mSignInfoAdapter.getItem(position);
                int page = signInfo.getPageNum();
                // The RectX overload computes a zoom and offset so the signature fills the view
                // and marks it with the red rectangle.
                jumpToPage(page, signInfo.getSignPosition());
            } else {
                int page = ((SignInfo) mSignInfoAdapter.getItem(position)).getPageNum();
                // gotoPosition with the page only resets the zoom that the first tap applied.
                mPageContainer.gotoPosition(page);
                mPageContainer.run();
                mSignInfoAdapter.setSelectedPosition(-1);
                mSignInfoAdapter.notifyDataSetChanged();
            }
        }
    };

    /**
     * Receives text from TextEditorActivity and FloatEditorActivity: it updates the selected text
     * annotation when there is one, otherwise it builds a new annotation on the current page.
     */
    private final TextEditorCallback editorCallback = new TextEditorCallback() {
        @Override
        public void onAttached(ViewGroup parent) {

        }

        @Override
        public void onSubmit(String text, int fontColor, int align) {
            // Empty text makes no change, so submitting blank text neither creates an annotation
            // nor clears an existing one.
            if (StringUtils.isEmpty(text)) {
                return;
            }
            // Only an enabled TextAnnotation counts as being edited; any other selection falls
            // through to creating a new annotation.
            if (mHandWriteView.currentSelectedGraphics != null && mHandWriteView.currentSelectedGraphics.enabled &&
                    mHandWriteView.currentSelectedGraphics instanceof TextAnnotation) {
                TextAnnotation annotation = (TextAnnotation) mHandWriteView.currentSelectedGraphics;
                annotation.text = text;
                annotation.setTextColor(fontColor);
                annotation.setAlignment(align);
                if (AppConfig.signLayout != null) {
                    // Annotations marked skipScaling, such as the date stamps built by the
                    // toolbar, keep their size when their text changes.
                    if (!annotation.skipScaling) {
                        final int currentPageIndex = mDocViewer.getCurrentPageIndex();
                        DV_PageView pageView = mDocViewer.getPageView(currentPageIndex);
                        mDocViewer.mDocOpt.mupdfDocument.loadPage(currentPageIndex).destroy();

                        // The layout values are fractions: with getWidthSize 0.3 and a page view
                        // 1000 px wide, widthSize is 300 px; the font size is a fraction of the
                        // screen width, not of the page.
                        float widthSize = AppConfig.signLayout.getWidthSize() * pageView.getWidth();
                        float fontSize = AppConfig.signLayout.getFontSize() * mContext.getResources().getDisplayMetrics().widthPixels;
                        annotation.fitToSize(widthSize, fontSize);
                    }
                }
                mPageContainer.run();
                // Reports the change with update set to true; onGraphicsChanged has an empty body
                // in this class.
                onGraphicsChanged(mHandWriteView.indexPage, true);
            } else {
                // Remembered statically so the next insertTextWidget(float, ...) opens the
                // floating editor with this alignment.
                mEditalign = align;
                TextAnnotation ta = null;
                int currentPageIndex = mDocViewer.getCurrentPageIndex();
                DV_PageView pageView = mDocViewer.getPageView(currentPageIndex);
                // A long press wins over every other placement and uses a fixed 300 by 120 box at
                // the pressed point.
                if (longPressPointF != null) {
                    ta = new TextAnnotation(new PointF(longPressPointF.x, longPressPointF.y), new PointF(300, 120), text, fontColor, align, pageView, mContext);
                    longPressPointF = null;
                } else {
                    if (AppConfig.signLayout != null) {
                        Page page = mDocViewer.mDocOpt.mupdfDocument.loadPage(currentPageIndex);
                        float pdfWidth = page.getPdfWidth();
                        float pdfHeight = page.getPdfHeight();
                        page.destroy();
                        float widthSize = AppConfig.signLayout.getWidthSize() * pageView.getWidth();
                        float fontSize = AppConfig.signLayout.getFontSize() * mContext.getResources().getDisplayMetrics().widthPixels;
                        // The configured position is a fraction of the page. For a page of 595 by
                        // 842 points with getX 0.1 and getY 0.2, x is 59.5 and y is 842 - 168.4 =
                        // 673.6 before conversion.
                        float y = pdfHeight - pdfHeight * AppConfig.signLayout.getY();
                        float x = pdfWidth * AppConfig.signLayout.getX();

                        // Convert the configured PDF position into doc viewer coordinates
                        PointF docPoint = new PointF(x, y);
                        // The two conversions must run in this order: page coordinates to
                        // page-view pixels, then page-view pixels to doc viewer coordinates, which
                        // is the space the overlay works in.
                        pageView.docToPageViewPoint(docPoint);
                        pageView.pageViewToDocViewerPoint(docPoint);
                        ta = new TextAnnotation(text, fontColor, align, pageView, mContext, docPoint, widthSize, fontSize);
                    } else {
                        // With no long press and no configured layout, the annotation is centred
                        // in the viewer using the measured or screen-centre fallback.
                        ta = new TextAnnotation(getPdfCenterPosition(), new PointF(300, 120), text, fontColor, align, pageView, mContext);
                    }
                }
                // The overlay must know the page and be in IMAGE tool mode before add, otherwise
                // the annotation would be attached with whatever page and tool were set before.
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

    /**
     * Fetches server records for fileIds, works out which PDFs need downloading by comparing
     * stored files and MD5 values, downloads them in one batch and then opens the current file
     * through updateSignObjectAndOpen, reporting progress from 10 to 100.
     */
    private void getServerFileInfo(List<String> fileIds, int jumpPage, WSProgressCallBack callBack) {
        // Registers every id in the check map before the request, so scroll-based switching and
        // switchFile(String, WSCallBack) accept these files.
        SignDataConverter.initCheckMap(fileIds);
        Log.e("SDKO","pdf文件信息开始："+System.currentTimeMillis());
        SignUploader.getRemoteFileInfo(fileIds, AppConfig.signUser, new ResponseCallback() {
            @Override
            public void onFailure(Call call, Exception e) {
                if (callBack != null) {
                    callBack.result(false, new WSResult(-2, e.getMessage()));
                }
            }

            @Override
            public void onResponse(String res) {
                Log.e("SDKO","pdf文件信息结束："+System.currentTimeMillis());
                Log.e("sdko", "服务端文件信息" + res);
                ReturnObject returnObject = JSON.parseObject(res, ReturnObject.class);
                // A body that fastjson cannot turn into a ReturnObject is reported as error -3; a
                // non-zero code reports the server's message.
                if (returnObject == null) {
                    if (callBack != null) {
                        callBack.result(false, new WSResult(-3, "服务器出错"));
                        return;
                    }
                }
                if (returnObject.getCode() != 0) {
                    callBack.result(false, new WSResult(-3, returnObject.getMsg()));
                    return;
                }
                // simulateProgress moves the caller's progress from 10 to 20 once the file list
                // has arrived.
                DisplayUtils.simulateProgress(callBack, 10, 20);
                JSONObject jsonObject = JSONObject.parseObject(returnObject.getData().toString());
                JSONArray jsonArray = jsonObject.getJSONArray("signWebVOList");

                // The lists below stay parallel by index: urlList[i] is downloaded to
                // filePathList[i] and checked against md5List[i].
                if (jsonArray.size() > 0) {
                    List<String> urlList = new ArrayList<>(jsonArray.size());//要批量下载的url
                    List<String> filePathList = new ArrayList<>(jsonArray.size());//本地存储路径
                    List<String> md5List = new ArrayList<>(jsonArray.size());//md5
                    List<SignFileInfo> signFileInfoList = new ArrayList<>(jsonArray.size());//要更新到数据库中的数据，需要考虑不需要下载也要更新的情况
                    for (int i = 0; i < jsonArray.size(); i++) {
                        JSONObject infoItemObject = jsonArray.getJSONObject(i);
                        Boolean success = infoItemObject.getBoolean("success");
                        // One failed entry stops the whole open with -3 and that entry's message,
                        // even when other entries succeeded.
                        if (!success) {
                            if (callBack != null) {
                                callBack.result(false, new WSResult(-3, infoItemObject.getString("msg")));
                            }
                            return;
                        }
                        String fileId = infoItemObject.getString("fileId");
                        String fileMd5 = infoItemObject.getString("fileMd5");
                        String url = infoItemObject.getString("fileUrl");
                        String filename = infoItemObject.getString("filename");
                        String signature = infoItemObject.getString("signature");

                        //判断本地数据库是否有记录，有记录判断文件是否存在，文件存在再判断md5的变更，然后判断是否需要更新，最后判断是否是新插入的数据
                        SignFileInfo localSignFileInfo = SignObjectDao.queryFileInfoBySequenceId(mDbHelper, fileId, AppConfig.signUser.getUserId());
                        if (localSignFileInfo == null) {
                            localSignFileInfo = new SignFileInfo();
                            localSignFileInfo.setNewRecord(true);
                        }
                        localSignFileInfo.setUseFile(true);
                        // A download is needed when the row has no signer, no local path, or the
                        // stored file is gone.
                        if (StringUtils.isEmpty(localSignFileInfo.getSignerId()) || StringUtils.isEmpty(localSignFileInfo.getLocalFilePath()) || !FileUtil2.isFileExists(localSignFileInfo.getLocalFilePath())) {
                            //本地文件不存在，需要下载
                            localSignFileInfo.setAppId(AppConfig.appId);
                            localSignFileInfo.setOriginFileName(filename);
                            localSignFileInfo.setState(0);
                            localSignFileInfo.setSequenceId(fileId);
                            localSignFileInfo.setSignature(signature);
                            localSignFileInfo.setSignerId(AppConfig.signUser.getUserId());
                            // New files go to signFileDir + id + "/" + id + ".pdf", so for id "F1"
                            // the path is signFileDir/F1/F1.pdf; the folder is created first if
                            // missing.
                            String signIdFileDirPath = AppConfig.signFileDir + fileId + "/";
                            String savePath = signIdFileDirPath + fileId + ".pdf";
                            if (!FileUtil2.isFileExists(signIdFileDirPath))
                                FileUtil2.createDir(signIdFileDirPath);
                            localSignFileInfo.setLocalFilePath(savePath);
                            //加入需要下载列表
                            urlList.add(url);
                            filePathList.add(savePath);
                            md5List.add(fileMd5);
                        } else {
                            String localMd5 = FileCopyUtil.getFileMd5(localSignFileInfo.getLocalFilePath());
                            // An existing file is downloaded again over the same path only when
                            // its MD5 differs from the server's; the signature is refreshed in
                            // both cases.
                            if (localMd5.equals(fileMd5)) {
                                //本地文件已存在且md5一致，不需要下载
                                localSignFileInfo.setSignature(signature);
                            } else {
                                //md5不一致，更新
                                localSignFileInfo.setSignature(signature);
                                //加入需要下载列表
                                urlList.add(url);
                                filePathList.add(localSignFileInfo.getLocalFilePath());
                                md5List.add(fileMd5);
                            }
                        }
                        // Every entry is kept, downloaded or not, so the database is updated for
                        // all files in the batch.
                        signFileInfoList.add(localSignFileInfo);
                    }
                    if (urlList.size() > 0) {
                        SignFileDownloader.downloadAll(urlList, filePathList, md5List, new WSProgressCallBack() {
                            @Override
                            public void result(boolean success, WSResult result) {
                                Log.e("SDKO", "批量下载结果：" + success+"："+result.toString());
                                if (success) {
                                    callBack.onProgress(70);
                                    // After a download the jump index passed on is 0, while the
                                    // no-download branch passes jumpPage; updateSignObjectAndOpen
                                    // hands it to insertOrUpdateFileInfo.
                                    updateSignObjectAndOpen(signFileInfoList, 0, callBack);
                                } else {
                                    callBack.result(false, new WSResult(-2, "文件下载失败"));
                                }
                            }

                            @Override
                            public void onProgress(int progress) {
                                //下载进度映射到 20~70
                                callBack.onProgress(20 + (progress / 2));
                            }
                        });
                    } else {
                        // No download needed, so progress jumps from 20 to 70 and the database
                        // update starts at once.
                        DisplayUtils.simulateProgress(callBack, 20, 70);
                        updateSignObjectAndOpen(signFileInfoList, jumpPage, callBack);
                    }
                } else {
                    callBack.result(false, new WSResult(-3, "服务器出错"));
                }
            }
        });
    }

    /**
     * 获取用于显示pdf文件的view的中心点横坐标
     */
    private float getShowViewWidth() {
        // Same fallback as getPdfCenterPosition: zero in either coordinate means not yet measured,
        // so the screen centre is stored and its x returned.
        if (mPdfCenterPosition.x == 0 || mPdfCenterPosition.y == 0) {
            // 获取显示pdf的view的中心点
            mPdfCenterPosition = new PointF(
                    mContext.getResources().getDisplayMetrics().widthPixels / 2f,
                    mContext.getResources().getDisplayMetrics().heightPixels / 2f);
        }
        return mPdfCenterPosition.x;
    }

    /**
     * 获取 SignInfo 集合
     * <p>
     * 所需的元数据必须是 list 集合
     */
    final void getSignInfo() {
        // Rebuilds mSignInfoList from the reading document. initMupdfDocument opens the document
        // only when none is open, so after a switch this reads the new file only once
        // switchMupdfDocument has replaced the old document.
        initMupdfDocument();
        mSignInfoList.clear();
        // The "hqmetadatav1.0.0" entry holds a Base64-encoded JSON list of the per-signature
        // metadata keys that saveSignInfo wrote.
        String hqMetaData = (String) mPdfDocument.getMetadata().get("hqmetadatav1.0.0");

        if (!StringUtils.isEmpty(hqMetaData)) {
            // Decoded with Base64.DEFAULT, the same flag savePdfMetaData uses when encoding.
            String infos = new String(android.util.Base64.decode(hqMetaData.getBytes(), android.util.Base64.DEFAULT));
            mSignInfoKeyList = new Gson().fromJson(infos, new TypeToken<List<String>>() {
            }.getType());
        }

        List<SignInfo> signInfos = SignDataConverter.readAllSigns(mPdfDocument, AppConfig.filePassword);
        // Signatures read from the document come first, followed by any cached for
        // AppConfig.currentFileId. The list is cleared above, so repeated calls do not accumulate
        // entries.
        mSignInfoList.addAll(signInfos);

        List<SignInfo> effectiveSignInfos = AppConfig.signInfoMap.get(AppConfig.currentFileId);
        if (effectiveSignInfos != null && !effectiveSignInfos.isEmpty()) {
            mSignInfoList.addAll(effectiveSignInfos);
        }

        // 在调用时尝试刷新验签结果集
        if (mSignInfoAdapter != null) {
            ((Activity) mContext).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    mSignInfoAdapter.notifyDataSetChanged();
                    if (mSignInfoRootView.getVisibility() == VISIBLE) {
                        // When the list is open and the reload found nothing, the list is hidden
                        // and a toast is shown so an empty panel is not left on screen.
                        if (mSignInfoList.size() == 0) {    // 当前页面在显示验签信息时，并且返回的验签信息结果为0时
                            Toast.makeText(mContext, "暂无验签信息", Toast.LENGTH_SHORT).show();
                            mSignInfoRootView.setVisibility(GONE);
                        }
                    }
                }
            });
        }
    }

    // 获取状态栏的高度
    private int getStatusBarHeight(Context context) {
        if (context == null) {
            return 0;
        }
        int statusBarHeight = 0;
        // Reads the platform dimension named status_bar_height; a missing resource or a null
        // context gives 0, so offsets then use the raw screen position.
        int resourceId = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            statusBarHeight = context.getResources().getDimensionPixelSize(resourceId);
        }
        return statusBarHeight;
    }

    /**
     * Opens mPdfDocument only when it is null; an existing document is kept even if mFilePath has
     * changed, which is why the switch paths call switchMupdfDocument.
     */
    final void initMupdfDocument() {
        if (mPdfDocument == null) {
            mPdfDocument = Document.openDocument(mFilePath);
            // The password is tried only when the file needs one and AppConfig.filePassword is
            // set; otherwise the document stays locked.
            if (mPdfDocument.needsPassword()) {
                if (AppConfig.filePassword != null) {
                    mPdfDocument.authenticatePassword(AppConfig.filePassword);
                }
            }
        }
    }

    /**
     * Builds the signature list inside rl_sign_info: a HorizontalListView 110 dp high, 45 dp above
     * the bottom, backed by the shared mSignInfoList.
     */
    private void initPDFSignInfoView() {
        mSignInfoRootView = findViewById(R.id.rl_sign_info);
        SignInfoAdapter signInfoAdapter = new SignInfoAdapter(mContext, mSignInfoList);
        mSignInfoAdapter = signInfoAdapter;
        HorizontalListView hlistview = new HorizontalListView(mContext, null);
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, DisplayUtils.dip2px(mContext, 110));
        lp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
        lp.bottomMargin = DisplayUtils.dip2px(mContext, 45);
        hlistview.setVisibility(View.VISIBLE);
        hlistview.setLayoutParams(lp);
        hlistview.setAdapter(mSignInfoAdapter);
        mSignInfoAdapter.notifyDataSetChanged();
        hlistview.setOnItemClickListener(signInfoItemClickListener);
        mSignInfoRootView.addView(hlistview);

        // A touch anywhere on the panel's root closes it and consumes the event, so touches do not
        // reach the PDF while the panel is open.
        mSignInfoRootView.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                closeVerifySignWidget();
                return true;
            }
        });
    }

    // 初始化 pdf 的缩略图界面
    private void initPDFThumbView() {
        // Sets up the vertical thumbnail RecyclerView inside a SmartRefreshLayout with
        // pull-to-refresh off and load-more on; loading is driven by scrolling, by load-more and
        // by page changes.
        mThumbRecycleView = findViewById(R.id.rv_pdf_thumb);
        mLoadMoreRefresh = findViewById(R.id.pull_down_refresh);
        mLoadMoreRoot = findViewById(R.id.rl_refresh_root);
        mCurrentLoadMorePage = 0;
        mLoadMoreRefresh.setEnableRefresh(false);
        mLoadMoreRefresh.setEnableLoadMore(true);

        mThumbAdapter = new VerticalThumbAdapter(R.layout.item_sdko_pdf_thumb, mThumbData);
        LinearLayoutManager verticalLayout = new LinearLayoutManager(mContext);
        verticalLayout.setOrientation(LinearLayoutManager.VERTICAL);
        mThumbRecycleView.setAdapter(mThumbAdapter);
        mThumbRecycleView.setLayoutManager(verticalLayout);

        mThumbRecycleView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // Asks for another batch once the last visible item passes five items into the
                // latest batch: with one batch loaded the threshold is index 5, with two it is
                // index 15.
                if (verticalLayout.findLastVisibleItemPosition() > 10 * (mCurrentLoadMorePage - 1) + 5) {
                    addLoadMoreThumbRequest();
                }
            }
        });


        // LastCall receives the page index from scrollPDFThumbTo with a 500 ms value; its callback
        // posts the selection and scroll to the RecyclerView's thread.
        mLastCall = new LastCall(new LastCall.LastCallBack() {
            @Override
            public void call(final Object obj) {
                mThumbRecycleView.post(new Runnable() {
                    @Override
                    public void run() {
                        // Both the list and the adapter may have been dropped by destroyThumb by
                        // the time the posted work runs.
                        if (mThumbData != null && mThumbAdapter != null) {
                            selectPdfThumb((int) obj);
                            mThumbRecycleView.scrollToPosition((int) obj);
                        }
                    }
                });
            }
        }, 500L);

        mLoadMoreRefresh.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(RefreshLayout refreshLayout) {
                addLoadMoreThumbRequest();
            }
        });

        // A thumbnail tap clears every selection flag, marks the tapped one and jumps to that
        // page; the position equals the 0-based page index because batches are appended in page
        // order.
        mThumbAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, final int position) {
                if (mThumbData == null || mThumbAdapter == null) {
                    return;
                }
                for (VerticalThumbnailInfo data :
                        mThumbData) {
                    data.isSelected = false;
                }

                mThumbData.get(position).isSelected = true;
                jumpToPage(position);
                adapter.notifyDataSetChanged();
            }
        });

        // 此方法中已经调用了addLoadMoreThumbRequest()方法
        mLoadMoreRefresh.autoLoadMore();

        // Touching the strip's root closes it and consumes the event.
        mLoadMoreRoot.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                closeThumbnailWidget();
                return true;
            }
        });
    }

    /**
     * Restores handwriting saved next to the PDF in a file with the same name and a ".sign"
     * extension, for example /d/a.pdf gives /d/a.sign.
     */
    private void initSWPSignDataIfExists() {
        File signFile = new File(getFileNameNoEx(mFilePath) + ".sign");
        if (!signFile.exists()) {
            return;
        }

        Gson gson = new Gson();

        Map<String, Object> map = gson.fromJson(FileUtil2.readFile(getFileNameNoEx(mFilePath) + ".sign"), new TypeToken<Map<String, Object>>() {
        }.getType());
        // A file that Gson reads as null, or an overlay without a book, ends the restore with
        // nothing changed.
        if (map == null || mHandWriteView.getBook() == null) {
            return;
        }

        // Strokes are restored only when the saved fileMD5 matches the current file,
        // case-insensitively, so strokes saved for another version of the file are not applied.
        if (!((String) map.get("fileMD5")).equalsIgnoreCase(getFileMD5())) {
            return;
        }
        Map<String, List<String>> dataModels = (Map<String, List<String>>) map.get("strokeData");

        // 查询最大页码
        if (dataModels != null) {
            // Page keys are decimal strings. With keys "0", "3" and "5", maxIndex is 5, and when
            // page 5 is missing every missing index from 0 to 5 is added.
            int maxIndex = 0;
            for (String key : dataModels.keySet()) {
                if (Integer.parseInt(key) > maxIndex) {
                    maxIndex = Integer.parseInt(key);
                }
            }

            if (!mHandWriteView.getBook().hasPage(maxIndex)) {
                for (int i = 0; i < maxIndex + 1; i++) {
                    // 当当前页不存在时新建页码
                    if (!mHandWriteView.getBook().hasPage(i)) {
                        mHandWriteView.getBook().addPage(mHandWriteView.getBook().getCurrentPage(), i);
                    }
                }
            }

            // Each listed page's strokes are replaced, not merged, and JSON entries that
            // FountainPenStroke.fromJson returns as null are skipped.
            for (String key : dataModels.keySet()) {
                List<String> pageStrokes = dataModels.get(key);
                List<FountainPenStroke> pens = new ArrayList<>();
                for (String json : pageStrokes) {
                    FountainPenStroke p = FountainPenStroke.fromJson(json, gson);
                    if (p != null) {
                        pens.add(p);
                    }
                }

                mHandWriteView.getBook().getPage(Integer.parseInt(key)).strokes.clear();
                mHandWriteView.getBook().getPage(Integer.parseInt(key)).strokes.addAll(pens);
            }
        }
    }

    /**
     * 初始化视图
     */
    private void initView(Context p_context) {
        // Wires the view in a fixed order: inflate, create the Display for a random file id,
        // connect the overlay, viewer, page container and undo manager, call onCreate, then build
        // the thumbnail and signature panels and the layout and scroll listeners.
        mContext = p_context;
        View v = LayoutInflater.from(p_context).inflate(R.layout.ws_sdko_pdfview_root, this, true);
        App.instance().setApplicationContext(p_context);
        // This random id names the viewer's file slot and is put on every intent this view starts,
        // so dispatchActivityResult only takes results meant for this instance.
        mFileId = AppDmUtil.randomUUID("");
        mRead = (Display) App.instance().getRead((ViewGroup) v, mFileId);
        // When the frame has no overlay, initView returns early, and mDocViewer, mPageContainer
        // and both panels stay unset.
        if (mRead.getMainFrame().getOverlayView() == null) {
            return;
        }
        mHandWriteView = mRead.getMainFrame().getOverlayView();
        if (mHandWriteView == null) {
            return;
        }
        mDocViewer = (DV_DocViewer) mRead.getDocViewer();
        mDocViewer.setmHandwriteView(mHandWriteView);
        mHandWriteView.setUndoMgr(mUndomgr);
        mHandWriteView.initBookInfo();
        mHandWriteView.setOnInputListener(this);
        mHandWriteView.setCustomedOnTouchListener(this);
        mHandWriteView.setmDocViewer(mDocViewer);
        // The page container is taken as the viewer's first child.
        mPageContainer = (DV_PageContainer) mDocViewer.getChildAt(0);
        mUndomgr.attachPageContainer(mPageContainer);
        mHandWriteView.setOnGraphicsModifiedListener(mUndomgr);
        // onCreate runs after the overlay, viewer and undo manager are connected and before the
        // bitmap pool and page size callback are set.
        mRead.onCreate((Activity) mContext, null);
        mHandWriteView.setBitmapPool(Glide.get(mContext).getBitmapPool());
        mHandWriteView.setPageContainer(mPageContainer);
        mHandWriteView.setPageSizeTaskCallback();

        // Every page change from the overlay moves the thumbnail selection and is passed to the
        // client callback together with totalPageNum.
        mHandWriteView.pageIndexChangedCallback = new PageIndexChangedCallback() {
            @Override
            public void onPageIndexChanged(int page) {
                scrollPDFThumbTo(page);

                if (mCallback != null) {
                    mCallback.onPageIndexChanged(page, totalPageNum);
                }
            }
        };

        // 增加缩略图的选择
        initPDFThumbView();
        // 增加验签信息选择
        initPDFSignInfoView();

        // The layout listener is added here and removed again in destroyView.
        addPageContainerSizeChangedListener();

        addPageContainerScrollListener();
    }

    /**
     * Sets each row's page count from its local PDF (opened with an empty password), then inserts
     * rows flagged as new and updates the rest by signer id.
     */
    private void insertOrUpdateFileInfo(List<SignFileInfo> fileInfoList, int pageIndex) {//插入或更新数据库中的文件信息,需要考虑是否需要插入与更新不需要下载也需要更新数据库中的Usefile与signature
        for (SignFileInfo fileInfo : fileInfoList) {
            fileInfo.setPageTotal(WellSign.getFilePageCount(fileInfo.getLocalFilePath(), ""));
            if (fileInfo.isNewRecord()) {//新插入的，直接插入数据库
                SignObjectDao.insertSignFileInfo(mDbHelper, fileInfo);
            } else {//已经存在的，需要更新数据库中的Usefile与signature
                SignObjectDao.updateSignFileInfo(mDbHelper, fileInfo.getSignerId(), fileInfo);
            }
        }
    }

    /**
     * Zooms to a signature rectangle given in PDF points with a bottom-left origin, sets the red
     * highlight rectangle and moves the page container there.
     */
    private void jumpToPage(int pageIdx, RectX rectX) {
        mHandWriteView.dismissGraphicsToolBar(false);
        final int index = pageIdx;
        mHandWriteView.indexPage = index;

        initMupdfDocument();
        Page page = mPdfDocument.loadPage(index);
        DV_PageView pageView = mPageContainer.getOrCreatePage(index);
        float scale = 1.0f;
        float transX = 0;
        float transY = 0;
        RectF rf = null;
        if (page != null) {
            float pdfWidth = page.getPdfWidth();
            float pdfHeight = page.getPdfHeight();

            // The highlight rectangle flips y with pdfHeight - y, turning the bottom-up PDF
            // rectangle into the page's top-down coordinates.
            rf = new RectF(
                    rectX.getX(),
                    pdfHeight - rectX.getY(),
                    rectX.getX() + rectX.getWidth(),
                    pdfHeight - rectX.getY() - rectX.getHeight());

            float matchPageWidth = pageView.getMatchPageSize().x;
            float matchPageHeight = pageView.getMatchPageSize().y;
            // The factors convert PDF points to the page view's fitted size, for example a
            // 600-point page fitted to 1200 px gives xfactor 2.
            float xfactor = matchPageWidth / pdfWidth;
            float yfactor = matchPageHeight / pdfHeight;
            float pdfFactor = pdfWidth / pdfHeight;
            float signFactor = rectX.getWidth() / rectX.getHeight();
            // The default zoom makes the signature half the page size: a 100-point-wide rectangle
            // on a 600-point page gives scaleX 3; both values are capped at 10.
            float scaleX = pdfWidth / rectX.getWidth() / 2;
            float scaleY = pdfHeight / rectX.getHeight() / 2;
            if (scaleX > 10) {
                scaleX = 10;
            }
            if (scaleY > 10) {
                scaleY = 10;
            }
            // A rectangle wider in proportion than the page is fitted by width, otherwise by
            // height. For a 600 by 800 page and a 100 by 50 rectangle, 2 is above 0.75, the
            // cut-off 300 - 100 is positive, and scale becomes 3.
            if (signFactor > pdfFactor) {
                float cutOff = pdfWidth / 2 - rectX.getWidth();
                if (cutOff > 0) {
                    scale = scaleX;
                } else {
                    // When the rectangle is larger than half the page, the scale uses the smaller
                    // margin on either side: x 50 and width 400 on a 600-point page give remain 50
                    // and scale 600 / 500 = 1.2.
                    float remain = Math.min(rectX.getX(), pdfWidth - (rectX.getX() + rectX.getWidth()));
                    scale = pdfWidth / (remain * 2 + rectX.getWidth());
                }
            } else {
                float cutOff = pdfHeight / 2 - rectX.getHeight();
                if (cutOff > 0) {
                    scale = scaleY;
                } else {
                    float remain = Math.min(rectX.getY(), pdfHeight - (rectX.getY() + rectX.getHeight()));
                    scale = pdfHeight / (remain * 2 + rectX.getHeight());
                }
            }

            PointF signViewCenter = new PointF(
                    rectX.getX() + rectX.getWidth() / 2,
                    rectX.getY() + rectX.getHeight() / 2);
            PointF pageViewCenter = new PointF(
                    pdfWidth / 2,
                    pdfHeight / 2);

            // The offset moves the scaled centre of the signature to the page centre. With scale
            // 3, a centre at (150, 125) and a page centre at (300, 400), transX is -150 × xfactor
            // and transY is 25 × yfactor.
            PointF diffTrans = new PointF(signViewCenter.x * scale, signViewCenter.y * scale);
            transX = (pageViewCenter.x - diffTrans.x) * xfactor;
            transY = (pageViewCenter.y - diffTrans.y) * yfactor;
        }
        page.destroy();
        if (mPageContainer != null) {
            // A scale below 1 would shrink the page, so it is reset to 1 with no offset.
            if (scale < 1) {
                scale = 1f;
                transX = 0;
                transY = 0;
            }

            // Clears the overlay's canvas before the move so drawings from the old position are
            // not left behind.
            mHandWriteView.canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
            mPageContainer.setRedRect(rf);
            mPageContainer.gotoPosition(index, scale, transX, transY);

            mPageContainer.run();
        }
    }

    /**
     * Renders the next ten pages to bitmaps on a new thread and appends them on the UI thread; a
     * null bitmap list marks the end of the document.
     */
    private void loadMoreThumb() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                if (mThumbData != null && mThumbAdapter != null) {
                    // Requests the inclusive index range of the current batch: batch 2 asks for
                    // pages 20 to 29 at the 1 passed to getPDFBitmap.
                    List<Bitmap> pdfBitMap = WellSign.getInstance(mContext).getPDFBitmap(mCurrentLoadMorePage * 10, (mCurrentLoadMorePage + 1) * 10 - 1, 1, mFilePath);
                    if (pdfBitMap != null) {
                        // Thumbnail numbers are 1-based, so batch 2 is labelled 21 to 30, while
                        // checkIfPageHaveSavedData gets the 0-based index page - 1.
                        int page = (mCurrentLoadMorePage * 10) + 1;
                        final List<VerticalThumbnailInfo> loadedThumbs = new ArrayList<VerticalThumbnailInfo>();

                        for (Bitmap bitmap : pdfBitMap) {
                            boolean savedData = checkIfPageHaveSavedData(page - 1);
                            VerticalThumbnailInfo verticalThumbnailInfo = new VerticalThumbnailInfo();
                            verticalThumbnailInfo.showBitmap = bitmap;
                            verticalThumbnailInfo.pdfBackgroundBitmap = bitmap;
                            verticalThumbnailInfo.haveSavedData = savedData;
                            verticalThumbnailInfo.pageNum = page++;
                            // Stops without touching the counter when destroyThumb ran during
                            // rendering.
                            if (mThumbData == null) return;
                            loadedThumbs.add(verticalThumbnailInfo);
                        }
                        // The batch counter moves on the worker thread before the UI thread
                        // appends the items, so a new request picks the following range.
                        mCurrentLoadMorePage++;
                        ((Activity) mContext).runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (mThumbData != null && mThumbAdapter != null) {
                                    mThumbData.addAll(loadedThumbs);
                                    // Marks the viewer's current page as selected once enough
                                    // thumbnails exist; until then no thumbnail is marked.
                                    if (mDocViewer.getCurrentPageIndex() < mThumbData.size()) {
                                        for (int i = 0; i < mThumbData.size(); i++) {
                                            mThumbData.get(i).isSelected = false;
                                        }
                                        (mThumbData.get(mDocViewer.getCurrentPageIndex())).isSelected = true;
                                    }
                                    mThumbAdapter.notifyDataSetChanged();
                                    mLoadMoreRefresh.finishLoadMore();
                                }
                            }
                        });
                    } else {
                        ((Activity) mContext).runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                mLoadMoreRefresh.finishLoadMoreWithNoMoreData();
                            }
                        });
                    }
                    ((Activity) mContext).runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            mLoadingPdfBitmapRequset--;
                            if (mLoadingPdfBitmapRequset > 0) {
                                loadMoreThumb();
                            }
                        }
                    });
                }
            }
        }).start();
    }

    /**
     * Marks the page modified and stores its objects when the mark-pen count differs from the last
     * recorded count by at least AppConfig.changeThreshold, or when forced; with threshold 3, a
     * count of 5 and 8 mark pens it stores.
     */
    private void markPenObjectChange(boolean force) {
        SignPage page = mHandWriteView.getPage();
        page.setModified(true);
        boolean isChanged = Math.abs(page.getMarkPenCount() - page.markPens.size()) >= AppConfig.changeThreshold ? true : false;
        if (isChanged || force) {
            mHandWriteView.storeCurrentPageSignObject();
        }
    }

    /**
     * Describes the file for the viewer (layout, view id, path and open type 1) and posts the open
     * to the page container's queue, so it runs on the UI thread after the current work.
     */
    private void openDocument(String filePath) {
        DM_FileDescriptor fileDescriptor = new DM_FileDescriptor();
        fileDescriptor.mLayout = mLayout;
        fileDescriptor.mFileId = mFileId;
        fileDescriptor.mFilePath = filePath;
        fileDescriptor.mDocOpenType = 1;
        final DM_FileDescriptor fFileDescriptor = fileDescriptor;
        mPageContainer.post(new Runnable() {
            @Override
            public void run() {
                mDocViewer.openDocument(fFileDescriptor);
                mRead.getMainFrame().mOverlayView.updatePage();
            }
        });
    }

    /**
     * 打开文件
     */
    @Deprecated
    final void openFile(String filePath) {
        // The path is stored first because openDocument, initSWPSignDataIfExists and the later
        // save and reload methods all read mFilePath.
        mFilePath = filePath;

        openDocument(filePath);
        // The side-file strokes are read right away, while the document open itself is still
        // waiting in the posted runnable.
        initSWPSignDataIfExists();
    }

    private void resetPdfPositionState() {
        mRead.getMainFrame().mDocViewerLayout.post(new Runnable() {
            @Override
            public void run() {            }
        });
    }
    /**
     * 重置状态
     *
     * @param reload   是否需重新重载批注
     */
    private void resetState(String filepath, boolean reload) {
        // Used after a file switch or page append: it stores the path, optionally wipes every
        // overlay page, restarts the thumbnail list from batch 0, reloads signature info and
        // reports page 0 before thumbnail loading starts again.
        mStopRenderThumb = true;
        mFilePath = filepath;
        // With reload, each book page is marked modified and loses its strokes and transient
        // items, and the canvas is cleared, so annotations from the previous file are not drawn on
        // the new one.
        if (reload) {
            Canvas tempCanvas = mHandWriteView.canvas;
            if (tempCanvas != null) {
                tempCanvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
            }

            for (SignPage signPage : mHandWriteView.getBook().getPages()) {
                signPage.setModified(true);
                signPage.clearTransientItems();
                signPage.clearStrokes();
            }
        }
        mThumbData.clear();
        mCurrentLoadMorePage = 0;
        // initMupdfDocument only opens a document when none is open, so after a switch this still
        // sees the previous mPdfDocument until switchMupdfDocument runs.
        initMupdfDocument();
        mHandWriteView.setMuPdfDocument(mPdfDocument);
        getSignInfo();

        if (mCallback != null) {
            mCallback.onPageIndexChanged(0, totalPageNum);
        }
        scrollPDFThumbTo(0);
        // Rendering is allowed again before the new request, and the request is dropped if the
        // strip is still locked.
        mStopRenderThumb = false;
        addLoadMoreThumbRequest();
    }

    /**
     * Writes the document to tmpwellsign.pdf in the same folder, deletes the original and renames
     * the temp file over it, for example /d/f.pdf through /d/tmpwellsign.pdf, then reopens the
     * file in the viewer and reports page 0.
     */
    private void save(Document mPdfDocument) {
        String sourceFilePath = mFilePath;
        String destFilePath = mFilePath.substring(0, mFilePath.lastIndexOf("/")) + "/tmpwellsign.pdf";

        mPdfDocument.save(destFilePath, "compress,compress-images,compress-fonts,incremental");
        File dirFile = new File(sourceFilePath);
        dirFile.delete();
        File srcFile = new File(destFilePath);
        srcFile.renameTo(new File(sourceFilePath));
        mRead.closeAndOpenDocument(mFilePath, false, mLayout);
        mPageContainer.run();
        if (mCallback != null) {
            mCallback.onPageIndexChanged(0, totalPageNum);
        }
        scrollPDFThumbTo(0);
    }

    /**
     * Stores value under key in the writable document as Base64 text; Base64.DEFAULT inserts line
     * breaks, which the matching Base64.DEFAULT decode in getSignInfo accepts.
     */
    private void savePdfMetaData(String key, String value) {
        if (mPdfDocumentForSolid == null) {
            // A second document is opened lazily for metadata writes and solidifying. An encrypted
            // file is unlocked only when AppConfig.filePassword is set.
            mPdfDocumentForSolid = Document.openDocument(mFilePath);
            //            检查被加密的PDF文件
            if (mPdfDocumentForSolid.needsPassword() == true) {
                if (AppConfig.filePassword != null) {
                    mPdfDocumentForSolid.authenticatePassword(AppConfig.filePassword);
                }
            }
        }
        String encodeValStr = Base64.encodeToString(value.getBytes(), Base64.DEFAULT);
        mPdfDocumentForSolid.editMetadata(key, encodeValStr);
    }

    /**
     * Turns every book page with items into SignInfo entries, writes each as its own metadata
     * entry with a new key, then writes the full key list under "hqmetadatav1.0.0"; saving the
     * changes to disk happens later in solidAndReopenDoc.
     */
    private void saveSignInfo() {
        // Without a signer, the entries are attributed to a placeholder user so buildSignInfos
        // always has one.
        if (AppConfig.signUser == null) {
            AppConfig.signUser = new SignUser("unKnown", "unKnown", "unKnown");
        }
        if (mPdfDocumentForSolid == null) {
            mPdfDocumentForSolid = Document.openDocument(mFilePath);
//            检查被加密的PDF文件
            if (mPdfDocumentForSolid.needsPassword() == true) {
                if (AppConfig.filePassword != null) {
                    mPdfDocumentForSolid.authenticatePassword(AppConfig.filePassword);
                }
            }
        }
        Page page = null;
        int pageIndex = 0;
        Gson gson = new Gson();

        float pdfHeight = 0;
        // Book pages map to PDF pages by position, so pageIndex must advance for every book page,
        // which the finally block ensures even for skipped pages.
        for (SignPage signPage : mHandWriteView.getBook().getPages()) {
            try {
                if (false == signPage.hasItems()) {
                    continue;
                }
                page = mPdfDocumentForSolid.loadPage(pageIndex);
                if (page == null) {
                    continue;
                }
                pdfHeight = page.getPdfHeight();

                // Both builders need the page height, which they use to turn overlay coordinates
                // into the PDF's bottom-up system; the stroke entry is added last when present.
                List<SignInfo> signInfoList = signPage.buildSignInfos(pdfHeight, pageIndex, AppConfig.signUser);
                SignInfo _strokeSignInfo = signPage.createStrokeSignInfo(pdfHeight, pageIndex, AppConfig.signUser);
                if (_strokeSignInfo != null) {
                    signInfoList.add(_strokeSignInfo);
                }
                if (signInfoList.size() > 0) {
                    for (SignInfo temp : signInfoList) {
                        // A new key per entry keeps entries from several calls apart, since the
                        // key list keeps growing across solidifications and is saved whole each
                        // time.
                        String key = DisplayUtils.generateTimestampId();
                        savePdfMetaData(key, gson.toJson(temp));
                        mSignInfoKeyList.add(key);
                        mSignInfoList.add(temp);
                    }
                }
            } catch (Exception exp) {
                exp.printStackTrace();
            } finally {
                // each page of the book maps to the next PDF page, also when skipped
                pageIndex++;
            }
        }
        savePdfMetaData("hqmetadatav1.0.0", gson.toJson(mSignInfoKeyList));
        ((Activity) mContext).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mSignInfoAdapter.notifyDataSetChanged();
            }
        });
    }

    /**
     * 本地路径filePath在当前签批人名下的文件记录；没有时新建一条（12位序号，页数从文件读取）存入数据库
     */
    private SignFileInfo findOrAddFileInfo(String filePath, String password) {
        // The lookup is by local path and signer, so one path opened by two signers gets two rows;
        // a new row receives a random 12-character sequence id that callers use as
        // AppConfig.currentFileId.
        SignFileInfo fi = SignObjectDao.queryFileInfoByLocalPath(mDbHelper, filePath, AppConfig.signUser.getUserId());
        if (fi == null) {
            int pageCount = WellSign.getFilePageCount(filePath, password);
            fi = new SignFileInfo();
            fi.setLocalFilePath(filePath);
            fi.setSelected(AppConfig.defaultSelected);
            fi.setSequenceId(DisplayUtils.randomString(12));
            fi.setSignerId(AppConfig.signUser.getUserId());
            fi.setPageTotal(pageCount);
            SignObjectDao.insertSignFileInfo(mDbHelper, fi);
        }
        return fi;
    }

    /**
     * 回到第0页：缩略图栏与回调立即更新，1秒后翻到该页
     */
    private void showFirstPage() {
        mHandWriteView.indexPage = 0;
        scrollPDFThumbTo(mHandWriteView.indexPage);
        if (mCallback != null) {
            mCallback.onPageIndexChanged(mHandWriteView.indexPage, totalPageNum);
        }
        // The jump runs after 1000 ms on a Handler created on the calling thread, while the
        // thumbnail and callback updates above happen at once.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                jumpToPage(0);
            }
        }, 1000);
    }

    /**
     * 只接受显示方式2与6，其余回调-4
     * @return 显示方式可用时为true
     */
    private boolean applyOpenStyle(int openStyle, WSCallBack callback) {
        if (openStyle == 2) {
            mLayout = 2;
        } else if (openStyle == 6) {
            mLayout = 6;
        } else {
            callback.result(false, new WSResult(-4, "错误的显示方式"));
            return false;
        }
        return true;
    }

    /**
     * Asks for another thumbnail batch when the page lies in the upper half of the last loaded
     * batch or the lower half of the next one. With two batches, page 16 is above 15 and below 25
     * so it requests; page 26 is not below 25 so it does not.
     */
    private void scrollPDFThumbTo(int i) {
        int loadMorePage = mCurrentLoadMorePage;
        if(i > (loadMorePage - 1)*10 + 5){
            loadMorePage++;
            if(i < loadMorePage*10 - 5){
                addLoadMoreThumbRequest();
            }
        }
        // The selection and scroll happen later through mLastCall, not directly here.
        mLastCall.call(Integer.parseInt(i + ""));

    }


    /**
     * Moves the selection flag to thumbnail i and refreshes about ten items around it instead of
     * the whole list.
     */
    private void selectPdfThumb(int i) {
        if (mThumbData.size() > i) {
            // 选中状态修改
            for (int ii = 0; ii < mThumbData.size(); ii++) {
                VerticalThumbnailInfo data = mThumbData.get(ii);
                if (data.isSelected) {
                    data.isSelected = false;
                }
            }
            mThumbData.get(i).isSelected = true;
            // 左值初算
            int rangeIndexLeft = i - 5;
            if (rangeIndexLeft < 0) {
                rangeIndexLeft = 0;
            }
            int rangeIndexCount = rangeIndexLeft + 10;
            if (rangeIndexCount > mThumbData.size() - 1) {
                rangeIndexCount = mThumbData.size();
            }

            mThumbAdapter.notifyItemRangeChanged(rangeIndexLeft, rangeIndexCount - rangeIndexLeft);
            Log.e("range ", "rangeLeft:" + rangeIndexLeft + " rangeCount:" + rangeIndexCount);
        } else {
            int selectPosition = -1;
            for (int ii = 0; ii < mThumbData.size(); ii++) {
                VerticalThumbnailInfo data = mThumbData.get(ii);
                if (data.isSelected) {
                    data.isSelected = false;
                    selectPosition = ii;
                }
            }
            if (selectPosition != -1) {
                mThumbAdapter.notifyItemChanged(selectPosition);
            }
        }
    }

    private void setPenType(int penType) {
        // Only the write and mark pens reach the handwriting view; other values do nothing.
        switch (penType) {
            case WellSign.HQ_PENTYPE_WRITE:
                mDocViewer.openCommentMode();
                mHandWriteView.setPenType(penType);
                break;
            // The erase and normal cases only change the viewer's mode; the overlay's pen type
            // stays as last set.
            case WellSign.HQ_PENTYPE_ERASE:
                mDocViewer.changeEraseMode();
                break;
            case WellSign.HQ_PENTYPE_NORMAL:
                mDocViewer.closeSignMode();
                break;

            case WellSign.HQ_PENTYPE_MARK:
                mDocViewer.openMarkPenMode();
                mHandWriteView.setPenType(penType);
                break;
        }

    }
    /**
     * 是否生成签批数据
     */
    private void signObjectChange(boolean force) {
        SignPage page = mHandWriteView.getPage();
        page.setModified(true);
        // Same rule as markPenObjectChange for fountain-pen strokes: with threshold 2, a stored
        // count of 4 and 6 strokes the page is stored; undo and eraser clean-up pass force to
        // always store.
        boolean isChanged = Math.abs(page.getFountainCount() - page.strokes.size()) >= AppConfig.changeThreshold ? true : false;
        if (isChanged || force) {
            mHandWriteView.storeCurrentPageSignObject();
        }
    }
    /**
     * Saves the solidified document and then uploads, cleans up or refreshes depending on
     * mDestFilePath and mCommit2Server; the writable document is destroyed in every case.
     */
    private void solidAndReopenDoc(WSProgressCallBack callBack) {
        int commitType = 0;
        try {
            // With no export path, the current file is overwritten through tmpwellsign.pdf in its
            // folder and reopened, with reloadFlag set so the overlay reloads its objects.
            if (TextUtils.isEmpty(mDestFilePath)) {
                String sourceFilePath = mFilePath;
                String destFilePath = mFilePath.substring(0, mFilePath.lastIndexOf("/")) + "/tmpwellsign.pdf";

                mPdfDocumentForSolid.save(destFilePath, "compress,compress-images,compress-fonts,incremental");
                File dirFile = new File(sourceFilePath);
                dirFile.delete();
                File srcFile = new File(destFilePath);
                srcFile.renameTo(new File(sourceFilePath));
                commitType = 0;
                mHandWriteView.reloadFlag = true;
                mRead.closeAndOpenDocument(mFilePath, mFileId, mLayout);

            } else {
                // With an export path, only a copy is written and the open file and its database
                // objects are left as they were.
                commitType = 1;
                mPdfDocumentForSolid.save(mDestFilePath, "compress,compress-images,compress-fonts,incremental");
            }

            if (mGraphicsToolBar != null && mGraphicsToolBar.isShowing()) {
                mGraphicsToolBar.dismiss();
            }
            // Uploading needs a database helper, a signer, a callback and commit mode from
            // exportFile; the upload reports the second half of the progress.
            if (mDbHelper != null && AppConfig.signUser != null && callBack != null && mCommit2Server) {
                SignFileInfo signFileInfo = SignObjectDao.queryFileInfoBySequenceId(mDbHelper, AppConfig.currentFileId, AppConfig.signUser.getUserId());
                if (signFileInfo != null) {
                    SignUploader.uploadFile(signFileInfo.getBuildNo(), mFilePath, AppConfig.currentFileId, new HttpUploader.UploadCallback() {


                        @Override
                        public void onFailure(Call call, Exception e) {
                            if (callBack != null) {
                                callBack.result(false, new WSResult(-3, e.getMessage()));
                            }
                        }

                        @Override
                        public void onResponse(String responseStr) {
                            ReturnObject returnObject = JSON.parseObject(responseStr, ReturnObject.class);
                            if (callBack != null) {

                                if (null == returnObject) {
                                    callBack.result(false, new WSResult(-3, "服务器出错"));
                                } else if (returnObject.getCode() != 0) {
                                    callBack.result(false, new WSResult(-3, returnObject.getMsg()));
                                } else {
                                    if (mDbHelper != null && AppConfig.signUser != null) {
                                        // After a successful upload the server-side objects for
                                        // this file and signer are deleted locally and the cache
                                        // is marked deleted.
                                        SignObjectDao.deleteServerObjects(mDbHelper, AppConfig.currentFileId, AppConfig.signUser.getUserId());
                                        SignObjectDao.markCacheDeleted(mDbHelper, AppConfig.currentFileId, AppConfig.signUser.getUserId());
                                    }
                                    JSONObject json = JSONObject.parseObject(returnObject.getData().toString());
                                    // Adds the local buildNo to the server's data before it goes
                                    // to the callback.
                                    json.put("buildNo", signFileInfo.getBuildNo());
                                    callBack.result(true, new WSResult(0, null, json));

                                }
                            }
                        }

                        @Override
                        public void onProgress(float f) {
                            // Upload progress fills 50 to 100: a reported fraction of 0.5 becomes
                            // (int)(25.0) + 50 = 75.
                            int progress = (int) (f * 100 * 0.5) + 50;
                            Log.e("SDKO", "上传进度" + progress);
                            callBack.onProgress(progress);
                        }
                    });
                }
            } else {
                if (callBack != null) {
                    // Without upload, local objects are deleted only after an in-place save,
                    // because the overwritten PDF now contains them; an exported copy keeps them.
                    if (mDbHelper != null && AppConfig.signUser != null && commitType == 0) {
                        SignObjectDao.deleteObjectsBySignerFile(mDbHelper, AppConfig.currentFileId, AppConfig.signUser.getUserId());
                    }
                    refreshView();
                    callBack.result(true, new WSResult(0, null));
                }
            }
            // The client is told page 0 and the thumbnails move to 0 on every path that did not
            // throw.
            if (mCallback != null) {
                mCallback.onPageIndexChanged(0, totalPageNum);
            }
            scrollPDFThumbTo(0);
        } catch (Exception e) {
            e.printStackTrace();
            callBack.result(false, new WSResult(-7, "固化异常"));
        } finally {
            // Runs even after an exception, so the next metadata write or solidify opens a fresh
            // writable document.
            try {
                mPdfDocumentForSolid.destroy();
                mPdfDocumentForSolid = null;
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    }

    /**
     * 关闭缩略图栏
     */
    public void closeThumbnailWidget() {
        // Hides the strip and slides it out to the right by its own width over 500 ms.
        if (mLoadMoreRoot.getVisibility() == VISIBLE) {
            TranslateAnimation moveAnim = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 1, Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0);
            moveAnim.setDuration(500);
            mLoadMoreRoot.setVisibility(GONE);
            mLoadMoreRoot.setAnimation(moveAnim);
        }
    }

    //==================================================================================================================
    // Description 使用Mupdf重新打开和解析pdf文件
    // Return 无
    //==================================================================================================================
    private void switchMupdfDocument() {
        // Destroys the old reading document and opens mFilePath again, trying
        // AppConfig.filePassword when the file needs one.
        if (mPdfDocument != null) {
            mPdfDocument.destroy();
            mPdfDocument = null;
        }
        mPdfDocument = Document.openDocument(mFilePath);
        if (mPdfDocument.needsPassword()) {
            String password = AppConfig.filePassword;
            if (password != null) {
                mPdfDocument.authenticatePassword(password);
            }
        }
    }

    /**
     * 未授权时回调-5，未设置签批人时回调-6
     * @return 已授权且已设置签批人时为true
     */
    private static boolean checkAccess(WSCallBack callback) {
        if (!WSAuthManager.isSdkoPermissionAccessFlag()) {
            callback.result(false, new WSResult(-5, "授权错误"));
            return false;
        }
        if (AppConfig.signUser == null) {
            callback.result(false, new WSResult(-6, "错误参数"));
            return false;
        }
        return true;
    }

    /**
     * 上传签名对象到服务器。
     */
    public void commitSignObject(final WSProgressCallBack callback) {
        // Returns quietly without a callback, because every error is reported through it.
        if (callback == null) {
            return;
        }

        if (!checkAccess(callback)) {
            return;
        }

        if (mDbHelper == null) {
            mDbHelper = new SignDbHelper(mContext, AppConfig.dbName);
        }
        // Temporary overlay objects are flushed first, so the submit also sees what was drawn
        // since the last store.
        mHandWriteView.unSaveTempObjStore(new WSProgressCallBack() {
            @Override
            public void result(boolean isSuccess, WSResult result) {
                DisplayUtils.simulateProgress(callback, 0, 10);
                WSPDFView.this.submitSignObjToServer(false, callback);
            }

            @Override
            public void onProgress(int current) {

            }
        });
    }

    /**
     * 提交签名数据
     *
     * @param callback 回调接口
     */
    public void commitFileUndoCache(boolean doNotGenerateCacheAfterEncryption, final WSProgressCallBack callback) {
        // Unlike commitSignObject, this submits without first flushing the overlay's temporary
        // objects and passes the caller's flag through to SignBatchSync.
        if (callback == null) {
            return;
        }

        if (!checkAccess(callback)) {
            return;
        }

        if (mDbHelper == null) {
            mDbHelper = new SignDbHelper(mContext, AppConfig.dbName);
        }
        submitSignObjToServer(doNotGenerateCacheAfterEncryption, callback);
    }

    /**
     * 提交数据到服务端
     */
    private void submitSignObjToServer(final boolean doNotGenerateCacheAfterEncryption, final WSProgressCallBack callback) {
        // Sends the active objects of every changed file with a signature to the server in one
        // batch and reports the SignInfo entries built for each file id.
        Log.e("SDKO", "提交数据到服务端 数据准备开始：" + System.currentTimeMillis());
        if (AppConfig.changedFiles != null && AppConfig.changedFiles.size() > 0) {
            int size = AppConfig.changedFiles.size();
            final List<List<SignObjToServer>> signObjList = new ArrayList<>(size);
            final List<Map<String, String>> mSignObjectIDMap = new ArrayList<>(size);
            final List<SignFileInfo> signFileList = new ArrayList<>(size);
            final Map<String, List<SignInfo>> fileInfoMap = new HashMap<>();
            for (String fileID : AppConfig.changedFiles.keySet()) {
                SignFileInfo fileInfo = SignObjectDao.queryFileInfoBySequenceId(mDbHelper, fileID, AppConfig.signUser.getUserId());
                // Files without a stored row or without a signature are skipped.
                if (fileInfo == null || TextUtils.isEmpty(fileInfo.getSignature())) {
                    continue;
                }
                Document document = Document.openDocument(fileInfo.getLocalFilePath());
                List<SignObjectRecord> signObjDBList = SignObjectDao.queryActiveObjects(mDbHelper, fileID, AppConfig.signUser.getUserId());
                if (signObjDBList.size() == 0) {
                    document.destroy();
                    continue;
                }
                List<SignObjToServer> serverObjsAllPage = new ArrayList<>(16);
                HashMap<String, String> mSignObjectIDMapforSingle = new HashMap<>();

                //将每个签字对象转换为服务端的数据格式
                for (SignObjectRecord record : signObjDBList) {
                    // Records with empty content are skipped; each other record is converted
                    // against its own PDF page, which is loaded and destroyed around the call.
                    if (TextUtils.isEmpty(record.getContent())) {
                        continue;
                    }
                    Page page = document.loadPage(record.getPageNum());
                    ArrayList<SignObjToServer> serverObjs = new ArrayList<>(16);
                    SignDataConverter.appendServerObjects(mSignObjectIDMapforSingle, record, page, serverObjs);
                    serverObjsAllPage.addAll(serverObjs);
                    page.destroy();
                }
                document.destroy();
                Log.e("SDKO", "提交数据到服务端 数据准备结束：" + System.currentTimeMillis());
                // Only files that produced objects go into the batch, and the four collections
                // stay parallel: signFileList[i] goes with signObjList[i] and mSignObjectIDMap[i],
                // while fileInfoMap is keyed by file id for the result.
                if (serverObjsAllPage.size() > 0) {
                    List<SignInfo> signInfoList = new ArrayList<>(serverObjsAllPage.size());
                    for (SignObjToServer signObjToServer : serverObjsAllPage) {
                        SignInfo information = SignDataConverter.serverObjToSignInfo(signObjToServer);
                        // Every entry is stamped with the current signer and the current time from
                        // DateUtil.now, not with the record's original time.
                        information.setSignerName(AppConfig.signUser.getUserName());
                        information.setSignerID(AppConfig.signUser.getUserId());
                        information.setDesc(AppConfig.signUser.getDesc());
                        information.setSignDate(DateUtil.now());
                        signInfoList.add(information);
                    }
                    fileInfoMap.put(fileID, signInfoList);
                    signObjList.add(serverObjsAllPage);
                    mSignObjectIDMap.add(mSignObjectIDMapforSingle);
                    signFileList.add(fileInfo);
                }
            }
            // Preparing the data counts as progress 10 to 50.
            DisplayUtils.simulateProgress(callback, 10, 50);
            if (signObjList.size() > 0) {
                SignBatchSync.submitSignData(mDbHelper, signFileList, signObjList, mSignObjectIDMap, doNotGenerateCacheAfterEncryption, false, new WSProgressCallBack() {
                    @Override
                    public void result(boolean isSuccess, WSResult result) {
                        if (isSuccess) {
                            // On success the overlay reloads its page objects and redraws before
                            // the result is sent.
                            DisplayUtils.simulateProgress(callback, 90, 100);
                            mHandWriteView.refreshPageIndex();
                            mPageContainer.run();
                            callback.result(true, new WSResult(0, null, fileInfoMap));
                        } else {
                            callback.result(false, new WSResult(-3, result.getMessage(), result.getData()));
                        }
                    }

                    @Override
                    public void onProgress(int currentProgress) {

                    }
                });
            } else {
                // With nothing to send, progress runs to 100 and success is reported with no data.
                DisplayUtils.simulateProgress(callback, 50, 100);
                callback.result(true, new WSResult(0, null, null));
            }
        }
    }

    /**
     * 提交完成后刷新页面
     */
    private void submitServerFinishAndReload(WSProgressCallBack callback) {
        // Reloads overlay objects and reports progress 100 and success; the redraw is skipped
        // while exportFile has set mServerNoReload.
        mHandWriteView.refreshPageIndex();
        if (callback != null) {
            callback.onProgress(100);
        }
        if (!mServerNoReload) {
            mPageContainer.run();
        }
        if (callback != null) {
            callback.result(true, new WSResult(0, null, null));
        }
    }

    /**
     * 获取服务端文件信息，保存到本地后打开文件
     */
    private void updateLocalFileInfoAndOpen(final String fileId, final String filePath, final String pdfPassword, final WSProgressCallBack callback) {
        // Runs after openLocalFile's upload: fetches the server record for the new id, inserts a
        // local row pointing at the copied PDF and opens it, reporting progress 51 to 100.
        Log.e("SDKO", "本地上传 pdf文件信息开始：" + System.currentTimeMillis());
        List<String> fileIdList = new ArrayList<>(1);
        fileIdList.add(fileId);
        SignUploader.getRemoteFileInfo(fileIdList, AppConfig.signUser, new ResponseCallback() {
            @Override
            public void onFailure(Call call, Exception e) {
                if (callback != null) {
                    callback.result(false, new WSResult(-3, e.getMessage()));
                }
            }

            @Override
            public void onResponse(String response) {
                Log.e("SDKO", "pdf文件信息结束：" + System.currentTimeMillis());
                Log.e("sdko", "服务端文件信息" + response);
                ReturnObject object = JSON.parseObject(response, ReturnObject.class);
                if (object == null) {
                    if (callback != null) {
                        callback.result(false, new WSResult(-3, "服务器出错"));
                    }
                    return;
                }
                if (object.getCode() != 0) {
                    callback.result(false, new WSResult(-3, object.getMsg()));
                    return;
                }
                // Only the first record is read, because the request carries only one id.
                JSONArray jsonArray = JSONObject.parseObject(object.getData().toString()).getJSONArray("signWebVOList");
                if (jsonArray.size() > 0) {
                    JSONObject jsonObject = jsonArray.getJSONObject(0);
                    if (!jsonObject.getBoolean("success")) {
                        callback.result(false, new WSResult(-3, jsonObject.getString("msg")));
                        return;
                    }
                    String fileName = jsonObject.getString("filename");
                    String signature = jsonObject.getString("signature");
                    int buildNo = jsonObject.getIntValue("buildNo");
                    int filePageCount = WellSign.getFilePageCount(filePath, pdfPassword);
                    SignFileInfo fileInfo = new SignFileInfo();
                    fileInfo.setLocalFilePath(filePath);
                    fileInfo.setSignature(signature);
                    fileInfo.setSource(AppConfig.source);
                    fileInfo.setOriginFileName(fileName);
                    fileInfo.setBuildNo(buildNo);
                    fileInfo.setSequenceId(fileId);
                    fileInfo.setSignature(signature);
                    fileInfo.setSignerId(AppConfig.signUser.getUserId());
                    fileInfo.setPageTotal(filePageCount);
                    // Inserted unconditionally, since openLocalFile always produces a newly
                    // uploaded file id.
                    SignObjectDao.insertSignFileInfo(WSPDFView.this.mDbHelper, fileInfo);
                    DisplayUtils.simulateProgress(callback, 51, 90);
                    try {
                        // The open outcome is reported with the file id as result data; an open
                        // failure passes the error code as text with -2.
                        WSPDFView.this.openFile(fileInfo.getLocalFilePath(), pdfPassword, WSPDFView.this.mLayout, new OpenFileCallBack() {
                            @Override
                            public void result(boolean isSuccess, int errorCode) {
                                DisplayUtils.simulateProgress(callback, 91, 100);
                                if (isSuccess) {
                                    if (callback != null) {
                                        callback.result(true, new WSResult(0, null, fileId));
                                    }
                                } else {
                                    if (callback != null) {
                                        callback.result(false, new WSResult(-2, "" + errorCode));
                                    }
                                }
                            }
                        });
                    } catch (Exception e) {
                        e.printStackTrace();
                        callback.result(false, new WSResult(-8, e.getMessage()));
                    }
                } else {
                    callback.result(false, new WSResult(-3, "服务器出错"));
                }
            }
        });
    }

    /**
     * 获取签字对象后重新打开当前文件
     */
    private void updateSignObjectAndOpen(final List<SignFileInfo> signFileInfoList, int type, final WSProgressCallBack callback) {
        // Stores the file rows, syncs their sign objects from the server, then opens the file
        // whose sequence id equals AppConfig.currentFileId; success is reported only when the
        // overlay says rendering finished.
        insertOrUpdateFileInfo(signFileInfoList, type);
        SignBatchSync.updateSignObjects(mDbHelper, signFileInfoList, true, new WSProgressCallBack() {
            @Override
            public void result(boolean isSuccess, WSResult result) {
                if (!isSuccess) {
                    callback.result(false, new WSResult(-3, "签字对象获取失败"));
                    return;
                }
                DisplayUtils.simulateProgress(callback, 70, 90);
                try {
                    String path = "";
                    // If no row matches the current id, path stays empty and totalPageNum keeps
                    // its previous value.
                    for (SignFileInfo fileInfo : signFileInfoList) {
                        if (fileInfo.getSequenceId().equals(AppConfig.currentFileId)) {
                            WSPDFView.this.totalPageNum = fileInfo.getPageTotal();
                            path = fileInfo.getLocalFilePath();
                        }
                    }
                    mHandWriteView.reloadFlag = true;
                    // This one-shot callback clears itself and reports success or render failure;
                    // it must be set before openFile so the reload triggered by reloadFlag can
                    // call it.
                    mHandWriteView.hqNormalCallBack = new WellSign.HQNormalCallBack() {
                        @Override
                        public void onFinished(boolean finished) {
                            if (mHandWriteView != null) {
                                mHandWriteView.hqNormalCallBack = null;
                            }
                            DisplayUtils.simulateProgress(callback, 90, 100);
                            if (finished) {
                                if (callback != null) {
                                    callback.result(true, new WSResult(0, null, null));
                                }
                            } else {
                                if (callback != null) {
                                    callback.result(false, new WSResult(-8, "渲染文件失败"));
                                }
                            }
                        }
                    };
                    // Only a failed open is reported here, since a successful one reports through
                    // hqNormalCallBack.
                    WSPDFView.this.openFile(path, WSPDFView.this.mLayout, new OpenFileCallBack() {
                        @Override
                        public void result(boolean opened, int errorCode) {
                            if (!opened) {
                                if (callback != null) {
                                    callback.result(false, new WSResult(-2, "" + errorCode));
                                }
                            }
                        }
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                    callback.result(false, new WSResult(-2, e.getMessage()));
                }
            }

            @Override
            public void onProgress(int current) {

            }
        });
    }

    /**
     * 在文件末尾添加一页，并跳转到该页
     */
    public void appendPage() {
        // Adds an empty page to the book, the file and the viewer, then resets state; the one-shot
        // callback jumps to the new last page once rendering finishes.
        mHandWriteView.reloadFlag = true;
        mHandWriteView.hqNormalCallBack = new WellSign.HQNormalCallBack() {
            @Override
            public void onFinished(boolean isSuccess) {
                WSPDFView.this.jumpToPage(mPageContainer.getPageCount() - 1);
                if (mHandWriteView != null) {
                    mHandWriteView.hqNormalCallBack = null;
                }
            }
        };
        // The book page is inserted at the current page count, so it lines up with the PDF page
        // that addPage appends at the same index.
        mHandWriteView.getBook().insertPage(mPageContainer.getPageCount());
        WellSign.addPage(mFilePath, 1);
        addPage(mPageContainer.getPageCount());
        resetState(mFilePath, false);
    }

    public void clearCurrentPageWriteData() {
        // The toast only informs; clearing still runs and the page is still re-rendered.
        if (mHandWriteView.getPage().strokes.size() == 0 && mHandWriteView.getPage().markPens.size() == 0) {
            Toast.makeText(mContext, "页面暂无批注笔迹", Toast.LENGTH_SHORT).show();
        }
        // Strokes marked keep stay on the page; only the rest are removed.
        LinkedList<FountainPenStroke> list = new LinkedList<FountainPenStroke>();
        for (FountainPenStroke p : mHandWriteView.getPage().strokes) {
            if (!p.keep) {
                list.add(p);
            }
        }
        if (!list.isEmpty()) {
            try {
                mHandWriteView.getPage().strokes.removeAll(list);
                // The cached preview bitmap is recycled and dropped so renderPreview rebuilds it
                // without the removed strokes.
                if (mHandWriteView.getPage().preview != null && !mHandWriteView.getPage().preview.getBitmap().isRecycled()) {
                    mHandWriteView.getPage().preview.getBitmap().recycle();
                }
                mHandWriteView.getPage().preview = null;
                mHandWriteView.getPage().dirty = true;
                mHandWriteView.getPage().updateFountainCount(mHandWriteView.getPage().strokes.size());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        LinkedList<MarkPenStroke> list1 = new LinkedList<MarkPenStroke>();
        for (MarkPenStroke p : mHandWriteView.getPage().markPens) {
            if (!p.keep) {
                list1.add(p);
            }
        }
        if (!list1.isEmpty()) {
            try {
                mHandWriteView.getPage().markPens.removeAll(list1);
                if (mHandWriteView.getPage().preview != null && !mHandWriteView.getPage().preview.getBitmap().isRecycled()) {
                    mHandWriteView.getPage().preview.getBitmap().recycle();
                }
                mHandWriteView.getPage().preview = null;
                mHandWriteView.getPage().dirty = true;
                mHandWriteView.getPage().updateMarkPenCount(mHandWriteView.getPage().markPens.size());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // Removes this page's temporary database objects of types 3 and 7 for the current file and
        // signer, so the cleared strokes do not come back on reload.
        if (mDbHelper != null && AppConfig.signUser != null) {
            SignObjectDao.deleteTempObjectsOnPage(mDbHelper, AppConfig.currentFileId, AppConfig.signUser.getUserId(), mHandWriteView.indexPage, 3);
        }

        if (mDbHelper != null && AppConfig.signUser != null) {
            SignObjectDao.deleteTempObjectsOnPage(mDbHelper, AppConfig.currentFileId, AppConfig.signUser.getUserId(), mHandWriteView.indexPage, 7);
        }
        mHandWriteView.getPage().renderPreview((DV_PageView) null, (BitmapPool) null);
        mPageContainer.run();
        onGraphicsChanged(mHandWriteView.indexPage, false);
    }

    /**
     * Redo stores only when the change reaches the threshold, while undo below always stores, so
     * an undone state is always written.
     */
    public void SketchModeRedo() {
        mUndomgr.redo(mHandWriteView.indexPage);
        signObjectChange(false);
    }
    public void SketchModeUndo() {
        mUndomgr.undo(mHandWriteView.indexPage);
        signObjectChange(true);
    }

    /**
     * 将当前文件对应的数据从本地数据库删除
     */
    public void deleteCurrentFileLocalTempData() {
        // Deletes this file's cached objects for the current signer; the overlay's page index is
        // refreshed before the delete and the container redraws after it.
        mHandWriteView.refreshPageIndex();
        //清除本地数据库与当前文件有关的数据
        if (mDbHelper != null && AppConfig.signUser != null) {
            SignObjectDao.deleteCacheByFileId(mDbHelper, AppConfig.currentFileId, AppConfig.signUser.getUserId());
        }
        mPageContainer.run();
    }

    /**
     * 关闭验签信息栏
     */
    public void closeVerifySignWidget() {
        // Hides the signature list and slides it down by its own height over 500 ms.
        if (mSignInfoRootView != null && mSignInfoRootView.getVisibility() == VISIBLE) {
            TranslateAnimation moveAnim = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 1);
            moveAnim.setDuration(500);
            mSignInfoRootView.setVisibility(GONE);
            mSignInfoRootView.setAnimation(moveAnim);
        }
    }

    /**
     * 删除骑缝章
     */
    public boolean deleteRidingSeal(String fileID) {
        // Refuses and returns false while no file has been changed; fileID is passed to
        // deleteRidingSeal as the seal's identifier.
        if (AppConfig.changedFiles == null || AppConfig.changedFiles.size() == 0) {
            return false;
        }
        if (mDbHelper == null) {
            mDbHelper = new SignDbHelper(mContext, AppConfig.dbName);
        }
        SignObjectDao.deleteRidingSeal(mDbHelper, AppConfig.currentFileId, AppConfig.signUser.getUserId(), fileID);
        mHandWriteView.refreshPageIndex();
        mPageContainer.run();
        return true;
    }

    /**
     * Deletes objects on the server first; local rows, overlay objects and list entries go only
     * after the server reports success.
     */
    public void deleteSignObject(List<String> objectIdList, WSCallBack callback) {
        if (callback == null) {
            return;
        } else if (!checkAccess(callback)) {
            return;
        }
        if (mDbHelper == null) {
            mDbHelper = new SignDbHelper(mContext, AppConfig.dbName);
        }
        // The database helper and signer folder are prepared before any request, as in the open
        // methods.
        mHandWriteView.setDbHelper(mDbHelper);


        //创建签名信息存储文件目录
        AppConfig.userDir = AppConfig.rootDir + AppConfig.signUser.getUserId() + "/";
        //判断该目录是否存在，如果不存在则创建它
        boolean isExists = FileUtil2.isDirExists(AppConfig.userDir);
        if (!isExists) {
            FileUtil2.createDir(AppConfig.userDir);
        }

        ResponseCallback responseCallback = new ResponseCallback() {

            @Override
            public void onFailure(Call call, Exception e) {
                if (callback != null) {
                    callback.result(false, new WSResult(-3, e.getMessage()));
                }
            }

            @Override
            public void onResponse(String response) {
                //删除客户端信息
                Log.e("SDKO", "删除签字数据结果：" + response);
                if (callback != null) {
                    ReturnObject returnObject = JSON.parseObject(response, ReturnObject.class);
                    if (returnObject == null) {
                        callback.result(false, new WSResult(-3, "服务器出错"));
                    } else if (returnObject.getCode() != 0) {
                        callback.result(false, new WSResult(-3, (returnObject.getMsg())));
                    } else {
                        SignObjectDao.deleteObjectsByObjIds(mDbHelper, objectIdList);
                        mHandWriteView.refreshPageIndex();
                        mPageContainer.run();
                        // For each id, only the first SignInfo with that object id is removed.
                        final List<SignInfo> needRemoveSignInfoList = new ArrayList<>(16);
                        for (String s : objectIdList) {
                            for (SignInfo signInfo : mSignInfoList) {
                                if (s.equals(signInfo.getObjId())) {
                                    needRemoveSignInfoList.add(signInfo);
                                    break;
                                }
                            }
                        }
                        mSignInfoList.removeAll(needRemoveSignInfoList);
                        mSignInfoAdapter.notifyDataSetChanged();
                    }
                }
            }
        };


        // The current page is stored before the request so the database holds what the overlay
        // shows.
        mHandWriteView.storeCurrentPageSignObject();

        //删除服务器数据
        String fileId = SignObjectDao.queryFileInfoBySequenceId(mDbHelper, AppConfig.currentFileId, AppConfig.signUser.getUserId()).getApplicationSignId();
        // The request uses the application sign id of the current file's row, not the sequence id.
        SignUploader.deleteSignData(fileId, objectIdList, responseCallback);

    }

    /**
     * Tears down in order: thumbnails, overlay, viewer document, layout listener, then both MuPDF
     * documents; shared AppConfig state and per-file fields are reset so the next open starts
     * clean.
     */
    public void destroyView(WSCallBack callback) {
        destroyThumb();
        mHandWriteView.destroy();
        mRead.closeDocument(mFileId);
        this.mPageContainer.removeOnLayoutChangeListener(pageContinerOnLayoutChangeListener);

        AppConfig.currentFilePath = "";
        AppConfig.docOpened = false;
        if (this.mPdfDocument != null) {
            this.mPdfDocument.destroy();
        }
        if (this.mPdfDocumentForSolid != null) {
            this.mPdfDocumentForSolid.destroy();
        }

        this.longPressPointF = null;
        this.longPressListener = null;
        this.switchFileListener = null;
        this.mCommit2Server = false;
        this.mDestFilePath = null;
        this.signInsertPosition = null;
        // Resets the converter's shared state, which the open methods fill through initCheckMap
        // and initMetaMap.
        SignDataConverter.resetGlobals();

        // The callback gets a null WSResult on success.
        if (callback != null) {
            callback.result(true, null);
        }
    }

    /**
     * Handles results of the pickers this view starts: 1002 for an image or seal, 1004 for a
     * signature and 10 for the camera.
     */
    public void dispatchActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case 1002: {
                // Results carrying another view's file id are ignored, so several views on screen
                // do not take each other's pictures.
                if (null == data
                        || resultCode != Activity.RESULT_OK
                        || StringUtils.isEmpty(data.getStringExtra("extra_file_id"))
                        || !data.getStringExtra("extra_file_id").equals(mFileId)) {
                    return;
                }
                String fileUri = data.getStringExtra("extra_file_uri");
                if (StringUtils.isEmpty(fileUri)) {
                    Toast.makeText(mContext, "获取图片数据失败", Toast.LENGTH_SHORT).show();
                } else {
                    // The image is loaded with decodeSampled and inserted by insertBitmap, using
                    // the long press or the view centre.
                    Bitmap bitmap = BitmapUtils.decodeSampled(fileUri);
                    if (bitmap != null) {
                        insertBitmap(bitmap);
                    } else {
                        Toast.makeText(mContext, "获取图片数据失败", Toast.LENGTH_SHORT).show();
                    }
                }
                break;
            }
            case 1004: {
                if (null == data
                        || resultCode != Activity.RESULT_OK
                        || StringUtils.isEmpty(data.getStringExtra("extra_file_id"))
                        || !data.getStringExtra("extra_file_id").equals(mFileId)) {
                    return;
                }
                // The signature comes as an image plus a data file of the same name with ".txt",
                // for example /s/a.png and /s/a.txt; both must exist.
                String signFileName = data.getStringExtra("extra_file_uri");
                if (signFileName == null) {
                    Toast.makeText(mContext, "获取签字数据失败", Toast.LENGTH_SHORT).show();
                    break;
                }
                File signFile = new File(signFileName);
                File textFile = new File(
                        signFileName.substring(0, signFileName.lastIndexOf(".")) + ".txt");
                if (signFile.exists() && textFile.exists()) {
                    Bitmap bitmap = BitmapUtils.loadBitmap(signFileName);
                    if (bitmap != null) {

                        // The undo listener is attached again before adding, so the insertion can
                        // be undone.
                        mHandWriteView.setOnGraphicsModifiedListener(mUndomgr);
                        int pageIndex = mDocViewer.getCurrentPageIndex();
                        DV_PageView currentPageView = mDocViewer.getPageView(pageIndex);
                        mHandWriteView.caculatePageIndexAndCallBack(currentPageView);

                        mHandWriteView.setToolType(BaseStroke.ElementConfig.IMAGE);
                        mHandWriteView.setPageView(currentPageView);
                        ImageItem2 imageItem;
                        // A long press wins over a configured position, which wins over the view
                        // centre.
                        if (null != this.longPressPointF) {
                            //如果是在用户长按了位置创建的图片，则用长按位置
                            imageItem = new ImageItem2(new PointF(longPressPointF.x, longPressPointF.y), bitmap, currentPageView, mContext);
                            this.longPressPointF = null;
                        } else if (null != signInsertPosition) {
                            Page page = mPdfDocument.loadPage(pageIndex);
                            float pageWidth = page.getPdfWidth();
                            float pageHeight = page.getPdfHeight();
                            page.destroy();

                            float bitmapRatio = (float) bitmap.getWidth() / (float) bitmap.getHeight();

                            float boxWidth = currentPageView.getWidth() * signInsertPosition.getWidth();
                            float boxHeight = currentPageView.getHeight() * signInsertPosition.getHeight();
                            float insertHeight = boxHeight;
                            // The signature is fitted into the configured box: with a box of 200
                            // by 100 and an image ratio of 3, which exceeds 2, the height becomes
                            // 200 / 3 ≈ 66.7 so the width fits.
                            if (bitmapRatio > boxWidth / boxHeight) {
                                //图片宽高比 > 盒子宽度 ／盒子高度，则计算盒子中的最佳高度
                                insertHeight = boxWidth / bitmapRatio;
                            }

                            // The top-left corner comes from fractions of the PDF page, measured
                            // down from the top, and is converted to viewer coordinates like the
                            // text placement in editorCallback.
                            float y = pageHeight - pageHeight * signInsertPosition.getY();
                            float x = pageWidth * signInsertPosition.getX();
                            PointF mPointF = new PointF(x, y);
                            currentPageView.docToPageViewPoint(mPointF);
                            currentPageView.pageViewToDocViewerPoint(mPointF);
                            imageItem = new ImageItem2(bitmap, currentPageView, textFile.getPath(), mContext, mPointF, insertHeight);
                            // A positive timestamp type adds a date text as the image's child,
                            // either below it or to its right, offset by the configured margin.
                            if (signInsertPosition.getTimestampType() > 0) {
                                imageItem.timestampType = signInsertPosition.getTimestampType();
                                RectF bounds = imageItem.getBounds();
                                float dateWidth = bounds.right - bounds.left;
                                float dateHeight = (bounds.bottom - bounds.top) / 5;
                                // The date box is the image width by a fifth of its height but at
                                // least 140 by 20: an image 100 wide and 60 high gives a 140 by 20
                                // box.
                                if (dateHeight < 20) {
                                    dateHeight = 20;
                                }
                                if (dateWidth < 140) {
                                    dateWidth = 140;
                                }
                                PointF timestampPosition;
                                // Below: centred on the box's left half and pushed down by the
                                // margin; right: beside the image's right edge, level with its
                                // bottom.
                                if (signInsertPosition.getTimestampPosition() == SignInsertPosition.TIME_STAMP_POSITION_BOTTOM) {
                                    timestampPosition =
                                            new PointF(bounds.left + dateWidth / 2,
                                                    bounds.bottom + dateHeight / 2 + signInsertPosition.getTimestampMargin());
                                } else {
                                    timestampPosition =
                                            new PointF(bounds.right + dateWidth / 2 + signInsertPosition.getTimestampMargin(),
                                                    bounds.bottom - dateHeight / 2);
                                }

                                PointF datePointF = new PointF(dateWidth, dateHeight);
                                TextAnnotation2 textAnnotation = new TextAnnotation2(timestampPosition, datePointF, imageItem.getDateText(),
                                        AppConfig.timestampColors.get(1),
                                        0,
                                        currentPageView, mContext, true);
                                textAnnotation.skipScaling = true;
                                // Timestamps are disabled, so they cannot be selected, unless
                                // showTimeStampToolBar was called.
                                if (!mHandWriteView.showHQTimeStempToolBar) {
                                    textAnnotation.enabled = false;
                                }
                                mHandWriteView.add(textAnnotation);
                                imageItem.child = textAnnotation;
                            }
                        } else {
                            //否则用屏幕中心
                            imageItem = new ImageItem2(getPdfCenterPosition(), bitmap, currentPageView, mContext);
                        }


                        //add imagePath
                        imageItem.imagePath = textFile.getPath();

                        mHandWriteView.add(imageItem);
                    } else {
                        Toast.makeText(mContext, "获取签字数据失败", Toast.LENGTH_SHORT).show();
                    }
                } else {
                    // With only one of the two files present, the existing one is scheduled for
                    // deletion when the virtual machine exits.
                    if (signFile.exists()) {
                        signFile.deleteOnExit();
                    }
                    if (textFile.exists()) {
                        textFile.deleteOnExit();
                    }
                    Toast.makeText(mContext, "获取签字数据失败", Toast.LENGTH_SHORT).show();
                }
                break;
            }
            case 10:
                // The camera case has no file id check, since the camera returns no extras and
                // mCameraFile alone identifies the picture.
                if (resultCode != Activity.RESULT_OK) {
                    return;
                }
                if (null == mCameraFile || !mCameraFile.exists()) {
                    Toast.makeText(mContext, "获取图片数据失败", Toast.LENGTH_SHORT).show();
                    return;
                }
                String picPath = mCameraFile.getAbsolutePath();
                if (StringUtils.isEmpty(picPath)) {
                    Toast.makeText(mContext, "获取图片数据失败", Toast.LENGTH_SHORT).show();
                    return;
                }
                Bitmap bitmap = BitmapUtils.decodeSampled(picPath);
                if (bitmap != null) {
                    insertBitmap(bitmap);
                } else {
                    Toast.makeText(mContext, "获取图片数据失败", Toast.LENGTH_SHORT).show();
                }
                break;
            default:
                break;
        }
    }

    /**
     * The pen type is reset to HQ_PENTYPE_NORMAL before shape mode is switched on.
     */
    public void enterShapeMode() {
        if (mHandWriteView != null) {
            mHandWriteView.isEraseMode = false;
        }
        // Input stops before the pen changes, so a stroke in progress is not carried into shape
        // mode.
        mHandWriteView.stopInput();
        setPenType(WellSign.HQ_PENTYPE_NORMAL);
        mHandWriteView.setShapeModel(true);
    }

    public void enterSketchMode(int drawMode) {
        this.mHandWriteView.setShapeModel(false);
        // Only the write, erase and mark pens change the pen; any other value just leaves shape mode off.
        if (drawMode == WellSign.HQ_PENTYPE_WRITE || drawMode == WellSign.HQ_PENTYPE_ERASE
                || drawMode == WellSign.HQ_PENTYPE_MARK) {
            setPenType(drawMode);
        }

    }

    /**
     * Leaves shape mode and puts the viewer back to normal reading.
     */
    public void exitSketchMode() {
        this.mHandWriteView.setShapeModel(false);
        setPenType(WellSign.HQ_PENTYPE_NORMAL);

    }

    /**
     * Stores the export settings read by solidAndReopenDoc, then solidifies; in commit mode with
     * cached data the objects are uploaded first and solidifying runs only if the upload succeeds.
     */
    public void exportFile(boolean commit2Server, String destFilePath, WSProgressCallBack callback) {
        mServerNoReload = true;
        this.mCommit2Server = commit2Server;
        this.mDestFilePath = destFilePath;
        if (commit2Server) {
            if (this.haveCacheData()) {
                this.commitSignObject(new WSProgressCallBack() {
                    @Override
                    public void result(boolean success, WSResult error) {
                        if (success) {
                            solidFile(callback);
                        } else if (callback != null) {
                            callback.result(false, error);
                        }
                    }

                    @Override
                    public void onProgress(int progress) {
                    }
                });
            } else {
                this.solidFile(callback);
            }
        } else {
            this.solidFile(callback);
        }
    }

    public int getCurrentFilePageCount() {
        try {
            // Counts pages of the viewer's own document; any exception, including no open
            // document, gives 0.
            return this.mDocViewer.mDocOpt.mupdfDocument.countPages();
        } catch (Exception e) {
            e.printStackTrace();
            return 0;
        }
    }

    /**
     * The mark pen getters fall back to the AppConfig defaults while there is no overlay; the
     * other getters return 0, and the pen type falls back to the write pen.
     */
    public float getMarkPenAlpha() {
        return mHandWriteView == null ? AppConfig.defaultMarkPenAlpha : this.mHandWriteView.getMarkPenAlpha();
    }

    public float getMarkPenThick() {
        return mHandWriteView == null ? AppConfig.defaultMarkPenThick : this.mHandWriteView.getMarkPenThickness();
    }

    public int getPenColor() {
        return mHandWriteView == null ? 0 : this.mHandWriteView.getPenColor();
    }

    public float getPenThick() {
        return mHandWriteView == null ? 0f : this.mHandWriteView.getPenThickness();
    }

    public int getShapeColor() {
        return mHandWriteView == null ? 0 : this.mHandWriteView.getShapeColor();
    }

    public float getShapeLineWidth() {
        return mHandWriteView == null ? 0f : this.mHandWriteView.getShapeThickness();
    }

    public int getShapeType() {
        return mHandWriteView.getShapeType();
    }

    /**
     * Returns the list that the adapter shares, not a copy.
     */
    public List<SignInfo> getSignInfoList() {
        return this.mSignInfoList;
    }

    public int getWritePenType() {
        return mHandWriteView == null ? WellSign.HQ_PENTYPE_WRITE : mHandWriteView.getPenType();
    }

    /**
     * Temporary objects in the database count first; only if none exist is the view asked for
     * unsaved data. Requires AppConfig.signUser to be set.
     */
    public boolean haveCacheData() {
        // Needs AppConfig.signUser to be set, since its user id is read for the query.
        if (mDbHelper == null) {
            mDbHelper = new SignDbHelper(mContext, AppConfig.dbName);
        }
        List<SignObjectRecord> tempObjIDs = SignObjectDao.queryTempObjects(mDbHelper, AppConfig.currentFileId, AppConfig.signUser.getUserId());
        if (!tempObjIDs.isEmpty()) {
            return true;
        } else {
            return mHandWriteView.haveCacheData();
        }
    }

    /**
     * Places an image on the viewer's current page at the long-press point or the view centre; a
     * null bitmap is ignored.
     */
    public void insertBitmap(Bitmap bitmap) {
        if (null == bitmap) {
            return;
        }
        PointF pdfPosition = getPdfCenterPosition();
        int pageIndex = mDocViewer.getCurrentPageIndex();
        // getOrCreatePage makes sure a page view exists for the current index before the overlay
        // is bound to it.
        DV_PageView currentPageView = this.mPageContainer.getOrCreatePage(pageIndex);
        mHandWriteView.caculatePageIndexAndCallBack(currentPageView);

        mHandWriteView.setToolType(BaseStroke.ElementConfig.IMAGE);
        mHandWriteView.setPageView(currentPageView);

        ImageItem2 imageItem;
        if (null != longPressPointF) {
            //如果是在用户长按了位置创建的图片，则用长按位置
            imageItem = new ImageItem2(new PointF(longPressPointF.x, longPressPointF.y), bitmap, currentPageView, mContext);
            this.longPressPointF = null;
        } else {
            //否则用屏幕中心
            imageItem = new ImageItem2(pdfPosition, bitmap, currentPageView, mContext);
        }

        mHandWriteView.add(imageItem);
    }

    /**
     * Opens the album picker with request 1002 and this view's file id so the result comes back to
     * the 1002 branch here.
     */
    public void insertPictureFromAlbum() {
        Intent intent = new Intent(mContext, PhotoAlbumForSealActivity.class);
        intent.putExtra("addseal", false);
        // 当前打开的文件ID
        intent.putExtra("extra_file_id", mFileId);
        ((Activity) mContext).startActivityForResult(intent, 1002);
    }

    /**
     * Saves the photo to a fresh rootDir/seal/<uuid>.png through the configured FileProvider and
     * starts the camera with request 10, which the result handler matches.
     */
    public void insertPictureFromTakePhoto() {
        File file = new File(AppConfig.rootDir + "/seal");
        if (!file.exists()) {
            boolean result;
            if ((result = file.mkdirs())) {
                Log.e("WSVPV", "file.mkdirs()成功");
            }
        }

        // Without a FileProvider authority no content URI can be made, so the call stops with a
        // toast.
        if (StringUtils.isEmpty(AppConfig.fileProvider)) {
            Toast.makeText(mContext, "请先调用WellSign.setHQFileProvider()", Toast.LENGTH_SHORT).show();
            return;
        }

        if (DisplayUtils.isCameraAvailable()) {
            Intent cameraintent = new Intent();
            cameraintent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            cameraintent.setAction(MediaStore.ACTION_IMAGE_CAPTURE);

            mCameraFile = new File(AppConfig.rootDir, "/seal/" + UUID.randomUUID().toString() + ".png");
            // The capture file is scheduled for deletion when the virtual machine exits; it only
            // needs to live until the result is read.
            mCameraFile.deleteOnExit();

            Uri fileUri;
            fileUri = FileProvider.getUriForFile(mContext, AppConfig.fileProvider, mCameraFile);
            cameraintent.putExtra(MediaStore.EXTRA_OUTPUT, fileUri);
            ((Activity) mContext).startActivityForResult(cameraintent, 10);

            // Glide's bitmap pool is emptied before the camera app takes the foreground.
            Glide.get(mContext).getBitmapPool().clearMemory();
        } else {
            Toast.makeText(mContext, "授权驳回，请您在权限管理中授予权限", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Builds a riding seal split across every page and stores it as one temporary object of type
     * 5.
     */
    public void insertRidingSeal(String sealImagePath, String sealId, String sealName, float heightScale, int sealSize, String teamId) {
        Bitmap sealBitmap = BitmapUtils.loadBitmap(sealImagePath);
        if (sealBitmap == null) {
            return;
        }
        if (AppConfig.checkMap == null || AppConfig.checkMap.size() == 0) {
            return;
        }
        if (mDbHelper == null) {
            mDbHelper = new SignDbHelper(mContext, AppConfig.dbName);
        }
        int pageCount = WellSign.getSyncFilePageCount(mContext, AppConfig.currentFilePath, AppConfig.filePassword);
        // Only files of 2 to 30 pages get a riding seal; otherwise nothing is stored.
        if (pageCount < 2 || pageCount > 30) {
            return;
        }
        List<Bitmap> bitmapSlices = BitmapUtils.splitBitmap(sealBitmap, pageCount);
        List<SignObjectRecord> signObjectRecords = new ArrayList<>(1);
        List<Image2Json> imageSlices = new ArrayList<>(pageCount);
        RidingSeal2Json ridingSeal = new RidingSeal2Json();
        ridingSeal.setSealId(sealId);
        ridingSeal.setSealName(sealName);
        ridingSeal.setTeamId(teamId);
        ridingSeal.setHeightScale(heightScale);
        ridingSeal.setSealPhysicsHeight(sealSize);
        ridingSeal.setSealPhysicsWidth(sealSize);
        ridingSeal.setImgBase64String(DisplayUtils.bitmapToBase64(sealBitmap, 100, Bitmap.CompressFormat.PNG));
        for (int i = 0; i < pageCount; i++) {
            Page page = mPdfDocument.loadPage(i);
            float pageHeight = page.getPdfHeight();
            float pageWidth = page.getPdfWidth();
            float scaledSealSize = WellSign.calculateSealSizeInPdf(pageWidth, sealSize);
            // Each page gets a strip of the seal on its right edge. A seal of 100 points split
            // over 4 pages gives strips 25 wide centred 12.5 points in from the right edge.
            float sliceSize = scaledSealSize / pageCount;
            Image2Json signPage = new Image2Json();
            signPage.setDegree(0.0f);
            signPage.setBitmapHeight((int) scaledSealSize);
            signPage.setBitmapWidth((int) sliceSize);
            signPage.setCenterX(pageWidth - (sliceSize / 2.0f));
            // The vertical centre counts heightScale down from the top in PDF units: a 800-point
            // page, heightScale 0.25 and a 100-point seal give 800 - 200 - 50 = 550;
            // updateRidingSeal uses the same formula.
            signPage.setCenterY((pageHeight - (heightScale * pageHeight)) - (scaledSealSize / 2.0f));
            signPage.setImageType(3);
            signPage.setImgBase64String(DisplayUtils.bitmapToBase64(bitmapSlices.get(i), 100, Bitmap.CompressFormat.PNG));
            imageSlices.add(signPage);
            page.destroy();
        }
        ridingSeal.setSliceImgList(imageSlices);
        SignObjectRecord signObjectRecord = new SignObjectRecord();
        // The seal id doubles as the object id, so a second call with the same id produces a
        // record with the same id.
        signObjectRecord.setObjId(sealId);
        signObjectRecord.setObjType(5);
        signObjectRecord.setStatus(0);
        signObjectRecord.setAddTime(AppConfig.DATE_FORMAT.format(new Date()));
        signObjectRecord.setFilePath(AppConfig.currentFilePath);
        signObjectRecord.setContent(JSONObject.toJSONString(ridingSeal));
        signObjectRecord.setSignerId(AppConfig.signUser.getUserId());
        signObjectRecord.setOperSignerId(AppConfig.signUser.getUserId());
        signObjectRecords.add(signObjectRecord);
        SignObjectDao.saveTempObjects(mDbHelper, signObjectRecords);
        mHandWriteView.refreshPageIndex();
        mPageContainer.run();
    }

    /**
     * Reuses request 1002, so the chosen seal image is placed by the same branch as an album
     * picture.
     */
    public void insertSeal() {
        Intent intent = new Intent(mContext, SealManageActivity.class);
        intent.putExtra("extra_file_id", mFileId);
        ((Activity) mContext).startActivityForResult(intent, 1002);
    }

    /**
     * Clears any configured position first, so the signature returned for request 1004 is placed
     * at the long press or the view centre; offline mode picks SignManageActivity, online mode
     * SDKOSignManageActivity.
     */
    public void insertSign() {
        if (WSAuthManager.isOffline()) {
            signInsertPosition = null;
            Intent intent = new Intent(mContext, SignManageActivity.class);
            intent.putExtra("extra_file_id", mFileId);
            ((Activity) mContext).startActivityForResult(intent, 1004);
            return;
        }
        signInsertPosition = null;
        Intent intent = new Intent(mContext, SDKOSignManageActivity.class);
        intent.putExtra("extra_file_id", mFileId);
        ((Activity) mContext).startActivityForResult(intent, 1004);
    }

    /**
     * Opens the text editor empty for a new annotation, or pre-filled with the text and colour of
     * the selected enabled TextAnnotation; editorCallback then decides between editing and
     * creating the same way.
     */
    public void insertTextWidget() {
        mHandWriteView.setShapeModel(false);
        RotatableSelection selectedGraphics = mHandWriteView.currentSelectedGraphics;
        if (selectedGraphics == null || !selectedGraphics.enabled || !(selectedGraphics instanceof TextAnnotation)) {
            // Clearing editingTextInfo stops the editor from showing text left from an earlier
            // edit.
            AppConfig.editingTextInfo = null;
            TextEditorActivity.startEditor(mContext, editorCallback, null, "", AppConfig.textColors, 0);
            return;
        }
        TextAnnotation textAnnotation = (TextAnnotation) selectedGraphics;
        TextEditorActivity.startEditor(mContext, editorCallback, null, textAnnotation.text, AppConfig.textColors, textAnnotation.getTextColor());
    }

    public boolean isOnlyPenInput() {
        return mHandWriteView.autoDetectPen;
    }

    /**
     * Eraser clean-up forces both the fountain-pen and the mark-pen objects to be stored, since
     * erasing can change either set.
     */
    @Override
    public void onEraserCleanListener() {
        signObjectChange(true);
        markPenObjectChange(true);
    }

    @Override
    public void onLongPressListener(float x, float y) {
        this.longPressPointF = null;
        // Only a press with both coordinates positive is stored; anything else clears the pending
        // position, and the client listener is told in every case.
        if (x > 0.0f && y > 0.0f) {
            this.longPressPointF = new PointF(x, y);
        } else {
            this.longPressPointF = null;
        }
        LongPressListener longPressListener = this.longPressListener;
        if (longPressListener != null) {
            longPressListener.onLongPressListener(x, y);
        }
    }

    @Override
    public void onMarkPenFinishedListener() {
        markPenObjectChange(false);
    }

    @Override
    public void onMyTouchEvent(MotionEvent motionEvent) {
        checkIfShowToolBar(motionEvent);
    }

    /**
     * Rebuilds the toolbar dialog for the selected graphic; a null selection only dismisses the
     * open toolbar.
     */
    @Override
    public void onShowGrahicsToolBar(final RotatableSelection selection) {
        if (selection == null) {
            Dialog dialog = mGraphicsToolBar;
            if (dialog != null && dialog.isShowing()) {
                mGraphicsToolBar.dismiss();
            }
            return;
        }
        // The graphic's class gives the first state: 1 for an image, 2 for text, 6 for a rectangle
        // or oval, 0 otherwise.
        int state;
        if (selection instanceof ImageItem2) {
            state = 1;
        } else if (selection instanceof TextAnnotation) {
            state = 2;
        } else if (selection instanceof RectOvalShape) {
            state = 6;
        } else {
            state = 0;
        }
        // The selection's own state overrides the class: values 1 and 2 give state 4 and 3 gives
        // state 5, and state 0 shows no toolbar.
        int selectionState = selection.state;
        if (selectionState == 1 || selectionState == 2) {
            state = 4;
        } else if (selectionState == 3) {
            state = 5;
        }
        if (state == 0) {
            return;
        }
        Dialog dialog2 = mGraphicsToolBar;
        if (dialog2 != null && dialog2.isShowing()) {
            mGraphicsToolBar.dismiss();
        }
        // A new dialog is built every time, so the buttons always act on the current selection.
        this.mGraphicsToolBar = new Dialog(mContext, R.style.navdialog);
        Window window = this.mGraphicsToolBar.getWindow();
        View inflate;
        // Images without a bitmap get their own layout; states 4 and 6 share one layout, state 5
        // another, and plain text a fourth.
        if (state == 1) {
            if (((ImageItem2) selection).bitmap == null) {
                inflate = LayoutInflater.from(mContext).inflate(R.layout.sign_sdko_image_tip, null);
            } else {
                inflate = LayoutInflater.from(mContext).inflate(R.layout.sign_sdko_tip, null);
            }
        } else if (state != 4 && state != 6) {
            inflate = state == 5 ? LayoutInflater.from(mContext).inflate(R.layout.sign_riding_seal_tip, null) : LayoutInflater.from(mContext).inflate(R.layout.sign_sdko_text_tip, null);
        } else {
            inflate = LayoutInflater.from(mContext).inflate(R.layout.sign_seal_tip, null);
        }
        // Measured with UNSPECIFIED specs so the dialog's natural size is known before placing it.
        inflate.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        int measuredWidth = inflate.getMeasuredWidth();
        int measuredHeight = inflate.getMeasuredHeight();
        RectF cornerBounds = selection.computeCornerBounds();
        // Only the vertical bounds get the offset; x is shifted below except in state 5, whose
        // toolbar sits a fixed 55 px to the left of the selection centre.
        cornerBounds.top += this.offsetXY.y;
        cornerBounds.bottom += this.offsetXY.y;
        window.setGravity(51);
        this.mGraphicsToolBar.setContentView(inflate);
        WindowManager.LayoutParams attributes = window.getAttributes();
        if (state == 5) {
            attributes.x = (((int) selection.center.getX()) - measuredWidth) - 55;
        } else {
            attributes.x = (((int) selection.center.getX()) - (measuredWidth / 2)) + this.offsetXY.x;
        }
        // State 4 sits 55 px above the graphic, state 5 is centred on its height, and the others
        // sit 25 px above.
        if (state == 4) {
            attributes.y = (((int) cornerBounds.top) - measuredHeight) - 55;
        } else if (state == 5) {
            attributes.y = (((int) cornerBounds.top) + (((int) cornerBounds.height()) / 2)) - (measuredHeight / 2);
        } else {
            attributes.y = (((int) cornerBounds.top) - measuredHeight) - 25;
        }
        // When the toolbar would start above the page's top edge, it is moved 25 px below the
        // graphic instead.
        if (this.mHandWriteView.getPageView().mRect.top + this.offsetXY.y > ((int) cornerBounds.top) - measuredHeight - 25) {
            attributes.y = ((int) cornerBounds.bottom) + 25;
        }
        if (state == 5) {
            ((Button) inflate.findViewById(R.id.dialog_btn_show_seal)).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ShowRidingSealListener showRidingSealListener = AppConfig.showRidingSealListener;
                    if (showRidingSealListener != null) {
                        showRidingSealListener.onShowRidingSeal();
                    }
                    mGraphicsToolBar.dismiss();
                }
            });
        } else {
            // The button lookups may return null because each layout holds only some of these
            // buttons.
            Button deleteButton = (Button) inflate.findViewById(R.id.dialog_btn_delete);
            final Button rotateButton = (Button) inflate.findViewById(R.id.dialog_btn_rotate);
            final Button dateButton = (Button) inflate.findViewById(R.id.dialog_btn_date);
            final Button updateButton = (Button) inflate.findViewById(R.id.dialog_btn_modify);
            if (deleteButton != null) {
                deleteButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        mHandWriteView.remove(selection);
                        mGraphicsToolBar.dismiss();
                    }
                });
            }
            if (rotateButton != null) {
                rotateButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // A rotation that fails leaves the graphic as it is and shows a toast; a
                        // successful one redraws and reopens the toolbar at the new bounds.
                        if (selection.rotate90()) {
                            mGraphicsToolBar.dismiss();
                            mPageContainer.run();
                            onShowGrahicsToolBar(selection);
                            onGraphicsChanged(mHandWriteView.indexPage, true);
                            return;
                        }
                        Toast.makeText(mContext, "不能在屏幕边缘旋转", Toast.LENGTH_SHORT).show();
                    }
                });
            }
            if (dateButton != null) {
                dateButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // nextDateFormat cycles the formats; a non-zero format replaces any
                        // existing date child, and format 0 removes the child.
                        selection.nextDateFormat();
                        if (selection.dateFormat != 0) {
                            if (selection.child != null) {
                                mHandWriteView.remove(selection.child);
                            }
                            RectF cornerBounds = selection.computeCornerBounds();
                            float width = cornerBounds.right - cornerBounds.left;
                            // The date box is as wide as the graphic and a fifth of its height, at
                            // least 20, placed 15 px below it: a graphic 120 high gives a 24-high
                            // box.
                            float height = (cornerBounds.bottom - cornerBounds.top) / 5.0f;
                            if (height < 20.0f) {
                                height = 20.0f;
                            }
                            PointF position = new PointF(cornerBounds.left + (width / 2.0f), cornerBounds.bottom + (height / 2.0f) + 15.0f);
                            PointF pointF = new PointF(width, height);
                            DV_PageView currentPage = mPageContainer.getOrCreatePage(mDocViewer.getCurrentPageIndex());
                            TextAnnotation timeStamp = new TextAnnotation(position, pointF, selection.getDateText(), AppConfig.textColors.get(0).intValue(), 2, currentPage, mContext, true);
                            timeStamp.skipScaling = true;
                            if (!mHandWriteView.showHQTimeStempToolBar) {
                                timeStamp.enabled = false;
                            }
                            selection.child = timeStamp;
                            mHandWriteView.add(timeStamp);
                            dateButton.setText("时间戳" + selection.dateFormat);
                            return;
                        }
                        if (selection.child != null) {
                            mHandWriteView.remove(selection.child);
                        }
                        selection.releaseChild();
                        dateButton.setText("时间戳");
                    }
                });
            }
            if (updateButton != null) {
                updateButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        insertTextWidget();
                    }
                });
            }
        }
        // The attributes are applied after show so the position and flags take effect on the
        // visible window.
        this.mGraphicsToolBar.setCanceledOnTouchOutside(true);
        this.mGraphicsToolBar.setCancelable(true);
        this.mGraphicsToolBar.show();
        attributes.flags = 40;
        this.mGraphicsToolBar.getWindow().setAttributes(attributes);
    }

    /**
     * A finished stroke stores the page only when the threshold in signObjectChange is reached.
     */
    @Override
    public void onStrokeFinishedListener() {
        Log.e("sdko", "页面笔迹变更");
        signObjectChange(false);
    }

    /**
     * Uploads a local PDF, copies it under the signer's folder with the new server id and then
     * opens it through updateLocalFileInfoAndOpen; the upload is the first half of the progress.
     */
    public void openLocalFile(final String localFilePath, int openStyle, final WSProgressCallBack callback) {
        if (callback == null) {
            return;
        }
        if (!checkAccess(callback)) {
            return;
        }
        if (!applyOpenStyle(openStyle, callback)) {
            return;
        }
        if (mDbHelper == null) {
            mDbHelper = new SignDbHelper(mContext, AppConfig.dbName);
        }
        mHandWriteView.setDbHelper(mDbHelper);
        AppConfig.userDir = AppConfig.rootDir + AppConfig.signUser.getUserId() + "/";
        if (!FileUtil2.isDirExists(AppConfig.userDir)) {
            FileUtil2.createDir(AppConfig.userDir);
        }
        // clearSignFiles runs on every open path before new files are registered.
        SignDataConverter.clearSignFiles(mDbHelper);
        HttpUploader.UploadCallback fVar = new HttpUploader.UploadCallback() {
            @Override
            public void onFailure(Call call, Exception exception) {
                if (callback != null) {
                    callback.result(false, new WSResult(-1, exception.getMessage()));
                }
            }

            @Override
            public void onProgress(float progress) {
                // Upload progress is halved, so a reported 80 becomes 40.
                callback.onProgress((int) (progress * 0.5d));
            }

            @Override
            public void onResponse(String response) {
                Log.e("SDKO", "上传文件结果：" + response);
                if (callback == null) {
                    return;
                }
                ReturnObject returnObject = JSON.parseObject(response, ReturnObject.class);
                if (returnObject == null) {
                    callback.result(false, new WSResult(-3, "服务器出错"));
                } else if (returnObject.getCode() != 0) {
                    callback.result(false, new WSResult(-3, returnObject.getMsg()));
                } else {
                    // The copy lands at userDir + id + "/" + id + ".pdf", and the local row points
                    // at this copy rather than the original path.
                    String fileId = JSONObject.parseObject(returnObject.getData().toString()).getString("fileId");
                    String fileDir = AppConfig.userDir + fileId + "/";
                    String pdfFilePath = fileDir + fileId + ".pdf";
                    if (!FileUtil2.isDirExists(fileDir)) {
                        FileUtil2.createDir(fileDir);
                    }
                    FileCopyUtil.copyFile(localFilePath, pdfFilePath);
                    updateLocalFileInfoAndOpen(fileId, pdfFilePath, AppConfig.filePassword, callback);
                }
            }
        };
        SignUploader.uploadFile(localFilePath, AppConfig.filePassword, fVar);
    }

    /**
     * Checks the access flag, the signer, the list and the index in that order, each failing with
     * its own code, before applying the layout and fetching the files.
     */
    public void openMultiFile(List<String> localPdfPaths, int openStyle, final int index, final WSCallBack callback) {
        if (callback == null) {
            return;
        }
        if (!WSAuthManager.isSdkoPermissionAccessFlag()) {
            callback.result(false, new WSResult(-5, "授权错误"));
        } else if (AppConfig.signUser == null) {
            callback.result(false, new WSResult(-6, "错误参数"));
        } else if (localPdfPaths == null || localPdfPaths.isEmpty()) {
            callback.result(false, new WSResult(-6, "错误参数"));
        } else if (index < 0 || index >= localPdfPaths.size()) {
            callback.result(false, new WSResult(-6, "错误参数"));
        } else {
            if (!applyOpenStyle(openStyle, callback)) {
                return;
            }
            if (mDbHelper == null) {
                mDbHelper = new SignDbHelper(mContext, AppConfig.dbName);
            }
            ContextHelper.init(mContext);
            mHandWriteView.setDbHelper(mDbHelper);
            // The entries are server file ids, as getServerFileInfo takes them. The selected one
            // becomes the current file before the check map is built from all of them.
            AppConfig.currentFilePath = localPdfPaths.get(index);
            AppConfig.currentFileId = localPdfPaths.get(index);
            AppConfig.userDir = AppConfig.rootDir + AppConfig.signUser.getUserId() + "/";
            if (!FileUtil2.isDirExists(AppConfig.userDir)) {
                FileUtil2.createDir(AppConfig.userDir);
            }
            SignDataConverter.clearSignFiles(mDbHelper);
            SignDataConverter.initCheckMap(localPdfPaths);
            getServerFileInfo(localPdfPaths, index, new WSProgressCallBack() {
                @Override
                public void onProgress(int progress) {
                }

                @Override
                public void result(boolean isSuccessful, WSResult wsResult) {
                    callback.result(isSuccessful, wsResult);
                }
            });
        }
    }
    
    public void openOfflineFile(String filePath, String password, int mode, OpenFileCallBack openFileCallBack) {
        // Errors come back as bare codes: -5 without permission, -6 without signer, -4 for a
        // layout other than 2 or 6, and -8 when opening throws.
        if (openFileCallBack == null) {
            return;
        }
        if (!WSAuthManager.isSdkoPermissionAccessFlag()) {
            openFileCallBack.result(false, -5);
            return;
        }
        if (AppConfig.signUser == null) {
            openFileCallBack.result(false, -6);
            return;
        }
        if (mode == 2) {
            this.mLayout = 2;
        } else if (mode == 6) {
            this.mLayout = 6;
        } else {
            openFileCallBack.result(false, -4);
            return;
        }
        if (this.mDbHelper == null) {
            this.mDbHelper = new SignDbHelper(this.mContext, AppConfig.dbName);
        }
        this.mHandWriteView.setDbHelper(this.mDbHelper);
        AppConfig.userDir = AppConfig.rootDir+AppConfig.signUser.getUserId() + "/";
        if (! FileUtil2.exists(AppConfig.userDir)) {
            FileUtil2.makeDirs(AppConfig.userDir);
        }
        SignDataConverter.clearSignFiles(this.mDbHelper);
        // A path opened for the first time gets a new row, and its sequence id becomes the current
        // file id.
        SignFileInfo fi = findOrAddFileInfo(filePath, password);
        AppConfig.currentFileId = fi.getSequenceId();
        try {
            openFile(fi.getLocalFilePath(), password, this.mLayout, openFileCallBack);
        } catch (Exception e) {
            openFileCallBack.result(false, -8);
        }
    }


    /**
     * 打开在线文件
     * @param sequenceIds	文件ID，包含所有在线文件ID
     * @param passwords	密码，可为null
     * @param localPaths	本地文件路径，必须与sequenceIds对应
     * @param selections	文件显示缩略图可选状态，若为null，则全部为true，否则必须与sequenceIds对应
     * @param layout	文件展示模式，单页或者滚动
     * @param openIndex	默认打开文件序列
     * @param progressCallBack	进度监听
     */
    public void openRemoteFileEx(List<String> sequenceIds, List<String> passwords, List<String> localPaths, List<Boolean> selections, int layout, int openIndex, WSProgressCallBack progressCallBack) {
        if (progressCallBack == null) {
            return;
        }
        if (!checkAccess(progressCallBack)) {
            return;
        }
        // The id list must be non-empty, the open index inside it, and the path list non-empty and
        // the same length; any failure gives -6.
        if (sequenceIds == null || sequenceIds.isEmpty()) {
            progressCallBack.result(false, new WSResult(-6, "错误参数"));
            return;
        }
        if (openIndex < 0 || openIndex >= sequenceIds.size()) {
            progressCallBack.result(false, new WSResult(-6, "错误参数"));
            return;
        }
        if (localPaths == null || localPaths.isEmpty()) {
            progressCallBack.result(false, new WSResult(-6, "错误参数"));
            return;
        }
        if (localPaths.size() != sequenceIds.size()) {
            progressCallBack.result(false, new WSResult(-6, "错误参数"));
            return;
        }
        if (!applyOpenStyle(layout, progressCallBack)) {
            return;
        }
        if (this.mDbHelper == null) {
            this.mDbHelper = new SignDbHelper(this.mContext, AppConfig.dbName);
        }
        ContextHelper.init(mContext);
        this.mHandWriteView.setDbHelper(this.mDbHelper);
        AppConfig.currentFileId = sequenceIds.get(openIndex);
        AppConfig.userDir = AppConfig.rootDir+AppConfig.signUser.getUserId() + "/";
        if (! FileUtil2.exists(AppConfig.userDir)) {
            FileUtil2.makeDirs(AppConfig.userDir);
        }
        SignDataConverter.clearSignFiles(this.mDbHelper);
        SignDataConverter.initCheckMap(sequenceIds);
        SignDataConverter.initMetaMap(sequenceIds, passwords);
        List<SignFileInfo> fileInfoList = new ArrayList<>(sequenceIds.size());
        String sequenceId;
        String localPath;
        String password;
        SignFileInfo tempFileInfo;
        for (int i = 0; i < sequenceIds.size(); i++) {
            sequenceId = sequenceIds.get(i);
            localPath = localPaths.get(i);
            password = null;
            // A non-empty password list is read at the same index as the ids, so it must be at
            // least as long.
            if (passwords != null && passwords.size() > 0) {
                password = passwords.get(i);
            }
            // Every id needs an existing row for the current signer; the first missing row stops
            // the open with -6.
            tempFileInfo = SignObjectDao.queryFileInfoBySequenceId(mDbHelper, sequenceId, AppConfig.signUser.getUserId());
            if (tempFileInfo == null) {
                progressCallBack.result(false, new WSResult(-6, "错误参数"));
                return;
            }
            // A null or empty selection list makes every file selectable.
            tempFileInfo.setSelected(selections != null && selections.size() > 0 ? selections.get(i) : true);
            tempFileInfo.setLocalFilePath(localPath);
            // The page count is read from the file only when the row has none yet.
            if (tempFileInfo.getPageTotal() < 1) {
                tempFileInfo.setPageTotal(WellSign.getFilePageCount(localPath, password));
            }
            fileInfoList.add(tempFileInfo);
        }
        updateSignObjectAndOpen(fileInfoList, openIndex, progressCallBack);
    }

    /**
     * Opens one server file by id: the same checks and setup as the other open paths, then
     * getServerFileInfo with jump index 0, with progress starting at 0 to 10.
     */
    public void openSingleFile(String fileId, int layout, WSProgressCallBack callBack){
        if (callBack == null) {
            return;
        }
        if (!checkAccess(callBack)) {
            return;
        }
        if (!applyOpenStyle(layout, callBack)) {
            return;
        }
        if (this.mDbHelper == null) {
            this.mDbHelper = new SignDbHelper(this.mContext, AppConfig.dbName);
        }
        this.mHandWriteView.setDbHelper(this.mDbHelper);
        AppConfig.currentFileId = fileId;
        AppConfig.userDir = AppConfig.rootDir+AppConfig.signUser.getUserId() + "/";
        if (! FileUtil2.exists(AppConfig.userDir)) {
            FileUtil2.makeDirs(AppConfig.userDir);
        }
        SignDataConverter.clearSignFiles(this.mDbHelper);

        DisplayUtils.simulateProgress(callBack, 0, 10);
        List<String> fileIdList = new ArrayList<>(1);
        fileIdList.add(fileId);
        getServerFileInfo(fileIdList, 0, callBack);
    }

    /**
     * 打开缩略图
     */
    public void openThumbnailWidget() {
        // The first opening clears the lock that kept thumbnail loading off since
        // initPDFThumbView, and starts the first batch.
        if (mLoadMoreLock) {
            mLoadMoreLock = false;
            addLoadMoreThumbRequest();
        }
        if (this.mLoadMoreRoot.getVisibility() == View.GONE) {
            // Slides the strip in from the right by its own width over 500 ms.
            TranslateAnimation showToolBox = new TranslateAnimation(
                    Animation.RELATIVE_TO_SELF, 1.0f, Animation.RELATIVE_TO_SELF,
                    0.0f, Animation.RELATIVE_TO_SELF, 0.0f,
                    Animation.RELATIVE_TO_SELF, 0.0f);
            showToolBox.setDuration(500);
            this.mLoadMoreRoot.setVisibility(View.VISIBLE);
            this.mLoadMoreRoot.setAnimation(showToolBox);
        }
    }

    /**
     * 打开验签窗口
     */
    public void openVerifySignWidget() {
        // With no entries the panel stays closed and a toast is shown.
        if (mSignInfoList.size() == 0) {
            Toast.makeText(mContext, "暂无验签信息", Toast.LENGTH_SHORT).show();
            return;
        }
        if (mSignInfoRootView != null && mSignInfoRootView.getVisibility() != View.VISIBLE) {
            // Slides the list up from below by its own height over 500 ms.
            TranslateAnimation showToolBox = new TranslateAnimation(
                    Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF,
                    0.0f, Animation.RELATIVE_TO_SELF, 1.0f,
                    Animation.RELATIVE_TO_SELF, 0.0f);
            showToolBox.setDuration(500);
            mSignInfoRootView.setVisibility(View.VISIBLE);
            mSignInfoRootView.setAnimation(showToolBox);
        }
    }

    public void refreshView() {
        mHandWriteView.refreshPageIndex();
        mPageContainer.run();
    }

    public void reloadView() {
		// Clears the overlay's page data and reopens the current file in the viewer, with
		// reloadFlag set so the objects are loaded again.
		mHandWriteView.clearOldPage();
		mHandWriteView.reloadFlag = true;
        mRead.closeAndOpenDocument(mFilePath,mFileId,mLayout);
        mPageContainer.run();
    }

    /**
     * 保存签章到缓存
     */
    public void saveLocalTempSignObject(WSProgressCallBack webResult){
		// Returns quietly without a callback; otherwise checks access and only flushes the
		// overlay's unsaved objects.
		if (webResult == null) {
			return;
		}
		if (!checkAccess(webResult)) {
			return;
		}
		if (this.mDbHelper == null) {
			this.mDbHelper = new SignDbHelper(this.mContext, AppConfig.dbName);
		}
        mHandWriteView.unSaveTempObjStore(webResult);
    }

    /**
     * 设置自动检测压感笔
     * @param autoDetectPen	true自动检测压感笔 false不自动检测
     */
    public void setAutoDetectPen(boolean autoDetectPen) {
        // The choice is saved in the default shared preferences and also sets the overlay to
        // accept only pen input when detection is on.
        PreferenceManager.getDefaultSharedPreferences(mContext).edit().putBoolean("auto_detecte_pen", autoDetectPen).apply();
        mHandWriteView.autoDetectPen = autoDetectPen;
        mHandWriteView.onlyEPenInput = autoDetectPen;
    }

    /**
     * 设置默认是否使用手写笔
     */
    protected void setDefaultUsePen(boolean defaultUsePen){
        // Does nothing until WellSign reports the permission granted.
        if (!WellSign.isPermissionGranted()) {
            return;
        }
        AppConfig.defaultUsePen = defaultUsePen;
    }

    /**
     * 长按监听
     * @param longPressDuration 长按持续时间
     */
    public void setLongPressListener(long longPressDuration, LongPressListener listener) {
        // The duration is global in AppConfig, so it applies to every view.
        AppConfig.longPressDuration = longPressDuration;
        this.longPressListener = listener;
    }


    /**
     * 设置标记笔透明度
     * @param markPenAlpha	透明度
     */
    public void setMarkPenAlpha(float markPenAlpha) {
        if (this.mHandWriteView != null) {
            this.mHandWriteView.setMarkPenAlpha(markPenAlpha);
        }
    }

    /**
     * 设置标记笔宽度
     * @param thick	标记笔宽度
     */
    public void setMarkPenThick(float thick) {
        if (this.mHandWriteView != null) {
            this.mHandWriteView.setMarkPenThickness(thick);
        }
    }

    /**
     * 设置回调
     */
    public void setPDFEventCallback(PDFViewEventCallback listener) {
        this.mCallback = listener;
    }

    /**
     * 设置手写笔颜色
     * @param penColor 颜色
     */
    public void setPenColor(int penColor) {
        if (this.mHandWriteView != null) {
            this.mHandWriteView.setPenColor(penColor);
        }
    }

    /**
     * 设置手写笔宽度
     * @param thick	手写笔宽度
     */
    public void setPenThick(float thick) {
        if (this.mHandWriteView != null) {
            this.mHandWriteView.setPenThickness(thick);
        }
    }

    /**
     * 设置手写形状颜色
     * @param color	手写形状颜色
     */
    public void setShapeColor(int color) {
        if (this.mHandWriteView != null) {
            this.mHandWriteView.setShapeColor(color);
        }
    }

    /**
     * 设置手写形状宽度
     * @param shapeLineWidth	手写形状宽度
     */
    public void setShapeLineWidth(float shapeLineWidth) {
        if (this.mHandWriteView != null) {
            this.mHandWriteView.setShapeThickness(shapeLineWidth);
        }
    }

    /**
     * 设置手写形状类型
     * @param shapeType	形状类型
     */
    public void setShapeType(int shapeType) {
        this.mHandWriteView.setShapeType(shapeType);
    }

    /**
     * 设置切换文件监听
     */
    public void setSwitchFileListener(SwitchFileListener switchFileListener) {
        this.switchFileListener = switchFileListener;
    }

    /**
     * Replaces the shared signer that the open, commit and delete methods read for their user id.
     */
    public void setUserInfo(String userId, String userName, String userCode) {
        AppConfig.signUser = new SignUser(userId, userName, userCode);
    }

    /**
     * 滑动到指定印章位置预览
     */
    public void showTeamSealPosition(String sealId) {
        // Finds the seal image with this id in the current file's active objects and zooms to it.
        if (this.mDbHelper == null) {
            this.mDbHelper = new SignDbHelper(this.mContext, AppConfig.dbName);
        }
        List<SignObjectRecord> signObjects = SignObjectDao.queryActiveObjects(this.mDbHelper, AppConfig.currentFileId, AppConfig.signUser.getUserId());
        if (signObjects.isEmpty()) {
            return;
        }
        int pageIndex = 0;
        RectX currentRect = null;
        // Records of type 1 hold image lists; images of type 2 are matched by seal id. The break
        // only leaves the inner loop, so a later matching record replaces an earlier one.
        for (SignObjectRecord signObject : signObjects) {
            if (signObject.getObjType() == 1) {
                List<Image2Json> imageList = JSONArray.parseArray(signObject.getContent(), Image2Json.class);
                for (Image2Json image : imageList) {
                    if (image.getImageType() == 2 && sealId.equals(image.getSealId())) {
                        currentRect = new RectX();
                        // Rectangle from centre and size: centre (300, 400) with size 100 by 60
                        // gives x 250 and y 370.
                        currentRect.setX(image.getCenterX() - image.getBitmapWidth()/2);
                        currentRect.setY(image.getCenterY() - image.getBitmapHeight()/2);
                        currentRect.setWidth(image.getBitmapWidth());
                        currentRect.setHeight(image.getBitmapHeight());
                        pageIndex = signObject.getPageNum();
                        break;
                    }
                }
            }
        }
        if (currentRect != null) {
            jumpToPage(pageIndex, currentRect);
        }
    }

    /**
     * 显示时间戳工具条
     */
    public void showTimeStampToolBar() {
        mHandWriteView.showHQTimeStempToolBar = true;
    }

    /**
     * 滑动到下一页
     */
    public void slideNextPage() {
		// Both slide methods close the graphics toolbar first so it does not stay over the old
		// page.
		mHandWriteView.dismissGraphicsToolBar(false);
        this.mDocViewer.slideToNextPage();
    }

    /**
     * 滑动到上一页
     */
    public void slidePreviousPage() {
		mHandWriteView.dismissGraphicsToolBar(false);
        this.mDocViewer.slideToPreviousPage();
    }

    /**
     * 固化文件
     */
    public void solidFile(final WSProgressCallBack callback) {
        // Flushes and reloads every object, writes signature metadata, exports every page with
        // items into the writable document, and hands over to solidAndReopenDoc; the export is the
        // first half of the progress.
        this.mHandWriteView.unSaveTempObjStore(new WSProgressCallBack() {
            @Override
            public void result(boolean result, WSResult wsResult) {
                // All objects are loaded into the overlay so pages not visited in this session are
                // exported as well.
                if (WSPDFView.this.mDbHelper != null && AppConfig.signUser != null) {
                    WSPDFView.this.mHandWriteView.loadAllSignObject();
                }
                try {
                    // 没有需要固化的对象
                    if (!WSPDFView.this.mHandWriteView.haveUnsavedData()) {
                        if (callback != null) {
                            callback.result(true, new WSResult(0, null));
                        }
                        return;
                    }
                    // Re-entry guard. The flag is cleared on both the normal and the exception
                    // path, and an exception is reported to the callback as -7.
                    if (WSPDFView.this.mIsSolidfing) {
                        if (callback != null) {
                            callback.result(false, new WSResult(-7, "正在保存中"));
                        }
                        return;
                    }
                    WSPDFView.this.mIsSolidfing = true;
                    WSPDFView.this.mPdfDocumentForSolid = Document.openDocument(WSPDFView.this.mFilePath);
                    // garbageCollect works on the file at mFilePath; a result of 1 means the file
                    // was rewritten, so the writable document is opened again before any change is
                    // made to it.
                    int garbageCollect = WSPDFView.this.mPdfDocumentForSolid.garbageCollect(WSPDFView.this.mFilePath, AppConfig.filePassword);
                    // 整理后需要重新打开文档
                    if (garbageCollect != -1 && garbageCollect == 1) {
                        WSPDFView.this.mPdfDocumentForSolid.destroy();
                        WSPDFView.this.mPdfDocumentForSolid = Document.openDocument(WSPDFView.this.mFilePath);
                    }
                    if (WSPDFView.this.mPdfDocumentForSolid.needsPassword()
                            && AppConfig.filePassword != null) {
                        WSPDFView.this.mPdfDocumentForSolid.authenticatePassword(AppConfig.filePassword);
                    }

                    // Metadata is written before the page export, so both end up in the same saved
                    // document.
                    WSPDFView.this.saveSignInfo();

                    // 缓存所有签章对象的固化数据点
                    WSPDFView.this.mHandWriteView.caculateSwpStrokesSolidfyPoints();
                    // 固化所有的对象

                    float completedPage = 0.0F; // 完成页数
                    float totalObjectPage = 0.0F; // 所有有操作对象的页数
                    // 获取到有操作对象的页数
                    for (int i = 0; i < WSPDFView.this.mHandWriteView.getBook().getPages().size(); i++) {
                        if (WSPDFView.this.mHandWriteView.getBook().getPage(i).hasItems()){
                            totalObjectPage++;
                        }
                    }

                    for (int i = 0; i < WSPDFView.this.mHandWriteView.getBook().getPages().size(); i++) {
                        Page fzpage = WSPDFView.this.mPdfDocumentForSolid.loadPage(i);
                        if (fzpage == null) {
                            continue;
                        }

                        SignPage page = WSPDFView.this.mHandWriteView.getBook().getPages().get(i);
                        if (page.hasItems()) {
                            page.exportToDocument(WSPDFView.this.mPdfDocumentForSolid, fzpage, WSPDFView.this.mDocViewer, i);
                            completedPage++;

                            // Export progress: with 2 of 4 pages done, 0.25 × 1000 is 250 and the
                            // callback gets 25; the last page gives 50.
                            int mProgress = (int) ((float) (completedPage/totalObjectPage*0.5) * 1000.0F);

                            if (callback != null) {
                                callback.onProgress(mProgress/10);//进度
                            }
                        }
                    }
                    // The selection is dropped and the canvas cleared because the reopened file
                    // draws the exported objects itself.
                    if (WSPDFView.this.mHandWriteView.currentSelectedGraphics != null) {
                        WSPDFView.this.mHandWriteView.currentSelectedGraphics = null;
                    }
                    WSPDFView.this.mHandWriteView.canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
                    WSPDFView.this.solidAndReopenDoc(callback);

                    WSPDFView.this.mIsSolidfing = false;
                } catch (Exception e) {
                    WSPDFView.this.mIsSolidfing = false;
                    if (callback != null) {
                        callback.result(false, new WSResult(-7, "固化异常"));
                    }
                }
            }

            @Override
            public void onProgress(int progress) {

            }
        });
    }

    /**
     * 切换文件
     */
    public void switchFile(final String filePath, String filePassword) {
        // Switches to a local file by path, creating its row if needed; unlike switchFile(String,
        // WSCallBack), it reports nothing to a caller.
        if (AppConfig.signUser == null) {
            return;
        }
        if (this.mDbHelper == null) {
            this.mDbHelper = new SignDbHelper(this.mContext, AppConfig.dbName);
        }
        // A null password becomes an empty string. It is stored in AppConfig.filePassword for later
        // solidifying.
        if (filePassword == null) {
            filePassword = "";
        }
        final String finalPassword = filePassword;
        this.mHandWriteView.unSaveTempObjStore(new WSProgressCallBack() {
            @Override
            public void result(boolean result, WSResult webResult) {
                // The row is found or created with the password, and both the password and the
                // row's sequence id become the shared current values.
                SignFileInfo fi = WSPDFView.this.findOrAddFileInfo(filePath, finalPassword);
                AppConfig.filePassword = finalPassword;
                AppConfig.currentFileId = fi.getSequenceId();

                // needLoadSignObjData makes the page container load sign objects again for the new
                // file.
                WSPDFView.this.mPageContainer.needLoadSignObjData = true;
                WSPDFView.this.mHandWriteView.clearOldPage();
                WSPDFView.this.mFilePath = fi.getLocalFilePath();
                WSPDFView.this.totalPageNum = fi.getPageTotal();
                ((Activity) WSPDFView.this.mContext).runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        WSPDFView.this.mRead.closeAndOpenDocument(WSPDFView.this.mFilePath, false, WSPDFView.this.mLayout, new AppTaskResult<DM_Document, Integer, Integer>() {


                            @Override
                            public void onResult(boolean success, DM_Document doc, Integer btnView, Integer pageNum) {
                                if (success) {
                                    // resetState runs before switchMupdfDocument, so its
                                    // getSignInfo still sees the old reading document; the
                                    // getSignInfo after the switch reads the new file.
                                    WSPDFView.this.resetState(WSPDFView.this.mFilePath, true);
                                    WSPDFView.this.mHandWriteView.reloadFlag = true;
                                    WSPDFView.this.switchMupdfDocument();
                                    WSPDFView.this.mHandWriteView.setMuPdfDocument(WSPDFView.this.mPdfDocument);
                                    WSPDFView.this.mHandWriteView.initBookInfo();
                                    WSPDFView.this.getSignInfo();
                                    // A switch always starts at page 0.
                                    WSPDFView.this.showFirstPage();
                                }
                            }
                        });
                    }
                });
            }

            @Override
            public void onProgress(int progress) {

            }
        });
    }


    public void switchReaderTurnPageMode(int type) {
        // Only 2 or 6, and only a change from the current mode, is applied; graphics are
        // deselected and the toolbar closed first so nothing stays drawn in the old layout.
        if ((type == 2 || type == 6) && type != mLayout) {
            if (this.mPageContainer != null) {
                this.mLayout = type;
                this.mHandWriteView.canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
                this.mHandWriteView.dismissGraphicsSelect(false);
                if (mGraphicsToolBar != null) {
                    mGraphicsToolBar.dismiss();

                }
                this.mPageContainer.switchReaderTurnPageMode(this.mLayout);
            }
        }
    }

    /**
     * 更新骑缝章位置
     */
    public void updateRidingSeal(String filePath, float heightScale) {
        // Moves the riding seal stored for filePath to a new height by recomputing each strip's
        // vertical centre.
        if (AppConfig.checkMap == null || AppConfig.checkMap.size() == 0) return;
        if (this.mDbHelper == null) {
            this.mDbHelper = new SignDbHelper(mContext, AppConfig.dbName);
        }

        List<SignObjectRecord> signObjectList = SignObjectDao.queryTempByContent(this.mDbHelper, AppConfig.currentFileId, AppConfig.signUser.getUserId(), filePath);
        // Exactly one matching temporary record is required; none or several means nothing is
        // changed.
        if (signObjectList.size() > 1 || signObjectList.size() == 0) {
            return;
        }

        SignObjectRecord objectRecord = signObjectList.get(0);
        RidingSeal2Json ridingSeal2Json = JSONObject.parseObject(objectRecord.getContent(),RidingSeal2Json.class);
        ridingSeal2Json.setHeightScale(heightScale);
        List<Image2Json> sliceImgList = ridingSeal2Json.getSliceImgList();
        int sealPhysicsHeight = ridingSeal2Json.getSealPhysicsHeight();

        for (int i=0;i<sliceImgList.size();i++) {
            Image2Json item = sliceImgList.get(i);

            Page pdfPage = this.mPdfDocument.loadPage(i);
            float pdfPageHeight = pdfPage.getPdfHeight();
            float sealSize = WellSign.calculateSealSizeInPdf(pdfPage.getPdfWidth(), sealPhysicsHeight);
            // Same formula as insertRidingSeal, worked out again for each page's height and the
            // seal size scaled to that page's width.
            item.setCenterY(pdfPageHeight - heightScale * pdfPageHeight - (sealSize/2));
            pdfPage.destroy();
        }
        ridingSeal2Json.setSliceImgList(sliceImgList);

        objectRecord.setContent(JSONObject.toJSONString(ridingSeal2Json));

        List<SignObjectRecord> listSave = new ArrayList<>(1);
        listSave.add(objectRecord);
        SignObjectDao.saveTempObjects(this.mDbHelper, listSave);

        this.mHandWriteView.refreshPageIndex();
        this.mPageContainer.run();

    }

    /**
     * 关闭文档
     */
    public void closeFile(WSCallBack callback) {

        // With a database helper, objects are flushed first and the caches of every file in the
        // check map are marked deleted; without one, the view is destroyed at once.
        if (this.mDbHelper != null) {

            this.mHandWriteView.unSaveTempObjStore(new WSProgressCallBack() {
                @Override
                public void onProgress(int progress) {

                }

                @Override
                public void result(boolean success, WSResult msg) {

                    if(AppConfig.checkMap != null){
                        for (String fileId : AppConfig.checkMap.keySet()) {
                            SignObjectDao.markCacheDeleted(WSPDFView.this.mDbHelper, fileId, AppConfig.signUser.getUserId());
                        }
                    }

                    // A failed flush is reported and the view is left open, so the caller can
                    // retry or keep working.
                    if (!success && callback != null) {
                        callback.result(false, msg);
                        return;
                    }
                    destroyView(callback);
                }
            });
        } else {
            destroyView(callback);
        }
    }

    /**
     * Returns the view's position on the whole screen as [x, y].
     */
    public int[] getLocation(View tv) {
        int[] location = new int[2];
        tv.getLocationOnScreen(location);
        return location;
    }

    /**
     * 插入印章
     */
    public void insertSeal(String sealPicture, String officialPicture, String sealCreatorAuthor, int sealPhysicsHeight, PointF topLeftPoint, int sealType, String keyWords) {
        // Inserts a seal image of type 1 or 2 at topLeftPoint, sized from its physical height for
        // the current page's width.
        Bitmap bitmap;
        bitmap = BitmapUtils.loadBitmap(sealPicture);
        if (bitmap == null) {
            return;
        }
        if (sealType != 2 && sealType != 1) return;

        // A null point or exactly (0, 0) means the view centre is used.
        if (null == topLeftPoint || topLeftPoint.x == 0 && topLeftPoint.y == 0) {
            topLeftPoint = getPdfCenterPosition();
        }

        int currentIndex = this.mDocViewer.getCurrentPageIndex();
        DV_PageView pageView = this.mPageContainer.getOrCreatePage(currentIndex);
        Page currentPage = this.mPdfDocument.loadPage(currentIndex);
        float sealSize = WellSign.calculateSealSizeInPdf(currentPage.getPdfWidth(), sealPhysicsHeight);
        currentPage.destroy();
        // The conversion writes into topLeftPoint, which is why getPdfCenterPosition returns a
        // copy.
        this.mDocViewer.docViewerToPageViewPoint(currentIndex, topLeftPoint);
        this.mDocViewer.pageViewToDocPoint(currentIndex, topLeftPoint);

        this.mHandWriteView.caculatePageIndexAndCallBack(pageView);
        this.mHandWriteView.setToolType(BaseStroke.ElementConfig.IMAGE);
        this.mHandWriteView.setPageView(pageView);

        ImageItem2 sign = new ImageItem2(
                topLeftPoint, bitmap, pageView, this.mContext,
                sealType, sealSize, sealSize, officialPicture, sealCreatorAuthor, keyWords);

        this.mHandWriteView.add(sign);
    }

    /**
     * 打开文件，oType 为翻页模式（支持 2 和 6）
     */
    private void openFile(String mFilePath, int oType, OpenFileCallBack openCallBack) {
        // Each overload stores the password, the callback or both, then goes through
        // openFile(String, int), which checks the layout, to openFile(String).
        this.openCallBack = openCallBack;
        this.openFile(mFilePath, oType);
    }

    private void openFile(String mFilePath, String password) {
        AppConfig.filePassword = password;
        this.openFile(mFilePath);
    }

    private void openFile(String mFilePath, int oType, String password) {
        AppConfig.filePassword = password;
        this.openFile(mFilePath, oType);
    }

    private void openFile(String mFilePath, String password, int oType, OpenFileCallBack openCallBack) {
        AppConfig.filePassword = password;
        this.openCallBack = openCallBack;
        this.openFile(mFilePath, oType);
    }

    /**
     * <p>
     * 打开文件
     * </p><br/>
     *
     * @param filePath 文件路径
     */
    private void openFile(String filePath, int type) {
        // A layout other than 2 or 6 throws, and rethrow turns that into an unchecked exception
        // for the caller.
        try {

            if (type == 2) {
                mLayout = 2;
            } else if (type == 6) {
                mLayout = 6;
            } else {
                throw new Exception("不支持的type类型");
            }
            this.openFile(filePath);
        } catch (Throwable thrown) {
            throw rethrow(thrown);
        }
    }

    /** The throwable as an unchecked exception to throw: errors and runtime exceptions as they are. */
    private static RuntimeException rethrow(Throwable thrown) {
        if (thrown instanceof Error) {
            throw (Error) thrown;
        }
        if (thrown instanceof RuntimeException) {
            return (RuntimeException) thrown;
        }
        return new RuntimeException(thrown);
    }

    /**
     * 插入签字图片
     */
    public void insertSign(float top, float left, float bottom, float right, int insertMode, int type, float displayPageSize) {
        // Fractions must be at most 1, and bottom and right must be non-zero; bad values end the
        // call without opening the picker.
        if (bottom == 0 || right == 0) return;
        if (top > 1 || left > 1 || bottom > 1 || right > 1) return;

        // The position is stored before the picker starts so the 1004 result can use it.
        signInsertPosition = new SignInsertPosition(top, left, bottom, right, insertMode, type, displayPageSize);
        if (!WSAuthManager.isOffline()) {
            Intent intent = new Intent(mContext, SDKOSignManageActivity.class);
            intent.putExtra("extra_file_id", this.mFileId);
            ((Activity) mContext).startActivityForResult(intent, 1004);
        } else {
            Intent intent = new Intent(mContext, SignManageActivity.class);
            intent.putExtra("extra_file_id", this.mFileId);
            ((Activity) mContext).startActivityForResult(intent, 1004);
        }
    }

    /**
     * <p>
     * 切换当前签批文件
     * </p><br/>
     */
    public void switchFile(String fileId, WSCallBack callback) {
        // Switches to a file known to the check map. The map entry must be true, and the stored
        // row supplies the path, the page count and the password from filePasswordMap.
        if (null == callback) return;

        if (!checkAccess(callback)) {
            return;
        }
        if (AppConfig.checkMap == null) {
            callback.result(false, new WSResult(-6, "错误参数"));
            return;
        }
        Boolean value = AppConfig.checkMap.get(fileId);
        if (value == null || value == false) {
            callback.result(false, new WSResult(-6, "错误参数"));
            return;
        }

        if (null == mDbHelper) {
            mDbHelper = new SignDbHelper(mContext, AppConfig.dbName);
        }

        this.mHandWriteView.unSaveTempObjStore(new WSProgressCallBack() {
            @Override
            public void onProgress(int progress) {

            }

            @Override
            public void result(boolean success, WSResult msg) {
                SignFileInfo fileInfo = SignObjectDao.queryFileInfoBySequenceId(WSPDFView.this.mDbHelper, fileId, AppConfig.signUser.getUserId());

                if (fileInfo == null) {
                    callback.result(false, new WSResult(-6, "错误参数"));
                    return;
                }

                AppConfig.currentFileId = fileId;
                WSPDFView.this.mPageContainer.needLoadSignObjData = true;
                // Page views are removed and the overlay's pages cleared before the viewer
                // reopens, so nothing from the old file is drawn.
                WSPDFView.this.mPageContainer.removeAllPages();
                WSPDFView.this.mHandWriteView.clearOldPage();

                WSPDFView.this.mFilePath = fileInfo.getLocalFilePath();
                // The password is reset first, so a file absent from the password map opens with
                // no password.
                AppConfig.filePassword = null;
                if(AppConfig.filePasswordMap != null){
                    String pwd = AppConfig.filePasswordMap.get(fileId);
                    AppConfig.filePassword = pwd;
                }
                WSPDFView.this.totalPageNum = fileInfo.getPageTotal();

                ((Activity) WSPDFView.this.mContext).runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        WSPDFView.this.mRead.closeAndOpenDocument(WSPDFView.this.mFilePath, false, WSPDFView.this.mLayout, new AppTaskResult<DM_Document, Integer, Integer>() {
                            @Override
                            public void onResult(boolean result, DM_Document dm_document, Integer integer, Integer integer2) {
                                if (result) {
                                    // As in switchFile(String, String), resetState sees the old
                                    // reading document and the getSignInfo after
                                    // switchMupdfDocument reads the new one; the caller hears of
                                    // success after the first-page jump is scheduled.
                                    WSPDFView.this.resetState(WSPDFView.this.mFilePath, true);
                                    WSPDFView.this.mHandWriteView.reloadFlag = true;
                                    switchMupdfDocument();
                                    WSPDFView.this.mHandWriteView.setMuPdfDocument(WSPDFView.this.mPdfDocument);
                                    WSPDFView.this.mHandWriteView.initBookInfo();
                                    WSPDFView.this.getSignInfo();

                                    WSPDFView.this.showFirstPage();
                                    callback.result(true, new WSResult(0,null));
                                }
                            }
                        });
                    }
                });

            }
        });
    }

    /**
     * <p>
     * 插入文本编辑器
     * </p><br/>
     */
    public void insertTextWidget(float top, float left, float bottom, float right, int insertMode) {
        // Fractions above 1 and a right value above bottom are rejected with no editor opened.
        if (top > 1 || left > 1 || bottom > 1) return;
        if (right > bottom) return;
        // The placement is stored globally for the editor to read, and the editor starts with the
        // last alignment used.
        AppConfig.textDefaultShowInfo = new TextDefaultShowInfo(top, left, bottom, right, insertMode);
        FloatEditorActivity.openEditor(mContext, editorCallback,
                new EditorViewConfig(R.layout.sdko_reply_floating_layout,
                        R.id.cancel_view,
                        R.id.tv_submit,
                        R.id.et_content,
                        R.id.float_left,
                        R.id.float_center,
                        R.id.float_right
                ), null, "", AppConfig.editorStyle, 0, mEditalign);
    }

    /**
     * <p>
     * 追加页面并重新加载文档
     * </p><br/>
     */
    public void appendPage(WSCallBack callback) {

        // Stores the current page, deletes the file's sign data on the server, downloads the file
        // over mFilePath and then reloads with a jump to the last page.
        if (null == callback) return;
        if (!checkAccess(callback)) {
            return;
        }

        if (null == this.mDbHelper) {
            this.mDbHelper = new SignDbHelper(this.mContext, AppConfig.dbName);
        }
        this.mHandWriteView.setDbHelper(this.mDbHelper);
        // The signer's temp folder is created if it does not exist.
        AppConfig.userTempDir = AppConfig.tempDir + AppConfig.signUser.getUserId() + "/";
        if (!FileUtil2.isFileExists(AppConfig.userTempDir)) {
            FileUtil2.makeDirs(AppConfig.userTempDir);
        }

        this.mHandWriteView.storeCurrentPageSignObject();


        ResponseCallback deleteObjResponseCallback = new ResponseCallback() {
            @Override
            public void onFailure(Call call, Exception exception) {
                if(callback != null){
                    callback.result(false,new WSResult(-3,exception.getMessage()));
                }
            }

            @Override
            public void onResponse(String result) {
                Log.e("SDKO", "删除签字数据结果：" + result);
                if (null == callback) {
                    return;
                }

                ReturnObject ro = JSON.parseObject(result, ReturnObject.class);
                if (ro == null) {
                    callback.result(false, new WSResult(-3, "服务器出错"));
                    return;
                }
                if (ro.getCode() != 0) {
                    callback.result(false, new WSResult(-3, ro.getMsg()));
                    return;
                }
                // The response data is parsed, and a malformed body throws here before any
                // download starts.
                JSONObject.parseObject(ro.getData().toString());

                //下载文件
                SignUploader.downloadFile("", new FileDownloadCallback(WSPDFView.this.mFilePath, null) {
                    @Override
                    public void onResponse(File file) {
                        // A missing downloaded file is reported as -2.
                        if (file == null || !file.exists()) {
                            callback.result(false, new WSResult(-2, "下载文件失败"));
                            return;
                        }
                        WSPDFView.this.mHandWriteView.reloadFlag = true;
                        WSPDFView.this.mHandWriteView.hqNormalCallBack = new WellSign.HQNormalCallBack() {
                            @Override
                            public void onFinished(boolean result) {
                                WSPDFView.this.jumpToPage(WSPDFView.this.mPageContainer.getPageCount() - 1);
                                if (WSPDFView.this.mHandWriteView != null) {
                                    WSPDFView.this.mHandWriteView.hqNormalCallBack = null;
                                }
                            }
                        };
                        // The book's page count is set from the container before the document
                        // reloads.
                        WSPDFView.this.mHandWriteView.getBook().setPageCount(WSPDFView.this.mPageContainer.getPageCount());
                        // The reading document is destroyed and set to null so resetState's
                        // initMupdfDocument opens the downloaded file.
                        if (WSPDFView.this.mPdfDocument != null) {
                            WSPDFView.this.mPdfDocument.destroy();
                        }
                        WSPDFView.this.mPdfDocument = null;
                        WSPDFView.this.resetState(WSPDFView.this.mFilePath, true);
                    }

                    @Override
                    public void onProgress(float progress) {
                    }

                    @Override
                    public void onFailure(Call call, Exception exception) {
                        if (null != callback) {
                            callback.result(false, new WSResult(-2, exception.getMessage()));
                        }
                    }
                });

            }
        };

        SignUploader.deleteSignData(AppConfig.currentFileId, deleteObjResponseCallback);
    }

    /**
     * <p>
     * 获取签批信息
     * </p><br/>
     **/
    public List<SignInfo> getSignInfo(int type) {
        // 0 returns the live shared list; 1 and any other value return new lists with only
        // solidified or only non-solidified entries.
        if (type == 0) {
            return mSignInfoList;
        } else if (type == 1) {
            return mSignInfoList.stream().filter(SignInfo::isSolidObject).collect(Collectors.toList());
        } else {
            return mSignInfoList.stream().filter(signInfo -> isNotSolidObject(signInfo)).collect(Collectors.toList());
        }
    }

    /**
     * 插入已保存的签字图片
     */
    public void insertSign(String filePath) {
        // Looks for a saved signature under rootDir/<userId>/addsigndata, or rootDir/addsigndata
        // without a signer, as filePath + ".png" plus its ".txt" data file.
        String signFolder = AppConfig.rootDir + "/";
        if (AppConfig.signUser != null) {
            signFolder += (AppConfig.signUser.getUserId() + "/addsigndata");
        } else {
            signFolder += "addsigndata";
        }
        String imagePath = signFolder + "/" + filePath + ".png";
        String dataPath = signFolder + "/" + filePath + ".txt";
        if (!new File(imagePath).exists() || !new File(dataPath).exists()) return;

        Bitmap bitmap;
        bitmap = BitmapUtils.loadBitmap(imagePath);
        if (bitmap == null) {
            return;
        }
        this.mHandWriteView.setOnGraphicsModifiedListener(mUndomgr);
        int currentIndex = this.mDocViewer.getCurrentPageIndex();
        DV_PageView pageView = this.mDocViewer.getPageView(currentIndex);

        this.mHandWriteView.caculatePageIndexAndCallBack(pageView);
        this.mHandWriteView.setToolType(BaseStroke.ElementConfig.IMAGE);
        this.mHandWriteView.setPageView(pageView);

        ImageItem2 sign = new ImageItem2(
                getPdfCenterPosition(), bitmap, pageView, this.mContext);
        // The data file path goes with the image so the signature's stroke data travels with it.
        sign.signDataPath = dataPath;

        this.mHandWriteView.add(sign);
    }

    /**
     * 页面跳转
     *
     * @param index 目标页索引
     */
    public void jumpToPage(final int index) {
        // Runs on the UI thread so it can be called from background callbacks; errors from the
        // page container are printed and swallowed.
        if (mPageContainer != null) {
            ((Activity) mContext).runOnUiThread(new Runnable() {
                @Override
                public void run() {

                    try {
                        WSPDFView.this.mHandWriteView.dismissGraphicsToolBar(false);

                        WSPDFView.this.mPageContainer.gotoPosition(index);
                        WSPDFView.this.mPageContainer.run();
                    } catch (final Exception ex) {
                        ex.printStackTrace();
                    }


                }
            });
        }

    }

    /**
     * The XML constructors run the same initView, so a view placed in a layout is set up the same
     * way.
     */
    public WSPDFView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public WSPDFView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView(context);
    }



    /**
     * Returning false here and in onNextPage leaves page turning to the viewer.
     */
    @Override
    public boolean onPrePage(float diff) {
        return false;
    }

    @Override
    public boolean onNextPage(float diff) {
        return false;
    }

    /**
     * These EditorEventListener and HandWriterListener callbacks have empty bodies, so the
     * overlay's events of these kinds cause nothing in this class.
     */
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

    /**
     * Called from onSubmit, clearCurrentPageWriteData and the rotate button; the body is empty.
     */
    @Override
    public void onGraphicsChanged(int currentPageIndex, boolean update) {

    }


    @Override
    public void onPickAreaListener(RectOvalShape rectOvalShape) {

    }
}
