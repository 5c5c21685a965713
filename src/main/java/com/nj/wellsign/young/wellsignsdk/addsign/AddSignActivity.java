/*
 * Runs a full-screen handwriting pad on which the user draws a signature, then saves it as files
 * and returns a result to the caller. Pen colour and thickness start from WellSign brush options
 * when set, otherwise from default shared preferences, and saveSetting writes them back on close,
 * save or back. On save, the main thread grabs a screenshot of the drawing area and a worker
 * thread writes JSON stroke data, a cropped PNG, a cache copy and a second JSON file with an
 * embedded base64 snapshot. It then broadcasts the paths and posts a code to mHandler, which sets
 * the activity result and finishes. The undo manager calls the add/remove callbacks, which keep
 * the view, the clear button and the overlay in step.
 */
package com.nj.wellsign.young.wellsignsdk.addsign;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.PaintDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import androidx.annotation.Nullable;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.appcompat.app.AppCompatActivity;
import android.util.Base64;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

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
import com.nj.wellsign.young.quill.Page;
import com.nj.wellsign.young.quill.Stroke;
import com.nj.wellsign.young.quill.Util;
import com.nj.wellsign.young.quill.jtar.data.Book;
import com.nj.wellsign.young.quill.jtar.data.Storage;
import com.nj.wellsign.young.quill.jtar.data.undo.UndoManager;
import com.nj.wellsign.young.quill.pen.Hardware;
import com.nj.wellsign.young.wellsignsdk.R;
import com.nj.wellsign.young.wellsignsdk.Util.BaseUtil;
import com.nj.wellsign.young.wellsignsdk.Util.BitmapUtil;
import com.nj.wellsign.young.wellsignsdk.Util.Constant;
import com.nj.wellsign.sdk.core.Util.DensityUtil;
import com.nj.wellsign.young.wellsignsdk.Util.SharedPreferencesUtil;
import com.nj.wellsign.young.wellsignsdk.Util.Tip;
import com.nj.wellsign.young.wellsignsdk.entrance.BrushOptions;
import com.nj.wellsign.young.wellsignsdk.entrance.WellSign;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import junit.framework.Assert;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Two listener roles meet here: the HandwringListerner callbacks arrive from mUndomgr, which
 * initView points at this activity, and the InputListener callbacks arrive from handWriterView.
 */
public class AddSignActivity extends AppCompatActivity implements View.OnClickListener, HandwringListerner, InputListener {
    /**
     * Intent extra keys shared with callers; EXTRA_UUID is the only one read here, from the
     * starting intent, while EXTRA_UUID, EXTRA_DATE and EXTRA_FILE_URI are written into result
     * intents.
     */
    public static final String EXTRA_PHOTO_TMP_FILE = "extra_photo_tmp_file";
    public static final String EXTRA_UUID = "extra_uuid";
    public static final String EXTRA_DATE = "extra_date";

    public static final String EXTRA_ROTATION = "extra_rotation";
    public static final String EXTRA_CONSTRAIN_ASPECT = "extra_constrain_aspect";
    public static final String EXTRA_FILE_URI = "extra_file_uri";

    /**
     * The same undo manager is handed to the view and registered as its graphics-modified
     * listener, so each change flows view to manager to the add/remove callbacks below.
     */
    private UndoManager mUndomgr = UndoManager.newInstance();
    private UUID imgUuid;//点击的是哪张图片
    private Context mContext;

    private ImageView ivRotate;//旋转按钮
    private ImageView tvClear;//清除按钮

    private ImageView tvEraser;//橡皮按钮

    private LinearLayout llEdit;
    private RelativeLayout llSaveAndClose;

    private ImageView imgPenThickness;//画笔粗细按钮
    private TextView tvPenThick;//画笔粗细值

    private ImageView imgBlack;//黑色画笔
    private ImageView imgRed;
    private ImageView imgBlue;
    private ImageView imgGray;


    private PopupWindow penSettingWindow;//画笔粗细设置的popupwindow
    private SeekBar penThickSeekBar; //画笔粗细调节

    private ImageView imgClose;
    private ImageView imgSave;

    private int popWindowHeight;//画笔粗细pop的高度


    private HandWriterView handWriterView;
    /**
     * Display-sized ARGB_4444 bitmap rebuilt by every parsePDFBitmap pass and handed to the view
     * as its initial background; finish recycles it.
     */
    private Bitmap cachebBitmap;

    //手写笔记
    private Book book;
    /**
     * Identity of the book created in init, copied into noteInfo2 as a string.
     */
    private UUID uuid;
    private NoteInfo noteInfo2;
    private Handler handler;
    private LinearLayout llZhezhao;
    /**
     * Stays 0 until the runnable posted by getViewHeight runs; parsePDFBitmap keeps rescheduling
     * itself while it is 0.
     */
    private int viewHeight = 0;


    private int deviceHeight, deviceWidth;
    private BrushOptions brushOptions;
    /**
     * Layers of the thickness seek bar thumb: index 0 is a grey ring, 1 a white disc, and 2 a
     * pen-coloured dot that is rebuilt on every thumb update.
     */
    private Drawable[] array = new Drawable[3];
    /**
     * Pixel inset applied to the dot layer of the thumb; a larger inset leaves a smaller dot, so
     * levels with thicker pens get smaller insets.
     */
    private int size = 1;
    /**
     * Eight pen thicknesses indexed by penSizePostion; the level shown to the user is the index
     * plus one, so index 3 is level 4 with thickness 34.5.
     */
    private float[] penSizes = new float[]{16.3F, 22.5F, 28.0F, 34.5F, 40.0F, 46.5F, 52.0F, 57.5F};
    /**
     * Index into penSizes, kept in 0..7 by initView and the seek bar listener, and saved under the
     * "penposition" preference.
     */
    private int penSizePostion = 0;
    private float penSizeScale;
    /**
     * Layout params of the top edit bar; takeScreenShot uses their height as part of the vertical
     * offset of the drawing area.
     */
    private RelativeLayout.LayoutParams titleParams;
    private RelativeLayout.LayoutParams bottomParams;

    /**
     * Thickness level 1..8 derived from seek bar progress; it changes only in onProgressChanged.
     */
    private int penThickShow;

    private int penColor;
    private String date;

    /**
     * Codes for messages from the save thread to mHandler; REQUEST_FAILED has no initializer, so
     * it holds the int default 0.
     */
    private static int REQUSET_SUCCESS = 4;
    private static int REQUEST_FAILED;
    private static int ERROR = 3;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = this;
        // Screen size is read here, before the orientation request takes effect; getViewHeight
        // later uses deviceHeight in portrait and deviceWidth in landscape.
        deviceWidth = getWindowManager().getDefaultDisplay().getWidth();
        deviceHeight = getWindowManager().getDefaultDisplay().getHeight();
        // The stored flag picks both the locked orientation and the matching layout; the rotate
        // button flips the flag and the request, so the next onCreate loads the other layout.
        if (SharedPreferencesUtil.getBooleanInfo(mContext, "sign_mode_vertical", false)) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            setContentView(R.layout.activity_add_sign_port);
        } else {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            setContentView(R.layout.activity_add_sign_land);
        }
        // init must come first, because initView ends in parsePDFBitmap, which posts work to
        // handler and reads book, both of which init creates.
        init();
        initView();
    }

    private void init() {
        Storage storage = new Storage(this);
        // A one-page scratch book holds the strokes; its current page is what the save path later
        // reads.
        book = new Book(storage, "add sign");
        uuid = book.getUUID();
        noteInfo2 = new NoteInfo();
        noteInfo2.setNoteUUID(uuid.toString());
        noteInfo2.setPdfFlag("addsign");
        Hardware.getInstance(this);

        handler = new Handler();
        Intent intent = getIntent();
        // The starting intent must carry EXTRA_UUID as a valid UUID string; UUID.fromString throws
        // otherwise, and the value is echoed back in every result.
        imgUuid = UUID.fromString(intent.getStringExtra(EXTRA_UUID));
        // Outer 25dp ring of the thumb, drawn as a 3px stroke; a 360 corner radius turns the
        // square drawable into a circle.
        PaintDrawable paintDrawable = new PaintDrawable(getResources().getColor(R.color.gray_white_bg));
        paintDrawable.getPaint().setStyle(Paint.Style.STROKE);
        paintDrawable.getPaint().setStrokeWidth(3);
        paintDrawable.setCornerRadius(360);
        paintDrawable.setIntrinsicWidth(DensityUtil.dip2px(mContext, 25));
        paintDrawable.setIntrinsicHeight(DensityUtil.dip2px(mContext, 25));
        array[0] = paintDrawable;

        // Solid 20dp white disc inside the ring; the LayerDrawable insets it by 1px.
        PaintDrawable paintDrawable1 = new PaintDrawable(getResources().getColor(R.color.white));
        paintDrawable1.setCornerRadius(360);
        paintDrawable1.setIntrinsicWidth(DensityUtil.dip2px(mContext, 20));
        paintDrawable1.setIntrinsicHeight(DensityUtil.dip2px(mContext, 20));
        array[1] = paintDrawable1;
    }

    private void initView() {
        // Brush options set on WellSign take priority over the saved preferences for both colour
        // and thickness.
        if (WellSign.getInstance(mContext).getBrushOptions() != null) {
            brushOptions = WellSign.getInstance(mContext).getBrushOptions();
        }
        //旋转
        ivRotate = (ImageView) findViewById(R.id.iv_rotate);
        ivRotate.setOnClickListener(this);
        llEdit = (LinearLayout) findViewById(R.id.ll_addsign_edit);
        llSaveAndClose = (RelativeLayout) findViewById(R.id.ll_addsign_save_close);

        //清除
        tvClear = (ImageView) findViewById(R.id.tv_addsign_clear);
        tvClear.setOnClickListener(this);
        // Clear stays disabled until the first graphic reaches add, and remove(Page, LinkedList)
        // disables it again.
        tvClear.setEnabled(false);

        //橡皮
        tvEraser = (ImageView) findViewById(R.id.tv_addsign_eraser);
        tvEraser.setOnClickListener(this);

        //画笔粗细
        imgPenThickness = (ImageView) findViewById(R.id.img_addsign_penthickness);
        imgPenThickness.setOnClickListener(this);

        //黑色画笔
        imgBlack = (ImageView) findViewById(R.id.img_addsign_black);
        imgBlack.setOnClickListener(this);
        imgRed = (ImageView) findViewById(R.id.img_addsign_red);
        imgRed.setOnClickListener(this);
        imgBlue = (ImageView) findViewById(R.id.img_addsign_blue);
        imgBlue.setOnClickListener(this);
        imgGray = (ImageView) findViewById(R.id.img_addsign_gray);
        imgGray.setOnClickListener(this);
        //取消保存
        imgClose = (ImageView) findViewById(R.id.img_addsign_close);
        imgClose.setOnClickListener(this);
        imgSave = (ImageView) findViewById(R.id.img_addsign_save);
        imgSave.setOnClickListener(this);

        //画板
        handWriterView = (HandWriterView) findViewById(R.id.addsign_handwriteview);
        handWriterView.setUndoMgr(mUndomgr);
        mUndomgr.setHandwringListerner(this);
        handWriterView.setOnGraphicsModifiedListener(mUndomgr);

        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);
        // The view loads its own saved settings first; the colour and size chosen below then
        // override them.
        handWriterView.loadSettings(preferences);
        penColor = preferences.getInt("pencolor", getResources().getColor(R.color.pen_black_new));
        if (brushOptions != null) {
            // The brush gear counts from 1 while penSizePostion counts from 0, so gear 4 becomes
            // index 3.
            penSizePostion = brushOptions.getSignBrushGear() - 1;
            // With no default colour in the options, setPenColor is not called and the pen keeps
            // whatever colour loadSettings gave the view.
            if (brushOptions.getSignBrushDefaultColor() != null) {
                if (brushOptions.getSignBrushDefaultColor() == BrushOptions.BrushColor.BlACK) {
                    setPenColor(getResources().getColor(R.color.pen_black_new));
                } else if (brushOptions.getSignBrushDefaultColor() == BrushOptions.BrushColor.RED) {
                    setPenColor(getResources().getColor(R.color.pen_red_new));
                } else if (brushOptions.getSignBrushDefaultColor() == BrushOptions.BrushColor.BLUE) {
                    setPenColor(getResources().getColor(R.color.pen_blue_new));
                } else if (brushOptions.getSignBrushDefaultColor() == BrushOptions.BrushColor.GRAY) {
                    setPenColor(getResources().getColor(R.color.pen_gray_new));
                } else {
                    setPenColor(penColor);
                }
            }
        } else {
            // Without brush options the saved index is used, with 3 (level 4) when none was saved.
            penSizePostion = preferences.getInt("penposition", 3);
            setPenColor(penColor);
        }

        // Indexes past the end of penSizes fall back to 3; for example a gear of 9 gives index 8,
        // which becomes 3.
        if (penSizePostion >= 8) {
            penSizePostion = 3;
        }
        handWriterView.setZoom(false);
        setPenThickness(penSizes[penSizePostion]);
        handWriterView.setOnGraphicsModifiedListener(mUndomgr);
        handWriterView.setOnInputListener(this);
        handWriterView.startInput();
        handWriterView.setToolType(Graphics.Tool.FOUNTAINPEN);
        // Starts the page set-up; it is deferred until viewHeight is known, so the drawing surface
        // is not ready when onCreate returns.
        parsePDFBitmap(false);

        // Layout params are captured here and read later by takeScreenShot.
        titleParams = (RelativeLayout.LayoutParams) llEdit.getLayoutParams();
        bottomParams = (RelativeLayout.LayoutParams) llSaveAndClose.getLayoutParams();
        llZhezhao = (LinearLayout) findViewById(R.id.ll_zhezhao);
    }

    /**
     * Skips the call when the view already uses this colour.
     */
    private void setPenColor(int color) {
        if (color == handWriterView.getPenColor()) {
            return;
        }
        handWriterView.setPenColor(color);
    }

    private void setPenThickness(float progress) {
        System.out.println("这边设置的笔迹的粗细为：" + progress);
        handWriterView.setPenThickness(progress);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        if (null != penSettingWindow && penSettingWindow.isShowing()) {
            penSettingWindow.dismiss();
        }
        return super.dispatchTouchEvent(event);
    }

    SeekBar.OnSeekBarChangeListener onSeekBarChangeListener = new SeekBar.OnSeekBarChangeListener() {
        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            // Progress maps to a level in steps of 14: progress 0..13 gives level 1, and progress
            // 50 gives 50/14 + 1 = 4.
            penThickShow = progress / 14 + 1;
            String text = penThickShow + "";
            tvPenThick.setText(text);
            // Inset for the dot shrinks as the level grows: level 1 uses 11dp and level 8 uses
            // 3dp, so the dot grows with the pen.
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
            // The dot takes the current pen colour; its own intrinsic size is penThickShow dp, but
            // the 25dp ring sets the thumb size, so at level 1 the dot spans about 25 − 2·11 = 3dp
            // and at level 8 about 25 − 2·3 = 19dp.
            PaintDrawable paintDrawable2 = new PaintDrawable(handWriterView.getPenColor());
            paintDrawable2.setCornerRadius(360);
            paintDrawable2.setIntrinsicWidth(DensityUtil.dip2px(mContext, penThickShow));
            paintDrawable2.setIntrinsicHeight(DensityUtil.dip2px(mContext, penThickShow));
            array[2] = paintDrawable2;

            // A new LayerDrawable is built over the shared array each time, so the replaced
            // array[2] takes effect.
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
            // On release the thumb snaps to the start of its level; released at progress 50, level
            // 4 puts it at (4 − 1)·14 = 42, which maps back to level 4.
            seekBar.setProgress((penThickShow - 1) * 14);
            // Each case sets penSizePostion to penThickShow − 1 and applies that thickness;
            // saveSetting later persists the index.
            switch (penThickShow) {
                case 1:
                    penSizePostion = 0;
                    setPenThickness(penSizes[0]);
                    break;
                case 2:
                    penSizePostion = 1;
                    setPenThickness(penSizes[1]);
                    break;
                case 3:
                    penSizePostion = 2;
                    setPenThickness(penSizes[2]);
                    break;
                case 4:
                    penSizePostion = 3;
                    setPenThickness(penSizes[3]);
                    break;
                case 5:
                    penSizePostion = 4;
                    setPenThickness(penSizes[4]);
                    break;
                case 6:
                    penSizePostion = 5;
                    setPenThickness(penSizes[5]);
                    break;
                case 7:
                    penSizePostion = 6;
                    setPenThickness(penSizes[6]);
                    break;
                case 8:
                    penSizePostion = 7;
                    setPenThickness(penSizes[7]);
                    break;
            }
        }
    };

    /**
     * Highlights the icon whose colour exactly matches the pen; for any other colour the icons are
     * left unchanged.
     */
    private void setImage() {//设置颜色图片
        if (handWriterView.getPenColor() == getResources().getColor(R.color.pen_black_new)) {
            imgBlack.setImageResource(R.mipmap.icon_addsign_black_selected);
            imgRed.setImageResource(R.mipmap.icon_addsign_red_normal);
            imgBlue.setImageResource(R.mipmap.icon_addsign_blue_normal);
            imgGray.setImageResource(R.mipmap.icon_addsign_gray_normal);
        } else if (handWriterView.getPenColor() == getResources().getColor(R.color.pen_red_new)) {
            imgBlack.setImageResource(R.mipmap.icon_addsign_black_normal);
            imgRed.setImageResource(R.mipmap.icon_addsign_red_selected);
            imgBlue.setImageResource(R.mipmap.icon_addsign_blue_normal);
            imgGray.setImageResource(R.mipmap.icon_addsign_gray_normal);
        } else if (handWriterView.getPenColor() == getResources().getColor(R.color.pen_blue_new)) {
            imgBlack.setImageResource(R.mipmap.icon_addsign_black_normal);
            imgRed.setImageResource(R.mipmap.icon_addsign_red_normal);
            imgBlue.setImageResource(R.mipmap.icon_addsign_blue_selected);
            imgGray.setImageResource(R.mipmap.icon_addsign_gray_normal);
        } else if (handWriterView.getPenColor() == getResources().getColor(R.color.pen_gray_new)) {
            imgBlack.setImageResource(R.mipmap.icon_addsign_black_normal);
            imgRed.setImageResource(R.mipmap.icon_addsign_red_normal);
            imgBlue.setImageResource(R.mipmap.icon_addsign_blue_normal);
            imgGray.setImageResource(R.mipmap.icon_addsign_gray_selected);
        }
    }


    /**
     * Shows all four colour icons unselected, used when the eraser is picked.
     */
    private void cancelSetPen() {//设置颜色图片
        imgBlack.setImageResource(R.mipmap.icon_addsign_black_normal);
        imgRed.setImageResource(R.mipmap.icon_addsign_red_normal);
        imgBlue.setImageResource(R.mipmap.icon_addsign_blue_normal);
        imgGray.setImageResource(R.mipmap.icon_addsign_gray_normal);
    }

    private int popWindowWidth;

    /**
     * The popup is built and measured only on first use; the measured height is kept to place it
     * above the thickness button.
     */
    private void showMoreWindow() {
        if (penSettingWindow == null) {
            View view = LayoutInflater.from(mContext).inflate(R.layout.pop_addsign_pensetting, null);
            tvPenThick = (TextView) view.findViewById(R.id.tv_pop_pen_size);
            penThickSeekBar = (SeekBar) view.findViewById(R.id.seekbar_pop_pensize);
            penSettingWindow = new PopupWindow(view, DensityUtil.dip2px(mContext, 280), ViewGroup.LayoutParams.WRAP_CONTENT);

            penThickSeekBar.setOnSeekBarChangeListener(onSeekBarChangeListener);

            view.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                    View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
            popWindowHeight = view.getMeasuredHeight();
            popWindowWidth = view.getMeasuredWidth();
        }
        // Float equality works because thicknesses are only ever set from penSizes in this class;
        // if none match, the label, progress and size keep their previous values.
        float current = handWriterView.getPenThickness();
        if (current == penSizes[0]) {
            tvPenThick.setText("1");
            penThickSeekBar.setProgress(14 * 0);
            size = DensityUtil.dip2px(mContext, 11);
        } else if (current == penSizes[1]) {
            tvPenThick.setText("2");
            penThickSeekBar.setProgress(14 * 1);
            size = DensityUtil.dip2px(mContext, 9);
        } else if (current == penSizes[2]) {
            tvPenThick.setText("3");
            penThickSeekBar.setProgress(14 * 2);
            size = DensityUtil.dip2px(mContext, 8);
        } else if (current == penSizes[3]) {
            tvPenThick.setText("4");
            penThickSeekBar.setProgress(14 * 3);
            size = DensityUtil.dip2px(mContext, 7);
        } else if (current == penSizes[4]) {
            tvPenThick.setText("5");
            penThickSeekBar.setProgress(14 * 4);
            size = DensityUtil.dip2px(mContext, 6);
        } else if (current == penSizes[5]) {
            tvPenThick.setText("6");
            penThickSeekBar.setProgress(14 * 5);
            size = DensityUtil.dip2px(mContext, 5);
        } else if (current == penSizes[6]) {
            tvPenThick.setText("7");
            penThickSeekBar.setProgress(14 * 6);
            size = DensityUtil.dip2px(mContext, 4);
        } else if (current == penSizes[7]) {
            tvPenThick.setText("8");
            penThickSeekBar.setProgress(14 * 7);
            size = DensityUtil.dip2px(mContext, 3);
        }
        // penThickShow is only updated by onProgressChanged, which setProgress above triggers only
        // when the progress actually changes.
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

        // Places the popup to the left of the button by the button's own width, and above it by
        // the popup's measured height.
        if (!penSettingWindow.isShowing()) {
            int[] position = new int[2];
            imgPenThickness.getLocationOnScreen(position);
            int w = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
            int h = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
            imgPenThickness.measure(w, h);
            penSettingWindow.showAtLocation(imgPenThickness, Gravity.NO_GRAVITY, position[0] - imgPenThickness.getMeasuredWidth(), position[1] - popWindowHeight);
        }
    }

    private void getViewHeight() {
        // Posting to the view defers the measurement until after layout; the visible frame's top
        // is the space above the app window.
        handWriterView.post(new Runnable() {
            @Override
            public void run() {
                Rect rect = new Rect();
                getWindow().getDecorView().getWindowVisibleDisplayFrame(rect);
                if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
                    // Example: in landscape with deviceWidth 1080, rect.top 60 and 35dp = 105px,
                    // viewHeight becomes 1080 − 60 − 105 = 915.
                    viewHeight = deviceHeight - rect.top;
                } else {
                    viewHeight = deviceWidth - rect.top - BaseUtil.dip2px(AddSignActivity.this, 35);
                }
            }
        });
    }

    /**
     * Called with false from initView and with true from onParsePDFBitmap; while viewHeight is 0
     * it triggers a measurement and retries every 50ms until a height arrives.
     */
    private void parsePDFBitmap(final boolean isClear) {
        if (viewHeight == 0) {
            getViewHeight();
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    parsePDFBitmap(isClear);
                }
            }, 50);
            return;
        }
        handler.post(new Runnable() {
            @Override
            public void run() {
                WindowManager wm = getWindowManager();
                Display display = wm.getDefaultDisplay();
                int w = display.getWidth();
                int h = display.getHeight();
                // The background bitmap matches the display size, and the palm shield is sized
                // from its height.
                cachebBitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_4444);
                Page currentPage = book.getCurrentPage();//获取当前页
                // Every pass wipes the page's strokes, so a later run of this method also discards
                // the drawing.
                currentPage.clearAllStrokes();//对当前页所有画出的笔迹清除
                handWriterView.initPalmShield(cachebBitmap.getHeight(), mContext);
                // widthStandard is set only when landscape was not requested, which covers the
                // portrait layout.
                if (getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
                    handWriterView.widthStandard = true;
                }
                handWriterView.setPage(currentPage);
                handWriterView.setInitBackground(cachebBitmap, mContext);

                handWriterView.getPage().getPDFBackground().setViewHeight(viewHeight);
                // A clear pass empties the view at once; the first pass instead refreshes it 200ms
                // later.
                if (isClear) {
                    System.out.println("走这边的清空了");
                    handWriterView.clear();
                } else {
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            handWriterView.refresh();
                        }
                    }, 200);
                }
                handWriterView.startInput();
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Re-syncs the colour icons with the pen on each resume, since the initial colour may come
        // from preferences or brush options.
        setImage();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.img_addsign_penthickness) {
            //选择粗细
            tvEraser.setImageResource(R.mipmap.icon_addsign_eraser_normal);
            handWriterView.setToolType(Graphics.Tool.FOUNTAINPEN);
            showMoreWindow();
        } else if (id == R.id.img_addsign_black) {
            //黑色
            tvEraser.setImageResource(R.mipmap.icon_addsign_eraser_normal);
            handWriterView.setToolType(Graphics.Tool.FOUNTAINPEN);
            setPenColor(getResources().getColor(R.color.pen_black_new));
            setImage();
        } else if (id == R.id.img_addsign_gray) {
            //灰色
            tvEraser.setImageResource(R.mipmap.icon_addsign_eraser_normal);
            handWriterView.setToolType(Graphics.Tool.FOUNTAINPEN);
            setPenColor(getResources().getColor(R.color.pen_gray_new));
            setImage();
        } else if (id == R.id.img_addsign_red) {
            //红色
            tvEraser.setImageResource(R.mipmap.icon_addsign_eraser_normal);
            handWriterView.setToolType(Graphics.Tool.FOUNTAINPEN);
            setPenColor(getResources().getColor(R.color.pen_red_new));
            setImage();
        } else if (id == R.id.img_addsign_blue) {
            //蓝色
            tvEraser.setImageResource(R.mipmap.icon_addsign_eraser_normal);
            handWriterView.setToolType(Graphics.Tool.FOUNTAINPEN);
            setPenColor(getResources().getColor(R.color.pen_blue_new));
            setImage();
        } else if (id == R.id.img_addsign_close) {
            //取消
            saveSetting();
            Intent intent = new Intent();
            intent.putExtra(EXTRA_UUID, imgUuid.toString());
            setResult(RESULT_CANCELED, intent);
            finish();
        } else if (id == R.id.img_addsign_save) {
            //保存
            if (book.getCurrentPage().isEmpty()) {
                Toast.makeText(mContext, "您未书写任何内容", Toast.LENGTH_SHORT).show();
            } else {
                //签名文件夹路径创建

                final String path = Constant.addSignPath;
                File savePath = new File(path);
                //判断有无 如果没有就创建
                if (!savePath.exists()) {
                    savePath.mkdirs();
                }
                // The screenshot is taken here on the main thread, because it reads the window's
                // drawing cache; the worker thread only receives the resulting bitmap.
                saveSetting();
                final Bitmap bitmap = takeScreenShot();
                Tip.showLoadDialog(mContext, "正在保存签名...");
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            // Everything below runs off the main thread and reports back only
                            // through mHandler messages.
                            LinkedList<Stroke> strokeList = book.getCurrentPage().getStrokeList(); //获取整个书页的所有画出的笔迹

                            Map<Integer, List<GraphicsLine>> map = new HashMap<>();
                            List<Float> xList = new ArrayList<>();
                            List<Float> yList = new ArrayList<>();
                            // Map keys are stroke indexes; strokes without Bezier points are left
                            // out.
                            for (int j = 0; j < strokeList.size(); j++) {
                                Stroke s = strokeList.get(j);
                                if (s.getBezierPoints() != null) {
                                    map.put(j, s.getBezierPoints());//获取笔迹中的贝塞尔点
                                }
                            }
                            // If no stroke had Bezier points, nothing is written and ERROR is
                            // reported.
                            if (map.isEmpty()) {
                                Message message = new Message();
                                message.what = ERROR;
                                mHandler.sendMessage(message);
                                return;
                            }
                            for (List<GraphicsLine> glList : map.values()) {//获取笔画的集合
                                for (GraphicsLine gl : glList) {//获取笔画
                                    LinkedList<GraphicsControlPoint.ControlPoint> mControlPoints = gl.getControlPoints();//获取贝塞尔曲线的控制点
                                    for (int j = 0; j < mControlPoints.size(); j++) {
                                        xList.add(mControlPoints.get(j).x);
                                        yList.add(mControlPoints.get(j).y);
                                    }
                                }
                            }
                            // Besides returning the box, getEnvelopingRect stores its edges in
                            // xmin, xmax, ymin and ymax, which the steps below read.
                            RectF rectF = getEnvelopingRect(xList, yList);
                            float[] nearBorderPoint = new float[]{xmin, ymin};
                            // signDate is a digits-only timestamp down to milliseconds; it serves
                            // as the JSON id, the base of every file name, and the EXTRA_DATE
                            // result.
                            SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmssSSS");
                            Date curDate = new Date();
                            signDate = sdf.format(curDate);
                            JSONArray lineArray = new JSONArray();
                            for (List<GraphicsLine> glList : map.values()) {//获取笔画的集合
                                // One JSON object per stroke; its colour is taken from the last
                                // line in the stroke.
                                JSONObject jsonObject = new JSONObject();
                                int color = 0;
                                JSONArray gridArray = new JSONArray();
                                for (GraphicsLine gl : glList) {//获取笔画
                                    color = gl.getPenColor();
                                    LinkedList<GraphicsControlPoint.ControlPoint> mControlPoints = gl.getControlPoints();//获取贝塞尔曲线的控制点
                                    StringBuffer stringBuffer = new StringBuffer();
                                    for (int j = 0; j < mControlPoints.size(); j++) {
                                        // Points are stored relative to the box's top-left corner;
                                        // with xmin 100 and ymin 50, the point (120.5, 80) is
                                        // written as "(20.5,30.0)".
                                        float x = mControlPoints.get(j).x - xmin;
                                        float y = mControlPoints.get(j).y - ymin;
                                        stringBuffer.append("(" + x + "," + y + ")");
                                    }
                                    gridArray.put(stringBuffer);
                                }
                                jsonObject.put("color", BitmapUtil.toHexEncoding(color));
                                jsonObject.put("gridArray", gridArray);

                                lineArray.put(jsonObject);

                            }
                            JSONObject rootJson = new JSONObject();
                            rootJson.put("id", signDate);
                            // Box size as "width,height"; x from 100 to 300 and y from 50 to 150
                            // give "200.0,100.0".
                            rootJson.put("bornRectSize", (xmax - xmin) + "," + (ymax - ymin));
                            rootJson.put("lineArray", lineArray);


                            String textPath = path + "/" + signDate + ".txt";
                            File textFile = new File(textPath);

                            //判断文件是否存在，如果不存在就新建一个
                            if (!textFile.exists()) {
                                File textParent = new File(textFile.getParent());
                                textParent.mkdir();
                                textFile.createNewFile();
                            }

                            //写数据
                            FileOutputStream textFos = new FileOutputStream(textFile);
                            try {
                                textFos.write(rootJson.toString().getBytes());
                            } finally {
                                textFos.close();
                            }

                            // Control point coordinates are used directly as screenshot pixels and
                            // truncated to ints; cutBitmap needs the box to lie inside the
                            // screenshot.
                            Bitmap bmp = cutBitmap(bitmap, new Rect((int) rectF.left, (int) rectF.top, (int) rectF.right, (int) rectF.bottom), Bitmap.Config.ARGB_4444);
                            Bitmap newBmp = BitmapUtil.getImageToChange(bmp);

                            // saveImg receives the path without an extension plus "png", and the
                            // next lines read the file back as imgPath + ".png".
                            String imgPath = path + "/" + signDate;
                            BitmapUtil.saveImg(newBmp, imgPath, "png");
                            File sourceImgFile = new File(imgPath + ".png");
                            // The PNG is copied into the cache folder; the URI of this copy is
                            // what the caller gets back on success.
                            File saveFile = getCacheFile();
                            BaseUtil.copyFile(sourceImgFile.getAbsolutePath(), saveFile.getAbsolutePath());
                            // getImageBase64Str returns null on failure, and org.json's put with a
                            // null value removes the key instead of storing one.
                            String imgStr = getImageBase64Str(imgPath + ".png");
                            rootJson.put("signSnap", imgStr);

                            // This second file shares its base name with the PNG but has no
                            // extension, and holds the JSON plus signSnap.
                            String jsPath = path + "/" + signDate;
                            File jsFile = new File(jsPath);

                            //判断文件是否存在，如果不存在就新建一个
                            if (!jsFile.exists()) {
                                File jsParent = new File(jsFile.getParent());
                                jsParent.mkdir();
                                jsFile.createNewFile();
                            }

                            //写数据
                            FileOutputStream jsFos = new FileOutputStream(jsFile);
                            try {
                                jsFos.write(rootJson.toString().getBytes());
                            } finally {
                                jsFos.close();
                            }
                            bitmap.recycle();
                            bmp.recycle();
                            newBmp.recycle();

                            // The broadcast action name comes from a string resource; its signSnap
                            // extra carries the path of the snapshot JSON file, not the encoded
                            // image.
                            Intent newIntent = new Intent(getResources().getString(R.string.upload_sign_data));
                            newIntent.putExtra("imgPath", imgPath + ".png");
                            newIntent.putExtra("textPath", textPath);
                            newIntent.putExtra("date", signDate);
                            newIntent.putExtra("signSnap", jsPath);
                            LocalBroadcastManager.getInstance(mContext).sendBroadcast(newIntent);
                            Message message = new Message();
                            message.what = REQUSET_SUCCESS;
                            // Success carries the cache file's URI as a string for mHandler to put
                            // into the result.
                            message.obj = Uri.fromFile(saveFile).toString();
                            mHandler.sendMessage(message);
                        } catch (IOException e) {
                            Message message = new Message();
                            message.what = ERROR;
                            mHandler.sendMessage(message);
                        } catch (JSONException e) {
                            Message message = new Message();
                            message.what = ERROR;
                            mHandler.sendMessage(message);
                        }
                    }
                }).start();
            }
        } else if (id == R.id.tv_addsign_clear) {
            //清除
            handWriterView.canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);

            handWriterView.clear();
        } else if (id == R.id.tv_addsign_eraser) {
            //橡皮
            tvEraser.setImageResource(R.mipmap.icon_addsign_eraser_selected);
            // Selecting the eraser unhighlights every colour, so no colour appears active while
            // erasing.
            cancelSetPen();
            handWriterView.setToolType(Graphics.Tool.ERASER);
        } else if (id == R.id.iv_rotate) {
            // Flips the saved orientation flag and requests the other orientation; onCreate reads
            // the same flag to choose the layout.
            if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
                SharedPreferencesUtil.setBooleanInfo(mContext, "sign_mode_vertical", false);
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            } else {
                SharedPreferencesUtil.setBooleanInfo(mContext, "sign_mode_vertical", true);
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            }
        }
    }

    /**
     * Reads the file into one array sized by available() and encodes it with Base64.DEFAULT, which
     * breaks lines; returns null if reading fails.
     */
    public String getImageBase64Str(String imgFilePath) {
        InputStream in = null;
        byte[] data = null;
        try {
            in = new FileInputStream(imgFilePath);
            data = new byte[in.available()];
            in.read(data);
            return Base64.encodeToString(data, Base64.DEFAULT);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return null;
    }

    /**
     * Builds the cache destination from the image UUID inside Constant.addSignCachePath, creating
     * the folder when it is missing, and marks the file to be deleted when the VM exits.
     */
    private File getCacheFile() {
        final String fileName = getImageFileName();
        String path = Constant.addSignCachePath;
        File cacheFolder = new File(path);
        if (!cacheFolder.exists()) {
            cacheFolder.mkdirs();
        }
        File cacheFile = new File(cacheFolder.getAbsolutePath(), fileName);
        cacheFile.deleteOnExit();
        return cacheFile;
    }

    private String getImageFileName() {
        return Util.getImageFileName(imgUuid);
    }

    /**
     * The two lists must be the same length; for points (3,9), (1,4) and (5,6) the result is
     * RectF(1,4,5,9), and that also sets xmin 1, xmax 5, ymin 4, ymax 9.
     */
    public RectF getEnvelopingRect(List<Float> xList, List<Float> yList) {

        if (xList.size() != 0 && yList.size() != 0) {
            xmin = xmax = xList.get(0);
            ymin = ymax = yList.get(0);
            for (int i = 1; i < xList.size(); i++) {
                float x = xList.get(i);
                float y = yList.get(i);
                xmin = Math.min(xmin, x);
                xmax = Math.max(xmax, x);
                ymin = Math.min(ymin, y);
                ymax = Math.max(ymax, y);
            }
            return new RectF(xmin, ymin, xmax, ymax);
        }
        // Empty lists return null and leave the xmin, xmax, ymin and ymax fields unchanged.
        return null;
    }

    /**
     * Copies the source region given by rect into a new bitmap of the same size. rect must lie in
     * the source. A zero width or height is raised to 1, because Bitmap.createBitmap rejects zero
     * sizes.
     */
    public static Bitmap cutBitmap(Bitmap bitmap, Rect rect, Bitmap.Config localConfig) {
        int w = Math.max(1, rect.width());
        int h = Math.max(1, rect.height());
        Bitmap mBitmap = Bitmap.createBitmap(w, h, localConfig);
        Canvas canvas = new Canvas(mBitmap);
        // The filter adds anti-aliasing and bitmap filtering, which matter only when a zero side
        // has been raised to 1 and the copy is scaled.
        canvas.setDrawFilter(new PaintFlagsDrawFilter(0,
                Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG));
        canvas.drawBitmap(bitmap, rect, new Rect(0, 0, w, h), null);
        return mBitmap;
    }

    /**
     * Must run on the main thread; it copies the handWriterView-sized region out of the decor
     * view's drawing cache.
     */
    private Bitmap takeScreenShot() {
        View view = getWindow().getDecorView();
        view.setDrawingCacheEnabled(true);
        view.buildDrawingCache();
        Bitmap bitmap = view.getDrawingCache();

        Rect rect = new Rect();
        getWindow().getDecorView().getWindowVisibleDisplayFrame(rect);

        int statusBarHeight = rect.top;
        int width = getWindowManager().getDefaultDisplay().getWidth();
        int height = getWindowManager().getDefaultDisplay().getHeight();
        // The crop starts at x 0 and y = title bar height + half the visible frame's top; with a
        // 150px bar and a top of 60px it starts at y 180.
        Bitmap screenShot = Bitmap.createBitmap(bitmap, 0, titleParams.height + statusBarHeight / 2, handWriterView.getWidth(), handWriterView.getHeight());

        // The drawing cache is dropped once the crop exists, so the returned bitmap is what the
        // save thread uses.
        view.destroyDrawingCache();
        view.setDrawingCacheEnabled(false);
        return screenShot;
    }

    /**
     * Bounding box of the last save, written and then read on the save thread.
     */
    private float xmin, xmax, ymin, ymax;
    /**
     * Created when the activity is built, so it runs on the main thread; each message first closes
     * the loading dialog.
     */
    private Handler mHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            Tip.closeLoadDialog();
            if (msg.what == REQUSET_SUCCESS) {
                String fileUri = (String) msg.obj;
                Intent data = new Intent();
                data.putExtra(EXTRA_FILE_URI, fileUri);
                data.putExtra(EXTRA_UUID, imgUuid.toString());
                data.putExtra(EXTRA_DATE, signDate);
                setResult(RESULT_OK, data);
                finish();
            } else if (msg.what == REQUEST_FAILED) {
                Toast.makeText(mContext, "非常抱歉，最多只能保存100个签名", Toast.LENGTH_SHORT).show();
                Intent data = new Intent();
                setResult(RESULT_OK, data);
                finish();
            } else if (msg.what == ERROR) {
                Toast.makeText(mContext, "签名保存失败", Toast.LENGTH_SHORT).show();
                Intent data = new Intent();
                setResult(RESULT_OK, data);
                finish();
            }

        }

    };
    /**
     * Set on the save thread before the success message is posted, then read by mHandler for
     * EXTRA_DATE.
     */
    private String signDate;

    /**
     * Stores the pen colour and thickness index under the same keys initView reads; commit writes
     * them synchronously, and exceptions are swallowed so leaving the screen never fails here.
     */
    private void saveSetting() {
        try {
            SharedPreferences preferences = PreferenceManager
                    .getDefaultSharedPreferences(this);
            SharedPreferences.Editor editor = preferences.edit();

            if (handWriterView.getToolType() == null || handWriterView == null) {
                return;
            }


            editor.putInt("pencolor", handWriterView.getPenColor());
            editor.putInt("penposition", penSizePostion);

            editor.commit();
        } catch (Exception e) {
        }
    }

    /**
     * The first graphic hides the overlay and the rotate button, so orientation is fixed once
     * drawing starts, and enables Clear.
     */
    @Override
    public void add(Page page, Graphics g) {
        if (llZhezhao.getVisibility() == View.VISIBLE) {
            ivRotate.setVisibility(View.GONE);
            llZhezhao.setVisibility(View.GONE);
        }
        tvClear.setEnabled(true);
        System.out.println("走addsign里面的添加数据了");
        handWriterView.add(g);
    }

    @Override
    public void add(Page page, int position) {

    }

    @Override
    public void remove(Page page, Graphics g) {
        handWriterView.remove(g);
    }

    @Override
    public void remove(Page page, int position) {

    }

    /**
     * When strokes belong to another page, that page must already be in the book, or the JUnit
     * assertion throws before the book switches to it.
     */
    @Override
    public void add(Page page, LinkedList<Stroke> strokes) {
        if (page != handWriterView.getPage()) {
            Assert.assertTrue("page not in book", book.getPages().contains(page));
            book.setCurrentPage(page);
        }
        handWriterView.add(strokes);
    }

    /**
     * Any batch removal brings back the overlay and the rotate button and disables Clear, whether
     * or not strokes remain.
     */
    @Override
    public void remove(Page page, LinkedList<Stroke> strokes) {
        ivRotate.setVisibility(View.VISIBLE);
        tvClear.setEnabled(false);
        llZhezhao.setVisibility(View.VISIBLE);
        handWriterView.remove(strokes);
    }

    /**
     * This callback and the ones below it, up to overlayViewTouch, do nothing here; the two page
     * callbacks always return false.
     */
    @Override
    public void onStrokeFinishedListener() {
    }

    @Override
    public void onShowTextViewListener(GraphicsEditText info) {
    }

    @Override
    public void onEditTextListener(GraphicsEditText info) {
    }

    @Override
    public void onEditImageListener(GraphicsImage info) {

    }

    @Override
    public boolean onPrePage(float velocityX) {
        return false;
    }

    @Override
    public boolean onNextPage(float velocityX) {
        return false;
    }

    @Override
    public void onPickImageListener(final GraphicsImage selGraphImg) {
    }

    @Override
    public void onGraphicsChanged(int position, boolean b) {
    }

    @Override
    public void onShowGrahicsToolBar(GraphicsControlPoint info) {
    }

    @Override
    public void onPickAreaListener(GraphicsSignArea graphicsSinArea) {
    }

    @Override
    public void onSingleClick() {
    }

    @Override
    public void overlayViewTouch(MotionEvent event) {
    }

    /**
     * The view's size and speed arguments are ignored; the page is always rebuilt and cleared.
     */
    @Override
    public void onParsePDFBitmap(int w, int h, float speed, boolean init) {
        parsePDFBitmap(true);
    }

    /**
     * Back saves settings and returns RESULT_OK with only the image UUID, so the caller can tell
     * it apart from a save by the missing EXTRA_FILE_URI.
     */
    @Override
    public void onBackPressed() {
        saveSetting();
        Intent intent = new Intent();
        intent.putExtra(EXTRA_UUID, imgUuid.toString());
        setResult(RESULT_OK, intent);
        finish();
    }

    @Override
    public void finish() {
        // Every exit path calls finish, so the background bitmap is recycled whether the user
        // saves, closes or goes back.
        if (cachebBitmap != null) {
            cachebBitmap.recycle();
            cachebBitmap = null;
        }
        System.gc();
        super.finish();
    }
}
