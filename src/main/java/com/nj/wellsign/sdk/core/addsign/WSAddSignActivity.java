/*
 * Runs a full-screen pad on which the user draws a signature, and uploads it as a template. Pen
 * colour, pen thickness, eraser, undo, clear and a portrait/landscape switch are driven from two
 * toolbars and a popup. onCreate picks the layout from the saved orientation flag. It must call
 * initDocument before initViews, because initViews and the initPage it starts read the book
 * session, the UI handler and the thickness table that initDocument prepares. The singleton
 * UndoManager is shared with the HandWriterView: edits flow into it, and undo or redo comes back
 * through the add/remove callbacks, which show or hide the empty-page cover. Saving captures the
 * pad on the UI thread, then builds the JSON with offset point strings and a cropped PNG snapshot
 * on a worker thread, uploads it, and reports back through resultHandler.
 */
package com.nj.wellsign.sdk.core.addsign;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.PaintDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.MeasureSpec;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.SeekBar.OnSeekBarChangeListener;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.alibaba.fastjson.JSON;
import com.nj.wellsign.sdk.core.R;
import com.nj.wellsign.sdk.core.Util.AppConfig;
import com.nj.wellsign.sdk.core.Util.BitmapUtils;
import com.nj.wellsign.sdk.core.Util.ContextHelper;
import com.nj.wellsign.sdk.core.Util.DensityUtil;
import com.nj.wellsign.sdk.core.Util.DisplayUtils;
import com.nj.wellsign.sdk.core.Util.SignUploader;
import com.nj.wellsign.young.wellsignsdk.Util.Tip;
import com.nj.wellsign.sdk.core.bean.ReturnObject;
import com.nj.wellsign.young.wellsignsdk.entrance.BrushOptions;
import com.nj.wellsign.sdk.core.entrance.WellSign;
import com.nj.wellsign.sdk.quill.BaseStroke;
import com.nj.wellsign.sdk.quill.CurveLine;
import com.nj.wellsign.sdk.quill.EditorEventListener;
import com.nj.wellsign.sdk.quill.FountainPenStroke;
import com.nj.wellsign.sdk.quill.HandWriterView;
import com.nj.wellsign.sdk.quill.ImageItem2;
import com.nj.wellsign.sdk.quill.RectOvalShape;
import com.nj.wellsign.sdk.quill.RotatableSelection;
import com.nj.wellsign.sdk.quill.ShapeCollectionListener;
import com.nj.wellsign.sdk.quill.SignPage;
import com.nj.wellsign.sdk.quill.StatusListener;
import com.nj.wellsign.sdk.quill.TextAnnotation;
import com.nj.wellsign.sdk.quill.book.session.BookSession;
import com.nj.wellsign.sdk.quill.book.session.ContextHolder;
import com.nj.wellsign.sdk.quill.book.session.undo.UndoManager;
import com.nj.wellsign.sdk.quill.pen.StylusDetector;
import sdk.net.http.client.request.callback.ResponseCallback;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import junit.framework.Assert;

import okhttp3.Call;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/***
 * 签名的主类
 */
public class WSAddSignActivity extends AppCompatActivity implements View.OnClickListener, ShapeCollectionListener, EditorEventListener {

    /**
     * Message.what codes that resultHandler tells apart; they only need to differ from each other.
     */
    private static int SAVE_SUCCESS_WHAT = 4;
    private static int SAVE_FAILURE_WHAT = 0;

    /**
     * 上下两条工具栏的布局
     **/
    private RelativeLayout.LayoutParams topBarParams;
    /**
     * Read in initViews from the ll_set_bar layout; its height is used to place the pen popup just
     * above the bottom bar.
     */
    private RelativeLayout.LayoutParams bottomBarParams;

    /**
     * 签名笔迹的边界
     **/
    private float boundLeft, boundTop, boundRight, boundBottom;

    /**
     * Set on the save thread to the current time formatted from year down to milliseconds, and
     * written as the "id" of the uploaded JSON.
     */
    private String signId;
    /**
     * Created in initDocument and handed the book session's UUID string and an "addsign" tag.
     */
    private StatusListener signSession;

    /**
     * 书写标记的滑块样式
     **/
    private Drawable[] thicknessDrawables = new Drawable[3];
    /**
     * Process-wide singleton: handWriter records edits into it, and this activity registers as its
     * listener so that undo or redo arrives through the add and remove overrides.
     */
    private UndoManager undoManager = UndoManager.getInstance();
    /**
     * Pixel inset of the coloured inner layer of the seek bar thumb. Higher levels get smaller
     * insets, so the dot grows: level 1 uses 11 dp and level 10 uses 1 dp.
     */
    private int thumbInset = 1;
    /**
     * 画笔粗细弹出框的布局对象
     **/
    private PopupWindow penSettingPopup;

    /**
     * 弹出框测量后的宽高
     **/
    private int popupHeight, popupWidth;

    //笔迹粗细数组  由细到粗排序
    private float[] penThicknesses = new float[]{4.0f, 6.0f, 10.5f, 18f, 25.5f, 33.0f, 40.5f, 48.0f, 50.2f, 53.5f};

    /**
     * Index 0..9 into penThicknesses, saved under "penposition" and restored in initViews.
     */
    private int penThicknessIndex = 0;

    /**
     * Looked up only when the popup is first inflated, so these stay null until
     * showPenSettingPopup has run once.
     */
    private RadioButton radioBlack, radioGray, radioRed, radioBlue, radioViolet, radioGreen, radioOrange;

    /**
     * Brush options from WellSign; when present they take precedence over the saved gear and
     * colour in initViews.
     */
    private BrushOptions brushOptions;

    /**
     * Overlay that is visible while the page holds no strokes; the first added stroke hides it,
     * and a removal or an undo that empties the page shows it again.
     */
    private LinearLayout coverLayout;

    /**
     * 上下文context对象
     **/
    private Context context;

    /**
     * 屏幕大小的参数
     **/
    private int screenHeight, screenWidth;


    /**
     * 整个activity的根布局
     **/
    private RelativeLayout rootLayout;

    /**
     * 顶部工具条各个对象
     **/
    private ImageView rotateButton;
    /**
     * Top toolbar; its layout params become topBarParams, whose height captureScreen skips over.
     */
    private RelativeLayout rotateSwitchLayout;
    private ImageView clearButton, undoButton;

    /**
     * 底部工具条各个对象
     **/
    private ImageView eraserButton, penThicknessButton, closeButton, saveButton;
    /**
     * Round swatch showing the active pen colour, repainted whenever a colour is picked.
     */
    private View colorCircleView;
    /**
     * 画板的屏幕对象
     **/
    private HandWriterView handWriter;

    /**
     * 多页板书
     **/
    private BookSession document;

    /**
     * UUID of the book session, passed to signSession in initDocument.
     */
    private UUID sessionUuid;

    /*** 画笔当前的相关参数 ***/
    private int penColor;

    /**
     * Seek level 1..10, computed as progress / 10 + 1; updateThumb also uses it as the dp size of
     * the coloured dot.
     */
    private int thicknessLevel;

    /**
     * Created on the main thread in initDocument; initPage uses it to post its own setup and its
     * retries.
     */
    private Handler uiHandler;
    //当前笔迹的宽度

    private SeekBar thicknessSeekBar;

    /**
     * Label in the popup that shows the level number from 1 to 10.
     */
    private TextView thicknessText;

    /**
     * Vertical offset for the page image layer; 0 means not measured yet, and initPage keeps
     * retrying until computeSignOffset sets it.
     */
    private int palmOffsetY;

    /**
     * Blank ARGB_4444 bitmap the size of the display, created in initPage as the pad background
     * and recycled in finish.
     */
    private Bitmap screenBitmap;

    /**
     * Undo-manager callback when a single stroke is put back on the pad. On the first content it
     * hides the cover and the rotate button, so the orientation cannot be switched once writing
     * has begun.
     */
    @Override
    public void add(SignPage signPage, BaseStroke baseStroke) {
        if (coverLayout.getVisibility() == View.VISIBLE) {
            rotateButton.setVisibility(View.GONE);
            coverLayout.setVisibility(View.GONE);
        }
        System.out.println("走addsign里面的添加数据了");
        handWriter.add(baseStroke);
    }

    /**
     * Callback for a group of strokes. If they belong to a page other than the one shown, that
     * page must be part of the book (the assertion throws otherwise) and becomes current before
     * the strokes are drawn.
     */
    @Override
    public void add(SignPage signPage, LinkedList<FountainPenStroke> fountainPenStrokes) {
        if (signPage != handWriter.getPage()) {
            Assert.assertTrue("page not in book", document.getPages().contains(signPage));
            document.setCurrentPage(signPage);
        }
        handWriter.add(fountainPenStrokes);
    }

    @Override
    public void add(SignPage signPage, int i) {

    }

    /**
     * Any touch on the activity window first closes the pen popup, then dispatches as usual, so a
     * tap on the pad both dismisses the popup and reaches the pad.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (penSettingPopup != null && penSettingPopup.isShowing()) {
            penSettingPopup.dismiss();
        }
        return super.dispatchTouchEvent(ev);
    }

    /**
     * Frees the background bitmap before the activity goes away; nulling it lets a second finish
     * call skip the recycle.
     */
    @Override
    public void finish() {
        if (null != screenBitmap) {
            screenBitmap.recycle();
            screenBitmap = null;
        }
        System.gc();
        super.finish();
    }

    /**
     * Back saves the pen colour and thickness just as the close button does.
     */
    @Override
    public void onBackPressed() {
        savePenPreferences();
        finish();
    }

    /**
     * One handler for every toolbar button, chosen by view id.
     */
    @Override
    public void onClick(View v) {
        int id = v.getId();
        // Opening the thickness popup also leaves eraser mode: the eraser icon is reset and the
        // tool goes back to the fountain pen.
        if (id == R.id.img_addsign_penthickness) {
            eraserButton.setImageResource(R.mipmap.icon_addsign_eraser_normal);
            handWriter.setToolType(BaseStroke.ElementConfig.FOUNTAINPEN);
            handWriter.isEraseMode = false;
            showPenSettingPopup();
        } else if (id == R.id.img_addsign_close) {
            savePenPreferences();
            finish();
        } else if (id == R.id.img_addsign_save) {
            // ------------------手势信息-----------------------------
            if (document.getCurrentPage().isEmpty()) {
                // Saving an empty page stops here with a toast; no upload or dialog is started.
                Toast.makeText(context, "您未书写任何内容", Toast.LENGTH_SHORT).show();
                return;
            }
            // Makes sure the directory configured in AppConfig exists, creating any missing
            // parents.
            File folder = new File(AppConfig.signDir);
            if (!folder.exists()) {
                folder.mkdirs();
            }

            // Pen settings are stored before the slow save path begins, so they persist even
            // though both save outcomes end by finishing.
            savePenPreferences();
            // The screenshot reads the decor view's drawing cache, so it is taken here on the UI
            // thread before the worker starts; it is final so the runnable can use it.
            final Bitmap screenShot = captureScreen();
            // Modal loading dialog; resultHandler closes it for every outcome.
            Tip.showLoadDialog(context, "正在保存签名...");
            // Building the JSON, cropping the captured image and uploading all run off the UI thread.
            // Every outcome goes back through resultHandler, which closes the loading dialog.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        // Only the current page is saved.
                        LinkedList<FountainPenStroke> fountainPenStrokes = document.getCurrentPage().getStrokes();

                        // Curves are keyed by stroke index. Strokes whose buildCurves returns null
                        // are left out, so the keys can have gaps.
                        Map<Integer, List<CurveLine>> allCurves = new HashMap<Integer, List<CurveLine>>();
                        List<Float> x = new ArrayList<Float>();
                        List<Float> y = new ArrayList<Float>();

                        for (int i = 0; i < fountainPenStrokes.size(); i++) {
                            List<CurveLine> cs = fountainPenStrokes.get(i).buildCurves();
                            if (cs != null) {
                                allCurves.put(i, cs);
                            }
                        }
                        // If no stroke produced curves, the save is reported as failed and nothing
                        // is uploaded.
                        if (allCurves.isEmpty()) {
                            Message msg = new Message();
                            msg.what = SAVE_FAILURE_WHAT;
                            resultHandler.sendMessage(msg);
                            return;
                        }
                        // Gathers every point of every curve into two parallel lists, used only to
                        // find the bounding box.
                        Iterator<List<CurveLine>> it = allCurves.values().iterator();
                        while (it.hasNext()) {
                            List<CurveLine> curveLines = it.next();
                            for (CurveLine c : curveLines) {
                                LinkedList<RotatableSelection.CornerPoint> points = c.getPoints();
                                for (int i = 0; i < points.size(); i++) {
                                    x.add(points.get(i).posX);
                                    y.add(points.get(i).posY);
                                }
                            }
                        }
                        // Besides returning the box, computeBounds sets
                        // boundLeft/Top/Right/Bottom, which the point offsets and bornRectSize
                        // below read. For points (10,20) and (50,5) the box is left 10, top 5,
                        // right 50, bottom 20.
                        RectF rectF = computeBounds(x, y);
                        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmssSSS");
                        Date date = new Date();
                        signId = sdf.format(date);

                        // One JSON object per stroke, holding a colour and a gridArray with one
                        // point string per curve.
                        JSONArray jsonArray = new JSONArray();
                        for (List<CurveLine> line : allCurves.values()) {
                            JSONObject objectGrid = new JSONObject();

                            // Each curve overwrites this, so the stroke takes the colour of its
                            // last curve.
                            int pColor = 0;
                            JSONArray gridArray = new JSONArray();

                            Iterator<CurveLine> iterator = line.iterator();
                            while (iterator.hasNext()) {
                                CurveLine curveLine = iterator.next();

                                pColor = curveLine.getColor();
                                LinkedList<RotatableSelection.CornerPoint> points = curveLine.getPoints();
                                // Curve points become "(x,y)(x,y)…", shifted so the box's top-left
                                // is the origin. With boundLeft 10 and boundTop 5, the point
                                // (30,25) is written as "(20.0,20.0)".
                                StringBuffer points1 = new StringBuffer();
                                for (int i = 0; i < points.size(); i++) {
                                    points1.append("(").append(points.get(i).posX - boundLeft).append(",").append(points.get(i).posY - boundTop).append(")");
                                }
                                gridArray.put(points1);
                            }
                            // The colour int is written in the hex form that
                            // BitmapUtils.colorToHex produces.
                            objectGrid.put("color", BitmapUtils.colorToHex(pColor));
                            objectGrid.put("gridArray", gridArray);
                            jsonArray.put(objectGrid);
                        }

                        JSONObject object = new JSONObject();
                        object.put("id", signId);
                        // Gives "width,height" of the box. The first subtraction runs before the
                        // concatenation; the parentheses keep the second one numeric. With the box
                        // above this is "40.0,15.0".
                        object.put("bornRectSize", boundRight - boundLeft + "," + (boundBottom - boundTop));
                        object.put("lineArray", jsonArray);

                        // The screenshot starts at the pad's top-left, so stroke coordinates map
                        // straight onto it; the float bounds are cut to int, so 10.7 becomes 10.
                        Bitmap bitmap = cropBitmap(screenShot, new Rect((int) rectF.left, (int) rectF.top, (int) rectF.right, (int) rectF.bottom), Bitmap.Config.ARGB_4444);
                        Bitmap saveBitmap = BitmapUtils.removeWhiteBackground(bitmap);
                        // The image is PNG-encoded and Base64-encoded; Bitmap.compress ignores the
                        // quality argument for PNG.
                        final String imgBs = DisplayUtils.bitmapToBase64(saveBitmap, 100, Bitmap.CompressFormat.PNG);

                        // The snapshot goes both into the JSON and, as a separate argument, to the
                        // uploader.
                        object.put("signSnap", imgBs);

                        final String signJson = object.toString();

                        // Both intermediate bitmaps are freed once the Base64 string exists; only
                        // the string is used after this.
                        saveBitmap.recycle();
                        bitmap.recycle();

                        // ----------------------将签名信息上传服务器---------------
                        SignUploader.addSignTemplate(signJson, imgBs, new ResponseCallback() {
                            @Override
                            public void onFailure(Call call, Exception e) {
                                Message message = new Message();
                                message.what = SAVE_FAILURE_WHAT;
                                resultHandler.sendMessage(message);
                            }

                            @Override
                            public void onResponse(String responseBody) {
                                Log.e("SDKO", responseBody);

                                // Success needs a response that parses to a ReturnObject with code
                                // 0. A null parse or any other code counts as failure. The JSON
                                // string travels in msg.obj.
                                ReturnObject result = JSON.parseObject(responseBody, ReturnObject.class);
                                if (result != null && result.getCode() == 0) {
                                    Message message = new Message();
                                    message.what = SAVE_SUCCESS_WHAT;
                                    message.obj = signJson;
                                    resultHandler.sendMessage(message);
                                } else {
                                    Message message = new Message();
                                    message.what = SAVE_FAILURE_WHAT;
                                    resultHandler.sendMessage(message);
                                }
                            }
                        });

                    } catch (JSONException e) {
                        Message message = new Message();
                        message.what = SAVE_FAILURE_WHAT;
                        resultHandler.sendMessage(message);
                    }
                }
            }).start();
        } else if (id == R.id.tv_addsign_clear) {
            // Wipes every pixel of the pad's canvas to transparent before handWriter.clear resets
            // its own state.
            handWriter.canvas.drawColor(0, PorterDuff.Mode.CLEAR);
            handWriter.clear();
        } else if (id == R.id.tv_addsign_eraser) {
            // Eraser mode needs both the tool type and the isEraseMode flag, and the selected icon
            // marks it in the toolbar.
            eraserButton.setImageResource(R.mipmap.icon_addsign_eraser_selected);
            handWriter.setToolType(BaseStroke.ElementConfig.ERASER);
            handWriter.isEraseMode = true;
        } else if (id == R.id.tv_undo) {
            // After an undo, the cover shows again only if the pad reports no unsaved data left on
            // the current page.
            undoManager.undo(0);

            if (handWriter.currentPageHaveUnsavedData()) {
                coverLayout.setVisibility(View.GONE);
            } else {
                coverLayout.setVisibility(View.VISIBLE);
            }
        } else if (id == R.id.iv_rotate) {
            // Stores the opposite orientation under "sign_mode_vertical" before requesting it, so
            // the onCreate that follows the recreation loads the matching layout.
            if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
                ContextHelper.putBoolean(context, "sign_mode_vertical", false);
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            } else {
                ContextHelper.putBoolean(context, "sign_mode_vertical", true);
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            }
        }
    }

    /**
     * Runs layout choice, screen size, document setup and then view setup, in that order.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.context = this;

        // With no stored flag the default is true, so the first launch is portrait with the
        // portrait layout.
        if (ContextHelper.getBoolean(this, "sign_mode_vertical", true)) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            setContentView(R.layout.activity_sdko_add_sign_union_port);
        } else {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            setContentView(R.layout.activity_sdko_add_sign_union_land);
        }

        // Sizes are read once here; computeSignOffset later uses them to derive palmOffsetY.
        screenHeight = getScreenHeight(this);
        screenWidth = getScreenWidth(this);
        // Must come first: initViews calls setPenThickness on penThicknesses and initPage, which
        // use the document, uiHandler and thumb layers set up here.
        this.initDocument();
        this.initViews();

    }

    @Override
    public void onEditImageListener(ImageItem2 imageItem2) {

    }

    @Override
    public void onEditTextListener(TextAnnotation textAnnotation) {

    }

    @Override
    public void onEraserCleanListener() {

    }

    @Override
    public void onGraphicsChanged(int i, boolean b) {

    }

    @Override
    public void onLongPressListener(float v, float v1) {

    }

    @Override
    public void onMarkPenFinishedListener() {

    }

    /**
     * Paging is not supported on this screen, so both page-turn requests are refused.
     */
    @Override
    public boolean onNextPage(float v) {
        return false;
    }

    /**
     * A page-bitmap callback rebuilds the page with its strokes cleared.
     */
    @Override
    public void onParsePDFBitmap(int i, int i1, float v, boolean b) {
        this.initPage(true);
    }

    @Override
    public void onPickAreaListener(RectOvalShape rectOvalShape) {

    }

    @Override
    public void onPickImageListener(ImageItem2 imageItem2) {

    }

    @Override
    public boolean onPrePage(float v) {
        return false;
    }

    @Override
    public void onShowGrahicsToolBar(RotatableSelection rotatableSelection) {

    }

    @Override
    public void onShowTextViewListener(TextAnnotation textAnnotation) {

    }

    @Override
    public void onSingleClick() {

    }

    @Override
    public void onStrokeFinishedListener() {

    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public void overlayViewTouch(MotionEvent e) {

    }

    @Override
    public void remove(SignPage signPage, int i) {

    }

    /**
     * Always shows the cover and rotate button again, then removes the strokes from the pad.
     */
    @Override
    public void remove(SignPage signPage, LinkedList<FountainPenStroke> fountainPenStrokes) {
        rotateButton.setVisibility(View.VISIBLE);
        coverLayout.setVisibility(View.VISIBLE);
        handWriter.remove(fountainPenStrokes);
    }

    /**
     * Single-stroke removal only updates the pad; cover visibility is left unchanged.
     */
    @Override
    public void remove(SignPage signPage, BaseStroke baseStroke) {
        handWriter.remove(baseStroke);
    }

    /**
     * Writes the pen colour and thickness index under "pencolor" and "penposition", which
     * initViews reads back. commit writes synchronously, and any exception is ignored so that
     * closing still goes ahead.
     */
    private void savePenPreferences() {
        try {
            SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
            Editor editor = sharedPreferences.edit();
            if (handWriter.getToolType() != null) {
                if (handWriter != null) {
                    editor.putInt("pencolor", handWriter.getPenColor());
                    editor.putInt("penposition", penThicknessIndex);
                    editor.commit();
                }
            }
        } catch (Exception e) {
        }
    }

    /**
     * Inflates the popup on first use only, then on each call syncs the colour radios and the seek
     * bar to handWriter's current pen, and shows the popup above the bottom bar if it is not
     * already showing.
     */
    private void showPenSettingPopup() {
        if (penSettingPopup == null) {
            View view = LayoutInflater.from(context).inflate(R.layout.pop_sdko_addsign_pensetting, null);
            thicknessText = (TextView) view.findViewById(R.id.tv_pop_pen_size);
            thicknessSeekBar = ((SeekBar) view.findViewById(R.id.seekbar_pop_pensize));
            radioBlack = ((RadioButton) view.findViewById(R.id.rbBlack));
            radioGray = ((RadioButton) view.findViewById(R.id.rbGray));
            radioRed = ((RadioButton) view.findViewById(R.id.rbRed));
            radioBlue = ((RadioButton) view.findViewById(R.id.rbBlue));
            radioViolet = ((RadioButton) view.findViewById(R.id.rbViolet));
            radioGreen = ((RadioButton) view.findViewById(R.id.rbGreen));
            radioOrange = ((RadioButton) view.findViewById(R.id.rbOrange));
            radioBlack.setOnClickListener(colorClickListener);
            radioGray.setOnClickListener(colorClickListener);
            radioRed.setOnClickListener(colorClickListener);
            radioBlue.setOnClickListener(colorClickListener);
            radioViolet.setOnClickListener(colorClickListener);
            radioGreen.setOnClickListener(colorClickListener);
            radioOrange.setOnClickListener(colorClickListener);
            // Fixed 270 dp wide and as tall as its content.
            penSettingPopup = new PopupWindow(view, DensityUtil.dip2px(context, 270.0F), LayoutParams.WRAP_CONTENT);
            thicknessSeekBar.setOnSeekBarChangeListener(thicknessChangeListener);
            // measure(0,0) passes UNSPECIFIED specs, which yields the natural size used below to
            // place the popup.
            view.measure(0, 0);
            popupHeight = view.getMeasuredHeight();// 获取测量后的高度
            popupWidth = view.getMeasuredWidth();// 获取测量后的宽度
        }
        // Colours are compared as exact ints. A pen colour that matches none of the seven leaves
        // the radio state as it was.
        if (handWriter.getPenColor() == this.getResources().getColor(R.color.pen_black_new)) {
            radioBlack.setChecked(true);
        } else if (handWriter.getPenColor() == this.getResources().getColor(R.color.pen_red_new)) {
            radioRed.setChecked(true);
        } else if (handWriter.getPenColor() == this.getResources().getColor(R.color.pen_blue_new)) {
            radioBlue.setChecked(true);
        } else if (handWriter.getPenColor() == this.getResources().getColor(R.color.pen_gray_new)) {
            radioGray.setChecked(true);
        } else if (handWriter.getPenColor() == this.getResources().getColor(R.color.pen_orange_new)) {
            radioOrange.setChecked(true);
        } else if (handWriter.getPenColor() == this.getResources().getColor(R.color.pen_violet_new)) {
            radioViolet.setChecked(true);
        } else if (handWriter.getPenColor() == this.getResources().getColor(R.color.pen_green_new)) {
            radioGreen.setChecked(true);
        }

        // Exact float match against the table: index i gives label i+1, progress 10·i and a
        // shrinking inset. For example, 10.5 (index 2) shows "3", progress 20 and 8 dp. A
        // thickness not in the table changes none of these.
        float currentThickness = handWriter.getPenThickness();

        if (currentThickness == penThicknesses[0]) {
            thicknessText.setText("1");
            thicknessSeekBar.setProgress(0);
            thumbInset = DensityUtil.dip2px(context, 11.0f);
        } else if (currentThickness == penThicknesses[1]) {
            thicknessText.setText("2");
            thicknessSeekBar.setProgress(10);
            thumbInset = DensityUtil.dip2px(context, 9.0f);
        } else if (currentThickness == penThicknesses[2]) {
            thicknessText.setText("3");
            thicknessSeekBar.setProgress(20);
            thumbInset = DensityUtil.dip2px(context, 8.0f);
        } else if (currentThickness == penThicknesses[3]) {
            thicknessText.setText("4");
            thicknessSeekBar.setProgress(30);
            thumbInset = DensityUtil.dip2px(context, 7.0f);
        } else if (currentThickness == penThicknesses[4]) {
            thicknessText.setText("5");
            thicknessSeekBar.setProgress(40);
            thumbInset = DensityUtil.dip2px(context, 6.0f);
        } else if (currentThickness == penThicknesses[5]) {
            thicknessText.setText("6");
            thicknessSeekBar.setProgress(50);
            thumbInset = DensityUtil.dip2px(context, 5.0f);
        } else if (currentThickness == penThicknesses[6]) {
            thicknessText.setText("7");
            thicknessSeekBar.setProgress(60);
            thumbInset = DensityUtil.dip2px(context, 4.0f);
        } else if (currentThickness == penThicknesses[7]) {
            thicknessText.setText("8");
            thicknessSeekBar.setProgress(70);
            thumbInset = DensityUtil.dip2px(context, 3.0f);
        } else if (currentThickness == penThicknesses[8]) {
            thicknessText.setText("9");
            thicknessSeekBar.setProgress(80);
            thumbInset = DensityUtil.dip2px(context, 2.0f);
        } else if (currentThickness == penThicknesses[9]) {
            thicknessText.setText("10");
            thicknessSeekBar.setProgress(90);
            thumbInset = DensityUtil.dip2px(context, 1.0f);
        }

        updateThumb(thicknessSeekBar);
        if (!penSettingPopup.isShowing()) {
            int[] location = new int[2];
            // In landscape the popup is centred horizontally on the thickness button's left screen
            // edge; in both orientations its bottom sits at the top of the bottom bar.
            if (getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) { // 横屏
                penThicknessButton.getLocationOnScreen(location);
                int w = View.MeasureSpec.makeMeasureSpec(0,
                        MeasureSpec.UNSPECIFIED);
                int h = View.MeasureSpec.makeMeasureSpec(0,
                        MeasureSpec.UNSPECIFIED);
                penThicknessButton.measure(w, h);
                location[0] = location[0] - popupWidth / 2;
                location[1] = getScreenHeight(context) - bottomBarParams.height - popupHeight;
            } else { // 竖屏
                // Portrait centres the popup on screen: with a screen 1080 px wide and a popup 810
                // px wide, x is 540 − 405 = 135.
                location[0] = getScreenWidth(context) / 2 - popupWidth / 2;
                location[1] = getScreenHeight(context) - bottomBarParams.height - popupHeight;
            }

            // Lifts the popup above the content with a shadow.
            penSettingPopup.setElevation(10);
            penSettingPopup.showAtLocation(rootLayout, Gravity.NO_GRAVITY, location[0], location[1]);
        }

    }

    /**
     * Picking a colour also leaves eraser mode, repaints the swatch and radio, sets the pen
     * colour, and rebuilds the thumb so its dot uses the new colour.
     */
    OnClickListener colorClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            int checkedId = v.getId();
            eraserButton.setImageResource(R.mipmap.icon_addsign_eraser_normal);
            handWriter.setToolType(BaseStroke.ElementConfig.FOUNTAINPEN);
            handWriter.isEraseMode = false;
            if (checkedId == R.id.rbBlack) {
                PaintDrawable paintDrawable = new PaintDrawable(getResources().getColor(R.color.pen_black_new));
                paintDrawable.setCornerRadius(30);
                colorCircleView.setBackground(paintDrawable);
                radioBlack.setChecked(true);
                setPenColor(getResources().getColor(R.color.pen_black_new));
            } else if (checkedId == R.id.rbRed) {
                PaintDrawable paintDrawable = new PaintDrawable(getResources().getColor(R.color.pen_red_new));
                paintDrawable.setCornerRadius(30);
                colorCircleView.setBackground(paintDrawable);
                radioRed.setChecked(true);
                setPenColor(getResources().getColor(R.color.pen_red_new));
            } else if (checkedId == R.id.rbBlue) {
                PaintDrawable paintDrawable = new PaintDrawable(getResources().getColor(R.color.pen_blue_new));
                paintDrawable.setCornerRadius(30);
                colorCircleView.setBackground(paintDrawable);
                radioBlue.setChecked(true);
                setPenColor(getResources().getColor(R.color.pen_blue_new));
            } else if (checkedId == R.id.rbGray) {
                PaintDrawable paintDrawable = new PaintDrawable(getResources().getColor(R.color.pen_gray_new));
                paintDrawable.setCornerRadius(30);
                colorCircleView.setBackground(paintDrawable);
                radioGray.setChecked(true);
                setPenColor(getResources().getColor(R.color.pen_gray_new));
            } else if (checkedId == R.id.rbOrange) {
                PaintDrawable paintDrawable = new PaintDrawable(getResources().getColor(R.color.pen_orange_new));
                paintDrawable.setCornerRadius(30);
                colorCircleView.setBackground(paintDrawable);
                radioOrange.setChecked(true);
                setPenColor(getResources().getColor(R.color.pen_orange_new));
            } else if (checkedId == R.id.rbViolet) {
                PaintDrawable paintDrawable = new PaintDrawable(getResources().getColor(R.color.pen_violet_new));
                paintDrawable.setCornerRadius(30);
                colorCircleView.setBackground(paintDrawable);
                radioViolet.setChecked(true);
                setPenColor(getResources().getColor(R.color.pen_violet_new));
            } else if (checkedId == R.id.rbGreen) {
                PaintDrawable paintDrawable = new PaintDrawable(getResources().getColor(R.color.pen_green_new));
                paintDrawable.setCornerRadius(30);
                colorCircleView.setBackground(paintDrawable);
                radioGreen.setChecked(true);
                setPenColor(getResources().getColor(R.color.pen_green_new));
            }
            updateThumb(thicknessSeekBar);
        }
    };

    /**
     * While dragging, only the label and thumb follow the finger; the pen itself changes in
     * onStopTrackingTouch.
     */
    OnSeekBarChangeListener thicknessChangeListener = new OnSeekBarChangeListener() {
        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            // Groups progress in tens: 0–9 gives level 1, 37 gives 4, and 90–99 gives 10.
            thicknessLevel = (progress / 10) + 1;
            String tl = thicknessLevel + "";
            thicknessText.setText(tl);
            switch (thicknessLevel) {
                case 1:
                    thumbInset = DensityUtil.dip2px(context, 11.0f);
                    break;
                case 2:
                    thumbInset = DensityUtil.dip2px(context, 9.0f);
                    break;
                case 3:
                    thumbInset = DensityUtil.dip2px(context, 8.0f);
                    break;
                case 4:
                    thumbInset = DensityUtil.dip2px(context, 7.0f);
                    break;
                case 5:
                    thumbInset = DensityUtil.dip2px(context, 6.0f);
                    break;
                case 6:
                    thumbInset = DensityUtil.dip2px(context, 5.0f);
                    break;
                case 7:
                    thumbInset = DensityUtil.dip2px(context, 4.0f);
                    break;
                case 8:
                    thumbInset = DensityUtil.dip2px(context, 3.0f);
                    break;
                case 9:
                    thumbInset = DensityUtil.dip2px(context, 2.0f);
                    break;
                case 10:
                    thumbInset = DensityUtil.dip2px(context, 1.0f);
                    break;
            }
            updateThumb(seekBar);
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
            // On release the bar snaps to the start of its group (37 becomes 30) and the pen takes
            // penThicknesses[level − 1]; this index is what savePenPreferences stores.
            seekBar.setProgress((thicknessLevel - 1) * 10);
            switch (thicknessLevel) {
                case 1:
                    penThicknessIndex = 0;
                    setPenThickness(penThicknesses[0]);
                    break;
                case 2:
                    penThicknessIndex = 1;
                    setPenThickness(penThicknesses[1]);
                    break;
                case 3:
                    penThicknessIndex = 2;
                    setPenThickness(penThicknesses[2]);
                    break;
                case 4:
                    penThicknessIndex = 3;
                    setPenThickness(penThicknesses[3]);
                    break;
                case 5:
                    penThicknessIndex = 4;
                    setPenThickness(penThicknesses[4]);
                    break;
                case 6:
                    penThicknessIndex = 5;
                    setPenThickness(penThicknesses[5]);
                    break;
                case 7:
                    penThicknessIndex = 6;
                    setPenThickness(penThicknesses[6]);
                    break;
                case 8:
                    penThicknessIndex = 7;
                    setPenThickness(penThicknesses[7]);
                    break;
                case 9:
                    penThicknessIndex = 8;
                    setPenThickness(penThicknesses[8]);
                    break;
                case 10:
                    penThicknessIndex = 9;
                    setPenThickness(penThicknesses[9]);
                    break;
            }
        }
    };

    // 处理签名保存的结果
    private Handler resultHandler = new Handler() {
        // The handler is built during field initialisation on the main thread, so these run on the
        // UI thread. Both outcomes close the dialog and finish; only success sets RESULT_OK, with
        // an empty intent.
        @Override
        public void handleMessage(Message msg) {
            Tip.closeLoadDialog();
            if (msg.what == SAVE_SUCCESS_WHAT) {
                Intent intent = new Intent();
                setResult(RESULT_OK, intent);
                finish();
            } else if (msg.what == SAVE_FAILURE_WHAT) {
                Toast.makeText(context, "签名保存失败", Toast.LENGTH_SHORT).show();
                finish();
            }
        }
    };

    /**
     * Captures the window and crops a handWriter-sized area starting at x 0 and at y equal to the
     * status bar height plus the top bar height. With a 72 px status bar and a 144 px top bar, the
     * crop starts at y 216. The drawing cache is released afterwards.
     */
    private Bitmap captureScreen() {
        View cv = this.getWindow().getDecorView();
        cv.setDrawingCacheEnabled(true);
        cv.buildDrawingCache();
        Bitmap bmp = cv.getDrawingCache();

        Rect frame = new Rect();
        this.getWindow().getDecorView().getWindowVisibleDisplayFrame(frame);
        int statusBarHeight = frame.top;

        bmp = Bitmap.createBitmap(bmp, 0, statusBarHeight + topBarParams.height, handWriter.getWidth(), handWriter.getHeight());
        cv.destroyDrawingCache();
        cv.setDrawingCacheEnabled(false);

        return bmp;
    }

    //设置落笔偏移
    private void computeSignOffset() {
        // Posted to the pad so it runs after layout, when the visible frame is known. In portrait
        // the offset is screen height minus the frame top (2340 − 72 = 2268). In landscape the
        // screen width is used, with a further 35 dp taken off for the bottom bar.
        handWriter.post(new Runnable() {
            @Override
            public void run() {
                Rect frame = new Rect();
                getWindow().getDecorView().getWindowVisibleDisplayFrame(frame);

                //竖屏
                if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
                    palmOffsetY = screenHeight - frame.top;
                } else {//横屏
                    int bottomBarHeight = 35;
                    palmOffsetY = screenWidth - frame.top - DisplayUtils.dip2px(WSAddSignActivity.this, bottomBarHeight);
                }
            }
        });
    }

    /**
     * 初始化文档
     */
    private void initDocument() {
        // Creates the single-purpose book session whose current page holds the signature strokes.
        ContextHolder ownerContextHolder = new ContextHolder(this);
        this.document = new BookSession(ownerContextHolder, "add sign");

        /******初始化session ******/
        sessionUuid = document.getUuid();
        this.signSession = new StatusListener();
        this.signSession.onMessage(sessionUuid.toString());
        this.signSession.onWarning("addsign");
        // Stylus detection is set up before the pad starts taking input in initViews.
        StylusDetector.init(this);
        this.uiHandler = new Handler();

        // Thumb layer 0 is a 25 dp ring stroked in gray_white_bg, and layer 1 is a 20 dp white
        // disc; updateThumb fills layer 2 with the pen-coloured dot.
        PaintDrawable pd0 = new PaintDrawable(getResources().getColor(R.color.gray_white_bg));
        pd0.getPaint().setStyle(Paint.Style.STROKE);
        pd0.getPaint().setStrokeWidth(3);
        pd0.setCornerRadius(360.0F);
        pd0.setIntrinsicWidth(DensityUtil.dip2px(context, 25.0F));
        pd0.setIntrinsicHeight(DensityUtil.dip2px(context, 25.0F));

        this.thicknessDrawables[0] = pd0;
        PaintDrawable pd1 = new PaintDrawable(getResources().getColor(R.color.white));
        pd1.setCornerRadius(360.0F);
        pd1.setIntrinsicWidth(DensityUtil.dip2px(context, 20.0F));
        pd1.setIntrinsicHeight(DensityUtil.dip2px(context, 20.0F));
        this.thicknessDrawables[1] = pd1;

        // A configured table replaces the built-in one only when it has exactly 10 entries,
        // matching the ten seek levels and the index bound used in initViews.
        if (AppConfig.penThickArray != null && AppConfig.penThickArray.length == 10) {
            penThicknesses = AppConfig.penThickArray;
        }
    }

    /**
     * 初始化视图
     */
    private void initViews() {
        // Options come from the WellSign singleton; brushOptions stays null when none are set.
        if (null != WellSign.getInstance(context).getBrushOptions()) {
            brushOptions = WellSign.getInstance(context).getBrushOptions();
        }

        this.rootLayout = (RelativeLayout) this.findViewById(R.id.rl_root);
        this.colorCircleView = findViewById(R.id.cv_circle);

        this.rotateButton = (ImageView) this.findViewById(R.id.iv_rotate);
        this.rotateButton.setOnClickListener(this);

        this.rotateSwitchLayout = (RelativeLayout) this.findViewById(R.id.rl_rotate_switch);
        this.clearButton = (ImageView) this.findViewById(R.id.tv_addsign_clear);
        this.clearButton.setOnClickListener(this);

        this.undoButton = (ImageView) this.findViewById(R.id.tv_undo);
        this.undoButton.setOnClickListener(this);

        this.eraserButton = (ImageView) findViewById(R.id.tv_addsign_eraser);
        this.eraserButton.setOnClickListener(this);

        this.penThicknessButton = (ImageView) this.findViewById(R.id.img_addsign_penthickness);
        this.penThicknessButton.setOnClickListener(this);

        this.closeButton = (ImageView) this.findViewById(R.id.img_addsign_close);
        this.closeButton.setOnClickListener(this);

        this.saveButton = (ImageView) this.findViewById(R.id.img_addsign_save);
        this.saveButton.setOnClickListener(this);

        // The pad and the activity share the undo manager: the pad reports edits to it, and the
        // activity listens for the replays.
        this.handWriter = (HandWriterView) this.findViewById(R.id.addsign_handwriteview);
        this.handWriter.setUndoMgr(undoManager);
        undoManager.addListener(this);

        handWriter.setOnGraphicsModifiedListener(undoManager);

        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
        this.handWriter.loadSettings(sharedPreferences);

        // Last saved colour, defaulting to pen_black_new.
        penColor = sharedPreferences.getInt("pencolor", getResources().getColor(R.color.pen_black_new));

        // Brush options give a 1-based gear, so gear 4 maps to index 3. YELLOW maps to the orange
        // pen and PURPLE to violet; any other value falls back to the saved colour. With no
        // default colour in the options, setPenColor is not called here.
        if (brushOptions != null) {
            penThicknessIndex = brushOptions.getSignBrushGear() - 1;
            if (brushOptions.getSignBrushDefaultColor() != null) {

                if (brushOptions.getSignBrushDefaultColor() == BrushOptions.BrushColor.BlACK) {
                    setPenColor(getResources().getColor(R.color.pen_black_new));
                } else if (brushOptions.getSignBrushDefaultColor() == BrushOptions.BrushColor.RED) {
                    setPenColor(getResources().getColor(R.color.pen_red_new));
                } else if (brushOptions.getSignBrushDefaultColor() == BrushOptions.BrushColor.BLUE) {
                    setPenColor(getResources().getColor(R.color.pen_blue_new));
                } else if (brushOptions.getSignBrushDefaultColor() == BrushOptions.BrushColor.GRAY) {
                    setPenColor(getResources().getColor(R.color.pen_gray_new));
                } else if (brushOptions.getSignBrushDefaultColor() == BrushOptions.BrushColor.YELLOW) {
                    setPenColor(getResources().getColor(R.color.pen_orange_new));
                } else if (brushOptions.getSignBrushDefaultColor() == BrushOptions.BrushColor.PURPLE) {
                    setPenColor(getResources().getColor(R.color.pen_violet_new));
                } else if (brushOptions.getSignBrushDefaultColor() == BrushOptions.BrushColor.GREEN) {
                    setPenColor(getResources().getColor(R.color.pen_green_new));
                } else {
                    setPenColor(penColor);
                }
            }
        } else {
            // Without brush options, the saved index is used, defaulting to 3 (18.0 in the
            // built-in table).
            penThicknessIndex = sharedPreferences.getInt("penposition", 3);
            setPenColor(penColor);
        }

        // Any index of 10 or more falls back to 3 before it is used to index the table.
        if (penThicknessIndex >= 10) {
            penThicknessIndex = 3;
        }

        this.handWriter.setZoom(false);
        // Must come after penThicknesses may have been replaced in initDocument.
        this.setPenThickness(penThicknesses[this.penThicknessIndex]);

        this.handWriter.setOnGraphicsModifiedListener(undoManager);
        this.handWriter.setOnInputListener(this);
        this.handWriter.startInput();
        this.handWriter.setToolType(BaseStroke.ElementConfig.FOUNTAINPEN);

        // Page setup is posted or retried inside initPage, so it finishes after this method
        // returns.
        this.initPage(false);

        // Stored for captureScreen and showPenSettingPopup, which read the bar heights later.
        this.topBarParams = (RelativeLayout.LayoutParams) rotateSwitchLayout.getLayoutParams();
        this.bottomBarParams = (RelativeLayout.LayoutParams) ((LinearLayout) findViewById(R.id.ll_set_bar)).getLayoutParams();

        coverLayout = ((LinearLayout) findViewById(R.id.ll_cover));

        // The swatch is painted from the pen colour that handWriter actually uses.
        PaintDrawable pd = new PaintDrawable(handWriter.getPenColor());
        pd.setCornerRadius(30);
        colorCircleView.setBackground(pd);
    }

    /**
     * Pixel height from the current display metrics, which depend on the orientation in effect.
     */
    private int getScreenHeight(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }

    private int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    /**
     * Skips the call when the colour is already set on the pad.
     */
    private void setPenColor(int color) {
        if (color == this.handWriter.getPenColor()) {
            return;
        }
        this.handWriter.setPenColor(color);
    }

    private void setPenThickness(float thickness) {
        System.out.println("这边设置的笔迹的粗细为：" + thickness);
        handWriter.setPenThickness(thickness);
    }

    /**
     * Rebuilds the thumb from three layers. The 25 dp ring sets the overall size, and the
     * pen-coloured dot is drawn in that size minus thumbInset on each side. At level 1 that is
     * about 25 − 2·11 = 3 dp; at level 10 it is about 25 − 2·1 = 23 dp.
     */
    private void updateThumb(SeekBar seekBar) {
        PaintDrawable pd = new PaintDrawable(handWriter.getPenColor());
        pd.setCornerRadius(360.0F);
        pd.setIntrinsicWidth(DensityUtil.dip2px(context, thicknessLevel));
        pd.setIntrinsicHeight(DensityUtil.dip2px(context, thicknessLevel));
        // Each call replaces the third slot of the shared array, so the ring and white disc are
        // reused.
        this.thicknessDrawables[2] = pd;

        LayerDrawable thumbDrawable = new LayerDrawable(thicknessDrawables);
        thumbDrawable.setLayerInset(0, 0, 0, 0, 0);
        thumbDrawable.setLayerInset(1, 1, 1, 1, 1);
        thumbDrawable.setLayerInset(2, thumbInset, thumbInset, thumbInset, thumbInset);
        seekBar.setThumb(thumbDrawable);
    }


    /**
     * 重新开辟新页面，将之前页面内容置空
     *
     * @param isClearPage
     */
    private void initPage(final boolean isClearPage) {
        // Until computeSignOffset has produced a non-zero offset, each attempt asks for it again
        // and retries after 50 ms.
        if (palmOffsetY == 0) {
            computeSignOffset();
            uiHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    initPage(isClearPage);
                }
            }, 50);
            return;
        }
        uiHandler.post(new Runnable() {
            @Override
            public void run() {
                // The background bitmap matches the full display size in the current orientation.
                Display display = WSAddSignActivity.this.getWindowManager().getDefaultDisplay();
                int screenWidth = display.getWidth();
                int screenHeight = display.getHeight();

                screenBitmap = Bitmap.createBitmap(screenWidth, screenHeight, Bitmap.Config.ARGB_4444);

                SignPage newPage = document.getCurrentPage();
                // The current page is reused, with its strokes emptied, rather than a new page
                // being created.
                newPage.clearStrokes();

                handWriter.initPalmShield(screenBitmap.getHeight(), context);
                // widthStandard is switched on unless landscape has been requested.
                if (getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
                    handWriter.widthStandard = true;
                }

                WSAddSignActivity.this.handWriter.setPage(newPage);
                WSAddSignActivity.this.handWriter.setInitBackground(screenBitmap, context);
                // The page image is moved down by the offset measured by computeSignOffset.
                WSAddSignActivity.this.handWriter.getPage().getImageLayer().setTopOffset(palmOffsetY);
                // A clear request wipes the pad at once; otherwise the pad is refreshed 200 ms
                // later.
                if (isClearPage) {
                    System.out.println("走这边的清空了");
                    WSAddSignActivity.this.handWriter.clear();
                } else {
                    uiHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            WSAddSignActivity.this.handWriter.refresh();
                        }
                    }, 200);
                }
                // Input restarts after the page and background have been replaced.
                WSAddSignActivity.this.handWriter.startInput();
            }
        });
    }

    //获取路径的最大边界值
    public RectF computeBounds(List<Float> x, List<Float> y) {
        // With no points, null is returned and the bound fields keep their earlier values. The
        // loop walks x's length and reads y at the same index, so both lists must be the same
        // size.
        if (x.size() == 0 || y.size() == 0) {
            return null;
        }
        float left, top, right, bottom;
        left = right = x.get(0);
        top = bottom = y.get(0);
        for (int i = 1; i < x.size(); i++) {
            float xx = x.get(i);
            float yy = y.get(i);
            left = Math.min(left, xx);
            right = Math.max(right, xx);
            top = Math.min(top, yy);
            bottom = Math.max(bottom, yy);
        }
        boundLeft = left;
        boundRight = right;
        boundTop = top;
        boundBottom = bottom;
        return new RectF(left, top, right, bottom);
    }

    /**
     * Copies rect out of bitmap into a new w × h bitmap. Only the size is clamped to the source
     * dimensions, not the position of rect. A zero width or height (a dot, or a straight line) is
     * raised to 1, because Bitmap.createBitmap rejects zero sizes.
     */
    public static Bitmap cropBitmap(Bitmap bitmap, Rect rect, Bitmap.Config config) {
        int w = Math.max(1, rect.width());
        int h = Math.max(1, rect.height());
        int screenWidth = bitmap.getWidth();
        int screenHeight = bitmap.getHeight();
        if (w > screenWidth) {
            w = screenWidth;
        }
        if (h > screenHeight) {
            h = screenHeight;
        }
        Bitmap retBitmap = Bitmap.createBitmap(w, h, config);
        Canvas canvas = new Canvas(retBitmap);
        // The filter turns on anti-aliasing and bitmap filtering for the copy below.
        canvas.setDrawFilter(new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG));
        // The source rect is drawn into a rect of size w × h. When the size was clamped, the
        // content is scaled to fit rather than cut: a 1200 px-wide rect on a 1080 px-wide source
        // is squeezed into 1080 px.
        canvas.drawBitmap(bitmap, rect, new Rect(0, 0, w, h), null);
        return retBitmap;
    }


}
