/*
 * Hosts a Foxit-backed PDF reader with a handwriting overlay. The host can open a PDF and annotate
 * it with strokes, images, signatures, seals and text boxes. It can then either save the strokes
 * to a side ".sign" JSON file or burn every annotation into the PDF itself. initView wires the
 * reader, overlay, page container and undo manager together, and openFile must come before most
 * other calls, because the posted open step, the thumbnail loader and the save and solidify paths
 * all read mFilePath and the PDFDocument handles it sets up. Page thumbnails are rendered on
 * worker threads in batches of mPageSize and appended on the UI thread, while sign-info records
 * are read from and written to PDF metadata as Base64 JSON. Picker and camera results come back
 * through dispatchActivityResult, which the hosting Activity must call, and closeFile releases the
 * documents, the thumbnails and the overlay.
 */
package com.nj.wellsign.young.verticalScreen.hq.display;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.PorterDuff;
import android.graphics.RectF;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import androidx.annotation.NonNull;
import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import android.util.AttributeSet;
import android.util.Base64;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.foxit.gsdk.PDFException;
import com.foxit.gsdk.pdf.PDFDocument;
import com.foxit.gsdk.pdf.PDFMetadata;
import com.foxit.gsdk.pdf.PDFPage;
import com.foxit.gsdk.pdf.Progress;
import com.foxit.gsdk.pdf.RenderContext;
import com.foxit.gsdk.pdf.Renderer;
import com.foxit.gsdk.utils.FileHandler;
import com.foxit.gsdk.utils.SizeF;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.nj.wellsign.young.quill.Graphics;
import com.nj.wellsign.young.quill.GraphicsControlPoint;
import com.nj.wellsign.young.quill.GraphicsEditText;
import com.nj.wellsign.young.quill.GraphicsImage;
import com.nj.wellsign.young.quill.GraphicsSignArea;
import com.nj.wellsign.young.quill.HandWriterView;
import com.nj.wellsign.young.quill.InputListener;
import com.nj.wellsign.young.quill.Page;
import com.nj.wellsign.young.quill.Stroke;
import com.nj.wellsign.young.quill.jtar.data.VerticalBook;
import com.nj.wellsign.young.quill.jtar.data.undo.UndoManager;
import com.nj.wellsign.young.verticalScreen.hq.LastCall;
import com.nj.wellsign.young.verticalScreen.hq.doc.DM_FileDescriptor;
import com.nj.wellsign.young.verticalScreen.hq.doc.IDV_DocViewer;
import com.nj.wellsign.young.verticalScreen.hq.doc.viewer.DV_DocViewer;
import com.nj.wellsign.young.verticalScreen.hq.doc.viewer.DV_PageContainer;
import com.nj.wellsign.young.verticalScreen.hq.doc.viewer.DV_PageView;
import com.nj.wellsign.young.verticalScreen.hq.doc.viewer.HQ_OverlayView;
import com.nj.wellsign.young.verticalScreen.hq.manager.App;
import com.nj.wellsign.young.verticalScreen.hq.manager.util.AppDmUtil;
import com.nj.wellsign.young.wellsignsdk.R;
import com.nj.wellsign.young.wellsignsdk.Util.BaseUtil;
import com.nj.wellsign.young.wellsignsdk.Util.BitmapUtil;
import com.nj.wellsign.young.wellsignsdk.Util.Constant;
import com.nj.wellsign.young.wellsignsdk.Util.FileUtils;
import com.nj.wellsign.young.wellsignsdk.Util.StringUtils;
import com.nj.wellsign.young.wellsignsdk.adapter.ListViewSignInfoAdapter;
import com.nj.wellsign.young.wellsignsdk.adapter.VerticalThumbAdapter;
import com.nj.wellsign.young.wellsignsdk.addsign.PhotoAlbumForSealActivity;
import com.nj.wellsign.young.wellsignsdk.addsign.SealManageActivity;
import com.nj.wellsign.young.wellsignsdk.addsign.SignManageActivity;
import com.nj.wellsign.sdk.core.bean.RectX;
import com.nj.wellsign.young.wellsignsdk.bean.SignInfo;
import com.nj.wellsign.young.wellsignsdk.bean.SignUser;
import com.nj.wellsign.young.wellsignsdk.bean.VerticalThumbnailInfo;
import com.nj.wellsign.young.wellsignsdk.entrance.WellSign;
import com.nj.wellsign.young.wellsignsdk.floatingeditor.EditorCallback;
import com.nj.wellsign.young.wellsignsdk.floatingeditor.EditorHolder;
import com.nj.wellsign.young.wellsignsdk.floatingeditor.FloatEditorActivity;
import com.nj.wellsign.young.wellsignsdk.view.HorizontalListView;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.DefaultRefreshFooterCreator;
import com.scwang.smartrefresh.layout.api.RefreshFooter;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.footer.ClassicsFooter;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

/**
 * Registers itself as the overlay's InputListener and MotionEventListener, so the overlay reports
 * graphics selection and raw touches back here. The callbacks that do real work are
 * onShowGrahicsToolBar and onMyTouchEvent.
 */
public class WSVerticalPDFView extends RelativeLayout implements InputListener, HandWriterView.MotionEventListener {
    static {
        // Runs once when the class loads and installs a process-wide default footer factory. Every
        // SmartRefreshLayout created afterwards, the thumbnail list's included, gets a
        // ClassicsFooter with drawable size 20 on the given background colour.
        SmartRefreshLayout.setDefaultRefreshFooterCreator(new DefaultRefreshFooterCreator() {
            @NonNull
            @Override
            public RefreshFooter createRefreshFooter(@NonNull Context context, @NonNull
                    RefreshLayout layout) {
                ClassicsFooter footer = new ClassicsFooter(context).setDrawableSize(20);
                footer.setBackgroundColor(Color.parseColor("#E0E0E0"));
                return footer;
            }
        });
    }

    /**
     * Intent 中文件ID的参数名
     */
    public static final String	EXTRA_FILE_ID = "extra_file_id";

    /// 请求打开外部相册
    private static final int		REQUEST_PICK_IMAGE	= 2;
    /// 请求签字
    private static final int		REQUEST_ADDSIGN		= 4;
    /**
     * A second handle on the same file, used while solidFile runs; saveSignInfo and
     * savePdfMetaData write metadata into it, and reopenDoc saves it, closes it and sets it back
     * to null.
     */
    private PDFDocument         mPdfDocumentForSolid;

    /**
     * Destination of the most recent camera capture, kept so that the request-code-10 branch of
     * dispatchActivityResult can load the photo from it.
     */
    private File                mCameraFile;

    /**
     * Random id made in initView; it keys this view's document in the reader and travels with
     * picker intents, so dispatchActivityResult can ignore results whose EXTRA_FILE_ID belongs to
     * another view.
     */
    private String				mFileId;
    private DV_DocViewer mDocViewer = null;
    private Context              mContext;
    private Display              mRead      = null;
    private DV_PageContainer		mPageContainer;
    //当前的layout
    private int					mLayout    = IDV_DocViewer.PAGELAYOUT_CONTINUOUS_SINGLE;
    /**
     * Popup with delete, rotate, timestamp and edit buttons for the selected image or text box;
     * onShowGrahicsToolBar builds a new one each time, and checkIfShowToolBar hides it or shows it
     * again.
     */
    private Dialog				mGraphicsToolBar; // 图片、文本和任意区域用来删除

    // 当前 PDF 文件路径
    private String mFilePath;
    /**
     * Metadata keys of the sign-info records. getSignInfo replaces this list with the one read
     * from the PDF, and saveSignInfo appends to it and writes it back as the index entry, so keys
     * already loaded from the file stay listed after a new solidify.
     */
    private List<String> mSignInfoKeyList = new ArrayList<>();
    /**
     * Final because ListViewSignInfoAdapter is constructed on this exact list; the code only
     * clears and adds to it, so the adapter sees every change once notifyDataSetChanged runs.
     */
    private final List<SignInfo> mSignInfoList = new ArrayList<>();
    private VerticalPDFViewCallback mCallback;

    private ListViewSignInfoAdapter mSignInfoAdapter;

    /**
     * Seventeen colour choices passed to the floating text editor; the entry at index 1 also
     * colours the timestamp text boxes.
     */
    private final List<Integer> mColorList = new ArrayList<>(Arrays.asList(Color.parseColor("#333333"), Color.parseColor("#666666"), Color.parseColor("#999999"), Color.parseColor("#D0021B"), Color.parseColor("#FF2600"), Color.parseColor("#F5A623"), Color.parseColor("#F8E71C"), Color.parseColor("#8B5729"), Color.parseColor("#7ED322"), Color.parseColor("#417505"), Color.parseColor("#BD10E0"), Color.parseColor("#9014FE"), Color.parseColor("#0433FF"), Color.parseColor("#4A90E2"), Color.parseColor("#50E3C2"), Color.parseColor("#B8E986"), Color.parseColor("#ffffff")));
    private HQ_OverlayView mHandWriteView;
    private VerticalBook mBook;
    /**
     * One-based thickness level; setPenThick keeps it within 1..11 and reads Constant.PEN_SIZES at
     * the index level minus one.
     */
    private int mPenSizeIndex = 2;
    /**
     * Alignment of the last new text box that was submitted, reused as the editor default; because
     * it is static, it is shared by every instance of this view.
     */
    private static int mEditalign;

    /**
     * Handle used for thumbnails, for the zoom-to-signature geometry and for reading sign-info
     * metadata; several methods open it lazily, and resetState and closeFile close it.
     */
    private PDFDocument mPdfDocument;
    /**
     * Set while solidFile's worker is running, so a second call reports -2 instead of starting
     * another pass.
     */
    private boolean                 mIsSolidfing       = false;

    private UndoManager mUndomgr = UndoManager.newInstance();
    private RecyclerView mThumbRecycleView;
    private RefreshLayout mLoadMoreRefresh;
    private RelativeLayout mLoadMoreRoot;
    private RelativeLayout mSignInfoRootView;
    /**
     * Number of thumbnail batches already appended; batch n covers the zero-based pages n*10 to
     * n*10+9.
     */
    private int mCurrentLoadMorePage;
    private PointF mPdfCenterPosition;
    private RectF mPdfDisplayRect;
    /**
     * Pending thumbnail batch requests. The first request starts loadMoreThumb; each finished
     * batch decrements the count and starts another while it stays above zero, so overlapping
     * requests run one after another.
     */
    private int mLoadingPdfBitmapRequset;
    /**
     * Touch Y values from the sign-info strip, compared on ACTION_UP to detect a downward swipe.
     */
    private float mPosY;
    private float mCurPosY;
    /**
     * Receives page indexes from scrollPDFThumbTo; the callback built in initPDFThumbView, created
     * with the argument 500, selects the matching thumbnail and scrolls to it.
     */
    public LastCall mLastCall;
    VerticalThumbAdapter mThumbAdapter;
    private List<VerticalThumbnailInfo> mThumbData = new ArrayList<>();
    /**
     * Pages per thumbnail batch; it is also the width of the index windows used by
     * scrollPDFThumbTo and selectPdfThumb.
     */
    private final int mPageSize     = 10;
    /**
     * Starts as true, so no thumbnails render until showPdfThumbnail first opens the panel and
     * clears the flag.
     */
    private boolean mLoadMoreLock = true;
    private SignUser mSignUser;
    /**
     * Abort flag checked between the parse and render steps of getPdfThumbImage; destroyThumb sets
     * it for good, and resetState sets it only for the length of its reset.
     */
    private boolean mStopRenderThumb = false;

    /**
     * Each constructor ends in initView, so the reader and the overlay exist as soon as the view
     * has been built.
     */
    public WSVerticalPDFView(Context context) {
        super(context);
        initView(context);
    }

    public WSVerticalPDFView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public WSVerticalPDFView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }



    /**
     * Builds the reader inside the inflated layout and connects its parts. The order matters: the
     * overlay must exist before its undo manager, listeners and book are taken, and the page
     * container is taken from the doc viewer's first child before it becomes the undo manager's
     * handwriting listener.
     */
    private void initView(Context context) {
        mContext = context;
        WellSign.initFoxitPDFLibrary();
        View mRoot = LayoutInflater.from(context).inflate(R.layout.ws_vertical_pdfview_root, this, true);

        App.instance().setApplicationContext(context);
        // A fresh id for each view instance, so two views in one activity keep their documents and
        // their activity results apart.
        mFileId = AppDmUtil.randomUUID("");
        mRead = (Display) App.instance().getRead((ViewGroup) mRoot, mFileId);

        // Without an overlay, setup stops here and leaves the overlay, book, doc viewer, page
        // container and both side panels unset.
        if (mRead.getMainFrame().getOverlayView() == null) {
            return;
        }
        mHandWriteView = (HQ_OverlayView) mRead.getMainFrame().getOverlayView();

        if (mHandWriteView == null) {
            return;
        }
        // Undo / Redo 数据对象
        mHandWriteView.setUndoMgr(mUndomgr);
        mHandWriteView.initBookInfo();

        mHandWriteView.setOnInputListener(this);
        mHandWriteView.setCustomedOnTouchListener(this);
        mBook = mHandWriteView.getBook();

        mDocViewer = (DV_DocViewer) mRead.getDocViewer();
        mDocViewer.setmHandwriteView(mHandWriteView);

        mPageContainer = (DV_PageContainer) mDocViewer.getChildAt(0);
        // 设置 Undo / Redo 数据模型
        mUndomgr.setHandwringListerner(mPageContainer);

        mHandWriteView.setOnGraphicsModifiedListener(mUndomgr);
        // The context is cast to Activity here and in every startActivityForResult and
        // runOnUiThread call, so the view must be created with an Activity context.
        mRead.onCreate((Activity) context, null);
        // 用于图片放入图片池
        mHandWriteView.setBitmapPool(Glide.get(context).getBitmapPool());
        mHandWriteView.setPageContainer(mPageContainer);
        mHandWriteView.setPageSizeTaskCallback();
        // When the overlay reports a new current page, the thumbnail strip follows it and the host
        // callback receives the index.
        mHandWriteView.pageIndexChangedCallback = new SignVerticalViewActivity.HQPageIndexChangedCallback() {
            @Override
            public void onPageIndexChanged(int pageIndex) {
                scrollPDFThumbTo(pageIndex);
                if (mCallback != null) {
                    mCallback.onPageIndexChanged(pageIndex);
                }
            }
        };

        // Thumbnail setup must run first: it looks up mSignInfoRootView, which initPDFSignInfoView
        // then adds its list to.
        initPDFThumbView();
        initPDFSignInfoView();
        addPageContainerSizeChangedListener();
    }

    private void addPageContainerSizeChangedListener() {
        mPageContainer.addOnLayoutChangeListener(pageContinerOnLayoutChangeListener);
    }

    /**
     * 页面容器布局变化时，更新偏移量、PDF中心点和显示区域
     */
    private final View.OnLayoutChangeListener pageContinerOnLayoutChangeListener = new View.OnLayoutChangeListener() {
        @Override
        public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
            // Recomputes screen geometry after every layout of the page container. offsetXY is the
            // doc viewer's on-screen position with the status bar height taken off Y, and it turns
            // overlay coordinates into dialog window coordinates. For example, a viewer at screen
            // (0, 210) with a 60 px status bar gives offsetXY (0, 150). The centre is half of the
            // doc viewer's size, and new images and text boxes are placed there.
            if (mRead != null && mRead.getMainFrame() != null && mRead.getMainFrame().mDocViewerLayout != null) {
                int[] location = getLocation(mRead.getMainFrame().mDocViewerLayout);
                offsetXY = new Point(location[0], location[1] - getStatusBarHeight(mContext));
                mPdfCenterPosition = new PointF(mRead.getMainFrame().mDocViewerLayout.getWidth() / 2f,
                        mRead.getMainFrame().mDocViewerLayout.getHeight() / 2f);
                // Bounds of this whole view in its parent's coordinates, handed to the overlay
                // together with the centre.
                mPdfDisplayRect = new RectF(WSVerticalPDFView.this.getLeft(), WSVerticalPDFView.this.getTop(),
                        WSVerticalPDFView.this.getRight(), WSVerticalPDFView.this.getBottom());
                if (mHandWriteView != null) {
                    mHandWriteView.setmPdfCenterPosition(mPdfCenterPosition);
                    mHandWriteView.setmPdfDisplayRect(mPdfDisplayRect);
                    mPageContainer.setmPdfCenterPosition(mPdfCenterPosition);
                    // A layout change such as a rotation moves the page, so an open toolbar would
                    // be left pointing at the old position.
                    mHandWriteView.dismissGraphicsToolBarForRotate();
                }
            }
        }
    };

    private void resetPdfPositionState() {
        mRead.getMainFrame().mDocViewerLayout.post(new Runnable() {
            @Override
            public void run() {
            }
        });
    }

    /**
     * Written by the layout listener and read by onShowGrahicsToolBar; it stays at (0, 0) until
     * the first layout.
     */
    private Point offsetXY = new Point();

    /**
     * return int[] = new int[2];
     */
    public int[] getLocation(View v) {
        int[] loc = new int[2];
        v.getLocationOnScreen(loc);
        return loc;
    }

    /**
     * Looks up the platform status_bar_height dimension by name; returns 0 when the context is
     * null or the resource is not found.
     */
    private int getStatusBarHeight(Context context) {
        if (context == null) {
            return 0;
        }
        int statusBarHeight = 0;
        int resourceId = context.getResources()
                .getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            statusBarHeight = context.getResources().getDimensionPixelSize(resourceId);
        }
        return statusBarHeight;
    }

    /**
     * Adds a horizontal list of sign-info records to the sign-info panel, 110 dp tall and 45 dp
     * above the bottom. The adapter shares mSignInfoList, so refreshing it is enough to show new
     * records.
     */
    private void initPDFSignInfoView() {
        mSignInfoAdapter = new ListViewSignInfoAdapter(mContext, mSignInfoList);
        HorizontalListView listView = new HorizontalListView(mContext, null);
        LayoutParams lp = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, BaseUtil.dip2px(mContext, 110));
        lp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
        lp.bottomMargin = BaseUtil.dip2px(mContext, 45);
        listView.setVisibility(VISIBLE);
        listView.setLayoutParams(lp);
        listView.setAdapter(mSignInfoAdapter);
        mSignInfoAdapter.notifyDataSetChanged();
        listView.setOnItemClickListener(signInfoItemClickListener);
        mSignInfoRootView.addView(listView);

        // Closes the panel on a downward swipe. ACTION_DOWN at y=200 followed by a last
        // ACTION_MOVE at y=320 gives a difference of 120, which is positive and above 100, so
        // dismissPdfSignInfo runs. An upward or shorter swipe leaves the panel open.
        listView.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        mPosY = event.getY();
                        break;
                    case MotionEvent.ACTION_UP:
                        if (mCurPosY - mPosY > 0 && Math.abs(mCurPosY - mPosY) > 100) {
                            dismissPdfSignInfo();
                        }
                        break;
                    case MotionEvent.ACTION_MOVE:
                        mCurPosY = event.getY();
                        break;
                    default:
                        break;
                }
                return true;
            }
        });
    }

    /**
     * Tapping a record highlights it and zooms the reader onto that record's stored signature
     * rectangle on its page.
     */
    AdapterView.OnItemClickListener signInfoItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            mSignInfoAdapter.setSelectPosition(position);
            mSignInfoAdapter.notifyDataSetChanged();
            SignInfo signInfo = (SignInfo) mSignInfoAdapter.getItem(position);
            int pageindex = signInfo.getPageNum();
            jumpToPage(pageindex, signInfo.getSignPosition());
        }
    };

    /**
     * Picks a zoom that frames the signature rectangle and a scroll that brings its centre to the
     * page centre. Both are worked out in PDF page units and converted with the page view's fitted
     * size; which branch applies depends on whether the rectangle is wider, in proportion, than
     * the page.
     */
    private void jumpToPage(int pageindex, RectX signPosition) {
        mHandWriteView.dismissGraphicsToolBar(false);
        float zoom = 1f;
        float scrollX = 0f, scrollY = 0f;
        try {
            if (mPdfDocument == null) {
                // Opens the handle if no earlier step has done so, passing the password held in
                // Constant.
                mPdfDocument = PDFDocument.open(FileHandler.create(mFilePath, 1), Constant.pdfPassword == null ? null : Constant.pdfPassword.getBytes()); // 打开文档。
            }
            PDFPage pdfPage = mPdfDocument.getPage(pageindex);
            DV_PageView dV_PageView = mPageContainer.getOrCreatePage(pageindex);
            if (pdfPage == null) {
            } else {
                float pdfW = pdfPage.getSize().getWidth();
                float pdfH = pdfPage.getSize().getHeight();
                float pageW = dV_PageView.getMatchPageSize().x;
                float pageH = dV_PageView.getMatchPageSize().y;

                // f and y convert PDF units to view pixels along each axis; a page 600 units wide
                // shown 1200 px wide gives f = 2.
                float f = pageW / pdfW;
                float y = pageH / pdfH;
                float ratio = pdfW / pdfH;
                // The candidate zooms make the rectangle fill half the page along one axis, capped
                // at 10. A 100-unit-wide rectangle on a 600-unit page gives 600 / 100 / 2 = 3.
                float zoomX = pdfW / signPosition.getWidth() / 2f;
                float zoomY = pdfH / signPosition.getHeight() / 2f;
                if (zoomX > 10) {
                    zoomX = 10;
                }
                if (zoomY > 10) {
                    zoomY = 10;
                }
                // Width branch, worked through: page 600 x 800 (ratio 0.75) and rectangle x=100,
                // y=600, 100 x 50. 100/50 = 2 exceeds 0.75, and 600/2 - 100 = 200 is positive, so
                // zoom = zoomX = 3.
                if (signPosition.getWidth() / signPosition.getHeight() > ratio) {
                    if (pdfW / 2f - signPosition.getWidth() > 0) {
                        zoom = zoomX;
                    } else {
                        // For a rectangle wider than half the page, the zoom makes the rectangle
                        // plus the smaller side margin on each side fill the width. Example on a
                        // 600-unit page with x=50 and width 400: the margins are 50 and 150, so p
                        // = 50*2 + 400 = 500 and zoom = 600/500 = 1.2.
                        float p = Math.min(signPosition.getX(), pdfW - (signPosition.getX() + signPosition.getWidth())) * 2 + signPosition.getWidth();
                        zoom = pdfW / p;
                    }
                } else {
                    if (pdfH / 2f - signPosition.getHeight() > 0) {
                        zoom = zoomY;
                    } else {
                        // The same rule applied along the height, for rectangles that are taller
                        // in proportion to the page.
                        float p = Math.min(signPosition.getY(), pdfH - (signPosition.getY() + signPosition.getHeight())) * 2 + signPosition.getHeight();
                        zoom = pdfH / p;
                    }
                }
                // Continuing the width example: the rectangle centre (150, 625) scaled by 3 is
                // (450, 1875) and the page centre is (300, 400), so with f = 2, scrollX = (300 -
                // 450) * 2 = -300.
                PointF spcp = new PointF(signPosition.getX() + signPosition.getWidth() / 2f, signPosition.getY() + signPosition.getHeight() / 2f);
                PointF pcp = new PointF(pdfW / 2f, pdfH / 2f);
                spcp = new PointF(spcp.x * zoom, spcp.y * zoom);
                scrollX = (pcp.x - spcp.x) * f;
                scrollY = (pcp.y - spcp.y) * y;
            }
        } catch (PDFException e) {
            e.printStackTrace();
        }
        if (mPageContainer != null) {
            // A computed zoom below 1 is raised to 1 and the scroll dropped, so this method never
            // shows the page smaller than its fitted size. A failed open keeps the defaults of
            // zoom 1 and no scroll.
            if (zoom < 1f) {
                zoom = 1f;
                scrollX = 0;
                scrollY = 0;
            }
            // 清除画布
            mHandWriteView.canvas.drawColor(0, PorterDuff.Mode.CLEAR);
            // Moves to the page with the computed zoom and offsets; run() then redraws the
            // container.
            mPageContainer.gotoPosition(pageindex, zoom, scrollX, scrollY);

            mPageContainer.run();
        }
    }

    /**
     * Requests another batch once the reader is between the middle of the last loaded batch and
     * the middle of the next one. With two batches loaded (pages 0 to 19), indexes 16 to 24
     * trigger it. The index then goes to mLastCall, whose callback selects and scrolls to the
     * thumbnail.
     */
    private void scrollPDFThumbTo(int index) {
        if (index > (mCurrentLoadMorePage - 1) * mPageSize + mPageSize / 2 && index < (mCurrentLoadMorePage + 1) * mPageSize - mPageSize / 2) {
            addLoadMoreThumbRequest();
        }
        // Parsing the index's own digits gives back the same int, which is then boxed into the
        // Integer that the callback casts.
        mLastCall.call(Integer.parseInt("" + index));
    }

    private void initPDFThumbView() {
        // These views come from the layout inflated in initView; mSignInfoRootView is looked up
        // here as well and used later by initPDFSignInfoView.
        mThumbRecycleView = (RecyclerView) findViewById(R.id.rv_pdf_thumb);
        mLoadMoreRefresh = (RefreshLayout) findViewById(R.id.pull_down_refresh);
        mLoadMoreRoot = (RelativeLayout) findViewById(R.id.rl_refresh_root);
        mSignInfoRootView = (RelativeLayout) findViewById(R.id.rl_sign_info);

        mCurrentLoadMorePage = 0;
        // Only pull-up load-more is used; pull-down refresh is switched off.
        mLoadMoreRefresh.setEnableRefresh(false);
        mLoadMoreRefresh.setEnableLoadMore(true);
        mThumbAdapter = new VerticalThumbAdapter(R.layout.item_pdf_thumb, mThumbData);

        final LinearLayoutManager verticalLayout = new LinearLayoutManager(mContext);
        verticalLayout.setOrientation(LinearLayoutManager.VERTICAL);
        mThumbRecycleView.setAdapter(mThumbAdapter);
        mThumbRecycleView.setLayoutManager(verticalLayout);

        mThumbRecycleView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                int lastVisibleItemPosition = verticalLayout.findLastVisibleItemPosition();
                // When scrolling settles, a batch is requested if the last visible row lies past
                // the middle of the last loaded batch. With one batch loaded the threshold is 0*10
                // + 5, so row 6 or later triggers it.
                if (lastVisibleItemPosition > (mCurrentLoadMorePage - 1) * mPageSize + mPageSize / 2) {
                    addLoadMoreThumbRequest();
                }
            }
        });

        mLastCall = new LastCall(new LastCall.LastCallBack() {
            @Override
            public void call(final Object pageIndex) {
                // Posted to the RecyclerView so that selecting and scrolling happen on the UI
                // thread; the null checks cover calls that arrive after destroyThumb.
                mThumbRecycleView.post(new Runnable() {
                    @Override
                    public void run() {
                        if (mThumbData == null || mThumbAdapter == null) return;
                        selectPdfThumb((Integer) pageIndex);
                        mThumbRecycleView.scrollToPosition(((Integer) pageIndex));
                    }
                });
            }
        }, 500);

        mLoadMoreRefresh.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(@NonNull RefreshLayout refreshLayout) {
                addLoadMoreThumbRequest();
            }
        });

        // A click marks only that thumbnail as selected and sends the reader to the zero-based
        // page with the same index as the row.
        mThumbAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                if (mThumbData == null || mThumbAdapter == null) return;
                for (VerticalThumbnailInfo info : mThumbData) {
                    info.isSelected = false;
                }
                mThumbData.get(position).isSelected = true;
                jumpToPage(position);
                adapter.notifyDataSetChanged();
            }
        });
        // Starts the footer's load-more; while mLoadMoreLock is still true,
        // addLoadMoreThumbRequest drops any request this leads to.
        mLoadMoreRefresh.autoLoadMore();
    }

    /**
     * Counts requests instead of starting one thread per request. If three requests arrive while a
     * batch renders, the counter reaches 3, and loadMoreThumb runs again after each finished batch
     * until the counter falls to 0, so three batches load in turn.
     */
    private void addLoadMoreThumbRequest() {
        if (mLoadMoreLock) return;
        if (mThumbData == null || mThumbAdapter == null) return;
        mLoadingPdfBitmapRequset++;
        if (mLoadingPdfBitmapRequset == 1) {
            loadMoreThumb();
        }
    }

    /**
     * True when any stored sign-info record points at this zero-based page; used to flag
     * thumbnails of pages that have a record.
     */
    private boolean checkIfPageHaveSavedData(int currentPage) {
        for (SignInfo signInfo : mSignInfoList) {
            if (signInfo.getPageNum() == currentPage) {
                return true;
            }
        }
        return false;
    }

    /**
     * Renders pages startPage..endPage inclusive, given in either order, to bitmaps; the end is
     * clamped to the last page. It returns null when the start lies past the last page or when
     * nothing rendered. Example: a 23-page file asked for 20..29 renders pages 20, 21 and 22. type
     * selects the scale divisor in getPdfThumbImage.
     */
    public List<Bitmap> getPDFBitmap(int startPage, int endPage, int type) {
        if (mPdfDocument == null) {
            try {
                mPdfDocument = PDFDocument.open(FileHandler.create(mFilePath, 1), Constant.pdfPassword == null ? null : Constant.pdfPassword.getBytes()); // 打开文档。
                // The overlay is given the same handle, so it works on the document that was just
                // opened.
                mHandWriteView.setPdfDocument(mPdfDocument);
            } catch (PDFException e) {
                e.printStackTrace();
            }
        }
        List<Bitmap> backgroundBitmaps = new ArrayList<>();
        int tempStartPage = startPage;
        int tempEndPage = endPage;
        if (startPage > endPage) {
            tempStartPage = endPage;
            tempEndPage = startPage;
        }
        if (tempEndPage > WellSign.getPdfPageCount(mFilePath) - 1) {
            tempEndPage = WellSign.getPdfPageCount(mFilePath) - 1;
        }
        if (tempStartPage > WellSign.getPdfPageCount(mFilePath) - 1) {
            return null;
        }
        for (int i = tempStartPage; i <= tempEndPage; i++) {
            Bitmap pdfThumbImage = getPdfThumbImage(i, type, mPdfDocument);
            if (pdfThumbImage != null) {
                backgroundBitmaps.add(pdfThumbImage);
            }
        }
        if (backgroundBitmaps.size() == 0) {
            return null;
        }
        return backgroundBitmaps;
    }

    /**
     * Parses one page and renders it to a white ARGB bitmap. mStopRenderThumb is checked between
     * steps, so destroyThumb or resetState can cut a long render short. It returns null on a stop,
     * on a library error or when memory runs out.
     */
    private Bitmap getPdfThumbImage(int pageIndex, int sign, PDFDocument doc) {
        try {
            if (doc == null) {
                return null;
            }
            if (mStopRenderThumb) {
                return null;
            }
            PDFPage pdfPage = doc.getPage(pageIndex);

            // 以下为将单个PageView中的PDFPage转换为Bitmap
            // 渲染前需先解析页面
            Progress progress = pdfPage.startParse(0);
            if (progress != null) {
                int state = 1;
                // continueProgress is called with 100 on each pass until the state is no longer 1
                // or a stop is requested.
                while (state == 1
                        && !mStopRenderThumb) {
                    state = progress.continueProgress(100);
                }
            }
            if (mStopRenderThumb) {
                return null;
            }
            if (progress != null) {
                progress.release();
            }
            int width = 0, height = 0;
            Matrix matrix = null;

            SizeF size = pdfPage.getSize();
            int s = 3;
            // sign 1 halves the page size, 2 keeps it, and any other value divides it by 3.
            // Example: a 595.44 x 841.68 page with sign 1 gives (int)595.44 / 2 = 297 by
            // (int)841.68 / 2 = 420 pixels.
            switch (sign) {
                case 1:
                    s = 2;
                    break;
                case 2:
                    s = 1;
                    break;
                default:
                    break;
            }
            // 设置缩放比
            width = (int) size.getWidth() / s;
            height = (int) size.getHeight() / s;
            matrix = pdfPage.getDisplayMatrix(1, 1, width, height, 0);

            Bitmap bitmap = null;
            try {
                bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
                // Filled with white first so unpainted areas look like paper instead of being
                // transparent.
                bitmap.eraseColor(Color.WHITE);
            } catch (OutOfMemoryError e) {
                return null;
            }

            // 获取Renderer;
            Renderer renderer = Renderer.create(bitmap);
            // 获取RenderContext
            RenderContext renderContext = RenderContext.create();
            try {
                // 设置DisplayMatrix
                renderContext.setMatrix(matrix);
                renderContext.setFlags(17);

                if (mStopRenderThumb) {
                    Log.e("getBitmap", "stopRenderThumb 了  at:3");
                    return null;
                }
                // Starts rendering into the bitmap through the matrix that maps the page onto
                // width x height.
                Progress process = pdfPage.startRender(renderContext, renderer, 0);
                // 继续执行
                if (process != null && !mStopRenderThumb) {
                    int proState = 1;
                    while (proState == 1 && !mStopRenderThumb) {
                        try {
                            proState = process.continueProgress(100);
                        } catch (PDFException e1) {
                            if (e1.getLastError() != 3 && e1.getLastError() == -4) {
                                Log.e("PDFException","ERRCODE_UNRECOVERABLE..");
                                e1.printStackTrace();
                            }
                            // A failed render step throws away the partly drawn page: the bitmap
                            // is whitened, the progress released and null returned.
                            bitmap.eraseColor(Color.WHITE);
                            process.release();
                            return null;
                        }
                    }
                    process.release();
                    return bitmap;
                } else {
                    Log.e("getBitmap", "stopRenderThumb 了 at:4");
                    return null;
                }
            } finally {
                // The renderer and the render context are released on every exit from the render
                // block, the early returns included.
                renderContext.release();
                renderer.release();
            }

        } catch (PDFException e) {
        } catch (OutOfMemoryError e) {
            return null;
        }
        return null;
    }

    /**
     * Renders the next batch on a new thread and passes the result to the UI thread.
     * mCurrentLoadMorePage is read here but only increased on the UI thread, after the batch has
     * been appended; with mCurrentLoadMorePage = 1, zero-based pages 10 to 19 are rendered.
     */
    private void loadMoreThumb() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                if (mThumbData == null || mThumbAdapter == null) return;
                final List<Bitmap> pdfBitmap = getPDFBitmap(mCurrentLoadMorePage * mPageSize, (mCurrentLoadMorePage + 1) * mPageSize - 1, 1);
                if (pdfBitmap != null) {
                    final List<VerticalThumbnailInfo> batch = new ArrayList<>();
                    // pageNum is one-based for display, while checkIfPageHaveSavedData takes the
                    // zero-based index. The first item of batch 1 gets pageNum 11 and checks page
                    // 10.
                    int finalCurrentPage = mCurrentLoadMorePage * mPageSize + 1;
                    for (Bitmap bitmap : pdfBitmap) {
                        boolean haveSavedData = checkIfPageHaveSavedData(finalCurrentPage - 1);
                        VerticalThumbnailInfo info = new VerticalThumbnailInfo();
                        info.showBitmap = bitmap;
                        info.pdfBackgroundBitmap = bitmap;
                        info.haveSavedData = haveSavedData;
                        info.pageNum = finalCurrentPage++;
                        batch.add(info);
                    }
                    ((Activity) mContext).runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (mThumbData == null || mThumbAdapter == null) return;
                            mThumbData.addAll(batch);
                            mCurrentLoadMorePage++;
                            // Moves the selection to the reader's current page once the list is
                            // long enough to contain it.
                            if (mDocViewer.getCurrentPageIndex() < mThumbData.size()) {
                                for (int i = 0; i < mThumbData.size(); i++) {
                                    mThumbData.get(i).isSelected = false;
                                }
                                mThumbData.get(mDocViewer.getCurrentPageIndex()).isSelected = true;
                            }
                            mThumbAdapter.notifyDataSetChanged();
                            mLoadMoreRefresh.finishLoadMore();
                        }
                    });

                } else {
                    ((Activity) mContext).runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // A null batch means no page exists at or after the start index, so
                            // the footer switches to its no-more-data state.
                            mLoadMoreRefresh.finishLoadMoreWithNoMoreData();
                        }
                    });
                }
                ((Activity) mContext).runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Runs after either outcome: each finished batch removes one request from
                        // the counter and starts another batch while requests remain.
                        mLoadingPdfBitmapRequset--;
                        if (mLoadingPdfBitmapRequset > 0) {
                            loadMoreThumb();
                        }
                    }
                });
            }
        }).start();
    }

    /**
     * Selects the thumbnail of a zero-based page. If that page is loaded, it refreshes a window
     * starting at rangeLeft = index - 5 (at least 0) with a count of rangeLeft + 10 capped to the
     * list size; index 12 in a 30-item list gives rangeLeft 7 and count 17. If the page is not
     * loaded yet, it only clears and refreshes the previous selection.
     */
    private void selectPdfThumb(int index) {
        if (mThumbData.size() > index) {
            for (int i = 0; i < mThumbData.size(); i++) {
                VerticalThumbnailInfo thumbnailInfo = mThumbData.get(i);
                if (thumbnailInfo.isSelected) {
                    thumbnailInfo.isSelected = false;
                }
            }
            mThumbData.get(index).isSelected = true;
            int rangeLeft = index - mPageSize / 2;
            if (rangeLeft < 0) rangeLeft = 0;
            int itemCount = rangeLeft + mPageSize;
            if (itemCount > mThumbData.size() - 1) itemCount = mThumbData.size();
            mThumbAdapter.notifyItemRangeChanged(rangeLeft, itemCount);
            Log.e("range ", "rangeLeft:" + rangeLeft + " rangeCount:" + itemCount);
        } else {
            int haveSelected = -1;
            for (int i = 0; i < mThumbData.size(); i++) {
                VerticalThumbnailInfo thumbnailInfo = mThumbData.get(i);
                if (thumbnailInfo.isSelected) {
                    thumbnailInfo.isSelected = false;
                    haveSelected = i;
                }
            }
            if (haveSelected != -1) {
                mThumbAdapter.notifyItemChanged(haveSelected);
            }
        }
    }

    /**
     * mFilePath is set first because both the posted open step and initSWPSignDataIfExists read
     * it. Strokes from the .sign file load immediately, before the posted open step has run.
     */
    public void openFile(String filePath) {
        mFilePath = filePath;
        openDocument(filePath);
        initSWPSignDataIfExists();
    }

    /**
     * The password goes into the shared Constant.pdfPassword, which most PDFDocument.open calls in
     * this view pass along; closeFile resets it to null.
     */
    public void openFile(String filePath, String pdfPassword) {
        Constant.pdfPassword = pdfPassword;
        openFile(filePath);
    }

    /**
     * 打开文件
     *
     * @param filePath 文件路径
     * @param type     翻页模式，2 或 6，其它值抛出异常
     * @param password 文件密码
     */
    public void openFile(String filePath, int type, String password) throws Exception {
        Constant.pdfPassword = password;
        openFile(filePath, type);
    }

    /**
     * Maps the public reader type to a doc viewer layout before opening; any other value throws
     * and the file is not opened.
     */
    public void openFile(String filePath, int type) throws Exception {
        if (type == WellSign.HQ_READER_TYPE_VERTICAL) {
            mLayout = IDV_DocViewer.PAGELAYOUT_CONTINUOUS_SINGLE;
        } else if (type == WellSign.HQ_READER_TYPE_HORIZONTAL) {
            mLayout = IDV_DocViewer.PAGELAYOUT_HORIZONTAL_SINGLE;
        } else {
            throw new Exception("不支持的type类型");
        }
        openFile(filePath);
    }

    /**
     * The open is posted to the page container's queue, so it runs on the UI thread after whatever
     * is already queued. The reader opens the file first, then a second PDFDocument handle is
     * opened for thumbnails and the overlay, and then the stored sign-info records are read.
     */
    private void openDocument(String path) {
        final DM_FileDescriptor fileDescriptor = new DM_FileDescriptor();
        fileDescriptor.mLayout = mLayout;
        fileDescriptor.mFileId = mFileId;
        fileDescriptor.mFilePath = path;
        fileDescriptor.mDocOpenType = 1;
        mPageContainer.post(new Runnable() {
            @Override
            public void run() {
                mRead.openDocument(fileDescriptor);
                try {
                    final FileHandler mFileHandler = FileHandler.create(mFilePath, 1);
                    mPdfDocument = PDFDocument.open(mFileHandler,
                            Constant.pdfPassword == null ? null : Constant.pdfPassword.getBytes());
                    mHandWriteView.setPdfDocument(mPdfDocument);
                } catch (PDFException e) {
                    e.printStackTrace();
                }
                getSignInfo();
            }
        });
    }

    /**
     * Tears down in order: thumbnails first so background renders stop, then the overlay and the
     * reader's document, then the layout listener, and last both PDFDocument handles. The shared
     * Constant pen and password settings are reset too.
     */
    public void closeFile() {
        Constant.pdfPassword = null;
        destroyThumb();
        mHandWriteView.destroy();
        mRead.closeDocument(mFileId);
        mPageContainer.removeOnLayoutChangeListener(pageContinerOnLayoutChangeListener);
        Constant.pdfPassword = null;
        Constant.defaultUsePen = false;
        try {
            if (mPdfDocument != null) {
                mPdfDocument.close();
            }
            if (mPdfDocumentForSolid != null) {
                mPdfDocumentForSolid.close();
            }
        } catch (PDFException e) {
            e.printStackTrace();
        }
    }

    /**
     * Setting mStopRenderThumb makes any render in progress return null, and nulling mThumbData
     * and mThumbAdapter makes the worker and UI callbacks return at their null checks. Bitmaps are
     * recycled before the list is cleared.
     */
    private void destroyThumb() {
        try {
            mStopRenderThumb = true;
            if (mThumbData != null) {
                for (VerticalThumbnailInfo info : mThumbData) {
                    if (info.showBitmap != null && !info.showBitmap.isRecycled()) {
                        info.showBitmap.recycle();
                    }
                }
                mThumbData.clear();
            }
            if (mThumbAdapter != null) {
                mThumbAdapter.notifyDataSetChanged();
            }
            if (mThumbRecycleView != null) {
                mThumbRecycleView.clearOnScrollListeners();
            }
            mThumbData = null;
            mThumbAdapter = null;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 是否设置Stylus为默认书写工具
     *
     * @param autoDetectePen true 是，false 否
     */
    public void setAutoDetectePen(boolean autoDetectePen) {
        // Saved under auto_detecte_pen in the default shared preferences and applied to the
        // overlay at once; the auto-detect flag and the stylus-only flag both take the same value.
        android.preference.PreferenceManager.
                getDefaultSharedPreferences(mContext).edit().
                putBoolean("auto_detecte_pen", autoDetectePen).apply();
        mHandWriteView.autoDetectePen = autoDetectePen;
        mHandWriteView.onlyEPenInput = autoDetectePen;
    }

    /**
     * 是否设置用笔书写默认书写工具
     *
     * @param defaultUsePen true 笔，false 手指
     */
    protected void setDefaultUsePen(boolean defaultUsePen) {
        // Has no effect until WellSign reports the permission as granted; the value lives in the
        // static Constant.defaultUsePen, which closeFile resets to false.
        if (!WellSign.isPermissionGranted()) {
            return;
        }
        Constant.defaultUsePen = defaultUsePen;
    }

    /**
     * 是否禁用PageView拖拽
     *
     * @param disableBounce true 禁用，false 不禁用
     */
    public void disableBounce(boolean disableBounce) {
        mPageContainer.setDisableBounce(disableBounce);
    }

    /**
     * 允许在PDF上添加'时间戳'功能
     */
    public void showTimeStempToolBar() {
        mHandWriteView.showHQTimeStempToolBar = true;
    }

    /**
     * 显示PDF缩略图列表
     */
    public void showPdfThumbnail() {
        // The first call unlocks lazy thumbnail loading and requests the first batch; later calls
        // only show the panel.
        if (mLoadMoreLock) {
            mLoadMoreLock = false;
            addLoadMoreThumbRequest();
        }
        // Slides the panel in from one panel-width to the right over 500 ms, and only when the
        // panel is hidden.
        if (mLoadMoreRoot.getVisibility() == View.GONE) {
            TranslateAnimation translateAnimation = new TranslateAnimation
                    (TranslateAnimation.RELATIVE_TO_SELF, 1.0f
                            , TranslateAnimation.RELATIVE_TO_SELF, 0.0f
                            , TranslateAnimation.RELATIVE_TO_SELF, 0.0f
                            , TranslateAnimation.RELATIVE_TO_SELF, 0.0f);
            translateAnimation.setDuration(500);
            mLoadMoreRoot.setVisibility(View.VISIBLE);
            mLoadMoreRoot.setAnimation(translateAnimation);
        }
    }

    /**
     * 隐藏PDF缩略图列表
     */
    public void dismissPdfThumbnail() {
        // Slides the panel out to the right; does nothing unless the panel is visible.
        if (mLoadMoreRoot.getVisibility() == VISIBLE) {
            TranslateAnimation translateAnimation = new TranslateAnimation
                    (TranslateAnimation.RELATIVE_TO_SELF, 0.0f
                            , TranslateAnimation.RELATIVE_TO_SELF, 1.0f
                            , TranslateAnimation.RELATIVE_TO_SELF, 0.0f
                            , TranslateAnimation.RELATIVE_TO_SELF, 0.0f);
            translateAnimation.setDuration(500);
            mLoadMoreRoot.setVisibility(GONE);
            mLoadMoreRoot.setAnimation(translateAnimation);
        }
    }

    /**
     * 显示当前PDF验签信息
     */
    public void showPdfSignInfo() {
        // With no records it only shows a toast. Otherwise the panel slides up from one
        // panel-height below, and a hint says that swiping down closes it.
        if (mSignInfoList.size() == 0) {
            Toast.makeText(mContext, "暂无验签信息", Toast.LENGTH_SHORT).show();
            return;
        }
        if (mSignInfoRootView != null && mSignInfoRootView.getVisibility() != VISIBLE) {
            TranslateAnimation translateAnimation = new TranslateAnimation
                    (TranslateAnimation.RELATIVE_TO_SELF, 0.0f
                            , TranslateAnimation.RELATIVE_TO_SELF, 0.0f
                            , TranslateAnimation.RELATIVE_TO_SELF, 1.0f
                            , TranslateAnimation.RELATIVE_TO_SELF, 0.0f);
            translateAnimation.setDuration(500);
            mSignInfoRootView.setVisibility(VISIBLE);
            mSignInfoRootView.setAnimation(translateAnimation);
            Toast.makeText(mContext,"下滑关闭验签信息",Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * 隐藏当前PDF验签信息
     */
    public void dismissPdfSignInfo() {
        if (mSignInfoRootView != null && mSignInfoRootView.getVisibility() == VISIBLE) {
            TranslateAnimation translateAnimation = new TranslateAnimation
                    (TranslateAnimation.RELATIVE_TO_SELF, 0.0f
                            , TranslateAnimation.RELATIVE_TO_SELF, 0.0f
                            , TranslateAnimation.RELATIVE_TO_SELF, 0.0f
                            , TranslateAnimation.RELATIVE_TO_SELF, 1.0f);
            translateAnimation.setDuration(500);
            mSignInfoRootView.setVisibility(GONE);
            mSignInfoRootView.setAnimation(translateAnimation);

        }
    }

    /**
     * 设置当前的笔迹工具
     *
     * @param penType comment 0x01 批注，eraser  0x02 橡皮，sign  0x03 签名(远程验签)。
     */
    public void setPenType(int penType) {
        // Only the three WellSign pen types change the doc viewer's mode; any other value is
        // ignored.
        switch (penType) {
            case WellSign.HQ_PENTYPE_WRITE:
                mDocViewer.openCommentMode();
                break;
            case WellSign.HQ_PENTYPE_ERASE:
                mDocViewer.changeEraseMode();
                break;
            case WellSign.HQ_PENTYPE_NORMAL:
                mDocViewer.closeSignMode();
                break;
            default:
                break;
        }
    }

    /**
     * 橡皮清除, 清除当前页面上的所有笔迹, 不能撤销
     */
    public void clearCurrentPageWriteData() {
        // The toast is only a hint; the page is still refreshed when it has no strokes.
        if (mHandWriteView.getPage().strokes.size() == 0) {
            Toast.makeText(mContext, "页面暂无批注笔迹", Toast.LENGTH_SHORT).show();
        }
        List<Stroke> delStrokes = new LinkedList<Stroke>();
        for (Stroke stroke : mHandWriteView.getPage().strokes) {
            // Only strokes not marked isSolid are removed, so solid strokes remain on the page.
            if (!stroke.isSolid) {
                delStrokes.add(stroke);
            }
        }

        if (!delStrokes.isEmpty()) {
            try {
                mHandWriteView.getPage().strokes.removeAll(delStrokes);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // 擦除后对相应的笔迹图片进行刷新
        mHandWriteView.getPage().refreshBezier2ImageIfNeeded(null, null);
        // run() redraws the container so that the removed strokes disappear from the screen.
        mPageContainer.run();
        onGraphicsChanged(mHandWriteView.indexPage, false);
    }

    /**
     * 获取涂鸦颜色
     *
     * @return 颜色值，未初始化时为0
     */
    public int getPenColor() {
        return mHandWriteView == null ? 0 : mHandWriteView.getPenColor();
    }

    public void setPenColor(int penColor) {
        if (mHandWriteView != null) {
            mHandWriteView.setPenColor(penColor);
        }
    }

    /**
     * 获取笔的粗细(11级)
     *
     * @return 粗细等级
     */
    public int getPenThick() {
        return (mPenSizeIndex);
    }

    /**
     * 设置笔的粗细(11级)
     *
     * @param pMile 粗细等级，1至11(包含11)为正常范围，非法输入时为3
     */
    public void setPenThick(int pMile) {
        // Levels outside 1..11 fall back to 3: setPenThick(0) sets level 3 and applies
        // Constant.PEN_SIZES[2].
        if (pMile >= 1 && pMile <= 11) {
            mPenSizeIndex = pMile;
            mHandWriteView.setPenThickness(Constant.PEN_SIZES[mPenSizeIndex - 1]);
        } else if (pMile < 1 || pMile > 11) {
            mPenSizeIndex = 3;
            mHandWriteView.setPenThickness(Constant.PEN_SIZES[mPenSizeIndex - 1]);
        }
    }

    /**
     * 插入签字
     */
    public void insertSign() {
        // The signing screen receives this view's id, and dispatchActivityResult checks it when
        // the REQUEST_ADDSIGN result comes back.
        Intent i = new Intent(mContext, SignManageActivity.class);
        i.putExtra(EXTRA_FILE_ID, mFileId);
        ((Activity) mContext).startActivityForResult(i, REQUEST_ADDSIGN);
    }

    /**
     * 从相册中插入图片
     */
    public void insertPictureFromAlbum() {
        // The album and seal screens both answer with REQUEST_PICK_IMAGE, so
        // dispatchActivityResult treats their results the same way.
        Intent i = new Intent(mContext, PhotoAlbumForSealActivity.class);
        i.putExtra("addseal", false);
        i.putExtra(EXTRA_FILE_ID, mFileId);
        ((Activity) mContext).startActivityForResult(i, REQUEST_PICK_IMAGE);
    }

    /**
     * 拍照
     */
    public void insertPictureFromTakePhoto() {
        // The seal folder under Constant.cachePath is created, if needed, before the FileProvider
        // check, so the folder exists even when the method then returns early.
        File file = new File(Constant.cachePath + "/seal");
        if (!file.exists()) {
            if (file.mkdirs()) {
                Log.e("WSVPV", "file.mkdirs()成功");
            }
        }
        if (StringUtils.isEmpty(Constant.HQ_FILE_PROVIDER)) {
            Toast.makeText(mContext, "请先调用WellSign.setHQFileProvider()", Toast.LENGTH_SHORT).show();
            return;
        }
        if (BaseUtil.checkCameraEnable()) {
            Intent intent = new Intent();
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            intent.setAction("android.media.action.IMAGE_CAPTURE");
            // Each capture gets a new uniquely named .png, remembered in mCameraFile for request
            // code 10; deleteOnExit marks it for removal when the VM exits.
            mCameraFile = new File(Constant.cachePath, "/seal/" + UUID.randomUUID().toString() + ".png");
            mCameraFile.deleteOnExit();
            // The camera app writes to this content URI, which is built with the FileProvider
            // authority set through WellSign.setHQFileProvider.
            Uri imageUri = FileProvider.getUriForFile(mContext, Constant.HQ_FILE_PROVIDER, mCameraFile);
            intent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
            ((Activity) mContext).startActivityForResult(intent, 10);
            Glide.get(mContext).getBitmapPool().clearMemory();
        } else {
            Toast.makeText(mContext, "授权驳回，请您在权限管理中授予权限", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * 插入签章
     */
    public void insertSeal() {
        Intent i = new Intent(mContext, SealManageActivity.class);
        i.putExtra(EXTRA_FILE_ID, mFileId);
        ((Activity) mContext).startActivityForResult(i, REQUEST_PICK_IMAGE);
    }

    /**
     * 设置图片到PDF上
     */
    public void insertPicture(Bitmap bI) {

        // Places the bitmap as an image graphic centred on the reader's visible centre on the
        // current page; a null bitmap is ignored.
        if (bI == null) return;

        // 对象中心位置
        PointF centerPoint;

        centerPoint = getPdfCenterPosition();

        int indexPage = mDocViewer.getCurrentPageIndex();
        final DV_PageView pageView = mPageContainer.getOrCreatePage(indexPage);

        // The overlay is pointed at the current page view and switched to the image tool before
        // the graphic is added, so the new graphic belongs to that page.
        mHandWriteView.caculatePageIndexAndCallBack(pageView);
        mHandWriteView.setToolType(Graphics.Tool.IMAGE);
        mHandWriteView.setPageView(pageView);

        GraphicsImage myGraphics = new GraphicsImage(centerPoint, bI, pageView, mContext);

        mHandWriteView.add(myGraphics);

    }

    /**
     * 插入文字
     */
    public void insertText() {
        // Editing a framed text box opens the editor prefilled with its text, colour and
        // alignment. Otherwise the editor opens empty with colour 0 and the last used alignment.
        // editorCallback makes the same choice on submit.
        if (mHandWriteView.currentSelectedGraphics != null && mHandWriteView.currentSelectedGraphics.isDrawRect && mHandWriteView.currentSelectedGraphics instanceof GraphicsEditText) {
            GraphicsEditText graphicsEditText = (GraphicsEditText) mHandWriteView.currentSelectedGraphics;
            FloatEditorActivity.openEditor(mContext, editorCallback, new EditorHolder(R.layout.fast_reply_floating_layout, R.id.cancel_view, R.id.tv_submit, R.id.et_content, R.id.float_left, R.id.float_center, R.id.float_right), null, graphicsEditText.inputString, mColorList, graphicsEditText.getColor(), graphicsEditText.getAlignment());
        } else {
            FloatEditorActivity.openEditor(mContext, editorCallback, new EditorHolder(R.layout.fast_reply_floating_layout, R.id.cancel_view, R.id.tv_submit, R.id.et_content, R.id.float_left, R.id.float_center, R.id.float_right), null, "", mColorList, 0, mEditalign);
        }
    }

    /**
     * PDF视图事件回调
     */
    public void setPDFEventCallback(VerticalPDFViewCallback callback) {
        mCallback = callback;
    }

    /**
     * Counts any image, text or stroke on any book page; solidFile refuses to run when this
     * returns false.
     */
    public boolean haveUnsavedData() {
        if (mBook != null) {
            List<Page> pages = mBook.getPages();
            for (Page page : pages) {
                if (page.images.size() + page.texts.size() +page.strokes.size() > 0) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Reopens the reader on the new path with the same id and layout; resetState then clears all
     * graphics and strokes and rebuilds the thumbnails and the sign-info list.
     */
    public void switchFile(String path) {
        mRead.closeAndOpenDocument(path, mFileId, mLayout);
        resetState(path,true);
    }

    /**
     * 在两个翻页模式间进行切换
     * @param layoutMode 2 或 6，其它值忽略
     */
    public void switchReaderTurnPageMode(int layoutMode) {
        // Only the vertical and horizontal reader types are accepted, and picking the mode already
        // in use changes nothing.
        if (layoutMode == WellSign.HQ_READER_TYPE_VERTICAL || layoutMode == WellSign.HQ_READER_TYPE_HORIZONTAL) {
            // mLayout changes only when the mode differs. The canvas, the selection and the
            // toolbar are cleared first because their positions belong to the old layout.
            if (layoutMode != mLayout && mPageContainer != null) {
                mLayout = layoutMode;
                // 清除画布
                mHandWriteView.canvas.drawColor(0, PorterDuff.Mode.CLEAR);
                mHandWriteView.dismissGraphicsSelect(false);
                if (mGraphicsToolBar != null) {
                    mGraphicsToolBar.dismiss();
                }
                mPageContainer.switchReaderTurnPageMode(layoutMode);
            }
        }
    }

    /**
     * onSaveResult reports -1 when the path has no extension or writing fails. onSolidResult
     * reports -1 when there are no annotations, -2 while a pass is already running and -3 when
     * saving fails. Save and solidify results are delivered on worker threads, while
     * onSolidProgress arrives through mSolidProgressHandler.
     */
    public interface VerticalPDFViewCallback {
        //文档保存结果回调
        void onSaveResult(boolean success, int error);

        //文档固化结果回调
        void onSolidResult(boolean success, int error);

        void onPageIndexChanged(int index);

        void onSolidProgress(int progress);
    }

    /**
     * Adds a blank page at the end. The book gets its page first, then the file is extended and
     * saved. When the overlay invokes the callback, it jumps to the last page and then clears
     * itself, so it fires only once.
     */
    public void appendPage() {
        mHandWriteView.reloadFlag = true;
        mHandWriteView.hqNormalCallBack = new WellSign.HQNormalCallBack() {
            @Override
            public void onFinished(boolean succss) {
                jumpToPage(mPageContainer.getPageCount()-1);
                if (mHandWriteView != null) {
                    mHandWriteView.hqNormalCallBack = null;
                }
            }
        };
        mBook.insertPage(mPageContainer.getPageCount());
        WellSign.addPage(mFilePath, 1);
        addPage(mPageContainer.getPageCount());
        // resetState is called with false, so the existing graphics stay, but the document handle
        // and the thumbnails are reloaded for the longer file.
        resetState(mFilePath,false);
    }

    /**
     * Runs on the UI thread, so callers on any thread can use it; the toolbar is closed first
     * because the selected graphic may move off screen.
     */
    public void jumpToPage(final int index) {
        if (mPageContainer != null) {
            ((Activity) mContext).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    try {
                        mHandWriteView.dismissGraphicsToolBar(false);
                        mPageContainer.gotoPosition(index);
                        mPageContainer.run();
                    }catch (Exception e){
                        e.printStackTrace();
                    }
                }
            });
        }
    }

    /**
     * 添加一页空白页
     */
    private void addPage(int position) {
        try {
            // Uses the reader's own open document, so the new page is part of what save writes and
            // then reloads.
            PDFDocument mDoc = mDocViewer.mDocOpt.mDoc;// 获取打开的PDF文档
            // PDF文档：添加页面，页面位置,随意指定 0 为起始位置，但不能超过当前文件的总页数
            PDFPage page = mDoc.createPage(position);
            // 设置页面大小, A4纸尺寸(210mmx297mm)
            page.setSize(595.44f, 841.68f);
            save(mDoc, page);
        } catch (PDFException e) {
            Log.e("LKY", "异常" + e.getMessage() + "/-/" + e.getLastError());
            e.printStackTrace();
        }
    }

    /**
     * Writes the document to the path plus .tmpwellsign.pdf, then deletes the original and renames
     * the copy into its place; if the delete fails, the original stays and the copy is left next
     * to it. Afterwards the reader reopens the file, and the host and the thumbnails move to page
     * 0.
     */
    private void save(PDFDocument document, PDFPage page) {
        try {
            String sourcePath = mFilePath;
            final String savePath = sourcePath + ".tmpwellsign.pdf";
            FileHandler fileHandler = FileHandler.create(savePath, 2);
            // 保存文件至 savePath
            Progress progress = document.startSaveToFile(fileHandler, 8);
            int state = 1;
            if (progress != null) {
                // continueProgress(0) is called until the state is no longer 1, so the save has
                // finished before the files are swapped.
                while (state == 1) {
                    state = progress.continueProgress(0);
                }
                progress.release();
            }
            fileHandler.release();
            //删除老的,重命名新的.
            if (new File(sourcePath).delete()) {
                if (new File(savePath).renameTo(new File(sourcePath))) {
                    Log.e("WSVPV", "save成功");
                }
            }
            if (page != null) {
                document.closePage(page);
            }
            mRead.closeAndOpenDocument(mFilePath, mFileId, mLayout);
            mPageContainer.run();
            if (mCallback != null) {
                mCallback.onPageIndexChanged(0);
            }
            scrollPDFThumbTo(0);
        } catch (PDFException e) {
            Log.e("WSVPV", "保存失败,异常信息为：" + e.getLastError());
            e.printStackTrace();
        }
    }
    /**
     * 1.清除笔记本数据.
     *
     * @param filePath         文件路径
     * @param isNeedClearGraphics 是否需要清除数据
     */
    private void resetState(String filePath,boolean isNeedClearGraphics) {
        // Thumbnail rendering is halted while the list and the handle change, then resumed at the
        // end, when one batch is requested for the new file.
        mStopRenderThumb = true;
        mFilePath = filePath;
        if (isNeedClearGraphics) {
            if (mHandWriteView.canvas != null) {
                // 清除画布
                mHandWriteView.canvas.drawColor(0, PorterDuff.Mode.CLEAR);
            }
            // 清除书本中保存的几何图形信息
            List<Page> pages = mBook.getPages();
            for (Page page : pages) {
                page.clearAllGraphics();
                page.clearAllStrokes();
            }
        }
        // Thumbnails start again from batch 0, matching the reopened file.
        mThumbData.clear();
        mCurrentLoadMorePage = 0;
        try {
            if (mPdfDocument != null) {
                mPdfDocument.close();
            }
        } catch (PDFException e) {
            e.printStackTrace();
        }
        try {
            mPdfDocument = PDFDocument.open(FileHandler.create(mFilePath, 1), Constant.pdfPassword == null ? null : Constant.pdfPassword.getBytes()); // 打开文档。
            mHandWriteView.setPdfDocument(mPdfDocument);
        } catch (PDFException e) {
            e.printStackTrace();
        }
        getSignInfo();
        if (mCallback != null) {
            mCallback.onPageIndexChanged(0);
        }
        scrollPDFThumbTo(0);
        mStopRenderThumb = false;
        addLoadMoreThumbRequest();
    }

    /**
     * 保存到.sign文件
     */
    public void saveFile() {
        // On a worker thread, collects each page's stroke JSON and writes it, together with the
        // PDF's MD5 string, to the path without its extension plus .sign; for example, /docs/a.pdf
        // becomes /docs/a.sign. initSWPSignDataIfExists reads this file back only while the hash
        // still matches.
        new Thread(new Runnable() {
            @Override
            public void run() {
                Map<String, List<String>> strokeData = new HashMap<>();
                Gson gson = new Gson();
                int pageIndex = 0;
                mHandWriteView.caculatePagessolidifyPointsIfNeeded();
                List<Page> pages = mBook.getPages();
                for (Page page : pages) {
                    if (page.strokes.size() > 0) {
                        List<String> strokeList = new ArrayList<>();
                        List<Stroke> strokes = page.strokes;
                        for (Stroke stroke : strokes) {
                            if (!StringUtils.isEmpty(stroke.getStrokeJsonString())) {
                                strokeList.add(stroke.getStrokeJsonString());
                            }
                        }
                        if (strokeList.size() > 0) {
                            // Keys are zero-based page indexes as strings, and pages without
                            // strokes are left out, so a map with only the key 3 means only page 3
                            // has strokes.
                            strokeData.put("" + pageIndex, strokeList);
                        }
                    }
                    pageIndex++;
                }
                Map<String, Object> saveData = new HashMap<>();
                saveData.put("strokeData", strokeData);
                saveData.put("fileMD5", getFileMD5());
                String jsonString = gson.toJson(saveData);

                String documentPath = getFileNameNoEx(mFilePath);
                // A path without a dot yields an empty base name, which is reported as failure -1
                // and nothing is written.
                if (StringUtils.isEmpty(documentPath)) {
                    if (mCallback != null) {
                        mCallback.onSaveResult(false, -1);
                    }
                    return;
                }
                String savePath = documentPath + ".sign";
                try (FileWriter fileWriter = new FileWriter(savePath)) {
                    fileWriter.flush();
                    fileWriter.write(jsonString);
                    fileWriter.close();
                    if (mCallback != null) {
                        mCallback.onSaveResult(true, 0);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    if (mCallback != null) {
                        mCallback.onSaveResult(false, -1);
                    }
                }
            }
        }).start();
    }

    /**
     * 固化PDF
     *
     */
    public void solidFile() {
        // Burns the annotations into the PDF on a worker thread. It opens a fresh handle, writes
        // sign-info records into its metadata, parses every page that has data and renders each
        // such page's annotations into it; reopenDoc then saves the result and swaps the file.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    if (!haveUnsavedData()) {
                        if (mCallback != null) {
                            mCallback.onSolidResult(false, -1);
                        }
                        return;
                    }
                    // After mIsSolidfing is set, it is cleared on every exit path: the early
                    // return in the progress step, the catch block and the normal end.
                    if (mIsSolidfing) {
                        if (mCallback != null) {
                            mCallback.onSolidResult(false, -2);
                        }
                        return;
                    }
                    mIsSolidfing = true;
                    float totalPage = 0;
                    FileHandler mFileHandler = FileHandler
                            .create(mFilePath, 1);

                    // Opened with the stored password; saveSignInfo reuses this handle because it
                    // only opens one when the field is null.
                    mPdfDocumentForSolid = PDFDocument.open(mFileHandler, Constant.pdfPassword == null ? null : Constant.pdfPassword.getBytes()); // 打开文档。
                    // 保存签名信息
                    saveSignInfo();
                    // 计算SWP笔迹的固化坐标
                    mHandWriteView.caculateSwpStrokesSolidfyPoints();
                    // 计算页数
                    for (int pageIndex = 0; pageIndex < mBook.getPages().size(); pageIndex++) {
                        // totalPage counts the pages that have data, and each of those pages is
                        // parsed here before the rendering loop draws on it.
                        if (mBook.getPage(pageIndex).haveData()) {
                            totalPage += 1f;
                            PDFParse(pageIndex);
                        }
                    }
                    // 更新所有的Page
                    float index = 0;
                    for (int pageIndex = 0; pageIndex < mBook.getPages().size(); pageIndex++) {
                        PDFPage pdfPage = mPdfDocumentForSolid.getPage(pageIndex);

                        if (pdfPage != null) {
                            Page mPage = mBook.getPage(pageIndex);
                            if (mPage.haveData()) {
                                mPage.renderPage(pdfPage, mDocViewer, pageIndex);
                                index += 1f;
                                // Progress runs from 30% to 100%, in thousandths. With 4 pages,
                                // the first one gives (1/4 * 0.7 + 0.3) * 1000 = 475, which the
                                // handler divides by 10 and reports as 47.
                                float process = (float) ((float) (index / totalPage * 0.7) + 0.3) * 1000;
                                try {
                                    Message message = Message.obtain();
                                    message.what = 1;
                                    message.obj = (int) process;
                                    mSolidProgressHandler.sendMessage(message);
                                } catch (Exception e) {
                                    mIsSolidfing = false;
                                    return;
                                }
                            }
                        }
                    }
                    // 取消当前选中的控制图形
                    if (mHandWriteView.currentSelectedGraphics != null) {
                        mHandWriteView.currentSelectedGraphics = null;
                    }
                    // 清除画布
                    mHandWriteView.canvas.drawColor(0, PorterDuff.Mode.CLEAR);
                    reopenDoc();
                } catch (Exception e) {
                    mIsSolidfing = false;
                    return;
                }
                mIsSolidfing = false;
            }
        }).start();
    }

    /**
     * Created with the no-argument constructor, so messages are handled on the looper of the
     * thread that built this view, and onSolidProgress reaches the host there instead of on the
     * worker.
     */
    @SuppressLint("HandlerLeak")
    private final Handler mSolidProgressHandler = new Handler() {
        @Override
        public void handleMessage(android.os.Message msg) {
            super.handleMessage(msg);
            if (msg.what == 1) {
                // Converts thousandths into whole percent: 475 becomes 47.
                int process = (int) msg.obj / 10;
                if (mCallback != null) {
                    mCallback.onSolidProgress(process);
                }
            }
        }
    };

    /**
     * Saves mPdfDocumentForSolid to the temp path and swaps it in the same way save does, then
     * reloads the reader and reports success; in every case the solidify handle is closed and set
     * to null in finally.
     */
    private void reopenDoc() {
        System.out.println("固化成功之后，走这边的保存了 \n");
        String sourcePath = mFilePath;
        try {
            final String savePath = sourcePath + ".tmpwellsign.pdf";
            FileHandler fileHandler = FileHandler.create(savePath, 2);
            // 保存文件至 savePath
            Progress progress = mPdfDocumentForSolid.startSaveToFile(fileHandler, 8);
            int state = 1;
            if (progress != null) {
                while (state == 1) {
                    state = progress.continueProgress(0);
                }
                progress.release();
            }
            fileHandler.release();
            //删除老的,重命名新的.
            if (new File(sourcePath).delete()) {
                if (new File(savePath).renameTo(new File(sourcePath))) {
                    Log.i("WSVPV", "reopenDoc成功");
                }
            }
            mHandWriteView.reloadFlag = true;
            if (mGraphicsToolBar != null && mGraphicsToolBar.isShowing()) {
                mGraphicsToolBar.dismiss();
            }
            mRead.closeAndOpenDocument(mFilePath, mFileId, mLayout);
            if (mCallback != null) {
                mCallback.onPageIndexChanged(0);
                mCallback.onSolidResult(true, 0);
            }
            scrollPDFThumbTo(0);
        } catch (PDFException e) {
            Log.e("WellSign", "WSTag1 err:" + e.getLastError());
            e.printStackTrace();
            if (mCallback != null) {
                mCallback.onSolidResult(false, -3);
            }
        } finally {
            try {
                mPdfDocumentForSolid.close();
                mPdfDocumentForSolid = null;
            } catch (PDFException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Restores strokes saved by saveFile. The file is used only when its fileMD5 matches the
     * current PDF's, so a PDF that changed since the save ignores the old strokes. Missing book
     * pages up to the highest saved index are inserted first.
     */
    private void initSWPSignDataIfExists() {
        // 初始化本地已经存在的SWP数据
        String signDataPath = getFileNameNoEx(mFilePath) + ".sign";
        File swpSignDataFile = new File(signDataPath);
        if (swpSignDataFile.exists()) {
            Gson gson = new Gson();
            Map<String, Object> map = (new Gson()).fromJson(
                    FileUtils.ReadTxtFile(getFileNameNoEx(mFilePath) + ".sign"), new TypeToken<Map<String, Object>>() {
                    }.getType());
            String fileMD5 = "";
            if (map != null && mBook != null) {
                fileMD5 = ((String) map.get("fileMD5")).toLowerCase();
                if (fileMD5.equalsIgnoreCase(getFileMD5())) {
                    Map<String, Object> strokeData = (Map<String, Object>) map.get("strokeData");
                    if (strokeData != null) {
                        // 如果有数据则需要将他的pageCount更新
                        int maxPageIndex = 0;
                        Set<String> keySet = strokeData.keySet();
                        for (String key : keySet) {
                            if (Integer.parseInt(key) > maxPageIndex) {
                                maxPageIndex = Integer.parseInt(key);
                            }
                        }
                        // Example: saved keys 0 and 4 with a two-page book; page 4 does not exist,
                        // so every index from 0 to 4 that has no page gets one inserted.
                        if (!mBook.judgePageExit(maxPageIndex)) {
                            int curPage = maxPageIndex + 1;
                            for (int index = 0; index < curPage; index++) {
                                if (!mBook.judgePageExit(index)) {
                                    mBook.insertPage(mBook.getCurrentPage(), index);
                                }
                            }
                        }
                        for (String key : keySet) {
                            List<String> strokes = (List<String>) strokeData.get(key);
                            List<Stroke> strokeList = new ArrayList<>();
                            for (String str : strokes) {
                                Stroke stroke = Stroke.fromJson(str, gson);
                                if (stroke != null) {
                                    strokeList.add(stroke);
                                }
                            }
                            // Each listed page's strokes are replaced by the decoded ones, not
                            // merged with them; strokes that fail to decode are dropped.
                            mBook.getPage(Integer.parseInt(key)).strokes.clear();
                            mBook.getPage(Integer.parseInt(key)).strokes.addAll(strokeList);
                        }
                    }
                }

            }
        }
    }

    /**
     * Parses one page of the solidify handle. Error code 3 from a step repeats that step; any
     * other error ends parsing, and code -4 is also logged.
     */
    private void PDFParse(int pageIndex) {
        // 解析PDF
        try {
            PDFPage pdfPage = mPdfDocumentForSolid.getPage(pageIndex);
            Progress progress = pdfPage
                    .startParse(0);

            if (progress != null) {
                int state = 1;
                while (state == 1) {
                    try {
                        state = progress.continueProgress(30);
                    } catch (PDFException e) {
                        // 解析出错时重试
                        if (e.getLastError() == 3) {
                            Log.e("PDFException", " Progress.ROLLBACK..1");
                            continue;
                        }
                        if (e.getLastError() == -4) {
                            Log.e("PDFException", "ERRCODE_UNRECOVERABLE..1");
                            e.printStackTrace();
                        }
                        break;
                    }
                }
                progress.release();
            }
        } catch (PDFException e) {
            e.printStackTrace();
        }
    }

    /**
     * 设置用户签名信息
     */
    public void setUserInfo(String userName, String userID, String OU) {
        // Kept for saveSignInfo; without it, the records carry the placeholder unKnown in all
        // three fields.
        mSignUser = new SignUser(userName, userID, OU);
    }

    /**
     * 获取当前pdf验签信息并保存到PDF元数据中
     */
    private void saveSignInfo() {
        if (mSignUser == null) {
            mSignUser = new SignUser("unKnown", "unKnown", "unKnown");
        }
        try {
            if (mPdfDocumentForSolid == null) {
                mPdfDocumentForSolid = PDFDocument.open(FileHandler.create(mFilePath, 1), null); // 打开文档。
            }
        } catch (PDFException e) {
            e.printStackTrace();
        }
        int currentPage = 0;
        Gson gson = new Gson();
        List<SignInfo> signInfoList;
        List<Page> pages = mBook.getPages();
        // Walks the book pages by index, and currentPage advances in finally, so it stays equal to
        // the book index for skipped pages and failures as well.
        for (Page page : pages) {
            try {
                if (!page.haveData()) {
                    continue;
                }
                PDFPage pdfPage = mPdfDocumentForSolid.getPage(currentPage);
                if (pdfPage != null) {
                    float pdfPageHeight = pdfPage.getSize().getHeight();

                    signInfoList = page.getGraphicsSignInfo(pdfPageHeight, currentPage, mSignUser);
                    SignInfo strokes = page.getStrokeSignInfo(pdfPageHeight, currentPage, mSignUser);
                    if (strokes != null) {
                        signInfoList.add(strokes);
                    }
                    if (signInfoList.size() > 0) {
                        for (SignInfo signInfo : signInfoList) {
                            // Each record gets a new key and its JSON is stored Base64-encoded
                            // under that key; the key and the record are also added to the
                            // in-memory lists so the panel can show them.
                            String pdfMetaDataKey = BaseUtil.createMetaDataKey();
                            savePdfMetaData(pdfMetaDataKey, gson.toJson(signInfo));
                            mSignInfoKeyList.add(pdfMetaDataKey);
                            mSignInfoList.add(signInfo);
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                currentPage++;
            }
        }
        // The index entry is written last and lists every record key: the ones loaded by
        // getSignInfo plus the new ones.
        savePdfMetaData("hqmetadatav1.0.0", gson.toJson(mSignInfoKeyList));
        ((Activity) mContext).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mSignInfoAdapter.notifyDataSetChanged();
            }
        });
    }

    public List<SignInfo> getSignInfoList() {
        return mSignInfoList;
    }

    /**
     * 获取当前pdf中验签信息
     */
    private void getSignInfo() {
        // Reads the records from PDF metadata. The index entry is Base64 JSON of a key list, and
        // each key holds a Base64 JSON SignInfo; keys without a value are skipped. The list is
        // cleared first, so a document without an index entry ends up with no records.
        try {
            if (mPdfDocument == null) {
                mPdfDocument = PDFDocument.open(FileHandler.create(mFilePath, 1), Constant.pdfPassword == null ? null : Constant.pdfPassword.getBytes());
            }
            mSignInfoList.clear();
            PDFMetadata pdfMetadata = mPdfDocument.getMetadata();
            String keyList = pdfMetadata.getString("hqmetadatav1.0.0");
            if (StringUtils.isEmpty(keyList)) {
                Log.e("pdfMetaData", "无数据");
            } else {
                byte[] decode = Base64.decode(keyList.getBytes(), Base64.DEFAULT);
                keyList = new String(decode);
                Gson gson = new Gson();
                mSignInfoKeyList = gson.fromJson(keyList, new TypeToken<List<String>>() {
                }.getType());
                if (mSignInfoKeyList == null || mSignInfoKeyList.size() <= 0) {
                    mSignInfoKeyList = new ArrayList<>();
                } else {
                    for (String key : mSignInfoKeyList) {
                        String json = pdfMetadata.getString(key);
                        if (json == null) {
                            continue;
                        }
                        byte[] bytes = Base64.decode(json.getBytes(), Base64.DEFAULT);
                        String result = new String(bytes);
                        SignInfo signInfo = gson.fromJson(result, SignInfo.class);
                        mSignInfoList.add(signInfo);
                    }
                }
            }
        } catch (PDFException e) {
            e.printStackTrace();
        }
        if (mSignInfoAdapter != null) {
            ((Activity) mContext).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    mSignInfoAdapter.notifyDataSetChanged();
                    // If the panel is open and the new document has no records, a toast is shown
                    // and the panel is hidden.
                    if (mSignInfoRootView.getVisibility() == View.VISIBLE) {
                        if (mSignInfoList.size() == 0) {
                            Toast.makeText(mContext, "暂无验签信息", Toast.LENGTH_SHORT).show();
                            mSignInfoRootView.setVisibility(GONE);
                        }
                    }
                }
            });
        }
    }

    /**
     * Writes into the solidify handle, opening it if needed, so the entries are saved when
     * reopenDoc saves that handle.
     */
    private void savePdfMetaData(String key, String json) {
        try {
            if (mPdfDocumentForSolid == null) {
                mPdfDocumentForSolid = PDFDocument.open(FileHandler.create(mFilePath, 1), null); // 打开文档。
            }
            PDFMetadata pdfMetadata = mPdfDocumentForSolid.getMetadata();
            byte[] bytes1 = Base64.encode(json.getBytes(), Base64.DEFAULT);
            pdfMetadata.setString(key, new String(bytes1));
        } catch (PDFException e) {
            e.printStackTrace();
        }
    }

    /**
     * Falls back to the screen centre when either coordinate is 0, and returns a copy so that
     * callers cannot move the stored centre.
     */
    private PointF getPdfCenterPosition() {
        if (mPdfCenterPosition.x == 0 || mPdfCenterPosition.y == 0) {
            mPdfCenterPosition = new PointF(mContext.getResources().getDisplayMetrics().widthPixels / 2f, mContext.getResources().getDisplayMetrics().heightPixels / 2f);
        }
        return new PointF(mPdfCenterPosition.x, mPdfCenterPosition.y);
    }


    @Override
    public void onShowTextViewListener(GraphicsEditText text) {
    }

    @Override
    public void onPickImageListener(GraphicsImage gi) {
    }

    @Override
    public void onPickAreaListener(GraphicsSignArea gi) {
    }

    @Override
    public void onEditImageListener(GraphicsImage gi) {
    }

    @Override
    public void onEditTextListener(GraphicsEditText gi) {
    }

    @Override
    public boolean onPrePage(float scale) {
        return false;
    }

    @Override
    public boolean onNextPage(float scale) {
        return false;
    }

    @Override
    public void onStrokeFinishedListener() {

    }

    @Override
    public void onGraphicsChanged(int indexPage, boolean needSave) {

    }

    /**
     * Builds a new toolbar for an image or a text box; a null graphic or any other type only
     * closes the open toolbar. The bar is centred above the graphic with a 25 px gap, or placed 25
     * px below the graphic when the upper position would be above the page top.
     */
    @SuppressLint("InflateParams")
    @Override
    public void onShowGrahicsToolBar(final GraphicsControlPoint graphics) {
        if (graphics == null) {
            if(mGraphicsToolBar != null && mGraphicsToolBar.isShowing()){
                mGraphicsToolBar.dismiss();
            }
        }
        // 增加打开工具栏逻辑
        int dialogId = 0;
        if (graphics instanceof GraphicsImage) {
            dialogId = 1;
        } else if (graphics instanceof GraphicsEditText) {
            dialogId = 2;
        }
        if (0 == dialogId) {
            return;
        }

        if (mGraphicsToolBar != null && mGraphicsToolBar.isShowing()) {
            mGraphicsToolBar.dismiss();
        }
        mGraphicsToolBar = new Dialog(mContext, R.style.navdialog);
        Window window = mGraphicsToolBar.getWindow();

        View mToolBarView = null;
        if (1 == dialogId) {
            mToolBarView = LayoutInflater.from(mContext).inflate(R.layout.sign_image_tip, null);
        } else {
            mToolBarView = LayoutInflater.from(mContext).inflate(R.layout.sign_text_tip, null);
        }
        // Measured without bounds before showing, so its width and height are known for
        // positioning.
        mToolBarView.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED), MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
        int mToolBarWidth = mToolBarView.getMeasuredWidth(); //获取测量后的宽度
        int mToolBarHeight = mToolBarView.getMeasuredHeight();// 获取测量后的高度

        RectF grRectF = graphics.getRectF();
        // The graphic's rectangle is moved into window coordinates by adding offsetXY's Y.
        grRectF.top += offsetXY.y;
        grRectF.bottom += offsetXY.y;
        window.setGravity(Gravity.LEFT | Gravity.TOP);

        mGraphicsToolBar.setContentView(mToolBarView);
        WindowManager.LayoutParams lp = window.getAttributes();
        // Example: a graphic centred at x=400 with a 200 px bar and offsetXY.x of 0 gives lp.x
        // 300; with a top of 500 and a 60 px bar, lp.y is 415 unless the page top lies below that.
        lp.x = (int) graphics.center.x - mToolBarWidth / 2 + offsetXY.x;
        lp.y = (int) grRectF.top - mToolBarHeight - 25;
        if (mHandWriteView.getPageView().mRect.top + offsetXY.y > lp.y) {
            lp.y = (int) grRectF.bottom + 25;
        }

        Button del = (Button) mToolBarView.findViewById(R.id.dialog_btn_delete);
        Button rotate = (Button) mToolBarView.findViewById(R.id.dialog_btn_rotate);
        final Button btnTimestamp = (Button) mToolBarView.findViewById(R.id.dialog_btn_date);
        Button btn_modify = (Button) mToolBarView.findViewById(R.id.dialog_btn_modify);

        del.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                mHandWriteView.remove(graphics);
                mGraphicsToolBar.dismiss();
            }
        });


        rotate.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // rotate90 returns false when the turn is refused, and a toast says rotation at
                // the screen edge is not possible; on success the bar is rebuilt around the new
                // bounds.
                if (graphics.rotate90()) {
                    mGraphicsToolBar.dismiss();
                    mPageContainer.run();
                    onShowGrahicsToolBar(graphics);
                    onGraphicsChanged(mHandWriteView.indexPage, true);
                } else {
                    Toast.makeText(mContext, "不能在屏幕边缘旋转", Toast.LENGTH_SHORT).show();
                }

            }
        });
        if(btnTimestamp != null){
            btnTimestamp.setOnClickListener(new OnClickListener() {
                @Override
                @SuppressLint("SetTextI18n")
                public void onClick(View v) {
                    // Each press moves to the next timestamp type and removes the old stamp. For a
                    // non-zero type it adds a text box below the graphic, one fifth of the
                    // graphic's height (at least 20) and 15 px lower. A 200 x 60 graphic gives
                    // height 20 and a centre at bottom + 25.
                    graphics.increseDateType();
                    graphics.removeTimeStamp(mHandWriteView);
                    RectF rectF = graphics.getRectF();
                    if (graphics.timeStampType != 0) {
                        float width = rectF.right - rectF.left;
                        float height = (rectF.bottom - rectF.top) / 5f;
                        if (height < 20) {
                            height = 20;
                        }
                        PointF center = new PointF(rectF.left + width / 2, rectF.bottom + height / 2f + 15f);
                        PointF rectSize = new PointF(width, height);

                        int indexPage = mDocViewer.getCurrentPageIndex();
                        final DV_PageView pageView = mPageContainer.getOrCreatePage(indexPage);

                        GraphicsEditText graphicsEditText = new GraphicsEditText(center, rectSize, graphics.getTimeStampString(), mColorList.get(1), 2, pageView, mContext, true);
                        graphicsEditText.isTimeStamp = true;
                        // Without showTimeStempToolBar, the stamp is drawn without its frame.
                        if (!mHandWriteView.showHQTimeStempToolBar) {
                            graphicsEditText.isDrawRect = false;
                        }
                        mHandWriteView.add(graphicsEditText);
                        graphics.timeStamp = graphicsEditText;
                        btnTimestamp.setText("时间戳" + graphics.timeStampType);
                    } else {
                        btnTimestamp.setText("时间戳");
                    }
                }
            });
        }
        if (btn_modify != null) {
            btn_modify.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    insertText();
                }
            });
        }
        mGraphicsToolBar.setCanceledOnTouchOutside(true);
        mGraphicsToolBar.setCancelable(true);
        mGraphicsToolBar.show();
        // Applied after show: the dialog is neither touch-modal nor focusable, so touches outside
        // the bar still reach the page behind it.
        lp.flags = WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL |
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
        mGraphicsToolBar.getWindow().setAttributes(lp);

    }

    @Override
    public void onParsePDFBitmap(int pageIndex, int index, float scale, boolean haveCanvasView) {

    }

    @Override
    public void onSingleClick() {

    }

    private final EditorCallback editorCallback = new EditorCallback() {
        @Override
        public void onAttached(ViewGroup view) {
        }

        @Override
        public void onSubmit(String inputString, int fontColor, int alignment) {
            // Blank input does nothing. A selected framed text box is updated in place. Otherwise
            // a 300 x 120 box is added at the visible centre of the current page, and its
            // alignment is remembered in mEditalign.
            if (!StringUtils.isEmpty(inputString)) {
                if (mHandWriteView.currentSelectedGraphics != null && mHandWriteView.currentSelectedGraphics.isDrawRect && mHandWriteView.currentSelectedGraphics instanceof GraphicsEditText) {
                    GraphicsEditText textView = (GraphicsEditText) mHandWriteView.currentSelectedGraphics;
                    textView.inputString = inputString;
                    textView.setColor(fontColor);
                    textView.setAlignment(alignment);
                    mPageContainer.run();
                    onGraphicsChanged(mHandWriteView.indexPage, true);
                } else {

                    {
                        mEditalign = alignment;
                        int indexPage = mDocViewer.getCurrentPageIndex();
                        final DV_PageView pageView = (DV_PageView) mDocViewer.getPageView(indexPage);

                        GraphicsEditText myGraphics = new GraphicsEditText(getPdfCenterPosition(), new PointF(300, 120), inputString, fontColor, alignment, pageView, mContext);

                        mHandWriteView.caculatePageIndexAndCallBack(pageView);
                        mHandWriteView.setPageView(pageView);
                        mHandWriteView.setToolType(Graphics.Tool.IMAGE);

                        mHandWriteView.add(myGraphics);
                    }
                }
            }
        }

        @Override
        public void onCancel() {

        }


    };

    @Override
    public void onMyTouchEvent(MotionEvent event) {
        checkIfShowToolBar(event);
    }

    /**
     * Hides the toolbar on ACTION_DOWN and shows the same dialog again on ACTION_UP if a framed
     * graphic is still selected and not being dragged, so the bar is out of the way during a drag.
     */
    private void checkIfShowToolBar(MotionEvent event) {
        if (mGraphicsToolBar != null && mGraphicsToolBar.isShowing() && event.getAction() == MotionEvent.ACTION_DOWN) {
            mGraphicsToolBar.dismiss();
        }
        if (mHandWriteView != null && !mHandWriteView.isGraphicsMoving) {
            if (null != mGraphicsToolBar && !mGraphicsToolBar.isShowing() && mHandWriteView.currentSelectedGraphics != null && mHandWriteView.currentSelectedGraphics.isDrawRect) {
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    mGraphicsToolBar.show();
                }
            }
        }
    }

    /**
     * 处理相册、签字、拍照页面返回的结果
     */
    public void dispatchActivityResult(int requestCode, int resultCode, Intent resultData) {
        // The hosting Activity must forward its onActivityResult here. Album and seal results
        // (REQUEST_PICK_IMAGE) and signature results (REQUEST_ADDSIGN) are accepted only when
        // EXTRA_FILE_ID equals mFileId; the camera result (code 10) reads mCameraFile instead.
        switch (requestCode) {
            case REQUEST_PICK_IMAGE: {
                if (Activity.RESULT_OK == resultCode) {
                    if (resultData == null) {
                        return;
                    }
                    if (StringUtils.isEmpty(resultData.getStringExtra(EXTRA_FILE_ID))) {
                        return;
                    }
                    if (!resultData.getStringExtra(EXTRA_FILE_ID).equals(mFileId)) {
                        return;
                    }
                    String filePath = resultData.getStringExtra("extra_file_uri");
                    if (StringUtils.isEmpty(filePath)) {
                        Toast.makeText(mContext, "获取图片数据失败", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    Bitmap bitmap = BitmapUtil.getCompressedBitmap(filePath);
                    if (bitmap == null) {
                        Toast.makeText(mContext, "获取图片数据失败", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    insertPicture(bitmap);
                }
                break;
            }
            case REQUEST_ADDSIGN: {
                if (Activity.RESULT_OK == resultCode) {
                    if (resultData == null) {
                        return;
                    }
                    if (StringUtils.isEmpty(resultData.getStringExtra(EXTRA_FILE_ID))) {
                        return;
                    }
                    if (!resultData.getStringExtra(EXTRA_FILE_ID).equals(mFileId)) {
                        return;
                    }
                    String filePath = resultData.getStringExtra("extra_file_uri");
                    if (filePath == null) {
                        Toast.makeText(mContext, "获取签字数据失败", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    File bFile = new File(filePath);
                    // A signature needs both the image file and a companion file at the same path
                    // without its extension; the companion's path becomes signDataPath. If either
                    // file is missing, any that exists is marked for deletion on exit and nothing
                    // is inserted.
                    File mBoneFile = new File(filePath.substring(0, filePath.lastIndexOf(".")));
                    if (!bFile.exists() || !mBoneFile.exists()) {
                        if (bFile.exists()) {
                            bFile.deleteOnExit();
                        }
                        if (mBoneFile.exists()) {
                            mBoneFile.deleteOnExit();
                        }
                        Toast.makeText(mContext, "获取签字数据失败", Toast.LENGTH_SHORT).show();
                        return;
                    }

                    Bitmap bitmap = BitmapUtil.getBitmap(filePath);
                    if (bitmap == null) {
                        Toast.makeText(mContext, "获取签字数据失败", Toast.LENGTH_SHORT).show();
                        return;
                    }

                    // 恢复笔记本设置
                    mHandWriteView.setOnGraphicsModifiedListener(mUndomgr);

                    // 当前显示PAGEVIEW 的index
                    int indexPage = mDocViewer.getCurrentPageIndex();
                    // 当前显示PAGEVIEW
                    DV_PageView pageView = (DV_PageView) mDocViewer.getPageView(indexPage);

                    // Places the signature the way insertPicture does, but on the doc viewer's
                    // current page view, centred on the visible centre.
                    mHandWriteView.caculatePageIndexAndCallBack(pageView);
                    mHandWriteView.setToolType(Graphics.Tool.IMAGE);
                    mHandWriteView.setPageView(pageView);

                    GraphicsImage myGraphics = new GraphicsImage(getPdfCenterPosition(), bitmap, pageView, mContext);
                    myGraphics.signDataPath = mBoneFile.getPath();

                    mHandWriteView.add(myGraphics);

                }
                break;
            }
            case 10: {
                if (Activity.RESULT_OK == resultCode) {
                    // Reads the file chosen in insertPictureFromTakePhoto, since the camera wrote
                    // the photo there instead of returning it in the intent.
                    if (mCameraFile == null || !mCameraFile.exists()) {
                        Toast.makeText(mContext, "获取图片数据失败", Toast.LENGTH_SHORT).show();
                        return;
                    }

                    String filePath = mCameraFile.getAbsolutePath();
                    if (StringUtils.isEmpty(filePath)) {
                        Toast.makeText(mContext, "获取图片数据失败", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    Bitmap bitmap = BitmapUtil.getCompressedBitmap(filePath);
                    if (bitmap == null) {
                        Toast.makeText(mContext, "获取图片数据失败", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    insertPicture(bitmap);
                }
                break;
            }
            default:
                break;
        }

    }

    /**
     * 获取不带拓展名的文件路径
     */
    private static String getFileNameNoEx(String filename) {
        // Cuts at the last dot: /docs/a.pdf gives /docs/a, and a null, empty or dot-free name
        // gives an empty string.
        if ((filename != null) && (filename.length() > 0)) {
            int dot = filename.lastIndexOf('.');
            if ((dot > -1) && (dot < (filename.length()))) {
                return filename.substring(0, dot);
            }
        }
        return "";
    }

    /**
     * 获取当前pdf MD5码
     */
    private String getFileMD5() {
        return getFileMD5s(new File(mFilePath));
    }

    /**
     * Streams the file through MD5 in 1 KB chunks and turns the digest into a string with
     * BigInteger; returns null when the path is not a regular file or reading fails. saveFile
     * stores this string and initSWPSignDataIfExists compares against it.
     */
    private static String getFileMD5s(File file) {
        if (!file.isFile()) {
            return null;
        }
        MessageDigest digest = null;
        FileInputStream in = null;
        byte buffer[] = new byte[1024];
        int len;
        try {
            digest = MessageDigest.getInstance("MD5");
            in = new FileInputStream(file);
            while ((len = in.read(buffer, 0, 1024)) != -1) {
                digest.update(buffer, 0, len);
            }
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        BigInteger bigInt = new BigInteger(1, digest.digest());
        return bigInt.toString(64);
    }

    /**
     * undo
     */
    public void undo() {
        // Undo and redo act on the overlay's current page.
        mUndomgr.undo(mHandWriteView.indexPage);
    }

    /**
     * redo
     */
    public void redo() {
        mUndomgr.redo(mHandWriteView.indexPage);
    }

}
