package com.nj.wellsign.young.verticalScreen.hq.display;

import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.app.Dialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.PaintDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.ParcelFileDescriptor;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import androidx.annotation.NonNull;
import androidx.annotation.RequiresApi;
import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.Base64;
import android.util.Log;
import android.util.SizeF;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.foxit.gsdk.PDFException;
import com.foxit.gsdk.pdf.PDFDocument;
import com.foxit.gsdk.pdf.PDFMetadata;
import com.foxit.gsdk.pdf.PDFPage;
import com.foxit.gsdk.pdf.Progress;
import com.foxit.gsdk.utils.FileHandler;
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
import com.nj.wellsign.young.verticalScreen.hq.doc.model.DM_Document;
import com.nj.wellsign.young.verticalScreen.hq.doc.viewer.DV_DocViewer;
import com.nj.wellsign.young.verticalScreen.hq.doc.viewer.DV_PageContainer;
import com.nj.wellsign.young.verticalScreen.hq.doc.viewer.DV_PageView;
import com.nj.wellsign.young.verticalScreen.hq.doc.viewer.HQ_OverlayView;
import com.nj.wellsign.young.verticalScreen.hq.manager.App;
import com.nj.wellsign.young.verticalScreen.hq.manager.common.AppTaskResult;
import com.nj.wellsign.young.verticalScreen.hq.manager.plat.HqFragmentActivity;
import com.nj.wellsign.young.verticalScreen.hq.manager.util.AppDisplay;
import com.nj.wellsign.young.verticalScreen.hq.manager.util.AppDmUtil;
import com.nj.wellsign.young.wellsignsdk.R;
import com.nj.wellsign.young.wellsignsdk.Util.BaseUtil;
import com.nj.wellsign.young.wellsignsdk.Util.BitmapUtil;
import com.nj.wellsign.young.wellsignsdk.Util.Constant;
import com.nj.wellsign.young.wellsignsdk.Util.DateUtil;
import com.nj.wellsign.sdk.core.Util.DensityUtil;
import com.nj.wellsign.young.wellsignsdk.Util.FileUtils;
import com.nj.wellsign.young.wellsignsdk.Util.StringUtils;
import com.nj.wellsign.young.wellsignsdk.Util.Tip;
import com.nj.wellsign.young.wellsignsdk.adapter.ListViewSignInfoAdapter;
import com.nj.wellsign.young.wellsignsdk.adapter.VerticalThumbAdapter;
import com.nj.wellsign.young.wellsignsdk.addsign.PhotoAlbumForSealActivity;
import com.nj.wellsign.young.wellsignsdk.addsign.SealManageActivity;
import com.nj.wellsign.young.wellsignsdk.addsign.SignManageActivity;
import com.nj.wellsign.sdk.core.bean.RectX;
import com.nj.wellsign.young.wellsignsdk.bean.SignInfo;
import com.nj.wellsign.young.wellsignsdk.bean.SignUser;
import com.nj.wellsign.young.wellsignsdk.bean.VerticalThumbnailInfo;
import com.nj.wellsign.sdk.core.entrance.OpenFileCallBack;
import com.nj.wellsign.young.wellsignsdk.entrance.SignVerticalCallBack;
import com.nj.wellsign.young.wellsignsdk.entrance.WellSign;
import com.nj.wellsign.young.wellsignsdk.floatingeditor.EditorCallback;
import com.nj.wellsign.young.wellsignsdk.floatingeditor.EditorHolder;
import com.nj.wellsign.young.wellsignsdk.floatingeditor.FloatEditorActivity;
import com.nj.wellsign.young.wellsignsdk.listener.InputDialogConfirmClickListener;
import com.nj.wellsign.young.wellsignsdk.view.HorizontalListView;
import com.nj.wellsign.young.wellsignsdk.view.HqIOSDialog;
import com.nj.wellsign.young.wellsignsdk.view.IOSInputDialog;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.DefaultRefreshFooterCreator;
import com.scwang.smartrefresh.layout.api.RefreshFooter;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.footer.ClassicsFooter;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;

import java.io.File;
import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

public abstract class SignVerticalViewActivity extends HqFragmentActivity implements InputListener {

    static {
        // Runs once when the class loads, so every SmartRefreshLayout created afterwards in the
        // process, the thumbnail strip's included, gets a classic footer with a drawable size of
        // 20 on a light gray background.
        SmartRefreshLayout.setDefaultRefreshFooterCreator(new DefaultRefreshFooterCreator() {
            @Override
            public RefreshFooter createRefreshFooter(Context context, RefreshLayout layout) {
                ClassicsFooter classicsFooter = new ClassicsFooter(context).setDrawableSize(20);
                classicsFooter.setBackgroundColor(Color.parseColor("#E0E0E0"));
                return classicsFooter;
            }
        });
    }

    /**
     * Built in initPDFThumbView with a delay argument of 500; scrollPDFThumbTo passes it page
     * indexes, and its callback selects and scrolls to that thumbnail on the UI thread.
     */
    public LastCall mLastCall;
    private final Handler closeFileHandler = new Handler();
    /**
     * One undo manager for the whole session: the overlay view reports graphic edits to it, the
     * page container is its handwriting listener, undo() and redo() act on the overlay's current
     * page index, and closeHQFile destroys it.
     */
    private final UndoManager mUndomgr = UndoManager.newInstance();
    /**
     * Turn-page layout; only PAGELAYOUT_CONTINUOUS_SINGLE and PAGELAYOUT_HORIZONTAL_SINGLE are accepted.
     */
    private int mLayout = IDV_DocViewer.PAGELAYOUT_HORIZONTAL_SINGLE;
    /**
     * Album and seal pickers both return through this code; onHqActivityResult treats their
     * results the same way, while the camera uses request code 10 and signatures use
     * REQUEST_ADDSIGN.
     */
    private static final int REQUEST_PICK_IMAGE = 2;
    private static final int REQUEST_ADDSIGN = 4;

    private View panelView;
    private DV_DocViewer mDocViewer;
    private PopupWindow penSettingWindow;
    private PopupWindow picWindow;
    private PopupWindow moreWindow;
    private SeekBar penThickSeekBar;
    private TextView tvPenThick;
    /**
     * One-based index into Constant.PEN_SIZES. firstInitPen reads it from preferences, the seek
     * bar derives it from its progress, and setPenThickness writes it back under "pen_position",
     * so it must be set before that call.
     */
    private int mPenSizeIndex = 1;
    /**
     * The three layers of the seek bar thumb: index 0 is an outlined ring and index 1 a white
     * disk, both built in initData, and index 2 is a dot in the pen colour that is rebuilt
     * whenever colour or thickness changes.
     */
    private Drawable[] array = new Drawable[3];

    private RelativeLayout rlComment;
    private RelativeLayout rlTitle;
    private RelativeLayout rlCommentTitle;
    private ImageView imgPenColor;
    private ImageView imgEraser;
    private ImageView imgAllClear;
    private TextView tvFileName;
    private TextView tvPageNumber;

    private RelativeLayout rlLoadMoreRoot;
    private ImageView ivMask;

    private OpenFileCallBack openCallBack;
    private SignVerticalCallBack userCallBack;
    private HQPageIndexChangedCallback pageIndexChangeCallback;
    private HQPageIndexChangedCallback userPageIndexChangeCallback;

    private LinearLayout llSignInfoContentView;
    private String pdfPath;
    private String showFileName;
    private HQ_OverlayView handWriterView;
    private RelativeLayout rlRootVertical;

    private RefreshLayout loadMoreRefresh;
    private RecyclerView rvThumb;
    VerticalThumbAdapter thumbAdapter;
    /**
     * Zero-based index of the page on screen. The page-index callback updates it on the UI thread,
     * each loaded thumbnail batch re-marks this index as selected, and resetState sets it back to
     * 0.
     */
    private int currentPageIndex = 0;

    /**
     * Static root view that onHqCreate replaces on every creation, first removing the previous
     * instance's children so those views are dropped from it.
     */
    @SuppressLint("StaticFieldLeak")
    private static RelativeLayout mActivityLayout;

    /**
     * Thumbnails decoded per batch; half of it (5) also sets the load-ahead margin and the width
     * of the range refreshed when a thumbnail is selected.
     */
    private final int pageSize = 10;

    private DV_PageContainer pageContainer;

    /**
     * Set only by deactivateHQGestureRecognizer and never cleared here; once set, edge swipes no
     * longer show or hide the thumbnail strip.
     */
    private boolean disableGestureRecognizer;
    private Dialog graphicsToolBar;
    /**
     * Pixel limits for the edge swipe that toggles thumbnails; onHqCreate multiplies both by 1.5
     * on tablets, giving 75 and 150.
     */
    private float verticalTolerance = 50;
    private float horizontalTolerance = 100;
    private View morePopView;
    private View picPopView;
    private Context mContext;
    Intent mBroadcastIntent = new Intent();
    /**
     * Set by activateSolidNotCloseMode; makes the save button call solidHQFile, which keeps the
     * document open and refreshes it, instead of solidHQFileNotOpen.
     */
    private boolean isSolidNotClose;
    private VerticalBook book;
    private float mThumbPosX;
    private AdapterView signInfoItemView;
    private ListViewSignInfoAdapter signInfoAdapter;
    private Display mRead;
    private LinearLayout llEdit;
    private int pdfViewRight;
    private int thumbnailLeft;
    private float mCurPosY;
    private float mPosX;
    private float mPosY;
    private float mCurPosX;
    private float mThumbPosY;
    private List<VerticalThumbnailInfo> thumbData = new ArrayList<>();
    /**
     * Number of ten-page thumbnail batches already loaded; the next batch covers pages from
     * currentLoadMorePage*10 through currentLoadMorePage*10+9, and the loader thread increments it
     * once a batch comes back.
     */
    private int currentLoadMorePage;
    /**
     * Guards solid against running twice at once; set before the worker starts and cleared on each
     * exit path of the save.
     */
    private boolean isSolidfing; //是否正在固化
    /**
     * Count of pending thumbnail batch requests, changed under the activity's monitor; a loader
     * thread starts only when it rises from 0 to 1 and keeps chaining batches until it drops to 0.
     */
    private int loadingPdfBitmapRequset;

    private final int level = 9;
    private final float max = 90f;

    private ForegroundColorSpan redSpan;
    /**
     * Second handle on the same file, opened lazily for metadata, page sizes and rendering by
     * getSignInfo, saveSignInfo, savePdfMetaData, solid and jumpToPage; save closes and clears it,
     * closeHQFile closes it and resetState drops it.
     */
    private PDFDocument pdfDocument = null;
    /**
     * Starts true so no thumbnails are decoded until showHQPDFThumbnail first clears it;
     * destroyThumb sets it again.
     */
    private boolean loadMoreLock = true;
    /**
     * Set by activateHQCustomMode; the scrawl and eraser methods then skip their own toolbar
     * changes and only switch the viewer mode.
     */
    private boolean isCustomMode;
    /**
     * Metadata keys of the saved signature records; getSignInfo replaces it with the list stored
     * under the index key, and saveSignInfo appends new keys before writing the list back.
     */
    private List<String> signInfoKeyList = new ArrayList<>();
    /**
     * Decoded signature records. It backs the sign-info adapter and the thumbnail badges, and
     * getSignInfo clears and refills it in place so the adapter keeps the same list.
     */
    private List<SignInfo> allSignInfoList = new ArrayList<>();
    /**
     * Password attempts in this session; any value above 0 makes the password dialog show an error
     * title, and closeHQFile resets it.
     */
    private int inputPasswordTimes;

    /**
     * All three zoom notifications are empty; the callback is only installed on the overlay view
     * in initView.
     */
    HandWriterView.ZoomCallback zoomCallback = new HandWriterView.ZoomCallback() {
        @Override
        public void onReadStatechanged() {
        }

        @Override
        public void onScrawlModelChanged() {
        }

        @Override
        public void onStatechanged(boolean state) {
        }
    };

    /**
     * Called last in openHQFile; closeHQFile removes the same listener instance.
     */
    private void addPageContainerSizeChangedListener() {
        pageContainer.addOnLayoutChangeListener(pageContinerOnLayoutChangeListener);
    }

    @Override
    protected void onHqCreate(Bundle savedInstanceState) {
        super.onHqCreate(savedInstanceState);
        App.instance().setApplicationContext(getApplicationContext());
        mRead = (Display) App.instance().getRead();

        // The static root is rebuilt for each new activity so views from an earlier instance are
        // detached rather than reused.
        if (mActivityLayout == null) {
            mActivityLayout = new RelativeLayout(this);
        } else {
            mActivityLayout.removeAllViews();
            mActivityLayout = new RelativeLayout(this);
        }

        mContext = this;

        // Tablets get wider swipe limits: 50 and 100 become 75 and 150.
        if (BaseUtil.isPad(mContext)) {
            verticalTolerance = (float) (verticalTolerance * 1.5);
            horizontalTolerance = (float) (horizontalTolerance * 1.5);
        }

        // initContentView runs before mRead.onCreate and after mRead and mActivityLayout are set,
        // because the subclass is expected to call setHqContentView, which reads both.
        initContentView(savedInstanceState);
        mRead.onCreate(this, savedInstanceState);
    }

    /**
     * Stacks the viewer's main content view first and the inflated layout on top of it inside the
     * static root, then makes that root the content view; mRead must already be set.
     */
    protected void setHqContentView(int resource, RelativeLayout.LayoutParams params) {

        RelativeLayout p = mRead.getMainFrame().getContentView();
        mActivityLayout.addView(p, params);
        mDocViewer = (DV_DocViewer) mRead.getDocViewer();
        View view = View.inflate(this, resource, null);
        mActivityLayout.addView(view);
        setContentView(mActivityLayout);
    }

    private void initData() {

        // Outlined ring 25 dp across with a 3 px stroke; a corner radius of 360 makes it round.
        PaintDrawable pd0 = new PaintDrawable(getResources().getColor(R.color.gray_white_bg));
        pd0.getPaint().setStyle(Paint.Style.STROKE);//设置画笔样式为描边
        pd0.getPaint().setStrokeWidth(3);//设置画笔宽度为3px
        pd0.setCornerRadius(360);
        pd0.setIntrinsicWidth(DensityUtil.dip2px(this, 25));
        pd0.setIntrinsicHeight(DensityUtil.dip2px(this, 25));
        array[0] = pd0;

        // White disk 20 dp across, drawn inside the ring with a 1 px inset.
        PaintDrawable pd1 = new PaintDrawable(getResources().getColor(R.color.white));
        pd1.setCornerRadius(360);
        pd1.setIntrinsicWidth(DensityUtil.dip2px(this, 20));
        pd1.setIntrinsicHeight(DensityUtil.dip2px(this, 20));
        array[1] = pd1;

        firstInitPen();//不是每次都初始化，存在sp中

        // Without a display name the title is the path between the last slash and the last dot,
        // e.g. "/sdcard/docs/contract.pdf" gives "contract"; a path with no dot makes substring
        // throw, which is caught and leaves the title unchanged.
        try {
            if (showFileName == null || "".equals(showFileName)) {
                tvFileName.setText(pdfPath.substring(pdfPath.lastIndexOf("/") + 1, pdfPath.lastIndexOf(".")));
            } else {
                tvFileName.setText(showFileName);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private int size = 1;

    /**
     * Restores the overlay's settings and the saved pen colour and size from default preferences;
     * needs handWriterView, so it runs after initView.
     */
    private void firstInitPen() {
        SharedPreferences pres = PreferenceManager.getDefaultSharedPreferences(this);
        handWriterView.loadSettings(pres);

        int penColor = pres.getInt("pen_color", getResources().getColor(R.color.pen_black_new));
        mPenSizeIndex = pres.getInt("pen_position", 1);
        setPenColor(penColor);

        // Stored indexes outside 1..10 are clamped: above 10 falls back to 3 and below 1 becomes
        // 1, so a stored 12 applies PEN_SIZES[2].
        if (mPenSizeIndex > 10) {
            mPenSizeIndex = 3;
        }

        if (mPenSizeIndex < 1) {
            mPenSizeIndex = 1;
        }
        setPenThickness(Constant.PEN_SIZES[mPenSizeIndex - 1]);
        // Starts in normal mode, which closes sign mode in the viewer, so no pen input is active
        // until a mode is chosen.
        setHQPenType(WellSign.HQ_PENTYPE_NORMAL);
    }

    /**
     * Stores the signer in static Constant.signUser, which saveSignInfo attaches to every record;
     * saveSignInfo falls back to an unknown signer when none is set.
     */
    protected void registerHQSigner(String cardNumber, String unit, String realname) {
        Constant.signUser = new SignUser(cardNumber, unit, realname);
    }


    private void initView() {

        // Without an overlay view nothing is wired; the rest of the setup relies on handWriterView
        // and pageContainer being set here.
        if (mRead.getMainFrame().getOverlayView() == null) {
            return;
        }
        handWriterView = (HQ_OverlayView) mRead.getMainFrame().getOverlayView();
        if (handWriterView == null) {
            return;
        }
        handWriterView.setUndoMgr(mUndomgr);
        // The overlay gets the document handle used for thumbnails and Glide's bitmap pool for its
        // bitmaps.
        handWriterView.setPdfDocument(WellSign.getInstance(null).getPdfDocumentForThumb());
        handWriterView.setBitmapPool(Glide.get(this).getBitmapPool());
        // The first child of the document viewer is taken as the page container that lays out and
        // draws the pages.
        pageContainer = (DV_PageContainer) mDocViewer.getChildAt(0);

        // The undo manager and overlay are linked both ways: the container hears handwriting undo
        // events and the manager hears graphic edits.
        mUndomgr.setHandwringListerner(pageContainer);

        handWriterView.setOnGraphicsModifiedListener(mUndomgr);
        handWriterView.setPageContainer(pageContainer);
        handWriterView.setPageSizeTaskCallback();
        // The book of pages holds every stroke, text and image that the save, clear and archive
        // methods walk through.
        book = handWriterView.getBook();
        handWriterView.setOnInputListener(this);

        handWriterView.setToolbox(true);

        handWriterView.setZoomCallback(zoomCallback);

        mDocViewer.setmHandwriteView(handWriterView);

        rvThumb = (RecyclerView) this.findViewById(R.id.rv_pdf_thumb);
        loadMoreRefresh = (RefreshLayout) this.findViewById(R.id.pull_down_refresh);
        rlLoadMoreRoot = (RelativeLayout) this.findViewById(R.id.rl_refresh_root);
        ivMask = (ImageView) this.findViewById(R.id.iv_screen_mask);

        // These views may already have been looked up by activateHQCustomMode, so they are only
        // found when still null.
        if (llEdit == null) {
            llEdit = (LinearLayout) this.findViewById(R.id.ll_edit_hq);
        }
        if (rlTitle == null) {
            rlTitle = (RelativeLayout) this.findViewById(R.id.rl_title_hq);
        }

        rlRootVertical = (RelativeLayout) this.findViewById(R.id.rl_root_vertical);
        rlComment = (RelativeLayout) this.findViewById(R.id.rl_comment_hq);

        ((TextView) this.findViewById(R.id.tv_back_hq)).setOnClickListener(selfClickListener);
        ((TextView) this.findViewById(R.id.tv_save_hq)).setOnClickListener(selfClickListener);
        ((LinearLayout) this.findViewById(R.id.ll_text_hq)).setOnClickListener(selfClickListener);
        ((LinearLayout) this.findViewById(R.id.ll_sign_hq)).setOnClickListener(selfClickListener);
        ((LinearLayout) this.findViewById(R.id.ll_comment_hq)).setOnClickListener(selfClickListener);
        ((LinearLayout) this.findViewById(R.id.ll_pic_hq)).setOnClickListener(selfClickListener);
        ((ImageView) this.findViewById(R.id.iv_done_hq)).setOnClickListener(selfClickListener);

        imgEraser = (ImageView) this.findViewById(R.id.img_eraser_hq);
        imgEraser.setOnClickListener(selfClickListener);

        imgAllClear = (ImageView) this.findViewById(R.id.img_all_clear_hq);
        imgAllClear.setOnClickListener(selfClickListener);

        imgPenColor = (ImageView) this.findViewById(R.id.img_pen_color_hq);
        imgPenColor.setOnClickListener(selfClickListener);

        ((LinearLayout) this.findViewById(R.id.ll_pre_page_hq)).setOnClickListener(selfClickListener);
        ((LinearLayout) this.findViewById(R.id.ll_next_page_hq)).setOnClickListener(selfClickListener);

        tvFileName = (TextView) this.findViewById(R.id.tv_file_name_hq);
        tvFileName.setOnClickListener(selfClickListener);
        ((LinearLayout) this.findViewById(R.id.ll_more_hq)).setOnClickListener(selfClickListener);
        ((ImageView) this.findViewById(R.id.iv_done_hq)).setOnClickListener(selfClickListener);

        ((LinearLayout) this.findViewById(R.id.ll_note_add_page_hq)).setOnClickListener(selfClickListener);

        rlCommentTitle = (RelativeLayout) this.findViewById(R.id.rl_comment_title_hq);
        if (tvPageNumber == null) {
            tvPageNumber = (TextView) this.findViewById(R.id.tv_page_number_hq);
        }
        // Red span used to colour the current page number in the page counter.
        redSpan = new ForegroundColorSpan(getResources().getColor(R.color.red_selected));
    }

    /**
     * Undo and redo apply to the overlay's current page only.
     */
    protected void undo() {
        mUndomgr.undo(handWriterView.indexPage);
    }

    protected void redo() {
        mUndomgr.redo(handWriterView.indexPage);
    }

    protected void disableBounceTopAndBottom(boolean disable) {
        pageContainer.setDisableBounce(disable);
    }

    /**
     * The bottom sheet is built once and reused; phone and tablet use different layouts but the
     * same button ids.
     */
    private void picWindowPop() {
        if (picWindow == null) {
            if (BaseUtil.isPad(mContext)) {
                picPopView = LayoutInflater.from(this)
                        .inflate(R.layout.layout_bottom_dialog_pad, null);
            } else {
                picPopView = LayoutInflater.from(this)
                        .inflate(R.layout.layout_bottom_dialog, null);
            }
            picWindow = new PopupWindow(picPopView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            picPopView.findViewById(R.id.btn_select_pic).setOnClickListener(picPopListener);
            picPopView.findViewById(R.id.btn_select_seal).setOnClickListener(picPopListener);
            picPopView.findViewById(R.id.btn_take_photo).setOnClickListener(picPopListener);
            picPopView.findViewById(R.id.cancel_btn).setOnClickListener(picPopListener);
            picPopView.findViewById(R.id.bg_pop).setOnClickListener(picPopListener);
            picWindow.setBackgroundDrawable(null);
            picWindow.setOutsideTouchable(true);
            // Not focusable, so the window under it keeps key focus; taps on the backdrop reach
            // picPopListener and close it.
            picWindow.setFocusable(false);
        }
        // Each show replays the entry animation: the backdrop fades from 0 to 1 and the content
        // slides up from 200 px below, both over 300 ms.
        picWindow.showAtLocation(getWindow().getDecorView(), Gravity.BOTTOM, 0, 0);
        picPopView.findViewById(R.id.bg_pop).setAlpha(0);
        picPopView.findViewById(R.id.bg_pop).animate().alpha(1).setDuration(300);
        picPopView.findViewById(R.id.ll_content).setTranslationY(200);
        picPopView.findViewById(R.id.ll_content).animate().translationY(0).setDuration(300);
    }

    /**
     * Same build-once pattern as picWindowPop, with thumbnail and sign-info buttons.
     */
    private void moreWindowPop() {
        if (moreWindow == null) {
            if (BaseUtil.isPad(mContext)) {
                morePopView = LayoutInflater.from(this)
                        .inflate(R.layout.layout_bottom_more_window_pad, null);
            } else {
                morePopView = LayoutInflater.from(this)
                        .inflate(R.layout.layout_bottom_more_window, null);
            }

            moreWindow = new PopupWindow(morePopView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            morePopView.findViewById(R.id.btn_thumbnail).setOnClickListener(morePopListener);
            morePopView.findViewById(R.id.btn_sign_info).setOnClickListener(morePopListener);
            morePopView.findViewById(R.id.cancel_btn).setOnClickListener(morePopListener);
            morePopView.findViewById(R.id.bg_pop).setOnClickListener(morePopListener);
            moreWindow.setBackgroundDrawable(null);
            moreWindow.setOutsideTouchable(true);
            moreWindow.setFocusable(false);
        }
        moreWindow.showAtLocation(getWindow().getDecorView(), Gravity.BOTTOM, 0, 0);
        morePopView.findViewById(R.id.bg_pop).setAlpha(0);
        morePopView.findViewById(R.id.bg_pop).animate().alpha(1).setDuration(300);
        morePopView.findViewById(R.id.ll_content).setTranslationY(200);
        morePopView.findViewById(R.id.ll_content).animate().translationY(0).setDuration(300);

    }

    View.OnClickListener selfClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // Ignored for 500 ms after any activity result, see lockTouch, so a tap during the
            // return transition does nothing.
            if (touchLock) {
                return;
            }
            int resId = v.getId();
            // Any toolbar button first hides the floating toolbar of a selected graphic.
            handWriterView.dismissGraphicsToolBar(true);
            if (resId == R.id.tv_back_hq) {
                closeHQFile();
            } else if (resId == R.id.tv_save_hq) {
                // Save either keeps the document open after writing (solidHQFile) or freezes the
                // screen behind a mask (solidHQFileNotOpen), depending on
                // activateSolidNotCloseMode.
                if (isSolidNotClose) {
                    solidHQFile();
                } else {
                    solidHQFileNotOpen();
                }
            } else if (resId == R.id.ll_sign_hq) {
                insertHQSign();
            } else if (resId == R.id.ll_comment_hq) {
                enterHQScrawlMode();
                rlCommentTitle.setVisibility(View.VISIBLE);
            } else if (resId == R.id.iv_done_hq) {
                exitHQScrawlMode();
            } else if (resId == R.id.img_all_clear_hq) {
                clearHQCurrentPageScrawlWithDialog();
            } else if (resId == R.id.img_eraser_hq) {
                enterHQEraserMode();
            } else if (resId == R.id.img_pen_color_hq) {
                openHQScrawlSettingPanel(null);
            } else if (resId == R.id.ll_pre_page_hq) {
                slidePriviousPage();
            } else if (resId == R.id.ll_next_page_hq) {
                slideNextPage();
            } else if (resId == R.id.ll_pic_hq) {
                picWindowPop();
            } else if (resId == R.id.ll_text_hq) {
                insertHQText();
            } else if (resId == R.id.ll_more_hq) {
                moreWindowPop();
            } else if (resId == R.id.ll_note_add_page_hq) {
                appendHQPage();
            }
        }
    };

    View.OnClickListener picPopListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // Every click, including cancel and the backdrop, ends by dismissing the sheet after
            // any action it starts.
            int id = v.getId();
            if (R.id.btn_select_pic == id) {
                insertHQPicFromAlbum();
            } else if (R.id.btn_take_photo == id) {
                insertHQPicFromCamera();
            } else if (R.id.btn_select_seal == id) {
                insertHQSeal();
            }
            dismissPicPopup();
        }
    };
    View.OnClickListener morePopListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // dismissMorePopup checks isShowing, so calling it again at the end has no further
            // effect.
            int id = v.getId();
            if (R.id.btn_thumbnail == id) {
                dismissMorePopup();
                showOrDismissPDFThumb();
            } else if (R.id.btn_sign_info == id) {
                dismissMorePopup();
                showPDFSignInfoView();
            }
            dismissMorePopup();
        }
    };

    private void dismissMorePopup() {

        if (moreWindow != null && moreWindow.isShowing()) {
            moreWindow.dismiss();
        }
    }

    private File cameraFile;

    protected void insertHQPicFromCamera() {
        // The subclass hook runs before any checks, and releaseCameraFunction is called when
        // request 10 returns.
        getCameraFunction();
        File f = new File(Constant.cachePath + "/seal");
        if (!f.exists()) {
            f.mkdirs();
        }
        // A file provider authority is needed to hand the camera a content URI for the output
        // file; without one a toast asks the caller to set it.
        if (StringUtils.isEmpty(Constant.HQ_FILE_PROVIDER)) {
            Toast.makeText(mContext, "请先调用WellSign.setHQFileProvider()", Toast.LENGTH_SHORT).show();
            return;
        }
        if (BaseUtil.checkCameraEnable()) {
            Intent camera = new Intent();
            camera.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            camera.setAction("android.media.action.IMAGE_CAPTURE");
            // Each photo goes to a new randomly named file under cache/seal, which
            // onHqActivityResult reads back through cameraFile.
            cameraFile = new File(Constant.cachePath, "/seal/" + UUID.randomUUID().toString() + ".png");
            cameraFile.deleteOnExit();
            Uri uriForFile = FileProvider.getUriForFile(mContext, Constant.HQ_FILE_PROVIDER, cameraFile);
            camera.putExtra(MediaStore.EXTRA_OUTPUT, uriForFile);
            startActivityForResult(camera, 10);
            //立即清除内存
            Glide.get(mContext).getBitmapPool().clearMemory();
        } else {
            Toast.makeText(mContext, "授权驳回，请您在权限管理中授予权限", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Opens the album picker with "addseal" false; its result comes back as REQUEST_PICK_IMAGE.
     */
    protected void insertHQPicFromAlbum() {
        Intent inSwpSign = new Intent(this, PhotoAlbumForSealActivity.class);
        inSwpSign.putExtra("addseal", false);
        startActivityForResult(inSwpSign, REQUEST_PICK_IMAGE);

    }

    protected void insertHQSeal() {
        Intent intent = new Intent(this, SealManageActivity.class);
        startActivityForResult(intent, REQUEST_PICK_IMAGE);
    }

    private void dismissPicPopup() {

        if (picWindow != null && picWindow.isShowing()) {
            picWindow.dismiss();
        }
    }

    /**
     * Appends a blank page at the end. The reload flag and callback make the overlay jump to the
     * new last page once the reloaded document is ready, then clear the callback.
     */
    protected void appendHQPage() {
        handWriterView.reloadFlag = true;
        setHQReloadFinishCallBack(new WellSign.HQNormalCallBack() {
            @Override
            public void onFinished(boolean success) {
                jumpToPage(pageContainer.getPageCount() - 1);
                if (handWriterView != null) {
                    handWriterView.hqNormalCallBack = null;
                }
            }
        });
        // The page count before insertion is the new page's index, e.g. 5 pages gives index 5.
        int currentPage = pageContainer.getPageCount();
        book.insertPage(currentPage);
        WellSign.addPage(pdfPath, 1);
        // Creates the PDF page at the current count, writes the document through save(document,
        // page) and reopens it, then resetState reloads thumbnails and sign info for the same
        // path.
        addPage(pageContainer.getPageCount());
        resetState(pdfPath, false);
    }

    /**
     * Errors from the PDF library are logged with their last error code and the page is not added.
     */
    private void addPage(int pageIndex) {
        try {
            PDFDocument document = mDocViewer.mDocOpt.mDoc;
            PDFPage page = document.createPage(pageIndex);
            page.setSize(595.44f, 841.68f);
            save(document, page);
        } catch (PDFException e) {
            Log.e("LKY", "异常" + e.getMessage() + "/-/" + e.getLastError());
            e.printStackTrace();
        }
    }

    private void deletePage(List<Integer> pages) {
        // Sorted in descending order so removing a higher page first does not shift the indexes of
        // lower pages still to be removed.
        Collections.sort(pages, new Comparator<Integer>() {
            @Override
            public int compare(Integer o1, Integer o2) {
                return o2 - o1;
            }
        });
        PDFDocument document = mDocViewer.mDocOpt.mDoc;
        for (Integer pa : pages) {
            try {
                // Page numbers in the list are one-based; both the PDF page and the matching book
                // page at pa - 1 are removed, then the document is written once.
                document.deletePage(document.getPage(pa - 1));
                Page removePage = book.getPageMaybeNull(pa - 1);
                if (removePage != null) {
                    book.removePage(removePage, pa - 1);
                }
            } catch (PDFException e) {
                e.printStackTrace();
            }
        }
        save(document, null);
    }


    /**************************************************************************************************************
     *  涂鸦区
     */
    protected void enterHQScrawlMode() {
        // The pen icon reflects the current colour; in custom mode only the viewer switches to
        // comment mode.
        if (imgPenColor != null) {
            imgPenColor.setImageResource(getCurrentPenImageResource());
        }
        if (!isCustomMode) {
            if (llEdit != null) {
                llEdit.setVisibility(View.GONE);
            }
            if (rlComment != null) {
                rlComment.setVisibility(View.VISIBLE);
            }
        }
        mDocViewer.openCommentMode();
    }

    /**
     * Restores the normal toolbar and closes comment mode; the eraser icon is reset so it does not
     * stay highlighted.
     */
    protected void exitHQScrawlMode() {
        if (!isCustomMode) {
            imgEraser.setImageResource(R.mipmap.icon_eraser_normal);
            imgPenColor.setImageResource(getCurrentPenImageResource());
            rlComment.setVisibility(View.GONE);
            llEdit.setVisibility(View.VISIBLE);
            rlCommentTitle.setVisibility(View.GONE);
        }
        mDocViewer.closeCommentMode();
    }

    /**
     * Highlights the eraser and dims the pen and clear icons, then switches the viewer to erase
     * mode.
     */
    protected void enterHQEraserMode() {
        if (!isCustomMode) {
            imgEraser.setImageResource(R.mipmap.icon_eraser_selected);
            imgPenColor.setImageResource(R.mipmap.icon_pen_normal);
            imgAllClear.setImageResource(R.mipmap.icon_all_clear_normal);
        }
        mDocViewer.changeEraseMode();
    }

    /**
     * Maps the overlay's pen colour to its icon; any colour not in the palette, such as one from
     * setHQCustomedPenColor, shows the black pen.
     */
    private int getCurrentPenImageResource() {
        int penColor = handWriterView.getPenColor();
        if (penColor == getResources().getColor(R.color.pen_black_new)) {
            return R.mipmap.icon_pen_black;
        } else if (penColor == getResources().getColor(R.color.pen_gray_new)) {
            return R.mipmap.icon_pen_gray;
        } else if (penColor == getResources().getColor(R.color.pen_red_new)) {
            return R.mipmap.icon_pen_red;
        } else if (penColor == getResources().getColor(R.color.pen_blue_new)) {
            return R.mipmap.icon_pen_blue;
        } else if (penColor == getResources().getColor(R.color.pen_violet_new)) {
            return R.mipmap.icon_pen_violet;
        } else if (penColor == getResources().getColor(R.color.pen_orange_new)) {
            return R.mipmap.icon_pen_orange;
        } else if (penColor == getResources().getColor(R.color.pen_green_new)) {
            return R.mipmap.icon_pen_green;
        } else {
            return R.mipmap.icon_pen_black;
        }
    }

    protected void clearHQCurrentPageScrawlWithDialog() {
        // The icons are set before the dialog so the clear button looks pressed while it is open.
        Log.e("position", "" + book.getPageNumber(handWriterView.getPage()));
        imgAllClear.setImageResource(R.mipmap.icon_all_clear_selected);
        imgEraser.setImageResource(R.mipmap.icon_eraser_normal);
        imgPenColor.setImageResource(R.mipmap.icon_pen_normal);

        new HqIOSDialog(this).show("清空批注？", getResources().getColor(R.color.black),
                "将清空此次写入的批注，且无法恢复", "取消", getResources().getColor(R.color.blue_ios), "确定", getResources().getColor(R.color.red_dialog), new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Confirm removes only strokes not yet marked solid on the current page;
                        // strokes already solid stay, and a page without such strokes only shows a
                        // toast.
                        if (!isNeedClear(handWriterView.getPage())) {
                            Toast.makeText(SignVerticalViewActivity.this, "页面暂无批注笔迹", Toast.LENGTH_SHORT).show();
                        } else {
                            try {
                                List<Stroke> needRemoveStrokList = new LinkedList<>();
                                for (Stroke stroke : handWriterView.getPage().strokes) {
                                    if (!stroke.isSolid) {
                                        needRemoveStrokList.add(stroke);
                                    }
                                }
                                if (!needRemoveStrokList.isEmpty()) {
                                    handWriterView.getPage().strokes.removeAll(needRemoveStrokList);
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            // After removal the page's stroke image is refreshed and the container
                            // redrawn, then onGraphicsChanged reports the page with no graphics.
                            handWriterView.getPage().refreshBezier2ImageIfNeeded(null, null);
                            pageContainer.run();
                            onGraphicsChanged(handWriterView.indexPage, false);
                        }
                        // Whatever was removed, confirm returns to the fountain pen in scrawl
                        // mode.
                        handWriterView.setToolType(Graphics.Tool.FOUNTAINPEN);
                        enterHQScrawlMode();
                        imgAllClear.setImageResource(R.mipmap.icon_all_clear_normal);
                        imgEraser.setImageResource(R.mipmap.icon_eraser_normal);
                        imgPenColor.setImageResource(getCurrentPenImageResource());//需要放在imgPenColor不为空之后
                    }
                }, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Cancel leaves the strokes and restores the icons for whichever tool, pen
                        // or eraser, was active before the dialog.
                        if (handWriterView.getToolType() == Graphics.Tool.FOUNTAINPEN) {
                            handWriterView.getToolBox().setSave(false);
                            imgAllClear.setImageResource(R.mipmap.icon_all_clear_normal);
                            imgEraser.setImageResource(R.mipmap.icon_eraser_normal);
                            imgPenColor.setImageResource(getCurrentPenImageResource());//需要放在imgPenColor不为空之后
                        }
                        if (handWriterView.getToolType() == Graphics.Tool.ERASER) {
                            handWriterView.getToolBox().setSave(false);
                            imgEraser.setImageResource(R.mipmap.icon_eraser_selected);
                            imgPenColor.setImageResource(R.mipmap.icon_pen_normal);
                            imgAllClear.setImageResource(R.mipmap.icon_all_clear_normal);
                        }
                    }
                });
    }

    /**
     * Does nothing before a file has been opened, since pageContainer is set in initView.
     */
    protected void disableHQDoubleTapZooming(boolean disable) { //自定义
        if (pageContainer == null) {
            return;
        }
        pageContainer.setDisableDoubleTap(disable);
    }

    /**
     * The first tap switches to the pen; a tap while the pen is already active opens the settings
     * window. A panel passed in is kept and the window is then placed beside it.
     */
    protected void openHQScrawlSettingPanel(View panel) { //自定义
        if (panel != null) {
            panelView = panel;
        }
        imgAllClear.setImageResource(R.mipmap.icon_all_clear_normal);
        imgEraser.setImageResource(R.mipmap.icon_eraser_normal);
        imgPenColor.setImageResource(getCurrentPenImageResource());
        if (handWriterView.getToolType() != Graphics.Tool.FOUNTAINPEN) {
            enterHQScrawlMode();
        } else {
            showPenSettingWindow();
        }
    }

    protected void showPenSettingWindow() {

        // A new window and layout are built on every call, so the radio buttons and seek bar
        // always reflect the current pen.
        View view = LayoutInflater.from(this).inflate(R.layout.pop_hq_pen_setting, null);
        final ImageView ivHand = (ImageView) view.findViewById(R.id.iv_hand_pen);
        // The hand-pen toggle mirrors autoDetectePen; tapping it flips the setting through
        // setHQAutoDetectePen, which also sets onlyEPenInput.
        if (handWriterView.autoDetectePen) {
            ivHand.setImageResource(R.mipmap.icon_hand_pen_on);
        } else {
            ivHand.setImageResource(R.mipmap.icon_hand_pen_off);
        }
        ivHand.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (handWriterView.autoDetectePen) {
                    setHQAutoDetectePen(false);
                    ivHand.setImageResource(R.mipmap.icon_hand_pen_off);
                } else {
                    setHQAutoDetectePen(true);
                    ivHand.setImageResource(R.mipmap.icon_hand_pen_on);
                }
            }
        });
        RadioGroup penColorGroup = (RadioGroup) view.findViewById(R.id.rgPenColor);
        RadioButton rbBlack = (RadioButton) view.findViewById(R.id.rbBlack);
        RadioButton rbGray = (RadioButton) view.findViewById(R.id.rbGray);
        RadioButton rbRed = (RadioButton) view.findViewById(R.id.rbRed);
        RadioButton rbBlue = (RadioButton) view.findViewById(R.id.rbBlue);
        RadioButton rbViolet = (RadioButton) view.findViewById(R.id.rbViolet);
        RadioButton rbGreen = (RadioButton) view.findViewById(R.id.rbGreen);
        RadioButton rbOrange = (RadioButton) view.findViewById(R.id.rbOrange);
        penThickSeekBar = (SeekBar) view.findViewById(R.id.seekbar_pen_thick);
        tvPenThick = (TextView) view.findViewById(R.id.tv_pen_thick);

        // Preselects the radio button for the current colour; a custom colour leaves none checked.
        if (handWriterView.getPenColor() == getResources().getColor(R.color.pen_black_new)) {
            rbBlack.setChecked(true);
        } else if (handWriterView.getPenColor() == getResources().getColor(R.color.pen_red_new)) {
            rbRed.setChecked(true);
        } else if (handWriterView.getPenColor() == getResources().getColor(R.color.pen_green_new)) {
            rbGreen.setChecked(true);
        } else if (handWriterView.getPenColor() == getResources().getColor(R.color.pen_gray_new)) {
            rbGray.setChecked(true);
        } else if (handWriterView.getPenColor() == getResources().getColor(R.color.pen_blue_new)) {
            rbBlue.setChecked(true);
        } else if (handWriterView.getPenColor() == getResources().getColor(R.color.pen_orange_new)) {
            rbOrange.setChecked(true);
        } else if (handWriterView.getPenColor() == getResources().getColor(R.color.pen_violet_new)) {
            rbViolet.setChecked(true);
        }
        penThickSeekBar.setOnSeekBarChangeListener(onSeekBarChangeListener);
        penColorGroup.setOnCheckedChangeListener(onCheckedChangeListener);
        penSettingWindow = new PopupWindow(view, DensityUtil.dip2px(this, 280),
                ViewGroup.LayoutParams.WRAP_CONTENT);
        penSettingWindow.setBackgroundDrawable(new BitmapDrawable(getResources(), (Bitmap) null));

        // Measuring with 0, 0 (unspecified) yields the window's natural size, used below to centre
        // it on its anchor.
        view.measure(0, 0);
        int height = view.getMeasuredHeight();
        int width = view.getMeasuredWidth();
        float penThickness = handWriterView.getPenThickness();
        Log.e("thickthick", "" + penThickness);
        // Finds the index whose size equals the current thickness, e.g. a match at i = 3 gives
        // index 4, progress 30 and an inset of dip(7); with no exact match the seek bar keeps its
        // layout default.
        for (int i = 0; i < Constant.PEN_SIZES.length; i++) {
            if (penThickness == Constant.PEN_SIZES[i]) {
                mPenSizeIndex = i + 1;
                tvPenThick.setText("" + (mPenSizeIndex));
                penThickSeekBar.setProgress(i * 10);
                size = DensityUtil.dip2px(this, 11 - mPenSizeIndex);
                break;
            }
        }

        PaintDrawable pd3 = new PaintDrawable(handWriterView.getPenColor());
        pd3.setCornerRadius(360);
        pd3.setIntrinsicWidth(DensityUtil.dip2px(this, mPenSizeIndex));
        pd3.setIntrinsicHeight(DensityUtil.dip2px(this, mPenSizeIndex));
        array[2] = pd3;

        // Layer 2 is inset by 11 - index dp on each side, so a larger index leaves a larger
        // coloured dot in the thumb.
        LayerDrawable ld_down = new LayerDrawable(array);
        ld_down.setLayerInset(0, 0, 0, 0, 0);
        ld_down.setLayerInset(1, 1, 1, 1, 1);
        ld_down.setLayerInset(2, size, size, size, size);
        penThickSeekBar.setThumb(ld_down);


        if (!penSettingWindow.isShowing()) {
            int[] location = new int[2];
            if (panelView != null) {
                panelView.getLocationOnScreen(location);
                int widthMeasureSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
                int heightMeasureSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
                panelView.measure(widthMeasureSpec, heightMeasureSpec);
                int y = location[1];
                // With the anchor near the top (y below the window height) the window is placed
                // around the anchor, 40 px higher than centred; otherwise it sits directly above
                // it. The pen-icon branch uses half the height as its threshold.
                if (y < height) {
                    y = location[1] + height / 2 - panelView.getMeasuredHeight() / 2 - 40;
                } else {
                    y = y - height;
                }
                penSettingWindow.setFocusable(true);
                penSettingWindow.showAtLocation(panelView, 0, location[0] - width / 2 + panelView.getMeasuredWidth() / 2, y);
            } else {
                imgPenColor.getLocationOnScreen(location);
                int widthMeasureSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
                int heightMeasureSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
                imgPenColor.measure(widthMeasureSpec, heightMeasureSpec);
                int y = location[1];
                if (y < height / 2) {
                    y = location[1] + height / 2 - imgPenColor.getMeasuredHeight() / 2 - 40;
                } else {
                    y = y - height;
                }
                penSettingWindow.setFocusable(true);
                penSettingWindow.showAtLocation(imgPenColor, 0, location[0] - width / 2 + imgPenColor.getMeasuredWidth() / 2, y);
            }
        } else {
            penSettingWindow.setFocusable(false);
            penSettingWindow.setOutsideTouchable(true);
            penSettingWindow.dismiss();
        }

    }

    /**
     * Safe to call before any window exists; the null check makes it a no-op then.
     */
    protected void closeHQScrawlSettingPanel() { //自定义

        if (null != penSettingWindow) {
            penSettingWindow.setFocusable(false);
            penSettingWindow.setOutsideTouchable(true);
            penSettingWindow.dismiss();
        }
    }

    RadioGroup.OnCheckedChangeListener onCheckedChangeListener =
            new RadioGroup.OnCheckedChangeListener() {

                @Override
                public void onCheckedChanged(RadioGroup group, int checkedId) {
                    // A colour change saves and applies the colour, updates the pen icon and
                    // rebuilds the thumb's dot in the new colour at the current size.
                    if (group.getId() == R.id.rgPenColor) {
                        if (checkedId == R.id.rbBlack) {
                            setPenColor(getResources().getColor(R.color.pen_black_new));
                        } else if (checkedId == R.id.rbGray) {
                            setPenColor(getResources().getColor(R.color.pen_gray_new));
                        } else if (checkedId == R.id.rbRed) {
                            setPenColor(getResources().getColor(R.color.pen_red_new));
                        } else if (checkedId == R.id.rbBlue) {
                            setPenColor(getResources().getColor(R.color.pen_blue_new));
                        } else if (checkedId == R.id.rbViolet) {
                            setPenColor(getResources().getColor(R.color.pen_violet_new));
                        } else if (checkedId == R.id.rbGreen) {
                            setPenColor(getResources().getColor(R.color.pen_green_new));
                        } else if (checkedId == R.id.rbOrange) {
                            setPenColor(getResources().getColor(R.color.pen_orange_new));
                        }
                        imgPenColor.setImageResource(getCurrentPenImageResource());
                        PaintDrawable pd3 = new PaintDrawable(handWriterView.getPenColor());
                        pd3.setCornerRadius(360);
                        pd3.setIntrinsicWidth(DensityUtil.dip2px(SignVerticalViewActivity.this, mPenSizeIndex));
                        pd3.setIntrinsicHeight(DensityUtil.dip2px(SignVerticalViewActivity.this, mPenSizeIndex));
                        array[2] = pd3;

                        LayerDrawable ld_down = new LayerDrawable(array);
                        ld_down.setLayerInset(0, 0, 0, 0, 0);
                        ld_down.setLayerInset(1, 1, 1, 1, 1);
                        ld_down.setLayerInset(2, size, size, size, size);
                        penThickSeekBar.setThumb(ld_down);
                    }

                }
            };

    SeekBar.OnSeekBarChangeListener onSeekBarChangeListener = new SeekBar.OnSeekBarChangeListener() {

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
            // On release the bar snaps to the nearest step, (index - 1) * 10, and only then is the
            // thickness applied and saved.
            seekBar.setProgress((mPenSizeIndex - 1) * 10);
            setPenThickness(Constant.PEN_SIZES[mPenSizeIndex - 1]);
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
        }

        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            // Progress is rounded to the nearest tenth, e.g. 27 gives round(2.7) + 1 = 4; the
            // label and thumb follow while dragging, without changing the pen.
            mPenSizeIndex = Math.round(progress / 10f) + 1;
            String s = "" + mPenSizeIndex;
            tvPenThick.setText(s);
            size = DensityUtil.dip2px(mContext, 11 - mPenSizeIndex);

            PaintDrawable pd3 = new PaintDrawable(handWriterView.getPenColor());
            pd3.setCornerRadius(360);
            pd3.setIntrinsicWidth(DensityUtil.dip2px(SignVerticalViewActivity.this, mPenSizeIndex));
            pd3.setIntrinsicHeight(DensityUtil.dip2px(SignVerticalViewActivity.this, mPenSizeIndex));
            array[2] = pd3;

            LayerDrawable ld_down = new LayerDrawable(array);
            ld_down.setLayerInset(0, 0, 0, 0, 0);
            ld_down.setLayerInset(1, 1, 1, 1, 1);
            ld_down.setLayerInset(2, size, size, size, size);
            seekBar.setThumb(ld_down);
        }
    };

    private void setPenColor(int color) {
        // The colour is saved synchronously with commit before the overlay is updated, so it
        // persists even when the overlay is not yet created.
        SharedPreferences pres = PreferenceManager.getDefaultSharedPreferences(this);
        SharedPreferences.Editor ed = pres.edit();
        ed.putInt("pen_color", color);
        ed.commit();
        if (handWriterView != null) {
            handWriterView.setPenColor(color);
        }
    }

    private void setPenThickness(float f) {

        // Persists mPenSizeIndex rather than the value passed, so callers set the index first.
        handWriterView.setInitPenThickness(f);
        SharedPreferences pres = PreferenceManager.getDefaultSharedPreferences(this);
        SharedPreferences.Editor ed = pres.edit();
        ed.putInt("pen_position", mPenSizeIndex);
        ed.commit();
        handWriterView.setPenThickness(f);
        Log.e("thickness", "" + f);
    }

    /**************************************************************************************************************
     *  图片区
     */

    protected void insertHQPicture(Bitmap bitmap, PointF pos) {
        // A null bitmap is ignored; a null position or exactly (0, 0) means the centre of the PDF
        // display, so the origin itself cannot be requested.
        if (bitmap == null) {
            return;
        }
        PointF p = pos;
        if (p == null || (p.x == 0 && p.y == 0)) {
            p = Constant.getPdfCenterPosition(mContext);
        }

        // The page view is created if needed, then the overlay is pointed at that page and
        // switched to the image tool before the graphic is added.
        int currentPage = mDocViewer.getCurrentPageIndex();
        DV_PageView pageview = pageContainer.getOrCreatePage(currentPage);
        handWriterView.caculatePageIndexAndCallBack(pageview);
        handWriterView.setToolType(Graphics.Tool.IMAGE);
        handWriterView.setPageView(pageview);

        GraphicsImage img = new GraphicsImage(p, bitmap, pageview, mContext);
        handWriterView.add(img);
    }

    /***************************************************************************************************************
     *  文本区
     */

    protected void insertHQText() {

        // With a selected text graphic showing its frame, the editor opens prefilled with its
        // text, colour and alignment; otherwise it opens empty with colour 0 and the alignment
        // last used.
        if (handWriterView.currentSelectedGraphics != null && handWriterView.currentSelectedGraphics.isDrawRect && handWriterView.currentSelectedGraphics instanceof GraphicsEditText) {
            GraphicsEditText graphics = (GraphicsEditText) handWriterView.currentSelectedGraphics;

            FloatEditorActivity.openEditor(mContext, editorCallback,
                    new EditorHolder(R.layout.fast_reply_floating_layout, R.id.cancel_view, R.id.tv_submit,
                            R.id.et_content, R.id.float_left, R.id.float_center, R.id.float_right), null, graphics.inputString, colorList, graphics.getColor(), graphics.getAlignment());
        } else {
            FloatEditorActivity.openEditor(mContext, editorCallback, new EditorHolder(R.layout.fast_reply_floating_layout, R.id.cancel_view, R.id.tv_submit, R.id.et_content, R.id.float_left, R.id.float_center, R.id.float_right), null, "", colorList, 0, editalign);
        }

    }

    /**
     * The 17 colours offered by the text editor; index 1 is also the colour of every timestamp.
     */
    private List<Integer> colorList = new ArrayList<>(Arrays.asList(Color.parseColor("#333333"), Color.parseColor("#666666"), Color.parseColor("#999999"),
            Color.parseColor("#D0021B"), Color.parseColor("#FF2600"), Color.parseColor("#F5A623"), Color.parseColor("#F8E71C"),
            Color.parseColor("#8B5729"), Color.parseColor("#7ED322"), Color.parseColor("#417505"), Color.parseColor("#BD10E0"),
            Color.parseColor("#9014FE"), Color.parseColor("#0433FF"), Color.parseColor("#4A90E2"), Color.parseColor("#50E3C2"),
            Color.parseColor("#B8E986"), Color.parseColor("#ffffff")));
    /**
     * Static, so the last alignment chosen for new text carries over to later instances of the
     * activity.
     */
    private static int editalign;
    private EditorCallback editorCallback = new EditorCallback() {
        @Override
        public void onSubmit(String string, int c, int align) {
            // Empty input is ignored, leaving any selected text unchanged.
            if (StringUtils.isEmpty(string)) {
                return;
            }
            if (handWriterView.currentSelectedGraphics != null && handWriterView.currentSelectedGraphics.isDrawRect && handWriterView.currentSelectedGraphics instanceof GraphicsEditText) {
                GraphicsEditText graphicsEditText = (GraphicsEditText) handWriterView.currentSelectedGraphics;
                // Editing a selected text graphic changes it in place, redraws and reports the
                // page as having graphics.
                graphicsEditText.inputString = string;
                graphicsEditText.setColor(c);
                graphicsEditText.setAlignment(align);
                pageContainer.run();
                onGraphicsChanged(handWriterView.indexPage, true);
            } else {
                // New text is placed at the PDF centre with a size of 300 by 120 on the current
                // page, and its alignment is remembered for the next new text.
                editalign = align;
                int currentPage = mDocViewer.getCurrentPageIndex();
                DV_PageView pageview = (DV_PageView) mDocViewer.getPageView(currentPage);
                GraphicsEditText graphics = new GraphicsEditText(Constant.getPdfCenterPosition(mContext), new PointF(300, 120), string, c, align, pageview, mContext);
                handWriterView.caculatePageIndexAndCallBack(pageview);
                handWriterView.setPageView(pageview);
                handWriterView.setToolType(Graphics.Tool.IMAGE);
                handWriterView.add(graphics);
            }
        }

        @Override
        public void onCancel() {

        }

        @Override
        public void onAttached(ViewGroup contentView) {

        }
    };

    /***************************************************************************************************************
     *  日期区
     */
    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    protected void insertHQTimestamp(int type, PointF pos, SizeF margin) {

        // A missing or (0, 0) position means the PDF centre; a zero margin becomes null so the
        // text graphic uses its own size.
        PointF p = pos;
        if (pos == null || (pos.x == 0 && pos.y == 0)) {
            p = Constant.getPdfCenterPosition(mContext);
        }
        PointF marginPointF = null;
        if (margin != null && (margin.getWidth() != 0 || margin.getHeight() != 0)) {
            marginPointF = new PointF(margin.getWidth(), margin.getHeight());
        }

        int currentPage = mDocViewer.getCurrentPageIndex();
        DV_PageView pageview = pageContainer.getOrCreatePage(currentPage);
        handWriterView.caculatePageIndexAndCallBack(pageview);
        handWriterView.setToolType(Graphics.Tool.IMAGE);
        handWriterView.setPageView(pageview);

        // Timestamps use palette colour 1 and alignment 2 and are added without a frame.
        GraphicsEditText txt = new GraphicsEditText(p, marginPointF, getTimeStampString(type), colorList.get(1), 2, pageview, mContext, true);
        txt.isTimeStamp = true;
        txt.isDrawRect = false;
        handWriterView.add(txt);
    }

    private String getTimeStampString(int type) {
        // Types 1 to 3 pick their own formats; any other value, including 0, uses the fourth
        // format.
        switch (type) {
            case 1:
                return DateUtil.DATE_TIME_STAMP1.format(new Date());
            case 2:
                return DateUtil.DATE_TIME_STAMP2.format(new Date());
            case 3:
                return DateUtil.DATE_TIME_STAMP3.format(new Date());
            default:
                return DateUtil.DATE_TIME_STAMP4.format(new Date());
        }
    }

    /***************************************************************************************************************
     *  签名区
     */

    protected void insertHQSign() {
        // The signature screen returns the image path under "extra_file_uri", handled as
        // REQUEST_ADDSIGN.
        Intent addSwpSign = new Intent(this, SignManageActivity.class);
        startActivityForResult(addSwpSign, REQUEST_ADDSIGN);
    }

    /***************************************************************************************************************
     *  流程代码
     */

    @Override
    protected void onHqNewIntent(Intent data) {
        super.onHqNewIntent(data);
        // Only the activity currently attached to the main frame reopens the document.
        if (mRead.getMainFrame().getAttachedActivity() != this)
            return;

        openDocument();
    }

    void _openDocument(final String path) {
        DM_FileDescriptor fileDes = new DM_FileDescriptor();
        // The layout chosen by openHQFile and a fresh random file id go into the descriptor; the
        // id is also stored in Constant so closeHQFile can close this document.
        fileDes.mLayout = mLayout;
        fileDes.mFileId = AppDmUtil.randomUUID("");
        Constant.setmFileId(fileDes.mFileId);
        fileDes.mFilePath = path;
        // Paths ending in ".ofd" are opened with type 3, everything else with type 1.
        if (path != null && path.endsWith(".ofd")) {
            fileDes.mDocOpenType = 3;
        } else {
            fileDes.mDocOpenType = 1;
        }
        mRead.openDocument(fileDes, new AppTaskResult<DM_Document, Integer, Integer>() {
            @Override
            public void onResult(boolean success, final DM_Document doc, Integer errorCode, Integer subErrorCode) {
                Log.i("错误码：", errorCode + ",错误码2：" + subErrorCode);
                if (!success) {
                    // 65530：文档需要密码
                    if (65530 == errorCode) {
                        IOSInputDialog iosInputDialog = new IOSInputDialog(mContext);
                        String title = "请在下面输入密码";
                        int titleColor = getResources().getColor(R.color.black);
                        // After the first failed attempt the title turns red to show the last
                        // password was rejected.
                        if (inputPasswordTimes > 0) {
                            title = "密码无效";
                            titleColor = Color.parseColor("#ff3b30");
                        }
                        iosInputDialog.show("此文档受密码保护", getResources().getColor(R.color.black),
                                title, titleColor,
                                "取消", getResources().getColor(R.color.blue_ios), "确定",
                                getResources().getColor(R.color.blue_ios), new InputDialogConfirmClickListener() {
                                    @Override
                                    public void confirmClick(String pwd) {
                                        // Confirm stores the password in Constant.pdfPassword and
                                        // reruns the whole openHQFile setup for the same path.
                                        inputPasswordTimes++;
                                        Constant.pdfPassword = pwd;
                                        openHQFile(path);
                                    }
                                }, new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        // Cancelling the password dialog closes the file and
                                        // finishes the activity.
                                        closeHQFile();
                                    }
                                });

                    } else {
                        // Any other failure, and a success, is passed to the open callback when
                        // one was given.
                        if (openCallBack != null) {
                            openCallBack.result(false, errorCode);
                        }
                    }
                } else {
                    if (openCallBack != null) {
                        openCallBack.result(true, 0);
                    }
                }
            }
        });
    }

    /**
     * ** Open document *
     */
    void openDocument() {
        // Posted to the page container so the open runs after the current message, once the views
        // set up in openHQFile are in place.
        pageContainer.post(new Runnable() {
            @Override
            public void run() {
                String path = pdfPath;
                _openDocument(path);
            }
        });
    }

    // activity life management
    // -------------------------------------------------------------
    @Override
    protected void onStart() {
        super.onStart();

        mRead.onStart(this);
    }

    @Override
    protected void onHqPause() {

        super.onHqPause();
        // Leaving the screen broadcasts the stylus action with an empty package, and resuming
        // sends it again with this app's package.
        mBroadcastIntent.setAction("com.nvidia.intent.action.ENABLE_STYLUS");
        mBroadcastIntent.putExtra("package", "");
        sendBroadcast(mBroadcastIntent);

        mRead.onPause(this);
    }

    @Override
    protected void onHqResume() {
        super.onHqResume();
        App.instance().getWoken().waken(this);
        mBroadcastIntent.setAction("com.nvidia.intent.action.ENABLE_STYLUS");
        mBroadcastIntent.putExtra("package", getPackageName());
        sendBroadcast(mBroadcastIntent);
        mRead.onResume(this);
    }

    @Override
    protected void onStop() {

        super.onStop();
        mRead.onStop(this);
    }

    @Override
    protected void onHqDestroy() {
        super.onHqDestroy();

    }

    private boolean touchLock = false;

    /**
     * Each call posts its own release, so overlapping locks end with the earliest timer.
     */
    private void lockTouch(int time) {
        touchLock = true;
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                touchLock = false;
            }
        }, time);
    }

    @Override
    protected void onHqActivityResult(int requestCode, int resultCode, Intent data) {
        super.onHqActivityResult(requestCode, resultCode, data);
        // Locks toolbar clicks for 500 ms whatever the result.
        lockTouch(500);
        switch (requestCode) {
            case REQUEST_ADDSIGN:
                if (data == null || resultCode != RESULT_OK) {
                    return;
                }
                String seal_uri_string = data.getStringExtra("extra_file_uri");
                if (seal_uri_string == null) {
                    Toast.makeText(mContext, "获取签字数据失败", Toast.LENGTH_SHORT).show();
                    return;
                }
                // The signature screen writes an image and a data file named like the image
                // without its extension, e.g. ".../s1.png" and ".../s1"; both must exist,
                // otherwise whichever exists is deleted and a toast is shown.
                File signImageFile = new File(seal_uri_string);
                File signDataFile = new File(seal_uri_string.substring(0, seal_uri_string.lastIndexOf(".")));
                if (!signImageFile.exists() || !signDataFile.exists()) {
                    if (signImageFile.exists()) {
                        signImageFile.delete();
                    }
                    if (signDataFile.exists()) {
                        signDataFile.delete();
                    }
                    Toast.makeText(mContext, "获取签字数据失败", Toast.LENGTH_SHORT).show();
                    return;
                }
                Bitmap signBitmap = BitmapUtil.getBitmap(seal_uri_string);
                if (signBitmap == null) {
                    Toast.makeText(mContext, "获取签字数据失败", Toast.LENGTH_SHORT).show();
                    return;
                }

                int currentPage = mDocViewer.getCurrentPageIndex();
                DV_PageView pageview = (DV_PageView) mDocViewer.getPageView(currentPage);
                handWriterView.caculatePageIndexAndCallBack(pageview);
                handWriterView.setToolType(Graphics.Tool.IMAGE);
                handWriterView.setPageView(pageview);

                // The signature is placed at the PDF centre and keeps the data file's path.
                GraphicsImage image = new GraphicsImage(Constant.getPdfCenterPosition(mContext), signBitmap, pageview, mContext);
                image.signDataPath = signDataFile.getPath();
                handWriterView.add(image);
                break;
            case REQUEST_PICK_IMAGE:
                if (data == null || resultCode != RESULT_OK) {
                    return;
                }
                String seal_path = data.getStringExtra("extra_file_uri");
                if (StringUtils.isEmpty(seal_path)) {
                    Toast.makeText(mContext, "获取图片数据失败", Toast.LENGTH_SHORT).show();
                    return;
                }
                // Album and seal results are loaded through the compressed loader and placed at
                // the centre.
                Bitmap bitmap = BitmapUtil.getCompressedBitmap(seal_path);//太大了会报错，尽量压缩
                if (bitmap == null) {
                    Toast.makeText(mContext, "获取图片数据失败", Toast.LENGTH_SHORT).show();
                    return;
                }
                insertHQPicture(bitmap, null);
                break;
            case 10://相机取得照片
                // The camera hook is released before checking the result, so it is released even
                // when the user cancels.
                releaseCameraFunction();
                if (resultCode != RESULT_OK) {
                    return;
                }
                if (cameraFile == null || !cameraFile.exists()) {
                    Toast.makeText(mContext, "获取图片数据失败", Toast.LENGTH_SHORT).show();
                    return;
                }
                String camera_path = cameraFile.getAbsolutePath();
                if (StringUtils.isEmpty(camera_path)) {
                    Toast.makeText(mContext, "获取图片数据失败", Toast.LENGTH_SHORT).show();
                    return;
                }
                Bitmap camera_bitmap = BitmapUtil.getCompressedBitmap(camera_path);//太大了会报错，尽量压缩
                if (camera_bitmap == null) {
                    Toast.makeText(mContext, "获取图片数据失败", Toast.LENGTH_SHORT).show();
                    return;
                }
                insertHQPicture(camera_bitmap, null);
                break;
            default:
                break;
        }

    }

    /**
     * Called at the start of insertHQPicFromCamera, before the photo intent is built.
     */
    protected abstract void getCameraFunction();

    /**
     * Called when the camera request (code 10) returns, whatever the result code.
     */
    protected abstract void releaseCameraFunction();

    /**
     * Called from onHqCreate; expected to call setHqContentView with the subclass layout.
     */
    protected abstract void initContentView(Bundle savedInstanceState);

    /**
     * Called from openHQFile after the file check, before any view setup.
     */
    protected abstract void initFileProvider();

    // -------------------------------------------------------------

    private void initPath() {
        // Creates the root, cache, sign and seal folders and stores their paths in Constant;
        // existing folders are left alone.
        String rootDir = Constant.ROOT_PATH;
        File dir = new File(rootDir);
        if (!dir.exists()) {
            dir.mkdirs();
        }

        Constant.cachePath = rootDir + "/cache";
        dir = new File(Constant.cachePath);
        if (!dir.exists()) {
            dir.mkdirs();
        }

        Constant.addSignPath = rootDir + "/addsigndata";
        dir = new File(Constant.addSignPath);
        if (!dir.exists()) {
            dir.mkdirs();
        }

        Constant.addSignCachePath = Constant.cachePath + "/addsign";
        dir = new File(Constant.addSignCachePath);
        if (!dir.exists()) {
            dir.mkdirs();
        }

        Constant.addSealPath = rootDir + "/addsealdata";
        dir = new File(Constant.addSealPath);
        if (!dir.exists()) {
            dir.mkdirs();
        }

        Constant.addSealCachePath = Constant.cachePath + "/addseal";
        dir = new File(Constant.addSealCachePath);
        if (!dir.exists()) {
            dir.mkdirs();
        }
    }

    /**
     * The reader gets first refusal on key events; only unhandled keys reach the default handling.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        if (mRead.onKeyDown(this, keyCode, event))
            return true;
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {

        return super.onKeyUp(keyCode, event);
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {

        // A false answer from the reader suppresses the options menu.
        if (!mRead.onPrepareOptionsMenu(this, menu))
            return false;
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent e) {
        // Every touch first restarts the interaction timer and updates the graphic toolbar and
        // thumbnail gestures, then is dispatched normally.
        App.instance().getEventManager().triggerInteractTimer();
        checkIfShowToolBar(e);
        checkIfShowOrDismissPdfThumbnail(e);
        return super.dispatchTouchEvent(e);
    }

    /**
     * Logs the heap limit, available memory, the low-memory flag and its threshold, all in MB.
     */
    private void displayBriefMemory() {
        final ActivityManager activityManager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
        ActivityManager.MemoryInfo info = new ActivityManager.MemoryInfo();
        activityManager.getMemoryInfo(info);
        Log.e("memoryState", "maxMemory:" + (Runtime.getRuntime().maxMemory() / (1024 * 1024)) + "mb");
        Log.e("memoryState", "系统剩余内存:" + (info.availMem / (1024 * 1024)) + "mb");
        Log.e("memoryState", "系统是否处于低内存运行：" + info.lowMemory);
        Log.e("memoryState", "当系统剩余内存低于" + (info.threshold / (1024 * 1024)) + "mb时就看成低内存运行");
    }

    private void checkIfShowOrDismissPdfThumbnail(MotionEvent e) {
        // The swipe is measured from ACTION_DOWN to ACTION_UP; moves in between are ignored.
        if (disableGestureRecognizer) {
            return;
        }
        switch (e.getAction()) {
            case MotionEvent.ACTION_DOWN:
                mThumbPosX = e.getX();
                mThumbPosY = e.getY();
                if (rlRootVertical != null && rlLoadMoreRoot != null) {
                    // The viewer's right edge and the strip's left edge are read at touch down, so
                    // later layout changes apply on the next gesture.
                    pdfViewRight = rlRootVertical.getRight();
                    thumbnailLeft = rlLoadMoreRoot.getLeft();
                }
                break;
            case MotionEvent.ACTION_UP:
                float mThumbPosX1 = e.getX();
                float mThumbPosY1 = e.getY();
                boolean isRight = mThumbPosX1 - mThumbPosX > 0;
                if (rlLoadMoreRoot != null && rlLoadMoreRoot.getVisibility() == View.GONE) {
                    //判断X是否在pdfview边框左右
                    if (mThumbPosX + verticalTolerance > pdfViewRight && !isRight) {//在pdfview左移
                        float mWidthX = Math.abs(mThumbPosX1 - mThumbPosX);
                        float mHightY = Math.abs(mThumbPosY1 - mThumbPosY);
                        if (mWidthX > horizontalTolerance && mHightY < verticalTolerance) {//左移超过一定距离
                            showHQPDFThumbnail();
                        }
                    }
                } else if (rlLoadMoreRoot != null && rlLoadMoreRoot.getVisibility() == View.VISIBLE) {
                    // With the strip visible, a rightward swipe starting within
                    // horizontalTolerance left of the strip's edge and passing the same distance
                    // limits hides it.
                    if (mThumbPosX + horizontalTolerance > thumbnailLeft && isRight) {//在pdfview右移
                        float mWidthX = Math.abs(mThumbPosX1 - mThumbPosX);
                        float mHightY = Math.abs(mThumbPosY1 - mThumbPosY);
                        if (mWidthX > horizontalTolerance && mHightY < verticalTolerance) {
                            dismissHQPDFThumbnail();
                        }
                    }
                }
                break;
        }
    }

    /**
     * 按下时隐藏图形工具栏；抬起时若有选中的图形则重新显示
     *
     * @param e
     */
    private void checkIfShowToolBar(MotionEvent e) {
        // The toolbar of a selected graphic hides as soon as a finger goes down.
        if (graphicsToolBar != null && graphicsToolBar.isShowing() && e.getAction() == MotionEvent.ACTION_DOWN) {
            graphicsToolBar.dismiss();
        }
        // On lift it reappears only when a framed graphic is still selected and not being moved.
        if (handWriterView != null && !handWriterView.isGraphicsMoving && graphicsToolBar != null && !graphicsToolBar.isShowing() && handWriterView.currentSelectedGraphics != null && handWriterView.currentSelectedGraphics.isDrawRect && e.getAction() == MotionEvent.ACTION_UP) {
            graphicsToolBar.show();
        }
    }

    @Override
    public void onUserInteraction() {
        super.onUserInteraction();
        // Any interaction restarts the wake timer and the interaction timer.
        App.instance().getWoken().restart(this);
        App.instance().getEventManager().triggerInteractTimer();
    }

    @Override
    protected void onUserLeaveHint() {
        super.onUserLeaveHint();
    }

    /**
     * Resolves a file path from a view intent: file URIs use their path directly, other URIs are
     * copied into the cache; when neither yields a path the "filePath" extra is returned.
     */
    protected static String getFilePath(Context context, Intent intent) {
        String filePath = null;
        if (Intent.ACTION_VIEW.equals(intent.getAction())) {
            Uri uri = intent.getData();
            if (uri.getScheme().equals("file")) {
                filePath = uri.getPath();
            } else {
                try {
                    ContentResolver resolver = context.getContentResolver();
                    final int columnsCount = 2;
                    final String[][] columns;
                    columns = new String[columnsCount][];
                    columns[0] = new String[]{MediaStore.MediaColumns.DISPLAY_NAME};
                    columns[1] = new String[]{"filename"};

                    String fileName = null;

                    // Tries the display-name column and then a "filename" column, stopping at the
                    // first that exists; query errors are skipped.
                    for (int i = 0; i < columns.length; i++) {
                        try {
                            Cursor cursor = resolver.query(uri, columns[i], null, null, null);
                            if (cursor != null) {
                                cursor.moveToFirst();
                                int index = cursor.getColumnIndex(columns[i][0]);
                                if (index >= 0) {
                                    fileName = cursor.getString(index);
                                    cursor.close();
                                    break;
                                }
                                cursor.close();
                            }
                        } catch (Exception e) {

                        }
                    }

                    // Opens the content for reading and copies it to the cache under the resolved
                    // name; the descriptor is closed even when the copy fails.
                    ParcelFileDescriptor parcelDescriptor = resolver.openFileDescriptor(uri, "r");
                    try {
                        FileDescriptor fileDescriptor = parcelDescriptor.getFileDescriptor();
                        filePath = cacheContentPdfFile(context, fileDescriptor, fileName);
                    } finally {
                        parcelDescriptor.close();
                    }

                } catch (Exception e) {

                    e.printStackTrace();
                }

            }
        }
        if (filePath == null) {
            filePath = intent.getStringExtra("filePath");
        }
        return filePath;
    }

    /**
     * Copies the content into cacheDir/contentfile, replacing any file of the same name, and
     * returns the copy's absolute path or null on error.
     */
    private static String cacheContentPdfFile(Context context, FileDescriptor fileDescriptor, String fileName) {

        String cacheDirPath = context.getCacheDir().getPath() + "/contentfile";

        File cacheDir = new File(cacheDirPath);
        cacheDir.exists();
        cacheDir.mkdirs();

        File cacheFile = null;
        if (cacheDir.exists() && cacheDir.isDirectory()) {
            // 只保留文件名部分，防止路径穿越
            String safeName = fileName == null ? null : new File(fileName).getName();
            String cacheFilePath = cacheDirPath + "/" + safeName;
            cacheFile = new File(cacheFilePath);
        }

        if (cacheFile == null) {
            return null;
        }

        try {
            if (cacheFile.exists())
                cacheFile.delete();
            cacheFile.createNewFile();

            try (FileInputStream fis = new FileInputStream(fileDescriptor);
                 FileOutputStream fos = new FileOutputStream(cacheFile)) {

                int n = 0;
                byte[] buffer = new byte[1024 * 8];
                // Copies in 8 KB chunks until read returns no more bytes.
                while ((n = fis.read(buffer)) > 0) {
                    fos.write(buffer, 0, n);
                }
                fis.close();

                fos.flush();
                fos.close();
            }

            return cacheFile.getAbsolutePath();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }

    @Override
    public void onStrokeFinishedListener() {

    }

    @Override
    public void onSingleClick() {
    }

    @Override
    public void onGraphicsChanged(int pageIndex, boolean hasGraphics) {
    }

    /**
     * Shows a floating toolbar above a selected image (type 1) or text (type 2); any other
     * graphic, or null, shows nothing.
     */
    @Override
    public void onShowGrahicsToolBar(final GraphicsControlPoint graphics) {
        if (graphics == null && graphicsToolBar != null && graphicsToolBar.isShowing()) {
            graphicsToolBar.dismiss();
        }
        int toolBarType = 0;
        if (graphics instanceof GraphicsImage) {
            toolBarType = 1;
        } else if (graphics instanceof GraphicsEditText) {
            toolBarType = 2;
        }

        if (toolBarType == 0) {
            return;
        }
        if (graphicsToolBar != null && graphicsToolBar.isShowing()) {
            graphicsToolBar.dismiss();
        }

        // A new dialog is built each time, so the previous one is dismissed first.
        graphicsToolBar = new Dialog(mContext, R.style.navdialog);
        Window dwindow = graphicsToolBar.getWindow();

        View contentView;
        if (toolBarType == 1) {
            contentView = LayoutInflater.from(mContext).inflate(R.layout.sign_image_tip, null);
        } else {
            contentView = LayoutInflater.from(mContext).inflate(R.layout.sign_text_tip, null);
        }
        int widthMeasureSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        int heightMeasureSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        contentView.measure(widthMeasureSpec, heightMeasureSpec);

        final int popupWidth = contentView.getMeasuredWidth();
        final int popupHeight = contentView.getMeasuredHeight();

        // The graphic's rect is shifted by the display rect's top so it is in window coordinates
        // like the dialog.
        final RectF rectF = graphics.getRectF();
        rectF.top += Constant.PDF_DISPLAY_RECT.top;
        rectF.bottom += Constant.PDF_DISPLAY_RECT.top;

        dwindow.setGravity(Gravity.LEFT | Gravity.TOP);
        graphicsToolBar.setContentView(contentView);

        WindowManager.LayoutParams params = dwindow.getAttributes();
        // The dialog is centred on the graphic horizontally and placed 25 px above it; if that
        // would rise above the page view's top it goes 25 px below the graphic instead.
        params.x = (int) graphics.center.x - popupWidth / 2 + (int) Constant.PDF_DISPLAY_RECT.left;
        params.y = (int) rectF.top - popupHeight - 25;
        if (handWriterView.getPageView().mRect.top + Constant.PDF_DISPLAY_RECT.top > (int) rectF.top - popupHeight - 25) {
            params.y = (int) rectF.bottom + 25;
        }

        Button deleteBtn = (Button)
                contentView.findViewById(R.id.dialog_btn_delete);
        Button rotateBtn = (Button)
                contentView.findViewById(R.id.dialog_btn_rotate);
        Button timestampBtn = (Button)
                contentView.findViewById(R.id.dialog_btn_date);
        Button modifyBtn = (Button)
                contentView.findViewById(R.id.dialog_btn_modify);

        deleteBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                handWriterView.remove(graphics);
                graphicsToolBar.dismiss();
            }
        });
        rotateBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Rotating succeeds only when the rotated graphic fits; it then redraws, shows the
                // toolbar again at the new rect and reports the page as changed.
                if (graphics.rotate90()) {
                    graphicsToolBar.dismiss();
                    pageContainer.run();
                    onShowGrahicsToolBar(graphics);
                    onGraphicsChanged(handWriterView.indexPage, true);
                } else {
                    Toast.makeText(mContext, "不能在屏幕边缘旋转", Toast.LENGTH_SHORT).show();
                }
            }
        });

        if (timestampBtn != null) {
            timestampBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                @SuppressLint("SetTextI18n")
                public void onClick(View v) {
                    // Advances the graphic's date type and removes its previous stamp; for any
                    // non-zero type a new stamp is added below it.
                    graphics.increseDateType();
                    graphics.removeTimeStamp(handWriterView);
                    RectF rectF = graphics.getRectF();
                    if (graphics.timeStampType != 0) {
                        // The stamp is as wide as the graphic and a fifth of its height, at least
                        // 20, centred 15 px plus half its height below it, e.g. a 200 by 60 image
                        // gives 200 by 20 centred 25 px under its bottom.
                        float w1 = rectF.right - rectF.left;
                        float h1 = (rectF.bottom - rectF.top) / 5;
                        if (h1 < 20) {
                            h1 = 20;
                        }
                        PointF p1 = new PointF(rectF.left + w1 / 2, rectF.bottom + h1 / 2 + 15);
                        PointF marginPointF1 = new PointF(w1, h1);
                        int currentPage = mDocViewer.getCurrentPageIndex();
                        DV_PageView pageview = pageContainer.getOrCreatePage(currentPage);

                        GraphicsEditText txt = new GraphicsEditText(p1, marginPointF1, graphics.getTimeStampString(), colorList.get(1), 2, pageview, mContext, true);
                        txt.isTimeStamp = true;
                        // Stamps get a frame only when showHQTimeStempToolBar was called.
                        if (!handWriterView.showHQTimeStempToolBar) {
                            txt.isDrawRect = false;
                        }
                        handWriterView.add(txt);
                        graphics.timeStamp = txt;
                        timestampBtn.setText("时间戳" + graphics.timeStampType);
                    } else {
                        timestampBtn.setText("时间戳");
                    }

                }
            });
        }

        if (modifyBtn != null) {
            modifyBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Editing reopens the text editor, which picks up the selected text graphic.
                    insertHQText();
                }
            });
        }

        graphicsToolBar.setCanceledOnTouchOutside(true);
        graphicsToolBar.setCancelable(true);
        graphicsToolBar.show();
        // Flags are applied after show so the dialog takes no focus and touches outside it pass to
        // the page.
        params.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL;
        graphicsToolBar.getWindow().setAttributes(params);
    }

    /**
     * Shows a toast and returns false for an empty path or a missing file.
     */
    private boolean checkFilePath() {
        if (TextUtils.isEmpty(pdfPath)) {
            Toast.makeText(mContext, "文件路径不能为空", Toast.LENGTH_SHORT).show();
            return false;
        }
        if (!new File(pdfPath).exists()) {
            Toast.makeText(mContext, "文件不存在", Toast.LENGTH_SHORT).show();
            return false;
        }
        return true;
    }

    /**
     * Stores the callback, then opens with the given reader type.
     */
    protected void openHQFile(String filePath, int type, OpenFileCallBack cb) throws Exception {
        this.openCallBack = cb;
        openHQFile(filePath, type);
    }

    /**
     * Only the vertical and horizontal reader types are accepted; any other value throws before the
     * file is touched.
     */
    protected void openHQFile(String filePath, int type) throws Exception {
        // The vertical reader scrolls pages continuously; the horizontal reader turns single
        // pages.
        if (type == WellSign.HQ_READER_TYPE_VERTICAL) {
            mLayout = IDV_DocViewer.PAGELAYOUT_CONTINUOUS_SINGLE;
        } else if (type == WellSign.HQ_READER_TYPE_HORIZONTAL) {
            mLayout = IDV_DocViewer.PAGELAYOUT_HORIZONTAL_SINGLE;
        } else {
            throw new Exception("不支持的type类型");
        }
        openHQFile(filePath);
    }

    /**
     * Same as the type and name overload, with an open callback.
     */
    protected void openHQFile(String filePath, int type, String showFileName, OpenFileCallBack cb) throws Exception {
        this.openCallBack = cb;
        openHQFile(filePath, type, showFileName);
    }

    /**
     * The display name replaces the name derived from the path in initData.
     */
    protected void openHQFile(String filePath, int type, String showFileName) throws Exception {
        this.showFileName = showFileName;
        openHQFile(filePath, type);
    }

    /**
     * Opens with the current layout and reports through the callback.
     */
    protected void openHQFile(String filePath, OpenFileCallBack cb) throws Exception {
        this.openCallBack = cb;
        openHQFile(filePath);
    }

    /**
     * Same as the password overload, with an open callback.
     */
    protected void openHQFile(String filePath, int type, String showFileName, String password, OpenFileCallBack cb) throws Exception {
        this.openCallBack = cb;
        openHQFile(filePath, type, showFileName, password);
    }

    /**
     * The password goes into static Constant.pdfPassword, read by the viewer open and by every
     * lazy open of pdfDocument.
     */
    protected void openHQFile(String filePath, int type, String showFileName, String password) throws Exception {
        Constant.pdfPassword = password;
        openHQFile(filePath, type, showFileName);
    }

    protected void openHQFile(String filePath) {
        // Nothing happens without permission, not even the folder setup.
        if (!WellSign.isPermissionGranted()) {
            return;
        }
        Constant.SKIP_COUNTING = 0;
        WellSign.initFoxitPDFLibrary();
        // The thumbnail document is swapped to the new path before the path check, then views are
        // wired, settings restored, the document opened and saved records, page counter,
        // thumbnails and archived strokes loaded, in that order.
        WellSign.getInstance(mContext).destoryPDFDocumentForThumb();
        WellSign.getInstance(mContext).startRenderPdfThumb(filePath);

        this.pdfPath = filePath;
        initPath();
        if (!checkFilePath()) {
            return;
        }
        mActivityLayout.setVisibility(View.VISIBLE);
        initFileProvider();
        initView();
        initData();
        openDocument();
        getSignInfo();
        initPageNumberView();
        initPDFThumbView();
        initSWPSignData();
        addPageContainerSizeChangedListener();
    }

    //这个pageContainer大小改变的时候的监听
    private final View.OnLayoutChangeListener pageContinerOnLayoutChangeListener = new View.OnLayoutChangeListener() {
        // Recomputes the PDF centre and display rect from the viewer layout whenever the container
        // lays out again, e.g. 1080 by 1600 gives a centre of (540, 800), and passes both to the
        // overlay and container.
        @Override
        public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {

            if (mRead == null || mRead.getMainFrame() == null || mRead.getMainFrame().mDocViewerLayout == null) {
                return;
            }
            Constant.PDF_CENTER_POSITION = new PointF(mRead.getMainFrame().mDocViewerLayout.getWidth() / 2f, mRead.getMainFrame().mDocViewerLayout.getHeight() / 2f);
            Constant.PDF_DISPLAY_RECT = new RectF(mRead.getMainFrame().mDocViewerLayout.getLeft(), mRead.getMainFrame().mDocViewerLayout.getTop(), mRead.getMainFrame().mDocViewerLayout.getRight(), mRead.getMainFrame().mDocViewerLayout.getBottom());
            if (handWriterView != null) {
                handWriterView.setmPdfCenterPosition(Constant.PDF_CENTER_POSITION);
                handWriterView.setmPdfDisplayRect(Constant.PDF_DISPLAY_RECT);
                pageContainer.setmPdfCenterPosition(Constant.PDF_CENTER_POSITION);
                // The floating toolbar is dismissed because its position no longer matches the
                // layout.
                handWriterView.dismissGraphicsToolBarForRotate();
            }
        }
    };

    private void initSWPSignData() {
        // The archive sits next to the PDF with ".sign" in place of the extension, e.g. "/x/a.pdf"
        // uses "/x/a.sign".
        File swpFile = new File(getFileNameNoEx(pdfPath) + ".sign");
        if (swpFile.exists()) {
            Gson gson = new Gson();
            Map<String, Object> swpSign = gson.fromJson(FileUtils.ReadTxtFile(getFileNameNoEx(pdfPath) + ".sign"), new TypeToken<Map<String, Object>>() {
            }.getType());
            if (swpSign == null || book == null) {
                return;
            }
            String fileMD5ForSaveData = (String) swpSign.get("fileMD5");
            String fileMD5 = getFileMD5();
            // The archive is used only when its stored digest matches the current file; after any
            // change to the PDF the strokes are not restored.
            if (!fileMD5ForSaveData.equalsIgnoreCase(fileMD5)) {
                return;
            }
            Map<String, List<String>> strokeData = (Map<String, List<String>>) swpSign.get("strokeData");
            if (strokeData == null) {
                return;
            }
            int maxPageNo = 0;
            Set<String> pageNoStrings = strokeData.keySet();
            for (String allPageNoString : pageNoStrings) {
                if (Integer.parseInt(allPageNoString) > maxPageNo) {
                    maxPageNo = Integer.parseInt(allPageNoString);
                }
            }
            // Missing book pages up to the highest archived page are inserted, e.g. keys "0" and
            // "4" with two pages in the book insert pages 2, 3 and 4.
            if (!book.judgePageExit(maxPageNo)) {
                for (int i = 0; i < maxPageNo + 1; i++) {
                    if (!book.judgePageExit(i)) {
                        book.insertPage(book.getCurrentPage(), i);
                    }
                }
            }
            for (String pageNoString : pageNoStrings) {
                List<String> strokes = strokeData.get(pageNoString);
                List<Stroke> dataListForPageNo = new ArrayList<>();
                for (String strokesString : strokes) {
                    Stroke stroke = Stroke.fromJson(strokesString, gson);
                    if (stroke != null) {
                        dataListForPageNo.add(stroke);
                    }
                }
                // Each archived page's strokes replace what the book holds for it; strokes that
                // fail to parse are dropped.
                book.getPage(Integer.parseInt(pageNoString)).strokes.clear();
                book.getPage(Integer.parseInt(pageNoString)).strokes.addAll(dataListForPageNo);
            }
        }

    }

    /**
     * Compares against the records' page numbers, which are zero-based.
     */
    private boolean checkIfPageHaveSavedData(int pageIndex) {
        for (SignInfo signInfo : allSignInfoList) {
            if (signInfo.getPageNum() == pageIndex) {
                return true;//已经存过
            }
        }
        return false;
    }

    @SuppressLint("ClickableViewAccessibility")
    private void initPDFThumbView() {
        currentLoadMorePage = 0;
        // Pull-to-refresh is off; only load-more is used, and the triggered request is ignored
        // while loadMoreLock is set.
        loadMoreRefresh.setEnableRefresh(false);
        loadMoreRefresh.setEnableLoadMore(true);
        thumbAdapter = new VerticalThumbAdapter(R.layout.item_pdf_thumb, thumbData);
        LinearLayoutManager verticalLayout = new LinearLayoutManager(mContext);
        verticalLayout.setOrientation(LinearLayoutManager.VERTICAL);
        rvThumb.setAdapter(thumbAdapter);
        rvThumb.setLayoutManager(verticalLayout);
        rvThumb.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                int position = verticalLayout.findLastVisibleItemPosition();
                // Requests the next batch once the last visible item passes the middle of the last
                // batch, e.g. with two batches loaded any position above 15.
                if (position > (currentLoadMorePage - 1) * pageSize + (pageSize / 2)) {
                    addLoadMoreThumbRequest();
                }
            }
        });
        mLastCall = new LastCall(new LastCall.LastCallBack() {
            @Override
            public void call(final Object obj) {

                rvThumb.post(new Runnable() {
                    @Override
                    public void run() {
                        if (thumbData == null || thumbAdapter == null) {
                            return;
                        }
                        try {
                            selectPdfThumb((int) obj);
                            rvThumb.scrollToPosition((int) obj);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
            }
        }, 500);
        loadMoreRefresh.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(@NonNull RefreshLayout refreshlayout) {
                addLoadMoreThumbRequest();
            }
        });

        thumbAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                if (thumbData == null || thumbAdapter == null) {
                    return;
                }
                // Tapping a thumbnail marks only it selected and jumps to that page.
                for (VerticalThumbnailInfo info : thumbData) {
                    info.isSelected = false;
                }
                thumbData.get(position).isSelected = true;
                jumpToPage(position);
                adapter.notifyDataSetChanged();
            }
        });
        loadMoreRefresh.autoLoadMore();
    }


    /**
     * Returns the first and last visible thumbnail positions, or (0, 0) without a linear layout.
     */
    private Point getVisiablePdfThumbRange() {
        if (rvThumb != null) {//返回当前可见缩略图的首尾位置
            RecyclerView.LayoutManager mRecycleViewLayoutManager = rvThumb.getLayoutManager();
            if (mRecycleViewLayoutManager instanceof LinearLayoutManager) {
                LinearLayoutManager manager = (LinearLayoutManager) mRecycleViewLayoutManager;
                return new Point(manager.findFirstVisibleItemPosition(), manager.findLastVisibleItemPosition());
            }
        }
        return new Point(0, 0);
    }

    /**
     * Decodes one batch on a new thread and posts the items to the UI thread; when more requests
     * arrived meanwhile, it starts the next batch itself.
     */
    private void loadMoreThumb() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                if (thumbData == null || thumbAdapter == null) {
                    return;
                }
                try {
                    // Requests pages currentLoadMorePage*10 through +9, e.g. batch 2 covers 20 to
                    // 29; a null list means no pages are left and the footer shows no more data.
                    List<Bitmap> bitmapList = WellSign.getInstance(mContext).getPDFBitmap(currentLoadMorePage * pageSize, ((currentLoadMorePage + 1) * pageSize) - 1, 1, pdfPath);
                    if (bitmapList != null) {
                        // Thumbnail page numbers are one-based while saved records are zero-based,
                        // hence pageNum - 1.
                        int pageNum = currentLoadMorePage * pageSize + 1;
                        final List<VerticalThumbnailInfo> loadedInfos = new ArrayList<>();
                        for (Bitmap bitmap : bitmapList) {
                            boolean isShowIcon = checkIfPageHaveSavedData(pageNum - 1);
                            VerticalThumbnailInfo info = new VerticalThumbnailInfo();
                            info.showBitmap = bitmap;
                            info.pdfBackgroundBitmap = bitmap;
                            info.haveSavedData = isShowIcon;
                            info.pageNum = pageNum;
                            pageNum++;
                            if (thumbData == null) {
                                return;
                            }
                            loadedInfos.add(info);
                        }
                        currentLoadMorePage++;
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (thumbData == null || thumbAdapter == null) {
                                    return;
                                }
                                try {
                                    thumbData.addAll(loadedInfos);
                                    // The page on screen is re-marked only once its thumbnail has
                                    // been loaded.
                                    if (currentPageIndex < thumbData.size()) {
                                        for (int i = 0; i < thumbData.size(); i++) {
                                            thumbData.get(i).isSelected = false;
                                        }
                                        thumbData.get(currentPageIndex).isSelected = true;
                                    }
                                    thumbAdapter.notifyDataSetChanged();
                                    loadMoreRefresh.finishLoadMore();
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        });
                    } else {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                loadMoreRefresh.finishLoadMoreWithNoMoreData();
                            }
                        });
                    }
                    boolean continueLoad;
                    synchronized (SignVerticalViewActivity.this) {
                        // Each finished batch consumes one request; the loop continues while any
                        // remain.
                        loadingPdfBitmapRequset = loadingPdfBitmapRequset - 1;
                        continueLoad = loadingPdfBitmapRequset > 0;
                    }
                    if (continueLoad) {
                        //continue load
                        loadMoreThumb();

                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        }).start();
    }

    private void addLoadMoreThumbRequest() {

        // Ignored while the strip is locked or after destroyThumb cleared the data.
        if (loadMoreLock) {
            return;
        }
        if (thumbData == null || thumbAdapter == null) {
            return;
        }
        boolean startLoad;
        // Only the request that raises the count from 0 to 1 starts a loader; later ones are
        // picked up by that thread's loop.
        synchronized (this) {
            loadingPdfBitmapRequset++;
            startLoad = loadingPdfBitmapRequset == 1;
        }
        if (startLoad) {
            loadMoreThumb();
        }
    }

    private void initPageNumberView() {
        // The counter reads "  n/total  " with the part before the slash in red, e.g. first of 12
        // pages gives "  1/12  " with its first three characters red.
        String pageText = "  " + (currentPageIndex + 1) + "/" + WellSign.getPdfPageCount(pdfPath) + "  ";
        int pageMiddle = pageText.indexOf("/");
        SpannableStringBuilder builder1 = new SpannableStringBuilder(pageText);
        builder1.setSpan(redSpan, 0, pageMiddle, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        tvPageNumber.setText(builder1);
        this.setPageIndexChangeListener(new HQPageIndexChangedCallback() {
            @Override
            public void onPageIndexChanged(final int pageIndex) {

                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The callback may come from any thread; the counter, thumbnail selection
                        // and user callback are all updated on the UI thread.
                        currentPageIndex = pageIndex;
                        if (tvPageNumber != null) {
                            String s = "  " + (currentPageIndex + 1) + "/" + WellSign.getPdfPageCount(pdfPath) + "  ";
                            int index = s.indexOf("/");
                            SpannableStringBuilder builder = new SpannableStringBuilder(s);
                            builder.setSpan(redSpan, 0, index, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                            tvPageNumber.setText(builder);
                        }
                        scrollPDFThumbTo(pageIndex);
                        if (userPageIndexChangeCallback != null) {
                            userPageIndexChangeCallback.onPageIndexChanged(pageIndex);
                        }
                    }
                });
            }
        });


    }

    private void scrollPDFThumbTo(int pageIndex) {
        // Requests another batch when the page lies strictly between 5 below the loaded range's
        // last batch start and 5 below its end, e.g. with one batch loaded pages 6 to 14.
        if (pageIndex > (currentLoadMorePage - 1) * pageSize + (pageSize / 2) && pageIndex < ((currentLoadMorePage + 1) * pageSize) - (pageSize / 2)) {
            addLoadMoreThumbRequest();
        }
        // The integer is passed boxed to the last-call helper, whose callback casts it back.
        mLastCall.call(Integer.parseInt("" + pageIndex));
    }

    private void selectPdfThumb(int pageIndex) {
        if (thumbData == null || thumbAdapter == null) {
            return;
        }
        try {
            // When the thumbnail is loaded, selection moves to it and items from five before it
            // are refreshed, e.g. index 12 with 20 loaded gives start 7 and count 17.
            if (thumbData.size() > pageIndex) {
                for (int i = 0; i < thumbData.size(); i++) {
                    VerticalThumbnailInfo info = thumbData.get(i);
                    if (info.isSelected) {
                        info.isSelected = false;
                    }
                }
                thumbData.get(pageIndex).isSelected = true;
                int rangeLeft = pageIndex - (pageSize / 2);
                if (rangeLeft < 0) {
                    rangeLeft = 0;
                }
                int rangeCount = rangeLeft + pageSize;
                if (rangeCount > thumbData.size() - 1) {
                    rangeCount = thumbData.size();
                }
                thumbAdapter.notifyItemRangeChanged(rangeLeft, rangeCount);
                Log.e("range ", "rangeLeft:" + rangeLeft + " rangeCount:" + rangeCount);
            } else {
                // When the page is not loaded yet, the previous selection is cleared so no
                // thumbnail looks current.
                int unSelectPosition = -1;
                for (int i = 0; i < thumbData.size(); i++) {
                    VerticalThumbnailInfo info = thumbData.get(i);
                    if (info.isSelected) {
                        info.isSelected = false;
                        unSelectPosition = i;
                    }
                }
                if (unSelectPosition != -1) {
                    thumbAdapter.notifyItemChanged(unSelectPosition);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Tears down in order: thumbnails, session state in Constant, the overlay, undo manager,
     * reader document and second PDF handle, then logs and finishes; any exception skips the
     * remaining steps.
     */
    protected void closeHQFile() {
        try {
            destroyThumb();
            inputPasswordTimes = 0;
            showFileName = null;
            Constant.pdfPassword = null;
            Constant.defaultUsePen = false;
            openCallBack = null;
            // When the overlay's destroy returns false, the ".sign" archive next to the PDF is
            // deleted.
            if (handWriterView != null && !handWriterView.destroy()) {
                if (!StringUtils.isEmpty(getFileNameNoEx(pdfPath))) {
                    File signFile = new File(getFileNameNoEx(pdfPath) + ".sign");
                    if (signFile.exists()) {
                        signFile.delete();
                    }
                }
            }
            mUndomgr.destory();
            mRead.closeDocument(Constant.mFileId);

            if (pdfDocument != null) {
                try {
                    pdfDocument.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                pdfDocument = null;
            }
            // Clears the file id history and detaches the layout listener added in openHQFile.
            Constant.mHistoryFileIdList.clear();
            pageContainer.removeOnLayoutChangeListener(pageContinerOnLayoutChangeListener);

            SimpleDateFormat formatter1 = new SimpleDateFormat("yyyy-MM-dd hh:mm:ss");

            Constant.testLogStr.append(formatter1.format(new Date()) + " 正常关闭");

            writeLog();

            System.gc();
            finish();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Resetting the request count and setting the lock stop further batches; bitmaps are recycled
     * and the list and adapter nulled, which loader threads check before touching them.
     */
    private void destroyThumb() {
        try {
            loadingPdfBitmapRequset = 0;
            loadMoreLock = true;
            if (thumbData != null) {
                for (VerticalThumbnailInfo info : thumbData) {
                    if (info.showBitmap != null && !info.showBitmap.isRecycled()) {
                        info.showBitmap.recycle();
                    }
                }
                thumbData.clear();
            }
            if (thumbAdapter != null) {
                thumbAdapter.notifyDataSetChanged();
            }
            if (rvThumb != null) {
                rvThumb.clearOnScrollListeners();
            }
            thumbData = null;
            thumbAdapter = null;
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * The callback receives signOut results from solid and save: true with 1 when nothing needed
     * saving, true with 0 after a save, false with 2 on failure.
     */
    protected void setHQCallBack(SignVerticalCallBack cb) {
        this.userCallBack = cb;
    }

    /**
     * Saves and keeps the document open, reloading it afterwards.
     */
    protected void solidHQFile() {
        solid(false);
    }

    /**
     * Saves with a screenshot mask over the screen, which stays up after a successful save.
     */
    protected void solidHQFileNotOpen() {

        solid(true);
    }

    /**
     * For each page with content, builds records for its graphics and strokes using the PDF page
     * height, stores each as Base64 JSON under a new key, then rewrites the key list under the
     * index key.
     */
    private void saveSignInfo() {
        if (Constant.signUser == null) {
            Constant.signUser = new SignUser("unKnown", "unKnown", "unKnown");
        }
        Gson gson = new Gson();
        int index = 0;
        for (Page page : book.getPages()) {
            try {
                if (page.haveData()) {
                    if (pdfDocument == null) {
                        pdfDocument = PDFDocument.open(FileHandler.create(pdfPath, 1), null);
                    }
                    PDFPage pdfPage = pdfDocument.getPage(index);
                    if (pdfPage != null) {
                        float pdfHeight = pdfPage.getSize().getHeight();

                        List<SignInfo> graphicsSignInfo = page.getGraphicsSignInfo(pdfHeight, index, Constant.signUser);
                        SignInfo strokeSignInfo = page.getStrokeSignInfo(pdfHeight, index, Constant.signUser);
                        if (strokeSignInfo != null) {
                            graphicsSignInfo.add(strokeSignInfo);
                        }
                        if (graphicsSignInfo.size() > 0) {
                            for (SignInfo endSignInfo : graphicsSignInfo) {
                                String key = BaseUtil.createMetaDataKey();
                                savePdfMetaData(key, gson.toJson(endSignInfo));
                                signInfoKeyList.add(key);
                                allSignInfoList.add(endSignInfo);
                            }
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                // The index advances in finally so book pages stay aligned with PDF pages even
                // when one page fails.
                index++;
            }
        }
        savePdfMetaData("hqmetadatav1.0.0", gson.toJson(signInfoKeyList));
    }

    /**
     * Values are JSON encoded as Base64 before being written to the document metadata; getSignInfo
     * reverses this.
     */
    private void savePdfMetaData(String key, String data) {
        try {
            if (pdfDocument == null) {
                pdfDocument = PDFDocument.open(FileHandler.create(pdfPath, 1), null);
            }
            pdfDocument.getMetadata().setString(key, Base64.encodeToString(data.getBytes(), Base64.DEFAULT));
        } catch (PDFException e) {
            e.printStackTrace();
        }
    }

    /**
     * Reads the key list from the index key, then each record; missing entries are skipped.
     * Without an index the key list is left as it is.
     */
    private void getSignInfo() {
        try {
            if (pdfDocument == null) {
                pdfDocument = PDFDocument.open(FileHandler.create(pdfPath, 1), Constant.pdfPassword == null ? null : Constant.pdfPassword.getBytes());
            }
            allSignInfoList.clear();
            PDFMetadata pdfMetadata = pdfDocument.getMetadata();
            String getValue = pdfMetadata.getString("hqmetadatav1.0.0");
            if (StringUtils.isEmpty(getValue)) {
                Log.e("pdfMetaData", "无数据");
            } else {
                String decodeString = new String(Base64.decode(getValue.getBytes(), Base64.DEFAULT));
                Gson gson = new Gson();
                // The decoded list replaces signInfoKeyList, so later saves append to what the
                // file already holds.
                signInfoKeyList = gson.fromJson(decodeString, new TypeToken<List<String>>() {
                }.getType());
                if (signInfoKeyList != null && signInfoKeyList.size() > 0) {
                    for (String key : signInfoKeyList) {
                        String encodedSignInfo = pdfMetadata.getString(key);
                        if (encodedSignInfo == null) {
                            continue;
                        }
                        decodeString = new String(Base64.decode(encodedSignInfo.getBytes(), Base64.DEFAULT));
                        SignInfo signInfo = gson.fromJson(decodeString, SignInfo.class);
                        allSignInfoList.add(signInfo);
                    }
                } else {
                    signInfoKeyList = new ArrayList<>();
                }
            }
        } catch (PDFException e) {
            e.printStackTrace();
        }
    }

    /**
     * Freezes the current screen into the mask image so the save happens behind a still picture.
     */
    private void showScreenMask() {
        Bitmap maskBitmap = loadBitmapFromViewBySystem();
        ivMask.setVisibility(View.VISIBLE);
        ivMask.setImageBitmap(maskBitmap);
        isSolidfing = true;
    }


    /**
     * 截取当前窗口去掉状态栏后的画面
     *
     * @return
     */
    public Bitmap loadBitmapFromViewBySystem() {
        // Crops the status bar from the decor view's drawing cache, e.g. a 72 px bar on a 1080 by
        // 2160 screen gives a 1080 by 2088 bitmap starting at y = 72.
        View v = getWindow().getDecorView();
        v.buildDrawingCache();
        //获取状态栏高度
        Rect outRect1 = new Rect();
        v.getWindowVisibleDisplayFrame(outRect1);

        int notificationBarHeight = outRect1.top;

        android.view.Display display = getWindowManager().getDefaultDisplay();
        Point outSize = new Point();
        display.getSize(outSize);

        int width = outSize.x;
        int height = outSize.y;


        Bitmap bitmap = null;
        v.setDrawingCacheEnabled(true);
        bitmap = Bitmap.createBitmap(v.getDrawingCache(), 0, notificationBarHeight, width, height - notificationBarHeight);
        v.destroyDrawingCache();

        return bitmap;
    }

    private void solid(boolean notOpen) {
        // With no content on any page, or a save already running, the flag is cleared and, when a
        // user callback exists, the mask is hidden and success with code 1 is reported.
        if (!isNeedSolid() || isSolidfing) {
            isSolidfing = false;
            Log.e("handWriterView", "不需要固化");
            if (userCallBack != null) {
                ivMask.setVisibility(View.GONE);
                userCallBack.signOut(true, 1);
            }
            return;
        }

        if (notOpen) {
            showScreenMask();
        }
        isSolidfing = true;
        ivMask.post(new Runnable() {
            @Override
            public void run() {
                // Message 3 resets the progress animation before the dialog appears.
                mSolidProgressHandler.sendEmptyMessage(3);
                Tip.showProgressDialog(mContext, "正在保存...");
            }
        });
        new Thread(new Runnable() {
            @Override
            public void run() {
                boolean handedToSave = false;
                try {
                    if (pdfDocument == null) {
                        FileHandler fileHandler = FileHandler.create(pdfPath, 1);
                        pdfDocument = PDFDocument.open(fileHandler, Constant.pdfPassword == null ? null : Constant.pdfPassword.getBytes());
                    }
                    // 保存数据
                    saveSignInfo();
                    // When staying open, records are reread so the sign-info list shows the new
                    // entries.
                    if (!notOpen) {
                        getSignInfo();
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (signInfoAdapter != null) {
                                    signInfoAdapter.notifyDataSetChanged();
                                }
                            }
                        });
                    }

                    handWriterView.caculateSwpStrokesSolidfyPoints();

                    //计算总的需要固化的页数
                    float totalSolidPageCount = 0;
                    // Pages with content are counted and parsed before any rendering starts; the
                    // count scales the progress.
                    for (int i = 0; i < book.getPages().size(); i++) {
                        if (book.getPage(i).haveData()) {
                            totalSolidPageCount += 1;
                            PDFParse(i);
                        }
                    }
                    float currentSolidPage = 0;
                    if (book.getPages() == null) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Tip.closeProgressDialog();
                            }
                        });
                        return;
                    }
                    for (int i = 0; i < book.getPages().size(); i++) {

                        PDFPage pdfPage = pdfDocument.getPage(i);
                        if (pdfPage == null || !book.getPage(i).haveData()) {
                            continue;
                        }
                        book.getPage(i).renderPage(pdfPage, mDocViewer, i);

                        currentSolidPage += 1;
                        // Rendering fills 30 % to 100 %, sent as thousandths, e.g. two pages send
                        // 650 and then 1000.
                        float p = 0.3f + (currentSolidPage / totalSolidPageCount) * 0.7f;
                        //传递一个进度值出去
                        Message message = Message.obtain();
                        message.what = 1;
                        message.obj = (int) (p * 1000);
                        mSolidProgressHandler.sendMessage(message);
                    }

                    if (handWriterView.currentSelectedGraphics != null) {
                        handWriterView.currentSelectedGraphics = null;
                    }
                    // Once save is entered it closes the document in its own finally, so the
                    // finally here only closes when failure happened earlier.
                    handedToSave = true;
                    save(pdfPath, notOpen);//回调在里边
                    isSolidfing = false;

                } catch (final Exception e) {
                    isSolidfing = false;
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Tip.closeProgressDialog();
                        }
                    });
                    e.printStackTrace();
                    System.out.println("固化存在异常：" + (e.getMessage()));
                    if (userCallBack != null) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                ivMask.setVisibility(View.GONE);
                            }
                        });
                        userCallBack.signOut(false, 2);
                    }
                } finally {
                    if (!handedToSave && pdfDocument != null) {
                        try {
                            pdfDocument.close();
                        } catch (PDFException e) {
                            e.printStackTrace();
                        }
                        pdfDocument = null;
                    }
                }
            }
        }).start();
    }


    /**
     * Overwrites Download/testLog.txt in external storage with the accumulated log text; an empty
     * log writes nothing.
     */
    private void writeLog() {
        if (!"".equals(Constant.testLogStr.toString())) {
            FileWriter fRead = null;
            try {
                fRead = new FileWriter(Environment.getExternalStorageDirectory().getAbsolutePath() + "/Download/testLog.txt");
                fRead.flush();
                fRead.write(Constant.testLogStr.toString());
                fRead.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }

    /**
     * Any image, text or stroke, including strokes already marked solid, counts as content to
     * save.
     */
    private boolean isNeedSolid() {
        if (book != null) {
            for (Page page : book.getPages()) {
                if (page.images.size() + page.texts.size() + page.strokes.size() > 0) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Unlike isNeedSolid, only strokes not yet marked solid count here.
     */
    private boolean isNeedClear(Page page) {
        if (page != null && page.getStrokeList().size() > 0) {
            for (int i = 0; i < page.getStrokeList().size(); i++) {
                Stroke stroke = page.getStrokeList().get(i);
                if (!stroke.isSolid) {
                    return true;
                }
            }
        }
        return false;
    }


    /**
     * Parses a page of pdfDocument so it can be rendered into; errors are logged and the page is
     * left as it is.
     */
    private void PDFParse(int pageNo) {
        try {
            PDFPage pdfPage = pdfDocument.getPage(pageNo);
            Progress progress = pdfPage.startParse(0);
            if (progress != null) {
                int status = 1;
                // Steps the parse in slices of 30 for as long as the status stays 1. A
                // rollback PDFException retries the step; any other PDFException ends the loop.
                while (status == 1) {
                    try {
                        status = progress.continueProgress(30);
                    } catch (PDFException e) {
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

        } catch (PDFException e1) {
            e1.printStackTrace();
        }

    }


    @SuppressLint("HandlerLeak")
    private Handler mSolidProgressHandler = new Handler() {
        // Drives the dialog in thousandths: creeps 1 per frame to 300 before any page is rendered,
        // steps 40 per frame toward each target and creeps toward the latest reported value every
        // 100 ms.
        private boolean didFinishedParsePage;
        private int realProgress;
        private int targetProgress = 300;

        private void resetStates() {
            didFinishedParsePage = false;
            realProgress = 0;
            targetProgress = 300;
            Tip.updateDialogProgress(0);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            switch (msg.what) {
                case 0:
                    int current = Tip.getCurrentProgress();
                    if (didFinishedParsePage) {//pdf固化结束
                        if (current < targetProgress) {
                            //smooth to 300
                            sendEmptyMessage(2);
                        } else {
                            if (current < realProgress) {
                                Tip.updateDialogProgress(current + 1);
                                sendEmptyMessageDelayed(0, 100);
                            }
                        }
                    } else {
                        if (current < targetProgress) {
                            Tip.updateDialogProgress(current + 1);
                            sendEmptyMessageDelayed(0, 1000 / 60);
                        }
                    }
                    break;
                case 1:
                    // The previous value becomes the target and the new one the real value, e.g.
                    // after 650 arrives the bar creeps toward 650, and 1000 makes it step straight
                    // to the end.
                    targetProgress = realProgress;
                    realProgress = ((int) msg.obj);
                    if (realProgress == 1000) {//100%
                        targetProgress = realProgress;
                    } else {
                        if (!didFinishedParsePage) {
                            didFinishedParsePage = true;
                        }
                    }
                    sendEmptyMessage(2);
                    break;
                case 2:
                    current = Tip.getCurrentProgress();
                    if (current < targetProgress) {
                        current += 40;
                        Tip.updateDialogProgress(current);
                        sendEmptyMessageDelayed(2, 1000 / 60);
                    } else {
                        sendEmptyMessage(0);
                    }
                    break;
                case 3:
                    resetStates();
                    sendEmptyMessage(0);
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Writes the whole document to a fixed-name temporary file in the same folder, deletes the
     * original, renames the temporary file into its place and reopens it in the viewer.
     */
    private void save(String path, boolean notOpen) {
        PDFDocument document = this.pdfDocument;
        try {
            FileHandler fileHandler;
            // write to a temporary file first
            String pathTmp = path.substring(0, path.lastIndexOf("/")) + "/tmpwellsign.pdf";
            fileHandler = FileHandler.create(pathTmp, 2);
            Progress progress = document.startSaveToFile(fileHandler, 8);
            if (progress != null) {
                int status = 1;
                // Continues the save until the status is no longer 1.
                while (status == 1) {
                    status = progress.continueProgress(0);
                }
                progress.release();
            }
            fileHandler.release();

            // 删除原文件，用临时文件替换
            File to = new File(path);
            to.delete();

            File temp = new File(pathTmp);
            temp.renameTo(to);
            mRead.closeAndOpenDocument(path, false, mLayout);
            handWriterView.reloadFlag = true;

            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    handWriterView.canvas.drawColor(0, PorterDuff.Mode.CLEAR);
                    // Everything below, including closing the dialog, runs only when a user
                    // callback is set.
                    if (userCallBack != null) {
                        isSolidfing = false;
                        Tip.closeProgressDialog();
                        if (!notOpen) {
                            ivMask.setVisibility(View.GONE);
                            if (pageIndexChangeCallback != null) {
                                // The page index is reset to 0 unless a reload callback is waiting
                                // to move the view itself.
                                if (handWriterView.hqNormalCallBack == null) {
                                    pageIndexChangeCallback.onPageIndexChanged(0);
                                }
                            }
                            resetState(path, false);
                            pageContainer.run();
                        }
                        userCallBack.signOut(true, 0);
                    }
                }
            });
        } catch (final PDFException e) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Tip.closeProgressDialog();
                }
            });

            System.out.println("保存失败,异常信息为：" + e.getLastError());
            Constant.testLogStr.append("保存失败,异常信息为：").append(e.getLastError());
            e.printStackTrace();
            if (userCallBack != null) {
                isSolidfing = false;
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        ivMask.setVisibility(View.GONE);
                    }
                });
                userCallBack.signOut(false, 2);
            }
        } finally {
            try {
                // The document is always closed here, and the field is cleared only if no other
                // handle replaced it meanwhile.
                document.close();
            } catch (PDFException e) {
                e.printStackTrace();
            }
            if (pdfDocument == document) {
                pdfDocument = null;
            }
        }
    }

    /**
     * Writes a document to a temporary file beside the PDF, replaces the original, closes the
     * given page, reopens and returns the view to page 0; runs on the calling thread and reports
     * nothing outside.
     */
    private void save(PDFDocument document, PDFPage page) { //没有回调出去
        String path = pdfPath;
        try {
            System.out.println("固化成功之后，走这边的保存了");
            String pathTmp = path + ".tmpwellsign.pdf";
            FileHandler fileHandler = FileHandler.create(pathTmp, 2);
            Progress progress = document.startSaveToFile(fileHandler, 8);
            if (progress != null) {
                int status = 1;
                while (status == 1) {
                    status = progress.continueProgress(0);
                }
                progress.release();
            }

            fileHandler.release();

            File to = new File(path);
            to.delete();

            File temp = new File(pathTmp);
            temp.renameTo(to);

            System.out.println("保存完成了");
            if (page != null) {
                document.closePage(page);
            }

            mRead.closeAndOpenDocument(pdfPath, false, mLayout);
            if (pageIndexChangeCallback != null) {
                pageIndexChangeCallback.onPageIndexChanged(0);
            }
            pageContainer.run();
        } catch (PDFException e) {
            System.out.println("保存失败,异常信息为：" + e.getLastError());
            e.printStackTrace();
        }
    }


    /**
     * 跳转到指定页,并且放大显示
     *
     * @param pageIndex 页码
     * @param rectX     需要放大显示的区域
     */
    private void jumpToPage(int pageIndex, RectX rectX) {
        // Zooms to an area: the scale is half the page size over the area size, capped at 10, then
        // refined by aspect ratio, and the offset moves the area's centre to the page centre.
        handWriterView.dismissGraphicsToolBar(false);
        float scale = 1f;
        float offsetX = 0f;
        float offsetY = 0f;
        try {
            if (pdfDocument == null) {
                pdfDocument = PDFDocument.open(FileHandler.create(pdfPath, 1), Constant.pdfPassword == null ? null : Constant.pdfPassword.getBytes());
            }

            PDFPage pdfPage1 = pdfDocument.getPage(pageIndex);
            DV_PageView pageview = pageContainer.getOrCreatePage(pageIndex);
            if (pdfPage1 != null) {
                float pdfW = pdfPage1.getSize().getWidth();
                float pdfH = pdfPage1.getSize().getHeight();
                float viewW = pageview.getMatchPageSize().x;
                float viewH = pageview.getMatchPageSize().y;

                float pvX = viewW / pdfW;
                float pvY = viewH / pdfH;
                float rectXAspectRatio = pdfW / pdfH;
                // Example: a 600 by 800 page with a 100 by 100 area at (250, 350) gives scaleX 3
                // and scaleY 4.
                float scaleX = pdfW / rectX.getWidth() / 2.0f;
                float scaleY = pdfH / rectX.getHeight() / 2.0f;

                if (scaleX > 10f) {
                    scaleX = 10f;
                }
                if (scaleY > 10f) {
                    scaleY = 10f;
                }
                // A wider area keeps scaleX while it is under half the page width, otherwise fits
                // it with its nearer side margin; a taller area uses scaleY, or fits it with its
                // nearer top or bottom margin.
                if ((rectX.getWidth() / rectX.getHeight()) > rectXAspectRatio) {
                    //比当前宽的一半还要大时，按区域到页面边缘的距离计算
                    float maxWidth = pdfW / 2.0f - rectX.getWidth();
                    if (!(maxWidth > 0)) {
                        float xWidth = Math.min(rectX.getX(), pdfW - (rectX.getX() + rectX.getWidth()));
                        scaleX = pdfW / (xWidth * 2 + rectX.getWidth());
                    }
                } else {
                    float maxHeight = pdfH / 2.0f - rectX.getHeight();
                    if (maxHeight > 0) {
                        scaleX = scaleY;
                    } else {
                        float yHeight = Math.min(rectX.getY(), pdfH - (rectX.getY() + rectX.getHeight()));
                        scaleX = pdfH / (yHeight * 2 + rectX.getHeight());
                    }
                }

                PointF boxCenter = new PointF(rectX.getX() + rectX.getWidth() / 2.0f, rectX.getY() + rectX.getHeight() / 2.0f);
                PointF pdfCenter = new PointF(pdfW / 2.0f, pdfH / 2.0f);
                PointF boxCenterCalculate = new PointF(boxCenter.x * scaleX, boxCenter.y * scaleX);

                // In the example the centre (300, 400) scaled by 3 becomes (900, 1200), so the
                // offsets are -600 and -800 page units converted to view pixels.
                offsetX = (pdfCenter.x - boxCenterCalculate.x) * pvX;
                offsetY = (pdfCenter.y - boxCenterCalculate.y) * pvY;

                scale = scaleX;
            }
        } catch (PDFException e1) {
            e1.printStackTrace();
        }
        if (pageContainer != null) {
            // Zooming out is never used: a scale below 1 falls back to the page at 1 with no
            // offset.
            if (scale < 1f) {
                offsetX = 0f;
                offsetY = 0f;
                scale = 1f;
            }
            handWriterView.canvas.drawColor(0, PorterDuff.Mode.CLEAR);
            pageContainer.gotoPosition(pageIndex, scale, offsetX, offsetY);
            pageContainer.run();
        }
    }

    /**
     * @param pageIndex position
     */
    protected void jumpToPage(int pageIndex) {
        // Moves to the page on the UI thread after hiding the graphic toolbar.
        if (pageContainer != null) {

            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    try {
                        handWriterView.dismissGraphicsToolBar(false);
                        pageContainer.gotoPosition(pageIndex);
                        pageContainer.run();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        }
    }

    /**
     * Toggles the strip based on its current visibility.
     */
    private void showOrDismissPDFThumb() {
        if (rlLoadMoreRoot.getVisibility() == View.VISIBLE) {
            dismissHQPDFThumbnail();
        } else {
            showHQPDFThumbnail();
        }
    }

    private void showPDFSignInfoView() {

        // A visible panel slides away, down in portrait and right in landscape.
        if (signInfoItemView != null && signInfoItemView.getVisibility() == View.VISIBLE) {
            if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
                TranslateAnimation ta = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 1f);
                ta.setDuration(500);
                signInfoItemView.setVisibility(View.GONE);
                signInfoItemView.setAnimation(ta);
            } else {
                TranslateAnimation ta = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 1f, Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 0f);
                ta.setDuration(500);
                signInfoItemView.setVisibility(View.GONE);
                signInfoItemView.setAnimation(ta);
            }

        } else {
            // The swipe-to-hide hint is shown on the first three openings only.
            int useSignInfoNum = getUseSignInfoNum();
            if (useSignInfoNum < 3) {
                Toast.makeText(mContext, "下滑隐藏面板", Toast.LENGTH_SHORT).show();
                saveFirstUseSignInfo(useSignInfoNum + 1);
            }
            setPDFSignInfoView();
            // The panel is shown only when records exist; otherwise a toast says there are none.
            if (allSignInfoList.size() > 0) {
                if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
                    TranslateAnimation ta = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 1f, Animation.RELATIVE_TO_SELF, 0f);
                    ta.setDuration(500);
                    signInfoItemView.setVisibility(View.VISIBLE);
                    signInfoItemView.setAnimation(ta);
                } else {
                    TranslateAnimation ta = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 1f, Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 0f);
                    ta.setDuration(500);
                    signInfoItemView.setVisibility(View.VISIBLE);
                    signInfoItemView.setAnimation(ta);
                }

            } else {
                Toast.makeText(mContext, "暂无记录！", Toast.LENGTH_SHORT).show();
            }
        }
    }

    private void saveFirstUseSignInfo(int num) {
        SharedPreferences pres = PreferenceManager.getDefaultSharedPreferences(this);
        SharedPreferences.Editor ed = pres.edit();
        ed.putInt("haoqian_use_sign_info", num);
        ed.commit();
    }

    private int getUseSignInfoNum() {
        SharedPreferences pres = PreferenceManager.getDefaultSharedPreferences(this);
        return pres.getInt("haoqian_use_sign_info", 0);
    }

    @SuppressLint("ClickableViewAccessibility")
    private void setPDFSignInfoView() {
        // The view is created once, so the orientation at creation decides its shape: a 110 dp
        // horizontal list at the bottom in portrait, a 230 dp list on the right in landscape, or a
        // shape matching a host container set by setHQSignInfoView.
        if (signInfoItemView == null) {
            signInfoAdapter = new ListViewSignInfoAdapter(mContext, allSignInfoList);
            if (llSignInfoContentView == null) {
                if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
                    signInfoItemView = new HorizontalListView(mContext, null);
                    RelativeLayout.LayoutParams pararms = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, BaseUtil.dip2px(mContext, 110));
                    pararms.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
                    pararms.bottomMargin = BaseUtil.dip2px(mContext, 45);
                    rlRootVertical.addView(signInfoItemView);
                    signInfoItemView.setVisibility(View.GONE);
                    signInfoItemView.setLayoutParams(pararms);
                    signInfoItemView.setOnTouchListener(new View.OnTouchListener() {
                        @Override
                        public boolean onTouch(View v, MotionEvent event) {
                            switch (event.getAction()) {
                                case MotionEvent.ACTION_DOWN:
                                    mPosX = event.getX();
                                    mPosY = event.getY();
                                    break;
                                case MotionEvent.ACTION_MOVE:
                                    mCurPosX = event.getX();
                                    mCurPosY = event.getY();
                                    break;
                                case MotionEvent.ACTION_UP:
                                    // A downward swipe of more than 100 px hides the bottom panel.
                                    if (mCurPosY - mPosY > 0 && (Math.abs(mCurPosY - mPosY) > 100)) {
                                        //向下滑動
                                        TranslateAnimation ta = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 1f);
                                        ta.setDuration(500);
                                        signInfoItemView.setVisibility(View.GONE);
                                        signInfoItemView.setAnimation(ta);

                                    }
                                    break;
                            }
                            return true;
                        }
                    });
                } else {
                    signInfoItemView = new ListView(mContext, null);
                    RelativeLayout.LayoutParams pararms = new RelativeLayout.LayoutParams(BaseUtil.dip2px(mContext, 230), RelativeLayout.LayoutParams.MATCH_PARENT);
                    pararms.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
                    pararms.rightMargin = BaseUtil.dip2px(mContext, 5);
                    ((ListView) signInfoItemView).setDivider(new ColorDrawable(Color.TRANSPARENT));
                    ((ListView) signInfoItemView).setDividerHeight(BaseUtil.dip2px(mContext, 10));
                    signInfoItemView.setVisibility(View.GONE);
                    signInfoItemView.setLayoutParams(pararms);
                    signInfoItemView.setOnTouchListener(new View.OnTouchListener() {
                        @Override
                        public boolean onTouch(View v, MotionEvent event) {
                            switch (event.getAction()) {
                                case MotionEvent.ACTION_DOWN:
                                    mPosX = event.getX();
                                    mPosY = event.getY();
                                    break;
                                case MotionEvent.ACTION_MOVE:
                                    mCurPosX = event.getX();
                                    mCurPosY = event.getY();
                                    break;
                                case MotionEvent.ACTION_UP:
                                    // A rightward swipe of more than 100 px hides the side panel;
                                    // other touches pass on to the list.
                                    if (mCurPosX - mPosX > 0 && (Math.abs(mCurPosX - mPosX) > 100)) {
                                        //向右滑动
                                        TranslateAnimation ta = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 1f, Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 0f);
                                        ta.setDuration(500);
                                        signInfoItemView.setVisibility(View.GONE);
                                        signInfoItemView.setAnimation(ta);
                                        return true;
                                    }
                                    break;
                            }
                            return false;
                        }
                    });
                    rlRootVertical.addView(signInfoItemView);
                }

            } else {
                if (llSignInfoContentView.getOrientation() == LinearLayout.HORIZONTAL) {
                    signInfoItemView = new HorizontalListView(mContext, null);
                    LinearLayout.LayoutParams pararms = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, BaseUtil.dip2px(mContext, 110));
                    signInfoItemView.setLayoutParams(pararms);
                    llSignInfoContentView.addView(signInfoItemView);
                } else {
                    signInfoItemView = new ListView(mContext, null);
                    RelativeLayout.LayoutParams pararms = new RelativeLayout.LayoutParams(BaseUtil.dip2px(mContext, 230), RelativeLayout.LayoutParams.MATCH_PARENT);

                    signInfoItemView.setLayoutParams(pararms);
                    llSignInfoContentView.addView(signInfoItemView);
                }
            }
            signInfoItemView.setAdapter(signInfoAdapter);
            signInfoAdapter.notifyDataSetChanged();
            signInfoItemView.setOnItemClickListener(signInfoItemClickListener);
        }
    }

    AdapterView.OnItemClickListener signInfoItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            signInfoAdapter.setSelectPosition(position);
            signInfoAdapter.notifyDataSetChanged();

            // Tapping a record zooms to its page and position.
            SignInfo signInfo = (SignInfo) signInfoAdapter.getItem(position);
            int pageNum = signInfo.getPageNum();
            jumpToPage(pageNum, signInfo.getSignPosition());
        }
    };

    /**
     * Saves the setting with apply and makes the overlay accept only stylus input while it is on.
     */
    protected void setHQAutoDetectePen(boolean autoDetectePen) {
        if (!WellSign.isPermissionGranted()) {
            return;
        }
        SharedPreferences pres = PreferenceManager.getDefaultSharedPreferences(this);
        SharedPreferences.Editor ed = pres.edit();
        ed.putBoolean("auto_detecte_pen", autoDetectePen);
        ed.apply();
        handWriterView.autoDetectePen = autoDetectePen;
        handWriterView.onlyEPenInput = autoDetectePen;
    }

    protected void setHQDefaultUsePen(boolean defaultUsePen) {
        if (!WellSign.isPermissionGranted()) {
            return;
        }
        // Stored in Constant and reset to false by closeHQFile.
        Constant.defaultUsePen = defaultUsePen;
    }

    protected void setScrollBottomCallBack(WellSign.HQScrollBottomCallBack callBack) {
        if (handWriterView != null) {
            handWriterView.setScrollBottomCallBack(callBack);
        }
    }

    protected void switchHQFile(String path) {
        Log.e("switchHQFile", "start switch file path:" + path + " exist?:" + (new File(path).exists()));
        // Reopens the viewer on the new path and clears all strokes and graphics from the previous
        // document.
        mRead.closeAndOpenDocument(path, false, mLayout);
        resetState(path, true);

    }

    /**
     * Margins are given in dp and converted to px on the UI thread before being passed to the app.
     */
    protected void setHQPdfDisplayMargin(float left, float top, float right, float bottom) {

        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                int start = AppDisplay.dip2px(SignVerticalViewActivity.this, left);
                int top1 = AppDisplay.dip2px(SignVerticalViewActivity.this, top);
                int end = AppDisplay.dip2px(SignVerticalViewActivity.this, right);
                int bottom1 = AppDisplay.dip2px(SignVerticalViewActivity.this, bottom);
                App.instance().setPdfDisplayMargin(start, top1, end, bottom1);
            }
        });
    }

    /**
     * Needs thumbData, which destroyThumb nulls, so it only works on an open file.
     */
    private void resetState(String path, boolean isSwitch) {
        this.pdfPath = path;
        currentPageIndex = 0;
        if (isSwitch) {
            //清除上一个文档中的笔记
            if (handWriterView.canvas != null) {
                handWriterView.canvas.drawColor(0, PorterDuff.Mode.CLEAR);
            }
            for (Page page : book.getPages()) {
                page.clearAllGraphics();
                page.clearAllStrokes();
            }
        }
        // Thumbnails restart from batch 0 and sign records are reloaded from the new path.
        WellSign.getInstance(mContext).switchPDFDocumentForThumb(path);
        thumbData.clear();
        currentLoadMorePage = 0;
        pdfDocument = null;
        getSignInfo();
        if (signInfoAdapter != null) {
            signInfoAdapter.selectPosition = -1;
            signInfoAdapter.notifyDataSetChanged();
        }
        try {
            tvFileName.setText(pdfPath.substring(pdfPath.lastIndexOf("/") + 1, pdfPath.lastIndexOf(".")));
        } catch (Exception e) {
            e.printStackTrace();
        }

        String s = "  " + (currentPageIndex + 1) + "/" + WellSign.getPdfPageCount(pdfPath) + "  ";
        int index = s.indexOf("/");
        SpannableStringBuilder builder = new SpannableStringBuilder(s);
        builder.setSpan(redSpan, 0, index, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        tvPageNumber.setText(builder);
        WellSign.getInstance(mContext).startRenderPdfThumb(path);
        // The request count is reset before asking for the first batch, which still waits for
        // loadMoreLock.
        loadingPdfBitmapRequset = 0;
        addLoadMoreThumbRequest();
    }

    protected void slideNextPage() {
        handWriterView.dismissGraphicsToolBar(false);
        mDocViewer.slideToNextPage();
    }

    protected void slidePriviousPage() {
        handWriterView.dismissGraphicsToolBar(false);
        mDocViewer.slideToPreviousPage();
    }

    /**
     * Receives the zero-based index of the page now shown.
     */
    public interface HQPageIndexChangedCallback {
        void onPageIndexChanged(int currentIndex);
    }

    /**
     * Same as registerHQSigner.
     */
    protected void setHqSignerInfo(String cardNumber, String company, String name) {
        Constant.signUser = new SignUser(cardNumber, company, name);
    }

    protected List<String> getHQSignInfo() {

        // Returns each record as its own JSON string.
        List<String> signInfoList = new ArrayList<>();
        Gson gson = new Gson();
        for (SignInfo signInfo : allSignInfoList) {
            signInfoList.add(gson.toJson(signInfo));
        }
        return signInfoList;
    }

    /**
     * Hides the built-in toolbars and page counter, looking them up if the file is not yet open.
     */
    protected void activateHQCustomMode() {
        if (llEdit == null) {
            llEdit = (LinearLayout) this.findViewById(R.id.ll_edit_hq);
        }
        llEdit.setVisibility(View.GONE);
        if (rlTitle == null) {
            rlTitle = (RelativeLayout) this.findViewById(R.id.rl_title_hq);
        }
        rlTitle.setVisibility(View.GONE);
        if (tvPageNumber == null) {
            tvPageNumber = (TextView) this.findViewById(R.id.tv_page_number_hq);
        }
        tvPageNumber.setVisibility(View.GONE);
        isCustomMode = true;
    }

    protected boolean haveUnsavedHQData() {
        return isNeedSolid();
    }

    protected void setHQPenThikcness(int penIndex) {

        // Indexes 1 to 11 are applied and saved; any other value applies index 3 without saving
        // it.
        if (penIndex >= 1 && penIndex <= 11) {
            mPenSizeIndex = penIndex;
            setPenThickness(Constant.PEN_SIZES[mPenSizeIndex - 1]);
        } else {
            mPenSizeIndex = 3;
            handWriterView.setPenThickness(Constant.PEN_SIZES[mPenSizeIndex - 1]);
        }
    }

    protected void setHQCustomedPenColor(int alpha, int red, int green, int blue) {
        setPenColor(Color.argb(alpha, red, green, blue));
    }

    /**
     * Indexes 0 to 6 select the palette colours; any other value leaves the colour unchanged.
     */
    protected void setHQPenColor(int index) {
        if (index == 0) {
            setPenColor(getResources().getColor(R.color.pen_black_new));

        } else if (index == 1) {
            setPenColor(getResources().getColor(R.color.pen_gray_new));

        } else if (index == 2) {
            setPenColor(getResources().getColor(R.color.pen_red_new));

        } else if (index == 3) {
            setPenColor(getResources().getColor(R.color.pen_blue_new));

        } else if (index == 4) {
            setPenColor(getResources().getColor(R.color.pen_violet_new));

        } else if (index == 5) {
            setPenColor(getResources().getColor(R.color.pen_orange_new));

        } else if (index == 6) {
            setPenColor(getResources().getColor(R.color.pen_green_new));

        }
    }

    /**
     * Write opens comment mode, erase switches to erasing, normal closes sign mode; other values
     * do nothing.
     */
    protected void setHQPenType(int index) {
        switch (index) {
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
     * Same as the dialog's confirm without asking: removes strokes not marked solid from the
     * current page and returns to the pen.
     */
    protected void clearHQCurrentPageWrite() {
        if (!isNeedClear(handWriterView.getPage())) {
            Toast.makeText(mContext, "页面暂无批注笔迹", Toast.LENGTH_SHORT).show();
        } else {
            try {
                List<Stroke> needRemoveStrokList = new LinkedList<>();
                for (Stroke stroke : handWriterView.getPage().strokes) {
                    if (!stroke.isSolid) {
                        needRemoveStrokList.add(stroke);
                    }
                }
                if (!needRemoveStrokList.isEmpty()) {
                    handWriterView.getPage().strokes.removeAll(needRemoveStrokList);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            handWriterView.getPage().refreshBezier2ImageIfNeeded(null, null);
            pageContainer.run();
            onGraphicsChanged(handWriterView.indexPage, false);
        }
        handWriterView.setToolType(Graphics.Tool.FOUNTAINPEN);
        imgAllClear.setImageResource(R.mipmap.icon_all_clear_normal);
        imgEraser.setImageResource(R.mipmap.icon_eraser_normal);
        imgPenColor.setImageResource(getCurrentPenImageResource());//需要放在imgPenColor不为空之后
    }

    /**
     * Runs only with thumbnails set up. Pages with content lose their unsolid strokes, texts and
     * images, every page's stroke image is refreshed, and matching thumbnails fall back to the
     * plain page bitmap.
     */
    protected void clearHQAllPageWrite() {
        if (thumbAdapter != null) {
            if (thumbData == null) {
                return;
            }
            List<Integer> needClearPageNumList = new ArrayList<>(16);
            if (book != null) {
                for (int i = 0; i < book.pagesSize(); i++) {
                    if (book.getPage(i).getStrokeList().size() > 0 || book.getPage(i).texts.size() > 0 || book.getPage(i).images.size() > 0) {
                        try {
                            needClearPageNumList.add(i);
                            List<Stroke> needRemoveStrokList = new LinkedList<>();
                            for (Stroke stroke : book.getPage(i).strokes) {
                                if (!stroke.isSolid) {
                                    needRemoveStrokList.add(stroke);
                                }
                            }
                            if (!needRemoveStrokList.isEmpty()) {
                                book.getPage(i).strokes.removeAll(needRemoveStrokList);
                            }
                            book.getPage(i).texts.clear();
                            book.getPage(i).images.clear();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    //每页的更新批注bitmap
                    book.getPage(i).refreshBezier2ImageIfNeeded(null, null);
                }
            }
            for (int pageNumber : needClearPageNumList) {
                if (pageNumber < thumbData.size()) {
                    thumbData.get(pageNumber).haveUnsavedData = false;
                    thumbData.get(pageNumber).showBitmap = thumbData.get(pageNumber).pdfBackgroundBitmap;
                }
            }
            // The list is ascending, so one range covers the first to last cleared page, e.g.
            // pages 2 and 7 refresh 6 items from 2.
            if (needClearPageNumList.size() == 1) {
                if (needClearPageNumList.get(0) < thumbData.size()) {
                    thumbAdapter.notifyItemChanged(needClearPageNumList.get(0));
                }
            } else if (needClearPageNumList.size() > 1) {
                if (needClearPageNumList.get(needClearPageNumList.size() - 1) < thumbData.size()) {
                    thumbAdapter.notifyItemRangeChanged(needClearPageNumList.get(0), needClearPageNumList.get(needClearPageNumList.size() - 1) - needClearPageNumList.get(0) + 1);
                }
            }
            pageContainer.run();
            handWriterView.startInput();
            handWriterView.setToolType(Graphics.Tool.FOUNTAINPEN);
            imgAllClear.setImageResource(R.mipmap.icon_all_clear_normal);
            imgEraser.setImageResource(R.mipmap.icon_eraser_normal);
            imgPenColor.setImageResource(getCurrentPenImageResource());//需要放在imgPenColor不为空之后
        }
    }

    /**
     * Sets the host container before the panel is created, so it must be called before the panel
     * is first shown.
     */
    protected void setHQSignInfoView(LinearLayout llLeftContentView) {
        this.llSignInfoContentView = llLeftContentView;
        setPDFSignInfoView();
    }

    protected void showHQPDFSignInfo() {
        if (!WellSign.isPermissionGranted()) {
            return;
        }
        showPDFSignInfoView();
    }

    protected void dismissHQPDFSignInfo() {
        if (!WellSign.isPermissionGranted()) {
            return;
        }

        if (signInfoItemView != null && signInfoItemView.getVisibility() == View.VISIBLE) {
            if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
                TranslateAnimation ta = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 1f);
                ta.setDuration(500);
                signInfoItemView.setVisibility(View.GONE);
                signInfoItemView.setAnimation(ta);
            } else {
                TranslateAnimation ta = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 1f, Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 0f);
                ta.setDuration(500);
                signInfoItemView.setVisibility(View.GONE);
                signInfoItemView.setAnimation(ta);
            }

        }
    }

    protected void showHQPDFThumbnail() {
        if (!WellSign.isPermissionGranted()) {
            return;
        }
        // The first showing unlocks thumbnail loading and requests a batch.
        if (loadMoreLock) {
            loadMoreLock = false;
            addLoadMoreThumbRequest();
        }
        if (rlLoadMoreRoot.getVisibility() == View.GONE) {
            // Slides in from the right over 500 ms when hidden.
            TranslateAnimation ta = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 1f, Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 0f);
            ta.setDuration(500);
            rlLoadMoreRoot.setVisibility(View.VISIBLE);
            rlLoadMoreRoot.setAnimation(ta);
        }
    }

    protected void dismissHQPDFThumbnail() {
        if (!WellSign.isPermissionGranted()) {
            return;
        }

        if (rlLoadMoreRoot.getVisibility() == View.VISIBLE) {
            // Slides out to the right over 500 ms when visible.
            TranslateAnimation ta = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 1f, Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 0f);
            ta.setDuration(500);
            rlLoadMoreRoot.setVisibility(View.GONE);
            rlLoadMoreRoot.setAnimation(ta);
        }
    }

    protected void setHQReloadFinishCallBack(WellSign.HQNormalCallBack callBack) {
        if (handWriterView != null) {
            // The overlay holds the callback; appendHQPage clears it after use and save checks it.
            handWriterView.hqNormalCallBack = callBack;
        }
    }

    protected void activateSolidNotCloseMode() {
        isSolidNotClose = true;
    }

    protected void switchHQReaderTurnPageMode(int layoutMode) {
        // Only the vertical and horizontal reader types, and only a change from the current one. The
        // canvas and selection are cleared first so nothing is drawn at the old layout's positions.
        if ((layoutMode == WellSign.HQ_READER_TYPE_VERTICAL || layoutMode == WellSign.HQ_READER_TYPE_HORIZONTAL)) {
            if (layoutMode != mLayout && pageContainer != null && handWriterView != null) {
                this.mLayout = layoutMode;
                handWriterView.canvas.drawColor(0, PorterDuff.Mode.CLEAR);
                handWriterView.dismissGraphicsSelect(false);
                if (graphicsToolBar != null) {
                    graphicsToolBar.dismiss();
                }
                pageContainer.switchReaderTurnPageMode(layoutMode);
            }
        }
    }

    /**
     * Turns off edge swipes for the rest of the activity's life.
     */
    protected void deactivateHQGestureRecognizer() {

        disableGestureRecognizer = true;
    }

    private void setPageIndexChangeListener(HQPageIndexChangedCallback pageIndexChangeCallback) {
        // Also passed to the overlay, which reports page changes through it.
        this.pageIndexChangeCallback = pageIndexChangeCallback;
        if (handWriterView != null) {
            handWriterView.pageIndexChangedCallback = pageIndexChangeCallback;
        }
    }

    /**
     * Called after the internal handler updates the counter and thumbnails.
     */
    protected void setHQPageIndexChangedListener(HQPageIndexChangedCallback callBack) {
        this.userPageIndexChangeCallback = callBack;
    }

    protected void showHQTimeStempToolBar() {
        handWriterView.showHQTimeStempToolBar = true;
    }

    /**
     * Writes strokes to the ".sign" file on a worker thread as JSON with page index keys, stroke
     * lists and the file digest, reporting through the callback on the UI thread.
     */
    protected void archiveHQSignData(final WellSign.HQNormalCallBack callBack) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                Map<String, List<String>> strokData = new HashMap<>();
                Gson gson = new Gson();
                handWriterView.caculatePagessolidifyPointsIfNeeded();
                try {

                    int index = 0;
                    for (Page page : book.getPages()) {
                        // Pages without usable stroke data are left out of the archive.
                        if (page.strokes.size() > 0) {
                            List<String> dataListForPage = new ArrayList<>();
                            for (Stroke stroke : page.strokes) {
                                String s = stroke.getStrokeJsonString();
                                if (!StringUtils.isEmpty(s)) {
                                    dataListForPage.add(s);
                                }
                            }
                            if (dataListForPage.size() > 0) {
                                strokData.put("" + index, dataListForPage);
                            }
                        }
                        index++;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                final Map<String, Object> realData = new HashMap<>();
                realData.put("strokeData", strokData);
                realData.put("fileMD5", getFileMD5());
                String s = gson.toJson(realData);
                String fileNameNoEx = getFileNameNoEx(pdfPath);
                // A path without an extension has no sidecar name, so the archive fails.
                if (StringUtils.isEmpty(fileNameNoEx)) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            callBack.onFinished(false);
                        }
                    });
                    return;
                }
                final String savePath = fileNameNoEx + ".sign";
                try {
                    try (FileWriter fR = new FileWriter(savePath)) {
                        fR.flush();
                        fR.write(s);
                        fR.close();
                    }
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            callBack.onFinished(true);
                        }
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            callBack.onFinished(false);
                        }
                    });
                }


            }
        }).start();
    }

    /**
     * Cuts at the last dot, e.g. "/x/a.pdf" gives "/x/a"; a null, empty or dotless name gives "".
     */
    private static String getFileNameNoEx(String filename) {
        if ((filename != null) && (filename.length() > 0)) {
            int dot = filename.lastIndexOf('.');
            if ((dot > -1) && (dot < (filename.length()))) {
                return filename.substring(0, dot);
            }
        }
        return "";
    }

    /**
     * Used by archive and restore to tie the archive to this file's contents.
     */
    private String getFileMD5() {
        File file = new File(pdfPath);
        return getFileMD5s(file, 64);
    }

    /**
     * 计算文件的 MD5 值，按指定进制输出
     *
     * @param file
     * @param radix 进制
     * @return
     */
    private static String getFileMD5s(File file, int radix) {
        // Returns null for a missing file or a read error; otherwise digests it in 1 KB chunks.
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
        return bigInt.toString(radix);
    }

    @Override
    public void onParsePDFBitmap(int threadId, int currentPage, float currentProgress, boolean done) {
    }

    @Override
    public void onBackPressed() {
        // Back runs the full close, which finishes the activity.
        closeHQFile();
    }

    @Override
    public void onShowTextViewListener(final GraphicsEditText editText) {

    }

    @Override
    public void onEditImageListener(final GraphicsImage image) {

    }

    @Override
    public void onPickImageListener(final GraphicsImage image) {

    }

    @Override
    public void onEditTextListener(GraphicsEditText text) {

    }

    @Override
    public void onPickAreaListener(final GraphicsSignArea area) {

    }

    /**
     * Page-turn requests from the overlay are never handled here.
     */
    @Override
    public boolean onNextPage(float mvy) {

        return false;
    }

    @Override
    public boolean onPrePage(float mvy) {
        return false;
    }


}
