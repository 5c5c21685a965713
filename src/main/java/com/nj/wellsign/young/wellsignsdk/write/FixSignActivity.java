/*
 * Hosts a paged PDF reader on which the user annotates pages with pen strokes, dates, text,
 * pictures, photos and signatures placed into preset sign areas. A MyViewPager reuses at most five
 * inflated pages, each holding a HandWriterView. indexPage tracks the real document page and
 * currentPosition the pager slot, and the page-change listener maps swipes between the two,
 * re-centring the pager for documents longer than five pages. Page bitmaps are rendered on worker
 * threads by parseCurPDFBitmap through PDFManager, while annotations live in a Book of Page
 * objects backed by Storage. Host settings (buttons, navbar, brush, sign areas, result handler,
 * start page) are read from the WellSign singleton, and results go back through its handler. Pen
 * colour and size are kept in default SharedPreferences so they carry over between pages and
 * sessions.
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
import com.nj.wellsign.young.wellsignsdk.entrance.SignArea;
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
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.UUID;

import junit.framework.Assert;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 修印，签批的Activity
 */

public class FixSignActivity extends AppCompatActivity implements View.OnClickListener, HandwringListerner, InputListener, View.OnLayoutChangeListener {

    /**
     * Message codes and activity request codes. mHandler handles CLEAR, SUCCESS and FAILED, plus
     * the literal code 1001. onActivityResult switches on the REQUEST_ values, and the request
     * code sent with each launch decides which branch receives its result.
     */
    private static final int CLEAR = 5;
    private static final int REQUEST_REPORT_BACK_KEY = 1;
    private static final int REQUEST_PICK_IMAGE = 2;
    private static final int REQUEST_EDIT_IMAGE = 3;
    public static final int REQUEST_ADDSIGN = 4;
    public static final int REQUEST_UNLOCK_SIGN = 8;
    public static final int REQUEST_UNLOCK_SEAL = 9;
    public static final int REQUEST_TAKE_PHOTO = 10;
    private static final int SUCCESS = 6;
    private static final int FAILED = 7;

    /**
     * Direction of the latest page move. onPageScrolled sets these from the trend of the pixel
     * offset during a drag, and onPageSelected sets them from the change of slot. onPageSelected
     * then reads them to decide whether indexPage steps up or down.
     */
    private boolean moveLeft;
    private boolean moveRight;

    //控件
    private RelativeLayout rootView;
    /**
     * Views bound in initView. rootView (set in onCreate) and rlRoot are both looked up from the
     * same rl_root id.
     */
    private RelativeLayout rlRoot;
    private TextView tvBack;
    private TextView tvSend;
    private TextView tvDone;
    private RelativeLayout rlTitle;
    private RelativeLayout rlSignTip;
    private TextView tvSignTip;
    private ImageView imgClose;
    private RelativeLayout rlCommentTitle;
    private TextView tvPageNumber;
    private LinearLayout llEdit;
    private LinearLayout llSign;
    private LinearLayout llDate;
    private LinearLayout llText;
    private LinearLayout llComment;
    private RelativeLayout rlComment;
    private ImageView ivDone;
    private ImageView imgEraser;
    private ImageView imgAllClear;
    private ImageView imgPenColor;
    private LinearLayout llPrePage;
    private LinearLayout llNextPage;
    private LinearLayout llMore;
    private TextView tvFileName;
    private LinearLayout llAddNew;
    private LinearLayout llDeletePage;
    private LinearLayout llAlbum;
    private LinearLayout llPhoto;
    /**
     * Popup windows and the tip dialog. dispatchTouchEvent closes whichever of penSettingWindow,
     * videoWindow, dialog and moreWindow is open on the next touch.
     */
    private PopupWindow penSettingWindow;
    private SeekBar penThickSeekBar;
    private TextView tvPenThick;
    private int penThickShow;
    private PopupWindow videoWindow;
    private PopupWindow moreWindow;
    private View signPopView;
    private PopupWindow signPopWindow;
    private Dialog dialog;
    private TranslateAnimation topToBottom;
    private TranslateAnimation bottomToTop;
    private int deviceWidth;
    private int deviceHeight;
    /**
     * Measured size of the pen popup, taken once when it is built. It is used to centre the popup
     * horizontally above the pen button and to put its bottom edge at the button's top.
     */
    private int popWindowHeight;
    private int popWindowWidth;
    private int morePopWindowHeight;
    private int morePopWindowWidth;
    /**
     * True while a drag or settle is under way, or after a page button asks for a turn.
     * onPageSelected only moves indexPage when init is true, and clears it before any of its own
     * setCurrentItem calls. Re-centring the pager from code is therefore not counted as another
     * page turn.
     */
    private boolean init;
    private LinearLayout llShareMail;
    private RelativeLayout rlSendShare;
    private LinearLayout llShareWechat;
    private LinearLayout llShareQQ;
    /**
     * Pager page views. Element i of list_view holds the HandWriterView stored at element i of
     * listHandWriterViews, and the two lists are always added to and removed from together.
     */
    private ArrayList<View> list_view;
    private LinearLayout llShareMore;
    private RelativeLayout rlSendContacts;
    private RelativeLayout rlSendCancel;
    /**
     * Note configuration cached in WellSign. When present, init reopens the Book from its UUID;
     * when absent, a new Book is created and a NoteInfo for it is stored back in WellSign.
     */
    private NoteInfo noteInfo;
    private Dialog sendDialog;
    private Dialog shareDialog;
    /**
     * Obtained in init. It stays null only when the PDF SDK licence check fails, and onCreate
     * returns early in that case.
     */
    private PDFManager pdfManager;

    //数据
    private PDFDocument pdfDocument;
    /**
     * Annotation model for the whole document, with one Page per PDF page. Its current page is
     * switched briefly while neighbour pages are pre-rendered, and is always set back to indexPage
     * afterwards.
     */
    private Book book = null;
    /**
     * Eight pen thickness steps. penSizePostion indexes this array, and the eight seek bar detents
     * map onto the same values in order; for example, detent 4 gives 17f.
     */
    private float[] penSizes = {4.2f, 7f, 12f, 17f, 22f, 27f, 32f, 37f};
    /**
     * Set before onPageSelected starts a render. It is cleared when parseCurPDFBitmap finishes its
     * main-thread follow-up or gives up after a null bitmap.
     */
    private boolean isParsing = true;
    private HandWriterView handWriterView;
    private int penSizePostion = 0;
    private String pdfPath;
    /**
     * Pager slot (0 to 4) currently shown. This differs from indexPage once a long document has
     * been re-centred; for example, document page 6 can sit in slot 3.
     */
    private int currentPosition = 0;
    /**
     * Plain Handler created on the main thread in init. The render thread uses it to post view
     * work back to the main thread, and parseCurPDFBitmap uses it for its 50 ms retry while
     * viewHeight is unknown.
     */
    private Handler handler;

    /**
     * Usable view height in pixels. It is zero until the measurement posted by getViewHeight has
     * run, and parseCurPDFBitmap waits until it is non-zero.
     */
    private int viewHeight;
    /**
     * Passed to PDFManager.getInstance in init, together with unlockCode.
     */
    private static String license_id;
    private static String unlockCode;
    private ViewPagerAdapter adapter;
    private ArrayList<HandWriterView> listHandWriterViews;
    /**
     * Zero-based document page on show. The page label displays indexPage + 1 over the PDF page
     * count.
     */
    private int indexPage = 0;
    /**
     * Static handle to the live activity. onDestroy clears it only while it still points at this
     * instance, so a newer instance that already replaced it is left in place.
     */
    public static Activity sInstance;
    /**
     * Pager slot prepared during a drag, one to the left or right of currentPosition. The
     * delete-page branch also resets it to the slot before the chosen one.
     */
    private int position = 0;
    /**
     * Colours the current page number in every page label. It is created once in init and reused
     * for each label.
     */
    private ForegroundColorSpan redSpan;
    /**
     * When false, onPageSelected renders the newly shown page even if a pre-render already ran,
     * and onPageScrollStateChanged skips its idle render. It is cleared whenever the pager is
     * re-centred from code, because the slot jumped to was not pre-rendered.
     */
    private boolean isPreRender = true;

    /**
     * True once onPageScrolled has started rendering a neighbour page, so onPageSelected can skip
     * a second render of it. It is reset when the turn is handled or the scroll goes idle.
     */
    private boolean isPrased = false;
    private Context mContext;
    //限制滑动时多次预渲染的标志
    private boolean advance = true;
    /**
     * Set back to true only when scrolling goes idle, so each drag pre-renders at most one
     * neighbour.
     */
    private MyViewPager myViewPager;
    /**
     * positionOffsetPixels from the previous onPageScrolled call. Comparing it with the new value
     * gives the drag direction, and zero means no previous sample exists.
     */
    private int lastValue = 0;
    /**
     * When addViewShowing is true, dispatchTouchEvent swallows touches that fall outside menu's
     * visible rectangle.
     */
    private boolean addViewShowing;
    private View menu;

    //控件与用户设置
    private ReaderButtonsOptions readerButtonsOptions;
    /**
     * Host UI options read in initUserParam. Each stays null when WellSign has none, and
     * userCustomSet then leaves the layout defaults in place.
     */
    private ReaderNavbarOptions readerNavbarOptions;
    /**
     * Host result handler from WellSign. It may be null, and every send checks for that first.
     */
    private Handler resultHandler;
    private BrushOptions brushOptions;
    /**
     * Zero makes initView attach click listeners to the sign, date, text, comment, album and photo
     * buttons; any other value leaves them without listeners.
     */
    private int subModel;
    private String waterMarkText;

    private List<GraphicsImage> addSignImages = new ArrayList<>();
    /**
     * Sign area the user last tapped. The signature returned under REQUEST_ADDSIGN is sized to
     * this area and attached to it, and deleting an image through showImageTip detaches the image
     * from it.
     */
    private GraphicsSignArea chooseSignArea;
    /**
     * Sign area settings keyed by one-based page number. addSignArea, onNextPage and onPrePage add
     * one to a zero-based index before looking up this map.
     */
    private HashMap<Integer, List<SignArea>> signAreaMap;
    private List<SignArea> signAreaList;

    //划线控件颜色大小设定
    private Drawable[] array = new Drawable[3];
    /**
     * array holds the three layers of the seek bar thumb: an outline ring, a white fill, and a
     * pen-coloured dot in slot 2 that is rebuilt on every change. size is the dot's inset on each
     * side, so thicker steps use a smaller inset and a larger dot; step 1 uses 11dp and step 8
     * uses 3dp.
     */
    private int size = 1;
    /**
     * One third of the display height, set in onCreate.
     */
    private int keyHeight = 0;
    /**
     * State for changeAllReadModeOrNot. When true, the next call shows the title bar and sets it
     * to false; when false, the next call hides the title and edit bars and sets it to true.
     */
    private boolean isAllRead = true;
    /**
     * Camera output file and the UUID of the placeholder image it will fill. onActivityResult
     * checks both before sending the photo to the editor.
     */
    private File tempFile;
    private String takePhotoUUId;
    /**
     * Set when a page is appended. The back button then resets WellSign's stored start page to 0
     * before closing.
     */
    private boolean addNewPage = false;
    public static final String EXTRA_UUID = "extra_uuid";
    /**
     * When copyFlag is true, addNewPage copies a page from templateFilePath instead of adding a
     * blank PDF page.
     */
    private String templateFilePath;
    private boolean copyFlag = false;


    /**
     * Main-thread handler. CLEAR clears the shown view, marks the book saved and unlocks paging;
     * 1001 toggles the soft keyboard. SUCCESS and FAILED close the loading dialog and report a
     * ReturnResult to the host, and SUCCESS also closes WellSign and finishes the activity.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // CLEAR is posted from the render thread when parseCurPDFBitmap runs with isclear, so
            // the view and book changes happen on the main thread.
            if (msg.what == CLEAR) {
                handWriterView.clear();
                book.markAsSaved();
                myViewPager.setScrollble(true);
            }
            if (msg.what == 1001) {
                InputMethodManager imm = (InputMethodManager) FixSignActivity.this.getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
            }
            if (msg.what == SUCCESS) {
                Tip.closeLoadDialog();
                int flag = (Integer) msg.obj;
                //写入完毕后直接一次性写入结果
                if (resultHandler != null) {
                    // A new Message has what set to 0, so the host tells outcomes apart only by
                    // the code in the ReturnResult held in obj: 1 here and -3 in the failure
                    // branch.
                    Message message = new Message();
                    message.obj = new ReturnResult(1, "写入成功");
                    resultHandler.sendMessage(message);
                }
                WellSign.getInstance(mContext).close();
                finish();
            }
            if (msg.what == FAILED) {
                Tip.closeLoadDialog();
                //写入完毕后直接一次性写入结果
                if (resultHandler != null) {
                    Message message = new Message();
                    message.obj = new ReturnResult(-3, "原文件写入失败");
                    resultHandler.sendMessage(message);
                }
            }
        }
    };
    /**
     * Set by the photo button so dealInsertImage opens the camera instead of the album picker.
     * dealInsertImage clears it as soon as it reads it.
     */
    private boolean takePhotoFlag;

    //监听
    RadioGroup.OnCheckedChangeListener onCheckedChangeListener = new RadioGroup.OnCheckedChangeListener() {
        // Applies the chosen colour to the shown view, then rebuilds the seek bar thumb so its
        // centre dot shows the new colour at the current size.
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
                // A corner radius of 360 is larger than half of these small sizes, so the square
                // drawable draws as a circle.
                PaintDrawable colorCircle3 = new PaintDrawable(handWriterView.getPenColor());
                colorCircle3.setCornerRadius(360);
                colorCircle3.setIntrinsicWidth(DensityUtil.dip2px(mContext, penThickShow));
                colorCircle3.setIntrinsicHeight(DensityUtil.dip2px(mContext, penThickShow));
                array[2] = colorCircle3;
                // Layer insets: the ring fills the bounds, the white disc is inset by 1 px, and
                // the colour dot is inset by size on every side. A smaller size therefore shows a
                // bigger dot.
                LayerDrawable layerDrawable = new LayerDrawable(array);
                layerDrawable.setLayerInset(0, 0, 0, 0, 0);
                layerDrawable.setLayerInset(1, 1, 1, 1, 1);
                layerDrawable.setLayerInset(2, size, size, size, size);
                penThickSeekBar.setThumb(layerDrawable);
            }
        }
    };

    /**
     * Live preview while dragging. The step and the thumb follow the finger, but the thickness is
     * only applied when the drag stops.
     */
    SeekBar.OnSeekBarChangeListener onSeekBarChangeListener = new SeekBar.OnSeekBarChangeListener() {
        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            // Maps progress onto steps in bands of 14. For example, progress 0 to 13 is step 1, 42
            // to 55 is step 4, and 98 to 111 is step 8.
            penThickShow = progress / 14 + 1;
            String thick = "" + penThickShow;
            tvPenThick.setText(thick);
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
                default:
                    break;
            }
            // Rebuilds only the top layer of the thumb; layers 0 and 1 in array were made once in
            // init.
            PaintDrawable colorCircle3 = new PaintDrawable(handWriterView.getPenColor());
            colorCircle3.setCornerRadius(360);
            colorCircle3.setIntrinsicWidth(DensityUtil.dip2px(mContext, penThickShow));
            colorCircle3.setIntrinsicHeight(DensityUtil.dip2px(mContext, penThickShow));
            array[2] = colorCircle3;
            LayerDrawable layerDrawable = new LayerDrawable(array);
            layerDrawable.setLayerInset(0, 0, 0, 0, 0);
            layerDrawable.setLayerInset(1, 1, 1, 1, 1);
            layerDrawable.setLayerInset(2, size, size, size, size);
            seekBar.setThumb(layerDrawable);
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
        }

        // Snaps the thumb to the detent (step - 1) * 14, so step 3 lands on 28. It then commits
        // the matching penSizes value and records its index so saveSetting stores it.
        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
            //吸附到对应档位
            seekBar.setProgress((penThickShow - 1) * 14);
            switch (penThickShow) {
                case 1:
                    penSizePostion = 0;
                    setPenThickness(4.2f);
                    break;
                case 2:
                    penSizePostion = 1;
                    setPenThickness(7f);
                    break;
                case 3:
                    penSizePostion = 2;
                    setPenThickness(12f);
                    break;
                case 4:
                    penSizePostion = 3;
                    setPenThickness(17f);
                    break;
                case 5:
                    penSizePostion = 4;
                    setPenThickness(22f);
                    break;
                case 6:
                    penSizePostion = 5;
                    setPenThickness(27f);
                    break;
                case 7:
                    penSizePostion = 6;
                    setPenThickness(32f);
                    break;
                case 8:
                    penSizePostion = 7;
                    setPenThickness(37f);
                    break;
                default:
                    break;
            }
        }
    };

    View.OnClickListener signPopListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Used as the click target of the sign popup view and closes that popup.
            dismissSignPopup();
        }
    };

    /**
     * Validates the file, builds views and the book, creates the pager slots, picks the start
     * page, and wires paging. If the file path is empty or the file does not exist, the activity
     * shows a toast and finishes before any view setup.
     */
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fix_sign);
        rootView = (RelativeLayout) findViewById(R.id.rl_root);
        sInstance = this;
        mContext = this;
        // Raw display size. getViewHeight uses deviceHeight in portrait and deviceWidth in
        // landscape.
        Display display = getWindowManager().getDefaultDisplay();
        deviceWidth = display.getWidth();
        deviceHeight = display.getHeight();
        keyHeight = display.getHeight() / 3;
        //获取路径
        Intent intent = getIntent();
        // filepath is required. copyFlag and templateFilePath only affect how addNewPage creates a
        // page.
        pdfPath = intent.getStringExtra("filepath");
        copyFlag = intent.getBooleanExtra("copyFlag", false);
        templateFilePath = intent.getStringExtra("templateFilePath");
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

        // Initial slide animations; changeAllReadModeOrNot replaces both each time it runs.
        topToBottom = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF,
                0.0f, Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 1.0f);
        topToBottom.setDuration(500);
        bottomToTop = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF,
                0.0f, Animation.RELATIVE_TO_SELF, 1.0f, Animation.RELATIVE_TO_SELF, 0.0f);
        bottomToTop.setDuration(500);
        // initView must run before init: it loads the WellSign options and binds the views, and
        // init then uses both to set the file name and the add-page button.
        initView();
        init();
        // init leaves pdfManager null after a licence failure and has already called finish, so
        // nothing below may run.
        if (pdfManager == null) {
            return;
        }
        // A document reporting zero pages is passed to createPdf before slots are counted.
        if (pdfManager.getPageCount() == 0) {
            pdfManager.createPdf(pdfPath);
        }

        //最多复用5个页面
        if (pdfManager.getPageCount() >= 5) {
            // The pager holds at most five reused slots. Shorter documents get one slot per page,
            // so 3 pages give 3 slots and 12 pages give 5.
            for (int i = 0; i < 5; i++) {
                View view = LayoutInflater.from(this).inflate(R.layout.adapter_pager, null);
                HandWriterView handWriterView1 = (HandWriterView) view.findViewById(R.id.handWriterView);
                list_view.add(view);
                listHandWriterViews.add(handWriterView1);
            }
        } else {
            for (int i = 0; i < pdfManager.getPageCount(); i++) {
                View view = LayoutInflater.from(this).inflate(R.layout.adapter_pager, null);
                HandWriterView handWriterView1 = (HandWriterView) view.findViewById(R.id.handWriterView);
                list_view.add(view);
                listHandWriterViews.add(handWriterView1);

            }
        }
        // The adapter is given the book and the slot views; pages are rendered into the slots by
        // parseCurPDFBitmap, not by the adapter.
        adapter = new ViewPagerAdapter(list_view, book, listHandWriterViews);
        myViewPager.setAdapter(adapter);
        // Nothing is shown when no slot was created.
        if (listHandWriterViews.size() == 0) {
            return;
        }
        // Starts on page 1 in slot 0 when WellSign holds no start page or there is a single slot.
        // Otherwise slot 1 is prepared with indexPage set one below the stored page. The
        // setCurrentItem(1) call after the listener is attached then fires onPageSelected with
        // moveRight, which steps indexPage onto the stored page. For example, stored page 6 sets
        // indexPage to 5, and the selection moves it to 6.
        if (WellSign.getInstance(this).getIndexPage() == 0 || listHandWriterViews.size() == 1) {
            handWriterView = listHandWriterViews.get(0);
            // Label is page/count with the page number coloured by redSpan. For example, "1/12"
            // has only "1" coloured, because the span ends at the slash.
            String title = "1/" + pdfManager.getPageCount();
            int index = title.indexOf("/");
            SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder(title);
            spannableStringBuilder.setSpan(redSpan, 0, index, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            tvPageNumber.setText(spannableStringBuilder);
            pdfManager.setPageIndex(0);
            // Arguments are offsetX, offsetY, scale, createNew, isclear, isOver and the target
            // view. This call renders page 0 unzoomed as a fresh background.
            parseCurPDFBitmap(book.getPage(0), 0, 0, 1.0f, true, false, false, handWriterView);  //解析pdf页面
        } else {
            handWriterView = listHandWriterViews.get(1);
            book.setCurrentPageNumber(WellSign.getInstance(this).getIndexPage() - 1);
            indexPage = WellSign.getInstance(this).getIndexPage() - 1;
            moveRight = true;
            init = true;
            // Forces onPageSelected to render the stored page, since slot 1 was never
            // pre-rendered.
            isPreRender = false;
            String title = WellSign.getInstance(this).getIndexPage() + 1 + "/" + pdfManager.getPageCount();
            int index = title.indexOf("/");
            SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder(title);
            spannableStringBuilder.setSpan(redSpan, 0, index, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            tvPageNumber.setText(spannableStringBuilder);
            pdfManager.setPageIndex(WellSign.getInstance(this).getIndexPage());
        }

        // Only the shown view gets the activity as its input listener; onPageSelected moves the
        // listener whenever the shown view changes.
        handWriterView.setOnInputListener(this);
        handWriterView.setZoomCallback(getZoomCallback());

        // Enters reading mode: move tool, input stopped and paging allowed. The next lines then
        // hide both bars until onStart toggles the title bar back in.
        changeReadingModel();
        llEdit.setVisibility(View.GONE);
        rlTitle.setVisibility(View.GONE);
        // Loads the saved pen or the BrushOptions pen into the shown view.
        initPen();

        myViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int pagePosition, float positionOffset, int positionOffsetPixels) {
                // The first callback of a drag only records the offset, because a direction needs
                // two samples.
                if (lastValue == 0) {
                } else {

                    // A falling pixel offset is handled as a move toward the previous page.
                    if (lastValue > positionOffsetPixels) {   //左滑的时候
                        moveRight = false;
                        moveLeft = true;
                        // Previous document page, clamped at 0.
                        int index = indexPage - 1;
                        if (index < 0) {
                            index = 0;
                        }
                        position = currentPosition - 1;
                        //上一页
                        if (advance) {
                            // Pre-renders at most one neighbour per drag; advance is set back to
                            // true when scrolling goes idle.
                            advance = false;
                            if (position <= 0 && pdfManager.getPageCount() > 5) {
                                //跳到第一页且文档页数大于5的时候，不再渲染pdf，不执行后面的操作
                                position = 0;
                                return;
                            }
                            if (position < 0) {
                                position = 0;
                                return;
                            }
                            if (position < 0) {
                                position = 0;
                            }
                            // Prepares the neighbour slot's view with the current page's transform
                            // and a slide offset, then renders the neighbour page into it. The
                            // book's current page is switched to the neighbour only for the render
                            // call and set back to indexPage right after, so the rest of the
                            // activity still sees the page on screen.
                            HandWriterView handWriterView1 = listHandWriterViews.get(position);
                            handWriterView1.setZoomCallback(getZoomCallback());
                            if (indexPage >= 0) {
                                pdfManager.setPageIndex(index);
                                if (handWriterView1.getPage() == null) {
                                    handWriterView1.setPage(book.getCurrentPage());
                                }
                                handWriterView1.setToolbox(true);
                                // The transform is copied from the page on screen before the book
                                // is switched, so the neighbour slot starts at the same zoom and
                                // pan.
                                handWriterView1.setTransformation(book.getCurrentPage().transformation);
                                handWriterView1.offsetXForPre();
                                book.setCurrentPage(book.getPage(index));
                                isPrased = true;
                                if (pdfManager.getPageCount() > 5) {
                                    if (index != 0) {
                                        //如果上一页且文档页数大于5的时候，是第一页不渲染
                                        parseCurPDFBitmap(book.getCurrentPage(), 0, 0, 1.0f, true, false, false, handWriterView1);
                                    }
                                } else {
                                    parseCurPDFBitmap(book.getCurrentPage(), 0, 0, 1.0f, true, false, false, handWriterView1);
                                }
                                book.setCurrentPage(book.getPage(indexPage));
                                handWriterView1.setToolType(Graphics.Tool.MOVE);
                            }
                        }
                    } else {
                        if (lastValue < positionOffsetPixels) {
                            moveRight = true;
                            moveLeft = false;

                            //下一页  右滑的时候
                            if (advance) {
                                advance = false;
                                // Next document page, clamped to the last page.
                                int index = indexPage + 1;
                                if (index > pdfManager.getPageCount() - 1) {
                                    index = pdfManager.getPageCount() - 1;
                                }
                                // Next slot, clamped to the last slot. For long documents, slot 4
                                // is never pre-rendered, because onPageSelected jumps away from
                                // it.
                                position = currentPosition + 1;

                                if (position > listHandWriterViews.size() - 1) {
                                    position = listHandWriterViews.size() - 1;
                                }
                                if (position >= 4 && pdfManager.getPageCount() > 5) {
                                    return;
                                }
                                if (position > 4) {
                                    return;
                                }
                                HandWriterView leftHandWriterView = listHandWriterViews.get(position);
                                leftHandWriterView.setZoomCallback(getZoomCallback());
                                if (index <= pdfManager.getPageCount() - 1) {
                                    pdfManager.setPageIndex(index);
                                    if (leftHandWriterView.getPage() == null) {
                                        leftHandWriterView.setPage(book.getCurrentPage());
                                    }
                                    leftHandWriterView.setToolbox(true);
                                    leftHandWriterView.setTransformation(book.getCurrentPage().transformation);
                                    leftHandWriterView.offsetXForNext();
                                    // An index equal to pagesSize means the Book has no Page for
                                    // this PDF page yet, so nextPage appends one.
                                    if (index == book.pagesSize()) {
                                        book.setCurrentPage(nextPage());
                                    } else {
                                        book.setCurrentPage(book.getPage(index));
                                    }
                                    isPrased = true;
                                    if (pdfManager.getPageCount() > 5) {
                                        // Long documents skip pre-rendering the last page;
                                        // onPageSelected jumps to slot 4 for it with isPreRender
                                        // off, and renders it there.
                                        if (index != pdfManager.getPageCount() - 1) {
                                            parseCurPDFBitmap(book.getCurrentPage(), 0, 0, 1.0f, true, false, false, leftHandWriterView);
                                        }
                                    } else {
                                        parseCurPDFBitmap(book.getCurrentPage(), 0, 0, 1.0f, true, false, false, leftHandWriterView);
                                    }
                                    book.setCurrentPage(book.getPage(indexPage));
                                    leftHandWriterView.setToolType(Graphics.Tool.MOVE);
                                }

                            }
                        }
                    }

                }

                lastValue = positionOffsetPixels;

            }

            // Handles a completed page turn: it updates indexPage and the label, re-centres the
            // pager for long documents, stores the page in WellSign, and renders the page when no
            // usable pre-render exists.
            @Override
            public void onPageSelected(int position) {
                Log.e("LKY", "onPageSelected" + position);

                // Direction comes from the slot change, which also covers turns made with the page
                // buttons where onPageScrolled gives no clear trend.
                if (currentPosition > position) {
                    moveLeft = true;
                    moveRight = false;
                } else if (currentPosition < position) {
                    moveLeft = false;
                    moveRight = true;
                }
                currentPosition = position;

                // Runs only for a turn made by the user or a page button. init is cleared before
                // the re-centring setCurrentItem calls below, so the nested onPageSelected they
                // trigger returns at once.
                if (init) {
                    init = false;
                    try {
                        //记录用户操作并保存
                        saveSetting();
                        // Pen settings were saved just before this, so initPen can load the same
                        // pen into the view that becomes current.
                        handWriterView = listHandWriterViews.get(position);
                        handWriterView.setZoomCallback(getZoomCallback());
                        handWriterView.setOnInputListener(FixSignActivity.this);
                        if (moveRight) {
                            // One page forward, clamped to 0 through count - 1.
                            indexPage = indexPage + 1;
                            if (indexPage > pdfManager.getPageCount() - 1) {
                                indexPage = pdfManager.getPageCount() - 1;
                            }
                            if (indexPage < 0) {
                                indexPage = 0;
                            }
                            String title = indexPage + 1 + "/" + pdfManager.getPageCount();
                            int index = title.indexOf("/");
                            SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder(title);
                            spannableStringBuilder.setSpan(redSpan, 0, index, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                            tvPageNumber.setText(spannableStringBuilder);
                            // Long documents keep the shown page away from the pager edges.
                            // Reaching the last page jumps to slot 4; otherwise arriving at slot 4
                            // jumps back to slot 1. For example, with 12 pages, index 4 reached in
                            // slot 4 is shown again in slot 1, leaving room for more forward
                            // turns.
                            if (pdfManager.getPageCount() > 5) {
                                if (indexPage == pdfManager.getPageCount() - 1) {
                                    isPreRender = false;
                                    myViewPager.setCurrentItem(4, false);
                                    currentPosition = 4;
                                    handWriterView = listHandWriterViews.get(4);
                                    handWriterView.setZoomCallback(getZoomCallback());
                                    handWriterView.setOnInputListener(FixSignActivity.this);
                                } else {
                                    if (position == 4) {
                                        isPreRender = false;
                                        myViewPager.setCurrentItem(1, false);
                                        currentPosition = 1;
                                        handWriterView = listHandWriterViews.get(1);
                                        handWriterView.setZoomCallback(getZoomCallback());
                                        handWriterView.setOnInputListener(FixSignActivity.this);
                                    }
                                }
                            }
                            if (indexPage <= pdfManager.getPageCount() - 1) {
                                pdfManager.setPageIndex(indexPage);

                                // Stores the page in WellSign so that a later launch reopens on
                                // it.
                                WellSign.getInstance(FixSignActivity.this).setIndexPage(indexPage);
                                if (handWriterView.getPage() == null) {
                                    handWriterView.setPage(book.getCurrentPage());
                                }
                                handWriterView.setTransformation(book.getCurrentPage().transformation);
                                handWriterView.offsetXForNext();  //根据前后页转场
                                // An index equal to pagesSize means the Book has no Page here yet,
                                // so nextPage appends one.
                                if (indexPage == book.pagesSize()) {
                                    book.setCurrentPage(nextPage());
                                } else {
                                    book.setCurrentPage(book.getPage(indexPage));
                                }
                                // Renders here when no pre-render happened during the drag, or
                                // when the pager was re-centred onto a slot that was never
                                // prepared.
                                if (!isPrased || !isPreRender) {
                                    isParsing = true;
                                    advance = false;
                                    parseCurPDFBitmap(book.getCurrentPage(), 0, 0, 1.0f, true, false, false, handWriterView);
                                }
                                handWriterView.setToolbox(true);
                                // Reloads the saved pen into the newly shown view, then resets the
                                // tool to move mode.
                                initPen();
                                handWriterView.setToolType(Graphics.Tool.MOVE);
                                isPreRender = true;
                                isPrased = false;
                            }
                        } else if (moveLeft) {
                            // Mirror of the forward case: one page back, clamped, with long
                            // documents jumping to slot 0 at page 0, or from slot 0 to slot 3
                            // otherwise.
                            indexPage = indexPage - 1;
                            if (indexPage > pdfManager.getPageCount() - 1) {
                                indexPage = pdfManager.getPageCount() - 1;
                            }
                            if (indexPage < 0) {
                                indexPage = 0;
                            }
                            String title = indexPage + 1 + "/" + pdfManager.getPageCount();
                            int index = title.indexOf("/");
                            SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder(title);
                            spannableStringBuilder.setSpan(redSpan, 0, index, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                            tvPageNumber.setText(spannableStringBuilder);
                            if (pdfManager.getPageCount() > 5) {
                                if (indexPage == 0) {
                                    isPreRender = false;
                                    myViewPager.setCurrentItem(0, false);
                                    currentPosition = 0;
                                    handWriterView = listHandWriterViews.get(0);
                                    handWriterView.setZoomCallback(getZoomCallback());
                                    handWriterView.setOnInputListener(FixSignActivity.this);
                                } else {
                                    if (position == 0) {
                                        isPreRender = false;
                                        myViewPager.setCurrentItem(3, false);
                                        currentPosition = 3;
                                        handWriterView = listHandWriterViews.get(3);
                                        handWriterView.setZoomCallback(getZoomCallback());
                                        handWriterView.setOnInputListener(FixSignActivity.this);
                                    }
                                }
                            }
                            if (indexPage >= 0) {
                                pdfManager.setPageIndex(indexPage);

                                WellSign.getInstance(FixSignActivity.this).setIndexPage(indexPage);
                                if (handWriterView.getPage() == null) {
                                    handWriterView.setPage(book.getCurrentPage());
                                }
                                handWriterView.setTransformation(book.getCurrentPage().transformation);
                                handWriterView.offsetXForPre();  //根据前后页转场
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

                        // Any failure during a turn is printed, and the pager stays on whatever
                        // slot it reached.
                        e.printStackTrace();
                        System.out.println("翻页这边有异常：" + e.toString());
                    }
                }
            }

            // Dragging or settling sets init, so the coming selection counts as a turn. Idle
            // clears init, syncs PDFManager to indexPage, and enables the add-page button only on
            // the last page.
            @Override
            public void onPageScrollStateChanged(int state) {
                if (state != ViewPager.SCROLL_STATE_DRAGGING && state != ViewPager.SCROLL_STATE_SETTLING) {
                    if (state == ViewPager.SCROLL_STATE_IDLE) {
                        init = false;
                        pdfManager.setPageIndex(indexPage);
                        if (indexPage == pdfManager.getPageCount() - 1) {
                            llAddNew.setEnabled(true);
                        } else {
                            llAddNew.setEnabled(false);
                        }
                        // On idle, the shown slot's view becomes current. If a pre-render was
                        // started but no selection consumed it (isPrased still true), the page on
                        // screen is rendered again.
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
                            //获取当前页面的PDF页面
                            book.setCurrentPage(book.getPage(indexPage));
                            // Read from the page before the optional re-render below.
                            Transformation transform = book.getCurrentPage().transformation;
                            if (isPrased) {
                                isPrased = false;
                                parseCurPDFBitmap(book.getCurrentPage(), 0, 0, 1.0f, true, false, false, handWriterView);
                            }
                        }
                    }
                } else {
                    init = true;
                }
                // Idle re-arms the once-per-drag pre-render and clears the pre-render marker.
                if (state == ViewPager.SCROLL_STATE_IDLE) {
                    isPrased = false;
                    advance = true;
                }
            }
        });
        // Set in the saved-start branch above; selecting slot 1 without animation triggers
        // onPageSelected, which steps onto the stored page.
        if (init) {
            myViewPager.setCurrentItem(1, false);
        }
        // Callbacks from WellSign. changeWrite forces the toggle into its show branch, closeFile
        // closes the SDK and finishes, and addView and removeView do nothing here.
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
     * Keeps paging locked while the current page has a selected element, even when the view
     * reports that it may scroll again. onReadStatechanged flips the bars.
     */
    private HandWriterView.ZoomCallback getZoomCallback() {
        return new HandWriterView.ZoomCallback() {
            @Override
            public void onStatechanged(boolean isScrollable) {
                if (isScrollable) {
                    if (book.getCurrentPage().getChoosedPoint().size() > 0) {
                        myViewPager.setScrollble(false);
                    } else {
                        myViewPager.setScrollble(true);
                    }
                } else {
                    myViewPager.setScrollble(isScrollable);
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
     * Flips the bars on every start. The first start after onCreate finds isAllRead true, so the
     * title bar slides in.
     */
    @Override
    protected void onStart() {
        super.onStart();
        changeAllReadModeOrNot();

    }

    /**
     * 接受并处理用户的设置
     */
    private void initUserParam() {
        // Copies each WellSign option that is set. Options that are null leave the field at its
        // current value, which stays null on first launch, and later code checks for that.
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
        subModel = WellSign.getInstance(mContext).getSubModel();
        waterMarkText = WellSign.getWaterMarkText();
        if (WellSign.getInstance(mContext).getSignAreaMap() != null) {
            signAreaMap = WellSign.getInstance(mContext).getSignAreaMap();
        }
    }

    /**
     * Binds views and click listeners. The add-page button gets its listener in init instead, and
     * the edit buttons only get theirs when subModel is zero.
     */
    private void initView() {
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
        llComment = (LinearLayout) findViewById(R.id.ll_comment);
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
        llAddNew = (LinearLayout) findViewById(R.id.add);
        llDeletePage = (LinearLayout) findViewById(R.id.ll_delete_page);
        llDeletePage.setOnClickListener(this);
        llAlbum = (LinearLayout) findViewById(R.id.ll_album);
        llPhoto = (LinearLayout) findViewById(R.id.ll_photo);
        //未指定编辑模式则响应编辑按钮
        if (subModel == 0) {
            // Without these listeners the edit buttons stay visible but do nothing.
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
     * 用户自定义UI设置
     */
    private void userCustomSet() {
        // Colours go through Color.parseColor, so they must be strings it accepts, such as
        // "#RRGGBB". Opacity is a percentage turned into alpha, so 80 gives 0.8, and a negative
        // value leaves the alpha unchanged.
        if (readerNavbarOptions != null) {
            if (readerNavbarOptions.getBarColor() != null) {
                rlTitle.setBackgroundColor(Color.parseColor(readerNavbarOptions.getBarColor()));
                rlCommentTitle.setBackgroundColor(Color.parseColor(readerNavbarOptions.getBarColor()));
                rlSignTip.setBackgroundColor(Color.parseColor(readerNavbarOptions.getBarColor()));
                rlComment.setBackgroundColor(Color.parseColor(readerNavbarOptions.getBarColor()));
            }
            if (readerNavbarOptions.getBarOpacity() >= 0) {
                rlTitle.setAlpha((float) readerNavbarOptions.getBarOpacity() / 100);
                rlCommentTitle.setAlpha((float) readerNavbarOptions.getBarOpacity() / 100);
                rlSignTip.setAlpha((float) readerNavbarOptions.getBarOpacity() / 100);
                rlComment.setAlpha((float) readerNavbarOptions.getBarOpacity() / 100);
            }
        }
        if (readerButtonsOptions != null) {
            if (readerButtonsOptions.getBkColor() != null) {
                llEdit.setBackgroundColor(Color.parseColor(readerButtonsOptions.getBkColor()));
            }
            if (readerButtonsOptions.getBkOpacity() >= 0) {
                llEdit.setAlpha((float) readerButtonsOptions.getBkOpacity() / 100);
            }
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
            // These labels are only looked up and styled when button options exist.
            TextView tv_comment_text = (TextView) findViewById(R.id.tv_comment_text);
            TextView tv_album_text = (TextView) findViewById(R.id.tv_album_text);
            TextView tv_pic_text = (TextView) findViewById(R.id.tv_pic_text);
            TextView tv_delete_text = (TextView) findViewById(R.id.tv_delete_text);
            TextView tv_add_text = (TextView) findViewById(R.id.tv_add_text);
            if (readerButtonsOptions.getTextColor() != null) {
                tv_comment_text.setTextColor(Color.parseColor(readerButtonsOptions.getTextColor()));
                tv_album_text.setTextColor(Color.parseColor(readerButtonsOptions.getTextColor()));
                tv_pic_text.setTextColor(Color.parseColor(readerButtonsOptions.getTextColor()));
                tv_delete_text.setTextColor(Color.parseColor(readerButtonsOptions.getTextColor()));
                tv_add_text.setTextColor(Color.parseColor(readerButtonsOptions.getTextColor()));
            }
            if (readerButtonsOptions.getCommentBtnText() != null) {
                tv_comment_text.setText(readerButtonsOptions.getCommentBtnText());
            }
            if (readerButtonsOptions.getPicBtnText() != null) {
                tv_album_text.setText(readerButtonsOptions.getPicBtnText());
            }
        }
    }

    /**
     * Sets the title to the file name without folder or extension, so ".../report.pdf" shows
     * "report"; the path must contain a dot after its last slash for the substring call. It then
     * loads the PDF, opens or creates the Book, and prepares the thumb layers. A licence failure
     * reports code -1 to the host and finishes.
     */
    private void init() {
        //设置顶部文件名
        tvFileName.setText(pdfPath.substring(pdfPath.lastIndexOf("/") + 1, pdfPath.lastIndexOf(".")));
        try {
            // license_id and unlockCode are passed to the SDK here; a PDFException from this call
            // is treated as an expired licence.
            pdfManager = PDFManager.getInstance(this, license_id, unlockCode);
        } catch (PDFException e) {
            e.printStackTrace();
            Message message = new Message();
            message.obj = new ReturnResult(-1, "福昕授权码过期");
            if (resultHandler != null) {
                resultHandler.sendMessage(message);
            }
            FixSignActivity.this.finish();
            return;
        }
        pdfManager.loadPDF(pdfPath);
        pdfDocument = pdfManager.getDocument();
        myViewPager = (MyViewPager) findViewById(R.id.view_pager);
        list_view = new ArrayList<>();
        listHandWriterViews = new ArrayList<>();
        //存储空间管理
        Storage storage = new Storage(this);
        //根据笔记配置初始化对象
        noteInfo = WellSign.getInstance(this).getNoteInfo();
        if (noteInfo == null) {
            //新建笔记
            book = new Book(storage, "new note");
            // The new book's UUID is cached through NoteInfo, so reopening the same session reuses
            // its annotations.
            noteInfo = new NoteInfo(pdfPath, book.getUUID().toString());
            WellSign.getInstance(this).setNoteInfo(noteInfo);//缓存笔记配置信息
            // The loop starts at 1, so the new Book is treated as already holding one page. For
            // example, 12 PDF pages lead to 11 appended pages.
            for (int i = 1; i < pdfManager.getPageCount(); i++) {
                book.insertPageAtEnd();
            }
            book.setCurrentPageNumber(0);
        } else {
            book = new Book(storage, UUID.fromString(noteInfo.getNoteUUID()));
        }

        // Marks this book as the current one on the shelf held in Storage.
        new Bookshelf(storage).setCurrentBook(book);
        Hardware.getInstance(this);
        handler = new Handler();

        redSpan = new ForegroundColorSpan(getResources().getColor(R.color.red_selected));
        // Builds the two fixed bottom thumb layers: a 25dp outlined ring and a 20dp white disc.
        PaintDrawable colorCircle1 = new PaintDrawable(getResources().getColor(R.color.gray_white_bg));   //最底层的描边圆
        colorCircle1.getPaint().setStyle(Paint.Style.STROKE);
        colorCircle1.getPaint().setStrokeWidth(3);
        colorCircle1.setCornerRadius(360);
        colorCircle1.setIntrinsicWidth(DensityUtil.dip2px(mContext, 25));
        colorCircle1.setIntrinsicHeight(DensityUtil.dip2px(mContext, 25));
        array[0] = colorCircle1;
        PaintDrawable colorCircle2 = new PaintDrawable(getResources().getColor(R.color.white));     // 中间层的白色
        colorCircle2.setCornerRadius(360);
        colorCircle2.setIntrinsicWidth(DensityUtil.dip2px(mContext, 20));
        colorCircle2.setIntrinsicHeight(DensityUtil.dip2px(mContext, 20));
        array[1] = colorCircle2;

        llAddNew.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                addNewPage();

            }
        });
        // Only the last page may add a page; onPageScrollStateChanged keeps this state in step
        // after each turn.
        if (indexPage == pdfManager.getPageCount() - 1) {
            llAddNew.setEnabled(true);
        } else {
            llAddNew.setEnabled(false);
        }
    }

    /**
     * 新增空白页
     */
    private void addNewPage() {
        // Appends one page to both the Book and the PDF, so their counts stay equal.
        addNewPage = true;
        book.insertPageAtEnd();
        if (copyFlag) {
            pdfManager.copyPage(templateFilePath);
        } else {
            pdfManager.addPage();
        }
        // While there are fewer than five slots, a new slot is inflated and the pager scrolls onto
        // it. With five slots, the pager jumps to slot 3 and animates to slot 4; the animated move
        // sets init through the settling state, and onPageSelected then lands on the new last
        // page.
        if (list_view.size() <= 4) {
            View view1 = LayoutInflater.from(this).inflate(R.layout.adapter_pager, null);
            HandWriterView handWriterView1 = (HandWriterView) view1.findViewById(R.id.handWriterView);
            list_view.add(view1);
            listHandWriterViews.add(handWriterView1);
            adapter.notifyDataSetChanged();
            // Interim label. For example, after growing to 4 pages it reads "3/4" until
            // onPageSelected relabels the new page.
            String title = pdfManager.getPageCount() - 1 + "/" + pdfManager.getPageCount();
            int index = title.indexOf("/");
            SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder(title);
            spannableStringBuilder.setSpan(redSpan, 0, index, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            tvPageNumber.setText(spannableStringBuilder);
            myViewPager.setCurrentItem(currentPosition + 1, true);
        } else {
            myViewPager.setCurrentItem(3, false);
            myViewPager.setCurrentItem(4, true);
        }
    }

    /**
     * Posted so it runs after layout, when the visible frame's top gives the status bar height.
     * For example, a 1920 px portrait display with a 72 px bar gives 1848.
     */
    public void getViewHeight() {
        handWriterView.post(new Runnable() {
            @Override
            public void run() {
                int statusBar;
                Rect frame = new Rect();
                getWindow().getDecorView().getWindowVisibleDisplayFrame(frame);
                statusBar = frame.top;
                if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
                    viewHeight = deviceHeight - statusBar;
                    pdfManager.setViewHeight(viewHeight);
                } else {
                    // Landscape subtracts a further 49dp, measured from deviceWidth as read in
                    // onCreate.
                    viewHeight = deviceWidth - statusBar - BaseUtil.dip2px(FixSignActivity.this, 49);
                    pdfManager.setViewHeight(viewHeight);
                }
            }
        });

    }

    /**
     * Places the sign areas configured for indexPage on the shown view, but only when that page
     * has no areas yet, so repeated renders do not add them twice.
     */
    private void addSignArea() {
        //根据当前页码取出签名框配置
        signAreaList = signAreaMap.get(indexPage + 1);
        if (signAreaList != null) {
            try {
                PDFPage page = pdfDocument.getPage(indexPage);
                WindowManager wm = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
                // Placement uses the display size, not the view size.
                int height = wm.getDefaultDisplay().getHeight();
                int width = wm.getDefaultDisplay().getWidth();
                float pageWidth = page.getSize().getWidth();
                float pageHeight = page.getSize().getHeight();
                // Maps PDF points to pixels by width. For example, a 595 pt wide page on a 1080 px
                // display gives about 0.551, so an 842 pt tall page becomes about 1528 px, and on
                // a 1920 px display it is offset down by 196 px.
                float scale = pageWidth / width;
                int pdfHeight = (int) (pageHeight / scale);
                //页面未铺满屏幕高度时的纵向偏移
                int offsetY = 0;
                if (height > pdfHeight) {
                    offsetY = (height - pdfHeight) / 2;
                }
                Page page1 = handWriterView.getPage();
                if (page1.areas.size() == 0) {
                    for (int i = 0; i < signAreaList.size(); i++) {
                        // Each area is added in sign-area tool mode with saving off and paging
                        // locked.
                        handWriterView.getToolBox().setSave(false);
                        handWriterView.setToolType(Graphics.Tool.SIGNAREA);
                        myViewPager.setScrollble(false);
                        // The cast applies to the page size alone, so this is integer maths on
                        // percentages. For example, height 842 at 10 percent gives 8420 / 100 =
                        // 84.
                        int areaHeight = (int) pageHeight * signAreaList.get(i).getSignAreaHeigth() / 100;
                        int areaWidth = (int) pageWidth * signAreaList.get(i).getSignAreaWidth() / 100;
                        // The centre is a percentage of the display. For example, x of 50 on a
                        // 1080 px display gives 540, and y also adds offsetY.
                        int center_x = signAreaList.get(i).getSignAreaX() * width / 100;
                        int center_y = signAreaList.get(i).getSignAreaY() * height / 100 + offsetY;
                        GraphicsSignArea graphicsSignArea = new GraphicsSignArea(page1.getTransform(), center_x, center_y);
                        graphicsSignArea.setStyle(signAreaList.get(i).getSignHintText(), 38, areaWidth, areaHeight, page1.getInitScale());
                        handWriterView.add(graphicsSignArea);
                    }
                    // Adding the areas leaves them selected, so the selection is cleared and the
                    // page starts with nothing chosen.
                    page1.clearChoosedPoint();
                }
            } catch (PDFException e) {
                e.printStackTrace();
            }
        }

    }

    /**
     * Renders one PDF page into a given view on a worker thread. With createNew the bitmap becomes
     * the page's fresh background; otherwise it replaces the zoomed background and isOver is
     * passed on. With isclear, CLEAR is posted instead of the usual follow-up. The view is tagged
     * with the page number first, so a result for a page the view no longer shows is dropped.
     */
    private void parseCurPDFBitmap(final Page page, final int offsetX, final int offsetY, final float scale, final boolean createNew, final boolean isclear, final boolean isOver, final HandWriterView currentHandWriterView) {
        // Input stays stopped while the bitmap is produced, and is restarted on the worker once a
        // bitmap is in place.
        currentHandWriterView.stopInput();
        currentHandWriterView.setPageIndex(book.getPageNumber(page));
        //尚未取得视图高度时，先计算高度再延迟解析
        if (viewHeight == 0) {
            // Retries every 50 ms until the measurement posted by getViewHeight sets viewHeight.
            getViewHeight();
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    parseCurPDFBitmap(page, offsetX, offsetY, scale, createNew, isclear, isOver, currentHandWriterView);
                }
            }, 50);
            return;
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                // A destroyed or unloaded document ends the render silently.
                if (pdfManager.getDocument() == null) {
                    System.out.println("get到的document是null，返回了");

                    return;
                }
                Bitmap bitmap = pdfManager.parseDraw(offsetX, offsetY, scale, book.getPageNumber(page));
                // A bitmap that is already recycled gets one more render attempt.
                if (bitmap != null && bitmap.isRecycled()) {
                    bitmap = pdfManager.parseDraw(offsetX, offsetY, scale, book.getPageNumber(page));
                }
                // Otherwise the view or PDFManager has moved to another page, so the render is
                // abandoned and isParsing is cleared.
                if (bitmap == null) {
                    //当前页和parse的page一样时，再去parseCurPage
                    if (currentHandWriterView.getPageIndex() == book.getPageNumber(page)
                            && book.getPageNumber(page) == pdfManager.getPageIndex()) {
                        parseCurPDFBitmap(page, offsetX, offsetY, scale, createNew, isclear, isOver, currentHandWriterView);
                    } else {
                        isParsing = false;
                    }
                    Log.e("LKY", "解析的时候bitmap为空");
                    return;
                }
                // Drops the bitmap when the view was given another page while rendering ran.
                if (currentHandWriterView.getPageIndex() != book.getPageNumber(page)) {
                    Log.e("LKY", "手写板的page和book对应的page不一样");
                    return;
                }
                // Palm rejection is sized from the unzoomed bitmap only.
                if (scale == 1.0f) {
                    currentHandWriterView.initPalmShield(bitmap.getHeight(), mContext);
                }
                if (createNew) {
                    currentHandWriterView.setPage(page);
                    currentHandWriterView.setInitBackground(bitmap, mContext);
                } else {
                    currentHandWriterView.setPDFBackgroundBitmap(bitmap, isOver);
                }
                // The page background needs viewHeight, which is why rendering waits until it is
                // known.
                currentHandWriterView.getPage().getPDFBackground().setViewHeight(viewHeight);
                if (isclear) {
                    Message message = new Message();
                    message.what = CLEAR;
                    mHandler.sendMessage(message);
                } else {
                    // Sign areas, refresh and tip dialogs touch views, so they run on the main
                    // thread through handler.
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            // addSignArea works on the field handWriterView and on indexPage, not
                            // on the view that was just rendered.
                            addSignArea();
                            if (currentHandWriterView.getPage() == null) {
                                currentHandWriterView.setPage(book.getCurrentPage());
                            }
                            currentHandWriterView.refresh();
                            //切换页面的时候，重新弹出选中元素的提示框
                            if (createNew) {
                                if (dialog != null && dialog.isShowing()) {
                                    dialog.dismiss();
                                    if (currentHandWriterView.getPage().getChoosedPoint().size() > 0) {
                                        GraphicsControlPoint controlPoint = currentHandWriterView.getPage().getChoosedPoint().get(0);
                                        if (controlPoint instanceof GraphicsEditText) {
                                            showTextTip((GraphicsEditText) controlPoint);
                                        } else if (controlPoint instanceof GraphicsImage) {
                                            showImageTip((GraphicsImage) controlPoint);
                                        }
                                    }
                                }
                            }
                            // Clears isParsing once the follow-up has run.
                            isParsing = false;
                            // Releases the orientation to the sensor; the album and photo buttons
                            // lock it before starting a picker.
                            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
                            //背景bitmap已被回收时重新解析
                            if (page != null) {
                                if (page.getPDFBackground() != null && page.getPDFBackground().getInitBitmap() != null) {
                                    if (page.getPDFBackground().getInitBitmap().isRecycled()) {
                                        parseCurPDFBitmap(page, offsetX, offsetY, scale, createNew, isclear, isOver, currentHandWriterView);
                                    }
                                }
                            }
                        }
                    });

                }
                // Reached once a bitmap has been installed; the early returns above leave input as
                // it was.
                currentHandWriterView.startInput();
            }
        }).start();
    }

    /**
     * Loads the pen from default SharedPreferences, then lets BrushOptions override. Its gear is
     * one-based, so gear 4 gives index 3, which is 17f. With no colour option set, the colour
     * loaded by loadSettings stays; an unknown colour uses the saved one.
     */
    private void initPen() {
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(this);
        handWriterView.loadSettings(settings);
        // Defaults are gray and index 3 when nothing has been saved yet.
        int color = settings.getInt("pen_color", getResources().getColor(R.color.pen_gray_new));
        penSizePostion = settings.getInt("pen_position", 3);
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
                    setPenColor(color);
                }
            }

        } else {
            penSizePostion = settings.getInt("pen_position", 3);
            setPenColor(color);
        }

        // Any index of 8 or more falls back to step 4, which is index 3.
        if (penSizePostion >= 8) {
            penSizePostion = 3;
        }

        setPenThickness(penSizes[penSizePostion]);
    }

    /**
     * Stores the nominal thickness, then scales the applied width by initScale divided by the
     * transform's scale. For example, 17 at initScale 1 and scale 2 gives 8.5. The set is skipped
     * when the width is unchanged.
     */
    private void setPenThickness(float thickness) {

        handWriterView.setInitPenThickness(thickness);
        // When the book has no current page, the index exception is swallowed and the unscaled
        // thickness is used.
        try {
            if (book.getCurrentPage().getInitScale() != 0) {
                thickness = handWriterView.getInitPenThickness() * (book.getCurrentPage().getInitScale() / book.getCurrentPage().transformation.scale);
            }
        } catch (IndexOutOfBoundsException e) {

        }
        if (thickness == handWriterView.getPenThickness()) {
            return;
        }
        handWriterView.setPenThickness(thickness);
    }

    private void setPenColor(int color) {

        // No-op when the colour is unchanged.
        if (color == handWriterView.getPenColor()) {
            return;
        }
        handWriterView.setPenColor(color);
    }

    //切换阅读模态与编辑模式进行显隐切换
    private void changeAllReadModeOrNot() {
        // In the show branch, the title slides in from above; in the hide branch, the title and
        // edit bars are hidden with slide animations.
        if (isAllRead) {
            topToBottom = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF,
                    0.0f, Animation.RELATIVE_TO_SELF, -1.0f, Animation.RELATIVE_TO_SELF, 0.0f);
            topToBottom.setDuration(500);
            bottomToTop = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF,
                    0.0f, Animation.RELATIVE_TO_SELF, 1.0f, Animation.RELATIVE_TO_SELF, 0.0f);
            bottomToTop.setDuration(500);
            rlTitle.setVisibility(View.VISIBLE);
            rlTitle.setAnimation(topToBottom);
            isAllRead = false;
        } else {
            topToBottom = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF,
                    0.0f, Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 1.0f);
            topToBottom.setDuration(500);
            bottomToTop = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF,
                    0.0f, Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, -1.0f);
            bottomToTop.setDuration(500);
            rlTitle.setVisibility(View.GONE);
            llEdit.setVisibility(View.GONE);
            rlTitle.setAnimation(bottomToTop);
            llEdit.setAnimation(topToBottom);
            isAllRead = true;
        }

    }

    /**
     * Reading mode: toolbox on with saving off, input stopped, move tool, and paging allowed. The
     * title bar is shown and both comment bars are hidden.
     */
    private void changeReadingModel() {
        handWriterView.setToolbox(true);
        handWriterView.getToolBox().setSave(false);
        if (getResources().getConfiguration().orientation != Configuration.ORIENTATION_LANDSCAPE) {
            rlTitle.setVisibility(View.VISIBLE);
        }
        rlTitle.setVisibility(View.VISIBLE);
        rlCommentTitle.setVisibility(View.GONE);
        rlComment.setVisibility(View.GONE);
        handWriterView.stopInput();
        handWriterView.setToolType(Graphics.Tool.MOVE);
        myViewPager.setScrollble(true);
    }

    /**
     * Comment mode: fountain pen with input on and paging locked, so strokes are not read as
     * swipes. The done button returns to reading mode.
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
     * Returns the Book page after the current one, appending a new Page when PDFManager's index is
     * the book's last page.
     */
    private Page nextPage() { //取到下一页
        Log.e("当前PDF页码", String.valueOf(pdfManager.getPageIndex()));
        if (book.isLastPage(pdfManager.getPageIndex())) {
            return book.insertPageAtEnd();
        } else {
            return book.nextPage();
        }
    }


    /**
     * Writes the tool ordinal, colour and size index; initPen reads pen_color and pen_position
     * back. commit writes synchronously, and any exception is swallowed so page turns and teardown
     * continue.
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

    //笔样式设置弹窗
    private void showPenSettingWindow() {
        // Builds the popup once. Each later call syncs the seek bar and thumb to the current
        // thickness and shows the popup if it is not already open.
        if (penSettingWindow == null) {
            View view = LayoutInflater.from(mContext).inflate(R.layout.pop_hq_pen_setting, null);
            RadioGroup rgPenColor = (RadioGroup) view.findViewById(R.id.rgPenColor);
            RadioButton rbBlack = (RadioButton) view.findViewById(R.id.rbBlack);
            RadioButton rbGray = (RadioButton) view.findViewById(R.id.rbGray);
            RadioButton rbRed = (RadioButton) view.findViewById(R.id.rbRed);
            RadioButton rbBlue = (RadioButton) view.findViewById(R.id.rbBlue);
            RadioButton rbViolet = (RadioButton) view.findViewById(R.id.rbViolet);
            RadioButton rbGreen = (RadioButton) view.findViewById(R.id.rbGreen);
            RadioButton rbOrange = (RadioButton) view.findViewById(R.id.rbOrange);
            penThickSeekBar = (SeekBar) view.findViewById(R.id.seekbar_pen_thick);
            tvPenThick = (TextView) view.findViewById(R.id.tv_pen_thick);
            // Checks the button matching the current colour before the listener is attached, so
            // this does not re-apply the colour.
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
            penSettingWindow = new PopupWindow(view, DensityUtil.dip2px(mContext, 280), WindowManager.LayoutParams.WRAP_CONTENT);
            penSettingWindow.setBackgroundDrawable(new BitmapDrawable(getResources(), (Bitmap) null));
            view.measure(0, 0);
            popWindowHeight = view.getMeasuredHeight();
            popWindowWidth = view.getMeasuredWidth();
        }
        // Thickness is matched exactly against the eight penSizes values. A zoom-scaled thickness
        // matches none of them, which leaves the label, progress and size from the previous call.
        float penThickness = handWriterView.getPenThickness();
        if (penThickness == 4.2f) {
            tvPenThick.setText("1");
            penThickSeekBar.setProgress(0);
            size = DensityUtil.dip2px(mContext, 11);
        } else if (penThickness == 7f) {
            tvPenThick.setText("2");
            penThickSeekBar.setProgress(14);
            size = DensityUtil.dip2px(mContext, 9);
        } else if (penThickness == 12f) {
            tvPenThick.setText("3");
            penThickSeekBar.setProgress(28);
            size = DensityUtil.dip2px(mContext, 8);
        } else if (penThickness == 17f) {
            tvPenThick.setText("4");
            penThickSeekBar.setProgress(42);
            size = DensityUtil.dip2px(mContext, 7);
        } else if (penThickness == 22f) {
            tvPenThick.setText("5");
            penThickSeekBar.setProgress(56);
            size = DensityUtil.dip2px(mContext, 6);
        } else if (penThickness == 27f) {
            tvPenThick.setText("6");
            penThickSeekBar.setProgress(70);
            size = DensityUtil.dip2px(mContext, 5);
        } else if (penThickness == 32f) {
            tvPenThick.setText("7");
            penThickSeekBar.setProgress(84);
            size = DensityUtil.dip2px(mContext, 4);
        } else if (penThickness == 37f) {
            tvPenThick.setText("8");
            penThickSeekBar.setProgress(98);
            size = DensityUtil.dip2px(mContext, 3);
        }

        PaintDrawable colorCircle2 = new PaintDrawable(handWriterView.getPenColor());
        colorCircle2.setCornerRadius(360);
        colorCircle2.setIntrinsicWidth(DensityUtil.dip2px(mContext, penThickShow));
        colorCircle2.setIntrinsicHeight(DensityUtil.dip2px(mContext, penThickShow));
        array[2] = colorCircle2;

        // Same three-layer thumb as the listeners build, with the dot inset by size.
        LayerDrawable layerDrawable = new LayerDrawable(array);
        layerDrawable.setLayerInset(0, 0, 0, 0, 0);
        layerDrawable.setLayerInset(1, 1, 1, 1, 1);
        layerDrawable.setLayerInset(2, size, size, size, size);
        penThickSeekBar.setThumb(layerDrawable);
        if (!penSettingWindow.isShowing()) {
            int[] location = new int[2];
            imgPenColor.getLocationOnScreen(location);
            int width = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
            int height = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
            imgPenColor.measure(width, height);
            // x centres the popup on the button, and y puts the popup's bottom edge at the
            // button's top.
            penSettingWindow.showAtLocation(imgPenColor, Gravity.NO_GRAVITY, location[0] - popWindowWidth / 2 + imgPenColor.getMeasuredWidth() / 2, location[1] - popWindowHeight);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        rlRoot.addOnLayoutChangeListener(this);
    }

    /**
     * Runs on destroy. It closes windows, saves the pen, destroys the PDF, drops the slot views
     * and the adapter's contents, and finally saves the book if it was modified.
     */
    private void releaseResources() {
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
        releaseResources();
        // A newer instance may already have replaced sInstance; only the matching instance clears
        // it and detaches the WellSign callbacks.
        if (sInstance == this) {
            sInstance = null;
            WellSign.getInstance(mContext).setAddViewInterface(null);
        }
    }


    private void dismissSignPopup() {
        if (signPopWindow != null && signPopWindow.isShowing()) {
            signPopWindow.dismiss();
        }
    }

    /**
     * 保存
     *
     * @param isSendClick
     */
    private void solid(final boolean isSendClick) {
    }

    /**
     * Routes results from the other activities. Camera output goes to the image editor; picked
     * images and signatures are placed on the shown view; unlock results switch to tap-to-place
     * tools.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        switch (requestCode) {
            // The edit and photo codes share this path. The photo is only edited when the file
            // exists and a placeholder UUID was recorded, and the editor's result returns under
            // REQUEST_PICK_IMAGE.
            case REQUEST_EDIT_IMAGE:
            case REQUEST_TAKE_PHOTO:
                if (resultCode != RESULT_OK) {
                    return;
                }
                if (tempFile == null) {
                    return;
                }
                if (tempFile.exists()) {
                    if (takePhotoUUId == null) {
                        return;
                    }
                    Intent intent = new Intent(mContext, EditImageActivity.class);
                    intent.putExtra("photopath", tempFile.getAbsolutePath());
                    intent.putExtra("backNotShow", true);
                    intent.putExtra(EXTRA_UUID, takePhotoUUId);
                    startActivityForResult(intent, REQUEST_PICK_IMAGE);
                    // Clears Glide's bitmap pool after starting the editor.
                    Glide.get(mContext).getBitmapPool().clearMemory();
                    break;
                }
                return;
            case REQUEST_PICK_IMAGE:

                // The bitmap pool is cleared and the current page re-rendered before the result is
                // checked, so the page is redrawn even when picking was cancelled.
                pdfManager.clearBitmapPool();
                parseCurPDFBitmap(book.getCurrentPage(), 0, 0, 1.0f, true, false, false, handWriterView);
                if (resultCode != RESULT_OK) {
                    return;
                }

                if (data == null) {
                    return;
                }
                // The placeholder's UUID comes back in EXTRA_UUID and ties the result to the image
                // added before launch.
                final UUID uuid = UUID.fromString(data.getStringExtra(EXTRA_UUID));
                boolean constrain_aspect = data.getBooleanExtra("extra_constrain_aspect", true);
                String uri_string = data.getStringExtra("extra_file_uri");
                // With no file URI, setImage is called with a null path for the placeholder. With
                // a file, the new image becomes the page's only selected element.
                if (uri_string == null) {
                    handWriterView.setImage(uuid, null, null, constrain_aspect);
                } else {
                    String path = Uri.parse(uri_string).getPath();
                    GraphicsImage image = handWriterView.setImage(uuid, path, null, constrain_aspect);
                    Page page = handWriterView.getPage();
                    page.clearChoosedPoint();
                    page.setChooseGraphicsPoint(image);
                }
                break;
            // Signature result. As with pictures, the page is re-rendered before anything is
            // checked.
            case REQUEST_ADDSIGN:  //调用签名
                pdfManager.clearBitmapPool();
                parseCurPDFBitmap(book.getCurrentPage(), 0, 0, 1.0f, true, false, false, handWriterView);
                if (data == null) {
                    return;
                }
                UUID uuid1 = UUID.fromString(data.getStringExtra(EXTRA_UUID));
                String uri_string1 = data.getStringExtra("extra_file_uri");
                String sealText = data.getStringExtra("extra_date");
                // Cancelled and fileless results still call setImage with a null path for the
                // placeholder.
                if (resultCode != RESULT_OK) {
                    handWriterView.setImage(uuid1, null, null, true);
                    return;
                }
                if (uri_string1 == null) {
                    handWriterView.setImage(uuid1, null, null, true);
                    return;
                } else {
                    String path = Uri.parse(uri_string1).getPath();
                    // The signature is sized to chooseSignArea and linked in both directions, so
                    // showImageTip can detach it from the area when it is deleted.
                    GraphicsImage image = handWriterView.setImage(uuid1, path, sealText, true, chooseSignArea.getWidth(), chooseSignArea.getHeight());
                    image.setBelongArea(chooseSignArea);
                    chooseSignArea.addGraphics(image);
                    Page page = handWriterView.getPage();
                    page.clearChoosedPoint();
                    page.setChooseGraphicsPoint(image);
                    break;
                }
            // Clears the selection and enters tap-to-place signature mode with paging locked. The
            // close button leaves this mode.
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
            // Same as the signature case but with the seal tool; the selection is not cleared
            // here.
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
     * Dispatches toolbar clicks by view id. The edit buttons only reach this method when subModel
     * is zero.
     */
    @Override
    public void onClick(View v) {
        int viewId = v.getId();

        if (viewId == R.id.tv_back) {
            isAllRead = true;
            changeAllReadModeOrNot();
            // A session that appended pages resets the stored start page to 0 before closing
            // WellSign.
            if (addNewPage) {
                addNewPage = false;
                WellSign.getInstance(this).setIndexPage(0);
            }
            WellSign.getInstance(mContext).close();
            finish();
        } else if (viewId == R.id.tv_send) {
            addNewPage = false;
            Tip.showLoadDialog(mContext, "正在保存...");
            new Thread(new Runnable() {
                @Override
                public void run() {
                    solid(false);
                }
            }).start();
        } else if (viewId == R.id.ll_date) {
            // Tap-to-place date mode: selection cleared, saving on, paging locked until the close
            // button is pressed.
            if (handWriterView.getPage() != null) {
                handWriterView.getPage().clearChoosedPoint();
            }
            handWriterView.refresh();
            rlSignTip.setVisibility(View.VISIBLE);
            tvSignTip.setText("点击你要插入日期的位置");
            handWriterView.getToolBox().setSave(true);
            handWriterView.setToolType(Graphics.Tool.DATE);
            myViewPager.setScrollble(false);
        } else if (viewId == R.id.ll_comment) {
            if (handWriterView.getPage() != null) {
                handWriterView.getPage().clearChoosedPoint();
            }
            handWriterView.refresh();
            changeCommentModel();
        } else if (viewId == R.id.iv_done) {
            // Leaves comment mode and resets the tool icons to the pen.
            imgEraser.setImageResource(R.mipmap.icon_eraser_normal);
            imgPenColor.setImageResource(R.mipmap.icon_pen_selected);
            changeReadingModel();
        } else if (viewId == R.id.img_all_clear) {
            imgAllClear.setImageResource(R.mipmap.icon_all_clear_selected);
            imgEraser.setImageResource(R.mipmap.icon_eraser_normal);
            imgPenColor.setImageResource(R.mipmap.icon_pen_normal);

            // The first listener clears every stroke on the current page, or shows a toast when
            // there is none, then switches to the pen. The second listener restores the icons for
            // whichever tool is active.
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
        } else if (viewId == R.id.img_eraser) {
            // Eraser mode with saving off; the icons mark the eraser as selected.
            handWriterView.getToolBox().setSave(false);
            handWriterView.setToolType(Graphics.Tool.ERASER);
            imgEraser.setImageResource(R.mipmap.icon_eraser_selected);
            imgPenColor.setImageResource(R.mipmap.icon_pen_normal);
            imgAllClear.setImageResource(R.mipmap.icon_all_clear_normal);
        } else if (viewId == R.id.img_pen_color) {
            imgAllClear.setImageResource(R.mipmap.icon_all_clear_normal);
            imgEraser.setImageResource(R.mipmap.icon_eraser_normal);
            imgPenColor.setImageResource(R.mipmap.icon_pen_selected);
            // The first tap selects the pen; tapping again while the pen is selected opens the
            // settings popup.
            if (handWriterView.getToolType() != Graphics.Tool.FOUNTAINPEN) {
                handWriterView.setToolType(Graphics.Tool.FOUNTAINPEN);
            } else {
                showPenSettingWindow();
            }
        } else if (viewId == R.id.ll_pre_page) {
            switchToPage(false);
        } else if (viewId == R.id.ll_next_page) {
            switchToPage(true);
        } else if (viewId == R.id.img_close) {
            // Leaves tap-to-place mode: hides the tip, returns to the move tool, unlocks paging
            // and orientation.
            this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
            rlSignTip.setVisibility(View.GONE);
            handWriterView.setToolType(Graphics.Tool.MOVE);
            myViewPager.setScrollble(true);
        } else if (viewId == R.id.ll_delete_page) {
            // Refuses to delete the only page. Otherwise the page is removed from the PDF and the
            // Book, every slot is cleaned, the pager is reattached and positioned, and the page
            // that ends up current is rendered.
            if (pdfManager.getPageCount() == 1) {
                Toast.makeText(mContext, "已是最后一页，不可删除", Toast.LENGTH_SHORT).show();
                return;
            }

            indexPage--;
            if (indexPage <= 0) {
                indexPage = 0;
            }
            // With fewer than six pages there is one slot per page, so the slot at PDFManager's
            // index is dropped too; longer documents keep their five slots.
            if (pdfManager.getPageCount() < 6) {
                listHandWriterViews.remove(pdfManager.getPageIndex());
                list_view.remove(pdfManager.getPageIndex());
            }
            pdfManager.deletePage(0);
            book.deletePage();
            // Every slot is cleaned because each slot's page mapping may have shifted after the
            // delete.
            for (HandWriterView mHandWriterView : listHandWriterViews) {
                mHandWriterView.cleanPage();
            }
            // Picks the slot as PDFManager's index mod 3. It becomes 3 when that gives 0 on a
            // non-first page equal to indexPage, and 4 when the last page of a document with five
            // or more pages is current. For example, index 4 gives slot 1, and index 6 equal to
            // indexPage gives slot 3.
            int pageIndex = pdfManager.getPageIndex() % 3;
            if (pageIndex == 0 && indexPage == pdfManager.getPageIndex() && pdfManager.getPageIndex() != 0) {
                pageIndex = 3;
            }
            if (pdfManager.getPageCount() == pdfManager.getPageIndex() + 1 && pdfManager.getPageCount() >= 5) {
                pageIndex = 4;
            }
            // Resetting the adapter makes the pager rebuild from the trimmed lists before the slot
            // is selected.
            myViewPager.setAdapter(adapter);
            myViewPager.setCurrentItem(pageIndex, false);
            handWriterView = listHandWriterViews.get(pageIndex);
            String title = pdfManager.getPageIndex() + 1 + "/" + pdfManager.getPageCount();
            int index = title.indexOf("/");
            SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder(title);
            spannableStringBuilder.setSpan(redSpan, 0, index, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            tvPageNumber.setText(spannableStringBuilder);
            parseCurPDFBitmap(book.getCurrentPage(), 0, 0, 1.0f, true, false, false, handWriterView);
            changeReadingModel();
            // indexPage is read back from the Book, and position and currentPosition are set to
            // match the chosen slot.
            indexPage = book.getCurrentPageNumber();
            int prePosition = pageIndex - 1;
            position = prePosition <= 0 ? 0 : prePosition;
            currentPosition = pageIndex;
        } else if (viewId == R.id.ll_album) {
            // Locks the orientation to the current one while the picker is open; the render
            // follow-up releases it. A placeholder image at the page centre is added and later
            // filled from the picker's result.
            if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
            } else {
                this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
            }
            handWriterView.getToolBox().setSave(false);
            handWriterView.setToolType(Graphics.Tool.IMAGE);
            myViewPager.setScrollble(false);
            // Run intent to choose image for a new graphics item
            Page page = handWriterView.getPage();
            GraphicsImage def = new GraphicsImage(page.getTransform(), page.getPageRectF().centerX(), page.getPageRectF().centerY());
            handWriterView.add(def);
            dealInsertImage(def);
        } else if (viewId == R.id.ll_photo) {
            // Same as the album button, but takePhotoFlag sends dealInsertImage to the camera.
            takePhotoFlag = true;
            if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
            } else {
                this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
            }
            handWriterView.getToolBox().setSave(false);
            handWriterView.setToolType(Graphics.Tool.IMAGE);
            myViewPager.setScrollble(false);
            // Run intent to choose image for a new graphics item
            Page page = handWriterView.getPage();
            GraphicsImage def = new GraphicsImage(page.getTransform(), page.getPageRectF().centerX(), page.getPageRectF().centerY());
            handWriterView.add(def);
            dealInsertImage(def);
        }

    }

    /**
     * Starts the activity that fills a placeholder. The signature tool opens signature creation
     * when the add-sign data folder is empty and signature management otherwise. The image tool
     * opens the camera or the album. The placeholder's UUID travels as EXTRA_UUID and returns with
     * the result.
     */
    private void dealInsertImage(GraphicsImage graphics) {
        if (handWriterView.getToolType() == Graphics.Tool.ADDSIGN) {
            // 本地没有签名数据时先去设置签名，否则进入签名管理
            graphics.setIsAddsign(true);
            // The folder is created first, so loadFileList always scans an existing directory.
            File file = new File("/storage/emulated/0/wellsign/addsigndata");
            if (!file.exists()) {
                file.mkdirs();
            }
            if (FileUtil.loadFileList("/storage/emulated/0/wellsign/addsigndata").size() == 0) {
                Intent intent = new Intent(FixSignActivity.this, AddSignActivity.class);
                intent.putExtra(EXTRA_UUID, graphics.getUuid().toString());
                startActivityForResult(intent, REQUEST_ADDSIGN);
            } else {
                Intent intent = new Intent(FixSignActivity.this, SignManageActivity.class);
                intent.putExtra(EXTRA_UUID, graphics.getUuid().toString());
                startActivityForResult(intent, REQUEST_ADDSIGN);
            }

        } else if (handWriterView.getToolType() == Graphics.Tool.IMAGE) {
            // The camera path records the UUID in takePhotoUUId, because the camera result carries
            // no extras and onActivityResult needs it for the editor.
            if (takePhotoFlag) {
                takePhotoFlag = false;
                takePhotoUUId = graphics.getUuid().toString();
                dealTakePhoto();
            } else {
                graphics.setIsAddsign(false);
                Intent intent = new Intent(FixSignActivity.this, PhotoAlbumForSealActivity.class);
                intent.putExtra(EXTRA_UUID, graphics.getUuid().toString());
                intent.putExtra("addseal", false);
                startActivityForResult(intent, REQUEST_PICK_IMAGE);

            }
        }
        // Paging stays locked until the placed element is deselected or the tool changes.
        handWriterView.setZoomCallback(getZoomCallback());
        myViewPager.setScrollble(false);
    }

    /**
     * 切换页面
     *
     * @param isNextPage
     */
    private void switchToPage(boolean isNextPage) {
        //重置笔样式
        imgAllClear.setImageResource(R.mipmap.icon_all_clear_normal);
        // Page buttons: next on the last page appends a page instead; previous on the first page
        // only shows a toast. The tool icons are reset to the pen and the pen becomes the active
        // tool.
        imgEraser.setImageResource(R.mipmap.icon_eraser_normal);
        imgPenColor.setImageResource(R.mipmap.icon_pen_selected);
        if (isNextPage) {
            if (indexPage == pdfManager.getPageCount() - 1) {
                Toast.makeText(mContext, "已经到最后一页了,新增空白页", Toast.LENGTH_SHORT).show();
                addNewPage();
            } else {
                myViewPager.setCurrentItem(currentPosition + 1, true);
            }
            // Marks the move as a turn so onPageSelected updates indexPage.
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

    /**
     * While the add view is shown, touches outside menu are consumed. Any touch closes the open
     * pen, video and tip windows. When the more window was open, the touch only closes it and is
     * not passed on.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        if (addViewShowing) {
            Rect rect = new Rect();
            menu.getGlobalVisibleRect(rect);
            if (!rect.contains((int) event.getX(), (int) event.getY())) {
                return true;
            }
        }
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

        return super.dispatchTouchEvent(event);
    }

    @Override
    public void overlayViewTouch(MotionEvent event) {
    }

    /**
     * Each InputListener add or remove switches the Book to the page the change belongs to before
     * applying it to the shown view.
     */
    @Override
    public void remove(Page page, Graphics graphics) {
        if (page != handWriterView.getPage()) {
            book.setCurrentPage(page);
        }
        handWriterView.remove(graphics);
    }

    @Override
    public void remove(Page page, int offset) {
    }

    /**
     * junit Assert throws AssertionFailedError if the page is not part of this book.
     */
    @Override
    public void remove(Page page, LinkedList<Stroke> segments) {
        if (page != handWriterView.getPage()) {
            Assert.assertTrue("page not in book", book.getPages().contains(page));
            book.setCurrentPage(page);
        }
        handWriterView.remove(segments);

    }

    @Override
    public void add(Page page, LinkedList<Stroke> segments) {
        if (page != handWriterView.getPage()) {
            Assert.assertTrue("page not in book", book.getPages().contains(page));
            book.setCurrentPage(page);
        }
        handWriterView.add(segments);
    }

    @Override
    public void add(Page page, Graphics graphics) {
        if (page != handWriterView.getPage()) {
            Assert.assertTrue("page not in book", book.getPages().contains(page));
            book.setCurrentPage(page);
        }

        handWriterView.add(graphics);
    }

    /**
     * Inserts the page into the Book at offset without touching the view.
     */
    @Override
    public void add(Page page, int offset) {
        book.addPage(page, offset);
    }

    /**
     * Camera capture into a fixed file on external storage.
     */
    private void dealTakePhoto() {
        // 拍照
        File takeDir = new File("/storage/emulated/0/wellsign/cache/seal");
        if (!takeDir.exists()) {
            takeDir.mkdirs();
        }
        // Checks camera availability through BaseUtil; otherwise shows a toast asking for the
        // permission.
        if (BaseUtil.checkCameraEnable()) {
            Intent takePicture = new Intent();
            // The output file is shared through the FileProvider authority with read permission
            // granted, so the camera app can write to it; the result comes back as
            // REQUEST_TAKE_PHOTO.
            takePicture.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            takePicture.setAction(MediaStore.ACTION_IMAGE_CAPTURE);
            tempFile = new File(Environment.getExternalStorageDirectory(), "seal.png");
            // The file is only marked for deletion when the VM exits, so it survives until the
            // editor has read it.
            tempFile.deleteOnExit();
            // 将拍完的图片存入到创建的"tempFile"中
            takePicture.putExtra(MediaStore.EXTRA_OUTPUT, FileProvider.getUriForFile(mContext, Constant.HQ_FILE_PROVIDER, tempFile));
            startActivityForResult(takePicture, REQUEST_TAKE_PHOTO);
            Glide.get(mContext).getBitmapPool().clearMemory();
        } else {
            Toast.makeText(mContext, "授权驳回，请您在权限管理中授予权限", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Stays on the first page instead of moving before it.
     */
    private Page prePage() {
        if (book.isFirstPage()) {
            return book.getCurrentPage();
        }
        return book.previousPage();
    }

    @Override
    public void onPickImageListener(GraphicsImage image) {
    }

    @Override
    public void onEditImageListener(GraphicsImage image) {
    }


    @Override
    public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
    }

    @Override
    public void onBackPressed() {
        WellSign.getInstance(mContext).close();
        finish();
    }

    /**
     * View-driven paging inside the shown view. It advances PDFManager's index and renders the
     * next page there, or at the end pins the index to the last page and returns false. For
     * example, from index 2 the page becomes 3 and the sign areas come from key 4.
     */
    @Override
    public boolean onNextPage(float offset) {
        int page = pdfManager.getPageIndex() + 1;
        signAreaList = signAreaMap.get(page + 1);
        if (page <= pdfManager.getPageCount() - 1) {
            handWriterView.offsetXForNext();  //根据前后页转场
            Page next = nextPage();
            pdfManager.setPageIndex(page);
            parseCurPDFBitmap(next, 0, 0, 1.0f, true, false, false, handWriterView);
            return true;
        } else {
            int pageCount = pdfManager.getPageCount() - 1;
            pdfManager.setPageIndex(pageCount);
            return false;
        }
    }

    /**
     * Mirror of onNextPage: it steps back and renders prePage, or at the start pins the index to 0
     * and returns false.
     */
    @Override
    public boolean onPrePage(float offset) {
        int page = pdfManager.getPageIndex() - 1;
        signAreaList = signAreaMap.get(page + 1);
        if (page >= 0) {
            handWriterView.offsetXForPre();  //根据前后页转场
            pdfManager.setPageIndex(page);
            parseCurPDFBitmap(prePage(), 0, 0, 1.0f, true, false, false, handWriterView);
            return true;
        } else {
            pdfManager.setPageIndex(0);
            return false;
        }
    }



    /**
     * Called by the view on zoom. A recycled background first triggers a full re-render. Zoom
     * handling only happens in portrait; landscape ignores it.
     */
    @Override
    public void onParsePDFBitmap(int offsetX, int offsetY, float scale, boolean createNew) {
        //背景bitmap已被回收时重新解析
        if (book.getCurrentPage().getPDFBackground() != null && book.getCurrentPage().getPDFBackground().getInitBitmap() != null && book.getCurrentPage().getPDFBackground().getInitBitmap().isRecycled()) {
            parseCurPDFBitmap(book.getCurrentPage(), 0, 0, 1.0f, true, false, false, handWriterView);
        }
        // At scale 1 or less, the unzoomed page is re-rendered only when it is panned. Above 1,
        // the visible region is rendered at that scale over the background, with createNew passed
        // as isOver.
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            //仅竖屏时处理缩放
            if (scale <= 1) {
                if (book.getCurrentPage().transformation.offset_x != 0 || book.getCurrentPage().transformation.offset_y != 0) {
                    parseCurPDFBitmap(book.getCurrentPage(), 0, 0, 1.0f, true, false, false, handWriterView);
                }
            } else {
                parseCurPDFBitmap(book.getCurrentPage(), offsetX, offsetY, scale, false, false, createNew, handWriterView);
            }
        }
    }

    /**
     * 将时间戳转化为日期
     *
     * @param stampTime
     * @return 日期字符串
     */
    public String stampToDate(long stampTime) {
        // Formats epoch milliseconds as year-month-day in the default time zone; for example, 0
        // gives 1970-01-01 in UTC.
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");
        Date date = new Date(stampTime);
        return simpleDateFormat.format(date);
    }

    /**
     * Decodes a drawable resource stream with the given options, closing the stream even when
     * decoding throws.
     */
    private Bitmap decodeRawResource(int resId, BitmapFactory.Options options) {
        InputStream in = getResources().openRawResource(resId);
        try {
            return BitmapFactory.decodeStream(in, null, options);
        } finally {
            try {
                in.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Loads the zoom and rotate handle icons only once per text element, as RGB_565 to halve
     * memory, then shows the delete tip.
     */
    @Override
    public void onShowTextViewListener(GraphicsEditText graphics) {
        if (graphics.getZommBitmap() == null || graphics.getRotateBitmap() == null) {
            BitmapFactory.Options o = new BitmapFactory.Options();
            o.inPreferredConfig = Bitmap.Config.RGB_565;
            o.inPurgeable = true;
            o.inInputShareable = true;
            Bitmap delBitmap = decodeRawResource(R.mipmap.icon_zoom, o);
            Bitmap rotateBitmap = decodeRawResource(R.mipmap.icon_rotate, o);
            graphics.setBitmap(delBitmap, rotateBitmap);
        }
        showTextTip(graphics);
    }

    @Override
    public void onStrokeFinishedListener() {
    }

    @Override
    public void onShowGrahicsToolBar(GraphicsControlPoint newgrahics) {
    }

    @Override
    public void onSingleClick() {
    }

    @Override
    public void onGraphicsChanged(int removeAt, boolean topClick) {
    }



    /**
     * Loads the handles again each time editing starts and shrinks them to 70 percent. It also
     * hides the placement tip and locks paging.
     */
    @Override
    public void onEditTextListener(GraphicsEditText graphics) {
        rlSignTip.setVisibility(View.GONE);
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inPreferredConfig = Bitmap.Config.RGB_565;
        options.inPurgeable = true;
        options.inInputShareable = true;
        Bitmap delBitmap = decodeRawResource(R.mipmap.icon_zoom, options);
        Bitmap rotateBitmap = decodeRawResource(R.mipmap.icon_rotate, options);
        Matrix osz = new Matrix();
        osz.postScale(0.7f, 0.7f);
        delBitmap = Bitmap.createBitmap(delBitmap, 0, 0, delBitmap.getWidth(), delBitmap.getHeight(), osz, true);
        rotateBitmap = Bitmap.createBitmap(rotateBitmap, 0, 0, rotateBitmap.getWidth(), rotateBitmap.getHeight(), osz, true);
        graphics.setBitmap(delBitmap, rotateBitmap);
        handWriterView.setZoomCallback(getZoomCallback());
        myViewPager.setScrollble(false);
    }

    /**
     * Tapping a sign area remembers it, clears the selection, and starts signature insertion with
     * a placeholder at the area's centre.
     */
    @Override
    public void onPickAreaListener(GraphicsSignArea graphics) {

        chooseSignArea = graphics;
        Page page = handWriterView.getPage();
        page.clearChoosedPoint();
        handWriterView.getToolBox().setSave(false);
        handWriterView.setToolType(Graphics.Tool.ADDSIGN);
        myViewPager.setScrollble(false);
        // Run intent to choose image for a new graphics item
        GraphicsImage def = new GraphicsImage(page.getTransform(), graphics.getCenter()[0], graphics.getCenter()[1]);
        handWriterView.add(def);
        dealInsertImage(def);
    }


    /**
     * Shows a delete tip next to a text element in a dialog that does not block touches elsewhere.
     * It goes above when the element's top plus 20 px is at least the tip height, otherwise below
     * with the upturned layout. For example, a top of 300 with a 120 px tip gives y = 300 - 120 -
     * 20 = 160.
     */
    private void showTextTip(final GraphicsEditText graphics) {
        dialog = new Dialog(mContext, R.style.navdialog);
        Window window1 = dialog.getWindow();
        View inflate = LayoutInflater.from(mContext).inflate(R.layout.sign_delete, null);
        inflate.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        int popupWidth = inflate.getMeasuredWidth();
        int popupHeight = inflate.getMeasuredHeight();
        WindowManager.LayoutParams params;
        //上方空间足够时提示框显示在文本框上方，否则显示在下方
        RectF tip_rect = graphics.getRectF();
        if (((int) tip_rect.top + 20) >= popupHeight) {
            dialog.setContentView(inflate);
            window1.setGravity(Gravity.TOP | Gravity.LEFT);
            params = window1.getAttributes();
            if (mContext.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                params.y = (int) tip_rect.top - popupHeight - 20;
            } else {
                params.y = (int) tip_rect.top - popupHeight - 20;
            }
        } else {
            inflate = LayoutInflater.from(mContext).inflate(R.layout.sign_delete_upturn, null);
            dialog.setContentView(inflate);
            window1.setGravity(Gravity.TOP | Gravity.LEFT);
            params = window1.getAttributes();
            if (mContext.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                params.y = (int) tip_rect.top + (int) tip_rect.height();
            } else {
                params.y = (int) tip_rect.top + (int) tip_rect.height() + 20;
            }
        }
        // Delete removes the text, closes the tip and returns to reading mode.
        Button dialog_btn_delete = (Button) inflate.findViewById(R.id.dialog_btn_delete);
        dialog_btn_delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //删除手写板上的文本
                handWriterView.remove(graphics);
                dialog.dismiss();
                changeReadingModel();
                handWriterView.refresh();
            }
        });
        //设置点击外围解散
        dialog.setCanceledOnTouchOutside(true);
        dialog.setCancelable(true);
        dialog.setContentView(inflate);
        dialog.show();
        // Centres the tip on the element. The attributes are applied after show, since the window
        // takes its final parameters then.
        params.x = (int) tip_rect.centerX() - popupWidth / 2;
        // FLAG_NOT_TOUCH_MODAL lets touches outside the tip reach the page underneath, and
        // FLAG_NOT_FOCUSABLE keeps the keyboard focus off the dialog.
        params.flags = WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
        dialog.getWindow().setAttributes(params);
    }

    //单签章弹窗
    private void showImageTip(final GraphicsImage graphics) {
        // Same placement rule as showTextTip, but both branches use the same layout and x is taken
        // from the image's centre point.
        dialog = new Dialog(mContext, R.style.navdialog);
        Window window1 = dialog.getWindow();
        View inflate = LayoutInflater.from(mContext).inflate(R.layout.sign_area_tip, null);
        inflate.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        int popupWidth = inflate.getMeasuredWidth();
        int popupHeight = inflate.getMeasuredHeight();
        WindowManager.LayoutParams params;
        //上方空间足够时提示框显示在图片上方，否则显示在下方
        RectF tip_rect = graphics.getRectF();
        if (((int) tip_rect.top + 20) >= popupHeight) {
            dialog.setContentView(inflate);
            window1.setGravity(Gravity.TOP | Gravity.LEFT);
            params = window1.getAttributes();
            params.x = (int) graphics.getCenter()[0] - popupWidth / 2;
            if (mContext.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                params.y = (int) tip_rect.top - popupHeight - 20;
            } else {
                params.y = (int) tip_rect.top - popupHeight - 20;
            }
        } else {
            inflate = LayoutInflater.from(mContext).inflate(R.layout.sign_area_tip, null);
            dialog.setContentView(inflate);
            window1.setGravity(Gravity.TOP | Gravity.LEFT);
            params = window1.getAttributes();
            params.x = (int) graphics.getCenter()[0] - popupWidth / 2;
            if (mContext.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                params.y = (int) tip_rect.top + (int) tip_rect.height();
            } else {
                params.y = (int) tip_rect.top + (int) tip_rect.height() + 20;
            }
        }
        Button dialog_btn_delete = (Button) inflate.findViewById(R.id.dialog_btn_delete);
        dialog_btn_delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //删除插入图片在手写板的内容
                handWriterView.remove(graphics);
                // Also removes the image from chooseSignArea when one is remembered.
                if (chooseSignArea != null) {
                    chooseSignArea.removeGraphics(graphics.getUuid().toString());   //删除固定签名框内的内容
                }
                dialog.dismiss();
                changeReadingModel();
                handWriterView.refresh();
            }
        });
        //设置点击外围解散
        dialog.setCanceledOnTouchOutside(true);
        dialog.setCancelable(true);
        dialog.show();
        params.flags = WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
        dialog.getWindow().setAttributes(params);
    }

    //划线保存
    private void savaStroke(String id, GraphicsImage graphics, final Page page) {
        // Rebuilds a saved handwritten signature as GraphicsLine segments. It reads the JSON file
        // named after id from the add-sign data folder, fits its points to the image, rotates them
        // about the recorded rectangle's centre, offsets them to the image centre, and appends
        // them to page.lineArt.
        int width = handWriterView.getWidth();
        final Transformation cs = page.getTransform();
        // scaleBetween is the transform's scale divided by the view width; screen positions are
        // divided by it to reach the frame the points are placed in.
        final float scaleBetween = cs.scale / (float) width;
        final float offsetX = cs.offset_x;
        final float offsetY = cs.offset_y;
        final float rotate_angle = graphics.getDegree();
        handWriterView.startInput();
        // A missing or unreadable file leaves the buffer empty, and the JSONObject constructor
        // then throws JSONException, which is caught below.
        StringBuffer stringBuffer = new StringBuffer();
        String absolutePath = "/storage/emulated/0/wellsign/addsigndata/" + id + ".txt";
        File pdfFile = new File(absolutePath);
        try {
            FileReader fr = new FileReader(pdfFile);
            BufferedReader br = new BufferedReader(fr);
            String line = "";
            while ((line = br.readLine()) != null) {
                stringBuffer.append(line);
            }
            br.close();
        } catch (FileNotFoundException idNotFound) {
            idNotFound.printStackTrace();
            System.out.println("读取文件发生异常:" + idNotFound.toString());
        } catch (IOException ioException) {
            ioException.printStackTrace();
            System.out.println("读取文件发生异常：" + ioException.toString());
        }
        try {
            //将文件转化为json
            String jsonString = stringBuffer.toString();
            JSONObject jObj = new JSONObject(jsonString);
            JSONArray lineArray = jObj.getJSONArray("lineArray");
            String bornRectSize = jObj.optString("bornRectSize");
            // bornRectSize holds two numbers. The first is used as the width and the second as the
            // height, both in the offsets and for the rotation pivot.
            String rectSize[] = bornRectSize.split(",");
            float defaultWidth = Float.parseFloat(rectSize[1]);
            float defaultHeight = Float.parseFloat(rectSize[0]);
            defaultWidth = graphics.getImageHeight();
            // Fits the recorded height to the image's height, then divides by scaleBetween. For
            // example, a recorded 200 and an image height of 100 give 0.5 before that division.
            float scale = defaultWidth / Float.parseFloat(rectSize[1]);
            scale = scale / scaleBetween;
            GraphicsControlPoint.ControlPoint centerPoint = graphics.getCenterPoint();
            // Top-left origin chosen so the recorded rectangle's centre lands on the image centre:
            // the centre point in page units minus half the scaled rectangle.
            float offset_x = (centerPoint.screenX() - offsetX) / scaleBetween - Float.parseFloat(rectSize[0]) / 2.0f * scale;
            float offset_y = (centerPoint.screenY() - offsetY) / scaleBetween - Float.parseFloat(rectSize[1]) / 2.0f * scale;
            Matrix matrix = new Matrix();
            // The rotation pivots on the recorded rectangle's centre in recorded units, before any
            // scaling.
            matrix.setRotate(rotate_angle, Float.parseFloat(rectSize[0]) / 2.0f, Float.parseFloat(rectSize[1]) / 2.0f);
            LinkedList<GraphicsLine> graphicsLines = new LinkedList<>();
            for (int i = 0; i < lineArray.length(); i++) {
                JSONObject JsonObject = lineArray.optJSONObject(i);

                JSONArray gridArray = JsonObject.optJSONArray("gridArray");
                String color = JsonObject.optString("color");
                // Colour is hex RRGGBB with an optional "0x" prefix; for example, 0x00FF00 gives
                // pure green.
                color = color.replace("0x", "");
                String subR = color.substring(0, 2);
                String subG = color.substring(2, 4);
                String subB = color.substring(4, 6);
                int colors = Color.rgb(Integer.parseInt(subR, 16), Integer.parseInt(subG, 16), Integer.parseInt(subB, 16));
                for (int j = 0; j < gridArray.length(); j++) {
                    List<SignTemplate> data = new ArrayList<>();
                    String tem = gridArray.getString(j);
                    // Each gridArray entry is a run of "(x,y)" pairs. Splitting on ")" and
                    // dropping "(" yields the points, and the code reads the first twelve, so each
                    // entry needs at least twelve.
                    String[] eightPoint = tem.split("[)]");
                    for (int k = 0; k < eightPoint.length; k++) {

                        eightPoint[k] = eightPoint[k].replace("(", "");
                        String[] dot = eightPoint[k].split(",");
                        float dot1 = Float.parseFloat(dot[0]);
                        float dot2 = Float.parseFloat(dot[1]);
                        SignTemplate signTemplate = new SignTemplate(dot1, dot2);
                        data.add(signTemplate);
                    }
                    //点转化

                    float[] src = {data.get(0).getX(), data.get(0).getY()};
                    // Each point is rotated first, then scaled and offset below, so rotation uses
                    // recorded units.
                    matrix.mapPoints(src);
                    float[] src1 = {data.get(1).getX(), data.get(1).getY()};
                    matrix.mapPoints(src1);
                    float[] src2 = {data.get(2).getX(), data.get(2).getY()};
                    matrix.mapPoints(src2);
                    float[] src3 = {data.get(3).getX(), data.get(3).getY()};
                    matrix.mapPoints(src3);
                    float[] src4 = {data.get(4).getX(), data.get(4).getY()};
                    matrix.mapPoints(src4);
                    float[] src5 = {data.get(5).getX(), data.get(5).getY()};
                    matrix.mapPoints(src5);
                    float[] src6 = {data.get(6).getX(), data.get(6).getY()};
                    matrix.mapPoints(src6);
                    float[] src7 = {data.get(7).getX(), data.get(7).getY()};
                    matrix.mapPoints(src7);
                    float[] src8 = {data.get(8).getX(), data.get(8).getY()};
                    matrix.mapPoints(src8);
                    float[] src9 = {data.get(9).getX(), data.get(9).getY()};
                    matrix.mapPoints(src9);
                    float[] src10 = {data.get(10).getX(), data.get(10).getY()};
                    matrix.mapPoints(src10);
                    float[] src11 = {data.get(11).getX(), data.get(11).getY()};
                    matrix.mapPoints(src11);


                    float src_x = src[0] * scale + offset_x;
                    float src_y = src[1] * scale + offset_y;
                    float src1_x = src1[0] * scale + offset_x;
                    float src1_y = src1[1] * scale + offset_y;
                    float src2_x = src2[0] * scale + offset_x;
                    float src2_y = src2[1] * scale + offset_y;
                    float src3_x = src3[0] * scale + offset_x;
                    float src3_y = src3[1] * scale + offset_y;
                    float src4_x = src4[0] * scale + offset_x;
                    float src4_y = src4[1] * scale + offset_y;
                    float src5_x = src5[0] * scale + offset_x;
                    float src5_y = src5[1] * scale + offset_y;
                    float src6_x = src6[0] * scale + offset_x;
                    float src6_y = src6[1] * scale + offset_y;
                    float src7_x = src7[0] * scale + offset_x;
                    float src7_y = src7[1] * scale + offset_y;
                    float src8_x = src8[0] * scale + offset_x;
                    float src8_y = src8[1] * scale + offset_y;
                    float src9_x = src9[0] * scale + offset_x;
                    float src9_y = src9[1] * scale + offset_y;
                    float src10_x = src10[0] * scale + offset_x;
                    float src10_y = src10[1] * scale + offset_y;
                    float src11_x = src11[0] * scale + offset_x;
                    float src11_y = src11[1] * scale + offset_y;

                    // Line radius is the current pen thickness, and w is the current page's
                    // initial scale.
                    float radius = handWriterView.getPenThickness();
                    float w = book.getCurrentPage().getInitScale();
                    final GraphicsLine graphicsLine = new GraphicsLine(
                            src_x, src_y,
                            src1_x, src1_y,
                            src2_x, src2_y,
                            src3_x, src3_y,
                            src4_x, src4_y,
                            src5_x, src5_y,
                            src6_x, src6_y,
                            src7_x, src7_y,
                            src8_x, src8_y,
                            src9_x, src9_y,
                            src10_x, src10_y,
                            src11_x, src11_y,
                            radius, colors, w);
                    // The segments inherit the image's hasSetted flag.
                    graphicsLine.hasSetted = graphics.hasSetted;
                    graphicsLines.add(graphicsLine);

                }
            }
            // All segments of the signature are appended to the page in one call.
            page.lineArt.addAll(graphicsLines);


        } catch (JSONException e) {
            e.printStackTrace();
        }


    }

}
