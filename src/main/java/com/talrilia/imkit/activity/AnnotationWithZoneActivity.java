/*
 * Lets the user annotate an image file named by the intent's path. The image is shown on a
 * SurfaceView, where it can be panned and pinch-zoomed in view mode. In edit mode the user can
 * draw on it, type on it, or write into a movable rectangular zone, and the result is written back
 * over the same file as a JPEG. A floating dot window, added through WindowManager, flips between
 * view and edit mode on each single tap, and the bottom buttons cycle among freehand, text and
 * zone editing. A background thread redraws the surface about every 50 ms from shared state (the
 * display matrix, the action list up to currentPaintIndex, the zone bounds and the cursor) and
 * pauses while flag is set. Touch handlers on the UI thread change that state, and annotations are
 * stored in the image's own pixel coordinates so the same list renders both on screen and in the
 * exported file.
 */
package com.talrilia.imkit.activity;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Paint.Style;
import android.graphics.Path;
import android.graphics.PixelFormat;
import android.graphics.PointF;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.SystemClock;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.view.WindowManager.LayoutParams;
import android.view.inputmethod.InputMethodManager;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.luck.picture.lib.tools.PopNoRecordProxy;
import com.zalmevel.platform.BaseActivity;
import com.zalmevel.platform.bean.Action;
import com.zalmevel.platform.bean.Bimp;
import com.zalmevel.platform.bean.MyCircle;
import com.zalmevel.platform.bean.MyEraser;
import com.zalmevel.platform.bean.MyFillCircle;
import com.zalmevel.platform.bean.MyFillRect;
import com.zalmevel.platform.bean.MyLine;
import com.zalmevel.platform.bean.MyPath;
import com.zalmevel.platform.bean.MyRect;
import com.zalmevel.platform.bean.MyText;
import com.zalmevel.platform.bean.ScreenInfo;
import com.zalmevel.platform.util.ActivityUtil;
import com.zalmevel.platform.util.TopMenuManager;
import com.zalmevel.platform.widget.IosDialog;
import com.talrilia.common.DrawPath;
import com.talrilia.imkit.model.SheetItem;
import com.talrilia.imkit.widget.BottomFingerView;
import com.talrilia.imkit.widget.RightPointView;
import com.talrilia.imkit.widget.TouchDotView;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import weaver.fw.com.WeaverApplication;
import weaver.fw.com.listener.OnSheetMyItemClickListner;
import weaver.fw.com.util.LanguageUtil;
import weaver.fw.com.weaverlibrary.R;

/**
 * Implements SurfaceHolder.Callback so that the render thread starts when the palette surface is
 * created and stops when that surface is destroyed.
 */
public class AnnotationWithZoneActivity extends BaseActivity implements SurfaceHolder.Callback {

    public static final int ANNOTATION_SUCESS_CODE = 1001;
    public static final int ANNOTATION_FAILT_CODE = 1002;
    /**
     * Used both as the request code for the forwarding screen and as the result code that makes
     * onActivityResult close this screen with RESULT_OK.
     */
    public static final int ANNOTATION_EDIT_SUCESS_CODE = 103;
    /**
     * Window layout of the floating dot; its x and y are rewritten by the dot's scroll callback
     * and then handed back to WindowManager.
     */
    private WindowManager.LayoutParams mTouchDotParams = null;
    private WindowManager mWindowManager = null;
    private TouchDotView mTouchDotView = null;
    /**
     * Fit-to-width scale with no translation, set once in init and read only when exporting, so a
     * saved image does not depend on any pan or zoom done on screen.
     */
    private Matrix toSaveMatrix = new Matrix();
    /**
     * Current on-screen transform of both the image and the annotation overlay; the render thread
     * reads it every frame while the touch handler rebuilds it.
     */
    private Matrix matrix = new Matrix();
    /**
     * Snapshot of matrix taken when a drag or pinch starts; each move rebuilds matrix from this
     * snapshot instead of adding to the previous frame, so offsets and scales are always measured
     * from the gesture's start.
     */
    private Matrix savedMatrix = new Matrix();
    /**
     * start holds the first finger's down point for dragging, and mid holds the centre between two
     * fingers for pinching.
     */
    PointF start = new PointF();
    PointF mid = new PointF();
    PointF end = new PointF();
    /**
     * Gesture state in view mode: DRAG after one finger goes down, ZOOM after a second finger
     * lands far enough from the first, NONE after any finger lifts.
     */
    int mode = 0;
    static final int NONE = 0;
    static final int DRAG = 1;
    static final int ZOOM = 2;
    /**
     * Finger distance when the pinch began; the current distance divided by this gives the pinch's
     * scale factor.
     */
    float oldDist = 1f;
    /**
     * Scale of the pinch in progress relative to its start; it is reset to 1 on each new pinch and
     * folded into touchScalse when a finger lifts.
     */
    float newScale = 1f;
    /**
     * Total scale from image pixels to screen pixels, used to turn touch points into image
     * coordinates by division. It starts equal to firstScale and is multiplied by newScale after
     * each pinch; for example, 0.5 followed by a 1.5x pinch gives 0.75.
     */
    float touchScalse = 1f;
    /**
     * Screen width divided by image width, computed once in init; it sizes the exported bitmap and
     * is the scale inside toSaveMatrix.
     */
    float firstScale = 1f;
    static final float MAX_SCALE = 4f; // 最大缩放倍速
    float minScaleR; // 最小缩放倍率
    private Paint mPaint = null;

    /**
     * Screen bounds of the transformed image, refreshed from matrix by getLeftTopPosition.
     * Hit-testing and coordinate conversion depend on them, so they lag behind during a gesture
     * and catch up when a finger lifts.
     */
    private float bgBitmap_left = 0.0f;
    private float bgBitmap_top = 0.0f;
    private float bgBitmap_right = 0.0f;
    private float bgBitmap_bottom = 0.0f;
    /**
     * Right and bottom edges of the fitted image as computed in init, before any vertical centring
     * offset.
     */
    private float firstbgBitmap_right = 0.0f;
    private float firstbgBitmap_bottom = 0.0f;
    private float deltaX = 0.0f;
    private float deltaY = 0.0f;
    /**
     * Placeholder image size, replaced by the decoded bitmap's width and height; the overlay
     * bitmap and the exported bitmap are both sized from these two fields.
     */
    private int bgBitmapHeight = 285;
    private int bgBitmapWidth = 223;
    /**
     * Tool index: in setCurAction, 0 to 5 pick path, line, rectangle, circle, filled rectangle and
     * filled circle, and 6 picks the eraser.
     */
    private int currentPaintTool = 0;
    private int currentColor = Color.BLACK;
    private int currentSize = 5;
    /**
     * Index of the last action that is drawn, where -1 means nothing is drawn. Each add increments
     * it and undo decrements it; both renderers replay entries 0 through this index.
     */
    private int currentPaintIndex = -1;
    /**
     * Finished annotations in the order they were made, in image pixel coordinates; each frame
     * replays them onto a fresh overlay bitmap.
     */
    private ArrayList<Action> actionList = null;
    /**
     * Stroke under the finger that is currently down; it is drawn every frame on top of the
     * finished actions and appended to actionList when the finger lifts.
     */
    private Action curAction = null;
    /**
     * Comes from the isFromPicEdit extra; when set, the screen starts in edit mode and the title
     * reads as editing.
     */
    private boolean isFromPicEdit;
    /**
     * Comes from the isFromConversation extra; when set, the menu button is shown, offering
     * forward and save-image choices.
     */
    private boolean isFromConversation;
    /**
     * Text box opened by the first tap in text mode; while it is non-null, the next tap commits
     * its text instead of opening another box.
     */
    private EditText inputEditText;
    // 控件
    private float cursorX;
    /**
     * Top of the zone cursor line, reset to zoneTop whenever the zone is first placed or dragged;
     * cursorX, declared just above, is the cursor's horizontal position inside the zone.
     */
    private float cursorY;
    private RadioGroup colorGroup;
    private RadioGroup sizeGroup;
    private RadioGroup fontGroup;
    private ToggleButton eraseButton;
    private TextView writting;
    private TextView pen;
    private TextView zone;
    private SeekBar zone_hight_bar;
    private TextView paintSize;
    private TextView fontSize;
    private TextView paintClear;
    private TextView paintUndo;
    private TextView paintColor;
    private TextView titleTextView;
    private View penSizeButton;
    private View penColorButton;
    private View fontSizeButton;
    private PopupWindow penSizePopupWindow;
    private PopupWindow penColorPopupWindow;
    private PopupWindow fontSizePopupWindow;
    private LinearLayout editParent;
    /**
     * Keeps the render thread looping; surfaceDestroyed clears it.
     */
    boolean mLoop = true;
    private SurfaceHolder mSurfaceHolder = null;
    public static boolean isDrawCursor = true;
    private Bitmap bgBitmap = null;
    /**
     * Overlay bitmap built for each on-screen frame at the image's native size and recycled at the
     * end of that same frame.
     */
    private Bitmap newbit = null;
    private SurfaceView paletteView = null;
/**
 * Zone rectangle in screen coordinates. When all four values are zero the zone has not been placed
 * yet, and the first zone-mode frame then gives it a default position.
 */
private float zoneLeft,zoneTop,zoneRight,zoneBottom;
    /**
     * Edit sub-modes, used only while isParentControl is false; the writting, pen and zone buttons
     * cycle through HAND_WRITE, INPUT and ZONE in that order.
     */
    private final int HAND_WRITE_MODE = 0, INPUT_MODE = 1, ZONE_MODE = 2;
    private int editMode = HAND_WRITE_MODE;
    /**
     * True means view mode, where touches pan and zoom the image; false means edit mode, where
     * touches go to the handler for editMode. Each single tap on the floating dot flips it.
     */
    private boolean isParentControl = true;
    /**
     * Screen point where the text box was opened; it is kept so the committed text lands there
     * even though a later tap is what closes the box.
     */
    private float[] editLocation = new float[2];// edit 的位置
    // 字体size字段
    private float curfontSize = 14;
    //光标闪烁
    private  long mStartTime = SystemClock.uptimeMillis();
    /**
     * Cursor blink half-period in milliseconds; the render loop checks it roughly every 50 ms, so
     * each visible or hidden phase lasts about 600 to 650 ms.
     */
    private  long mFlashDelay = 600;
    /**
     * Private preferences that remember the chosen color, pen size and font size buttons, together
     * with their values, across launches.
     */
    private SharedPreferences preferences;
/**
 * Hit areas rebuilt on every zone frame: the two vertical handle bars beside the zone, and the
 * zone body itself.
 */
private  RectF leftHandler=new RectF(),zonContent=new RectF(),rightHandler=new RectF();
    private final int MAX_ZONE_HIGHT = 150;
/**
 * Records which part of the zone the current touch grabbed; moveHandler treats TOP and BOTTOM as
 * no-ops.
 */
private final int NONE_HANDLER_SELECTED=0,LEFT_HANDLER_SELECTED=1,TOP_HANDLER_SELECTED=2,RIGHT_HANDLER_SELECTED=3,BOTTOM_HANDLER_SELECTED=4,CONTENT_ZONE_SELECTED=5;
    private int currInHandler=NONE_HANDLER_SELECTED;
    /**
     * Width in pixels of each handle bar drawn just outside the zone's left and right edges.
     */
    private final int ZONE_HANDLER_SIZE=10;
    /**
     * ZONE_HANDLER_SELECT_ADD widens each handle's touch band by 50 px on both sides;
     * MIN_ZONE_WIDTH_SIZE is the narrowest zone allowed, in pixels.
     */
    private final int ZONE_HANDLER_SELECT_ADD=50,MIN_ZONE_WIDTH_SIZE=250;
    /**
     * The cursor line is drawn this many pixels to the right of cursorX.
     */
    private final int CURSOR_DIV_CONTENT=3;
    /**
     * Distances from the touch point to the zone's top and bottom, taken when the body is grabbed;
     * dragging keeps them, so the zone keeps its height and stays in place under the finger.
     */
    private float divTop,divBottom;
    private Paint zonePaint = new Paint();
    private Paint zoneCoentPaint = new Paint();
    /**
     * Display size captured when the zone is first placed; canvasHight sets the length of the
     * handle bars.
     */
    private int canvasWidth, canvasHight;
    private List<DrawPath> zonePaths = new ArrayList<DrawPath>();
   /**
    * Region paths added through addBottomPath since the cursor was last reset; moving the zone or
    * switching modes clears this list.
    */
   private List<Action> currZonePaths= new ArrayList<Action>();
    private String savedpic_path = "";
    /**
     * Callbacks from the floating dot: dragging moves its window, and a single tap toggles between
     * view mode and edit mode.
     */
    private final TouchDotView.OnTouchDotViewListener mScrollListener = new TouchDotView.OnTouchDotViewListener() {

        @Override
        public void onScrollTo(View view, int x, int y) {
            // Writes the new position into the shared layout params and reapplies them to the
            // dot's window.
            mTouchDotParams.x = x;
            mTouchDotParams.y = y;
            mWindowManager.updateViewLayout(view, mTouchDotParams);
        }

        @Override
        public boolean onDoubleTap() {

            return false;
        }

        @Override
        public void onSingleTap(View view) {
            // Branches on the mode being left. Leaving view mode enables the buttons for editing.
            // Leaving edit mode disables them, removes any text box and hides the zone widgets.
            if (isParentControl){
                enableAllBottmoButtons();
                titleTextView.setText(LanguageUtil.getText(AnnotationWithZoneActivity.this,
                        "handwritten_mode"));
                if (isFromPicEdit) {
                    titleTextView.setText(LanguageUtil.getText(AnnotationWithZoneActivity.this,
                            "edit"));
                }
                if (bottomFingerView!=null&&editMode==ZONE_MODE){
                    bottomFingerView.setVisibility(View.VISIBLE);
                    zone_hight_bar.setVisibility(View.VISIBLE);}
            }else {
                disableAllBottmoButtons();
                titleTextView.setText(LanguageUtil.getText(AnnotationWithZoneActivity.this,
                        "reading_model"));
                editParent.removeAllViews();
                if (bottomFingerView!=null) {
                    bottomFingerView.setVisibility(View.GONE);
                    zone_hight_bar.setVisibility(View.GONE);
                }
            }
            // Either transition puts the cursor back at the zone's left edge and forgets the zone
            // strokes, so the next zone writing starts at the left.
            cursorX=zoneLeft;
            currZonePaths.clear();
            // The flip happens after the branch, so the branch above tests the mode that is being
            // left.
            isParentControl = !isParentControl;
            if (null != mTouchDotView) {
                if (null != mTouchDotView.getTouchDotImageView()) {
                    // The dot's icon follows the new mode: icon_fw in view mode and icon_fw_l in
                    // edit mode.
                    if (isParentControl) {
                        mTouchDotView.getTouchDotImageView().setImageResource(R.drawable.icon_fw);
                    } else {
                        mTouchDotView.getTouchDotImageView().setImageResource(R.drawable.icon_fw_l);
                    }
                }
            }


        }

        @Override
        public void onLongPress() {


        }

        @Override
        public boolean onTouchDown() {

            return false;
        }

        @Override
        public void onTouchUp(View view, int x, int y) {


        }

        @Override
        public void move(int x, int y) {

        }
    };
	
    public AnnotationWithZoneActivity() {
        super();
    }
/**
 * The seek bar sets the zone height as bottom = top + progress + 20. Progress 0 still leaves 20
 * px, and with the top at 100, progress 100 puts the bottom at 220.
 */
private  SeekBar.OnSeekBarChangeListener seekBarListener=new SeekBar.OnSeekBarChangeListener() {
    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        zoneBottom=zoneTop+progress+20;
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {

    }
};
    private BottomFingerView bottomFingerView;
    private float bottomWriterWidth,bottomWriterHeight;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        this.overridePendingTransition(R.anim.push_left_in,R.anim.push_left_out);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.text_comment_zone_layout);
        // When set, a successful save also registers the saved file in Bimp.selectedMap.
        shouldAddToBitmap = getIntent().getBooleanExtra("shouldAddToBitmap", false);
        isFromPicEdit = getIntent().getBooleanExtra("isFromPicEdit", false);
        isFromConversation = getIntent().getBooleanExtra("isFromConversation", false);
        zone_hight_bar=(SeekBar)findViewById(R.id.zone_hight_bar);
        zone_hight_bar.setOnSeekBarChangeListener(seekBarListener);
        bottomFingerView=(BottomFingerView)findViewById(R.id.bottom_finger_view);
        // 输入和指尖文字
        writting_layout=findViewById(R.id.writting_layout);
        writting = (TextView) findViewById(R.id.writting);
        // Strips the HTML non-breaking-space entity from the localized label.
        writting.setText(LanguageUtil.getText(this, "handwritten").replace("&#160;",""));
        writting.setOnClickListener(onClickListener);
        pen = (TextView) findViewById(R.id.pen);
        pen.setText(LanguageUtil.getText(this, "text").replace("&#160;",""));
        pen.setOnClickListener(onClickListener);
        zone = (TextView) findViewById(R.id.zone);
        zone.setOnClickListener(onClickListener);
        zone.setText(LanguageUtil.getText(this, "area"));

        // The dot's params and WindowManager must exist before onResume creates the dot and
        // attaches it.
        mTouchDotParams = new WindowManager.LayoutParams();
        mWindowManager = (WindowManager) getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
        setupLayoutParams();
        preferences = getSharedPreferences("pen_size_color", Context.MODE_PRIVATE);
        paletteView = (SurfaceView) findViewById(R.id.palette);
        paletteView.setFocusable(true);
        paletteView.setFocusableInTouchMode(true);
        paletteView.setOnTouchListener(onTouchListener);
        // The three popups are inflated once here and reused; each one fills the screen, and a tap
        // on its root view dismisses it.
        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        penColorButton = inflater.inflate(R.layout.pen_color_popu, null);
        penColorPopupWindow = new PopupWindow(penColorButton, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        // When the application config asks for no screenshots, each popup is also passed to
        // PopNoRecordProxy.
        if (WeaverApplication.config != null && WeaverApplication.config.and_no_screenshot) {
            PopNoRecordProxy.instance().noScreenRecord(penColorPopupWindow);
        }
        TextView title = (TextView) penColorButton.findViewById(R.id.tv_color);
        title.setText(LanguageUtil.getText(this, "hand_pen_color"));
        penColorPopupWindow.setFocusable(true); // 设置PopupWindow可获得焦点
        penColorPopupWindow.setOutsideTouchable(true); // 设置PopupWindow可触摸补充框外区域
        penColorPopupWindow.update();
        penColorPopupWindow.setBackgroundDrawable(new BitmapDrawable());
        penColorButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                penColorPopupWindow.dismiss();
            }
        });
        colorGroup = (RadioGroup) penColorButton.findViewById(R.id.select_pen_color);
        // Restores the last color button and applies its stored index; the defaults are the first
        // color button and index 0.
        colorGroup.check(preferences.getInt("select_color_btn", R.id.color_1));
        setTouchColorPanel(preferences.getInt("select_color", 0));
        colorGroup.setOnCheckedChangeListener(groupOnChangeListener);
        fontSizeButton = inflater.inflate(R.layout.font_size_popu, null);
        fontSizePopupWindow = new PopupWindow(fontSizeButton, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        if (WeaverApplication.config != null && WeaverApplication.config.and_no_screenshot) {
            PopNoRecordProxy.instance().noScreenRecord(fontSizePopupWindow);
        }
        fontSizePopupWindow.setFocusable(true); // 设置PopupWindow可获得焦点
        fontSizePopupWindow.setOutsideTouchable(true); // 设置PopupWindow可触摸补充框外区域
        fontSizePopupWindow.update();
        fontSizePopupWindow.setBackgroundDrawable(new BitmapDrawable());
        fontSizeButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                fontSizePopupWindow.dismiss();
            }
        });
        TextView tv_font_size = (TextView) fontSizeButton.findViewById(R.id.left_name);
        tv_font_size.setText(LanguageUtil.getText(this, "font_size"));
        RadioButton font_1 = (RadioButton) fontSizeButton.findViewById(R.id.font_1);
        RadioButton font_2 = (RadioButton) fontSizeButton.findViewById(R.id.font_2);
        RadioButton font_3 = (RadioButton) fontSizeButton.findViewById(R.id.font_3);
        font_1.setText(LanguageUtil.getText(this, "small"));
        font_2.setText(LanguageUtil.getText(this, "middle"));
        font_3.setText(LanguageUtil.getText(this, "big"));
        fontGroup = (RadioGroup) fontSizeButton.findViewById(R.id.select_font_size);
        fontGroup.check(preferences.getInt("select_font_btn", R.id.font_1));
        // The stored font size replaces the field's initial 14; the default 24 matches the small
        // button, which is also checked by default.
        curfontSize = preferences.getFloat("font_size", 24);
        fontGroup.setOnCheckedChangeListener(groupOnChangeListener);
        penSizeButton = inflater.inflate(R.layout.pen_size_popu, null);
        penSizePopupWindow = new PopupWindow(penSizeButton, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        if (WeaverApplication.config != null && WeaverApplication.config.and_no_screenshot) {
            PopNoRecordProxy.instance().noScreenRecord(penSizePopupWindow);
        }
        penSizePopupWindow.setFocusable(true);
        penSizePopupWindow.setOutsideTouchable(true);
        penSizePopupWindow.update();
        penSizePopupWindow.setBackgroundDrawable(new BitmapDrawable());
        penSizeButton.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                penSizePopupWindow.dismiss();
            }
        });
        TextView tv_pen_size = (TextView) penSizeButton.findViewById(R.id.tv_pen_size);
        tv_pen_size.setText(LanguageUtil.getText(this, "hand_pen_size"));
        sizeGroup = (RadioGroup) penSizeButton.findViewById(R.id.select_pen_size);
        // The default pen is the fourth size button with stored index 3, which setTouchSizePanel
        // turns into width 11.
        sizeGroup.check(preferences.getInt("select_btn_size", R.id.size_4));
        setTouchSizePanel(preferences.getInt("select_size", 3));
        sizeGroup.setOnCheckedChangeListener(groupOnChangeListener);
        toolLayout = (LinearLayout) findViewById(R.id.tool_layout);
        paintColor = (TextView) findViewById(R.id.paint_color);
        paintColor.setText(LanguageUtil.getText(this, "hand_pen_color"));
        paintColor.setOnClickListener(onClickListener);
        eraseButton = (ToggleButton) findViewById(R.id.paint_eraser);
        eraseButton.setText(LanguageUtil.getText(this, "erase"));
        eraseButton.setTextOff(LanguageUtil.getText(this, "erase"));
        eraseButton.setTextOn(LanguageUtil.getText(this, "erase"));
        eraseButton.setOnCheckedChangeListener(toggleChangeListener);
        paintSize = (TextView) findViewById(R.id.paint_size);
        paintSize.setText(LanguageUtil.getText(this, "hand_pen_size"));
        paintSize.setOnClickListener(onClickListener);
        fontSize = (TextView) findViewById(R.id.font_size);
        fontSize.setText(LanguageUtil.getText(this, "font_size"));
        fontSize.setOnClickListener(onClickListener);
        paintClear = (TextView) findViewById(R.id.paint_clear);
        paintClear.setText(LanguageUtil.getText(this, "clear_audio"));
        paintClear.setOnClickListener(onClickListener);
        paintUndo = (TextView) findViewById(R.id.paint_undo);
        paintUndo.setText(LanguageUtil.getText(this, "revocation"));
        paintUndo.setOnClickListener(onClickListener);
        // 返回按钮
        findViewById(R.id.iv_back).setOnClickListener(onClickListener);
        // send_text saves and closes the screen in the same way as the save button.
        pic_menus = (ImageView) findViewById(R.id.menu);
        send_text = (RightPointView) findViewById(R.id.btn_rtc);
        send_text.setPointMode(false);
        send_text.setOnClickListener(onClickListener);
        send_text.setColor(TopMenuManager.getManager().getNav_btn_color());
        if (isFromConversation) {
            pic_menus.setVisibility(View.VISIBLE);
            pic_menus.setOnClickListener(onClickListener);
        } else
            pic_menus.setVisibility(View.GONE);
        titleTextView = (TextView) findViewById(R.id.tv_title);
        editParent = (LinearLayout) findViewById(R.id.add_edit);
        // The screen starts in view mode, with every edit button dimmed and disabled.
        disableAllBottmoButtons();
        // A non-empty path extra replaces the static PATH; otherwise whatever PATH already held is
        // kept.
        String path = getIntent().getStringExtra("path");
        if (null != path && !"".equals(path))
            PATH = path;
        // init needs paletteView and PATH set above, and it may finish the activity if the image
        // cannot be decoded.
        init();
        // intoWriteMode, run from onResume once the overlay is attached, sets the same flag.
        // The state seen after startup is edit mode either way.
        if (isFromPicEdit) {
            titleTextView.setText(LanguageUtil.getText(this, "edit"));
            enableAllBottmoButtons();
            isParentControl =!isParentControl;
        }

    }


    /**
     * File being annotated. It is static, so it outlives this instance, and save writes the
     * annotated image back over it.
     */
    public static String PATH = "";

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 2222 is the request sent to the overlay-permission settings. If permission is now
        // granted, the dot is attached and edit mode entered; otherwise a toast asks for the
        // permission.
        if (requestCode == 2222) {
            if (android.os.Build.VERSION.SDK_INT >= 23 && Settings.canDrawOverlays(this)) {
                mWindowManager.addView(mTouchDotView, mTouchDotParams);
                intoWriteMode();
            } else {
                ActivityUtil.shwoToastWithTextSize(LanguageUtil.getText(this, "open_float_perssion"));
            }
        }
        // The forwarding screen reports success with this same code, and this screen then closes
        // with RESULT_OK.
        if (requestCode == ANNOTATION_EDIT_SUCESS_CODE && resultCode == ANNOTATION_EDIT_SUCESS_CODE) {
            setResult(Activity.RESULT_OK);
            finish();
        }
    }

    /**
     * Attaches the floating dot on "onResume", or detaches and drops it on "onStop" or "finish".
     * On API 23 and above without overlay permission, a resume opens the permission settings and
     * returns false, while the other keywords only show a toast. Every other path returns true,
     * including one where an exception was caught and printed.
     */
    private boolean checkFilePression(String resumeOrStop) {
        if (android.os.Build.VERSION.SDK_INT >= 23) {
            try {
                if (android.os.Build.VERSION.SDK_INT >= 23) {
                    if (Settings.canDrawOverlays(this)) {
                        if ("onResume".equals(resumeOrStop)) {
                            mWindowManager.addView(mTouchDotView, mTouchDotParams);
                            intoWriteMode();
                        } else if ("onStop".equals(resumeOrStop) || "finish".equals(resumeOrStop)) {
                            mWindowManager.removeView(mTouchDotView);
                            // Nulling the view makes the next onResume build a new dot.
                            mTouchDotView = null;
                        }
                    } else {
                        if ("onResume".equals(resumeOrStop)) {
                            Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION);
                            startActivityForResult(intent, 2222);
                            return false;
                        } else {
                            ActivityUtil.shwoToastWithTextSize(
                                    LanguageUtil.getText(this, "open_float_perssion"));
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            if ("onResume".equals(resumeOrStop)) {
                mWindowManager.addView(mTouchDotView, mTouchDotParams);
                intoWriteMode();

            } else if ("onStop".equals(resumeOrStop) || "finish".equals(resumeOrStop)) {
                mWindowManager.removeView(mTouchDotView);
                mTouchDotView = null;
            }
        }
        return true;
    }

    /**
     * Sets up the paints, the action list and the surface callback, then decodes the image and
     * fits it to the screen width. When there is spare height below the title bar, the image is
     * also centred vertically.
     */
    private void init() {
        mPaint = new Paint();


        zonePaint.setAntiAlias(true); // 设置抗锯齿
        zonePaint.setColor(Color.RED);
        actionList = new ArrayList<Action>();
        mSurfaceHolder = paletteView.getHolder();
        mSurfaceHolder.addCallback(this);
        mLoop = true;
        ScreenInfo si = new ScreenInfo(this);
        File f1 = new File(PATH);
        if (f1.exists()) {
            // A failed full-size decode is retried with inSampleSize 2, which halves the width and
            // height; all later sizes come from whichever decode succeeded.
            bgBitmap = BitmapFactory.decodeFile(PATH);
        }

        if (bgBitmap == null) {
            BitmapFactory.Options opts = new BitmapFactory.Options();
            opts.inSampleSize = 2;
            bgBitmap = BitmapFactory.decodeFile(PATH, opts);
        }
        if (bgBitmap != null) {
            bgBitmapWidth = bgBitmap.getWidth();
            bgBitmapHeight = bgBitmap.getHeight();
            // For example, a 1080 px wide screen and a 2160 px wide image give firstScale 0.5, so
            // the image is shown at half size.
            firstScale = touchScalse = si.getWidthPixels() * 1.0f / bgBitmap.getWidth();
            matrix.setScale(firstScale, firstScale);
            // Captured before the centring translation, so exports place the image at the top-left
            // corner.
            toSaveMatrix.set(matrix);
            firstbgBitmap_right =bgBitmap_right=si.getWidthPixels() ;
            firstbgBitmap_bottom =bgBitmap_bottom= touchScalse * bgBitmapHeight;
            // Height available below the status bar and title bar. For example, 1920 - 60 - 140 =
            // 1720, and a scaled image 1000 px high then gets a (1720 - 1000) / 2 = 360 px shift
            // downward.
            float toPosition=si.getHeightPixels() - getStatusHeight() - getResources().getDimensionPixelSize(R.dimen.chat_title_height);
            if (toPosition>firstbgBitmap_bottom){
                float newBottom=(toPosition-firstbgBitmap_bottom)/2;
                matrix.postTranslate(0, newBottom);
                // Refreshes the bounds so touch mapping accounts for the shift; without this call
                // bgBitmap_top would stay 0.
                getLeftTopPosition();
            }
        } else {
            ActivityUtil.DisplayToast(AnnotationWithZoneActivity.this, LanguageUtil.getText(this, "file_exception"));
            finish();
        }
    }

    /**
     * Prepares the floating dot's window: an overlay type chosen by API level, flags that make it
     * neither focusable nor touch-modal so touches outside the dot still reach this activity, and
     * a top-left anchor.
     */
    private void setupLayoutParams() {
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
            mTouchDotParams.type = LayoutParams.TYPE_APPLICATION_OVERLAY;
        } else {
            mTouchDotParams.type = LayoutParams.TYPE_PRIORITY_PHONE;
        }
        mTouchDotParams.format = PixelFormat.RGBA_8888;
        mTouchDotParams.flags = LayoutParams.FLAG_NOT_TOUCH_MODAL | LayoutParams.FLAG_NOT_FOCUSABLE;
        mTouchDotParams.gravity = Gravity.LEFT | Gravity.TOP;

        // The icon is decoded only to read its height for the starting y, and is then recycled.
        Bitmap icon = BitmapFactory.decodeResource(this.getResources(), R.drawable.icon_fw);
        mTouchDotParams.x = 0;
        mTouchDotParams.y = icon.getHeight();
        mTouchDotParams.width = LayoutParams.WRAP_CONTENT;
        mTouchDotParams.height = LayoutParams.WRAP_CONTENT;
        icon.recycle();
    }

    @Override
    protected void onResume() {
        // Runs only when no dot exists; a dot kept across the permission-settings round trip is
        // attached in onActivityResult instead.
        if (mTouchDotView == null) {
            createTouchDotView();
            checkFilePression("onResume");
        }
        super.onResume();
    }

    @Override
    protected void onStop() {
        // Detaching here nulls the dot, so returning to the screen creates a fresh dot and
        // re-enters edit mode.
        if (mTouchDotView != null) {
            checkFilePression("onStop");
        }

        super.onStop();
    }

    /**
     * This switches to edit mode as a single tap on the dot does from view mode, posted 200 ms
     * later on this thread's looper.
     */
    private void intoWriteMode() {
        try {
            Handler handler = new Handler();
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // Forcing view mode first makes the block below take its enabling branch, and
                    // the flip further down then leaves isParentControl false, which is edit mode.
                    isParentControl = true;
                    if (isParentControl) {
                        enableAllBottmoButtons();
                        titleTextView.setText(LanguageUtil.getText(AnnotationWithZoneActivity.this,
                                "handwritten_mode"));
                        if (isFromPicEdit) {
                            titleTextView.setText(LanguageUtil.getText(AnnotationWithZoneActivity.this,
                                    "edit"));
                        }
                        if (bottomFingerView!=null&&editMode==ZONE_MODE){
                            bottomFingerView.setVisibility(View.VISIBLE);
                            zone_hight_bar.setVisibility(View.VISIBLE);}
                    } else {
                        disableAllBottmoButtons();
                        titleTextView.setText(LanguageUtil.getText(AnnotationWithZoneActivity.this,
                                "reading_model"));
                        editParent.removeAllViews();
                        if (bottomFingerView!=null) {
                            bottomFingerView.setVisibility(View.GONE);
                            zone_hight_bar.setVisibility(View.GONE);
                        }
                    }
                    cursorX=zoneLeft;
                    currZonePaths.clear();
                    isParentControl = !isParentControl;
                    if (null != mTouchDotView) {
                        if (null != mTouchDotView.getTouchDotImageView()) {
                            if (isParentControl) {
                                mTouchDotView.getTouchDotImageView().setImageResource(R.drawable.icon_fw);
                            } else {
                                mTouchDotView.getTouchDotImageView().setImageResource(R.drawable.icon_fw_l);
                            }
                        }
                    }
                }
            }, 200);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds the dot with the application context, since it lives in its own window, and picks its
     * icon from the current mode; attaching it is left to checkFilePression or onActivityResult.
     */
    private void createTouchDotView() {
        mTouchDotView = new TouchDotView(getApplicationContext());
        mTouchDotView.setOnTouchDotViewListener(mScrollListener);

        ImageView icon = mTouchDotView.getTouchDotImageView();
        if (isParentControl) {
            icon.setImageResource(R.drawable.icon_fw);
        } else {
            icon.setImageResource(R.drawable.icon_fw_l);
        }
        icon.setAlpha(0xFFFFFFFF);
    }
    /**
     * Moves the grabbed part of the zone to the finger. The left edge moves only while the zone is
     * wider than 250 px or when it is dragged outward, and the right edge likewise. An inward drag
     * therefore stops near the minimum width, and the lift handler then clamps the width to
     * exactly 250.
     */
    private void moveHandler(float x, float y) {
        switch (currInHandler){
            case  NONE_HANDLER_SELECTED:
                break;
            case LEFT_HANDLER_SELECTED:
                // A cursor at or left of the old edge follows the new edge, and the zone strokes
                // are forgotten. A cursor further right follows the edge only when there are no
                // zone strokes.
                if (zoneRight-zoneLeft>MIN_ZONE_WIDTH_SIZE||x<zoneLeft) {
                    if (cursorX <= zoneLeft) {
                        cursorX = x;
                        currZonePaths.clear();
                    } else {
                        if (currZonePaths==null||currZonePaths.isEmpty()) {
                            cursorX = x;
                        }
                    }
                    zoneLeft = x;
                }

                break;
            case RIGHT_HANDLER_SELECTED:
                if (zoneRight-zoneLeft>MIN_ZONE_WIDTH_SIZE||x>zoneRight)
                {
                    // A cursor at or past the old right edge is sent back to the left edge, and
                    // the zone strokes are forgotten.
                    if (cursorX>=zoneRight){
                        cursorX =  zoneLeft;
                        currZonePaths.clear();
                    }
                    zoneRight=x;
                }

                break;
            case TOP_HANDLER_SELECTED:
                break;
            case BOTTOM_HANDLER_SELECTED:
                break;
            case CONTENT_ZONE_SELECTED:
                // The zone moves vertically only while its new top stays above 0 and its new
                // bottom stays above bottomFingerView; the grab offsets keep its height. The
                // cursor top is reset and the zone strokes are forgotten on every move, even one
                // that was refused.
                if (y - divTop>0&&divBottom+y<(paletteView.getHeight()-bottomFingerView.getHeight()))
                {zoneTop=y-divTop;
                    zoneBottom=y+divBottom;

                }
                cursorY=zoneTop;
                currZonePaths.clear();
                break;
        }

    }
    /**
     * Decides what an ACTION_DOWN grabbed, testing the zone body first and then the left and right
     * handle bands. The bands test x only, because the handles span the full height. Each band
     * reaches 50 px beyond its 10 px bar, so with zoneLeft at 60, any x strictly between 0 and 110
     * outside the zone grabs the left edge.
     */
    private boolean checkedHandler(float x, float y) {

        if (zonContent.contains(x,y))
        {
            // Grabbing the body records where inside the zone the finger is, and moves the cursor
            // to the tap's x.
            divTop=y-zoneTop;
            divBottom=zoneBottom-y;
            currInHandler=CONTENT_ZONE_SELECTED;
            cursorX=x;
            return true;
        }else if (x<leftHandler.right+ZONE_HANDLER_SELECT_ADD&&x>leftHandler.left-ZONE_HANDLER_SELECT_ADD)
        {
            currInHandler=LEFT_HANDLER_SELECTED;
            return true;

        }else if (x>rightHandler.left-ZONE_HANDLER_SELECT_ADD&&x<rightHandler.right+ZONE_HANDLER_SELECT_ADD)
        {
            currInHandler= RIGHT_HANDLER_SELECTED;
            return true;
        }
        currInHandler= NONE_HANDLER_SELECTED;
         return  false;
    }

    /**
     * Maps the image's full rectangle through a copy of matrix to get its current screen bounds.
     * For example, scale 0.5 with a 360 px shift downward turns 2160 x 3840 into 0,360 to
     * 1080,2280.
     */
    private void getLeftTopPosition() {
        Matrix matrix = new Matrix();
        matrix.set(this.matrix);
        RectF dst = new RectF(0, 0, bgBitmapWidth, bgBitmapHeight);
        matrix.mapRect(dst);
        bgBitmap_left = dst.left;
        bgBitmap_top = dst.top;
        bgBitmap_right = dst.right;
        bgBitmap_bottom = dst.bottom;
    }

    /**
     * True only strictly inside the image's last computed screen bounds; a touch on the edge or
     * outside starts no stroke and no text box.
     */
    public boolean testTouchMainPallent(float x, float y) {
        try {
            if (x > bgBitmap_left && y > bgBitmap_top && x < bgBitmap_right && y < bgBitmap_bottom)
                return true;
            else
                return false;
        } catch (Exception e) {
            return false;
        }
    }

    // 通过主屏坐标求画布坐标
    public float getRealX(float screenX) {
        // Horizontal offset from the image's left edge on screen. Callers then divide by
        // touchScalse to get image pixels; for example, (300 - 0) / 0.5 = 600.
        return (screenX - bgBitmap_left);
    }

    // 通过主屏坐标求画布坐标
    public float getRealY(float screenY) {
        // Vertical offset from the image's top edge on screen. For example, with the top at 360
        // and touchScalse 0.5, a touch at y 460 maps to (460 - 360) / 0.5 = 200.
        return (screenY - bgBitmap_top);
    }

    // 用于获取bitmap缩放比
    private float spacing(MotionEvent event) {
        // Distance between the first two pointers; it is called only from pinch handling, where
        // two pointers are down.
        float x = event.getX(0) - event.getX(1);
        float y = event.getY(0) - event.getY(1);
        return (float) Math.sqrt(x * x + y * y);
    }

    // 获取中点位置
    private void midPoint(PointF point, MotionEvent event) {
        // Midpoint of the first two pointers, used as the fixed centre of the pinch scale.
        float x = event.getX(0) + event.getX(1);
        float y = event.getY(0) + event.getY(1);
        point.set(x / 2, y / 2);
    }

    /**
     * Handles every toolbar and title button. After most branches, the tail shows the font size
     * button in text mode and the pen size button in the other modes; the two save branches return
     * before reaching it.
     */
    OnClickListener onClickListener = new OnClickListener() {

        @Override
        public void onClick(View v) {
            // 保存操作
            if (v.getId() == R.id.btn_rtc) {
                // Pauses the render thread while the file is written; if saving fails, flag is
                // cleared again so drawing resumes.
                flag = true;
                // On success the file at PATH holds the annotated image, optionally registered for
                // selection, and the screen closes with RESULT_OK.
                if (save()) {

                    if (shouldAddToBitmap) {
                        try {

                            String file_path = PATH;
                            Bimp.selectedMap.put(file_path, Bimp.revitionImageSize(file_path));

                        } catch (IOException e) {

                            e.printStackTrace();
                        }
                    }
                    setResult(RESULT_OK);
                    finish();
                } else {
                    flag = false;
                    Toast.makeText(AnnotationWithZoneActivity.this,
                            LanguageUtil.getText(AnnotationWithZoneActivity.this, "save_failure"),
                            Toast.LENGTH_SHORT).show();
                }
                return;
            } else if (v.getId() == R.id.menu) {
                final IosDialog dialog = new IosDialog(AnnotationWithZoneActivity.this);
                dialog.setCanceledOnTouchOutside(true);
                // Action sheet: item 1 saves over PATH and then forwards that file, and item 2
                // writes a separate copy through SaveImage.
                List<SheetItem> items = new ArrayList<SheetItem>();
                SheetItem item1 = new SheetItem(
                        LanguageUtil.getText(AnnotationWithZoneActivity.this, "forwarding"), null, 1);
                SheetItem item2 = new SheetItem(
                        LanguageUtil.getText(AnnotationWithZoneActivity.this, "save_image"), null, 2);
                items.add(item1);
                items.add(item2);
                dialog.setSheetItems(items, new OnSheetMyItemClickListner() {

                    @Override
                    public void onClickItem(int snum) {
                        switch (snum) {
                            case 1:// 转发
                                if (save()) {
                                    Intent intent = new Intent();
                                    intent.setClass(AnnotationWithZoneActivity.this, ResendListActivity.class);
                                    intent.putExtra("imagePath", PATH);
                                    intent.putExtra("isImageDircetSend", true);
                                    // Started for a result, so the forwarding screen can close
                                    // this one by returning ANNOTATION_EDIT_SUCESS_CODE.
                                    startActivityForResult(intent, ANNOTATION_EDIT_SUCESS_CODE);
                                } else {
                                    ActivityUtil.DisplayToast(AnnotationWithZoneActivity.this,
                                            LanguageUtil.getText(AnnotationWithZoneActivity.this, "save_failure"));
                                }
                                break;
                            case 2:// 保存图片
                                SaveImage();
                                break;
                            default:
                                break;
                        }

                    }
                });
                dialog.show();

            } else if (v.getId() == R.id.writting) {// 指尖文字
                // Switches to text mode. Only the pen button stays visible; that single visible
                // button both leads to the next mode and tells the eraser toggle which mode is
                // current.
                writting.setVisibility(View.INVISIBLE);
                pen.setVisibility(View.VISIBLE);
                zone.setVisibility(View.INVISIBLE);
                editMode = INPUT_MODE;
                if (editParent != null) {
                    editParent.removeAllViews();
                }
                paintSize.setVisibility(View.VISIBLE);
                fontSize.setVisibility(View.GONE);
                bottomFingerView.setVisibility(View.INVISIBLE);
                zone_hight_bar.setVisibility(View.INVISIBLE);
            } else if (v.getId() == R.id.pen) {// 输入文字
                writting.setVisibility(View.INVISIBLE);
                pen.setVisibility(View.INVISIBLE);
                zone.setVisibility(View.VISIBLE);
                // Switches to zone mode, showing bottomFingerView and the height bar.
                editMode = ZONE_MODE;
                editParent.removeAllViews();
                paintSize.setVisibility(View.VISIBLE);
                fontSize.setVisibility(View.GONE);
                bottomFingerView.setVisibility(View.VISIBLE);
                zone_hight_bar.setVisibility(View.VISIBLE);
                // With the eraser on, erasing wins: the mode falls back to freehand with the
                // eraser tool and the zone widgets are hidden. Because the zone button stays
                // visible, unchecking the eraser later restores zone mode.
                if (eraseButton.isChecked()) {
                    editMode = 0;
                    setCurPaintTool(6);
                    editParent.removeAllViews();
                    zone_hight_bar.setVisibility(View.INVISIBLE);
                    bottomFingerView.setVisibility(View.INVISIBLE);
                }

            } else if (v.getId() == R.id.zone) {//区域描述
                // Switches back to freehand drawing, completing the cycle.
                writting.setVisibility(View.VISIBLE);
                pen.setVisibility(View.INVISIBLE);
                zone.setVisibility(View.INVISIBLE);
                editMode = HAND_WRITE_MODE;
                editParent.removeAllViews();
                paintSize.setVisibility(View.VISIBLE);
                fontSize.setVisibility(View.GONE);
                bottomFingerView.setVisibility(View.INVISIBLE);
                zone_hight_bar.setVisibility(View.INVISIBLE);

            } else if (v.getId() == R.id.paint_size) {
                penSizePopupWindow.showAtLocation(v, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
            } else if (v.getId() == R.id.paint_color) {
                penColorPopupWindow.showAtLocation(v, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
            } else if (v.getId() == R.id.paint_clear) {
                clearScreen();
            } else if (v.getId() == R.id.paint_undo) {
                // Undo deletes the last action outright, so there is no redo.
                setBackButton();
            } else if (v.getId() == R.id.save) {
                flag = true;
                if (save()) {

                    if (shouldAddToBitmap) {
                        try {

                            String file_path = PATH;
                            Bimp.selectedMap.put(file_path, Bimp.revitionImageSize(file_path));
                        } catch (IOException e) {

                            e.printStackTrace();
                        }
                    }

                    setResult(RESULT_OK);
                    finish();
                } else {
                    flag = false;
                    Toast.makeText(AnnotationWithZoneActivity.this,
                            LanguageUtil.getText(AnnotationWithZoneActivity.this, "save_failure"),
                            Toast.LENGTH_SHORT).show();
                }
                return;
            } else if (v.getId() == R.id.iv_back) {
                finish();
            } else if (v.getId() == R.id.font_size) {
                fontSizePopupWindow.showAtLocation(v, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
            }
            // Only text mode uses the font size; the other modes use the pen size.
            if (editMode == INPUT_MODE) {
                fontSize.setVisibility(View.VISIBLE);
                paintSize.setVisibility(View.GONE);
            } else {
                fontSize.setVisibility(View.GONE);
                paintSize.setVisibility(View.VISIBLE);
            }

        }
    };
    private LinearLayout toolLayout;
    private boolean shouldAddToBitmap;
    private ImageView pic_menus;
    private RightPointView send_text;
    private View writting_layout;

    // 选择画笔，橡皮擦按钮监听事件
    CompoundButton.OnCheckedChangeListener toggleChangeListener = new CompoundButton.OnCheckedChangeListener() {

        // Turning the eraser on forces freehand mode with tool 6. Turning it off rebuilds the mode
        // from whichever of the three mode buttons is visible, and resets the tool to the freehand
        // path, index 0.
        @Override
        public void onCheckedChanged(CompoundButton arg0, boolean arg1) {
            if (arg0.getId() == R.id.paint_eraser) {
                if (arg1) {
                    editMode = HAND_WRITE_MODE;
                    setCurPaintTool(6);// 选择橡皮擦
                    editParent.removeAllViews();
                    zone_hight_bar.setVisibility(View.INVISIBLE);
                    bottomFingerView.setVisibility(View.INVISIBLE);
                } else {
                    if (writting.getVisibility() == View.VISIBLE) {
                        editMode = HAND_WRITE_MODE;
                    } else if (pen.getVisibility() == View.VISIBLE) {
                        editMode = INPUT_MODE;
                    } else if (zone.getVisibility() == View.VISIBLE) {
                        editMode = ZONE_MODE;
                        zone_hight_bar.setVisibility(View.VISIBLE);
                        bottomFingerView.setVisibility(View.VISIBLE);
                    }
                    setCurPaintTool(0);
                }
            }
        }
    };
    // 绑定TouchListener
    View.OnTouchListener onTouchListener = new View.OnTouchListener() {

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            // In view mode every event is consumed for pan and zoom; in edit mode it goes to the
            // handler for the current editMode.
            int action = event.getAction();
            if (isParentControl) {
                switch (action & MotionEvent.ACTION_MASK) {
                    case MotionEvent.ACTION_DOWN:
                        // Each gesture starts from the current transform.
                        savedMatrix.set(matrix);
                        start.set(event.getX(), event.getY());
                        end.set(event.getX(), event.getY());
                        mode = DRAG;
                        break;

                    case MotionEvent.ACTION_POINTER_DOWN:

                        // A second finger starts a pinch only when it is more than 10 px from the
                        // first, so a tiny starting distance cannot produce extreme scale ratios.
                        oldDist = spacing(event);
                        if (oldDist > 10f) {
                            newScale = 1f;
                            savedMatrix.set(matrix);
                            midPoint(mid, event);
                            mode = ZOOM;
                        }

                        break;
                    case MotionEvent.ACTION_POINTER_UP:
                    case MotionEvent.ACTION_UP:
                        // Lifting any finger refreshes the screen bounds and commits the pinch
                        // scale; for example, touchScalse 0.5 and a 300/200 pinch give 0.75. The
                        // mode becomes NONE, so the remaining finger does nothing until a new
                        // touch begins.
                        getLeftTopPosition();
                        if (mode == ZOOM) {
                            touchScalse *= newScale;
                        }
                        mode = NONE;
                        break;
                    case MotionEvent.ACTION_MOVE:

                        if (mode == DRAG) {
                            matrix.set(savedMatrix);
                            // The offset is measured from the down point and applied to the
                            // snapshot, so repeated moves do not add up.
                            matrix.postTranslate(event.getX() - start.x, event.getY() - start.y);
                            deltaX += event.getX() - start.x;
                            deltaY += event.getY() - start.y;
                        } else if (mode == ZOOM) {
                            float newDist = spacing(event);
                            if (newDist > 10f) {
                                matrix.set(savedMatrix);
                                // For example, fingers 200 px apart spreading to 300 px give
                                // newScale 1.5, applied around the pinch centre.
                                newScale = newDist / oldDist;
                                matrix.postScale(newScale, newScale, mid.x, mid.y); // 缩放
                            }
                        }
                        break;
                }
                return true;
            } else {
                if (editMode == HAND_WRITE_MODE) {
                    // Any open text box is discarded without committing its text as soon as
                    // freehand mode is touched.
                    editParent.removeAllViews();
                    if (action == MotionEvent.ACTION_CANCEL) {
                        return false;
                    }
                    float x = event.getX();
                    float y = event.getY();
                    if (action == MotionEvent.ACTION_DOWN) {
                        // 如果是画笔区
                        if (testTouchMainPallent(x, y)) {
                            // Strokes are stored in image pixels, so they stay attached to the
                            // image as the view pans or zooms, and they match the export.
                            setCurAction((getRealX(x) / touchScalse), (getRealY(y) / touchScalse));
                            // Drops any actions past currentPaintIndex before the new stroke
                            // begins.
                            clearSpareAction();

                        }

                    }
                    if (action == MotionEvent.ACTION_MOVE) {
                        // A move with no stroke in progress, such as a touch that started outside
                        // the image, is ignored.
                        if (curAction != null)
                            curAction.move((getRealX(x) / touchScalse), (getRealY(y) / touchScalse));
                    }
                    // On lift the final point is recorded, the stroke is appended, and it becomes
                    // the last drawn action.
                    if (action == MotionEvent.ACTION_UP) {
                        if (curAction != null) {
                            curAction.move((getRealX(x) / touchScalse), (getRealY(y) / touchScalse));
                            actionList.add(curAction);
                            currentPaintIndex++;
                            curAction = null;
                        }
                    }
                    return true;
                } else if (editMode == INPUT_MODE) {
                    if (action == MotionEvent.ACTION_CANCEL) {
                        return false;
                    }
                    float x = event.getX();
                    float y = event.getY();
                    // Text mode acts on ACTION_DOWN only. The first tap inside the image opens a
                    // 180 px wide box at the tap point. The next tap anywhere commits the box's
                    // trimmed text as a MyText at the box's image position, with the current font
                    // size and color; blank text is discarded. The handler then returns false.
                    if (action == MotionEvent.ACTION_DOWN) {
                        // 如果是画笔区并且未弹出输入框
                        if (inputEditText == null && testTouchMainPallent(x, y)) {
                            // 弹出输入框
                            inputEditText = new EditText(AnnotationWithZoneActivity.this);
                            LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(180, LinearLayout.LayoutParams.WRAP_CONTENT);
                            param.leftMargin = (int) x;
                            param.topMargin = (int) y;
                            inputEditText.setLayoutParams(param);
                            editParent.addView(inputEditText);
                            inputEditText.requestFocus();
                            editLocation[0] = x;
                            editLocation[1] = y;
                        } else if (inputEditText != null) {
                            String text = inputEditText.getText().toString().trim();
                            hideOrShowSoftInput(false, inputEditText);
                            if (text.length() > 0) {
                                MyText myText = new MyText(getRealX(editLocation[0]) / touchScalse,
                                        getRealY(editLocation[1]) / touchScalse, curfontSize, currentColor, text);
                                actionList.add(myText);
                                currentPaintIndex++;
                            }
                            editParent.removeAllViews();
                            inputEditText = null;
                        }

                    }


                } else if (editMode == ZONE_MODE) {
                    // A second finger cancels any handle drag, and the event is consumed.
                    int count = event.getPointerCount();
                    if (count > 1) {
                       currInHandler= NONE_HANDLER_SELECTED;
                        return true;
                    }
                    switch (action) {
                        case MotionEvent.ACTION_DOWN:
                            checkedHandler(event.getX(), event.getY());
                            break;
                        case MotionEvent.ACTION_MOVE:
                            moveHandler(event.getX(), event.getY());
                            break;
                        case MotionEvent.ACTION_UP:
                            // On lift, a zone narrower than 250 px is widened away from the edge
                            // that was dragged; for example, left 60 and right 200 after a
                            // right-edge drag become 60 and 310.
                            if (currInHandler==RIGHT_HANDLER_SELECTED)
                            {
                                if (zoneRight-zoneLeft<MIN_ZONE_WIDTH_SIZE)
                                    zoneRight=zoneLeft+MIN_ZONE_WIDTH_SIZE;
                            }
                            if (currInHandler==LEFT_HANDLER_SELECTED)
                            {
                                if (zoneRight-zoneLeft<MIN_ZONE_WIDTH_SIZE)
                                    zoneLeft=zoneRight-MIN_ZONE_WIDTH_SIZE;
                            }
                            currInHandler= NONE_HANDLER_SELECTED;
                            break;
                    }
                    return true;
                }


            }
            return false;
        }
    };


    /**
     * Detaches the floating dot if it is attached, then closes the screen with a slide-out
     * animation.
     */
    @Override
    public void finish() {
        if (mTouchDotView != null) {
            checkFilePression("finish");
        }
        super.finish();
        overridePendingTransition(R.anim.push_right_in,R.anim.push_right_out);
    }


    // 绑定监听事件
    RadioGroup.OnCheckedChangeListener groupOnChangeListener = new RadioGroup.OnCheckedChangeListener() {
        // Stores the checked button id together with a value for the color, pen size or font size
        // group; onCreate restores both on the next launch. commit writes synchronously.
        @Override
        public void onCheckedChanged(RadioGroup group, int checkedId) {
            if (group.getId() == R.id.select_pen_color) {
                // color_6 applies color 5 and leaves colorIndex at its starting 5; an unknown id
                // stores index 0 without changing the color.
                int colorIndex = 5;
                if (checkedId == R.id.color_1) {
                    colorIndex = 0;
                    setTouchColorPanel(0);
                } else if (checkedId == R.id.color_2) {
                    colorIndex = 1;
                    setTouchColorPanel(1);
                } else if (checkedId == R.id.color_3) {
                    colorIndex = 2;
                    setTouchColorPanel(2);
                } else if (checkedId == R.id.color_4) {
                    colorIndex = 3;
                    setTouchColorPanel(3);
                } else if (checkedId == R.id.color_5) {
                    colorIndex = 4;
                    setTouchColorPanel(4);
                } else if (checkedId == R.id.color_6) {
                    setTouchColorPanel(5);
                } else {
                    colorIndex = 0;
                }

                preferences.edit().putInt("select_color_btn", checkedId).putInt("select_color", colorIndex).commit();
            } else if (group.getId() == R.id.select_pen_size) {
                int sizeIndex = 5;
                if (checkedId == R.id.size_1) {
                    setTouchSizePanel(0);
                    sizeIndex = 0;
                } else if (checkedId == R.id.size_2) {
                    setTouchSizePanel(1);
                    sizeIndex = 1;
                } else if (checkedId == R.id.size_3) {
                    setTouchSizePanel(2);
                    sizeIndex = 2;
                } else if (checkedId == R.id.size_4) {
                    setTouchSizePanel(3);
                    sizeIndex = 3;
                } else if (checkedId == R.id.size_5) {
                    setTouchSizePanel(4);
                    sizeIndex = 4;
                } else if (checkedId == R.id.size_6) {
                    setTouchSizePanel(5);
                } else {
                    sizeIndex = 0;
                }
                preferences.edit().putInt("select_btn_size", checkedId).putInt("select_size", sizeIndex).commit();
            } else if (group.getId() == R.id.select_font_size) {
                // Font sizes are 24, 36 and 58; an unknown id keeps the current size, and that
                // size is still stored.
                if (checkedId == R.id.font_1) {
                    curfontSize = 24;
                } else if (checkedId == R.id.font_2) {
                    curfontSize = 36;
                } else if (checkedId == R.id.font_3) {
                    curfontSize = 58;
                }
                preferences.edit().putInt("select_font_btn", checkedId).putFloat("font_size", curfontSize).commit();
            }

        }
    };

    /**
     * While true, the render thread skips drawing; the save buttons and clearScreen set it around
     * their work.
     */
    boolean flag = false;
    /**
     * Starts the render loop. About every 50 ms it takes the surface holder's lock and redraws the
     * whole frame unless flag is set, until surfaceDestroyed clears mLoop. Each time a surface is
     * created, a new thread is started.
     */
    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        mLoop = true;

        new Thread(new Runnable() {
            @Override
            public void run() {

                while (mLoop) {

                    try {
                        Thread.sleep(50);
                    } catch (InterruptedException e) {

                        e.printStackTrace();
                    }
                    synchronized (mSurfaceHolder) {
                        if (flag != true)
                            Draw();
                    }
                }
            }
        }).start();

    }

    // 画主屏幕
    private void drawMainPallent(Canvas canvas) {
        // Renders one screen frame: the image through matrix, then the zone widgets drawn straight
        // onto the screen canvas, then the annotation overlay through the same matrix on top.
        mPaint.setAntiAlias(true); // 设置抗锯齿
        mPaint.setStyle(Style.STROKE);// 设置空心
        // Decodes the image again from PATH if the field is null.
        if (null == bgBitmap) {
            bgBitmap = BitmapFactory.decodeFile(PATH);
        }
        canvas.drawBitmap(bgBitmap, matrix, new Paint());
        // The overlay is the image's own pixel size, so actions stored in image coordinates draw
        // unscaled, and matrix maps them onto the screen together with the image.
        newbit = Bitmap.createBitmap(bgBitmapWidth, bgBitmapHeight, Bitmap.Config.ARGB_4444);
        Canvas cc = new Canvas(newbit);
        cc.drawColor(0x00000000);

        if (actionList != null&&!actionList.isEmpty()) {
            // 画画板上所有的action直到currentPaintIndex处
            for (int i = 0; i <= currentPaintIndex; i++) {
                actionList.get(i).draw(cc);
            }
        }
        if (null != curAction) {

            curAction.draw(cc);
        }

        // Zone widgets appear only in edit mode with zone mode active.
        if (editMode == ZONE_MODE&&!isParentControl) {

            // 区域尚未初始化时设置默认位置
            if (zoneLeft==0&&zoneTop==0&&zoneRight==0&&zoneBottom==0){

                // On the first zone frame, the default zone spans 60 to width - 60 across and 100
                // to 170 down; for example, 60 to 1020 on a 1080 px display. The cursor starts at
                // the zone's top-left corner.
                DisplayMetrics dm = new DisplayMetrics();
                getWindowManager().getDefaultDisplay().getMetrics(dm);
                canvasWidth = dm.widthPixels;
                canvasHight = dm.heightPixels;
                zoneLeft = 10 * 6;
                zoneTop = 200 / 2;
                zoneRight = (float) (canvasWidth - 10 - 10 * 5);
                zoneBottom = 340 / 2;
                zoneCoentPaint.setStyle(Paint.Style.STROKE);
                zoneCoentPaint.setStrokeJoin(Paint.Join.ROUND); // 结合处为圆弧
                zoneCoentPaint.setStrokeCap(Paint.Cap.ROUND); // 设置画笔笔刷类型
                mPaint.setAntiAlias(true); // 设置画笔抗锯齿
                bottomWriterWidth=bottomFingerView.getWidth();
                bottomWriterHeight=bottomFingerView.getHeight();
                cursorX=zoneLeft;
                cursorY=zoneTop;



            }
            zonePaint.setColor(Color.argb(180, 135, 206, 250));
            // Each handle bar is 10 px wide, sits just outside one vertical edge, and spans the
            // full captured display height.
            leftHandler.set(zoneLeft-ZONE_HANDLER_SIZE,0,zoneLeft,canvasHight);
            rightHandler.set(zoneRight,0,zoneRight+ZONE_HANDLER_SIZE,canvasHight);
            zonePaint.setStyle(Paint.Style.STROKE);
            canvas.drawRect(zoneLeft, zoneTop, zoneRight, zoneBottom, zonePaint);
            zonePaint.setStyle(Paint.Style.FILL);
            canvas.drawRect(leftHandler, zonePaint);
            canvas.drawRect(rightHandler, zonePaint);
            zonePaint.setStyle(Paint.Style.STROKE);
            // zonContent is refreshed here, so touch hit-testing uses the zone as it was last
            // drawn.
            zonContent.set(zoneLeft, zoneTop, zoneRight, zoneBottom);
            zonePaint.setColor(Color.RED);
            canvas.drawLine(zoneLeft-ZONE_HANDLER_SIZE,0,zoneLeft-ZONE_HANDLER_SIZE,canvasHight,zonePaint);
            canvas.drawLine(zoneRight+ZONE_HANDLER_SIZE,0,zoneRight+ZONE_HANDLER_SIZE,canvasHight,zonePaint);
            canvas.drawLine(zoneLeft, zoneTop, zoneRight, zoneTop, zonePaint);
            canvas.drawLine(zoneLeft, zoneBottom, zoneRight, zoneBottom,
                    zonePaint);

            zonePaint.setStyle(Paint.Style.FILL);
            // Switches the paint to the fill style and color used for the cursor line drawn next.
            zonePaint.setColor(this.getResources().getColor(R.color.menglong));
            drawCursor(canvas);
        }



        // Drawing the overlay last puts the annotations above the zone widgets.
        canvas.drawBitmap(newbit, matrix, new Paint());
        newbit.recycle();
    }

    private void drawCursor(Canvas canvas) {
        if(mIsDrawTime) {
            canvas.drawLine(cursorX+CURSOR_DIV_CONTENT, zoneTop, cursorX+CURSOR_DIV_CONTENT, zoneBottom,
                    zonePaint);
        }else {
            mIsDrawTime=false;
        }
        final long now = SystemClock.uptimeMillis();
        if ((now-mStartTime >= mFlashDelay)) {
            // 每闪烁一次，设置一次mIsDrawTime
            mIsDrawTime = !mIsDrawTime;
            paletteView.postInvalidateDelayed(mFlashDelay);
            mStartTime = now;
        }

    }
    /**
     * Static, so every instance shares the same blink phase.
     */
    public static boolean mIsDrawTime = true;
    /**
     * True when the space above bottomFingerView can hold another zone of the same height directly
     * below the current one. For example, a 1200 px space and a zone from 100 to 170 need 170 + 70
     * = 240, which fits.
     */
    public boolean canLineFeed() {
     return    ((paletteView.getHeight()-bottomFingerView.getHeight())>=(zoneBottom+zoneBottom-zoneTop));
    }
    /**
     * Moves the zone down by its own height when there is room, so 100 to 170 becomes 170 to 240;
     * otherwise nothing changes.
     */
    public void lineFeed() {
        if (canLineFeed()) {
     float tempHeight=zoneBottom-zoneTop;
        zoneTop=zoneBottom;
        zoneBottom=zoneBottom+tempHeight;
        }
    }
    @Override
    public void surfaceChanged(SurfaceHolder surfaceholder, int i, int j, int k) {

    }

    @Override
    public void surfaceDestroyed(SurfaceHolder arg0) {
        // The loop ends after its current pass.
        mLoop = false;
    }

    // 画全部
    protected synchronized void Draw() {
        // Locks the surface, paints it white and renders the frame, posting the canvas even if
        // rendering threw. The method is synchronized on the activity, on top of the holder lock
        // the loop already holds.
        Canvas c = null;
        try {
            c = mSurfaceHolder.lockCanvas();

            if (mSurfaceHolder != null && c != null) {

                c.drawColor(Color.WHITE);
                drawMainPallent(c);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (c != null) {
                try {
                    mSurfaceHolder.unlockCanvasAndPost(c);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    // 清空画布
    public void clearScreen() {
        // Pauses rendering and waits 100 ms on the calling thread before clearing, so a frame in
        // progress can finish replaying the list; the drawn index is then reset to empty.
        flag = true;
        try {
            Thread.sleep(100);
        } catch (Exception e) {
        }
        actionList.clear();
        flag = false;
        System.gc();
        currentPaintIndex = -1;
    }

    // 返回上一步操作,回退一步
    public void setBackButton() {
        // For example, index 2 becomes 1 and entry 2 is removed; an empty list is left alone.
        if (currentPaintIndex >= 0) {
            currentPaintIndex--;
            actionList.remove(currentPaintIndex+1);
        }
    }
    /**
     * Removes the last zone stroke and puts the cursor at the furthest right bound among the
     * remaining region strokes, or at the zone's left edge if none remain. It acts only in edit
     * mode with zone mode active.
     */
    private void setRegionCursorXWhenUndo(){
        if ( !isParentControl&&editMode == ZONE_MODE&&actionList!=null){
            if (currZonePaths!=null&&!currZonePaths.isEmpty()) {
                currZonePaths.remove(currZonePaths.size()-1);
                float right=zoneLeft;
                    for (int i=0;i<currZonePaths.size();i++)
                    {
                        Action act=currZonePaths.get(i);
                        if (act instanceof MyPath) {
                            MyPath myPath = (MyPath) act;
                            if (myPath.isRegion()) {
                                RectF rect = new RectF();
                                myPath.getPath().computeBounds(rect, true);
                                if (rect.right > right) {
                                    right = rect.right;
                                }
                            }

                        }

                    }
                cursorX=right;
                }
        }
    }
    // 设置画笔颜色
    public void setTouchColorPanel(int wichColor) {
        // Maps a stored color index from 0 to 5 to a fixed ARGB color and any other index to
        // black, then passes the color to bottomFingerView.
        switch (wichColor) {
            case 0:
                currentColor = -130304;
                break;
            case 1:
                currentColor = -15872;
                break;
            case 2:
                currentColor = -196857;
                break;
            case 3:
                currentColor = -16209852;
                break;
            case 4:
                currentColor = -16098924;
                break;
            case 5:
                currentColor = -16776448;
                break;
            default:
                currentColor = Color.BLACK;
                break;
        }
       if (null!=bottomFingerView) bottomFingerView.setColor(currentColor);
    }

    // 设置画笔大小
    public void setTouchSizePanel(int wichSize) {
        // Pen width is 5 + 2 x index, so index 3 gives 11; an out-of-range index gives 5. The
        // width is also passed to bottomFingerView.
        switch (wichSize) {
            case 0:
                currentSize = 5;
                break;
            case 1:
                currentSize = 7;
                break;
            case 2:
                currentSize = 9;
                break;
            case 3:
                currentSize = 11;
                break;
            case 4:
                currentSize = 13;
                break;
            case 5:
                currentSize = 15;
                break;
            default:
                currentSize = 5;
                break;
        }
        if (null!=bottomFingerView) bottomFingerView.setSize(currentSize);
    }

    // 设置画笔工具
    public void setCurPaintTool(int type) {
        // An index outside 0 to 6 falls back to 0, the freehand path.
        if (type >= 0 && type <= 6) {

            currentPaintTool = type;
        } else {
            currentPaintTool = 0;
        }
    }

    // 设置当前action
    public void setCurAction(float x, float y) {
        // Starts a new action at a point in image pixels, with the current width and color; the
        // eraser is always created with size 20. An unknown tool leaves curAction unchanged.
        switch (currentPaintTool) {
            case 0:
                curAction = new MyPath(x, y, currentSize, currentColor);
                break;
            case 1:
                curAction = new MyLine(x, y, currentSize, currentColor);
                break;
            case 2:
                curAction = new MyRect(x, y, currentSize, currentColor);
                break;
            case 3:
                curAction = new MyCircle(x, y, currentSize, currentColor);
                break;
            case 4:
                curAction = new MyFillRect(x, y, currentSize, currentColor);
                break;
            case 5:
                curAction = new MyFillCircle(x, y, currentSize, currentColor);
                break;
            case 6:
                curAction = new MyEraser(x, y, 20, currentColor);
                break;

            default:
                break;
        }
    }

    /**
     * Turns each DrawPath from bottomFingerView into a region MyPath with the current width and
     * color. Each one is appended both to actionList, as the new last drawn action, and to
     * currZonePaths. A null list does nothing.
     */
    public void addBottomPath(List<DrawPath> paths) {
        if (paths != null){
            for(int i=0;i<paths.size();i++) {
                Path path=paths.get(i).getPath();
                MyPath myAction = new MyPath(path, currentSize,
                        currentColor,true);
                actionList.add(myAction);
                currZonePaths.add(myAction);
                currentPaintIndex++;
            }
            curAction = null;
        }

    }
    /**
     * Shifts the zone cursor right by the given length, or left when the length is negative.
     */
    public void moveCursor(float moveLenth){
       cursorX+=moveLenth;
    }
    /**
     * Renders the export: the image and every drawn action through the given matrix, without the
     * zone widgets or the cursor.
     */
    private void drawMainPallent(Canvas canvas, Matrix toSaveMatrix) {
        mPaint.setAntiAlias(true); // 设置抗锯齿
        mPaint.setStyle(Style.STROKE);// 设置空心
        if (null == bgBitmap) {
            bgBitmap = BitmapFactory.decodeFile(PATH);
        }
        canvas.drawBitmap(bgBitmap, toSaveMatrix, new Paint());
        Bitmap newbit = Bitmap.createBitmap(bgBitmapWidth, bgBitmapHeight, Bitmap.Config.ARGB_4444);
        Canvas cc = new Canvas(newbit);
        cc.drawColor(0x00000000);

        // 画画板上所有的action直到currentPaintIndex处
        for (int i = 0; i <= currentPaintIndex; i++) {
            actionList.get(i).draw(cc);
        }
        if (null != curAction) {
            curAction.draw(cc);
        }
        canvas.drawBitmap(newbit, toSaveMatrix, new Paint());
        newbit.recycle();
    }

    /**
     * Writes the annotated image over PATH. It returns true once the JPEG has been written to the
     * opened stream, and false when the file cannot be opened.
     */
    public boolean save() {

        boolean result = false;
        try {
            // Waits 100 ms before rendering; the save buttons set flag beforehand, so the render
            // thread is paused during this time.
            Thread.sleep(100);
        } catch (Exception e) {
        }
        // The output is the fitted size; for example, a 2160 x 3840 image at firstScale 0.5 gives
        // 1080 x 1920, which toSaveMatrix fills exactly whatever the current pan or zoom.
        Bitmap bitmap = Bitmap.createBitmap((int) (bgBitmapWidth * firstScale), (int) (bgBitmapHeight * firstScale),
                Bitmap.Config.ARGB_8888);
        Canvas c = new Canvas(bitmap);
        c.drawColor(Color.WHITE);
        drawMainPallent(c, toSaveMatrix);
        FileOutputStream b = null;
        try {
            b = new FileOutputStream(new File(PATH));
            // Quality-100 JPEG, replacing the contents of the file at PATH.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, b);
            result = true;
        } catch (FileNotFoundException e) {

            e.printStackTrace();
        } finally {
            try {
                if (bitmap != null && !bitmap.isRecycled())
                    bitmap.recycle();
            } catch (Exception e) {

                e.printStackTrace();
            }
            if (b != null) {
                try {
                    b.close();
                } catch (IOException e) {

                    e.printStackTrace();
                }
            }
        }
        return result;
    }

    // 清楚不当前action之后的其他所有action
    private void clearSpareAction() {
        // Removes entries past currentPaintIndex, working back from the end, so a new stroke lands
        // right after the last drawn action.
        for (int i = actionList.size()-1; i > currentPaintIndex; i--) {
            actionList.remove(i);
        }
    }


    @Override
    protected void onDestroy() {
        // Releases the image and the last overlay bitmap before the activity is destroyed.
        if (null != bgBitmap && !bgBitmap.isRecycled()) {
            bgBitmap.recycle();
            bgBitmap = null;
        }
        if (null != newbit && !newbit.isRecycled()) {
            newbit.recycle();
            newbit = null;
        }
        System.gc();
        super.onDestroy();
    }


    /**
     * Builds a name made of review_, a 14-digit local timestamp and .jpg.
     */
    public static String getFileName() {
        Date date = new Date();
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMddHHmmss");
        String fileName = "review_" + dateFormat.format(date) + ".jpg";
        return fileName;
    }

    /**
     * Shows or hides the soft keyboard for the given box; hiding uses the box's window token.
     */
    public void hideOrShowSoftInput(boolean isShow, EditText editText) {
        InputMethodManager manager = ((InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE));
        if (isShow)

            manager.showSoftInput(editText, 0);
        else
            manager.hideSoftInputFromWindow(editText.getWindowToken(), 0);
    }

    public float getCursorX() {
        return cursorX;
    }

    public void setCursorX(float cursorX) {
        this.cursorX = cursorX;
    }

    /**
     * Dims the mode and tool buttons to half opacity and disables them for view mode; setAlpha is
     * called only on API 11 and above.
     */
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    private void disableAllBottmoButtons() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            writting_layout.setAlpha(0.5f);
            paintSize.setAlpha(0.5f);
            fontSize.setAlpha(0.5f);
            paintColor.setAlpha(0.5f);
            eraseButton.setAlpha(0.5f);
            paintUndo.setAlpha(0.5f);
            paintClear.setAlpha(0.5f);
        }
        writting_layout.setEnabled(false);
        writting.setEnabled(false);
        pen.setEnabled(false);
        zone.setEnabled(false);
        paintSize.setEnabled(false);
        fontSize.setEnabled(false);
        paintColor.setEnabled(false);
        eraseButton.setEnabled(false);
        paintUndo.setEnabled(false);
        paintClear.setEnabled(false);
    }

    /**
     * Reverses disableAllBottmoButtons: the buttons are re-enabled and their full opacity
     * restored.
     */
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    private void enableAllBottmoButtons() {
        writting_layout.setEnabled(true);
        writting.setEnabled(true);
        pen.setEnabled(true);
        zone.setEnabled(true);
        paintSize.setEnabled(true);
        fontSize.setEnabled(true);
        paintColor.setEnabled(true);
        eraseButton.setEnabled(true);
        paintUndo.setEnabled(true);
        paintClear.setEnabled(true);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            writting_layout.setAlpha(1f);
            paintSize.setAlpha(1f);
            fontSize.setAlpha(1f);
            paintColor.setAlpha(1f);
            eraseButton.setAlpha(1f);
            paintUndo.setAlpha(1f);
            paintClear.setAlpha(1f);
        }
    }

    public float getTouchScalse() {
        return touchScalse;
    }

    public synchronized List<DrawPath> getZonePaths() {
        return zonePaths;
    }


    public float getBgBitmap_left() {
        return bgBitmap_left;
    }

    public float getBgBitmap_top() {
        return bgBitmap_top;
    }

    public float getZoneLeft() {
        return zoneLeft;
    }

    public float getZoneTop() {
        return zoneTop;
    }

    public float getZoneRight() {
        return zoneRight;
    }

    public float getZoneBottom() {
        return zoneBottom;
    }

    public float getBgBitmap_right() {
        return bgBitmap_right;
    }

    public float getBgBitmap_bottom() {
        return bgBitmap_bottom;
    }

    /**
     * Writes a separate JPEG of the export render into getFilePath's folder and shows the path in
     * a toast. A failure while preparing the image shows a toast and returns false; a failure
     * while writing returns false.
     */
    public boolean SaveImage() {
        FileOutputStream fos = null;
        String path;
        File f;
        Bitmap bitmap;
        try {
            long l = System.currentTimeMillis();
            path = getFilePath();
            // The file is named by the current time in milliseconds; an existing file with that
            // name is reused and overwritten.
            f = new File(path, l + ".jpg");
            if (!f.exists()) {
                f.createNewFile();
            }
            bitmap = Bitmap.createBitmap((int) (bgBitmapWidth * firstScale),
                    (int) (bgBitmapHeight * firstScale), Bitmap.Config.ARGB_8888);
            Canvas c = new Canvas(bitmap);
            c.drawColor(Color.WHITE);
            drawMainPallent(c, toSaveMatrix);
        } catch (Exception ex) {
            ActivityUtil.DisplayToast(this,
                    LanguageUtil.getText(this, "save_failure"));
            ex.printStackTrace();
            return false;
        }
        try {
            fos = new FileOutputStream(f);
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
            // The toast text joins the folder path with localized strings.
            ActivityUtil.DisplayToast(this, LanguageUtil.getText(this, "save_to") + " " + path
                    + LanguageUtil.getText(this, "outline_title") + LanguageUtil.getText(this, "success"));
            return true;
        } catch (Exception ex) {
            ex.printStackTrace();
            return false;
        } finally {
            if (fos != null) {
                try {
                    fos.close();

                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Returns a fixed download folder on mounted external storage, or the folder of the same name
     * under the app's files directory otherwise, creating it if needed.
     */
    protected String getFilePath() {
        boolean sdCardExist = Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
        File sdDir = null;
        if (sdCardExist) {
            sdDir = Environment.getExternalStorageDirectory();
        }
        String sdPath = null;
        if (sdDir != null) {
            sdPath = sdDir.toString();
        }

        if (sdPath == null) {
            File rootdirs = new File(getFilesDir().getPath() + "/EmobileDownLoad");
            rootdirs.mkdirs();
            return getFilesDir().getPath() + "/EmobileDownLoad";
        }

        File dirs = new File(sdPath + "/EmobileDownLoad");
        dirs.mkdirs();
        sdPath = sdPath + "/EmobileDownLoad";

        return sdPath;
    }

}
