/*
 * Hosts a paged PDF viewer on which the user can write, sign, stamp dates and insert images.
 * onCreate loads the PDF through PDFManager, opens or restores a Book of annotation pages, and
 * builds at most five pager slots, each holding a HandWriterView. The page-change listener reuses
 * those slots as a sliding window, so any number of PDF pages can be browsed with five views. Page
 * bitmaps are rendered on worker threads in parseCurPDFBitmap and handed back to the main thread.
 * Saving turns inserted signatures into stroke lines, then reports a result code to the host's
 * Handler and/or SignCallback before closing or showing the host menu.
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
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.TranslateAnimation;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.FrameLayout;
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
import com.nj.wellsign.young.wellsignsdk.Util.StringUtils;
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
import com.nj.wellsign.young.wellsignsdk.floatingeditor.EditorCallback;
import com.nj.wellsign.young.wellsignsdk.floatingeditor.EditorHolder;
import com.nj.wellsign.young.wellsignsdk.floatingeditor.FloatEditorActivity;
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
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.UUID;

import junit.framework.Assert;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as its own click listener and as the listener for handwriting and input events from every
 * active HandWriterView. Whichever slot is on screen is held in handWriterView, and most methods
 * act only on that view.
 */
public class WriteActivity extends AppCompatActivity implements View.OnClickListener,
        HandwringListerner , InputListener , View.OnLayoutChangeListener {

    /**
     * Intent extra key that carries a GraphicsImage's UUID to the sign, album and edit-image
     * activities. onActivityResult reads it back to find which placeholder image the returned file
     * belongs to.
     */
    public static final String EXTRA_UUID = "extra_uuid";
    private static final String TAG = "Quill";
    /**
     * Request codes for startActivityForResult that are matched in onActivityResult. CLEAR,
     * SUCCESS and FAILED are instead Message.what values handled by mHandler, so they share the
     * numbering but travel on a different channel.
     */
    private static final int REQUEST_REPORT_BACK_KEY = 1;
    private static final int REQUEST_PICK_IMAGE = 2;
    private static final int REQUEST_EDIT_IMAGE = 3;
    public static final int REQUEST_ADDSIGN = 4;//从插入的签名进入管理界面
    private static final int CLEAR = 5;
    private static final int SUCCESS = 6;
    private static final int FAILED = 7;
    public static final int REQUEST_UNLOCK_SIGN = 8;
    public static final int REQUEST_UNLOCK_SEAL = 9;
    public static final int REQUEST_TAKE_PHOTO = 10;

    /**
     * Passed with unlockCode to PDFManager.getInstance in init, which throws PDFException when the
     * license is rejected.
     */
    private static String license_id;
    private static String unlockCode;

    //用户自定义参数
    private BrushOptions brushOptions;
    private ReaderButtonsOptions readerButtonsOptions;
    private ReaderNavbarOptions readerNavbarOptions;
    private Handler resultHandler;
    private boolean haveMenu;//是否有自定义菜单
    /**
     * Read from WellSign in initUserParam, which runs inside initView before the click listeners
     * are attached, so the value decides whether those four buttons get listeners at all.
     */
    private int subModel;//为0时才响应签名、日期、批注、图片按钮
    private String waterMarkText;

    private String pdfPath;
    private Context mContext;
    /**
     * Set in onCreate and cleared in onDestroy only if it still points to the instance being
     * destroyed, so a newer instance is not wiped by an older one's teardown.
     */
    public static Activity sInstance;
    private Dialog shareDialog;
    private Dialog sendDialog;
    private PopupWindow penSettingWindow;
    private PopupWindow videoWindow;
    private WellSign.SignCallback callback;

    /**
     * Maps the chosen radio button to a pen colour, then rebuilds the seek-bar thumb so its centre
     * dot shows that colour. The thumb is a three-layer LayerDrawable: array[0] is the grey
     * outline ring, array[1] is a white disc inset 1px, and array[2] is the pen-colour disc inset
     * by size on every side.
     */
    RadioGroup.OnCheckedChangeListener onCheckedChangeListener = new RadioGroup.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(RadioGroup radioGroup, int i) {
            if (radioGroup.getId() == R.id.rgPenColor) {
                if (i == R.id.rbBlack) {
                    setPenColor(getResources().getColor(R.color.pen_black_new));
                } else if (i == R.id.rbGray) {
                    setPenColor(getResources().getColor(R.color.pen_gray_new));
                } else if (i == R.id.rbRed) {
                    setPenColor(getResources().getColor(R.color.pen_red_new));
                } else if (i == R.id.rbBlue) {
                    setPenColor(getResources().getColor(R.color.pen_blue_new));
                } else if (i == R.id.rbViolet) {
                    setPenColor(getResources().getColor(R.color.pen_violet_new));
                } else if (i == R.id.rbGreen) {
                    setPenColor(getResources().getColor(R.color.pen_green_new));
                } else if (i == R.id.rbOrange) {
                    setPenColor(getResources().getColor(R.color.pen_orange_new));
                }

                // penThickShow and size come from the last seek-bar change or
                // showPenSettingWindow, so the dot keeps its current diameter and only the colour
                // changes.
                PaintDrawable paintDrawable = new PaintDrawable(handWriterView.getPenColor());
                paintDrawable.setCornerRadius(360);
                paintDrawable.setIntrinsicWidth(DensityUtil.dip2px(mContext, penThickShow));
                paintDrawable.setIntrinsicHeight(DensityUtil.dip2px(mContext, penThickShow));
                array[2] = paintDrawable;
                LayerDrawable layerDrawable = new LayerDrawable(array);
                layerDrawable.setLayerInset(0, 0, 0, 0, 0);
                layerDrawable.setLayerInset(1, 1, 1, 1, 1);
                layerDrawable.setLayerInset(2, size, size, size, size);
                penThickSeekBar.setThumb(layerDrawable);
            }
        }
    };

    /**
     * Drives pen thickness from the popup seek bar. While dragging it only updates the label and
     * thumb preview; the stroke width is applied once tracking stops.
     */
    SeekBar.OnSeekBarChangeListener onSeekBarChangeListener = new SeekBar.OnSeekBarChangeListener() {
        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            // Integer division by 14 turns progress into a gear starting at 1. For example 0–13
            // gives 1, 30 gives 3 and 98 gives 8. A gear outside 1–8 matches no case below, so
            // size keeps its last value.
            penThickShow = progress / 14 + 1;
            String text = penThickShow + "";
            tvPenThick.setText(text);

            // size is the inset of the colour layer inside the thumb. A higher gear gets a smaller
            // inset and so a larger visible dot: gear 1 insets 11dp, gear 8 insets 3dp.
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
            // The colour disc's intrinsic size is penThickShow in dp, and the inset computed above
            // then shrinks it inside the fixed outer ring.
            PaintDrawable paintDrawable = new PaintDrawable(handWriterView.getPenColor());
            paintDrawable.setCornerRadius(360);
            paintDrawable.setIntrinsicWidth(DensityUtil.dip2px(mContext, penThickShow));
            paintDrawable.setIntrinsicHeight(DensityUtil.dip2px(mContext, penThickShow));
            array[2] = paintDrawable;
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
            // Snaps the bar to the exact step of the chosen gear, (gear − 1) × 14; gear 3, for
            // example, rests at 28. These are the same values showPenSettingWindow uses to restore
            // the bar.
            seekBar.setProgress((penThickShow - 1) * 14);
            //更新画笔大小
            switch (penThickShow) {
                case 1:
                    penSizePostion = 0;
                    setPenThickness(4.2f);
                    break;
                case 2:
                    penSizePostion = 1;
                    setPenThickness(7);
                    break;
                case 3:
                    penSizePostion = 2;
                    setPenThickness(12);
                    break;
                case 4:
                    penSizePostion = 3;
                    setPenThickness(17);
                    break;
                case 5:
                    penSizePostion = 4;
                    setPenThickness(22);
                    break;
                case 6:
                    penSizePostion = 5;
                    setPenThickness(27);
                    break;
                case 7:
                    penSizePostion = 6;
                    setPenThickness(32);
                    break;
                case 8:
                    penSizePostion = 7;
                    setPenThickness(37);
                    break;
            }
        }
    };

    private PDFManager pdfManager;
    private ViewPagerAdapter adapter;
    private TextView tvPenThick, tvFileName, tvSend, tvPageNumber;
    private ImageView imgEraser, imgPenColor, imgAllClear, imgClose;
    /**
     * Current gear, 1–8, shown in tvPenThick. It is also used as the dp size of the thumb's colour
     * disc.
     */
    private int penThickShow;
    private TextView tvBack, tvDone;
    private Dialog dialog;
    private HandWriterView handWriterView;
    private GraphicsEditText finalText;
    private SeekBar penThickSeekBar;
    private ArrayList<View> list_view;
    private ArrayList<HandWriterView> listHandWriterViews;
    private PDFDocument pdfDocument;
    private Handler handler;
    private int deviceWidth, deviceHeight;
    /**
     * One third of the display height at creation time.
     */
    private int keyHeight = 0;
    private Book book = null;
    /**
     * Base stroke width per gear; the index is penSizePostion, so positions 0–7 are valid.
     */
    private float[] penSizes = {4.2f, 7.0f, 12.0f, 17.0f, 22.0f, 27.0f, 32.0f, 37.0f};
    /**
     * Set true before a page render starts, and false once the render is posted to the view or
     * abandoned.
     */
    private boolean isParsing = true;//判断当前是否正在解析pdf
    private int penSizePostion = 0;//画笔大小的position
    /**
     * currentPosition is the pager slot (0 to at most 4) on screen. indexPage is the 0-based PDF
     * page shown in that slot; the two differ once slots are reused.
     */
    private int currentPosition = 0, indexPage = 0;
    /**
     * init is armed when the pager starts dragging or settling, or by switchToPage. onPageSelected
     * only moves indexPage while it is true and clears it first.
     */
    private boolean init, moveRight;//判断是否向右滑动
    private boolean moveLeft;//判断是否向左滑动
    /**
     * Neighbouring slot chosen for pre-rendering while a swipe is still in progress.
     */
    private int position = 0;//翻页完毕当前页面的position值

    /**
     * False means the slot being landed on was never pre-rendered (after a slot jump or on
     * resume), so onPageSelected must render it itself.
     */
    private boolean isPreRender = true;//是否需要预渲染
    /**
     * True once a neighbour was pre-rendered during the current gesture; the idle handler uses it
     * to restore the active page if the swipe snapped back.
     */
    private boolean isPrased = false;//判断多页面绘制完是否解析过当前的pdf页
    private MyViewPager myViewPager;
    /**
     * Allows one pre-render per gesture; onPageScrolled clears it and the idle scroll state sets
     * it again.
     */
    private boolean advance = true;//是否需要预加载
    /**
     * positionOffsetPixels from the previous onPageScrolled call, compared with the new value to
     * infer swipe direction. It is 0 whenever the pager rests on a page.
     */
    private int lastValue = 0;
    /**
     * Scratch list used by solid to collect one page's signature images before they are removed
     * from that page.
     */
    private List<GraphicsImage> addSignImages = new ArrayList<>();
    private RelativeLayout rlSendContacts;
    private RelativeLayout rlSendShare;
    private RelativeLayout rlSendCancel;
    private TranslateAnimation topToBottom;
    private TranslateAnimation bottomToTop;
    private LinearLayout llSign;
    private LinearLayout llDate, llEdit, llMore, llPrePage, llNextPage;
    private LinearLayout llText;
    private RelativeLayout rlRoot;
    private RelativeLayout rlTitle;
    private RelativeLayout rlCommentTitle;
    private RelativeLayout rlComment;
    private RelativeLayout rlSignTip;
    private TextView tvSignTip;
    private LinearLayout llComment;
    private LinearLayout llShareMail;
    private LinearLayout llShareWechat;
    private LinearLayout llShareQQ;
    private LinearLayout llShareMore;
    private String takePhotoUUId; //拍照后返回把uuid传到图片编辑界面
    private LinearLayout llPic;
    private View picPopView;
    private PopupWindow picWindow;
    /**
     * Layers of the pen-size thumb. Entries 0 and 1 are built once in init; entry 2 is replaced
     * each time colour or size changes.
     */
    private Drawable[] array = new Drawable[3];
    /**
     * Inset in pixels of the colour layer (array[2]) within the thumb.
     */
    private int size = 1;
    private ImageView ivDone;
    private NoteInfo noteInfo;
    /**
     * True means the title and edit bars are treated as hidden, so the next changeAllReadModeOrNot
     * call shows them and clears the flag. False means the next call hides them.
     */
    private boolean isAllRead = true;// 阅读模式

    /**
     * Main-thread handler for messages from worker threads. solid sends SUCCESS, and
     * parseCurPDFBitmap sends CLEAR when asked to wipe strokes. Each what value is checked by a
     * separate if.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // After a render with isClear, wipes the view's strokes, marks the book saved so it
            // will not be written again, and re-enables swiping.
            if (msg.what == CLEAR) {
                handWriterView.clear();
                book.markAsSaved();

                myViewPager.setScrollble(true);
            }
            // Toggles the soft keyboard, hiding it unless it was forced open.
            if (msg.what == 1001) {
                InputMethodManager inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                inputManager.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
            }
            if (msg.what == SUCCESS) {
                Tip.closeLoadDialog();
                // obj is the Integer chosen by solid: 0 when the book needed no solidification and
                // 1 when it did. These map to host result codes 2 (nothing written) and 1
                // (written).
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

                // With a host menu, the menu is re-attached and the activity stays open. Without a
                // menu and without a callback, the SDK is closed and the activity finishes. With a
                // callback but no menu, the activity stays open.
                if (haveMenu) {//返回添加view
                    addMyView(WellSign.getInstance(WriteActivity.this).getMenu());
                } else {
                    if (callback == null) {
                        WellSign.getInstance(mContext).close();
                        finish();
                    }
                }
            }
            // Reports code -2 to the host; this branch neither closes the SDK nor finishes the
            // activity.
            if (msg.what == FAILED) {//写入原文件失败
                Tip.closeLoadDialog();
                if (resultHandler != null) {
                    Message message = new Message();
                    message.obj = new ReturnResult(-2, "原文件写入失败");
                    resultHandler.sendMessage(message);
                }
                if (callback != null) {
                    callback.signOut(-2, "原文件写入失败");
                }
            }
        }
    };

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_write);
        sInstance = this;//获取当前实例
        mContext = this;

        // Raw display size in pixels is cached here; getViewHeight later derives the drawing-area
        // height from it.
        Display display = getWindowManager().getDefaultDisplay();
        deviceWidth = display.getWidth();
        deviceHeight = display.getHeight();
        keyHeight = display.getHeight() / 3;
        // The PDF path comes from the "filepath" extra. An empty path or missing file shows a
        // toast and finishes before any PDF work, and the return is needed because finish does not
        // stop onCreate.
        pdfPath = getIntent().getStringExtra("filepath");
        if (TextUtils.isEmpty(pdfPath)) {
            Toast.makeText(mContext, "文件路径不能为空", Toast.LENGTH_SHORT).show();
            finish();
            return;
        }
        File file = new File(pdfPath);
        if (!file.exists()) {
            Toast.makeText(mContext, "文件不存在", Toast.LENGTH_SHORT).show();
            finish();
            return;
        }
        // Initial slide animations; changeAllReadModeOrNot replaces both before they are ever
        // used.
        topToBottom = new TranslateAnimation(
                TranslateAnimation.RELATIVE_TO_SELF, 0.0f, TranslateAnimation.RELATIVE_TO_SELF, 0.0f,
                TranslateAnimation.RELATIVE_TO_SELF, 0.0f, TranslateAnimation.RELATIVE_TO_SELF, 1.0f);
        topToBottom.setDuration(500);

        bottomToTop = new TranslateAnimation(
                TranslateAnimation.RELATIVE_TO_SELF, 0.0f, TranslateAnimation.RELATIVE_TO_SELF, 0.0f,
                TranslateAnimation.RELATIVE_TO_SELF, 1.0f, TranslateAnimation.RELATIVE_TO_SELF, 0.0f);
        bottomToTop.setDuration(500);
        // initView must run first: it loads the host options and finds tvFileName, which init
        // writes to. init creates pdfManager, book, myViewPager and the slot lists used below.
        initView();
        init();

        // A document with zero pages shows a toast and calls finish, but execution continues. No
        // slots are created, so the empty-list check after the adapter is set returns early.
        if (pdfManager.getPageCount() == 0) {
            Toast.makeText(mContext, "文件有损坏，打开失败", Toast.LENGTH_SHORT).show();
            finish();
        }
        // The slot pool is capped at five views: 12 pages get 5 slots, 3 pages get 3. Each slot's
        // root view and its HandWriterView are stored at the same index in list_view and
        // listHandWriterViews.
        if (pdfManager.getPageCount() >= 5) {

            for (int i = 0; i < 5; i++) {
                View view = LayoutInflater.from(WriteActivity.this).inflate(R.layout.adapter_pager, null);
                HandWriterView handWriterView = (HandWriterView) view.findViewById(R.id.handWriterView);
                list_view.add(view);
                listHandWriterViews.add(handWriterView);
            }
        } else {
            for (int i = 0; i < pdfManager.getPageCount(); i++) {
                View view = LayoutInflater.from(WriteActivity.this).inflate(R.layout.adapter_pager, null);
                HandWriterView handWriterView = (HandWriterView) view.findViewById(R.id.handWriterView);
                list_view.add(view);
                listHandWriterViews.add(handWriterView);
            }
        }

        // The adapter owns the slot views and the book; after this the slots are reused rather
        // than recreated.
        adapter = new ViewPagerAdapter(list_view, book, listHandWriterViews);
        myViewPager.setAdapter(adapter);

        if (listHandWriterViews.size() == 0) {
            return;
        }
        // Stored page 0, or only one slot: start on slot 0 and render page 0 directly.
        if (WellSign.getInstance(this).getIndexPage() == 0 || listHandWriterViews.size() < 2) {
            handWriterView = listHandWriterViews.get(0);

            // Page label "current/total", with the part before '/' coloured by redSpan. For "1/12"
            // the span covers index 0 only; for "10/12" it covers 0–1.
            String allPageNumber = "1/" + pdfManager.getPageCount();
            int spanLength = allPageNumber.indexOf("/");
            SpannableStringBuilder textSpanColor = new SpannableStringBuilder(allPageNumber);
            textSpanColor.setSpan(redSpan, 0, spanLength, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

            tvPageNumber.setText(textSpanColor);

            // pdfManager's page index must match before rendering, because parseCurPDFBitmap only
            // retries a failed render while the view, the page and pdfManager all agree on the
            // page number.
            pdfManager.setPageIndex(0);
            parseCurPDFBitmap(book.getPage(0), 0, 0, 1f, true, false, false, handWriterView);
        } else {
            // Resuming at a stored page N > 0 makes slot 1 active, so the page before N can live
            // in slot 0. indexPage and the book are set to N − 1, and moveRight/init/isPreRender
            // are primed so the setCurrentItem(1) call at the end of onCreate runs
            // onPageSelected's forward branch. That branch advances indexPage to N and renders it.
            // Example: stored 4 gives indexPage 3, then 4, with the label "5/…".
            handWriterView = listHandWriterViews.get(1);
            book.setCurrentPageNumber(WellSign.getInstance(this).getIndexPage() - 1);
            indexPage = WellSign.getInstance(this).getIndexPage() - 1;
            //手动进行了一次加载
            moveRight = true;
            init = true;
            isPreRender = false;

            String allPageNumber = (WellSign.getInstance(this).getIndexPage() + 1) + "/" + pdfManager.getPageCount();
            int spanLength = allPageNumber.indexOf("/");
            SpannableStringBuilder textSpanColor = new SpannableStringBuilder(allPageNumber);
            textSpanColor.setSpan(redSpan, 0, spanLength, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

            tvPageNumber.setText(textSpanColor);

            pdfManager.setPageIndex(WellSign.getInstance(this).getIndexPage());
        }

        // Only the active view gets the input listener and zoom callback; other slots are wired
        // when they become active in onPageSelected or at scroll idle.
        handWriterView.setOnInputListener(this);
        handWriterView.setZoomCallback(getZoomCallback());
        // changeReadingModel shows both bars and the next two lines hide them again. onStart then
        // calls changeAllReadModeOrNot with isAllRead true, which brings them back with the
        // slide-in animation.
        changeReadingModel();
        llEdit.setVisibility(View.GONE);
        rlTitle.setVisibility(View.GONE);
        // Needs handWriterView assigned above, because the pen settings are loaded into that view.
        initPen();
        myViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

                // Direction comes from comparing this offset with the previous callback's. A
                // shrinking offset means the previous page is being revealed, a growing one the
                // next page. After the pager settles lastValue is 0, so the first callback of a
                // gesture only records the offset.
                if (lastValue != 0) {
                    if (lastValue > positionOffsetPixels) {//是右滑
                        moveRight = false;
                        moveLeft = true;
                        // PDF page about to appear on the left, clamped so it never drops below 0.
                        int tmpPagePosition = indexPage - 1;
                        if (tmpPagePosition < 0) {
                            tmpPagePosition = 0;
                        }
                        WriteActivity.this.position = currentPosition - 1;
                        // Pre-renders the left neighbour once per gesture so it is ready when the
                        // swipe lands.
                        if (advance) {
                            advance = false;
                            // With more than five pages, reaching slot 0 skips the pre-render,
                            // because page 0 there is handled by onPageSelected's slot jump, which
                            // renders with isPreRender false. With five or fewer pages only a
                            // negative slot is skipped.
                            if (WriteActivity.this.position <= 0
                                    && pdfManager.getPageCount() > 5) {
                                WriteActivity.this.position = 0;
                                return;
                            } else if (WriteActivity.this.position < 0) {
                                WriteActivity.this.position = 0;
                                return;
                            }
                            if (WriteActivity.this.position < 0) {
                                WriteActivity.this.position = 0;
                            }
                            HandWriterView tmpHandWriterView = listHandWriterViews.get(WriteActivity.this.position);
                            tmpHandWriterView.setZoomCallback(getZoomCallback());
                            // The neighbour gets a page if it has none, its toolbox closed and the
                            // current page's transformation, then is shifted by offsetXForPre. The
                            // book's current page is switched to the target only for the render
                            // call and then set back to indexPage, so the active page is unchanged
                            // afterwards.
                            if (indexPage >= 0) {
                                pdfManager.setPageIndex(tmpPagePosition);

                                if (tmpHandWriterView.getPage() == null) {
                                    tmpHandWriterView.setPage(book.getCurrentPage());
                                }
                                //关闭画板：
                                tmpHandWriterView.setToolbox(true);
                                tmpHandWriterView.setTransformation(book.getCurrentPage().transformation);//背景位置重置跟笔迹重置
                                tmpHandWriterView.offsetXForPre();

                                book.setCurrentPage(book.getPage(tmpPagePosition));
                                isPrased = true;
                                // With more than five pages, page 0 is not pre-rendered here;
                                // onPageSelected pins it to slot 0 and renders it there.
                                if (pdfManager.getPageCount() > 5) {
                                    if (tmpPagePosition != 0) {
                                        parseCurPDFBitmap(book.getCurrentPage(), 0, 0, 1f
                                                , true, false, false, tmpHandWriterView);
                                    }
                                } else {
                                    parseCurPDFBitmap(book.getCurrentPage(), 0, 0, 1f
                                            , true, false, false, tmpHandWriterView);
                                }

                                book.setCurrentPage(book.getPage(indexPage));
                                tmpHandWriterView.setToolType(Graphics.Tool.MOVE);
                            }
                        }
                    } else if (lastValue < positionOffsetPixels) {//是左滑
                        moveRight = true;
                        moveLeft = false;
                        // Mirror of the backward case: pre-renders the right neighbour once per
                        // gesture, with the target page clamped to the last PDF page and the slot
                        // clamped to the last slot.
                        if (advance) {
                            advance = false;
                            int tmpPagePosition = indexPage + 1;
                            if (tmpPagePosition > pdfManager.getPageCount() - 1) {
                                tmpPagePosition = pdfManager.getPageCount() - 1;
                            }

                            WriteActivity.this.position = currentPosition + 1;
                            if (WriteActivity.this.position > listHandWriterViews.size() - 1) {
                                WriteActivity.this.position = listHandWriterViews.size() - 1;
                            }
                            // With more than five pages, slot 4 is never pre-rendered during a
                            // swipe, because landing there makes onPageSelected jump to slot 1 or
                            // pin the last page to slot 4, and both paths render with isPreRender
                            // false.
                            if (WriteActivity.this.position >= 4
                                    && pdfManager.getPageCount() > 5) {
                                return;
                            } else if (WriteActivity.this.position > 4) {
                                return;
                            }

                            HandWriterView tmpHandWriterView = listHandWriterViews.get(WriteActivity.this.position);
                            tmpHandWriterView.setZoomCallback(getZoomCallback());

                            if (tmpPagePosition <= pdfManager.getPageCount() - 1) {
                                pdfManager.setPageIndex(tmpPagePosition);
                                if (tmpHandWriterView.getPage() == null) {
                                    tmpHandWriterView.setPage(book.getCurrentPage());
                                }
                                //关闭画板：
                                tmpHandWriterView.setToolbox(true);
                                tmpHandWriterView.setTransformation(book.getCurrentPage().transformation);//背景位置重置跟笔迹重置
                                tmpHandWriterView.offsetXForNext();

                                // When the target equals book.pagesSize() the book has no page
                                // object for it yet, so nextPage creates or advances one;
                                // otherwise the existing page is reused.
                                if (tmpPagePosition == book.pagesSize()) {
                                    book.setCurrentPage(nextPage());
                                } else {
                                    book.setCurrentPage(book.getPage(tmpPagePosition));
                                }
                                isPrased = true;
                                if (pdfManager.getPageCount() > 5) {
                                    // With more than five pages the last PDF page is not
                                    // pre-rendered; onPageSelected moves it to slot 4 and renders
                                    // it there.
                                    if (tmpPagePosition != pdfManager.getPageCount() - 1) {
                                        parseCurPDFBitmap(book.getCurrentPage(), 0, 0, 1f
                                                , true, false, false, tmpHandWriterView);
                                    }
                                } else {
                                    parseCurPDFBitmap(book.getCurrentPage(), 0, 0, 1f
                                            , true, false, false, tmpHandWriterView);
                                }
                                book.setCurrentPage(book.getPage(indexPage));
                                tmpHandWriterView.setToolType(Graphics.Tool.MOVE);
                            }
                        }
                    }
                }
                // Stored for the next callback's direction check, and reset to 0 naturally once
                // the pager rests on a page.
                lastValue = positionOffsetPixels;
            }

            @Override
            public void onPageSelected(int position) {
                Log.e("LKY", "onPageSelected" + position);
                // Comparing slot indices overrides the direction guessed in onPageScrolled,
                // because the selected slot is authoritative.
                if (currentPosition > position) {
                    moveLeft = true;
                    moveRight = false;
                } else if (currentPosition < position) {
                    moveLeft = false;
                    moveRight = true;
                }
                currentPosition = position;
                if (init) {
                    init = false;
                    try {
                        // Persists the outgoing view's pen type, colour and size before
                        // handWriterView is reassigned; initPen below reloads them into the new
                        // view.
                        saveSetting();
                        handWriterView = listHandWriterViews.get(position);
                        handWriterView.setZoomCallback(getZoomCallback());
                        handWriterView.setOnInputListener(WriteActivity.this);

                        if (moveRight) {//往后翻页
                            // Clamped to the valid page range, 0 to pageCount − 1.
                            indexPage = indexPage + 1;

                            if (indexPage > pdfManager.getPageCount() - 1) {
                                indexPage = pdfManager.getPageCount() - 1;
                            }
                            if (indexPage < 0) {
                                indexPage = 0;
                            }

                            String allPageNumber = (indexPage + 1) + "/" + pdfManager.getPageCount();
                            int spanLength = allPageNumber.indexOf("/");
                            SpannableStringBuilder textSpanColor = new SpannableStringBuilder(allPageNumber);
                            textSpanColor.setSpan(redSpan, 0, spanLength, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

                            tvPageNumber.setText(textSpanColor);
                            // Slot reuse for long documents: reaching slot 4 jumps silently back
                            // to slot 1 so forward swipes can continue, and the last page is
                            // always placed in slot 4. Example with 12 pages: landing on slot 4 at
                            // indexPage 5 jumps to slot 1 and shows page 5 there. isPreRender
                            // false forces a render, and because init is already cleared, the
                            // nested onPageSelected from setCurrentItem only updates
                            // currentPosition.
                            if (pdfManager.getPageCount() > 5) {
                                if (indexPage == pdfManager.getPageCount() - 1) {
                                    isPreRender = false;
                                    myViewPager.setCurrentItem(4, false);
                                    currentPosition = 4;
                                    handWriterView = listHandWriterViews.get(4);
                                    handWriterView.setZoomCallback(getZoomCallback());
                                    handWriterView.setOnInputListener(WriteActivity.this);

                                } else if (position == 4) {
                                    isPreRender = false;
                                    myViewPager.setCurrentItem(1, false);
                                    currentPosition = 1;
                                    handWriterView = listHandWriterViews.get(1);
                                    handWriterView.setZoomCallback(getZoomCallback());
                                    handWriterView.setOnInputListener(WriteActivity.this);

                                }
                            }

                            if (indexPage > pdfManager.getPageCount() - 1) {
                                return;
                            }
                            pdfManager.setPageIndex(indexPage);
                            // Stored in WellSign so that reopening resumes on this page; onExit
                            // resets it to 0.
                            WellSign.getInstance(WriteActivity.this).setIndexPage(indexPage);
                            if (handWriterView.getPage() == null) {
                                handWriterView.setPage(book.getCurrentPage());
                            }
                            handWriterView.setTransformation(book.getCurrentPage().transformation);//背景位置重置跟笔迹重置

                            handWriterView.offsetXForNext();

                            if (indexPage == book.pagesSize()) {
                                book.setCurrentPage(nextPage());
                            } else {
                                book.setCurrentPage(book.getPage(indexPage));
                            }
                            // Renders here unless a neighbour was pre-rendered during the swipe
                            // and no slot jump happened, in which case the page is already on
                            // screen.
                            if (!isPrased || !isPreRender) {
                                //解析即将呈现的页面
                                isParsing = true;
                                advance = false;
                                parseCurPDFBitmap(book.getCurrentPage(), 0, 0, 1f
                                        , true, false, false, handWriterView);
                            }

                            // Each landed page starts with the toolbox closed, the saved pen
                            // reloaded and the MOVE tool. The two flags are reset for the next
                            // gesture.
                            handWriterView.setToolbox(true);
                            initPen();
                            handWriterView.setToolType(Graphics.Tool.MOVE);
                            isPreRender = true;
                            isPrased = false;

                        } else if (moveLeft) {//往前翻页

                            // Backward mirror of the forward branch: on long documents slot 0
                            // jumps to slot 3, and page 0 is pinned to slot 0.
                            indexPage = indexPage - 1;
                            if (indexPage > pdfManager.getPageCount() - 1) {
                                indexPage = pdfManager.getPageCount() - 1;
                            }
                            if (indexPage < 0) {
                                indexPage = 0;
                            }

                            String allPageNumber = (indexPage + 1) + "/" + pdfManager.getPageCount();
                            int spanLength = allPageNumber.indexOf("/");
                            SpannableStringBuilder textSpanColor = new SpannableStringBuilder(allPageNumber);
                            textSpanColor.setSpan(redSpan, 0, spanLength, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

                            tvPageNumber.setText(textSpanColor);

                            if (pdfManager.getPageCount() > 5) {
                                if (indexPage == 0) {
                                    isPreRender = false;
                                    myViewPager.setCurrentItem(0, false);
                                    currentPosition = 0;
                                    handWriterView = listHandWriterViews.get(0);
                                    handWriterView.setZoomCallback(getZoomCallback());
                                    handWriterView.setOnInputListener(WriteActivity.this);

                                } else if (position == 0) {
                                    isPreRender = false;
                                    myViewPager.setCurrentItem(3, false);
                                    currentPosition = 3;
                                    handWriterView = listHandWriterViews.get(3);
                                    handWriterView.setZoomCallback(getZoomCallback());
                                    handWriterView.setOnInputListener(WriteActivity.this);

                                }
                            }

                            if (indexPage < 0) {
                                return;
                            }
                            pdfManager.setPageIndex(indexPage);
                            WellSign.getInstance(WriteActivity.this).setIndexPage(indexPage);
                            if (handWriterView.getPage() == null) {
                                handWriterView.setPage(book.getCurrentPage());
                            }
                            handWriterView.setTransformation(book.getCurrentPage().transformation);//背景位置重置跟笔迹重置

                            handWriterView.offsetXForPre();
                            // Going backward always lands on a page that already exists in the
                            // book, so getPage is used directly, with no nextPage call.
                            book.setCurrentPage(book.getPage(indexPage));
                            if (!isPrased || !isPreRender) {
                                isParsing = true;
                                advance = false;
                                parseCurPDFBitmap(book.getCurrentPage(), 0, 0, 1f
                                        , true, false, false, handWriterView);
                            }
                            handWriterView.setToolbox(true);
                            initPen();
                            handWriterView.setToolType(Graphics.Tool.MOVE);
                            isPreRender = true;
                            isPrased = false;
                        }
                    } catch (Exception e) {
                        // Any failure while switching pages is only logged; indexPage and the
                        // flags keep whatever values they had reached.
                        e.printStackTrace();
                        System.out.println("翻页这边有异常：" + e.toString());
                    }
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                Log.e("LKY", "onPageScrollStateChanged" + state);
                if (state == 1) {//拖动中
                    init = true;
                } else if (state == 2) {//松开后自动滑动
                    init = true;
                }
                if (state == 0) {//滑动停止
                    init = false;
                    pdfManager.setPageIndex(indexPage);

                    // At idle, unless a slot jump already re-rendered, the active slot and the
                    // book's current page are resynchronised with indexPage. The try guards a
                    // currentPosition beyond the list.
                    if (isPreRender) {
                        if (indexPage >= pdfManager.getPageCount() - 1) {
                            indexPage = pdfManager.getPageCount() - 1;
                        }
                        if (indexPage < 0) {
                            indexPage = 0;
                        }
                        try {
                            handWriterView = listHandWriterViews.get(currentPosition);
                            handWriterView.setZoomCallback(getZoomCallback());
                            handWriterView.setToolbox(true);
                        } catch (IndexOutOfBoundsException e) {
                            e.printStackTrace();
                        }

                        book.setCurrentPage(book.getPage(indexPage));
                        Transformation transformation = book.getCurrentPage().transformation;
                        // isPrased is still set only when a neighbour was pre-rendered but
                        // onPageSelected never ran, i.e. the swipe snapped back. The current page
                        // is then rendered again into the active view, because the pre-render path
                        // changed shared state while drawing the neighbour.
                        if (isPrased) {
                            isPrased = false;
                            parseCurPDFBitmap(book.getCurrentPage(), 0, 0, 1f
                                    , true, false, false, handWriterView);
                        }
                    }
                }
                // Every gesture ends with both pre-render flags reset, so the next swipe may
                // pre-render again.
                if (state == 0) {
                    isPrased = false;
                    advance = true;
                }
            }
        });
        // Performs the resume jump prepared earlier in onCreate: selecting slot 1 triggers
        // onPageSelected with init true and moveRight set.
        if (WellSign.getInstance(this).getIndexPage() != 0 && listHandWriterViews.size() > 1) {
            myViewPager.setCurrentItem(1, false);
        }

        // Lets the host switch back to writing or close the file. changeWrite removes the host
        // menu and, with isAllRead forced true, shows the bars again. closeFile closes the SDK and
        // finishes.
        WellSign.getInstance(mContext).setAddViewInterface(new WellSign.AddViewInterface() {
            @Override
            public void addView(View view) {

            }

            @Override
            public void removeView() {

            }

            @Override
            public void changeWrite() {
                isAllRead = true;
                if (haveMenu){
                    removeMyView(menu);
                }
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
     * Returns a fresh callback for each view that gets it. A zoom-state change to true re-enables
     * swiping unless the current page has a selected control point, and false always locks
     * swiping. A read-state change toggles the bars.
     */
    private HandWriterView.ZoomCallback getZoomCallback() {
        return new HandWriterView.ZoomCallback() {
            @Override
            public void onStatechanged(boolean b) {
                if (b) {
                    if (book.getCurrentPage().getChoosedPoint().size() > 0) {
                        myViewPager.setScrollble(false);
                    } else {
                        myViewPager.setScrollble(true);
                    }
                } else {
                    myViewPager.setScrollble(b);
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

    /**
     * Copies host settings from the WellSign singleton; each one is only replaced when the
     * singleton holds a non-null value. Must run before userCustomSet and before the subModel
     * check that attaches button listeners.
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
        if (WellSign.getInstance(mContext).getBrushOptions() != null) {
            brushOptions = WellSign.getInstance(mContext).getBrushOptions();
        }
        if (WellSign.getInstance(mContext).callback != null) {
            this.setCallback(WellSign.getInstance(mContext).callback);
        }

        subModel = WellSign.getInstance(mContext).getSubModel();
        waterMarkText = WellSign.getWaterMarkText();
    }

    public void setCallback(WellSign.SignCallback callback) {
        this.callback = callback;
    }

    @Override
    protected void onStart() {
        super.onStart();
        changeAllReadModeOrNot();
    }

    private boolean addViewShowing;

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        if (haveMenu && !addViewShowing && hasFocus) {
            if (WellSign.getInstance(mContext).isMenuShowing()&&!WellSign.getInstance(mContext).isWrite()) {
                addMyView(WellSign.getInstance(mContext).getMenu());
            }
        }
    }

    private void initView() {

        // Host parameters must be loaded before any view is styled or wired, because userCustomSet
        // and the subModel check both depend on them.
        initUserParam();

        rlRoot = (RelativeLayout) findViewById(R.id.rl_root);
        tvBack = (TextView) findViewById(R.id.tv_back);
        tvBack.setOnClickListener(this);
        tvSend = (TextView) findViewById(R.id.tv_send);
        tvSend.setOnClickListener(this);
        rlTitle = (RelativeLayout) findViewById(R.id.rl_title);
        rlSignTip = (RelativeLayout) findViewById(R.id.rl_sign_tip);
        rlSignTip.setOnClickListener(this);
        tvSignTip = (TextView) findViewById(R.id.tv_sign_tip);
        imgClose = (ImageView) findViewById(R.id.img_close);
        imgClose.setOnClickListener(this);

        rlCommentTitle = (RelativeLayout) findViewById(R.id.rl_comment_title);
        tvPageNumber = (TextView) findViewById(R.id.tv_page_number);
        llEdit = (LinearLayout) findViewById(R.id.ll_edit);
        llSign = (LinearLayout) findViewById(R.id.ll_sign);
        llDate = (LinearLayout) findViewById(R.id.ll_date);
        llText = (LinearLayout) findViewById(R.id.ll_text);
        llText.setOnClickListener(this);
        llComment = (LinearLayout) findViewById(R.id.ll_comment);
        llPic = (LinearLayout) findViewById(R.id.ll_pic);

        // With any other subModel the sign, date, comment and picture buttons stay visible but do
        // nothing when tapped.
        if (subModel == 0) {
            llSign.setOnClickListener(this);
            llDate.setOnClickListener(this);
            llComment.setOnClickListener(this);
            llPic.setOnClickListener(this);
        }

        rlComment = (RelativeLayout) findViewById(R.id.rl_comment);
        ivDone = (ImageView) findViewById(R.id.iv_done);
        ivDone.setOnClickListener(this);
        imgEraser = (ImageView) findViewById(R.id.img_eraser);
        imgEraser.setOnClickListener(this);
        imgAllClear = (ImageView) findViewById(R.id.img_all_clear);
        imgAllClear.setOnClickListener(this);
        imgPenColor = (ImageView) findViewById(R.id.img_pen_color);
        imgPenColor.setOnClickListener(this);
        llPrePage = (LinearLayout) findViewById(R.id.ll_pre_page);
        llPrePage.setOnClickListener(this);
        llNextPage = (LinearLayout) findViewById(R.id.ll_next_page);
        llNextPage.setOnClickListener(this);
        llMore = (LinearLayout) findViewById(R.id.ll_more);
        llMore.setOnClickListener(this);

        tvFileName = (TextView) findViewById(R.id.tv_file_name);
        tvFileName.setOnClickListener(this);

        userCustomSet();
    }

    /**
     * Applies host styling. Colour strings go through Color.parseColor, which throws
     * IllegalArgumentException on an unparseable value. Opacity is a percentage: 60 gives alpha
     * 0.6, and a negative value leaves the default alpha.
     */
    private void userCustomSet() {
        //自定义顶部标题
        if (readerNavbarOptions != null) {
            if (readerNavbarOptions.getBarColor() != null) {
                rlTitle.setBackgroundColor(Color.parseColor(readerNavbarOptions.getBarColor()));
                rlCommentTitle.setBackgroundColor(Color.parseColor(readerNavbarOptions.getBarColor()));
                rlSignTip.setBackgroundColor(Color.parseColor(readerNavbarOptions.getBarColor()));
                rlComment.setBackgroundColor(Color.parseColor(readerNavbarOptions.getBarColor()));
            }
            if (readerNavbarOptions.getBarOpacity() >= 0) {
                rlTitle.setAlpha((float) readerNavbarOptions.getBarOpacity() / (float) 100);
                rlCommentTitle.setAlpha((float) readerNavbarOptions.getBarOpacity() / (float) 100);
                rlSignTip.setAlpha((float) readerNavbarOptions.getBarOpacity() / (float) 100);
                rlComment.setAlpha((float) readerNavbarOptions.getBarOpacity() / (float) 100);
            }
        }
        //自定义底部按钮
        if (readerButtonsOptions != null) {
            if (readerButtonsOptions.getBkColor() != null) {
                llEdit.setBackgroundColor(Color.parseColor(readerButtonsOptions.getBkColor()));
            }
            if (readerButtonsOptions.getBkOpacity() >= 0) {
                llEdit.setAlpha((float) readerButtonsOptions.getBkOpacity() / (float) 100);
            }
            // Each of the four action buttons is shown or removed from the layout according to its
            // host flag; the text button is not configurable.
            if (readerButtonsOptions.isSignBtnVisible()) {
                llSign.setVisibility(View.VISIBLE);
            } else {
                llSign.setVisibility(View.GONE);
            }
            if (readerButtonsOptions.isCommentBtnVisible()) {
                llComment.setVisibility(View.VISIBLE);
            } else {
                llComment.setVisibility(View.GONE);
            }
            if (readerButtonsOptions.isDateBtnVisible()) {
                llDate.setVisibility(View.VISIBLE);
            } else {
                llDate.setVisibility(View.GONE);
            }
            if (readerButtonsOptions.isPicBtnVisible()) {
                llPic.setVisibility(View.VISIBLE);
            } else {
                llPic.setVisibility(View.GONE);
            }

            // Labels are looked up only when button options exist, and each label text or colour
            // is replaced only when the host supplied a non-null value.
            TextView tvSignText = (TextView) findViewById(R.id.tv_sign_text);
            TextView tvCommentText = (TextView) findViewById(R.id.tv_comment_text);
            TextView tvTextText = (TextView) findViewById(R.id.tv_text_text);
            TextView tvDateText = (TextView) findViewById(R.id.tv_date_text);
            TextView tvPicText = (TextView) findViewById(R.id.tv_pic_text);
            if (readerButtonsOptions.getTextColor() != null) {
                tvSignText.setTextColor(Color.parseColor(readerButtonsOptions.getTextColor()));
                tvCommentText.setTextColor(Color.parseColor(readerButtonsOptions.getTextColor()));
                tvTextText.setTextColor(Color.parseColor(readerButtonsOptions.getTextColor()));
                tvDateText.setTextColor(Color.parseColor(readerButtonsOptions.getTextColor()));
                tvPicText.setTextColor(Color.parseColor(readerButtonsOptions.getTextColor()));
            }
            if (readerButtonsOptions.getSignBtnText() != null) {
                tvSignText.setText(readerButtonsOptions.getSignBtnText());
            }
            if (readerButtonsOptions.getCommentBtnText() != null) {
                tvCommentText.setText(readerButtonsOptions.getCommentBtnText());
            }
            if (readerButtonsOptions.getDateBtnText() != null) {
                tvDateText.setText(readerButtonsOptions.getDateBtnText());
            }
            if (readerButtonsOptions.getPicBtnText() != null) {
                tvPicText.setText(readerButtonsOptions.getPicBtnText());
            }
        }

    }

    private void init() {
        // Shows the file name without folder or extension: the text between the last '/' and the
        // last '.', so "/docs/contract.pdf" shows "contract".
        tvFileName.setText(pdfPath.substring(pdfPath.lastIndexOf("/") + 1, pdfPath.lastIndexOf(".")));
        try {
            // A rejected license reports code -1 to the host and calls finish.
            pdfManager = PDFManager.getInstance(this, license_id, unlockCode);
        } catch (PDFException e) {
            e.printStackTrace();
            Message message = new Message();
            message.obj = new ReturnResult(-1, "福昕授权码过期");
            if (resultHandler != null) {
                resultHandler.sendMessage(message);
            }
            if (callback != null) {
                callback.signOut(-1, "福昕授权码过期");
            }
            finish();
        }
        System.out.println("走加载PDF了");
        pdfManager.loadPDF(pdfPath);

        pdfDocument = pdfManager.getDocument();
        myViewPager = (MyViewPager) findViewById(R.id.view_pager);
        list_view = new ArrayList<>();
        listHandWriterViews = new ArrayList<>();

        // A NoteInfo kept in WellSign decides the annotation book. Without one, a new book is
        // created and its UUID is stored with the PDF path; with one, the book with the stored
        // UUID is reopened, so earlier annotations come back.
        Storage strg = new Storage(this);
        //判断是否重新打开的是当前文件
        noteInfo = WellSign.getInstance(this).getNoteInfo();
        if (noteInfo == null) {
            book = new Book(strg, "new note");
            noteInfo = new NoteInfo(pdfPath, book.getUUID().toString());
            WellSign.getInstance(this).setNoteInfo(noteInfo);
        } else {
            book = new Book(strg, UUID.fromString(noteInfo.getNoteUUID()));
        }
        // Registers the book as current on the shelf and initialises the pen hardware singleton
        // before any view draws.
        new Bookshelf(strg).setCurrentBook(book);
        Hardware.getInstance(this);

        handler = new Handler();

        // Colour for the current-page part of every page label.
        redSpan = new ForegroundColorSpan(getResources().getColor(R.color.red_selected));

        // Static thumb layers: a 25dp outline ring with a 3px stroke and a 20dp white disc. The
        // third, pen-coloured layer is added whenever the thumb is rebuilt.
        PaintDrawable paintDrawable1 = new PaintDrawable(getResources().getColor(R.color.gray_white_bg));
        paintDrawable1.getPaint().setStyle(Paint.Style.STROKE);
        paintDrawable1.getPaint().setStrokeWidth(3);
        paintDrawable1.setCornerRadius(360);
        paintDrawable1.setIntrinsicWidth(DensityUtil.dip2px(mContext, 25));
        paintDrawable1.setIntrinsicHeight(DensityUtil.dip2px(mContext, 25));
        array[0] = paintDrawable1;

        PaintDrawable paintDrawable2 = new PaintDrawable(getResources().getColor(R.color.white));
        paintDrawable2.setCornerRadius(360);
        paintDrawable2.setIntrinsicWidth(DensityUtil.dip2px(mContext, 20));
        paintDrawable2.setIntrinsicHeight(DensityUtil.dip2px(mContext, 20));
        array[1] = paintDrawable2;

        // A host menu view decides whether returning from writing re-attaches the menu instead of
        // finishing.
        if (WellSign.getInstance(mContext).getMenu() != null) {
            haveMenu = true;
        }
    }

    /**
     * Posted to the view so it runs after layout, when the visible display frame is known.
     * Portrait uses the cached height minus the frame's top, e.g. 1920 − 72 = 1848. Landscape uses
     * the cached width minus the top and a further 49dp. The result is pushed into pdfManager.
     */
    public void getViewHeight() {
        handWriterView.post(new Runnable() {
            @Override
            public void run() {
                Rect rect = new Rect();
                WriteActivity.this.getWindow().getDecorView().getWindowVisibleDisplayFrame(rect);
                if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
                    viewHeight = deviceHeight - rect.top;
                    pdfManager.setViewHeight(viewHeight);
                } else {//横屏
                    viewHeight = deviceWidth - rect.top - BaseUtil.dip2px(WriteActivity.this, 49);
                    pdfManager.setViewHeight(viewHeight);
                }
            }
        });
    }

    /**
     * Drawing-area height in pixels; 0 until getViewHeight's posted runnable has run, and
     * parseCurPDFBitmap waits for it.
     */
    private int viewHeight;

    /**
     * 解析指定页的PDF位图并设置到对应的HandWriterView。
     *
     * @param page
     * @param startX
     * @param startY
     * @param scale
     * @param isInit    是否作为初始背景设置
     * @param isClear   解析完成后是否清除当前笔迹
     * @param isOver    传给setPDFBackgroundBitmap
     * @param handWriterView 当前指定页码的HandWriterView
     */
    private void parseCurPDFBitmap(final Page page, final int startX, final int startY, final float scale
            , final boolean isInit, final boolean isClear, final boolean isOver, final HandWriterView handWriterView) {
        // Input is paused while the page is rendered and resumed at the end of the worker thread.
        // The page index tag lets the worker detect that this view was reassigned to another page
        // in the meantime.
        handWriterView.stopInput();

        handWriterView.setPageIndex(book.getPageNumber(page));

        // Until viewHeight is known, the request retries every 50ms on the main thread after
        // asking getViewHeight to measure.
        if (viewHeight == 0) {
            getViewHeight();
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    parseCurPDFBitmap(page, startX, startY, scale, isInit, isClear, isOver, handWriterView);
                }
            }, 50);
            return;
        }

        // Each call renders on its own new thread, so several renders can run at once; the
        // page-index checks decide which result is kept.
        new Thread(new Runnable() {
            @Override
            public void run() {
                if (pdfManager.getDocument() == null) {
                    System.out.println("get到的document是null，返回了");
                    return;
                }
                Bitmap bitmap = pdfManager.parseDraw(startX, startY, scale, book.getPageNumber(page));

                // A bitmap that comes back already recycled is requested once more before checking
                // for null.
                if (bitmap != null && bitmap.isRecycled()) {
                    bitmap = pdfManager.parseDraw(startX, startY, scale, book.getPageNumber(page));
                }

                // A failed render is retried at once on this same thread, but only while the view,
                // the page and pdfManager all still refer to this page. Otherwise the attempt is
                // abandoned and isParsing cleared.
                if (bitmap == null) {//没解析好
                    if (handWriterView.getPageIndex() == book.getPageNumber(page)
                            && book.getPageNumber(page) == pdfManager.getPageIndex()) {
                        parseCurPDFBitmap(page, startX, startY, scale, isInit, isClear, isOver, handWriterView);
                    } else {
                        isParsing = false;
                    }
                    return;
                }

                //当前view对应的页已变化，便不显示当前bitmap。
                if (handWriterView.getPageIndex() != book.getPageNumber(page)) {
                    return;
                }
                // The palm shield is sized from the full-page bitmap's height, so only unzoomed
                // renders update it.
                if (scale == 1f) {
                    handWriterView.initPalmShield(bitmap.getHeight(), mContext);
                }
                // An init render installs the page and its base background. A zoomed render
                // instead layers the visible region over the base through setPDFBackgroundBitmap,
                // passing isOver through.
                if (isInit) {
                    handWriterView.setPage(page);
                    handWriterView.setInitBackground(bitmap, mContext);
                } else {
                    handWriterView.setPDFBackgroundBitmap(bitmap, isOver);
                }

                handWriterView.getPage().getPDFBackground().setViewHeight(viewHeight);
                // With isClear (used by solid when sharing) the wipe happens on mHandler.
                // Otherwise a main-thread runnable refreshes the view.
                if (isClear) {
                    Message message = new Message();
                    message.what = CLEAR;
                    mHandler.sendMessage(message);
                } else {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (handWriterView.getPage() == null) {
                                handWriterView.setPage(book.getCurrentPage());
                            }

                            handWriterView.refresh();

                            // After an init render, an open tip dialog is closed and the tip for
                            // the page's first selected graphic is shown again, positioned from
                            // the new layout.
                            if (isInit && dialog != null && dialog.isShowing()) {
                                dialog.dismiss();
                                if (handWriterView.getPage().getChoosedPoint().size() > 0) {
                                    GraphicsControlPoint gp = handWriterView.getPage().getChoosedPoint().get(0);
                                    if (gp instanceof GraphicsEditText) {
                                        GraphicsEditText text = (GraphicsEditText) gp;
                                        showTextTip(text);
                                    } else if (gp instanceof GraphicsImage) {
                                        GraphicsImage image = (GraphicsImage) gp;
                                        showImageTip(image);
                                    }
                                }
                            }
                            isParsing = false;
                            // Releases the orientation lock that the picture popup sets before
                            // opening the picker or camera.
                            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
                            // If the page's base bitmap was recycled while this render was in
                            // flight, the whole render is repeated.
                            if (page!=null
                                    &&page.getPDFBackground()!=null
                                    &&page.getPDFBackground().getInitBitmap()!=null &&
                                    page.getPDFBackground()
                                            .getInitBitmap().isRecycled()){
                                parseCurPDFBitmap(page, startX, startY, scale, isInit, isClear, isOver, handWriterView);
                            }
                        }
                    });
                }
                handWriterView.startInput();
            }
        }).start();
    }

    /**
     * Pen defaults come from host BrushOptions when present: gear g selects penSizes[g − 1], and
     * the colour enum picks a palette colour. An unknown enum falls back to the stored preference
     * colour, and a null enum leaves the view's colour unchanged. Without options, the stored
     * "pen_position" (default 3) and "pen_color" (default gray) are used.
     */
    private void initPen() {
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(this);
        handWriterView.loadSettings(settings);
        int penColor = settings.getInt("pen_color", getResources().getColor(R.color.pen_gray_new));
        if (brushOptions != null) {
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
                    setPenColor(penColor);
                }
            }
        } else {
            penSizePostion = settings.getInt("pen_position", 3);
            setPenColor(penColor);
        }

        // Out-of-range positions fall back to 3, i.e. 17.0; for example a host gear of 9 becomes
        // position 3.
        if (penSizePostion >= 8) {
            penSizePostion = 3;
        }
        setPenThickness(penSizes[penSizePostion]);
    }

    private void setPenThickness(float penThickness) {
        // The base width is stored, then scaled by the page's initial scale over its current scale
        // so strokes look the same width at any zoom. Example: base 12, initScale 1, scale 2 gives
        // 6. If the book has no current page the exception is swallowed and the base width is
        // used.
        handWriterView.setInitPenThickness(penThickness);
        try {
            if (book.getCurrentPage().getInitScale() != 0) {
                penThickness = handWriterView.getInitPenThickness()
                        * (book.getCurrentPage().getInitScale() /
                        book.getCurrentPage().transformation.scale);
            }
        } catch (IndexOutOfBoundsException e) {

        }

        if (penThickness == handWriterView.getPenThickness()) {
            return;
        }
        handWriterView.setPenThickness(penThickness);
    }

    //设置画笔颜色
    private void setPenColor(int penColor) {
        // Skips the call when the colour is unchanged.
        if (penColor == handWriterView.getPenColor()) {
            return;
        }
        handWriterView.setPenColor(penColor);
    }

    private void changeAllReadModeOrNot() {
        // Showing slides the title in from above and the edit bar in from below. While the host
        // menu is attached nothing changes and the flag stays true. Animations are rebuilt on
        // every call because the direction depends on the mode.
        if (isAllRead) {
            topToBottom = new TranslateAnimation(
                    TranslateAnimation.RELATIVE_TO_SELF, 0.0f, TranslateAnimation.RELATIVE_TO_SELF, 0.0f,
                    TranslateAnimation.RELATIVE_TO_SELF, -1f, TranslateAnimation.RELATIVE_TO_SELF, 0.0f);
            topToBottom.setDuration(500);

            bottomToTop = new TranslateAnimation(
                    TranslateAnimation.RELATIVE_TO_SELF, 0.0f, TranslateAnimation.RELATIVE_TO_SELF, 0.0f,
                    TranslateAnimation.RELATIVE_TO_SELF, 1f, TranslateAnimation.RELATIVE_TO_SELF, 0.0f);
            bottomToTop.setDuration(500);
            if (!addViewShowing) {
                rlTitle.setVisibility(View.VISIBLE);
                rlTitle.setAnimation(topToBottom);
                llEdit.setVisibility(View.VISIBLE);
                llEdit.setAnimation(bottomToTop);
                isAllRead = false;
            }
        } else {
            topToBottom = new TranslateAnimation(
                    TranslateAnimation.RELATIVE_TO_SELF, 0.0f, TranslateAnimation.RELATIVE_TO_SELF, 0.0f,
                    TranslateAnimation.RELATIVE_TO_SELF, 0f, TranslateAnimation.RELATIVE_TO_SELF, 1f);
            topToBottom.setDuration(500);

            bottomToTop = new TranslateAnimation(
                    TranslateAnimation.RELATIVE_TO_SELF, 0.0f, TranslateAnimation.RELATIVE_TO_SELF, 0.0f,
                    TranslateAnimation.RELATIVE_TO_SELF, 0f, TranslateAnimation.RELATIVE_TO_SELF, -1f);
            bottomToTop.setDuration(500);
            // Hiding slides both bars out and sets the flag back, so the next call shows them
            // again.
            rlTitle.setVisibility(View.GONE);
            llEdit.setVisibility(View.GONE);
            rlTitle.setAnimation(bottomToTop);
            llEdit.setAnimation(topToBottom);
            isAllRead = true;
        }
    }

    /**
     * Reading mode: input stopped, MOVE tool, swiping allowed, and the comment bars swapped for
     * the normal title and edit bars.
     */
    private void changeReadingModel() {
        handWriterView.setToolbox(true);
        handWriterView.getToolBox().setSave(false);
        rlTitle.setVisibility(View.VISIBLE);
        llEdit.setVisibility(View.VISIBLE);
        rlCommentTitle.setVisibility(View.GONE);
        rlComment.setVisibility(View.GONE);
        handWriterView.stopInput();
        handWriterView.setToolType(Graphics.Tool.MOVE);
        myViewPager.setScrollble(true);

    }

    /**
     * Comment mode is the reverse: fountain pen, input on, and swiping locked so strokes are not
     * taken as page swipes.
     */
    private void changeCommentModel() {
        //批注模式
        handWriterView.getToolBox().setSave(false);
        rlTitle.setVisibility(View.GONE);
        llEdit.setVisibility(View.GONE);
        rlCommentTitle.setVisibility(View.VISIBLE);
        rlComment.setVisibility(View.VISIBLE);
        handWriterView.startInput();
        handWriterView.setToolType(Graphics.Tool.FOUNTAINPEN);
        myViewPager.setScrollble(false);
    }

    private Page nextPage() {
        Log.e("当前PDF页码", String.valueOf(pdfManager.getPageIndex()));
        // When pdfManager is on the book's last page a new blank page is appended; otherwise the
        // book advances to its existing next page. Callers must therefore call this before moving
        // pdfManager's index.
        if (book.isLastPage(pdfManager.getPageIndex())) {
            return book.insertPageAtEnd();
        }
        return book.nextPage();
    }

    /**
     * Stores tool ordinal, colour and size position under the keys initPen reads. commit writes
     * synchronously, and any exception is swallowed so switching pages never fails here.
     */
    private void saveSetting() {
        try {
            SharedPreferences.Editor settings = PreferenceManager.getDefaultSharedPreferences(this).edit();

            if (handWriterView.getToolType() == null || handWriterView == null) {
                return;
            }
            settings.putInt("pen_type", handWriterView.getToolType().ordinal());
            settings.putInt("pen_color", handWriterView.getPenColor());
            settings.putInt("pen_position", penSizePostion);
            settings.commit();
        } catch (Exception e) {
        }
    }

    private int popWindowHeight, popWindowWidth;

    /**
     * The popup and its listeners are built once and cached. The radio button matching the current
     * pen colour is pre-checked, and a colour outside the palette leaves none checked.
     */
    private void showPenSettingWindow() {
        if (penSettingWindow == null) {
            View customView = LayoutInflater.from(mContext).inflate(R.layout.pop_hq_pen_setting, null);
            RadioGroup rgPenColor = (RadioGroup) customView.findViewById(R.id.rgPenColor);
            RadioButton rbBlack = (RadioButton) customView.findViewById(R.id.rbBlack);
            RadioButton rbGray = (RadioButton) customView.findViewById(R.id.rbGray);
            RadioButton rbRed = (RadioButton) customView.findViewById(R.id.rbRed);
            RadioButton rbBlue = (RadioButton) customView.findViewById(R.id.rbBlue);
            RadioButton rbViolet = (RadioButton) customView.findViewById(R.id.rbViolet);
            RadioButton rbGreen = (RadioButton) customView.findViewById(R.id.rbGreen);
            RadioButton rbOrange = (RadioButton) customView.findViewById(R.id.rbOrange);
            penThickSeekBar = (SeekBar) customView.findViewById(R.id.seekbar_pen_thick);
            tvPenThick = (TextView) customView.findViewById(R.id.tv_pen_thick);
            //更新RadioButton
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
            rgPenColor.setOnCheckedChangeListener(onCheckedChangeListener);


            // Fixed at 280dp wide; its content is measured once so the popup can be placed above
            // the pen button.
            penSettingWindow = new PopupWindow(customView, DensityUtil.dip2px(mContext, 280), ViewGroup.LayoutParams.WRAP_CONTENT);
            penSettingWindow.setBackgroundDrawable(new BitmapDrawable(getResources(), (Bitmap) null));
            customView.measure(0, 0);
            popWindowHeight = customView.getMeasuredHeight();
            popWindowWidth = customView.getMeasuredWidth();
        }
        // Restores label, bar position and thumb inset from the current width. Only the exact gear
        // widths match, so a zoom-scaled width leaves the previous values. setProgress also fires
        // onProgressChanged when the value actually changes.
        float penThickness = handWriterView.getPenThickness();
        if (penThickness == (float) 4.2) {
            tvPenThick.setText("1");
            penThickSeekBar.setProgress(0);
            size = DensityUtil.dip2px(mContext, 11);
        } else if (penThickness == (float) 7) {
            tvPenThick.setText("2");
            penThickSeekBar.setProgress(14);
            size = DensityUtil.dip2px(mContext, 9);
        } else if (penThickness == (float) 12) {
            tvPenThick.setText("3");
            penThickSeekBar.setProgress(28);
            size = DensityUtil.dip2px(mContext, 8);
        } else if (penThickness == (float) 17) {
            tvPenThick.setText("4");
            penThickSeekBar.setProgress(42);
            size = DensityUtil.dip2px(mContext, 7);
        } else if (penThickness == (float) 22) {
            tvPenThick.setText("5");
            penThickSeekBar.setProgress(56);
            size = DensityUtil.dip2px(mContext, 6);
        } else if (penThickness == (float) 27) {
            tvPenThick.setText("6");
            penThickSeekBar.setProgress(70);
            size = DensityUtil.dip2px(mContext, 5);
        } else if (penThickness == (float) 32) {
            tvPenThick.setText("7");
            penThickSeekBar.setProgress(84);
            size = DensityUtil.dip2px(mContext, 4);
        } else if (penThickness == (float) 37) {
            tvPenThick.setText("8");
            penThickSeekBar.setProgress(98);
            size = DensityUtil.dip2px(mContext, 3);
        }

        PaintDrawable paintDrawable = new PaintDrawable(handWriterView.getPenColor());
        paintDrawable.setCornerRadius(360);
        paintDrawable.setIntrinsicWidth(DensityUtil.dip2px(mContext, penThickShow));
        paintDrawable.setIntrinsicHeight(DensityUtil.dip2px(mContext, penThickShow));
        array[2] = paintDrawable;
        LayerDrawable layerDrawable = new LayerDrawable(array);
        layerDrawable.setLayerInset(0, 0, 0, 0, 0);
        layerDrawable.setLayerInset(1, 1, 1, 1, 1);
        layerDrawable.setLayerInset(2, size, size, size, size);
        penThickSeekBar.setThumb(layerDrawable);

        if (!penSettingWindow.isShowing()) {

            int[] location = new int[2];
            imgPenColor.getLocationOnScreen(location);
            int w = View.MeasureSpec.makeMeasureSpec(0,
                    View.MeasureSpec.UNSPECIFIED);
            int h = View.MeasureSpec.makeMeasureSpec(0,
                    View.MeasureSpec.UNSPECIFIED);
            imgPenColor.measure(w, h);
            //弹窗显示在画笔按钮正上方
            penSettingWindow.showAtLocation(imgPenColor, Gravity.NO_GRAVITY, location[0] - popWindowWidth / 2 + imgPenColor.getMeasuredWidth() / 2, location[1] - popWindowHeight);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The layout-change listener is added again on every resume.
        rlRoot.addOnLayoutChangeListener(this);
    }

    /**
     * Teardown order: detach the host menu if WellSign marks it as shown, dismiss popups and the
     * tip dialog, persist pen settings, destroy the PDF engine, clear the slot lists and adapter,
     * and finally save the book only if it changed.
     */
    private void releaseResources() {
        if (haveMenu && WellSign.getInstance(mContext).isMenuShowing()&&!WellSign.getInstance(mContext).isWrite()) {
            FrameLayout parent = (FrameLayout) getWindow().getDecorView().findViewById(android.R.id.content);
            ViewGroup view = (ViewGroup) parent.getChildAt(0);
            View menu = WellSign.getInstance(mContext).getMenu();
            view.removeView(menu);
        }
        if (penSettingWindow != null && penSettingWindow.isShowing()) {
            penSettingWindow.dismiss();
        }
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }

        saveSetting();

        if (pdfManager != null) {
            pdfManager.destroy();
        }

        if (listHandWriterViews != null) {
            listHandWriterViews.clear();
        }
        if (list_view != null) {
            list_view.clear();
        }
        if (adapter != null) {
            adapter.clear();
        }

        if (book != null && book.isModified()) {
            book.save();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Runs after super.onDestroy, so the views are still referenced while the menu is detached
        // and the lists are cleared.
        releaseResources();
        if (sInstance == this) {
            sInstance = null;
            WellSign.getInstance(mContext).setAddViewInterface(null);
        }
    }

    @Override
    public void remove(Page page, int index) {

    }

    @Override
    public void remove(Page page, Graphics gp) {
        // The book's current page is switched to the target page before delegating, so the removal
        // applies to that page rather than whatever is on screen.
        if (page != handWriterView.getPage()) {
            book.setCurrentPage(page);
        }
        handWriterView.remove(gp);
    }

    @Override
    public void remove(Page page, LinkedList<Stroke> ss) {
        if (page != handWriterView.getPage()) {
            // Stroke changes for a page outside the book fail the assertion with an
            // AssertionFailedError before anything is touched.
            Assert.assertTrue("page not in book", book.getPages().contains(page));
            book.setCurrentPage(page);
        }
        handWriterView.remove(ss);
    }

    @Override
    public void add(Page page, LinkedList<Stroke> ss) {
        if (page != handWriterView.getPage()) {
            Assert.assertTrue("page not in book", book.getPages().contains(page));
            book.setCurrentPage(page);
        }
        handWriterView.add(ss);
    }

    @Override
    public void add(Page page, Graphics gp) {
        if (page != handWriterView.getPage()) {
            Assert.assertTrue("page not in book", book.getPages().contains(page));
            book.setCurrentPage(page);
        }
        handWriterView.add(gp);
    }

    @Override
    public void add(Page page, int index) {
        // Inserts the page into the book at the given position; the pager slots are not updated
        // here.
        book.addPage(page, index);
    }

    /**
     * Runs on a worker thread from onSend. After saving the book, every inserted signature image
     * that has a stored name is turned into line art by savaStroke and removed from its page.
     * Other images stay as they are.
     */
    private void solid(boolean share) {

        book.save();
        Iterator<Page> iterator = book.getPages().iterator();
        while (iterator.hasNext()) {
            Page page = iterator.next();


            Iterator<GraphicsImage> iteratorImage = page.images.iterator();
            while (iteratorImage.hasNext()) {
                GraphicsImage image = iteratorImage.next();
                if (image.isAddsign()) {
                    if (image.getImageName() != null) {
                        addSignImages.add(image);
                        savaStroke(image.getImageName(), image, page);
                    }
                } else {
                    System.out.println("不是插入签名");
                }
            }
            // Removal happens after iterating so the image list is not changed mid-loop, and the
            // scratch list is emptied for the next page.
            if (addSignImages.size() > 0) {
                page.images.removeAll(addSignImages);
            }
            addSignImages.clear();
        }
        // The result code is decided here: 1 when the book needed solidification (the cached
        // signature folder is also deleted), otherwise 0. mHandler turns it into the host report.
        if (book.isNeedSolidfation()) {
            File file = new File("/storage/emulated/0/wellsign/cache/addsign");
            if (file.exists()) {
                FileUtil.deleteFileByDirectory(file);
            }

            Message message = new Message();
            message.what = SUCCESS;
            message.obj = 1;
            mHandler.sendMessage(message);
        } else {
            Message message = new Message();
            message.what = SUCCESS;
            message.obj = 0;
            mHandler.sendMessage(message);
        }

        // Text boxes on the visible page are cleared on the main thread, because the view may be
        // drawing them.
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (handWriterView.getPage() != null) {
                    handWriterView.getPage().texts.clear();//清空文本编辑框
                }
            }
        });
        // When sharing, the page is rendered again with isClear, which wipes the view's strokes
        // and marks the book saved through mHandler's CLEAR.
        if (share) {
            parseCurPDFBitmap(handWriterView.getPage(), 0, 0, 1f
                    , true, true, false, handWriterView);
        }
    }

    /**
     * Rebuilds a saved signature as GraphicsLine strokes placed over its image. The file named
     * after the image holds "bornRectSize" as "w,h" of the capture area and "lineArray", in which
     * each line has a "color" string like "0xRRGGBB" and "gridArray" strings of "(x,y)" points. A
     * missing or unreadable file leaves the buffer empty; parsing then raises JSONException, which
     * is caught, and nothing is added.
     */
    private void savaStroke(String url, GraphicsImage graphicsImage, Page page) {
        int width = handWriterView.getWidth();
        Transformation transformation = page.getTransform();
        // Scale from the page transformation per pixel of view width; dividing a screen position
        // minus the offset by it gives view coordinates.
        float testscale = transformation.scale / width;
        final float offsetx = transformation.offset_x;
        final float offsety = transformation.offset_y;
        float degree = graphicsImage.getDegree();
        handWriterView.startInput();
        //走解析数据
        StringBuffer stringBuffer = new StringBuffer();
        String path = "/storage/emulated/0/wellsign/addsigndata/" + url + ".txt";
        File newPath = new File(path);

        try {
            FileReader reader = new FileReader(newPath);
            BufferedReader br = new BufferedReader(reader);
            String str = null;
            while ((str = br.readLine()) != null) {
                stringBuffer.append(str);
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
            String total = stringBuffer.toString();
            JSONObject jsonObject = new JSONObject(total);
            JSONArray jsonArray = jsonObject.getJSONArray("lineArray");
            //求缩放比例，缩放的中心为图片的中心
            String pointString = jsonObject.optString("bornRectSize");
            String[] pointArray = pointString.split(",");

            float realScaleStandard = Float.parseFloat(pointArray[1]);
            // Factor that maps capture units to view units, from the image height over the capture
            // height. Example: image height 100, capture height 200, testscale 1, gives 0.5.
            realScaleStandard = graphicsImage.getImageHeight() / realScaleStandard / testscale;

            GraphicsControlPoint.ControlPoint controlPoint = graphicsImage.getCenterPoint();
            float centerScreenX = controlPoint.screenX();
            float centerScreenY = controlPoint.screenY();
            // Centre of the image in view coordinates, where the signature's centre must land.
            float viewCenterX = (centerScreenX - transformation.offset_x) / testscale;
            float viewCenterY = (centerScreenY - transformation.offset_y) / testscale;
            //尺寸还原
            float pointX = Float.parseFloat(pointArray[0]) / 2;
            pointX = pointX * realScaleStandard;
            float pointY = Float.parseFloat(pointArray[1]) / 2;
            pointY = pointY * realScaleStandard;
            float moveX = viewCenterX - pointX;
            float moveY = viewCenterY - pointY;

            Matrix matrix = new Matrix();
            // Rotation by the image's angle around the capture centre, applied before scaling so
            // the strokes turn with the rotated image.
            matrix.setRotate(degree, Float.parseFloat(pointArray[0]) / 2, Float.parseFloat(pointArray[1]) / 2);

            LinkedList<GraphicsLine> graphicsLineList = new LinkedList<>();
            for (int i = 0; i < jsonArray.length(); i++) {
                //分别取出每一个line
                JSONObject jsonObject1 = jsonArray.optJSONObject(i);
                //取出每一组点
                JSONArray jsonArrayPoints = jsonObject1.optJSONArray("gridArray");
                // "0xFF8800" becomes "FF8800" and is read two hex digits at a time, giving
                // rgb(255, 136, 0); alpha is always opaque.
                String colorString = jsonObject1.optString("color").replace("0x", "");
                String color1 = colorString.substring(0, 2);
                String color2 = colorString.substring(2, 4);
                String color3 = colorString.substring(4, 6);

                int color = Color.rgb(Integer.parseInt(color1, 16), Integer.parseInt(color2, 16), Integer.parseInt(color3, 16));
                for (int j = 0; j < jsonArrayPoints.length(); j++) {
                    //点以（x, y）(x, y)的形式存储
                    List<SignTemplate> centerPoints = new ArrayList<>();
                    // "(1,2)(3,4)" split on ')' gives "(1,2" and "(3,4", and removing '(' leaves
                    // "x,y" pairs.
                    String[] sts = jsonArrayPoints.getString(j).split("[)]");
                    for (int k = 0; k < sts.length; k++) {
                        sts[k] = sts[k].replace("(", "");
                        String[] point = sts[k].split(",");

                        float x = Float.parseFloat(point[0]);
                        float y = Float.parseFloat(point[1]);
                        centerPoints.add(new SignTemplate(x, y));

                    }

                    // Only the first twelve points of each entry are used. An entry with fewer
                    // than twelve throws IndexOutOfBoundsException, which the JSONException
                    // handler does not catch.
                    float[] temXY1 = {centerPoints.get(0).getX(), centerPoints.get(0).getY()};
                    matrix.mapPoints(temXY1);

                    float[] temXY2 = {centerPoints.get(1).getX(), centerPoints.get(1).getY()};
                    matrix.mapPoints(temXY2);

                    float[] temXY3 = {centerPoints.get(2).getX(), centerPoints.get(2).getY()};
                    matrix.mapPoints(temXY3);

                    float[] temXY4 = {centerPoints.get(3).getX(), centerPoints.get(3).getY()};
                    matrix.mapPoints(temXY4);

                    float[] temXY5 = {centerPoints.get(4).getX(), centerPoints.get(4).getY()};
                    matrix.mapPoints(temXY5);

                    float[] temXY6 = {centerPoints.get(5).getX(), centerPoints.get(5).getY()};
                    matrix.mapPoints(temXY6);

                    float[] temXY7 = {centerPoints.get(6).getX(), centerPoints.get(6).getY()};
                    matrix.mapPoints(temXY7);

                    float[] temXY8 = {centerPoints.get(7).getX(), centerPoints.get(7).getY()};
                    matrix.mapPoints(temXY8);

                    float[] temXY9 = {centerPoints.get(8).getX(), centerPoints.get(8).getY()};
                    matrix.mapPoints(temXY9);

                    float[] temXY10 = {centerPoints.get(9).getX(), centerPoints.get(9).getY()};
                    matrix.mapPoints(temXY10);

                    float[] temXY11 = {centerPoints.get(10).getX(), centerPoints.get(10).getY()};
                    matrix.mapPoints(temXY11);

                    float[] temXY12 = {centerPoints.get(11).getX(), centerPoints.get(11).getY()};
                    matrix.mapPoints(temXY12);

                    float x1 = temXY1[0] * realScaleStandard + moveX;
                    float y1 = temXY1[1] * realScaleStandard + moveY;

                    float x2 = temXY2[0] * realScaleStandard + moveX;
                    float y2 = temXY2[1] * realScaleStandard + moveY;


                    float x3 = temXY3[0] * realScaleStandard + moveX;
                    float y3 = temXY3[1] * realScaleStandard + moveY;


                    float x4 = temXY4[0] * realScaleStandard + moveX;
                    float y4 = temXY4[1] * realScaleStandard + moveY;


                    float x5 = temXY5[0] * realScaleStandard + moveX;
                    float y5 = temXY5[1] * realScaleStandard + moveY;


                    float x6 = temXY6[0] * realScaleStandard + moveX;
                    float y6 = temXY6[1] * realScaleStandard + moveY;


                    float x7 = temXY7[0] * realScaleStandard + moveX;
                    float y7 = temXY7[1] * realScaleStandard + moveY;


                    float x8 = temXY8[0] * realScaleStandard + moveX;
                    float y8 = temXY8[1] * realScaleStandard + moveY;


                    float x9 = temXY9[0] * realScaleStandard + moveX;
                    float y9 = temXY9[1] * realScaleStandard + moveY;


                    float x10 = temXY10[0] * realScaleStandard + moveX;
                    float y10 = temXY10[1] * realScaleStandard + moveY;


                    float x11 = temXY11[0] * realScaleStandard + moveX;
                    float y11 = temXY11[1] * realScaleStandard + moveY;


                    float x12 = temXY12[0] * realScaleStandard + moveX;
                    float y12 = temXY12[1] * realScaleStandard + moveY;
                    // Each entry becomes one twelve-point line drawn with the current pen width
                    // and the current page's initial scale, copying the image's hasSetted flag.
                    GraphicsLine graphicsLine = new GraphicsLine(x1, y1, x2, y2, x3, y3, x4, y4, x5, y5, x6, y6, x7, y7
                            , x8, y8, x9, y9, x10, y10, x11, y11, x12, y12, handWriterView.getPenThickness(), color, book.getCurrentPage().getInitScale());
                    graphicsLine.hasSetted = graphicsImage.hasSetted;
                    graphicsLineList.add(graphicsLine);

                }
            }
            // All lines are appended at once after parsing, so a JSON error part-way leaves the
            // page's line art untouched.
            page.lineArt.addAll(graphicsLineList);

        } catch (JSONException e) {
            e.printStackTrace();
        }

    }



    /**
     * Attaches the host menu to the first child of the content frame, using the host's
     * LayoutParams or a vertically centred wrap-content default. menu is remembered for
     * dispatchTouchEvent's hit test, and isAllRead is set false so the toggle hides the bars. The
     * WellSign flags are set even when the view is null.
     */
    private void addMyView(View view) {
        this.menu = view;
        addViewShowing = true;
        System.out.println("调用动态添加view了");
        FrameLayout parent = (FrameLayout) getWindow().getDecorView().findViewById(android.R.id.content);
        RelativeLayout.LayoutParams lpPar = null;
        if (WellSign.getInstance(this).getMenuLp() != null) {
            lpPar = WellSign.getInstance(this).getMenuLp();
        } else {
            lpPar = new RelativeLayout.LayoutParams(android.view.ViewGroup.LayoutParams.WRAP_CONTENT, android.view.ViewGroup.LayoutParams.WRAP_CONTENT);
            lpPar.addRule(RelativeLayout.CENTER_VERTICAL);//垂直居中
        }
        ViewGroup view1 = (ViewGroup) parent.getChildAt(0);
        if (view != null) {
            view1.addView(view, lpPar);
        }
        isAllRead = false;
        changeAllReadModeOrNot();

        WellSign.getInstance(mContext).setMenuShowing(true);
        WellSign.getInstance(mContext).setWrite(false);
    }

    /**
     * Detaches the menu and flips the WellSign flags back to write mode. The bars are not shown
     * here; changeWrite toggles them afterwards.
     */
    private void removeMyView(View view) {
        FrameLayout parent = (FrameLayout) getWindow().getDecorView().findViewById(android.R.id.content);
        ViewGroup view1 = (ViewGroup) parent.getChildAt(0);
        if (view != null) {
            view1.removeView(view);
        }
        addViewShowing = false;

        WellSign.getInstance(mContext).setMenuShowing(false);
        WellSign.getInstance(mContext).setWrite(true);
    }

    @Override
    public boolean onPrePage(float speed) {

        int currentPage = pdfManager.getPageIndex();

        int index = --currentPage;
        if (index >= 0) {
            handWriterView.offsetXForPre();
            pdfManager.setPageIndex(index);
            parseCurPDFBitmap(prePage(), 0, 0, 1f
                    , true, false, false, handWriterView);
            return true;
        } else {
            pdfManager.setPageIndex(0);
            return false;
        }
    }

    /**
     * On the book's first page the current page is returned again rather than moving before it.
     */
    private Page prePage() {
        if (book.isFirstPage()) {
            return book.getCurrentPage();
        }
        return book.previousPage();
    }

    @Override
    public boolean onNextPage(float speed) {

        int currentPage = pdfManager.getPageIndex();

        int index = ++currentPage;

        if (index <= pdfManager.getPageCount() - 1) {
            handWriterView.offsetXForNext();
            Page next = nextPage();
            pdfManager.setPageIndex(index);
            parseCurPDFBitmap(next, 0, 0, 1f
                    , true, false, false, handWriterView);
            return true;
        } else {

            int index2 = pdfManager.getPageCount() - 1;
            pdfManager.setPageIndex(index2);

            return false;
        }
    }

    @Override
    public void onParsePDFBitmap(int startX, int startY,float scale, boolean isOver) {
        // First re-renders the full page when its base bitmap has been recycled.
        if (book.getCurrentPage().getPDFBackground() != null
                && book.getCurrentPage().getPDFBackground()
                .getInitBitmap() != null && book.getCurrentPage()
                .getPDFBackground().getInitBitmap().isRecycled()) {
            parseCurPDFBitmap(book.getCurrentPage(), 0, 0, 1f
                    , true, false, false, handWriterView);
        }

        // Zoom at or below 1 with an offset goes back to the full page. Zoom above 1
        // renders the visible region as an overlay.
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {//竖屏
            // Only portrait orientation is handled; in landscape nothing is re-rendered after the
            // recycle check. An unzoomed page is redrawn from scratch only if it was left with an
            // offset.
            if (scale <= 1f) {
                if (book.getCurrentPage().transformation.offset_x != 0
                        || book.getCurrentPage().transformation.offset_y != 0) {
                    parseCurPDFBitmap(book.getCurrentPage(), 0, 0, 1f
                            , true, false, false, handWriterView);
                }
            } else {
                parseCurPDFBitmap(book.getCurrentPage(), startX, startY, scale, false, false, isOver, handWriterView);
            }
        }
    }

    /**
     * Formats epoch milliseconds as a yyyy-MM-dd string in the device's default time zone.
     */
    public String stampToDate(long lt) {
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");
        Date date = new Date(lt);
        return simpleDateFormat.format(date);
    }

    @Override
    public void onPickImageListener(GraphicsImage image) {

    }

    @Override
    public void onPickAreaListener(GraphicsSignArea signArea) {

    }

    private ForegroundColorSpan redSpan;//页码中当前页的颜色

    @Override
    public void onEditTextListener(GraphicsEditText text) {
        rlSignTip.setVisibility(View.GONE);
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inPreferredConfig = Bitmap.Config.RGB_565;
        options.inPurgeable = true;
        options.inInputShareable = true;
        InputStream is = getResources().openRawResource(R.mipmap.icon_zoom);

        InputStream is2 = getResources().openRawResource(R.mipmap.icon_rotate);

        Bitmap bitmap1 = BitmapFactory.decodeStream(is, null, options);
        Bitmap bitmap2 = BitmapFactory.decodeStream(is2, null, options);
        try {
            is.close();
            is2.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        Matrix matrix = new Matrix();
        //尺寸变化的倍数
        float scaleWidth = 0.7f;
        float scaleHeight = 0.7f;
        matrix.postScale(scaleWidth, scaleHeight);

        // 创建新的图片
        Bitmap resizedBitmap1 = Bitmap.createBitmap(bitmap1, 0, 0, bitmap1.getWidth(), bitmap1.getHeight(), matrix, true);
        Bitmap resizedBitmap2 = Bitmap.createBitmap(bitmap2, 0, 0, bitmap2.getWidth(), bitmap2.getHeight(), matrix, true);

        text.setBitmap(resizedBitmap1, resizedBitmap2);
        handWriterView.setZoomCallback(getZoomCallback());
        myViewPager.setScrollble(false);
    }

    @Override
    public void onSingleClick() {

    }

    @Override
    public void onShowTextViewListener(GraphicsEditText text) {
        // Icons are decoded only when the box lacks them, and here at full size, without the 70%
        // scaling used while editing.
        if (text.getZommBitmap() == null
                || text.getRotateBitmap() == null) {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inPreferredConfig = Bitmap.Config.RGB_565;
            options.inPurgeable = true;
            options.inInputShareable = true;
            InputStream is = getResources().openRawResource(R.mipmap.icon_zoom);

            InputStream is2 = getResources().openRawResource(R.mipmap.icon_rotate);

            Bitmap bitmap1 = BitmapFactory.decodeStream(is, null, options);
            Bitmap bitmap2 = BitmapFactory.decodeStream(is2, null, options);
            try {
                is.close();
                is2.close();
            } catch (IOException e) {
                e.printStackTrace();
            }

            text.setBitmap(bitmap1, bitmap2);
        }

        showTextTip(text);
    }

    private void showTextTip(final GraphicsEditText text) {

    }

    @Override
    public void onEditImageListener(GraphicsImage image) {

    }

    /**
     * Shows delete, rotate and date buttons next to an image. The popup goes above the image when
     * there is room, y = top − h − 20 (e.g. h 120, top 300 gives 160); otherwise below it. x
     * centres it on the image.
     */
    private void showImageTip(final GraphicsImage gi) {
        dialog = new Dialog(mContext, R.style.navdialog);
        Window window = dialog.getWindow();

        View view = LayoutInflater.from(mContext).inflate(R.layout.sign_image_tip, null);
        view.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        int w = view.getMeasuredWidth();
        int h = view.getMeasuredHeight();
        RectF rectF = gi.getRectF();
        WindowManager.LayoutParams wl;
        if ((int) rectF.top + 20 >= h) {
            dialog.setContentView(view);
            window.setGravity(Gravity.TOP | Gravity.LEFT);
            wl = window.getAttributes();
            wl.x = (int) gi.getCenter()[0] - w / 2;
            if (mContext.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                wl.y = (int) rectF.top - h - 20;
            } else {
                wl.y = (int) rectF.top - h - 20;
            }
        } else {
            view = LayoutInflater.from(mContext).inflate(R.layout.sign_image_tip, null);
            dialog.setContentView(view);
            window.setGravity(Gravity.TOP | Gravity.LEFT);
            wl = window.getAttributes();
            wl.x = (int) gi.getCenter()[0] - w / 2;
            if (mContext.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                wl.y = (int) rectF.top + (int) rectF.height();
            } else {
                wl.y = (int) rectF.top + (int) rectF.height() + 20;
            }
        }
        Button btnDelete = (Button) view.findViewById(R.id.dialog_btn_delete);
        btnDelete.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Deleting returns to reading mode so swiping and the bars come back.
                handWriterView.remove(gi);
                dialog.dismiss();
                changeReadingModel();
                handWriterView.refresh();

            }
        });
        View btnTurnDate = view.findViewById(R.id.dialog_btn_rotate);
        btnTurnDate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //以中心点为基准，把右上角的点旋转90度作为移动点
                float centerX = gi.center.x;
                float centerY = gi.center.y;
                float right_up_x = gi.top_right.x;
                float right_up_y = gi.top_right.y;
                // Rotates the top-right corner 90° about the centre: x' = cx + (ty − cy), y' = cy
                // − (tx − cx). Example: centre (100, 100) with corner (150, 50) gives (50, 50).
                // That point is fed in as a move and the tip reopened at the new position.
                float after_point_x = right_up_y - centerY + centerX;
                float after_point_y = centerX - right_up_x + centerY;
                gi.setPreMovePoint(after_point_x, after_point_y);
                handWriterView.drawPage(gi);


                handWriterView.refresh();
                dialog.dismiss();
                showImageTip(gi);
            }
        });

        View btnShowDate = view.findViewById(R.id.dialog_btn_date);
        btnShowDate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                dialog.dismiss();
                if (handWriterView.getPage() != null) {
                    handWriterView.getPage().clearChoosedPoint();
                }
                handWriterView.getToolBox().setSave(true);
                handWriterView.setToolType(Graphics.Tool.TEXT);
                myViewPager.setScrollble(false);


                try {
                    // Maps the image's bottom edge into the date's y position. Xscale is view
                    // width over PDF width; when the view is taller than the scaled page, half the
                    // blank space is subtracted. The 40 is a gap below the image.
                    PDFPage page = pdfDocument.getPage(indexPage);
                    float width = page.getSize().getWidth();
                    float height = page.getSize().getHeight();
                    Page pageHq = handWriterView.getPage();
                    float Xscale = pageHq.getPageRectF().width() / width;
                    float scaleHeight = height * Xscale;
                    final float topy;
                    if (pageHq.getPageRectF().height() > scaleHeight) {//底部出现空白部分
                        float blank = pageHq.getPageRectF().height() - scaleHeight;
                        topy = gi.getCenter()[1] - blank / 2 + gi.getRectF().height() / 2 + 40;
                    } else {
                        topy = gi.getCenter()[1] + gi.getRectF().height() / 2 + 40;
                    }

                    String dateShow = stampToDate(System.currentTimeMillis());

                } catch (PDFException e) {
                    e.printStackTrace();
                }
            }
        });

        dialog.setCanceledOnTouchOutside(true);
        dialog.setCancelable(true);
        dialog.show();
        // The flags are applied after show so the popup neither takes focus nor blocks touches
        // outside it.
        wl.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL;
        dialog.getWindow().setAttributes(wl);
    }


    @Override
    public void onGraphicsChanged(final int count, boolean save) {

    }

    @Override
    public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop,
            int oldRight, int oldBottom) {

    }

    @Override
    public void overlayViewTouch(MotionEvent ev) {

    }

    @Override
    public void onStrokeFinishedListener() {

    }

    @Override
    public void onShowGrahicsToolBar(GraphicsControlPoint gp) {

    }

    /**
     * 点击事件
     *
     * @param v
     */
    @Override
    public void onClick(View v) {
        // Dispatches the toolbar and title buttons by view id.
        int id = v.getId();
        if (id == R.id.tv_back) {
            // When the book needs solidification, a confirmation dialog runs with two listeners,
            // one saving through onSend and one discarding through onExit; otherwise the activity
            // exits directly.
            if (book.isNeedSolidfation()) {
                new HqIOSDialog(mContext).show("固化确认", getResources().getColor(R.color.black),
                        "当前文件已修改，请确认是否固化",getResources().getColor(R.color.black),
                        "提示：固化后笔迹将不可擦除",getResources().getColor(R.color.gray_white),
                       "取消",getResources().getColor(R.color.gray_white),
                        "确定",getResources().getColor(R.color.blue_ios), new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                onSend();
                            }
                        },new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                onExit();
                            }
                        });
            } else {
                onExit();
            }
        } else if (id == R.id.tv_send) {
            onSend();
        } else if (id == R.id.ll_sign) {
            //插入签名
            handWriterView.getToolBox().setSave(false);
            handWriterView.setToolType(Graphics.Tool.ADDSIGN);
            myViewPager.setScrollble(false);

            // Drops a placeholder image at the page centre; dealInsertImage then opens the
            // signature screen whose result fills it.
            Page page1 = handWriterView.getPage();
            GraphicsImage gi = new GraphicsImage(page1.getTransform(), page1.getPageRectF().centerX(), page1.getPageRectF().centerY());
            handWriterView.add(gi);
            dealInsertImage(gi);
        } else if (id == R.id.ll_date) {
            if (handWriterView.getPage() != null) {
                handWriterView.getPage().clearChoosedPoint();
            }
            handWriterView.refresh();
            // Arms the DATE tool with a prompt and locks swiping; img_close cancels this.
            rlSignTip.setVisibility(View.VISIBLE);
            tvSignTip.setText("点击你要插入日期的位置");
            handWriterView.getToolBox().setSave(true);
            handWriterView.setToolType(Graphics.Tool.DATE);
            myViewPager.setScrollble(false);
        } else if (id == R.id.ll_comment) {
            if (handWriterView.getPage() != null) {
                handWriterView.getPage().clearChoosedPoint();
            }
            handWriterView.refresh();
            changeCommentModel();
        } else if (id == R.id.iv_done) {
            imgEraser.setImageResource(R.mipmap.icon_eraser_normal);
            imgPenColor.setImageResource(R.mipmap.icon_pen_selected);
            changeReadingModel();
        } else if (id == R.id.img_all_clear) {
            imgAllClear.setImageResource(R.mipmap.icon_all_clear_selected);
            imgEraser.setImageResource(R.mipmap.icon_eraser_normal);
            imgPenColor.setImageResource(R.mipmap.icon_pen_normal);

            new HqIOSDialog(mContext).show("清空批注？", getResources().getColor(R.color.black),
                    "将清空此次写入的批注，且无法恢复",
                    "取消", getResources().getColor(R.color.blue_ios),
                    "确定", getResources().getColor(R.color.red_dialog), new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Clears only the visible page's strokes; an empty page just shows a
                            // toast. Either way the pen becomes the active tool.
                            if (handWriterView.getPage().getStrokeList().size()==0){
                                Toast.makeText(mContext, "页面暂无批注笔迹", Toast.LENGTH_SHORT).show();
                            }else {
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
                            //取消就恢复到当前工具对应的按钮状态
                            if (handWriterView.getToolType() == Graphics.Tool.FOUNTAINPEN){
                                handWriterView.getToolBox().setSave(false);
                                imgAllClear.setImageResource(R.mipmap.icon_all_clear_normal);
                                imgEraser.setImageResource(R.mipmap.icon_eraser_normal);
                                imgPenColor.setImageResource(R.mipmap.icon_pen_selected);
                            }
                            if (handWriterView.getToolType() == Graphics.Tool.ERASER){
                                handWriterView.getToolBox().setSave(false);
                                imgEraser.setImageResource(R.mipmap.icon_eraser_selected);
                                imgPenColor.setImageResource(R.mipmap.icon_pen_normal);
                                imgAllClear.setImageResource(R.mipmap.icon_all_clear_normal);
                            }
                        }
                    });
        } else if (id == R.id.img_eraser) {//橡皮擦
            handWriterView.getToolBox().setSave(false);
            handWriterView.setToolType(Graphics.Tool.ERASER);
            imgEraser.setImageResource(R.mipmap.icon_eraser_selected);
            imgPenColor.setImageResource(R.mipmap.icon_pen_normal);
            imgAllClear.setImageResource(R.mipmap.icon_all_clear_normal);
        } else if (id == R.id.img_pen_color) {
            imgAllClear.setImageResource(R.mipmap.icon_all_clear_normal);
            imgEraser.setImageResource(R.mipmap.icon_eraser_normal);
            imgPenColor.setImageResource(R.mipmap.icon_pen_selected);

            // A first tap switches to the pen; a tap while the pen is already active opens the
            // size and colour popup.
            if (handWriterView.getToolType() != Graphics.Tool.FOUNTAINPEN) {
                handWriterView.setToolType(Graphics.Tool.FOUNTAINPEN);
            } else {
                showPenSettingWindow();
            }
        } else if (id == R.id.ll_pre_page) {//上一页
            switchToPage(false);
        } else if (id == R.id.ll_next_page) {//下一页
            switchToPage(true);
        } else if (id == R.id.img_close) {
            // Leaves the date, signature or seal placement prompt: orientation unlocked, MOVE tool
            // and swiping restored.
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
            rlSignTip.setVisibility(View.GONE);
            handWriterView.setToolType(Graphics.Tool.MOVE);
            myViewPager.setScrollble(true);
        } else if (id == R.id.ll_pic) {
            picWindowPop();
        } else if (id == R.id.ll_text) {
            // Opens the floating editor; the entered text comes back through
            // editorCallback.onSubmit.
            FloatEditorActivity.openEditor(mContext, editorCallback,
                    new EditorHolder(R.layout.fast_reply_floating_layout, 0,
                            R.id.tv_submit, R.id.et_content), "");
        }
    }

    EditorCallback editorCallback = new EditorCallback() {
        @Override
        public void onAttached(ViewGroup container) {

        }

        @Override
        public void onSubmit(String txt, int id, int atReply) {
            // Empty input is ignored. Otherwise the TEXT tool is armed and swiping locked while
            // the box is placed.
            if (StringUtils.isEmpty(txt)) {
                return;
            }
            if (handWriterView.getPage() != null) {
                handWriterView.getPage().clearChoosedPoint();
            }
            handWriterView.getToolBox().setSave(true);
            handWriterView.setToolType(Graphics.Tool.TEXT);
            myViewPager.setScrollble(false);

            try {
                PDFPage page = pdfDocument.getPage(indexPage);
                float width = page.getSize().getWidth();
                float height = page.getSize().getHeight();
                Page pageHq = handWriterView.getPage();
                // Height of the PDF page scaled to the view width. topy is the middle of the
                // visible page: half that height when the view is taller, else half the view.
                // Example: view 1000×1600 with a 595×842 page gives about 1415, so topy is about
                // 707.
                float scaleHeight = pageHq.getPageRectF().width() / width * height;
                final float topy;
                if (pageHq.getPageRectF().height() > scaleHeight) {//底部出现空白部分
                    topy = scaleHeight / 2;
                } else {
                    topy = pageHq.getPageRectF().height() / 2;
                }

                handWriterView.getToolBox().setSave(false);
                pageHq.setChooseGraphicsPoint(finalText);
                handWriterView.add(finalText);
                onShowTextViewListener(finalText);
                handWriterView.refresh();
            } catch (PDFException e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onCancel() {

        }
    };

    /**
     * Discards work on the visible page (selection and strokes), shows the bars, resets the resume
     * page to 0 and reports code 0. With a host menu the menu returns; otherwise only finish is
     * called, without closing the SDK.
     */
    private void onExit() {//返回按钮的反馈结果。
        if (handWriterView.getPage() != null) {
            handWriterView.getPage().clearChoosedPoint();
            handWriterView.getPage().clearAllStrokes();
        }
        isAllRead = true;
        changeAllReadModeOrNot();
        WellSign.getInstance(this).setIndexPage(0);
        if (resultHandler != null) {
            Message message = new Message();
            message.obj = new ReturnResult(0, "无写入操作");
            resultHandler.sendMessage(message);
        }
        if (callback != null) {
            callback.signOut(0, "无写入操作");
        }

        if (haveMenu) {
            addMyView(WellSign.getInstance(this).getMenu());
        } else {
            finish();
        }
    }

    /**
     * Shows a loading dialog and runs solid on a worker thread; mHandler's SUCCESS closes the
     * dialog.
     */
    private void onSend() {
        Tip.showLoadDialog(mContext, "正在保存...");
        new Thread(new Runnable() {
            @Override
            public void run() {
                solid(false);
            }
        }).start();
    }

    private void dealInsertImage(GraphicsImage gi) {
        // For a signature, a creation screen opens when no saved signatures exist, otherwise the
        // management screen. Both return through REQUEST_ADDSIGN with the placeholder's UUID.
        if (handWriterView.getToolType() == Graphics.Tool.ADDSIGN) {
            gi.setIsAddsign(true);
            File swpDir = new File("/storage/emulated/0/wellsign/addsigndata");
            if (!swpDir.exists()) {
                swpDir.mkdirs();
            }

            List<String> list = FileUtil.loadFileList("/storage/emulated/0/wellsign/addsigndata");
            if (list.size() == 0) {
                Intent intent = new Intent(this, AddSignActivity.class);
                intent.putExtra(EXTRA_UUID, gi.getUuid().toString());
                startActivityForResult(intent, REQUEST_ADDSIGN);
            } else {
                Intent intent = new Intent(this, SignManageActivity.class);
                intent.putExtra(EXTRA_UUID, gi.getUuid().toString());
                startActivityForResult(intent, REQUEST_ADDSIGN);
            }
        } else if (handWriterView.getToolType() != Graphics.Tool.SEAL
                && handWriterView.getToolType() == Graphics.Tool.IMAGE) {
            if (takePhotoFlag) {
                takePhotoFlag = false;
                takePhotoUUId = gi.getUuid().toString();
                dealTakePhoto();
            } else {
                gi.setIsAddsign(false);
                Intent intent = new Intent(this, PhotoAlbumForSealActivity.class);
                intent.putExtra(EXTRA_UUID, gi.getUuid().toString());
                //标记为非添加签名和印章的进入方式
                intent.putExtra("addseal", false);
                startActivityForResult(intent, REQUEST_PICK_IMAGE);
            }
        }
        handWriterView.setZoomCallback(getZoomCallback());
        // Swiping stays locked while the inserted image is being placed.
        myViewPager.setScrollble(false);
    }

    private void dismissPicPopup() {
        if (null != picWindow && picWindow.isShowing()) {
            picWindow.dismiss();
        }
    }

    /**
     * The popup is built once, with a tablet layout on pads. Each time it opens, the backdrop
     * fades in over 300ms and the content slides up from 200px below.
     */
    public void picWindowPop() {
        if (picWindow == null) {
            if (!BaseUtil.isPad(mContext)) {
                picPopView = LayoutInflater.from(this).inflate(R.layout.layout_bottom_dialog, null);
            } else {
                picPopView = LayoutInflater.from(this).inflate(R.layout.layout_bottom_dialog_pad, null);
            }
            picWindow = new PopupWindow(picPopView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            picPopView.findViewById(R.id.btn_select_pic).setOnClickListener(picPopListener);
            picPopView.findViewById(R.id.btn_take_photo).setOnClickListener(picPopListener);
            picPopView.findViewById(R.id.cancel_btn).setOnClickListener(picPopListener);
            picPopView.findViewById(R.id.bg_pop).setOnClickListener(picPopListener);
            picWindow.setBackgroundDrawable(null);
            picWindow.setOutsideTouchable(true);
            picWindow.setFocusable(false);
        }
        picWindow.showAtLocation(getWindow().getDecorView(), Gravity.BOTTOM, 0, 0);

        picPopView.findViewById(R.id.bg_pop).setAlpha(0f);
        picPopView.findViewById(R.id.bg_pop).animate().alpha(1.0f).setDuration(300);

        picPopView.findViewById(R.id.ll_content).setTranslationY(200f);
        picPopView.findViewById(R.id.ll_content).animate().translationY(0f).setDuration(300);
    }

    View.OnClickListener picPopListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int id = v.getId();
            // Both choices lock orientation to the current one while the child screen is open, arm
            // the IMAGE tool and add a centred placeholder. The camera choice sets takePhotoFlag
            // first so dealInsertImage goes to the camera.
            if (R.id.btn_select_pic == id) {//打开图片选择界面
                dismissPicPopup();
                if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {//横屏

                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
                } else {//竖屏
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
                }
                handWriterView.getToolBox().setSave(false);
                handWriterView.setToolType(Graphics.Tool.IMAGE);
                myViewPager.setScrollble(false);
                Page page = handWriterView.getPage();
                GraphicsImage gi = new GraphicsImage(page.getTransform(), page.getPageRectF().centerX(), page.getPageRectF().centerY());
                handWriterView.add(gi);
                dealInsertImage(gi);
            } else if (R.id.btn_take_photo == id) {//打开相机
                dismissPicPopup();
                takePhotoFlag = true;

                if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {//横屏

                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
                } else {//竖屏
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
                }

                handWriterView.getToolBox().setSave(false);
                handWriterView.setToolType(Graphics.Tool.IMAGE);
                myViewPager.setScrollble(false);

                Page page = handWriterView.getPage();
                GraphicsImage gi = new GraphicsImage(page.getTransform(), page.getPageRectF().centerX(), page.getPageRectF().centerY());
                handWriterView.add(gi);
                dealInsertImage(gi);
            } else if (R.id.cancel_btn == id
                    || R.id.bg_pop == id) {
                dismissPicPopup();
            }
        }
    };

    private PopupWindow moreWindow;
    private int morePopWindowHeight, morePopWindowWidth;

    /**
     * Programmatic page turn: refuses at the first or last page with a toast, otherwise arms init
     * so onPageSelected treats the move like a swipe, and smooth-scrolls one slot.
     */
    private void switchToPage(boolean isNext) {
        imgAllClear.setImageResource(R.mipmap.icon_all_clear_normal);
        imgEraser.setImageResource(R.mipmap.icon_eraser_normal);
        imgPenColor.setImageResource(R.mipmap.icon_pen_selected);
        if (isNext) {
            if (indexPage == pdfManager.getPageCount() - 1) {
                Toast.makeText(mContext, "已经到最后一页了", Toast.LENGTH_SHORT).show();
                return;
            }
            init = true;
            myViewPager.setCurrentItem(currentPosition + 1, true);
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
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // While the host menu is attached, any touch outside its on-screen rectangle is consumed
        // and goes nowhere.
        if (addViewShowing) {
            Rect rect = new Rect();
            menu.getGlobalVisibleRect(rect);
            if (!rect.contains((int) ev.getX(), (int) ev.getY())) {
                return true;
            }
        }
        // Any touch dismisses the pen popup, video window and tip dialog. A showing more-window is
        // dismissed and that touch is swallowed.
        if (penSettingWindow != null && penSettingWindow.isShowing()) {
            penSettingWindow.dismiss();
        }
        if (videoWindow != null && videoWindow.isShowing()) {
            videoWindow.dismiss();
        }

        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
        if (moreWindow != null && moreWindow.isShowing()) {
            moreWindow.dismiss();
            return false;
        }

        return super.dispatchTouchEvent(ev);
    }

    private void dealTakePhoto() {
        // The capture goes to a fixed file at the external storage root, exposed through the
        // FileProvider so the camera app may write it. Glide's bitmap pool is emptied to free
        // memory while the camera runs.
        File swpDir = new File("/storage/emulated/0/wellsign/cache/seal");
        if (!swpDir.exists()) {
            swpDir.mkdirs();
        }

        if (BaseUtil.checkCameraEnable()) {
            Intent intentTakePhoto = new Intent();
            intentTakePhoto.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            intentTakePhoto.setAction(MediaStore.ACTION_IMAGE_CAPTURE);
            tempFile = new File(Environment.getExternalStorageDirectory(), "seal.png");
            tempFile.deleteOnExit();
            Uri imgUri = FileProvider.getUriForFile(mContext, Constant.HQ_FILE_PROVIDER, tempFile);
            intentTakePhoto.putExtra(MediaStore.EXTRA_OUTPUT,
                    imgUri);
            startActivityForResult(intentTakePhoto, REQUEST_TAKE_PHOTO);
            Glide.get(mContext).getBitmapPool().clearMemory();
        } else {
            Toast.makeText(mContext, "授权驳回，请您在权限管理中授予权限", Toast.LENGTH_SHORT).show();
        }
    }
    /**
     * Camera output file; its existence after REQUEST_TAKE_PHOTO is what marks a capture as
     * successful.
     */
    private File tempFile; //拍照后原图的缓存文件

    /**
     * Set by the camera button and consumed by dealInsertImage, which then routes to the camera
     * instead of the album.
     */
    private boolean takePhotoFlag; //表明该次调用为拍照的标记
    /**
     * Host menu currently attached by addMyView, used for the touch hit test and by changeWrite.
     */
    private View menu;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        switch (requestCode) {
            // The current page is re-rendered with a cleared pool before the result is examined,
            // so this happens even on cancel. A cancelled result or one without a file calls
            // setImage with a null path for that UUID. A success loads the file with its date and
            // selects the new image.
            case REQUEST_ADDSIGN:
                pdfManager.clearBitmapPool();
                parseCurPDFBitmap(book.getCurrentPage(), 0, 0, 1f
                        , true, false, false, handWriterView);
                if (intent == null) {
                    break;
                }
                UUID uuid = UUID.fromString(intent.getStringExtra(EXTRA_UUID));
                String fileUri = intent.getStringExtra("extra_file_uri");
                String bornDate = intent.getStringExtra("extra_date");
                if (resultCode != Activity.RESULT_OK) {
                    handWriterView.setImage(uuid, null, null, true);
                } else if (fileUri == null) {
                    handWriterView.setImage(uuid, null, null, true);
                } else {
                    String path = Uri.parse(fileUri).getPath();
                    GraphicsImage image = handWriterView.setImage(uuid, path, bornDate, true);
                    Page page = handWriterView.getPage();
                    page.clearChoosedPoint();
                    page.setChooseGraphicsPoint(image);
                }
                break;
            case REQUEST_PICK_IMAGE://插入图片
                pdfManager.clearBitmapPool();
                parseCurPDFBitmap(book.getCurrentPage(), 0, 0, 1f
                        , true, false, false, handWriterView);
                // Same re-render, but a cancelled pick leaves the placeholder untouched. The
                // aspect-ratio flag defaults to true when the extra is absent.
                if (resultCode != Activity.RESULT_OK) {
                    return;
                }
                if (intent == null) {
                    return;
                }

                String fileUri2 = null;
                UUID uuid2 = UUID.fromString(intent.getStringExtra(EXTRA_UUID));
                boolean constrainAspect = intent.getBooleanExtra("extra_constrain_aspect", true);

                fileUri2 = intent.getStringExtra("extra_file_uri");
                if (fileUri2 == null) {
                    handWriterView.setImage(uuid2, null, null, constrainAspect);
                } else {
                    String path = Uri.parse(fileUri2).getPath();
                    GraphicsImage image = handWriterView.setImage(uuid2, path, null, constrainAspect);
                    Page page = handWriterView.getPage();
                    page.clearChoosedPoint();
                    page.setChooseGraphicsPoint(image);
                }
                break;
            case REQUEST_TAKE_PHOTO://调用系统相机返回
            case REQUEST_EDIT_IMAGE:
                if (resultCode != RESULT_OK) {
                    return;
                }

                // A captured photo goes to the image editor with the remembered UUID. The editor
                // replies with REQUEST_PICK_IMAGE, so it then follows the album path. A missing
                // file is treated as a cancelled capture.
                if (tempFile != null && tempFile.exists()) {  //通过判断文件是否存在来确定拍照是否成功
                    if (takePhotoUUId == null) return;
                    //拍照后跳转到编辑图片界面
                    Intent intentEditImage = new Intent(mContext, EditImageActivity.class);
                    intentEditImage.putExtra("photopath", tempFile.getAbsolutePath());
                    intentEditImage.putExtra("backNotShow", true); //不显示返回按钮
                    intentEditImage.putExtra(EXTRA_UUID, takePhotoUUId);
                    startActivityForResult(intentEditImage, REQUEST_PICK_IMAGE);
                    Glide.get(mContext).getBitmapPool().clearMemory();
                } else return;
                break;
            case REQUEST_UNLOCK_SIGN:
                // After a successful unlock, the placement prompt is shown and the signature or
                // seal tool armed, with swiping locked until the user taps a spot or closes the
                // prompt.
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
        }
    }

    @Override
    public void onBackPressed() {
        if (resultHandler != null) {
            Message message = new Message();
            message.obj = new ReturnResult(0, "无写入操作");
            resultHandler.sendMessage(message);
        }
        if (callback != null) {
            callback.signOut(0, "无写入操作");
        }
        WellSign.getInstance(mContext).close();
        finish();
    }
}
