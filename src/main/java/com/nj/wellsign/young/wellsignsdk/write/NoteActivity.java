/*
 * Shows a PDF in a ViewPager so the user can read it and annotate it by hand, with strokes,
 * signatures, text, dates and pictures. PDFManager renders each page to a bitmap on a worker
 * thread, and that bitmap becomes the background of a HandWriterView overlay. The strokes and
 * graphics live in a Book, loaded from Storage and saved when the activity is destroyed. For long
 * documents at most five pager views are reused as a sliding window: indexPage is the zero-based
 * document page, currentPosition is the pager slot, and the page-change listener maps one onto the
 * other. A drag pre-renders the neighbouring page in onPageScrolled, onPageSelected commits the
 * move (and may jump slots), and onPageScrollStateChanged settles at idle. Results go to the host
 * through resultHandler messages and the WellSign SignCallback.
 */
package com.nj.wellsign.young.wellsignsdk.write;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.PaintDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import androidx.annotation.Nullable;
import androidx.core.content.FileProvider;
import androidx.viewpager.widget.ViewPager;
import androidx.appcompat.app.AppCompatActivity;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.foxit.gsdk.PDFException;
import com.foxit.gsdk.pdf.PDFDocument;
import com.foxit.gsdk.pdf.PDFPage;
import com.nj.wellsign.young.quill.Graphics;
import com.nj.wellsign.young.quill.GraphicsControlPoint;
import com.nj.wellsign.young.quill.GraphicsEditText;
import com.nj.wellsign.young.quill.GraphicsImage;
import com.nj.wellsign.young.quill.GraphicsLine;
import com.nj.wellsign.young.quill.GraphicsSignArea;
import com.nj.wellsign.young.quill.HandWriterView;
import com.nj.wellsign.young.quill.HandwringListerner;
import com.nj.wellsign.young.quill.InputListener;
import com.nj.wellsign.young.quill.NoteInfo;
import com.nj.wellsign.young.quill.PDFManager;
import com.nj.wellsign.young.quill.Page;
import com.nj.wellsign.young.quill.Stroke;
import com.nj.wellsign.young.quill.Transformation;
import com.nj.wellsign.young.quill.jtar.data.Book;
import com.nj.wellsign.young.quill.jtar.data.Bookshelf;
import com.nj.wellsign.young.quill.jtar.data.Storage;
import com.nj.wellsign.young.quill.pen.Hardware;
import com.nj.wellsign.young.wellsignsdk.R;
import com.nj.wellsign.young.wellsignsdk.Util.BaseUtil;
import com.nj.wellsign.young.wellsignsdk.Util.Constant;
import com.nj.wellsign.sdk.core.Util.DensityUtil;
import com.nj.wellsign.young.wellsignsdk.Util.FileUtil;
import com.nj.wellsign.young.wellsignsdk.Util.Tip;
import com.nj.wellsign.young.wellsignsdk.addsign.AddSignActivity;
import com.nj.wellsign.young.wellsignsdk.addsign.EditImageActivity;
import com.nj.wellsign.young.wellsignsdk.addsign.PhotoAlbumForSealActivity;
import com.nj.wellsign.young.wellsignsdk.addsign.SignManageActivity;
import com.nj.wellsign.young.wellsignsdk.addsign.SignTemplate;
import com.nj.wellsign.young.wellsignsdk.entrance.BrushOptions;
import com.nj.wellsign.young.wellsignsdk.entrance.ReaderButtonsOptions;
import com.nj.wellsign.young.wellsignsdk.entrance.ReaderNavbarOptions;
import com.nj.wellsign.young.wellsignsdk.entrance.ReturnResult;
import com.nj.wellsign.young.wellsignsdk.entrance.WellSign;
import com.nj.wellsign.young.wellsignsdk.view.HqIOSDialog;
import com.nj.wellsign.young.wellsignsdk.viewpager.MyViewPager;
import com.nj.wellsign.young.wellsignsdk.viewpager.ViewPagerAdapter;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;
import java.util.UUID;

import junit.framework.Assert;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as the click listener for the toolbar views, as the handwriting listener and input listener
 * for the active HandWriterView, and as a layout-change listener on the root view. handWriterView
 * always points at the overlay of the slot that is visible.
 */
public class NoteActivity extends AppCompatActivity implements View.OnClickListener, HandwringListerner, InputListener, View.OnLayoutChangeListener {
    /**
     * Gates onPageSelected. It is set when a drag or settle starts (scroll states 1 and 2), by
     * switchToPage, and in onCreate for a deep start. It is cleared first thing in onPageSelected,
     * so a setCurrentItem made inside that handler to rebase the window does not run the logic
     * again.
     */
    private boolean init;
    private RelativeLayout rlTitle;
    private TextView tvBack, tvSend, tvPageNumber;
    private ViewPagerAdapter adapter;
    private MyViewPager myViewPager;
    private LinearLayout llSign, llDate, llText, llEdit, llComment;
    private ImageView ivDone;
    private HandWriterView handWriterView;
    private ArrayList<HandWriterView> listHandWriterViews;
    /**
     * Message codes handled by mHandler. CLEAR clears the overlay after a render asked for it.
     * SUCCESS carries an Integer result in msg.obj. FAILED reports a write failure. The literal
     * 1001 is also handled there and toggles the soft keyboard.
     */
    private static final int CLEAR = 5;
    private static final int SUCCESS = 6;
    private static final int FAILED = 7;
    private PDFDocument pdfDocument;
    /**
     * Static handle to the live activity. onDestroy clears it only while it still refers to that
     * instance, so a newer instance is not cleared by an older one being destroyed.
     */
    public static Activity sInstance;
    private PDFManager pdfManager;
    private ArrayList<View> list_view;
    /**
     * mHandler dispatches result and clear messages. handler posts retries and refreshes from the
     * render thread back to the main thread. Both are created in init().
     */
    private Handler mHandler, handler;
    private NoteInfo noteInfo;
    private ImageView imgEraser, imgAllClear, imgClose, imgPenColor;
    private LinearLayout llPrePage, llNextPage, llAlbum, llPhoto;
    private ForegroundColorSpan redSpan;
    /**
     * Set while a page bitmap is being rendered. The render thread clears it once the refresh has
     * been posted, or when a null render is dropped.
     */
    private boolean isParsing = true;
    private SeekBar penThickSeekBar;
    private TextView tvPenThick;
    private int penThickShow;
    private PopupWindow penSettingWindow, videoWindow, moreWindow;
    /**
     * penSizePostion indexes penSizes. currentPosition is the pager slot shown now, and
     * onPageSelected keeps it as the old slot until it is overwritten. indexPage is the document
     * page shown. position is the slot chosen for pre-rendering during a drag.
     */
    private int penSizePostion = 0, currentPosition = 0, indexPage = 0, position = 0;
    private int popWindowHeight, popWindowWidth, morePopWindowHeight, morePopWindowWidth;
    /**
     * advance allows one pre-render per drag and is restored at scroll state 0. isPreRender is
     * false after the window was rebased, which forces a render in onPageSelected. isPrased
     * records that a drag pre-rendered a page. addViewShowing makes dispatchTouchEvent swallow
     * touches outside menu. takePhotoFlag sends the next image insertion to the camera.
     */
    private boolean advance = true, moveRight, moveLeft, isPreRender = true, isPrased = false, addViewShowing, takePhotoFlag;
    /**
     * positionOffsetPixels from the previous onPageScrolled call. Comparing the new value with it
     * gives the drag direction. A zero value skips detection, so the first callback of a drag only
     * records the offset.
     */
    private int lastValue = 0;
    private LinearLayout llMore, llShareWechat, llShareQQ, llShareMore, llShareMail, llDeletePage, llAddNew;
    private Dialog dialog, shareDialog, sendDialog;
    /**
     * Display size captured once in onCreate. getViewHeight reads deviceHeight in portrait and
     * deviceWidth in landscape. viewHeight stays 0 until it has been measured, and
     * parseCurPDFBitmap waits on that.
     */
    private int deviceWidth, deviceHeight, viewHeight;
    private TextView tvFileName;
    private RelativeLayout rlCommentTitle;
    private static String unlockCode;
    private static String license_id;
    private List<GraphicsImage> addSignImages = new ArrayList<>();
    /**
     * Three layers of the pen-size seek bar thumb: a grey ring, a white disc, and a dot in the pen
     * colour. The last layer is replaced each time the colour or size changes.
     */
    private Drawable[] array = new Drawable[3];
    /**
     * Inset in pixels for the coloured dot layer. A larger inset gives a smaller dot, so thin pens
     * get 11dp and the thickest gets 3dp.
     */
    private int size = 1;
    /**
     * One third of the display height, taken in onCreate.
     */
    private int keyHeight = 0;
    private View menu;
    private RelativeLayout rlSendCancel, rlSendContacts, rlSendShare;
    private RelativeLayout rlComment;
    private String pdfPath;//pdf原始路径
    private RelativeLayout rlSignTip;
    private TextView tvSignTip;
    private RelativeLayout rlRoot;
    /**
     * Each call to changeAllReadModeOrNot flips this flag. When it is true, the next call shows
     * the title and edit bars, and when it is false the next call hides them.
     */
    private boolean isAllRead = true;
    private File tempFile;
    private Context mContext;
    private WellSign.SignCallback callback;
    private String takePhotoUUId;
    /**
     * Request codes for onActivityResult. Album picks, camera shots and edited photos all end in
     * the REQUEST_PICK_IMAGE branch. EXTRA_UUID carries the UUID of the placeholder GraphicsImage
     * out to the child activity and back, so the result fills the right graphic.
     */
    private static final int REQUEST_REPORT_BACK_KEY = 1;
    private static final int REQUEST_PICK_IMAGE = 2;
    private static final int REQUEST_EDIT_IMAGE = 3;
    public static final int REQUEST_ADDSIGN = 4;
    public static final int REQUEST_UNLOCK_SIGN = 8;
    public static final int REQUEST_UNLOCK_SEAL = 9;
    public static final int REQUEST_TAKE_PHOTO = 10;
    public static final String EXTRA_UUID = "extra_uuid";
    /**
     * Set by addNewPage. onExit uses it to reset the stored start page to 0, and onSend clears it.
     */
    private boolean addNewPage = false;
    private TranslateAnimation topToBottom;
    private TranslateAnimation bottomToTop;
    private String templateFilePath;
    private boolean newFileFlag = false;
    private ReaderButtonsOptions readerButtonsOptions;
    private ReaderNavbarOptions readerNavbarOptions;
    private Handler resultHandler;
    private BrushOptions brushOptions;
    private int subModel;
    private String waterMarkText;
    private Book book = null;
    /**
     * The eight pen thicknesses. Gear n (1..8) in BrushOptions and on the seek bar maps to index
     * n-1, and the seek bar progress for index i is i*14. For example, gear 4 is index 3,
     * thickness 17.0 and progress 42.
     */
    private float[] penSizes = {
            4.2f, 7.0f, 12.0f, 17.0f, 22.0f, 27.0f, 32.0f, 37.0f,
    };

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        // Sets up the layout, reads the launch extras, prepares the pager views and the first
        // page, then installs the page-change listener and the WellSign view hooks.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_note);
        sInstance = this;
        mContext = this;
        //获取手机屏幕宽高
        WindowManager wm = this.getWindowManager();
        Display display = wm.getDefaultDisplay();
        deviceWidth = display.getWidth();
        deviceHeight = display.getHeight();
        // One third of the display height, for example 640 on a 1920-pixel display.
        keyHeight = display.getHeight() / 3;
        Intent intent = getIntent();
        // Extras: the PDF path, whether new pages are copied from templateFilePath (copyFlag), and
        // newFileFlag.
        pdfPath = intent.getStringExtra("filepath");
        copyFlag = intent.getBooleanExtra("copyFlag", false);
        newFileFlag = intent.getBooleanExtra("newFileFlag", false);
        templateFilePath = intent.getStringExtra("templateFilePath");
        // Default slide animation from the view's own position down by its full height over 500
        // ms. changeAllReadModeOrNot replaces both animations on every call.
        topToBottom = new TranslateAnimation(
                Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f,
                Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 1.0f);
        topToBottom.setDuration(500);
        bottomToTop = new TranslateAnimation(
                Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f,
                Animation.RELATIVE_TO_SELF, 1.0f, Animation.RELATIVE_TO_SELF, 0.0f);
        bottomToTop.setDuration(500);
        // initView must run first. It loads the WellSign options, resultHandler and callback that
        // init() uses to report a license failure, and it finds tvFileName and llAddNew, which
        // init() writes to.
        initView();
        init();
        // An empty or missing document gets a PDF created at pdfPath before the pager is sized.
        if (pdfManager.getPageCount() == 0) {
            pdfManager.createPdf(pdfPath);
        }
        // Sizes the pager window. A document of five or more pages gets exactly five reusable
        // views, and a shorter one gets one view per page. For example, 12 pages give 5 views and
        // 3 pages give 3.
        if (pdfManager.getPageCount() >= 5) {
            for (int i = 0; i < 5; i++) {
                View v = LayoutInflater.from(this).inflate(R.layout.adapter_pager, null);
                HandWriterView handWriterView = v.findViewById(R.id.handWriterView);
                list_view.add(v);
                listHandWriterViews.add(handWriterView);
            }
        } else {
            for (int i = 0; i < pdfManager.getPageCount(); i++) {
                View v = LayoutInflater.from(this).inflate(R.layout.adapter_pager, null);
                HandWriterView handWriterView = v.findViewById(R.id.handWriterView);
                list_view.add(v);
                listHandWriterViews.add(handWriterView);
            }
        }
        adapter = new ViewPagerAdapter(list_view, book, listHandWriterViews);
        myViewPager.setAdapter(adapter);
        // With zero pages there is no view to bind, so the listeners and pen setup below are
        // skipped.
        if (listHandWriterViews.size() == 0) {
            return;
        }
        // Chooses the start page. A stored index of 0, or a one-view pager, renders page 1 in slot
        // 0 straight away. Otherwise slot 1 is used: indexPage is set one below the stored index,
        // and moveRight and init are set so that setCurrentItem(1) at the end of onCreate goes
        // through onPageSelected, which adds 1 back and renders. For example, a stored index of 3
        // becomes 2 here and 3 after selection, shown as "4/N".
        if (WellSign.getInstance(this).getIndexPage() == 0 || listHandWriterViews.size() == 1) {
            handWriterView = listHandWriterViews.get(0);
            String numberStr = "1" + "/" + pdfManager.getPageCount();
            // Only the part before "/" is coloured with redSpan, so in "1/12" only the current
            // page number is red.
            int length = numberStr.indexOf("/");
            SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder(numberStr);
            spannableStringBuilder.setSpan(redSpan, 0, length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            tvPageNumber.setText(spannableStringBuilder);
            pdfManager.setPageIndex(0);
            parseCurPDFBitmap(book.getPage(0), 0, 0, 1.0f, true, false, false, handWriterView);
        } else {
            handWriterView = listHandWriterViews.get(1);
            book.setCurrentPageNumber(WellSign.getInstance(this).getIndexPage() - 1);
            indexPage = WellSign.getInstance(this).getIndexPage() - 1;
            moveRight = true;
            init = true;
            isPreRender = false;
            // The label uses the stored index plus one, which matches indexPage after the
            // selection that follows.
            String firstPageIndex = WellSign.getInstance(this).getIndexPage() + 1 + "/" + pdfManager.getPageCount();
            int length = firstPageIndex.indexOf("/");
            SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder(firstPageIndex);
            spannableStringBuilder.setSpan(redSpan, 0, length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            tvPageNumber.setText(spannableStringBuilder);
            pdfManager.setPageIndex(WellSign.getInstance(this).getIndexPage());
        }
        handWriterView.setOnInputListener(this);
        handWriterView.setZoomCallback(getZoomCallback());
        // Puts the view in reading mode with move tool and paging on, then hides both bars.
        // onStart then calls changeAllReadModeOrNot with isAllRead still true, which slides the
        // bars back in.
        changeReadingModel();
        llEdit.setVisibility(View.GONE);
        rlTitle.setVisibility(View.GONE);
        initPen();

        myViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                // The first callback of each drag only records lastValue, because lastValue is 0
                // at that point.
                if (lastValue != 0) {
                    // A falling offset means the pager is heading for the previous slot, so the
                    // page to the left is pre-rendered.
                    if (lastValue > positionOffsetPixels) {
                        //递减，向右侧滑动
                        moveRight = false;
                        moveLeft = true;
                        // Neighbouring document page, held at 0 on the first page.
                        int currentIndex = indexPage - 1;
                        if (currentIndex < 0)
                            currentIndex = 0;
                        NoteActivity.this.position = NoteActivity.this.currentPosition - 1;
                        // Only the first movement of a drag pre-renders. advance becomes true
                        // again only at scroll state 0.
                        if (advance) {
                            advance = false;
                            // For documents of more than five pages, slot 0 is not pre-rendered.
                            // onPageSelected rebases the window when it reaches that edge.
                            if (NoteActivity.this.position <= 0 && pdfManager.getPageCount() > 5) {
                                NoteActivity.this.position = 0;
                                return;
                            }
                            if (NoteActivity.this.position < 0) {
                                NoteActivity.this.position = 0;
                                return;
                            }
                            if (NoteActivity.this.position < 0) {
                                NoteActivity.this.position = 0;
                            }
                            // The neighbour's view takes the current page's transformation so it
                            // keeps the same zoom and pan, then offsetXForPre positions it as the
                            // page to the left.
                            HandWriterView wrView = listHandWriterViews.get(NoteActivity.this.position);
                            wrView.setZoomCallback(getZoomCallback());
                            if (indexPage >= 0) {
                                //pre render ,page for left
                                pdfManager.setPageIndex(currentIndex);
                                if (wrView.getPage() == null) {
                                    wrView.setPage(book.getCurrentPage());
                                }
                                wrView.setToolbox(true);
                                wrView.setTransformation(book.getCurrentPage().transformation);
                                wrView.offsetXForPre();
                                // The Book's current page is switched to the neighbour only while
                                // rendering, and is restored to indexPage after the render has
                                // been started.
                                book.setCurrentPage(book.getPage(currentIndex));
                                // Marks that a neighbour was rendered during this drag, so
                                // onPageSelected can skip a second render and the idle handler
                                // knows a pre-render happened.
                                isPrased = true;
                                if (pdfManager.getPageCount() > 5) {
                                    // In a long document the very first page is not pre-rendered
                                    // from here.
                                    if (currentIndex != 0) {
                                        //不是第一个页面
                                        parseCurPDFBitmap(book.getCurrentPage(), 0, 0, 1.0f, true, false, false, wrView);
                                    }
                                } else {
                                    parseCurPDFBitmap(book.getCurrentPage(), 0, 0, 1.0f, true, false, false, wrView);
                                }
                                // Restores the visible page as the Book's current page, so strokes
                                // still go to it until the selection commits.
                                book.setCurrentPage(book.getPage(indexPage));
                                wrView.setToolType(Graphics.Tool.MOVE);
                            }
                        }
                    } else if (lastValue < positionOffsetPixels) {
                        //递增 向左侧滑动
                        moveRight = true;
                        moveLeft = false;
                        if (advance) {
                            advance = false;
                            //pre render ,page for right
                            int currentIndex = indexPage + 1;
                            // The neighbour index is held at the last page, and the slot is held
                            // at the last view.
                            if (currentIndex > pdfManager.getPageCount() - 1) {
                                currentIndex = pdfManager.getPageCount() - 1;
                            }
                            NoteActivity.this.position = NoteActivity.this.currentPosition + 1;
                            if (NoteActivity.this.position > listHandWriterViews.size() - 1) {
                                NoteActivity.this.position = listHandWriterViews.size() - 1;
                            }
                            // In a long document slot 4 is left alone during a drag.
                            // onPageSelected renders it after any rebase.
                            if (NoteActivity.this.position >= 4 && pdfManager.getPageCount() > 5) {
                                return;
                            }
                            if (NoteActivity.this.position > 4) {
                                return;
                            }
                            HandWriterView wrView = listHandWriterViews.get(NoteActivity.this.position);
                            wrView.setZoomCallback(getZoomCallback());
                            if (currentIndex <= pdfManager.getPageCount() - 1) {
                                pdfManager.setPageIndex(currentIndex);
                                if (wrView.getPage() == null) {
                                    wrView.setPage(book.getCurrentPage());
                                }
                                wrView.setToolbox(true);
                                wrView.setTransformation(book.getCurrentPage().transformation);
                                wrView.offsetXForNext();
                                // If the neighbour lies just past the Book's pages, nextPage
                                // appends a Book page, keeping the Book as long as the PDF.
                                if (currentIndex == book.pagesSize()) {
                                    book.setCurrentPage(nextPage());
                                } else {
                                    book.setCurrentPage(book.getPage(currentIndex));
                                }
                                isPrased = true;
                                if (pdfManager.getPageCount() > 5) {
                                    // In a long document the last page is not pre-rendered from
                                    // here.
                                    if (currentIndex != pdfManager.getPageCount() - 1) {
                                        //不是最后一个页面
                                        parseCurPDFBitmap(book.getCurrentPage(), 0, 0, 1.0f, true, false, false, wrView);
                                    }
                                } else {
                                    parseCurPDFBitmap(book.getCurrentPage(), 0, 0, 1.0f, true, false, false, wrView);
                                }
                                book.setCurrentPage(book.getPage(indexPage));
                                wrView.setToolType(Graphics.Tool.MOVE);
                            }
                        }
                    }
                }
                // Remembers the offset for the next direction check.
                lastValue = positionOffsetPixels;
            }

            @Override
            public void onPageSelected(int position) {
                Log.e("LKY", "onPageSelected" + position);
                // Direction comes from comparing slots. The old slot is still in currentPosition
                // here and is overwritten on the next line.
                if (currentPosition > position) {
                    moveLeft = true;
                    moveRight = false;
                } else if (currentPosition < position) {
                    moveLeft = false;
                    moveRight = true;
                }
                //这里的position是新选中的位置，currentPosition始终是老位置
                currentPosition = position;
                if (init) {
                    // Cleared before any setCurrentItem below, so the nested onPageSelected call
                    // that the rebase triggers returns at the init check.
                    init = false;
                    try {
                        // Stores the current pen settings before handWriterView moves to another
                        // slot's view. initPen reads them back for the new view.
                        saveSetting();
                        //更换手写板
                        handWriterView = listHandWriterViews.get(position);
                        handWriterView.setZoomCallback(getZoomCallback());
                        handWriterView.setOnInputListener(NoteActivity.this);
                        if (moveRight) {
                            // Advances the document page and clamps it to 0..pageCount-1.
                            indexPage += 1;
                            if (indexPage > pdfManager.getPageCount() - 1) {
                                indexPage = pdfManager.getPageCount() - 1;
                            }
                            if (indexPage < 0) {
                                indexPage = 0;
                            }
                            //更改页码文本
                            String numberStr = (indexPage + 1) + "/" + pdfManager.getPageCount();
                            int length = numberStr.indexOf("/");
                            SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder(numberStr);
                            spannableStringBuilder.setSpan(redSpan, 0, length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                            tvPageNumber.setText(spannableStringBuilder);
                            // Window rebase for long documents. Reaching the last page parks the
                            // view in slot 4. Arriving in slot 4 on any other page jumps without
                            // animation to slot 1, so there is room to keep swiping right. For
                            // example, with 10 pages, swiping from slot 3 to slot 4 onto page 6
                            // moves to slot 1. isPreRender is set to false because the view in the
                            // new slot was not pre-rendered.
                            if (pdfManager.getPageCount() > 5) {
                                if (indexPage == pdfManager.getPageCount() - 1) {
                                    //当前选中的是最后一个
                                    isPreRender = false;
                                    myViewPager.setCurrentItem(4, false);
                                    currentPosition = 4;
                                    handWriterView = listHandWriterViews.get(4);
                                    handWriterView.setZoomCallback(getZoomCallback());
                                    handWriterView.setOnInputListener(NoteActivity.this);
                                } else if (position == 4) {
                                    isPreRender = false;
                                    myViewPager.setCurrentItem(1, false);
                                    currentPosition = 1;
                                    handWriterView = listHandWriterViews.get(1);
                                    handWriterView.setZoomCallback(getZoomCallback());
                                    handWriterView.setOnInputListener(NoteActivity.this);
                                }
                            }
                            // Commits the move: PDFManager and the WellSign stored index follow
                            // indexPage, the view takes the Book page's transformation, and the
                            // Book page is appended if it does not exist yet.
                            if (indexPage <= pdfManager.getPageCount() - 1) {
                                pdfManager.setPageIndex(indexPage);
                                WellSign.getInstance(NoteActivity.this).setIndexPage(indexPage);
                                if (handWriterView.getPage() == null) {
                                    handWriterView.setPage(book.getCurrentPage());
                                }
                                handWriterView.setTransformation(book.getCurrentPage().transformation);
                                handWriterView.offsetXForNext();
                                if (indexPage == book.pagesSize()) {
                                    book.setCurrentPage(nextPage());
                                } else {
                                    book.setCurrentPage(book.getPage(indexPage));
                                }
                                // Renders here only when no drag pre-render happened or the window
                                // was rebased. Otherwise the pre-rendered bitmap is already in
                                // place.
                                if (!isPrased || !isPreRender) {
                                    isParsing = true;
                                    advance = false;
                                    parseCurPDFBitmap(book.getCurrentPage(), 0, 0, 1.0f, true, false, false, handWriterView);
                                }
                                handWriterView.setToolbox(true);
                                // Reapplies the stored pen to the newly bound view, then resets
                                // the flags for the next swipe.
                                initPen();
                                handWriterView.setToolType(Graphics.Tool.MOVE);
                                isPreRender = true;
                                isPrased = false;
                            }
                        } else if (moveLeft) {
                            // Mirror of the rightward branch. Moving back decrements indexPage and
                            // clamps it the same way.
                            indexPage -= 1;
                            if (indexPage > pdfManager.getPageCount() - 1) {
                                indexPage = pdfManager.getPageCount() - 1;
                            }
                            if (indexPage < 0) {
                                indexPage = 0;
                            }
                            //更改页码文本
                            String numberStr = (indexPage + 1) + "/" + pdfManager.getPageCount();
                            int length = numberStr.indexOf("/");
                            SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder(numberStr);
                            spannableStringBuilder.setSpan(redSpan, 0, length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                            tvPageNumber.setText(spannableStringBuilder);
                            // Rebase to the left in long documents: page 0 is shown in slot 0, and
                            // arriving in slot 0 on a later page jumps to slot 3 so there is room
                            // to keep swiping left.
                            if (pdfManager.getPageCount() > 5) {
                                if (indexPage == 0) {
                                    //当前选中的是第一个
                                    isPreRender = false;
                                    myViewPager.setCurrentItem(0, false);
                                    currentPosition = 0;
                                    handWriterView = listHandWriterViews.get(0);
                                    handWriterView.setZoomCallback(getZoomCallback());
                                    handWriterView.setOnInputListener(NoteActivity.this);
                                } else if (position == 0) {
                                    isPreRender = false;
                                    myViewPager.setCurrentItem(3, false);
                                    currentPosition = 3;
                                    handWriterView = listHandWriterViews.get(3);
                                    handWriterView.setZoomCallback(getZoomCallback());
                                    handWriterView.setOnInputListener(NoteActivity.this);
                                }
                            }
                            if (indexPage >= 0) {
                                pdfManager.setPageIndex(indexPage);
                                WellSign.getInstance(NoteActivity.this).setIndexPage(indexPage);
                                if (handWriterView.getPage() == null) {
                                    handWriterView.setPage(book.getCurrentPage());
                                }
                                handWriterView.setTransformation(book.getCurrentPage().transformation);
                                handWriterView.offsetXForPre();
                                book.setCurrentPage(book.getPage(indexPage));
                                if (!isPrased || !isPreRender) {
                                    isParsing = true;
                                    advance = false;
                                    parseCurPDFBitmap(book.getCurrentPage(), 0, 0, 1.0f, true, false, false, handWriterView);
                                }
                                handWriterView.setToolbox(true);
                                initPen();
                                handWriterView.setToolType(Graphics.Tool.MOVE);
                                isPreRender = true;
                                isPrased = false;
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        System.out.println("翻页这边有异常：" + e.toString());
                    }
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                // States 1 (dragging) and 2 (settling) arm onPageSelected. State 0 (idle) disarms
                // it and syncs everything to indexPage.
                if (state == 1 || state == 2) {
                    init = true;
                } else if (state == 0) {
                    /**
                     * When finished the page scroll,then init pdfmanager page index
                     * Used in calculation offset
                     * */
                    init = false;
                    // Brings PDFManager back to the visible page after pre-renders moved it,
                    // because offsets are calculated from this index.
                    pdfManager.setPageIndex(indexPage);
                    // Adding a page is only enabled while the last page is shown.
                    if (indexPage == pdfManager.getPageCount() - 1) {
                        llAddNew.setEnabled(true);
                    } else {
                        llAddNew.setEnabled(false);
                    }
                    if (isPreRender) {
                        if (indexPage >= pdfManager.getPageCount() - 1) {
                            indexPage = pdfManager.getPageCount() - 1;
                        }
                        if (indexPage < 0) {
                            indexPage = 0;
                        }
                        // Rebinds the visible slot's view. A slot past the end of the list is
                        // caught and the previous view is kept.
                        try {
                            handWriterView = listHandWriterViews.get(currentPosition);
                            handWriterView.setZoomCallback(getZoomCallback());
                            handWriterView.setToolbox(true);
                        } catch (IndexOutOfBoundsException e) {
                            e.printStackTrace();
                        }
                        book.setCurrentPage(book.getPage(indexPage));
                        Transformation transformation = book.getCurrentPage().transformation;
                        // isPrased is still set when a drag pre-rendered a neighbour but no
                        // selection committed it, for example when the pager snapped back. The
                        // visible page is then rendered again.
                        if (isPrased) {
                            isPrased = false;
                            parseCurPDFBitmap(book.getCurrentPage(), 0, 0, 1.0f, true, false, false, handWriterView);
                        }
                    }
                }
                // Only at idle is advance re-armed, so the next drag can pre-render again.
                if (state != 1) {
                    if (state == 0) {
                        isPrased = false;
                        advance = true;
                    }
                }
            }
        });
        // Deep start: selecting slot 1 runs onPageSelected with moveRight and init set, which
        // renders the stored page.
        if (init) {
            myViewPager.setCurrentItem(1, false);
        }
        // Hooks through which WellSign can force the bars to show (changeWrite sets isAllRead
        // before toggling) or close the document and this activity.
        WellSign.getInstance(mContext).setAddViewInterface(new WellSign.AddViewInterface() {
            @Override
            public void addView(View v) {

            }

            @Override
            public void removeView() {

            }

            @Override
            public void changeWrite() {
                isAllRead = true;
                changeAllReadModeOrNot();
            }

            @Override
            public void closeFile() {
                WellSign.getInstance(mContext).close();
                finish();
            }
        });
    }

    /**
     * Builds the callback each HandWriterView gets. Zoom state changes turn pager swiping on or
     * off, and read-state changes toggle the bars.
     */
    private HandWriterView.ZoomCallback getZoomCallback() {

        return new HandWriterView.ZoomCallback() {
            @Override
            public void onStatechanged(boolean isZoomed) {
                // Swiping is allowed only when the view reports true and no graphic is selected on
                // the Book's current page. A false report passes false straight to setScrollble.
                if (isZoomed) {
                    if (book.getCurrentPage().getChoosedPoint().size() > 0) {
                        myViewPager.setScrollble(false);
                    } else {
                        myViewPager.setScrollble(true);
                    }
                } else {
                    myViewPager.setScrollble(isZoomed);
                }
            }

            @Override
            public void onReadStatechanged() {
                changeAllReadModeOrNot();
            }

            @Override
            public void onScrawlModelChanged() {

            }
        };
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Runs after onCreate has hidden the bars. Because isAllRead starts true, the bars slide
        // in here.
        changeAllReadModeOrNot();
    }

    /**
     * Copies the embedding options held by the WellSign singleton. Any getter that returns null
     * leaves the matching field as it was, null on first creation. subModel is copied
     * unconditionally and decides whether the edit buttons get click listeners.
     */
    private void initUserParam() {
        if (WellSign.getInstance(mContext).getReaderButtonsOptions() != null) {
            readerButtonsOptions = WellSign.getInstance(mContext).getReaderButtonsOptions();
        }
        if (WellSign.getInstance(mContext).getReaderNavbarOptions() != null) {
            readerNavbarOptions = WellSign.getInstance(mContext).getReaderNavbarOptions();
        }
        if (WellSign.getInstance(mContext).getResultHandler() != null) {
            resultHandler = WellSign.getInstance(mContext).getResultHandler();
        }
        if (WellSign.getInstance(mContext).getBrushOptions() != null) {
            brushOptions = WellSign.getInstance(mContext).getBrushOptions();
        }
        if (WellSign.getInstance(mContext).callback != null) {
            setCallback(WellSign.getInstance(mContext).callback);
        }
        subModel = WellSign.getInstance(mContext).getSubModel();
        waterMarkText = WellSign.getWaterMarkText();
    }

    /**
     * Stores the callback. signOut on it reports outcomes such as (0) nothing written, (1)
     * written, (2) no write operation and (-1/-3) errors.
     */
    public void setCallback(WellSign.SignCallback callback) {
        this.callback = callback;
    }

    //初始化页面
    private void initView() {
        // Options are loaded first, because subModel and the colour options below depend on them.
        initUserParam();
        rlRoot = findViewById(R.id.rl_root);
        tvBack = findViewById(R.id.tv_back);
        tvBack.setOnClickListener(this);
        tvSend = findViewById(R.id.tv_send);
        tvSend.setOnClickListener(this);
        rlTitle = findViewById(R.id.rl_title);
        rlSignTip = findViewById(R.id.rl_sign_tip);
        rlSignTip.setOnClickListener(this);
        tvSignTip = findViewById(R.id.tv_sign_tip);
        imgClose = findViewById(R.id.img_close);
        imgClose.setOnClickListener(this);
        rlCommentTitle = findViewById(R.id.rl_comment_title);
        tvPageNumber = findViewById(R.id.tv_page_number);
        llEdit = findViewById(R.id.ll_edit);
        llSign = findViewById(R.id.ll_sign);
        llDate = findViewById(R.id.ll_date);
        llText = findViewById(R.id.ll_text);
        llComment = findViewById(R.id.ll_comment);
        rlComment = findViewById(R.id.rl_comment);
        ivDone = findViewById(R.id.iv_done);
        ivDone.setOnClickListener(this);
        imgEraser = findViewById(R.id.img_eraser);
        imgEraser.setOnClickListener(this);
        imgAllClear = findViewById(R.id.img_all_clear);
        imgAllClear.setOnClickListener(this);
        imgPenColor = findViewById(R.id.img_pen_color);
        imgPenColor.setOnClickListener(this);
        llPrePage = findViewById(R.id.ll_pre_page);
        llPrePage.setOnClickListener(this);
        llNextPage = findViewById(R.id.ll_next_page);
        llNextPage.setOnClickListener(this);
        llMore = findViewById(R.id.ll_more);
        llMore.setOnClickListener(this);
        tvFileName = findViewById(R.id.tv_file_name);
        tvFileName.setOnClickListener(this);
        llAddNew = findViewById(R.id.add);
        llDeletePage = findViewById(R.id.ll_delete_page);
        llDeletePage.setOnClickListener(this);
        llAlbum = findViewById(R.id.ll_album);
        llPhoto = findViewById(R.id.ll_photo);
        // Only subModel 0 wires the sign, date, text, comment, album and photo buttons. With any
        // other value those views stay visible but do nothing on click.
        if (subModel == 0) {
            llSign.setOnClickListener(this);
            llDate.setOnClickListener(this);
            llText.setOnClickListener(this);
            llComment.setOnClickListener(this);
            llAlbum.setOnClickListener(this);
            llPhoto.setOnClickListener(this);
        }
        userCustomSet();
    }

    /**
     * Applies the host's colours and opacities to the bars. Colour strings go through
     * Color.parseColor, so they must be "#RRGGBB" or "#AARRGGBB" or it throws
     * IllegalArgumentException. Opacity is a 0-100 value divided by 100, so 80 gives alpha 0.8,
     * and negative values are skipped.
     */
    private void userCustomSet() {
        if (readerNavbarOptions != null) {
            if (readerNavbarOptions.getBarColor() != null) {
                rlTitle.setBackgroundColor(Color.parseColor(readerNavbarOptions.getBarColor()));
                rlCommentTitle.setBackgroundColor(Color.parseColor(readerNavbarOptions.getBarColor()));
                rlSignTip.setBackgroundColor(Color.parseColor(readerNavbarOptions.getBarColor()));
                rlComment.setBackgroundColor(Color.parseColor(readerNavbarOptions.getBarColor()));
            }
            if (readerNavbarOptions.getBarOpacity() >= 0) {
                rlTitle.setAlpha(readerNavbarOptions.getBarOpacity() / 100f);
                rlCommentTitle.setAlpha(readerNavbarOptions.getBarOpacity() / 100f);
                rlSignTip.setAlpha(readerNavbarOptions.getBarOpacity() / 100f);
                rlComment.setAlpha(readerNavbarOptions.getBarOpacity() / 100f);
            }
        }
        if (readerButtonsOptions != null) {
            if (readerButtonsOptions.getBkColor() != null) {
                llEdit.setBackgroundColor(Color.parseColor(readerButtonsOptions.getBkColor()));
            }
            if (readerButtonsOptions.getBkOpacity() >= 0) {
                llEdit.setAlpha(readerButtonsOptions.getBkOpacity() / 100f);
            }
            // Comment and picture buttons follow the host's visibility switches. Button labels and
            // text colour are replaced only when the options provide them.
            if (readerButtonsOptions.isCommentBtnVisible()) {
                llComment.setVisibility(View.VISIBLE);
            } else {
                llComment.setVisibility(View.GONE);
            }
            if (readerButtonsOptions.isPicBtnVisible()) {
                llAlbum.setVisibility(View.VISIBLE);
            } else {
                llAlbum.setVisibility(View.GONE);
            }
            TextView tv_comment = findViewById(R.id.tv_comment_text);
            TextView tv_album = findViewById(R.id.tv_album_text);
            TextView tv_photo = findViewById(R.id.tv_photo_text);
            TextView tv_delete = findViewById(R.id.tv_delete_text);
            TextView tv_add = findViewById(R.id.tv_add_text);
            if (readerButtonsOptions.getTextColor() != null) {
                tv_comment.setTextColor(Color.parseColor(readerButtonsOptions.getTextColor()));
                tv_album.setTextColor(Color.parseColor(readerButtonsOptions.getTextColor()));
                tv_photo.setTextColor(Color.parseColor(readerButtonsOptions.getTextColor()));
                tv_delete.setTextColor(Color.parseColor(readerButtonsOptions.getTextColor()));
                tv_add.setTextColor(Color.parseColor(readerButtonsOptions.getTextColor()));
            }
            if (readerButtonsOptions.getCommentBtnText() != null) {
                tv_comment.setText(readerButtonsOptions.getCommentBtnText());
            }
            if (readerButtonsOptions.getPicBtnText() != null) {
                tv_album.setText(readerButtonsOptions.getPicBtnText());
            }
        }
    }

    //初始化数据
    private void init() {
        // The title is the name between the last "/" and the last ".", so
        // "/sdcard/docs/contract.pdf" shows "contract". A path whose last "." comes before its
        // last "/", or that has no "." at all, makes substring throw.
        String fileName = pdfPath.substring(pdfPath.lastIndexOf("/") + 1, pdfPath.lastIndexOf("."));
        tvFileName.setText(fileName);
        try {
            // A PDFException from the license check is reported as -1 through both resultHandler
            // and callback, then the activity finishes.
            pdfManager = PDFManager.getInstance(this, license_id, unlockCode);
        } catch (PDFException e) {
            e.printStackTrace();
            if (resultHandler != null) {
                Message message = new Message();
                message.obj = new ReturnResult(-1, "福昕授权码过期");
                resultHandler.sendMessage(message);
            }
            if (callback != null) {
                callback.signOut(-1, "福昕授权码过期");
            }
            finish();
        }
        pdfManager.loadPDF(pdfPath);
        pdfDocument = pdfManager.getDocument();
        myViewPager = findViewById(R.id.view_pager);
        list_view = new ArrayList<View>();
        listHandWriterViews = new ArrayList<>();
        // Runs on the main thread. Worker-thread results reach the views through this handler.
        mHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                // A render started with isClear ends here: the overlay is cleared, the Book is
                // marked saved and swiping is re-enabled.
                if (msg.what == CLEAR) {
                    handWriterView.clear();
                    book.markAsSaved();
                    myViewPager.setScrollble(true);
                }
                if (msg.what == 1001) {
                    InputMethodManager inputManager = (InputMethodManager)
                            getSystemService(Context.INPUT_METHOD_SERVICE);
                    inputManager.toggleSoftInput(0, 2);
                }
                // SUCCESS closes the loading dialog and maps msg.obj to a result: 0 becomes code 2
                // (no write operation) and 1 becomes code 1 (written). Without a callback the
                // activity closes WellSign and finishes here. With a callback, the host decides.
                if (msg.what == SUCCESS) {
                    Tip.closeLoadDialog();
                    int result = (int) msg.obj;
                    if (result == 0) {
                        if (resultHandler != null) {
                            Message message = new Message();
                            message.obj = new ReturnResult(2, "无写入操作");
                            resultHandler.sendMessage(message);
                        }
                        if (callback != null) {
                            callback.signOut(2, "无写入操作");
                        }
                    } else if (result == 1) {
                        if (resultHandler != null) {
                            Message message = new Message();
                            message.obj = new ReturnResult(1, "写入成功");
                            resultHandler.sendMessage(message);
                        }
                        if (callback != null) {
                            callback.signOut(1, "写入成功");
                        }
                    }
                    if (callback == null) {
                        WellSign.getInstance(mContext).close();
                        finish();
                    }
                }
                // FAILED closes the loading dialog and reports code -3 but keeps the activity
                // open.
                if (msg.what == FAILED) {
                    Tip.closeLoadDialog();
                    if (resultHandler != null) {
                        Message message = new Message();
                        message.obj = new ReturnResult(-3, "原文件写入失败");
                        resultHandler.sendMessage(message);
                    }
                    if (callback != null) {
                        callback.signOut(-3, "原文件写入失败");
                    }
                }
            }
        };
        Storage storage = new Storage(this);
        noteInfo = WellSign.getInstance(this).getNoteInfo2();
        // No stored NoteInfo means a first open. A new Book is created, its UUID is recorded
        // against pdfPath in WellSign, and pageCount-1 pages are appended. Otherwise the existing
        // Book is reopened by the stored UUID.
        if (noteInfo == null) {
            //首次创建
            book = new Book(storage, "new note");
            noteInfo = new NoteInfo(pdfPath, book.getUUID().toString());
            WellSign.getInstance(this).setNoteInfo2(noteInfo);
            for (int i = 1; i < pdfManager.getPageCount(); i++) {
                book.insertPageAtEnd();
            }
            book.setCurrentPageNumber(0);
        } else {
            book = new Book(storage, UUID.fromString(noteInfo.getNoteUUID()));
        }
        // Registers the Book as the current one on the shelf, and initialises the pen Hardware
        // singleton with this context.
        new Bookshelf(storage).setCurrentBook(book);
        Hardware.getInstance(this);
        handler = new Handler();
        // Colour used for the current page number in the "n/N" label.
        redSpan = new ForegroundColorSpan(getResources().getColor(R.color.red_selected));
        // Thumb layer 0: a 25dp ring drawn with a 3-pixel stroke. Layer 1: a 20dp white disc inset
        // by 1 pixel. Layer 2 is created by the pen settings code.
        PaintDrawable paintDrawable = new PaintDrawable(getResources().getColor(R.color.gray_white_bg));
        paintDrawable.getPaint().setStyle(Paint.Style.STROKE);//设置画笔为描边
        paintDrawable.getPaint().setStrokeWidth(3);//描边宽度
        paintDrawable.setCornerRadius(360);
        paintDrawable.setIntrinsicWidth(DensityUtil.dip2px(mContext, 25));
        paintDrawable.setIntrinsicHeight(DensityUtil.dip2px(mContext, 25));
        array[0] = paintDrawable;

        PaintDrawable paintDrawable2 = new PaintDrawable(getResources().getColor(R.color.white));
        paintDrawable2.setCornerRadius(360);
        paintDrawable2.setIntrinsicWidth(DensityUtil.dip2px(mContext, 20));
        paintDrawable2.setIntrinsicHeight(DensityUtil.dip2px(mContext, 20));
        array[1] = paintDrawable2;

        llAddNew.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                addNewPage();
            }
        });
        // The add-page button starts enabled only if the first shown page is the last one.
        if (indexPage == pdfManager.getPageCount() - 1) {
            llAddNew.setEnabled(true);
        } else {
            llAddNew.setEnabled(false);
        }
    }

    /**
     * Appends a page to both the Book and the PDF. With copyFlag the new PDF page is copied from
     * templateFilePath, otherwise a blank page is added.
     */
    private void addNewPage() {
        addNewPage = true;
        book.insertPageAtEnd();
        if (copyFlag) {
            pdfManager.copyPage(templateFilePath);
        } else {
            pdfManager.addPage();
        }
        // While the pager has fewer than five views, a view is added for the new page and the
        // pager animates one slot to the right. With five views it jumps to slot 3 and animates to
        // slot 4, so selecting the last slot triggers the window logic in onPageSelected.
        if (list_view.size() <= 4) {
            View v = LayoutInflater.from(this).inflate(R.layout.adapter_pager, null);
            HandWriterView handWriterView = v.findViewById(R.id.handWriterView);
            list_view.add(v);
            listHandWriterViews.add(handWriterView);
            adapter.notifyDataSetChanged();
            String numberStr = (pdfManager.getPageCount() - 1) + "/" + pdfManager.getPageCount();
            int length = numberStr.indexOf("/");
            SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder(numberStr);
            spannableStringBuilder.setSpan(redSpan, 0, length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            tvPageNumber.setText(spannableStringBuilder);
            myViewPager.setCurrentItem(currentPosition + 1, true);
        } else {
            myViewPager.setCurrentItem(3, false);
            myViewPager.setCurrentItem(4, true);
        }
    }

    /**
     * Measures the height available to a page after layout. Posting to the view defers the read
     * until the window frame is known. Portrait uses deviceHeight minus the frame top, so 1920
     * minus 72 gives 1848. Landscape uses deviceWidth minus the top and a 49dp bar, because both
     * sizes were captured in onCreate.
     */
    public void getViewHeight() {
        handWriterView.post(new Runnable() {
            @Override
            public void run() {
                Rect r = new Rect();
                NoteActivity.this.getWindow().getDecorView().getWindowVisibleDisplayFrame(r);
                if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
                    viewHeight = deviceHeight - (r.top);
                    pdfManager.setViewHeight(viewHeight);
                } else {
                    viewHeight = deviceWidth - (r.top) - BaseUtil.dip2px(NoteActivity.this, 49);
                    pdfManager.setViewHeight(viewHeight);
                }
            }
        });
    }

    /**
     * Renders a Book page's PDF bitmap into an overlay. isInit sets a full-page background and
     * binds the page. Otherwise the bitmap is a zoomed region applied with isOver. isClear ends by
     * clearing the overlay through mHandler. Input is stopped during the render and restarted
     * after it.
     */
    private void parseCurPDFBitmap(final Page page, final int startX, final int startY, final float mScale, final boolean isInit, final boolean isClear, final boolean isOver, final HandWriterView currentHandWriterView) {
        currentHandWriterView.stopInput();
        // The view records which page it was asked to show. Results are compared with this tag, so
        // a late render for a page the view has since left is dropped.
        currentHandWriterView.setPageIndex(book.getPageNumber(page));
        // Rendering needs viewHeight. Until it is measured, this measures it and retries the same
        // call every 50 ms.
        if (viewHeight == 0) {
            getViewHeight();
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    parseCurPDFBitmap(page, startX, startY, mScale, isInit, isClear, isOver, currentHandWriterView);
                }
            }, 50);
            return;
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                if (pdfManager.getDocument() == null) {
                    System.out.println("get到的document是null，返回了");
                    return;
                }
                Bitmap initBitmap;
                // Renders on a worker thread. A bitmap that comes back already recycled is
                // rendered once more.
                initBitmap = pdfManager.parseDraw(startX, startY, mScale, book.getPageNumber(page));
                if (initBitmap != null && initBitmap.isRecycled()) {
                    initBitmap = pdfManager.parseDraw(startX, startY, mScale, book.getPageNumber(page));
                }
                // A null bitmap is retried only while both the view and PDFManager still point at
                // this page. Otherwise the render is abandoned and isParsing is cleared.
                if (initBitmap == null) {
                    if (currentHandWriterView.getPageIndex() == book.getPageNumber(page) && book.getPageNumber(page) == pdfManager.getPageIndex()) {
                        parseCurPDFBitmap(page, startX, startY, mScale, isInit, isClear, isOver, currentHandWriterView);
                    } else {
                        isParsing = false;
                    }
                    Log.e("LKY", "解析的时候bitmap为空");
                    return;
                }
                if (currentHandWriterView.getPageIndex() != book.getPageNumber(page)) {
                    Log.e("LKY", "手写板的page和book对应的page不一样");
                    return;
                }
                // The palm shield is initialised only for unzoomed renders, using the bitmap's
                // height.
                if (mScale == 1) {
                    currentHandWriterView.initPalmShield(initBitmap.getHeight(), mContext);
                }
                if (isInit) {
                    currentHandWriterView.setPage(page);
                    currentHandWriterView.setInitBackground(initBitmap, mContext);
                } else {
                    currentHandWriterView.setPDFBackgroundBitmap(initBitmap, isOver);
                }
                currentHandWriterView.getPage().getPDFBackground().setViewHeight(viewHeight);
                if (isClear) {
                    Message message = new Message();
                    message.what = CLEAR;
                    mHandler.sendMessage(message);
                } else {
                    // View refresh and dialog work are posted to the main thread.
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (currentHandWriterView.getPage() == null) {
                                currentHandWriterView.setPage(book.getCurrentPage());
                            }
                            currentHandWriterView.refresh();
                            // If a graphic's tip dialog was open when a full render finished, it
                            // is closed and reopened for the first selected graphic, either as a
                            // text or an image tip.
                            if (isInit) {
                                if (null != dialog) {
                                    if (dialog.isShowing()) {
                                        dialog.dismiss();
                                        if (currentHandWriterView.getPage().getChoosedPoint().size() > 0) {
                                            GraphicsControlPoint graphicsControlPoint = currentHandWriterView.getPage().getChoosedPoint().get(0);
                                            if (graphicsControlPoint instanceof GraphicsEditText) {
                                                showTextTip(((GraphicsEditText) graphicsControlPoint));
                                            } else if (graphicsControlPoint instanceof GraphicsImage) {
                                                showImageTip(((GraphicsImage) graphicsControlPoint));
                                            }
                                        }
                                    }
                                }
                            }
                            isParsing = false;
                            // Unlocks orientation again. Inserting a signature or picture locked
                            // it to the current one.
                            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
                            // If the page's background was recycled by the time the refresh ran,
                            // the whole render is repeated.
                            if (page != null && page.getPDFBackground() != null
                                    && page.getPDFBackground().getInitBitmap() != null
                                    && page.getPDFBackground().getInitBitmap().isRecycled()) {
                                parseCurPDFBitmap(page, startX, startY, mScale, isInit, isClear, isOver, currentHandWriterView);
                            }
                        }
                    });
                }
                currentHandWriterView.startInput();
            }
        }).start();

    }

    /**
     * Applies pen colour and size to handWriterView. BrushOptions from the host override the saved
     * preferences. Preference defaults are gray and index 3 (17.0).
     */
    private void initPen() {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        handWriterView.loadSettings(prefs);
        int currentPenColor = prefs.getInt("pen_color", getResources().getColor(R.color.pen_gray_new));
        penSizePostion = prefs.getInt("pen_position", 3);
        if (brushOptions != null) {
            // The host gives gear 1..8, converted to an index, so gear 2 becomes index 1, which is
            // 7.0. A null default colour leaves the view's colour unchanged.
            penSizePostion = brushOptions.getCommentBrushGear() - 1;
            if (brushOptions.getCommentBrushDefaultColor() != null) {
                if (brushOptions.getCommentBrushDefaultColor() == BrushOptions.BrushColor.BlACK) {
                    setPenColor(getResources().getColor(R.color.pen_black_new));
                } else if (brushOptions.getCommentBrushDefaultColor() == BrushOptions.BrushColor.GRAY) {
                    setPenColor(getResources().getColor(R.color.pen_gray_new));
                } else if (brushOptions.getCommentBrushDefaultColor() == BrushOptions.BrushColor.RED) {
                    setPenColor(getResources().getColor(R.color.pen_red_new));
                } else if (brushOptions.getCommentBrushDefaultColor() == BrushOptions.BrushColor.BLUE) {
                    setPenColor(getResources().getColor(R.color.pen_blue_new));
                } else if (brushOptions.getCommentBrushDefaultColor() == BrushOptions.BrushColor.PURPLE) {
                    setPenColor(getResources().getColor(R.color.pen_violet_new));
                } else if (brushOptions.getCommentBrushDefaultColor() == BrushOptions.BrushColor.GREEN) {
                    setPenColor(getResources().getColor(R.color.pen_green_new));
                } else if (brushOptions.getCommentBrushDefaultColor() == BrushOptions.BrushColor.YELLOW) {
                    setPenColor(getResources().getColor(R.color.pen_orange_new));
                } else {
                    setPenColor(currentPenColor);
                }
            }
        } else {
            penSizePostion = prefs.getInt("pen_position", 3);
            setPenColor(currentPenColor);
        }
        // Indexes of 8 or more fall back to 3 so the penSizes lookup stays in range.
        if (penSizePostion >= 8) {
            penSizePostion = 3;
        }
        setPenThickness(penSizes[penSizePostion]);
    }

    /**
     * Keeps the nominal thickness on the view and draws with it scaled by initScale/scale of the
     * current page. For example, 12.0 with initScale 1.0 at zoom scale 2.0 draws at 6.0. An
     * initScale of 0 or an IndexOutOfBoundsException leaves the nominal value.
     */
    private void setPenThickness(float inittPenThickness) {
        handWriterView.setInitPenThickness(inittPenThickness);
        float penThickness = inittPenThickness;
        try {
            if (book.getCurrentPage().getInitScale() != 0) {
                penThickness = handWriterView.getInitPenThickness() * (book.getCurrentPage().getInitScale() / book.getCurrentPage().transformation.scale);
            }
        } catch (IndexOutOfBoundsException e) {

        }

        // Skips the set when the thickness is unchanged. setPenColor below does the same for
        // colour.
        if (penThickness == handWriterView.getPenThickness())
            return;
        handWriterView.setPenThickness(penThickness);
    }

    private void setPenColor(int penColor) {

        if (penColor == handWriterView.getPenColor())
            return;

        handWriterView.setPenColor(penColor);

    }

    /**
     * 批注模式 和 全文模式切换
     */
    private void changeAllReadModeOrNot() {
        // Showing: the title slides in from above and the edit bar from below, and the flag flips
        // to false. Hiding: both become GONE with slide-out animations, and the flag flips to
        // true.
        if (isAllRead) {
            //批注模式
            topToBottom = new TranslateAnimation(
                    Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f,
                    Animation.RELATIVE_TO_SELF, -1.0f, Animation.RELATIVE_TO_SELF, 0.0f);
            topToBottom.setDuration(500);
            bottomToTop = new TranslateAnimation(
                    Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f,
                    Animation.RELATIVE_TO_SELF, 1.0f, Animation.RELATIVE_TO_SELF, 0.0f);
            bottomToTop.setDuration(500);
            rlTitle.setVisibility(View.VISIBLE);
            rlTitle.setAnimation(topToBottom);
            llEdit.setVisibility(View.VISIBLE);
            llEdit.setAnimation(bottomToTop);
            isAllRead = false;

        } else {
            //全文模式
            topToBottom = new TranslateAnimation(
                    Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f,
                    Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 1.0f);
            topToBottom.setDuration(500);
            bottomToTop = new TranslateAnimation(
                    Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f,
                    Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, -1.0f);
            bottomToTop.setDuration(500);
            rlTitle.setVisibility(View.GONE);
            llEdit.setVisibility(View.GONE);
            rlTitle.setAnimation(bottomToTop);
            llEdit.setAnimation(topToBottom);
            isAllRead = true;
        }
    }


    /**
     * Reading mode: title and edit bars visible, comment bars hidden, input stopped, move tool and
     * swiping on. Saving on the tool box is turned off.
     */
    private void changeReadingModel() {
        handWriterView.setToolbox(true);
        handWriterView.getToolBox().setSave(false);
        if (getResources().getConfiguration().orientation != Configuration.ORIENTATION_LANDSCAPE) {
            rlTitle.setVisibility(View.VISIBLE);
        }
        rlTitle.setVisibility(View.VISIBLE);
        llEdit.setVisibility(View.VISIBLE);
        rlCommentTitle.setVisibility(View.GONE);
        rlComment.setVisibility(View.GONE);
        handWriterView.stopInput();
        handWriterView.setToolType(Graphics.Tool.MOVE);
        myViewPager.setScrollble(true);
    }

    /**
     * Comment mode: the comment bars replace the normal ones, the fountain pen draws, and swiping
     * is off so strokes are not taken as page swipes.
     */
    private void changeCommentModel() {
        handWriterView.getToolBox().setSave(false);
        rlTitle.setVisibility(View.GONE);
        llEdit.setVisibility(View.GONE);
        rlCommentTitle.setVisibility(View.VISIBLE);
        rlComment.setVisibility(View.VISIBLE);
        handWriterView.startInput();
        handWriterView.setToolType(Graphics.Tool.FOUNTAINPEN);
        myViewPager.setScrollble(false);
    }


    /**
     * Returns the Book page after the current one. When PDFManager's index is the Book's last
     * page, a page is appended instead, so the Book grows to follow the PDF.
     */
    private Page nextPage() {
        Log.e("当前PDF页码", String.valueOf(pdfManager.getPageIndex()));
        if (book.isLastPage(pdfManager.getPageIndex())) {
            return book.insertPageAtEnd();
        } else {
            return book.nextPage();
        }
    }

    //保存画笔设置
    private void saveSetting() {
        try {
            SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(this).edit();
            if (handWriterView == null || handWriterView.getToolType() == null) {
                return;
            }
            editor.putInt("pen_type", handWriterView.getToolType().ordinal());
            editor.putInt("pen_color", handWriterView.getPenColor());
            editor.putInt("pen_position", penSizePostion);
            editor.commit();
        } catch (Exception e) {

        }
    }

    /**
     * Turns a saved handwritten signature into page strokes. The JSON file "<jsonPath>.txt" under
     * the addsigndata folder holds "bornRectSize" as "W,H" and "lineArray" items with a "color"
     * and a "gridArray". Each grid entry becomes one GraphicsLine, fitted into the placed
     * GraphicsImage's box and rotated by its degree.
     */
    private void savaStroke(String jsonPath, GraphicsImage addsign, Page page) {
        int viewWidth = handWriterView.getWidth();
        Transformation transformationOfCurrentPage = page.getTransform();
        // Page scale per screen pixel. For example, a transformation scale of 1080 on a 1080-pixel
        // view gives 1.0.
        float currentPageScale = transformationOfCurrentPage.scale / viewWidth;
        float offset_x = transformationOfCurrentPage.offset_x;
        float offset_y = transformationOfCurrentPage.offset_y;
        float degree = addsign.getDegree();
        handWriterView.startInput();
        StringBuffer returnMessage = new StringBuffer();
        String filePathAndName = "/storage/emulated/0/wellsign/addsigndata/" + jsonPath + ".txt";
        File file = new File(filePathAndName);
        try {
            FileReader fis;
            fis = new FileReader(file);
            BufferedReader br = new BufferedReader(fis);
            // An unreadable or missing file leaves the buffer empty. The JSON parse below then
            // throws JSONException, which is caught, and no strokes are added.
            String temp = "";
            while ((temp = br.readLine()) != null) {
                returnMessage.append(temp);
            }
            br.close();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            System.out.println("读取文件发生异常:" + e.toString());
        } catch (IOException e) {
            e.printStackTrace();
            System.out.println("读取文件发生异常：" + e.toString());
        }

        try {
            String result = returnMessage.toString();
            JSONObject jo = new JSONObject(result);
            JSONArray jsonArray = jo.getJSONArray("lineArray");
            String rectSize = jo.optString("bornRectSize");
            String[] split_rectSize = rectSize.split(",");
            float bornRectSize_H = Float.parseFloat(split_rectSize[1]);
            float bornRectSize_W = Float.parseFloat(split_rectSize[0]);
            // Factor from template units to page units. An image 200 pixels high over a template
            // 400 high at page scale 1.0 gives 0.5.
            float scale = addsign.getImageHeight() / bornRectSize_H / currentPageScale;
            GraphicsControlPoint.ControlPoint controlPointCenter = addsign.getCenterPoint();
            // Top-left corner of the scaled template in page coordinates: the image centre mapped
            // into the page, minus half the scaled template size. A 400x400 template at 0.5 around
            // page centre (500, 700) starts at (400, 600).
            float oX = (controlPointCenter.screenX() - transformationOfCurrentPage.offset_x) / currentPageScale - Float.parseFloat(split_rectSize[0]) / 2 * scale;
            float oY = (controlPointCenter.screenY() - transformationOfCurrentPage.offset_y) / currentPageScale - Float.parseFloat(split_rectSize[1]) / 2 * scale;
            Matrix matrix = new Matrix();
            // Points are rotated about the template centre before scaling, so the strokes follow
            // the image's rotation.
            matrix.setRotate(degree, Float.parseFloat(split_rectSize[0]) / 2, Float.parseFloat(split_rectSize[1]) / 2);
            LinkedList<GraphicsLine> graphicsLines = new LinkedList<>();
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject object = jsonArray.optJSONObject(i);
                JSONArray gridArray = object.optJSONArray("gridArray");
                String colors = object.optString("color");
                // "color" is read as "0x" plus six hex digits. "0x1A2B3C" gives red 26, green 43
                // and blue 60.
                String char0 = colors.replace("0x", "");
                String r = char0.substring(0, 2);
                String g = char0.substring(2, 4);
                String b = char0.substring(4, 6);
                int myColor = Color.rgb(Integer.parseInt(r, 16), Integer.parseInt(g, 16), Integer.parseInt(b, 16));
                for (int j = 0; j < gridArray.length(); j++) {
                    List<SignTemplate> grids = new ArrayList<SignTemplate>();//存放手写签的数据
                    //坐标值
                    String[] grid = gridArray.getString(j).split("[)]");
                    for (int k = 0; k < grid.length; k++) {
                        grid[k] = grid[k].replace("(", "");
                        String[] gridArr = grid[k].split(",");
                        float arraysX = Float.parseFloat(gridArr[0]);
                        float arraysY = Float.parseFloat(gridArr[1]);
                        SignTemplate template = new SignTemplate(arraysX, arraysY);
                        grids.add(template);
                    }
                    float[] f1 = {grids.get(0).getX(), grids.get(0).getY()};
                    matrix.mapPoints(f1);
                    float[] f2 = {grids.get(1).getX(), grids.get(1).getY()};
                    matrix.mapPoints(f2);
                    float[] f3 = {grids.get(2).getX(), grids.get(2).getY()};
                    matrix.mapPoints(f3);
                    float[] f4 = {grids.get(3).getX(), grids.get(3).getY()};
                    matrix.mapPoints(f4);
                    float[] f5 = {grids.get(4).getX(), grids.get(4).getY()};
                    matrix.mapPoints(f5);
                    float[] f6 = {grids.get(5).getX(), grids.get(5).getY()};
                    matrix.mapPoints(f6);
                    float[] f7 = {grids.get(6).getX(), grids.get(6).getY()};
                    matrix.mapPoints(f7);
                    float[] f8 = {grids.get(7).getX(), grids.get(7).getY()};
                    matrix.mapPoints(f8);
                    float[] f9 = {grids.get(8).getX(), grids.get(8).getY()};
                    matrix.mapPoints(f9);
                    float[] f10 = {grids.get(9).getX(), grids.get(9).getY()};
                    matrix.mapPoints(f10);
                    float[] f11 = {grids.get(10).getX(), grids.get(10).getY()};
                    matrix.mapPoints(f11);
                    float[] f12 = {grids.get(11).getX(), grids.get(11).getY()};
                    matrix.mapPoints(f12);
                    // Each rotated point is scaled and offset into page coordinates, so template
                    // point (100, 40) with scale 0.5 and origin (400, 600) lands at (450, 620).
                    float x1 = (f1[0] * scale + oX);
                    float y1 = (f1[1] * scale + oY);
                    float x2 = (f2[0] * scale + oX);
                    float y2 = (f2[1] * scale + oY);
                    float x3 = (f3[0] * scale + oX);
                    float y3 = (f3[1] * scale + oY);
                    float x4 = (f4[0] * scale + oX);
                    float y4 = (f4[1] * scale + oY);
                    float x5 = (f5[0] * scale + oX);
                    float y5 = (f5[1] * scale + oY);
                    float x6 = (f6[0] * scale + oX);
                    float y6 = (f6[1] * scale + oY);
                    float x7 = (f7[0] * scale + oX);
                    float y7 = (f7[1] * scale + oY);
                    float x8 = (f8[0] * scale + oX);
                    float y8 = (f8[1] * scale + oY);
                    float x9 = (f9[0] * scale + oX);
                    float y9 = (f9[1] * scale + oY);
                    float x10 = (f10[0] * scale + oX);
                    float y10 = (f10[1] * scale + oY);
                    float x11 = (f11[0] * scale + oX);
                    float y11 = (f11[1] * scale + oY);
                    float x12 = (f12[0] * scale + oX);
                    float y12 = (f12[1] * scale + oY);
                    // The new line takes the current pen thickness and the current page's
                    // initScale, and copies hasSetted from the placed image.
                    float currentPenSize = handWriterView.getPenThickness();
                    float newCreatePageInitScale = book.getCurrentPage().getInitScale();
                    GraphicsLine graphicsLine = new GraphicsLine(
                            x1, y1,
                            x2, y2,
                            x3, y3,
                            x4, y4,
                            x5, y5,
                            x6, y6,
                            x7, y7,
                            x8, y8,
                            x9, y9,
                            x10, y10,
                            x11, y11,
                            x12, y12,
                            currentPenSize, myColor, newCreatePageInitScale);
                    graphicsLine.hasSetted = addsign.hasSetted;
                    graphicsLines.add(graphicsLine);
                }
            }
            page.lineArt.addAll(graphicsLines);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Taken from the launch intent. Decides whether addNewPage copies the template page or adds a
     * blank one.
     */
    private boolean copyFlag = false;

    @Override
    public void onClick(View v) {
        // Dispatches the toolbar and bar clicks by view id.
        int i = v.getId();
        if (i == R.id.tv_back) {
            // Leaving with pending solidification asks first. The first dialog listener saves
            // through onSend, and the second leaves through onExit. Without pending changes it
            // exits straight away.
            if (book.isNeedSolidfation()) {
                new HqIOSDialog(mContext).show("固化确认", getResources().getColor(R.color.black), "当前文件已修改，请确认是否固化", getResources().getColor(R.color.black), "提示：固化后笔迹将不可擦除", getResources().getColor(R.color.gray_white), "取消", getResources().getColor(R.color.gray_white), "确定", getResources().getColor(R.color.blue_ios)
                        , new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                onSend();
                            }
                        }, new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                onExit();
                            }
                        });
            } else onExit();
        } else if (i == R.id.tv_send) {
            onSend();
        } else if (i == R.id.ll_sign) {
            // Locks orientation to the current one while a signature is being placed, clears any
            // selection, shows the placement tip and arms the ADDSIGN tool with swiping off.
            // parseCurPDFBitmap unlocks orientation after the next render.
            if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
            } else {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
            }
            if (handWriterView.getPage() != null) {
                handWriterView.getPage().clearChoosedPoint();
            }
            handWriterView.refresh();
            rlSignTip.setVisibility(View.VISIBLE);
            tvSignTip.setText("点击你要插入签名的位置");
            handWriterView.getToolBox().setSave(true);
            handWriterView.setToolType(Graphics.Tool.ADDSIGN);
            myViewPager.setScrollble(false);
        } else if (i == R.id.ll_date) {
            if (handWriterView.getPage() != null) {
                handWriterView.getPage().clearChoosedPoint();
            }
            handWriterView.refresh();
            rlSignTip.setVisibility(View.VISIBLE);
            tvSignTip.setText("点击你要插入日期的位置");
            handWriterView.getToolBox().setSave(true);
            handWriterView.setToolType(Graphics.Tool.DATE);
            myViewPager.setScrollble(false);
        } else if (i == R.id.ll_comment) {
            if (handWriterView.getPage() != null) {
                handWriterView.getPage().clearChoosedPoint();
            }
            handWriterView.refresh();
            changeCommentModel();
        } else if (i == R.id.iv_done) {
            imgEraser.setImageResource(R.mipmap.icon_eraser_normal);
            imgPenColor.setImageResource(R.mipmap.icon_pen_selected);
            changeReadingModel();
        } else if (i == R.id.img_all_clear) {
            imgAllClear.setImageResource(R.mipmap.icon_all_clear_selected);
            imgEraser.setImageResource(R.mipmap.icon_eraser_normal);
            imgPenColor.setImageResource(R.mipmap.icon_pen_normal);
            new HqIOSDialog(mContext).show("清空批注？", getResources().getColor(R.color.black), "将清空此次写入的批注，且无法恢复", "取消", getResources().getColor(R.color.blue_ios), "确定", getResources().getColor(R.color.red_dialog), new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (handWriterView.getPage().getStrokeList().size() == 0) {
                        Toast.makeText(mContext, "页面暂无批注笔迹", Toast.LENGTH_SHORT).show();
                    } else {
                        handWriterView.getPage().clearAllStrokes();
                        handWriterView.refresh();
                    }
                    handWriterView.setToolType(Graphics.Tool.FOUNTAINPEN);
                    imgAllClear.setImageResource(R.mipmap.icon_all_clear_normal);
                    imgEraser.setImageResource(R.mipmap.icon_eraser_normal);
                    imgPenColor.setImageResource(R.mipmap.icon_pen_selected);

                }
            }, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (handWriterView.getToolType() == Graphics.Tool.FOUNTAINPEN) {
                        handWriterView.getToolBox().setSave(false);
                        imgAllClear.setImageResource(R.mipmap.icon_all_clear_normal);
                        imgEraser.setImageResource(R.mipmap.icon_eraser_normal);
                        imgPenColor.setImageResource(R.mipmap.icon_pen_selected);
                    }
                    if (handWriterView.getToolType() == Graphics.Tool.ERASER) {
                        handWriterView.getToolBox().setSave(false);
                        imgEraser.setImageResource(R.mipmap.icon_eraser_selected);
                        imgPenColor.setImageResource(R.mipmap.icon_pen_normal);
                        imgAllClear.setImageResource(R.mipmap.icon_all_clear_normal);
                    }
                }
            });

        } else if (i == R.id.img_eraser) {
            handWriterView.getToolBox().setSave(false);
            handWriterView.setToolType(Graphics.Tool.ERASER);
            imgEraser.setImageResource(R.mipmap.icon_eraser_selected);
            imgPenColor.setImageResource(R.mipmap.icon_pen_normal);
            imgAllClear.setImageResource(R.mipmap.icon_all_clear_normal);

        } else if (i == R.id.img_pen_color) {
            imgAllClear.setImageResource(R.mipmap.icon_all_clear_normal);
            imgEraser.setImageResource(R.mipmap.icon_eraser_normal);
            imgPenColor.setImageResource(R.mipmap.icon_pen_selected);
            if (handWriterView.getToolType() != Graphics.Tool.FOUNTAINPEN) {
                handWriterView.setToolType(Graphics.Tool.FOUNTAINPEN);
            } else {
                showPenSettingWindow();
            }
        } else if (i == R.id.ll_pre_page) {
            switchToPage(false);
        } else if (i == R.id.ll_next_page) {
            switchToPage(true);
        } else if (i == R.id.img_close) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
            rlSignTip.setVisibility(View.GONE);
            handWriterView.setToolType(Graphics.Tool.MOVE);
            myViewPager.setScrollble(true);

        } else if (i == R.id.ll_delete_page) {
            // A single-page document cannot lose its only page.
            if (pdfManager.getPageCount() == 1) {
                Toast.makeText(mContext, "已是最后一页，不可删除", Toast.LENGTH_SHORT).show();
                return;
            }
            // The page before the deleted one is kept as the target, held at 0 when the first page
            // is deleted.
            indexPage -= 1;
            if (indexPage <= 0) {
                //当删除第一页的时候，设置位置为0
                indexPage = 0;
            }
            int nextPosition;
            // Below six pages there is one view per page, so the deleted page's view is removed
            // too. With five fixed views the window is kept.
            if (pdfManager.getPageCount() < 6) {
                listHandWriterViews.remove(pdfManager.getPageIndex());
                list_view.remove(pdfManager.getPageIndex());
            }
            pdfManager.deletePage(0);
            book.deletePage();
            // Every view drops its bound page so stale Book pages are not drawn after the indexes
            // shift.
            for (HandWriterView hw : listHandWriterViews) {
                hw.cleanPage();
            }
            // Picks the slot to show from PDFManager's page index after the deletion: index mod 3.
            // A result of 0 becomes 3 when indexPage equals that index and it is not page 0, and
            // it becomes 4 when that index is the last page of a document of at least five pages.
            // For example, index 6 with indexPage 6 gives slot 3.
            nextPosition = pdfManager.getPageIndex() % 3;
            if (nextPosition == 0 && indexPage == pdfManager.getPageIndex()) {
                if (pdfManager.getPageIndex() != 0) {
                    nextPosition = 3;
                }
            }
            if (pdfManager.getPageCount() == (pdfManager.getPageIndex() + 1) && pdfManager.getPageCount() >= 5) {
                nextPosition = 4;
            }
            // Setting the adapter again rebuilds the pager's pages, then the chosen slot is shown
            // without animation and rendered.
            myViewPager.setAdapter(adapter);
            myViewPager.setCurrentItem(nextPosition, false);
            handWriterView = listHandWriterViews.get(nextPosition);
            String numberStr = (pdfManager.getPageIndex() + 1) + "/" + pdfManager.getPageCount();
            int length = numberStr.indexOf("/");
            SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder(numberStr);
            spannableStringBuilder.setSpan(redSpan, 0, length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            tvPageNumber.setText(spannableStringBuilder);
            parseCurPDFBitmap(book.getCurrentPage(), 0, 0, 1.0f, true, false, false, handWriterView);
            changeReadingModel();
            // Brings indexPage, position and currentPosition back in line with the Book and the
            // new slot, so the next swipe starts from the right place.
            indexPage = book.getCurrentPageNumber();
            position = nextPosition - 1;
            if (position <= 0) {
                position = 0;
            }
            currentPosition = nextPosition;

        } else if (i == R.id.ll_album) {
            // Locks orientation, switches to the IMAGE tool with swiping off, and adds a
            // placeholder image at the centre of the page. dealInsertImage then fetches its
            // content.
            if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
            } else {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
            }
            handWriterView.getToolBox().setSave(false);
            handWriterView.setToolType(Graphics.Tool.IMAGE);
            myViewPager.setScrollble(false);
            final Page page = handWriterView.getPage();
            GraphicsImage graphics = new GraphicsImage(page.getTransform(), page.getPageRectF().centerX(), page.getPageRectF().centerY());
            handWriterView.add(graphics);
            dealInsertImage(graphics);

        } else if (i == R.id.ll_photo) {
            // Same as the album button, but takePhotoFlag sends the placeholder to the camera
            // instead of the album picker.
            takePhotoFlag = true;
            if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
            } else {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
            }
            handWriterView.getToolBox().setSave(false);
            handWriterView.setToolType(Graphics.Tool.IMAGE);
            myViewPager.setScrollble(false);
            final Page page = handWriterView.getPage();
            GraphicsImage graphics = new GraphicsImage(page.getTransform(), page.getPageRectF().centerX(), page.getPageRectF().centerY());
            handWriterView.add(graphics);
            dealInsertImage(graphics);
        }
    }

    /**
     * Starts the activity that supplies content for a placeholder graphic, passing its UUID in
     * EXTRA_UUID. For ADDSIGN, an empty addsigndata folder opens AddSignActivity to draw a first
     * signature, otherwise SignManageActivity to choose one. For IMAGE, the camera or the album
     * picker is used.
     */
    private void dealInsertImage(GraphicsImage bkgrnd) {
        if (handWriterView.getToolType() == Graphics.Tool.ADDSIGN) {
            bkgrnd.setIsAddsign(true);
            File addSignRootPath = new File("/storage/emulated/0/wellsign/addsigndata");
            if (!addSignRootPath.exists()) {
                addSignRootPath.mkdirs();
            }
            if (FileUtil.loadFileList("/storage/emulated/0/wellsign/addsigndata").size() == 0) {
                Intent intent = new Intent(this, AddSignActivity.class);
                intent.putExtra(EXTRA_UUID, bkgrnd.getUuid().toString());
                startActivityForResult(intent, REQUEST_ADDSIGN);
            } else {
                Intent intent = new Intent(this, SignManageActivity.class);
                intent.putExtra(EXTRA_UUID, bkgrnd.getUuid().toString());
                startActivityForResult(intent, REQUEST_ADDSIGN);
            }
        } else if (handWriterView.getToolType() != Graphics.Tool.SEAL
                && handWriterView.getToolType() == Graphics.Tool.IMAGE) {
            if (takePhotoFlag) {
                takePhotoFlag = false;
                takePhotoUUId = bkgrnd.getUuid().toString();
                dealTakePhoto();
            } else {
                bkgrnd.setIsAddsign(false);
                Intent intent = new Intent(this, PhotoAlbumForSealActivity.class);
                intent.putExtra(EXTRA_UUID, bkgrnd.getUuid().toString());
                intent.putExtra("addseal", false);
                startActivityForResult(intent, REQUEST_PICK_IMAGE);
            }
        }
        // Re-installs the zoom callback and keeps swiping off while the placeholder is being
        // filled.
        handWriterView.setZoomCallback(getZoomCallback());
        myViewPager.setScrollble(false);
    }

    /**
     * Toolbar page buttons. Next on the last page appends a blank page, otherwise it animates one
     * slot right. Previous on the first page only shows a toast. In both cases init is set so
     * onPageSelected commits the move, and the pen is selected.
     */
    private void switchToPage(boolean next) {
        imgAllClear.setImageResource(R.mipmap.icon_all_clear_normal);
        imgEraser.setImageResource(R.mipmap.icon_eraser_normal);
        imgPenColor.setImageResource(R.mipmap.icon_pen_selected);
        if (next) {
            if (indexPage == pdfManager.getPageCount() - 1) {
                Toast.makeText(mContext, "已经到最后一页了,新增空白页", Toast.LENGTH_SHORT).show();
                addNewPage();
            } else {
                myViewPager.setCurrentItem(currentPosition + 1, true);
            }

            init = true;
            handWriterView.setToolType(Graphics.Tool.FOUNTAINPEN);
        } else {
            if (indexPage == 0) {
                Toast.makeText(mContext, "当前为第一页", Toast.LENGTH_SHORT).show();
                return;
            }
            init = true;
            myViewPager.setCurrentItem(currentPosition - 1, true);
            handWriterView.setToolType(Graphics.Tool.FOUNTAINPEN);
        }
    }

    @Override
    public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {

    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // While the add menu is showing, touches outside its visible area are consumed and go no
        // further.
        if (addViewShowing) {
            Rect rect = new Rect();
            menu.getGlobalVisibleRect(rect);
            if (!rect.contains((int) ev.getX(), (int) ev.getY())) {
                return true;
            }
        }
        // Any touch dismisses the pen settings, video popup and tip dialog and still reaches the
        // views.
        if (penSettingWindow != null) {
            if (penSettingWindow.isShowing()) {
                penSettingWindow.dismiss();
            }
        }
        if (videoWindow != null) {
            if (videoWindow.isShowing()) {
                videoWindow.dismiss();
            }
        }
        if (dialog != null) {
            if (dialog.isShowing()) {
                dialog.dismiss();
            }
        }
        // A touch that closes the more popup returns false without being dispatched, so it does
        // not also act on the page.
        if (moreWindow != null) {
            if (moreWindow.isShowing()) {
                moreWindow.dismiss();
                return false;
            }
        }
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public void remove(Page page, Graphics graphics) {
        if (page != handWriterView.getPage()) {
            book.setCurrentPage(page);
        }
        handWriterView.remove(graphics);
    }

    @Override
    public void remove(Page page, LinkedList<Stroke> strokelist) {
        if (page != handWriterView.getPage()) {
            Assert.assertTrue("page not in book", book.getPages().contains(page));
            book.setCurrentPage(page);
        }
        handWriterView.remove(strokelist);
    }

    @Override
    public void add(Page page, LinkedList<Stroke> strokelist) {
        if (page != handWriterView.getPage()) {
            Assert.assertTrue("page not in book", book.getPages().contains(page));
            book.setCurrentPage(page);
        }
        handWriterView.add(strokelist);
    }

    @Override
    public void add(Page page, Graphics graphics) {
        if (page != handWriterView.getPage()) {
            Assert.assertTrue("page not in book", book.getPages().contains(page));
            book.setCurrentPage(page);
        }
        handWriterView.add(graphics);
    }

    @Override
    public void add(Page page, int index) {
        // Inserts a page into the Book at the given index.
        book.addPage(page, index);
    }

    @Override
    public void remove(Page page, int index) {

    }


    /**
     * Opens the system camera for a picture. The shot is written to "seal.png" in external storage
     * through the app's FileProvider, and the result arrives as REQUEST_TAKE_PHOTO. If the camera
     * check fails, only a toast is shown. Glide's bitmap pool is emptied to free memory for the
     * camera.
     */
    private void dealTakePhoto() {
        File fileRoot = new File("/storage/emulated/0/wellsign/cache/seal");
        if (!fileRoot.exists()) {
            fileRoot.mkdirs();
        }
        if (BaseUtil.checkCameraEnable()) {
            Intent intent = new Intent();
            // 指定开启系统相机的Action
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            intent.setAction(MediaStore.ACTION_IMAGE_CAPTURE);
            String fileName = "seal.png";
            tempFile = new File(Environment.getExternalStorageDirectory(), fileName);
            tempFile.deleteOnExit();
            intent.putExtra(MediaStore.EXTRA_OUTPUT, FileProvider.getUriForFile(mContext, Constant.HQ_FILE_PROVIDER, tempFile));
            startActivityForResult(intent, REQUEST_TAKE_PHOTO);
            Glide.get(mContext).getBitmapPool().clearMemory();
        } else {
            Toast.makeText(mContext, "授权驳回，请您在权限管理中授予权限", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Returns the previous Book page, or the current one when already on the first page.
     */
    private Page prePage() {
        if (book.isFirstPage()) {
            return book.getCurrentPage();
        } else {
            return book.previousPage();
        }
    }

    @Override
    public boolean onNextPage(float velocityX) {
        int currentPageIndex = pdfManager.getPageIndex() + 1;
        if (currentPageIndex <= pdfManager.getPageCount() - 1) {
            //滑动的是下一页
            handWriterView.offsetXForNext();
            Page next = nextPage();
            pdfManager.setPageIndex(currentPageIndex);
            parseCurPDFBitmap(next, 0, 0, 1.0f, true, false, false, handWriterView);
            return true;
        } else {
            // 到达最后一页
            int currentIndex = pdfManager.getPageCount() - 1;
            pdfManager.setPageIndex(currentIndex);
            return false;
        }
    }

    @Override
    public boolean onPrePage(float velocityX) {
        int currentPageIndex = pdfManager.getPageIndex() - 1;
        if (currentPageIndex >= 0) {
            handWriterView.offsetXForPre();
            pdfManager.setPageIndex(currentPageIndex);
            parseCurPDFBitmap(prePage(), 0, 0, 1.0f, true, false, false, handWriterView);
            return true;
        } else {
            pdfManager.setPageIndex(0);
            return false;
        }
    }

    /**
     * Called after zoom or pan. A recycled background is always rendered again. In portrait, a
     * scale (radius) of 1 or less counts as unzoomed: a full-page render happens only if the page
     * is offset. Larger values render the visible region at that scale as an overlay.
     */
    @Override
    public void onParsePDFBitmap(int startX, int startY, final float radius, boolean isMove) {
        if (book.getCurrentPage().getPDFBackground() != null
                && book.getCurrentPage().getPDFBackground().getInitBitmap() != null
                && book.getCurrentPage().getPDFBackground().getInitBitmap().isRecycled()) {
            parseCurPDFBitmap(book.getCurrentPage(), 0, 0, 1.0f, true, false, false, handWriterView);
        }
        // In landscape only the recycled-bitmap check above runs.
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            if (radius <= 1) {
                if (book.getCurrentPage().transformation.offset_x != 0 || book.getCurrentPage().transformation.offset_y != 0) {
                    parseCurPDFBitmap(book.getCurrentPage(), 0, 0, 1.0f, true, false, false, handWriterView);
                }
            } else {
                parseCurPDFBitmap(book.getCurrentPage(), startX, startY, radius, false, false, isMove, handWriterView);
            }
        }
    }

    /**
     * Formats epoch milliseconds as "yyyy-MM-dd" in the default time zone. For example, 0 gives
     * "1970-01-01" in UTC.
     */
    public String stampToDate(long timestamp) {
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");
        Date date = new Date(timestamp);
        return simpleDateFormat.format(date);
    }

    //编辑文本
    @Override
    public void onEditTextListener(GraphicsEditText graphicsText) {
        // A text box being edited gets zoom and rotate handle icons, decoded as RGB_565 and scaled
        // to 70 percent, and swiping is disabled while it is edited.
        rlSignTip.setVisibility(View.GONE);
        BitmapFactory.Options opt = new BitmapFactory.Options();
        opt.inPreferredConfig = Bitmap.Config.RGB_565;
        opt.inPurgeable = true;
        opt.inInputShareable = true;
        //获取资源图片
        InputStream is = getResources().openRawResource(R.mipmap.icon_zoom);
        InputStream is1 = getResources().openRawResource(R.mipmap.icon_rotate);
        Bitmap bitmap = BitmapFactory.decodeStream(is, null, opt);
        Bitmap bitmap1 = BitmapFactory.decodeStream(is1, null, opt);
        try {
            is.close();
            is1.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        Matrix matrix = new Matrix();
        matrix.postScale(0.7f, 0.7f);
        Bitmap bitmap2 = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
        Bitmap bitmap3 = Bitmap.createBitmap(bitmap1, 0, 0, bitmap1.getWidth(), bitmap1.getHeight(), matrix, true);
        graphicsText.setBitmap(bitmap2, bitmap3);
        handWriterView.setZoomCallback(getZoomCallback());
        myViewPager.setScrollble(false);
    }

    @Override
    public void onShowTextViewListener(GraphicsEditText graphicsText) {
        // Handle icons are decoded only when the text box has none yet. Here they are used at full
        // size, then the delete tip is shown.
        if (graphicsText.getZommBitmap() == null || graphicsText.getRotateBitmap() == null) {
            BitmapFactory.Options opt = new BitmapFactory.Options();
            opt.inPreferredConfig = Bitmap.Config.RGB_565;
            opt.inPurgeable = true;
            opt.inInputShareable = true;
            //获取资源图片
            InputStream is = getResources().openRawResource(R.mipmap.icon_zoom);
            InputStream is1 = getResources().openRawResource(R.mipmap.icon_rotate);
            Bitmap bitmap1 = BitmapFactory.decodeStream(is, null, opt);
            Bitmap bitmap2 = BitmapFactory.decodeStream(is1, null, opt);
            try {
                is.close();
                is1.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
            graphicsText.setBitmap(bitmap1, bitmap2);
        }
        showTextTip(graphicsText);
    }

    /**
     * Shows the image's floating menu above the image when there is room, otherwise below it.
     * There is room when the image's top plus 20 is at least the menu height. For example, a
     * 120-pixel menu over an image at top 300 is placed at y 160. x centres the menu on the image.
     */
    private void showImageTip(final GraphicsImage graphicsImage) {
        dialog = new Dialog(mContext, R.style.navdialog);
        Window mWindow = dialog.getWindow();
        // 设置布局
        View menuView = LayoutInflater.from(this).inflate(R.layout.sign_image_tip, null);
        menuView.measure(View.MeasureSpec.makeMeasureSpec(0,
                View.MeasureSpec.UNSPECIFIED), View.MeasureSpec.makeMeasureSpec(0,
                View.MeasureSpec.UNSPECIFIED));
        int width = menuView.getMeasuredWidth();
        int height = menuView.getMeasuredHeight();
        WindowManager.LayoutParams lp = null;
        RectF rectF = graphicsImage.getRectF();
        int top = (int) rectF.top;
        if (top + 20 >= height) {
            dialog.setContentView(menuView);
            mWindow.setGravity(Gravity.TOP | Gravity.LEFT);
            lp = mWindow.getAttributes();
            lp.x = (int) graphicsImage.getCenter()[0] - width / 2;//设置x坐标
            if (mContext.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                lp.y = (int) (rectF.top) - height - 20;
            } else {
                lp.y = (int) (rectF.top) - height - 20;
            }
        } else {
            menuView = LayoutInflater.from(this).inflate(R.layout.sign_image_tip, null);
            dialog.setContentView(menuView);
            mWindow.setGravity(Gravity.TOP | Gravity.LEFT);
            lp = mWindow.getAttributes();
            lp.x = (int) graphicsImage.getCenter()[0] - width / 2;//设置x坐标
            if (mContext.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                lp.y = (int) rectF.top + (int) rectF.height();
            } else {
                lp.y = (int) rectF.top + (int) rectF.height() + 20;
            }
        }
        Button btn_delete = menuView.findViewById(R.id.dialog_btn_delete);
        btn_delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                handWriterView.remove(graphicsImage);
                dialog.dismiss();
                changeReadingModel();
                handWriterView.refresh();
            }
        });
        //旋转
        View dialogBtnRotate = menuView.findViewById(R.id.dialog_btn_rotate);
        dialogBtnRotate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Rotates the top-right corner 90 degrees about the centre and hands the result to
                // setPreMovePoint. With centre (100, 100) and corner (150, 50) the point becomes
                // (50, 50).
                float cx = graphicsImage.center.x;
                float cy = graphicsImage.center.y;
                float ax = graphicsImage.top_right.x;
                float ay = graphicsImage.top_right.y;
                float x = cx + ay - cy;
                float y = cy - ax + cx;
                graphicsImage.setPreMovePoint(x, y);
                handWriterView.drawPage(graphicsImage);
                handWriterView.refresh();
                dialog.dismiss();
            }
        });
        View dialogBtnDate = menuView.findViewById(R.id.dialog_btn_date);
        dialogBtnDate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closes the menu, clears any selection and arms the TEXT tool with swiping off.
                dialog.dismiss();
                if (handWriterView.getPage() != null) {
                    handWriterView.getPage().clearChoosedPoint();
                }
                handWriterView.getToolBox().setSave(true);
                handWriterView.setToolType(Graphics.Tool.TEXT);
                myViewPager.setScrollble(false);
                PDFPage page;
                try {
                    page = pdfDocument.getPage(indexPage);
                    float pdfWidth = page.getSize().getWidth();
                    float pdfHeight = page.getSize().getHeight();
                    Page orPage = handWriterView.getPage();
                    float imageHegith = (orPage.getPageRectF().width() / pdfWidth) * pdfHeight;
                    float screen_temp_heightoffset;
                    if (orPage.getPageRectF().height() > imageHegith) {
                        float screen_temp_widthoffset = (orPage.getPageRectF().height() - imageHegith) / 2;
                        screen_temp_heightoffset = (graphicsImage.getCenter()[1] - screen_temp_widthoffset) + graphicsImage.getRectF().height() / 2;
                        screen_temp_heightoffset += 40;
                    } else {
                        screen_temp_heightoffset = graphicsImage.getCenter()[1] + graphicsImage.getRectF().height() / 2;
                        screen_temp_heightoffset += 40;
                    }
                    long s = System.currentTimeMillis();
                    String stampToDate = stampToDate(s);
                } catch (PDFException e) {
                    e.printStackTrace();
                }
            }
        });
        dialog.setCanceledOnTouchOutside(true);
        dialog.setCancelable(true);
        dialog.show();
        // Set after show(): touches outside the menu reach the page, and the menu takes no focus.
        lp.flags = WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
        dialog.getWindow().setAttributes(lp);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Handles results from the child activities, matched to placeholders by EXTRA_UUID.
        switch (requestCode) {
            case REQUEST_PICK_IMAGE: {
                // The page is re-rendered first, even on cancel, after emptying PDFManager's
                // bitmap pool, because returning from the child may leave the background released.
                pdfManager.clearBitmapPool();
                parseCurPDFBitmap(book.getCurrentPage(), 0, 0, 1.0f, true, false, false, handWriterView);
                if (resultCode != RESULT_OK) {
                    return;
                }
                if (data == null) {
                    return;
                }
                // A result without a file URI passes nulls to setImage for that UUID. Otherwise
                // the picture's path is set and the image becomes the page's only selected
                // graphic.
                UUID uuid = UUID.fromString(data.getStringExtra(EXTRA_UUID));
                boolean constrainAspect = data.getBooleanExtra("extra_constrain_aspect", true);
                String fileUri = data.getStringExtra("extra_file_uri");
                if (fileUri == null) {
                    handWriterView.setImage(uuid, null, null, constrainAspect);
                    break;
                }
                String path = Uri.parse(fileUri).getPath();
                GraphicsImage image = handWriterView.setImage(uuid, path, null, constrainAspect);
                Page page = handWriterView.getPage();
                page.clearChoosedPoint();
                page.setChooseGraphicsPoint(image);
                break;
            }
            case REQUEST_EDIT_IMAGE:
            case REQUEST_TAKE_PHOTO:
                if (resultCode != RESULT_OK) {
                    return;
                }
                // A photo that was taken is passed to EditImageActivity with the same UUID under
                // REQUEST_PICK_IMAGE, so the edited picture ends in the album branch. No file or
                // no UUID ends here.
                if (tempFile != null && tempFile.exists()) {
                    if (takePhotoUUId == null) {
                        return;
                    }
                    Intent intent = new Intent(mContext, EditImageActivity.class);
                    intent.putExtra("photopath", tempFile.getAbsolutePath());
                    intent.putExtra("backNotShow", true);
                    intent.putExtra(EXTRA_UUID, takePhotoUUId);
                    startActivityForResult(intent, REQUEST_PICK_IMAGE);
                    Glide.get(mContext).getBitmapPool().clearMemory();
                    break;
                }
                return;
            case REQUEST_ADDSIGN: {
                pdfManager.clearBitmapPool();
                parseCurPDFBitmap(book.getCurrentPage(), 0, 0, 1.0f, true, false, false, handWriterView);
                if (data == null) {
                    return;
                }
                // The signature result carries the UUID, the file URI and a date string. A cancel
                // or a missing URI passes nulls to setImage. Otherwise the signature image is set
                // with the date and selected.
                UUID uuid = UUID.fromString(data.getStringExtra(EXTRA_UUID));
                String fileUri = data.getStringExtra("extra_file_uri");
                String date = data.getStringExtra("extra_date");
                if (resultCode != RESULT_OK) {
                    handWriterView.setImage(uuid, null, null, true);
                    return;
                }
                if (fileUri == null) {
                    handWriterView.setImage(uuid, null, null, true);
                    break;
                }
                String path = Uri.parse(fileUri).getPath();
                GraphicsImage image = handWriterView.setImage(uuid, path, date, true);
                Page page = handWriterView.getPage();
                page.clearChoosedPoint();
                page.setChooseGraphicsPoint(image);
                break;
            }
            // After an unlock succeeds, the view is armed for placing a signature, or a seal for
            // the seal request, exactly as the toolbar does.
            case REQUEST_UNLOCK_SIGN:
                if (resultCode != RESULT_OK) {
                    return;
                }
                if (handWriterView.getPage() != null) {
                    handWriterView.getPage().clearChoosedPoint();
                }
                handWriterView.refresh();
                rlSignTip.setVisibility(View.VISIBLE);
                tvSignTip.setText("点击你要插入签名的位置");
                handWriterView.getToolBox().setSave(true);
                handWriterView.setToolType(Graphics.Tool.ADDSIGN);
                myViewPager.setScrollble(false);
                break;
            case REQUEST_UNLOCK_SEAL:
                if (resultCode != RESULT_OK) {
                    return;
                }
                rlSignTip.setVisibility(View.VISIBLE);
                tvSignTip.setText("点击你要插入印章的位置");
                handWriterView.getToolBox().setSave(true);
                handWriterView.setToolType(Graphics.Tool.SEAL);
                myViewPager.setScrollble(false);
                break;
            default:
                break;
        }
    }

    /**
     * Same placement rule as showImageTip, with one layout for the menu above and a separate
     * upturned layout for below. x is only set after the dialog is shown, centred on the text box.
     */
    private void showTextTip(final GraphicsEditText graphicsText) {
        dialog = new Dialog(mContext, R.style.navdialog);
        Window mWindow = dialog.getWindow();
        // 设置布局
        View menuView = LayoutInflater.from(this).inflate(R.layout.sign_delete, null);
        menuView.measure(View.MeasureSpec.makeMeasureSpec(0,
                View.MeasureSpec.UNSPECIFIED), View.MeasureSpec.makeMeasureSpec(0,
                View.MeasureSpec.UNSPECIFIED));
        int width = menuView.getMeasuredWidth();
        int height = menuView.getMeasuredHeight();
        WindowManager.LayoutParams lp = null;
        RectF rectF = graphicsText.getRectF();
        int top = (int) rectF.top;
        if (top + 20 >= height) {
            dialog.setContentView(menuView);
            mWindow.setGravity(Gravity.TOP | Gravity.LEFT);
            lp = mWindow.getAttributes();
            if (mContext.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                lp.y = (int) rectF.top - height - 20;
            } else {
                lp.y = (int) rectF.top - height - 20;
            }
        } else {
            menuView = LayoutInflater.from(this).inflate(R.layout.sign_delete_upturn, null);
            dialog.setContentView(menuView);
            mWindow.setGravity(Gravity.TOP | Gravity.LEFT);
            lp = mWindow.getAttributes();
            if (mContext.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                lp.y = (int) rectF.top + (int) rectF.height();
            } else {
                lp.y = (int) rectF.top + (int) rectF.height() + 20;
            }
        }
        Button btn_delete = menuView.findViewById(R.id.dialog_btn_delete);
        btn_delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                handWriterView.remove(graphicsText);
                dialog.dismiss();
                changeReadingModel();
                handWriterView.refresh();
            }
        });
        dialog.setCanceledOnTouchOutside(true);
        dialog.setCancelable(true);
        dialog.setContentView(menuView);
        dialog.show();
        lp.x = (int) rectF.centerX() - width / 2;//设置x坐标
        lp.flags = WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
        dialog.getWindow().setAttributes(lp);
    }

    //显示画笔参数信息
    private void showPenSettingWindow() {
        // The popup is built once. Later calls reuse it and only refresh the thumb and progress.
        if (penSettingWindow == null) {
            View view = LayoutInflater.from(mContext).inflate(R.layout.pop_hq_pen_setting, null);
            RadioGroup rgPenColor = view.findViewById(R.id.rgPenColor);
            RadioButton rbBlackColor = view.findViewById(R.id.rbBlack);
            RadioButton rbGrayColor = view.findViewById(R.id.rbGray);
            RadioButton rbRedColor = view.findViewById(R.id.rbRed);
            RadioButton rbBlueColor = view.findViewById(R.id.rbBlue);
            RadioButton rbVioletColor = view.findViewById(R.id.rbViolet);
            RadioButton rbGreenColor = view.findViewById(R.id.rbGreen);
            RadioButton rbOrangeColor = view.findViewById(R.id.rbOrange);
            penThickSeekBar = view.findViewById(R.id.seekbar_pen_thick);
            tvPenThick = view.findViewById(R.id.tv_pen_thick);
            // Checks the radio button whose colour equals the pen colour. Any other colour leaves
            // none checked.
            if (handWriterView.getPenColor() == getResources().getColor(R.color.pen_black_new)) {
                rbBlackColor.setChecked(true);
            } else if (handWriterView.getPenColor() == getResources().getColor(R.color.pen_red_new)) {
                rbRedColor.setChecked(true);
            } else if (handWriterView.getPenColor() == getResources().getColor(R.color.pen_green_new)) {
                rbGreenColor.setChecked(true);
            } else if (handWriterView.getPenColor() == getResources().getColor(R.color.pen_gray_new)) {
                rbGrayColor.setChecked(true);
            } else if (handWriterView.getPenColor() == getResources().getColor(R.color.pen_blue_new)) {
                rbBlueColor.setChecked(true);
            } else if (handWriterView.getPenColor() == getResources().getColor(R.color.pen_orange_new)) {
                rbOrangeColor.setChecked(true);
            } else if (handWriterView.getPenColor() == getResources().getColor(R.color.pen_violet_new)) {
                rbVioletColor.setChecked(true);
            }
            penThickSeekBar.setOnSeekBarChangeListener(onSeekBarChangeListener);
            rgPenColor.setOnCheckedChangeListener(onCheckedChangeListener);
            // Popup 280dp wide. The measured size is cached to centre it over the pen icon.
            penSettingWindow = new PopupWindow(view, DensityUtil.dip2px(mContext, 280), WindowManager.LayoutParams.WRAP_CONTENT);
            penSettingWindow.setBackgroundDrawable(new BitmapDrawable(getResources(), (Bitmap) null));
            view.measure(0, 0);
            popWindowHeight = view.getMeasuredHeight();
            popWindowWidth = view.getMeasuredWidth();
        }
        // Only an exact penSizes value moves the seek bar, to index*14, and sets the dot inset.
        // For example, 12.0 sets "3", progress 28 and 8dp. Other thicknesses leave the previous
        // state.
        float currentPenThickness = handWriterView.getPenThickness();
        if (currentPenThickness == 4.2f) {
            tvPenThick.setText("1");
            penThickSeekBar.setProgress(0);
            size = DensityUtil.dip2px(mContext, 11);
        } else if (currentPenThickness == 7.0f) {
            tvPenThick.setText("2");
            penThickSeekBar.setProgress(14);
            size = DensityUtil.dip2px(mContext, 9);
        } else if (currentPenThickness == 12.0f) {
            tvPenThick.setText("3");
            penThickSeekBar.setProgress(28);
            size = DensityUtil.dip2px(mContext, 8);
        } else if (currentPenThickness == 17.0f) {
            tvPenThick.setText("4");
            penThickSeekBar.setProgress(42);
            size = DensityUtil.dip2px(mContext, 7);
        } else if (currentPenThickness == 22.0f) {
            tvPenThick.setText("5");
            penThickSeekBar.setProgress(56);
            size = DensityUtil.dip2px(mContext, 6);
        } else if (currentPenThickness == 27.0f) {
            tvPenThick.setText("6");
            penThickSeekBar.setProgress(70);
            size = DensityUtil.dip2px(mContext, 5);
        } else if (currentPenThickness == 32.0f) {
            tvPenThick.setText("7");
            penThickSeekBar.setProgress(84);
            size = DensityUtil.dip2px(mContext, 4);
        } else if (currentPenThickness == 37.0f) {
            tvPenThick.setText("8");
            penThickSeekBar.setProgress(98);
            size = DensityUtil.dip2px(mContext, 3);
        }
        PaintDrawable paintDrawable2 = new PaintDrawable(handWriterView.getPenColor());
        paintDrawable2.setCornerRadius(360);
        paintDrawable2.setIntrinsicWidth(DensityUtil.dip2px(mContext, penThickShow));
        paintDrawable2.setIntrinsicHeight(DensityUtil.dip2px(mContext, penThickShow));
        array[2] = paintDrawable2;
        // Stacks the ring, white disc and coloured dot into the seek bar thumb.
        LayerDrawable layerDrawable = new LayerDrawable(array);
        layerDrawable.setLayerInset(0, 0, 0, 0, 0);
        layerDrawable.setLayerInset(1, 1, 1, 1, 1);
        layerDrawable.setLayerInset(2, size, size, size, size);
        penThickSeekBar.setThumb(layerDrawable);
        // Places the popup horizontally centred above the pen icon: x = iconX - popupWidth/2 +
        // iconWidth/2 and y = iconY - popupHeight. For example, 500 - 300 + 30 gives 230.
        if (!penSettingWindow.isShowing()) {
            //默认显示在左下角，所以自己计算一下位置，偏移到中下角
            int[] location = new int[2];
            imgPenColor.getLocationOnScreen(location);
            int width = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
            int height = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
            imgPenColor.measure(width, height);
            penSettingWindow.showAtLocation(imgPenColor, Gravity.NO_GRAVITY, location[0] - popWindowWidth / 2 + imgPenColor.getMeasuredWidth() / 2, location[1] - popWindowHeight);
        }
    }

    /**
     * Applies the chosen colour and rebuilds the thumb so the dot shows it.
     */
    RadioGroup.OnCheckedChangeListener onCheckedChangeListener = new RadioGroup.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(RadioGroup group, int checkedId) {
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
                PaintDrawable paintDrawable2 = new PaintDrawable(handWriterView.getPenColor());
                paintDrawable2.setCornerRadius(360);
                paintDrawable2.setIntrinsicWidth(DensityUtil.dip2px(mContext, penThickShow));
                paintDrawable2.setIntrinsicHeight(DensityUtil.dip2px(mContext, penThickShow));
                array[2] = paintDrawable2;
                LayerDrawable layerDrawable = new LayerDrawable(array);
                layerDrawable.setLayerInset(0, 0, 0, 0, 0);
                layerDrawable.setLayerInset(1, 1, 1, 1, 1);
                layerDrawable.setLayerInset(2, size, size, size, size);
                penThickSeekBar.setThumb(layerDrawable);
            }
        }
    };

    /**
     * Live feedback while sliding. Gear = progress/14 + 1, so progress 30 shows gear 3, with an
     * 8dp inset and a 3dp dot.
     */
    SeekBar.OnSeekBarChangeListener onSeekBarChangeListener = new SeekBar.OnSeekBarChangeListener() {
        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            penThickShow = (progress / 14) + 1;
            String pens = penThickShow + "";
            tvPenThick.setText(pens);
            switch (penThickShow) {
                case 1:
                    size = DensityUtil.dip2px(mContext, 11);
                    break;
                case 2:
                    size = DensityUtil.dip2px(mContext, 9);
                    break;
                case 3:
                    size = DensityUtil.dip2px(mContext, 8);
                    break;
                case 4:
                    size = DensityUtil.dip2px(mContext, 7);
                    break;
                case 5:
                    size = DensityUtil.dip2px(mContext, 6);
                    break;
                case 6:
                    size = DensityUtil.dip2px(mContext, 5);
                    break;
                case 7:
                    size = DensityUtil.dip2px(mContext, 4);
                    break;
                case 8:
                    size = DensityUtil.dip2px(mContext, 3);
                    break;
            }
            PaintDrawable paintDrawable2 = new PaintDrawable(handWriterView.getPenColor());
            paintDrawable2.setCornerRadius(360);
            paintDrawable2.setIntrinsicWidth(DensityUtil.dip2px(mContext, penThickShow));
            paintDrawable2.setIntrinsicHeight(DensityUtil.dip2px(mContext, penThickShow));
            array[2] = paintDrawable2;
            LayerDrawable layerDrawable = new LayerDrawable(array);
            layerDrawable.setLayerInset(0, 0, 0, 0, 0);
            layerDrawable.setLayerInset(1, 1, 1, 1, 1);
            layerDrawable.setLayerInset(2, size, size, size, size);
            seekBar.setThumb(layerDrawable);
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
            // On release the bar snaps to the gear's position ((gear-1)*14, so 30 snaps to 28) and
            // applies that gear's thickness and index.
            seekBar.setProgress((penThickShow - 1) * 14);
            switch (penThickShow) {
                case 1:
                    penSizePostion = 0;
                    setPenThickness(4.2f);
                    break;
                case 2:
                    penSizePostion = 1;
                    setPenThickness(7.0f);
                    break;
                case 3:
                    penSizePostion = 2;
                    setPenThickness(12.0f);
                    break;
                case 4:
                    penSizePostion = 3;
                    setPenThickness(17.0f);
                    break;
                case 5:
                    penSizePostion = 4;
                    setPenThickness(22.0f);
                    break;
                case 6:
                    penSizePostion = 5;
                    setPenThickness(27.0f);
                    break;
                case 7:
                    penSizePostion = 6;
                    setPenThickness(32.0f);
                    break;
                case 8:
                    penSizePostion = 7;
                    setPenThickness(37.0f);
                    break;
            }
        }
    };

    @Override
    protected void onResume() {
        super.onResume();
        rlRoot.addOnLayoutChangeListener(this);
    }

    /**
     * Closes the popup and dialog, saves the pen settings, destroys PDFManager, empties the pager
     * lists, and saves the Book only if it was modified.
     */
    private void releaseResources() {
        if (penSettingWindow != null) {
            if (penSettingWindow.isShowing()) {
                penSettingWindow.dismiss();
            }
        }
        if (dialog != null) {
            if (dialog.isShowing()) {
                dialog.dismiss();
            }
        }
        saveSetting();
        if (pdfManager != null) {
            pdfManager.destroy();
        }
        listHandWriterViews.clear();
        list_view.clear();
        adapter.clear();
        if (book.isModified()) {
            book.save();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        releaseResources();
        if (sInstance == this) {
            sInstance = null;
            WellSign.getInstance(mContext).setAddViewInterface(null);
        }
    }

    /**
     * Leaves without writing. The current page's selection and strokes are cleared, and the bars
     * are forced through the show branch. The stored start page is reset to 0 if pages were added.
     * The callback gets code 0.
     */
    private void onExit() {
        if (handWriterView.getPage() != null) {
            handWriterView.getPage().clearChoosedPoint();
            handWriterView.getPage().clearAllStrokes();
        }
        isAllRead = true;
        changeAllReadModeOrNot();
        if (addNewPage) {
            addNewPage = false;
            WellSign.getInstance(this).setIndexPage(0);
        }
        if (callback != null) {
            callback.signOut(0, "无写入操作");
        }
        finish();
    }

    /**
     * Shows the loading dialog and runs solid(false) on a worker thread. mHandler's SUCCESS and
     * FAILED branches are where the loading dialog is closed.
     */
    private void onSend() {
        addNewPage = false;
        Tip.showLoadDialog(mContext, "正在保存...");
        new Thread(new Runnable() {
            @Override
            public void run() {
                solid(false);
            }
        }).start();
    }

    private void solid(boolean clearStroke) {

    }

    @Override
    public void onGraphicsChanged(int i, boolean isDrawFinished) {

    }

    @Override
    public void overlayViewTouch(MotionEvent event) {

    }

    @Override
    public void onEditImageListener(final GraphicsImage graphicsImage) {

    }

    @Override
    public void onPickImageListener(GraphicsImage graphicsImage) {

    }

    @Override
    public void onPickAreaListener(GraphicsSignArea signArea) {

    }

    @Override
    public void onShowGrahicsToolBar(GraphicsControlPoint editPoint) {

    }

    @Override
    public void onStrokeFinishedListener() {

    }

    @Override
    public void onSingleClick() {

    }

    /**
     * Back reports code 0 to the callback, closes WellSign and finishes, without the
     * solidification prompt the back button in the title bar shows.
     */
    @Override
    public void onBackPressed() {
        if (callback != null) {
            callback.signOut(0, "无写入操作");
        }
        WellSign.getInstance(mContext).close();
        finish();
    }
}
