package com.nj.wellsign.sdk.core.addsign;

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
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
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
import com.nj.wellsign.sdk.core.Util.SignObjectDao;
import com.nj.wellsign.sdk.core.Util.SignUploader;
import com.nj.wellsign.young.wellsignsdk.Util.Tip;
import com.nj.wellsign.sdk.core.db.SignDbHelper;
import com.nj.wellsign.sdk.core.bean.ReturnObject;
import com.nj.wellsign.young.wellsignsdk.entrance.BrushOptions;
import com.nj.wellsign.sdk.core.entrance.WSAuthManager;
import com.nj.wellsign.sdk.core.entrance.WellSign;
import com.nj.wellsign.sdk.core.pub.UserSignTemplate;
import com.nj.wellsign.sdk.quill.BaseStroke;
import com.nj.wellsign.sdk.quill.BitmapRotator;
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
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import junit.framework.Assert;

import okhttp3.Call;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 添加手写签名的界面，可横竖屏切换
 */
public class AddSignActivity extends AppCompatActivity implements View.OnClickListener, ShapeCollectionListener, EditorEventListener {

    /**
     * Message codes the save worker and the upload callback send to resultHandler; the handler
     * acts on these two values and ignores any other.
     */
    private final static int SAVE_OK = 4;
    private final static int SAVE_FAILED = 0;

    /**
     * Drawing surface for the signature; looked up in initViews, so every method that touches it
     * must run after setContentView and initViews.
     */
    private HandWriterView handWriter;
    /**
     * Shared instance from UndoManager.getInstance(); initViews registers this activity as its
     * listener and makes the HandWriterView report changes to it, which is how the add/remove
     * callbacks below get called.
     */
    private UndoManager undoManager = UndoManager.getInstance();
    /**
     * Owns the page whose strokes are drawn and saved; getCurrentPage() is read both when
     * refreshCanvas attaches the page to the view and when the save button collects strokes.
     */
    private BookSession bookSession;
    private UUID sessionId;
    private StatusListener tempBook;
    /**
     * Blank bitmap the size of the display, created in refreshCanvas as the view's initial
     * background and recycled in finish().
     */
    private Bitmap screenBitmap;

    private ImageView rotateButton;//横竖转屏
    private LinearLayout maskLayout;//没有笔迹时显示的遮罩

    /**
     * Created on the first press of the thickness button and reused afterwards; dispatchTouchEvent
     * dismisses it on any touch.
     */
    private PopupWindow penSettingPopup;

    //编辑区域的按钮
    private ImageView penThicknessButton, //笔迹粗细按钮
            eraserButton, //橡皮檫按钮
            clearButton, //全部清除按钮
            blackButton, //黑色笔迹按钮
            redButton, //红色笔迹按钮
            blueButton, //蓝色笔迹按钮
            grayButton, //灰色笔迹按钮
            closeButton, //关闭按钮
            saveButton; //保存按钮

    private LinearLayout editLayout;//编辑的布局集合
    private RelativeLayout bottomLayout;//底部的布局

    /**
     * Captured in initViews; its height is the vertical offset captureScreen uses to find the
     * canvas inside the window capture.
     */
    private RelativeLayout.LayoutParams editLayoutParams;

    //控制笔迹粗细的SeekBar
    private SeekBar thicknessSeekBar;

    //笔迹的粗细
    private TextView thicknessLabel;
    //笔迹粗细level（1――10）
    private int thicknessLevel;

    /**
     * Colour read from preferences in initViews; used as the pen colour when no brush options are
     * given, or when their colour matches none of the four known values.
     */
    private int penColor;

    /**
     * Base heights from which updateWindowTop subtracts the visible frame's top to derive
     * windowTop.
     */
    private int portraitHeight;
    private int landscapeHeight;
    /**
     * Offset handed to the page's image layer in refreshCanvas; computed by updateWindowTop.
     */
    private int windowTop;
    /**
     * Gate for refreshCanvas; only the runnable posted by updateWindowTop sets it to true, after
     * which the canvas can be built.
     */
    private boolean windowTopRead;
    /**
     * Created in initSession on the main thread; used to post refreshCanvas retries and the
     * delayed refresh.
     */
    private Handler uiHandler;

    /**
     * Layers of the slider thumb: [0] an outlined ring and [1] a white disc, both built once in
     * initSession, and [2] a disc in the current pen colour rebuilt every time the thumb is
     * redrawn.
     */
    private Drawable[] thumbLayers = new Drawable[3];
    /**
     * Inset in pixels applied to layer 2 of the thumb; a larger inset gives a smaller coloured
     * dot, so level 1 uses 11 dp and level 10 uses 1 dp.
     */
    private int thumbInset = 1;

    //各档位对应的笔迹粗细
    private float[] thicknessValues = {4f, 6f, 10.5f, 18f, 25.5f, 33f, 40.5f, 48f, 50.2f, 53.5f};

    /**
     * Index into thicknessValues, 0 to 9; persisted as "penposition" and derived from the slider
     * level as level minus 1.
     */
    private int brushIndex = 0;
    /**
     * Optional options from WellSign; when present they decide the thickness gear and default
     * colour instead of the stored preferences.
     */
    private BrushOptions brushOptions;
    private Context context;

    /**
     * Save timestamp in the pattern yyyyMMddHHmmssSSS, set by the worker thread; it becomes the
     * JSON id, the offline file names, the name of the JSON-with-snapshot file, and the
     * "extra_date" extra of a successful result.
     */
    private String signDate;
    /**
     * Built with the no-argument Handler constructor while the activity is constructed on the main
     * thread, so it handles messages on the main looper; the worker thread and the upload callback
     * report to the UI only through it.
     */
    private Handler resultHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // The loading dialog opened before the worker starts is closed here whatever the
            // outcome.
            Tip.closeLoadDialog();
            if (msg.what == SAVE_OK) {
                // On success msg.obj is the file URI string of the PNG copy made by createSignFile
                // in the sign file directory.
                String filePath = (String) msg.obj;
                Intent data = new Intent();
                data.putExtra("extra_file_uri", filePath);
                // The request's UUID is echoed back so the caller can match the result to its
                // request.
                data.putExtra("extra_uuid", extraUuid.toString());
                data.putExtra("extra_date", signDate);
                setResult(RESULT_OK, data);
                finish();
            } else if (msg.what == SAVE_FAILED) {
                // A failed save still returns RESULT_OK, but with no file URI, UUID or date
                // extras, so a caller tells failure apart by the missing extras.
                Toast.makeText(context, "签名保存失败", Toast.LENGTH_SHORT).show();
                Intent data = new Intent();
                setResult(RESULT_OK, data);
                finish();
            }
        }
    };

    /**
     * Parsed in initSession from the "extra_uuid" intent extra; the launching intent must carry a
     * UUID string there, since back, close and success all echo it and createSignFile names the
     * output file after it.
     */
    private UUID extraUuid;

    /**
     * Any touch anywhere in the window first closes the pen settings popup, then is dispatched as
     * usual, so the touch that closes the popup still reaches the canvas or button beneath.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (penSettingPopup != null && penSettingPopup.isShowing()) {
            penSettingPopup.dismiss();
        }
        return super.dispatchTouchEvent(ev);
    }

    /**
     * Every exit path (back, close, and both save outcomes) ends here, so the display-sized
     * background bitmap is freed whichever way the screen closes.
     */
    @Override
    public void finish() {
        if (screenBitmap != null) {
            screenBitmap.recycle();
            screenBitmap = null;
        }
        System.gc();
        super.finish();
    }

    /**
     * Back keeps the pen settings and returns RESULT_OK carrying only the UUID, whereas the close
     * button returns RESULT_CANCELED with the same extra.
     */
    @Override
    public void onBackPressed() {
        savePenSettings();
        Intent data = new Intent();
        data.putExtra("extra_uuid", extraUuid.toString());
        setResult(RESULT_OK, data);
        finish();
    }

    /**
     * Dispatches on the clicked view's id. The thickness and colour buttons each first switch the
     * view back to the fountain pen and reset the eraser icon, so choosing ink always leaves
     * eraser mode.
     */
    @Override
    public void onClick(View v) {
        final int id = v.getId();
        if (id == R.id.img_addsign_penthickness) {
            eraserButton.setImageResource(R.mipmap.icon_addsign_eraser_normal);
            handWriter.setToolType(BaseStroke.ElementConfig.FOUNTAINPEN);
            handWriter.isEraseMode = false;

            // The popup shows the slider positioned at the current thickness; the thickness itself
            // only changes when the slider is released.
            showPenSettings();
        } else if (id == R.id.img_addsign_black) {
            eraserButton.setImageResource(R.mipmap.icon_addsign_eraser_normal);
            handWriter.setToolType(BaseStroke.ElementConfig.FOUNTAINPEN);
            handWriter.isEraseMode = false;

            // updateColorSelection reads the colour back from the view, so the icons reflect the
            // pen's actual colour rather than the button that was pressed.
            applyPenColor(getResources().getColor(R.color.pen_black_new));
            updateColorSelection();
        } else if (id == R.id.img_addsign_gray) {
            eraserButton.setImageResource(R.mipmap.icon_addsign_eraser_normal);
            handWriter.setToolType(BaseStroke.ElementConfig.FOUNTAINPEN);
            handWriter.isEraseMode = false;

            applyPenColor(getResources().getColor(R.color.pen_gray_new));
            updateColorSelection();
        } else if (id == R.id.img_addsign_red) {
            eraserButton.setImageResource(R.mipmap.icon_addsign_eraser_normal);
            handWriter.setToolType(BaseStroke.ElementConfig.FOUNTAINPEN);
            handWriter.isEraseMode = false;

            applyPenColor(getResources().getColor(R.color.pen_red_new));
            updateColorSelection();
        } else if (id == R.id.img_addsign_blue) {
            eraserButton.setImageResource(R.mipmap.icon_addsign_eraser_normal);
            handWriter.setToolType(BaseStroke.ElementConfig.FOUNTAINPEN);
            handWriter.isEraseMode = false;

            applyPenColor(getResources().getColor(R.color.pen_blue_new));
            updateColorSelection();
        } else if (id == R.id.img_addsign_close) {
            // Settings are persisted before finishing so the next visit starts with the same
            // colour and thickness.
            savePenSettings();
            Intent data = new Intent();
            data.putExtra("extra_uuid", extraUuid.toString());
            setResult(RESULT_CANCELED, data);
            finish();
        } else if (id == R.id.img_addsign_save) {
            // Refuses to save an empty page with a toast and does nothing else, so no dialog or
            // thread is started.
            if (bookSession.getCurrentPage().isEmpty()) {
                Toast.makeText(context, "您未书写任何内容", Toast.LENGTH_SHORT).show();
                return;
            }
            // This folder receives the plain JSON, the PNG and the JSON-with-snapshot of each
            // saved signature; the PNG handed to the caller is a copy placed elsewhere by
            // createSignFile.
            final String folderPath = AppConfig.addSignDir;

            //判断签名目录是否存在，不存在就创建
            File signer_folder = new File(folderPath);
            if (!signer_folder.exists()) {
                signer_folder.mkdirs();
            }
            // Persisted before the background work because the activity finishes from
            // resultHandler without calling savePenSettings again.
            savePenSettings();

            // The screen is captured on the UI thread, before the background work starts.
            final Bitmap bitmap = captureScreen();
            // Closed by resultHandler once the worker or the upload callback posts SAVE_OK or
            // SAVE_FAILED.
            Tip.showLoadDialog(context, "正在保存签名...");

            // Stroke processing, JSON building, image work, upload and file writes all run off the
            // UI thread; only the screen capture above needed the UI thread.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        // Curves are keyed by stroke index; strokes whose buildCurves() returns
                        // null are left out, so the keys can skip numbers.
                        final LinkedList<FountainPenStroke> strokes = bookSession.getCurrentPage().getStrokes();
                        Map<Integer, List<CurveLine>> map = new HashMap<Integer, List<CurveLine>>();
                        List<Float> xlist = new ArrayList<Float>();
                        List<Float> ylist = new ArrayList<Float>();
                        for (int i = 0; i < strokes.size(); i++) {
                            FountainPenStroke stroke = strokes.get(i);
                            if (stroke.buildCurves() != null) {
                                map.put(i, stroke.buildCurves());
                            }
                        }

                        if (map.values() == null) {
                            Message msg = new Message();
                            msg.what = SAVE_FAILED;
                            resultHandler.sendMessage(msg);
                            return;
                        }

                        // Every point of every curve is added to both lists at once, so xlist and
                        // ylist always have the same length, as computeBounds requires.
                        for (List<CurveLine> devlineList : map.values()) {
                            for (CurveLine devline : devlineList) {
                                LinkedList<RotatableSelection.CornerPoint> linkedList = devline.getPoints();
                                for (int i = 0; i < linkedList.size(); i++) {
                                    xlist.add(linkedList.get(i).posX);
                                    ylist.add(linkedList.get(i).posY);
                                }
                            }
                        }

                        // 生成包围矩形
                        RectF rectF = computeBounds(xlist, ylist);
                        // computeBounds returns null when there are no points at all, for example
                        // when every stroke produced empty curves; that counts as a failed save.
                        if (rectF == null) {
                            Message msg = new Message();
                            msg.what = SAVE_FAILED;
                            resultHandler.sendMessage(msg);
                            return;
                        }

                        // Millisecond precision gives a 17-digit string, so two saves a moment
                        // apart still get different ids and file names.
                        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMddHHmmssSSS");
                        Date nowDate = new Date();
                        signDate = dateFormat.format(nowDate);

                        // 生成签名JSON
                        JSONArray lineArray = new JSONArray();
                        // Builds one JSON object per stroke. "color" ends up as the colour of the
                        // stroke's last curve, and stays 0 when the stroke has no curves. Each
                        // curve becomes one string of "(x,y)" pairs shifted by the box's minimum
                        // corner, which computeBounds must have set just above; for example a
                        // point (150.5, 80.0) with minX 100 and minY 50 becomes "(50.5,30.0)".
                        for (List<CurveLine> devlineList : map.values()) {
                            int color = 0;
                            JSONObject colorObject = new JSONObject();
                            JSONArray jsonArray = new JSONArray();
                            for (CurveLine devline : devlineList) {
                                color = devline.getColor();
                                LinkedList<RotatableSelection.CornerPoint> linkedList = devline.getPoints();
                                StringBuffer stringBuffer = new StringBuffer();
                                for (int i = 0; i < linkedList.size(); i++) {
                                    stringBuffer.append("(" + (linkedList.get(i).posX - minX) + "," + (linkedList.get(i).posY - minY) + ")");
                                }
                                jsonArray.put(stringBuffer);
                            }
                            colorObject.put("color", BitmapUtils.colorToHex(color));
                            colorObject.put("gridArray", jsonArray);
                            lineArray.put(colorObject);
                        }
                        // The top-level JSON has the timestamp as "id", the box size as
                        // "bornRectSize" in the form "width,height" (x from 100 to 400 and y from
                        // 50 to 200 gives "300.0,150.0"), and the per-stroke "lineArray".
                        JSONObject jsonObject = new JSONObject();
                        jsonObject.put("id", signDate);
                        jsonObject.put("bornRectSize", (maxX - minX) + "," + (maxY - minY));
                        jsonObject.put("lineArray", lineArray);
                        final String jsonString = jsonObject.toString();

                        // 根据矩形截取签名Bitmap+透明
                        Bitmap croppedBitmap = cropBitmap(bitmap, new Rect((int)rectF.left, (int)rectF.top, (int)rectF.right, (int)rectF.bottom), Bitmap.Config.ARGB_4444);
                        // 去白底
                        Bitmap resultBitmap = BitmapUtils.removeWhiteBackground(croppedBitmap);

                        // The PNG with its white background removed, encoded as base64, is both
                        // uploaded as the snapshot and embedded later in the JSON-with-snapshot
                        // file.
                        final String signSnap = DisplayUtils.bitmapToBase64(resultBitmap, 100, Bitmap.CompressFormat.PNG);

                        // Online, the template is uploaded first and the local files are named by
                        // the server's template id inside the callback; offline, they are named by
                        // the timestamp and written straight away.
                        if(!WSAuthManager.isOffline()) {
                            // Final copies let the anonymous callback reach the bitmaps and JSON
                            // object after this method has returned.
                            final Bitmap finalBitmap = croppedBitmap;
                            final JSONObject finalJsonObject = jsonObject;
                            final Bitmap finalScreenBitmap = bitmap;
                            final Bitmap finalResultBitmap = resultBitmap;

                            // The callback reports back only through resultHandler messages, so it
                            // never touches views directly.
                            SignUploader.addSignTemplate(jsonString, signSnap, new ResponseCallback() {
                                @Override
                                public void onFailure(Call call, Exception e) {
                                    Message msg = new Message();
                                    msg.what = SAVE_FAILED;
                                    resultHandler.sendMessage(msg);
                                }

                                @Override
                                public void onResponse(String data) {
                                    Log.e("SDKO", data);
                                    // Only a parsed response with code 0 counts as success; its
                                    // data must carry the "tmplId" that names the local files.
                                    ReturnObject returnObject = JSON.parseObject(data, ReturnObject.class);
                                    if (returnObject != null && returnObject.getCode() == 0) {
                                        com.alibaba.fastjson.JSONObject jsonObject = com.alibaba.fastjson.JSONObject.parseObject(returnObject.getData().toString());
                                        String tmplId = jsonObject.getString("tmplId");
                                        try {
                                            // The plain JSON, without the snapshot, is written to
                                            // "<tmplId>.txt"; this is the path stored as the
                                            // bezier file in the database row below.
                                            String jsonPath = folderPath + "/" + tmplId + ".txt";
                                            File txtfile = new File(jsonPath);
                                            if (!txtfile.exists()) {
                                                File txtfileparent = new File(txtfile.getParent());
                                                txtfileparent.mkdir();
                                                txtfile.createNewFile();
                                            }
                                            FileOutputStream outputStream1 = new FileOutputStream(txtfile);
                                            try {
                                                outputStream1.write(jsonString.getBytes());
                                            } finally {
                                                outputStream1.close();
                                            }

                                            // savePngBytes receives the base name and extension
                                            // separately, so the file it writes is expected at
                                            // imagePath plus ".png", which the next line opens.
                                            String imagePath = folderPath + "/" + tmplId;
                                            BitmapUtils.savePngBytes(finalResultBitmap, imagePath, "png");
                                            File imagePathFile = new File(imagePath + ".png");

                                            // The caller receives the URI of this copy, named from
                                            // the request UUID in the sign file directory, not the
                                            // template-named PNG.
                                            File signPath = createSignFile();
                                            DisplayUtils.copyFile(imagePathFile.getAbsolutePath(), signPath.getAbsolutePath());

                                            // The snapshot is added only after the .txt file was
                                            // written, so only the timestamp-named file below
                                            // contains the base64 image.
                                            finalJsonObject.put("signSnap", signSnap);
                                            final String jsonString = finalJsonObject.toString();

                                            // The JSON-with-snapshot goes to a file named by the
                                            // timestamp alone, with no extension.
                                            String txtSignPath = folderPath + "/" + signDate;
                                            File txtSignfile = new File(txtSignPath);
                                            if (!txtSignfile.exists()) {
                                                File txtfileparent = new File(txtSignfile.getParent());
                                                txtfileparent.mkdir();
                                                txtSignfile.createNewFile();
                                            }
                                            FileOutputStream outputSignStream1 = new FileOutputStream(txtSignfile);
                                            try {
                                                outputSignStream1.write(jsonString.getBytes());
                                            } finally {
                                                outputSignStream1.close();
                                            }

                                            // All three bitmaps are freed once written; nothing
                                            // may read them after this point.
                                            finalScreenBitmap.recycle();
                                            finalBitmap.recycle();
                                            finalResultBitmap.recycle();
                                            // 保存到本地数据库
                                            UserSignTemplate userSignTemplate = new UserSignTemplate();
                                            userSignTemplate.setSignerId(AppConfig.signUser.getUserId());
                                            userSignTemplate.setBezierFilePath(jsonPath);
                                            userSignTemplate.setImageFilePath(imagePathFile.getAbsolutePath());
                                            userSignTemplate.setTemplateId(tmplId);
                                            List<UserSignTemplate> userSignTemplateList = new ArrayList<>(1);
                                            userSignTemplateList.add(userSignTemplate);
                                            SignObjectDao.insertSignTemplates(new SignDbHelper(context, AppConfig.dbName), userSignTemplateList);
                                            Message msg = new Message();
                                            msg.what = SAVE_OK;
                                            msg.obj = Uri.fromFile(signPath).toString();
                                            resultHandler.sendMessage(msg);
                                        } catch (Exception ex) {
                                            Message msg = new Message();
                                            msg.what = SAVE_FAILED;
                                            resultHandler.sendMessage(msg);
                                        }
                                    } else {
                                        // A null response or a non-zero code is treated as a
                                        // failed upload and no local files are written.
                                        Message msg = new Message();
                                        msg.what = SAVE_FAILED;
                                        resultHandler.sendMessage(msg);
                                    }
                                }
                            });
                        } else {
                            // Offline writes the same three files as the online branch but names
                            // both the .txt and the PNG by the timestamp, and inserts no database
                            // row.
                            String jsonPath = folderPath + "/" + signDate + ".txt";
                            File txtfile = new File(jsonPath);
                            if (!txtfile.exists()) {
                                File txtfileparent = new File(txtfile.getParent());
                                txtfileparent.mkdir();
                                txtfile.createNewFile();
                            }
                            FileOutputStream outputStream1 = new FileOutputStream(txtfile);
                            try {
                                outputStream1.write(jsonString.getBytes());
                            } finally {
                                outputStream1.close();
                            }

                            String imagePath = folderPath + "/" + signDate;
                            BitmapUtils.savePngBytes(resultBitmap, imagePath, "png");
                            File imagePathFile = new File(imagePath + ".png");

                            File signPath = createSignFile();
                            DisplayUtils.copyFile(imagePathFile.getAbsolutePath(), signPath.getAbsolutePath());

                            jsonObject.put("signSnap", signSnap);
                            final String jsonString2 = jsonObject.toString();

                            String txtSignPath = folderPath + "/" + signDate;
                            File txtSignfile = new File(txtSignPath);
                            if (!txtSignfile.exists()) {
                                File txtfileparent = new File(txtSignfile.getParent());
                                txtfileparent.mkdir();
                                txtSignfile.createNewFile();
                            }
                            FileOutputStream outputSignStream1 = new FileOutputStream(txtSignfile);
                            try {
                                outputSignStream1.write(jsonString2.getBytes());
                            } finally {
                                outputSignStream1.close();
                            }

                            bitmap.recycle();
                            croppedBitmap.recycle();
                            resultBitmap.recycle();
                            Message msg = new Message();
                            msg.what = SAVE_OK;
                            msg.obj = Uri.fromFile(signPath).toString();
                            resultHandler.sendMessage(msg);
                        }
                    } catch (IOException e) {
                        Message msg = new Message();
                        msg.what = SAVE_FAILED;
                        resultHandler.sendMessage(msg);
                    } catch (JSONException e) {
                        Message msg = new Message();
                        msg.what = SAVE_FAILED;
                        resultHandler.sendMessage(msg);
                    }
                }
            }).start();
        } else if (id == R.id.tv_addsign_clear) {
            // The view's canvas pixels are wiped to transparent with CLEAR mode before its strokes
            // are cleared, so no old ink stays visible.
            handWriter.canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
            handWriter.clear();
        } else if (id == R.id.tv_addsign_eraser) {
            // The eraser has no colour, so every colour icon is shown unselected while it is
            // active.
            eraserButton.setImageResource(R.mipmap.icon_addsign_eraser_selected);
            resetColorIcons();

            handWriter.setToolType(BaseStroke.ElementConfig.ERASER);
            handWriter.isEraseMode = true;
        } else if (id == R.id.iv_rotate) {
            // The opposite orientation is stored as well as requested, so onCreate picks the
            // matching layout whenever the activity is created again.
            if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
                ContextHelper.putBoolean(context, "sign_mode_vertical", false);
                AddSignActivity.this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            } else {
                ContextHelper.putBoolean(context, "sign_mode_vertical", true);
                AddSignActivity.this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            }
        }
    }

    /**
     * Order matters: the layout must be set before initViews looks up views, and initSession must
     * run first because initViews reads extraUuid, the thickness table and the session. With no
     * stored flag, the screen opens in landscape.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;
        boolean vertical = ContextHelper.getBoolean(this, "sign_mode_vertical", false);
        if (vertical) {
            this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            setContentView(R.layout.activity_sdko_add_sign_port);
        } else {
            this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            setContentView(R.layout.activity_sdko_add_sign_land);
        }
        initSession();
        initViews();
    }

    @Override
    protected void onResume() {
        // Brings the colour icons in line with the view's pen colour each time the screen returns
        // to the foreground.
        super.onResume();
        updateColorSelection();
    }

    @SuppressWarnings("NullableProblems")
    @Override
    public void add(final SignPage p, final BaseStroke bs) {
        // The first stroke hides the empty-canvas mask and the rotate button, so rotation is only
        // offered while nothing is drawn.
        if (maskLayout.getVisibility() == View.VISIBLE) {
            rotateButton.setVisibility(View.GONE);
            maskLayout.setVisibility(View.GONE);
        }
        clearButton.setEnabled(true);
        System.out.println("走addsign里面的添加数据了");
        handWriter.add(bs);
    }
    @SuppressWarnings("NullableProblems")
    @Override
    public void add(final SignPage p, final LinkedList<FountainPenStroke> bs) {
        // When strokes arrive for a page other than the one shown, that page must belong to the
        // session; the assertion fails otherwise, and the page becomes current before the strokes
        // are added.
        if (p != handWriter.getPage()) {
            Assert.assertTrue("page not in book", bookSession.getPages().contains(p));
            bookSession.setCurrentPage(p);
        }
        handWriter.add(bs);
    }

    @SuppressWarnings("NullableProblems")
    @Override
    public void remove(final SignPage p, final int index) {

    }

    @SuppressWarnings("NullableProblems")
    @Override
    public void remove(final SignPage p, final BaseStroke s) {
        // Removing one stroke leaves the mask and clear button as they are; only removing a list
        // of strokes resets them.
        handWriter.remove(s);
    }

    @SuppressWarnings("NullableProblems")
    @Override
    public void remove(final SignPage p, final LinkedList<FountainPenStroke> l) {
        // Removing a stroke list is treated as the canvas becoming empty: the rotate button and
        // mask come back and clear is disabled until the next stroke is added.
        rotateButton.setVisibility(View.VISIBLE);
        clearButton.setEnabled(false);
        maskLayout.setVisibility(View.VISIBLE);

        handWriter.remove(l);
    }

    /**
     * Returning false for both page-turn gestures keeps the single signature page in place.
     */
    @Override
    public boolean onNextPage(float velocityX) {
        return false;
    }

    @Override
    public boolean onPrePage(float velocityX) {
        return false;
    }

    /**
     * The surrounding empty callbacks handle marking, images, areas, text and toolbars, which this
     * signature screen has no use for.
     */
    @Override
    public void onMarkPenFinishedListener() {

    }

    @Override
    public void onPickImageListener(ImageItem2 screenShot) {

    }

    @Override
    public void onPickAreaListener(RectOvalShape rectOvalShape) {

    }

    @Override
    public void overlayViewTouch(MotionEvent event) {

    }

    @Override
    public void onLongPressListener(float x, float y) {

    }

    @Override
    public void onShowGrahicsToolBar(RotatableSelection selectionRect) {

    }

    @Override
    public void onSingleClick() {

    }

    @Override
    public void onGraphicsChanged(int pageno, boolean modified) {

    }

    @Override
    public void onShowTextViewListener(TextAnnotation editingTextItem) {

    }

    /**
     * Builds the session and status listener, initialises stylus detection, creates the UI
     * handler, parses the request UUID, prepares the two fixed thumb layers and, if configured,
     * replaces the thickness table.
     */
    private void initSession() {
        ContextHolder contextWrapper = new ContextHolder(this);
        //create the book session
        bookSession = new BookSession(contextWrapper, "add sign");
        sessionId = bookSession.getSessionId();
        tempBook = new StatusListener();
        tempBook.onMessage(sessionId.toString());
        tempBook.onWarning("addsign");
        StylusDetector.init(this);

        uiHandler = new Handler();
        extraUuid = UUID.fromString(getIntent().getStringExtra("extra_uuid"));

        // Layer 0: a ring with a 3-pixel stroke, 25 dp across; a corner radius of 360 is far
        // larger than the drawable, so it draws as a circle.
        PaintDrawable paint = new PaintDrawable(getResources().getColor(R.color.gray_white_bg));
        paint.getPaint().setStyle(Paint.Style.STROKE);
        paint.getPaint().setStrokeWidth(3);
        paint.setCornerRadius(360);
        paint.setIntrinsicWidth(DensityUtil.dip2px(context, 25));
        paint.setIntrinsicHeight(DensityUtil.dip2px(context, 25));
        thumbLayers[0] = paint;

        // Layer 1: a white disc 20 dp across, drawn inside the ring.
        paint = new PaintDrawable(getResources().getColor(R.color.white));
        paint.setCornerRadius(360);
        paint.setIntrinsicWidth(DensityUtil.dip2px(context, 20));
        paint.setIntrinsicHeight(DensityUtil.dip2px(context, 20));
        thumbLayers[1] = paint;

        // A configured thickness table is used only when it has exactly ten entries, matching the
        // ten slider levels; otherwise the built-in values stay.
        float[] penThicknessCache = AppConfig.penThickArray;
        if (penThicknessCache != null && penThicknessCache.length == 10) {
            thicknessValues = penThicknessCache;
        }
    }

    private void initViews() {
        // Brush options are taken only when WellSign supplies them; otherwise brushOptions stays
        // null and the stored preferences decide.
        if (WellSign.getInstance(context).getBrushOptions() != null) {
            brushOptions = WellSign.getInstance(context).getBrushOptions();
        }
        rotateButton = (ImageView) this.findViewById(R.id.iv_rotate);
        rotateButton.setOnClickListener(this);

        editLayout = (LinearLayout) this.findViewById(R.id.ll_addsign_edit); //底部编辑栏布局
        bottomLayout = (RelativeLayout) findViewById(R.id.ll_addsign_save_close);

        //全部清除激活按钮
        clearButton = (ImageView) this.findViewById(R.id.tv_addsign_clear);
        clearButton.setOnClickListener(this);
        clearButton.setEnabled(false);
        //橡皮檫激活按钮
        eraserButton = (ImageView) this.findViewById(R.id.tv_addsign_eraser);
        eraserButton.setOnClickListener(this);

        //笔迹粗细按钮
        penThicknessButton = (ImageView) this.findViewById(R.id.img_addsign_penthickness);
        penThicknessButton.setOnClickListener(this);

        //黑色按钮
        blackButton = (ImageView) this.findViewById(R.id.img_addsign_black);
        blackButton.setOnClickListener(this);
        //红色按钮
        redButton = (ImageView) this.findViewById(R.id.img_addsign_red);
        redButton.setOnClickListener(this);
        //蓝色按钮
        blueButton = (ImageView) this.findViewById(R.id.img_addsign_blue);
        blueButton.setOnClickListener(this);

        //灰色按钮
        grayButton = (ImageView) this.findViewById(R.id.img_addsign_gray);
        grayButton.setOnClickListener(this);

        //close按钮
        closeButton = (ImageView) findViewById(R.id.img_addsign_close);
        closeButton.setOnClickListener(this);

        //保存按钮
        saveButton = (ImageView) findViewById(R.id.img_addsign_save);
        saveButton.setOnClickListener(this);

        //HandWriteView
        handWriter = (HandWriterView) this.findViewById(R.id.addsign_handwriteview);
        // The view records into the undo manager and this activity listens to it; both links must
        // be in place before input starts so the mask and clear button follow the strokes.
        handWriter.setUndoMgr(undoManager);
        undoManager.addListener(this);
        handWriter.setOnGraphicsModifiedListener(undoManager);

        // Reads the same preference store savePenSettings writes, so colour and thickness carry
        // over between visits.
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(this);
        handWriter.loadSettings(settings);
        penColor = settings.getInt("pencolor", getResources().getColor(R.color.pen_black_new));
        if (brushOptions != null) {
            // The configured gear is 1-based and becomes a 0-based index; gear 4 gives index 3,
            // which is 18f in the built-in table.
            brushIndex = brushOptions.getSignBrushGear() - 1;
            // With options but no default colour, no colour is applied here and the pen keeps
            // whatever loadSettings set.
            if (brushOptions.getSignBrushDefaultColor() != null) {
                if (brushOptions.getSignBrushDefaultColor() == BrushOptions.BrushColor.BlACK) {
                    applyPenColor(getResources().getColor(R.color.pen_black_new));
                } else if (brushOptions.getSignBrushDefaultColor() == BrushOptions.BrushColor.RED) {
                    applyPenColor(getResources().getColor(R.color.pen_red_new));
                } else if (brushOptions.getSignBrushDefaultColor() == BrushOptions.BrushColor.BLUE) {
                    applyPenColor(getResources().getColor(R.color.pen_blue_new));
                } else if (brushOptions.getSignBrushDefaultColor() == BrushOptions.BrushColor.GRAY) {
                    applyPenColor(getResources().getColor(R.color.pen_gray_new));
                } else {
                    applyPenColor(penColor);
                }
            }
        } else {
            // Without options the stored index is used, falling back to 3 when none was saved.
            brushIndex = settings.getInt("penposition", 3);
            applyPenColor(penColor);
        }
        // Only the upper end is checked: any index of 10 or more is reset to 3 before it indexes
        // thicknessValues.
        if (brushIndex >= 10) {
            brushIndex = 3;
        }
        handWriter.setZoom(false);
        applyPenThickness(thicknessValues[brushIndex]);
        handWriter.setOnGraphicsModifiedListener(undoManager);
        handWriter.setOnInputListener(this);
        handWriter.startInput();
        handWriter.setToolType(BaseStroke.ElementConfig.FOUNTAINPEN);

        // Attaches the page without clearing it; this defers itself until updateWindowTop has read
        // the window frame.
        refreshCanvas(false);


        // Kept so captureScreen can skip the edit bar when cropping the capture.
        editLayoutParams = (RelativeLayout.LayoutParams) editLayout.getLayoutParams();
        RelativeLayout.LayoutParams bottomParams = (RelativeLayout.LayoutParams) bottomLayout.getLayoutParams();

        // Looked up last; the stroke callbacks that toggle it fire only once the user draws, after
        // this has run.
        maskLayout = (LinearLayout) findViewById(R.id.ll_zhezhao);
    }

    /**
     * Stores the view's pen colour as "pencolor" and brushIndex as "penposition" with a
     * synchronous commit; any exception is swallowed so the exit paths that call this still
     * finish.
     */
    private void savePenSettings() {
        try {
            Context context = AddSignActivity.this;
            SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
            SharedPreferences.Editor editor = pref.edit();
            if (handWriter.getToolType() != null) {
                if (handWriter != null) {
                    editor.putInt("pencolor", handWriter.getPenColor());
                    editor.putInt("penposition", brushIndex);
                    editor.commit();
                }
            }
        } catch (Exception e) {
        }
    }

    /**
     * Compares the pen colour exactly against the four resource colours; any other colour leaves
     * every icon as it was.
     */
    private void updateColorSelection() {
        int penColor = handWriter.getPenColor();
        if (penColor == getResources().getColor(R.color.pen_black_new)) {//黑色
            blackButton.setImageResource(R.mipmap.icon_addsign_black_selected);
            redButton.setImageResource(R.mipmap.icon_addsign_red_normal);
            blueButton.setImageResource(R.mipmap.icon_addsign_blue_normal);
            grayButton.setImageResource(R.mipmap.icon_addsign_gray_normal);
        } else if (penColor == getResources().getColor(R.color.pen_red_new)) {//红色
            blackButton.setImageResource(R.mipmap.icon_addsign_black_normal);
            redButton.setImageResource(R.mipmap.icon_addsign_red_selected);
            blueButton.setImageResource(R.mipmap.icon_addsign_blue_normal);
            grayButton.setImageResource(R.mipmap.icon_addsign_gray_normal);
        } else if (penColor == getResources().getColor(R.color.pen_blue_new)) {//蓝色
            blackButton.setImageResource(R.mipmap.icon_addsign_black_normal);
            redButton.setImageResource(R.mipmap.icon_addsign_red_normal);
            blueButton.setImageResource(R.mipmap.icon_addsign_blue_selected);
            grayButton.setImageResource(R.mipmap.icon_addsign_gray_normal);
        } else if (penColor == getResources().getColor(R.color.pen_gray_new)) {//灰色
            blackButton.setImageResource(R.mipmap.icon_addsign_black_normal);
            redButton.setImageResource(R.mipmap.icon_addsign_red_normal);
            blueButton.setImageResource(R.mipmap.icon_addsign_blue_normal);
            grayButton.setImageResource(R.mipmap.icon_addsign_gray_selected);
        }
    }

    /**
     * The popup is inflated once; measuring with (0, 0), which are UNSPECIFIED specs, yields its
     * natural height, needed to place it above the button.
     */
    private void showPenSettings() {
        if (penSettingPopup == null) {
            LayoutInflater inflater = LayoutInflater.from(context);
            View selectPenView = inflater.inflate(R.layout.pop_sdko_addsign_pensetting, null);
            thicknessLabel = (TextView) selectPenView.findViewById(R.id.tv_pop_pen_size);
            thicknessSeekBar = (SeekBar) selectPenView.findViewById(R.id.seekbar_pop_pensize);
            penSettingPopup = new PopupWindow(selectPenView, DensityUtil.dip2px(context, 280), LinearLayout.LayoutParams.WRAP_CONTENT);
            thicknessSeekBar.setOnSeekBarChangeListener(thicknessListener);

            selectPenView.measure(0, 0);
            popupHeight = selectPenView.getMeasuredHeight();
            selectPenView.getMeasuredWidth();
        }
        // Maps the pen thickness back to a level by exact float comparison with thicknessValues
        // and sets the label, slider progress (level minus 1, times 10) and dot inset; if nothing
        // matches, the previous label, progress and inset stay.
        float penThickness = handWriter.getPenThickness();
        if (penThickness == thicknessValues[0]) {
            thicknessLabel.setText("1");
            thicknessSeekBar.setProgress(0);
            thumbInset = DensityUtil.dip2px(context, 11);
        } else if (penThickness == thicknessValues[1]) {
            thicknessLabel.setText("2");
            thicknessSeekBar.setProgress(10);
            thumbInset = DensityUtil.dip2px(context, 9);
        } else if (penThickness == thicknessValues[2]) {
            thicknessLabel.setText("3");
            thicknessSeekBar.setProgress(20);
            thumbInset = DensityUtil.dip2px(context, 8);
        } else if (penThickness == thicknessValues[3]) {
            thicknessLabel.setText("4");
            thicknessSeekBar.setProgress(30);
            thumbInset = DensityUtil.dip2px(context, 7);
        } else if (penThickness == thicknessValues[4]) {
            thicknessLabel.setText("5");
            thicknessSeekBar.setProgress(40);
            thumbInset = DensityUtil.dip2px(context, 6);
        } else if (penThickness == thicknessValues[5]) {
            thicknessLabel.setText("6");
            thicknessSeekBar.setProgress(50);
            thumbInset = DensityUtil.dip2px(context, 5);
        } else if (penThickness == thicknessValues[6]) {
            thicknessLabel.setText("7");
            thicknessSeekBar.setProgress(60);
            thumbInset = DensityUtil.dip2px(context, 4);
        } else if (penThickness == thicknessValues[7]) {
            thicknessLabel.setText("8");
            thicknessSeekBar.setProgress(70);
            thumbInset = DensityUtil.dip2px(context, 3);
        } else if (penThickness == thicknessValues[8]) {
            thicknessLabel.setText("9");
            thicknessSeekBar.setProgress(80);
            thumbInset = DensityUtil.dip2px(context, 1);
        } else if (penThickness == thicknessValues[9]) {
            thicknessLabel.setText("10");
            thicknessSeekBar.setProgress(90);
            thumbInset = DensityUtil.dip2px(context, 1);
        }

        // Layer 2 is a disc in the current pen colour whose size in dp equals thicknessLevel,
        // which the slider listener keeps in step with the progress.
        PaintDrawable paint = new PaintDrawable(handWriter.getPenColor());
        paint.setCornerRadius(360);
        paint.setIntrinsicWidth(DensityUtil.dip2px(context, thicknessLevel));
        paint.setIntrinsicHeight(DensityUtil.dip2px(context, thicknessLevel));
        thumbLayers[2] = paint;

        // Ring with no inset, white disc inset by 1 pixel, colour dot inset by thumbInset; a new
        // LayerDrawable is built each time so the thumb shows the current colour.
        LayerDrawable thumbDrawable = new LayerDrawable(thumbLayers);
        thumbDrawable.setLayerInset(0, 0, 0, 0, 0);
        thumbDrawable.setLayerInset(1, 1, 1, 1, 1);
        thumbDrawable.setLayerInset(2, thumbInset, thumbInset, thumbInset, thumbInset);
        thicknessSeekBar.setThumb(thumbDrawable);

        // Places the popup above and to the left of the thickness button: x is the button's screen
        // x minus its width, y is its top minus the popup height. A button at (300, 900), 60 wide,
        // with a 200-high popup gives (240, 700).
        if (!penSettingPopup.isShowing()) {
            int[] location = new int[2];
            penThicknessButton.getLocationOnScreen(location);
            int w = View.MeasureSpec.makeMeasureSpec(0,
                    View.MeasureSpec.UNSPECIFIED);
            int h = View.MeasureSpec.makeMeasureSpec(0,
                    View.MeasureSpec.UNSPECIFIED);
            penThicknessButton.measure(w, h);
            int x = location[0] - penThicknessButton.getMeasuredWidth();
            int y = location[1] - popupHeight;
            penSettingPopup.showAtLocation(penThicknessButton, Gravity.NO_GRAVITY, x, y);
        }

    }

    /**
     * While dragging, only the label and thumb preview change; the pen thickness itself is applied
     * in onStopTrackingTouch.
     */
    SeekBar.OnSeekBarChangeListener thicknessListener = new SeekBar.OnSeekBarChangeListener() {
        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            // Each band of ten progress values is one level: progress 0–9 is level 1 and 37 is
            // level 4, so progress 90 and above is level 10.
            thicknessLevel = (progress / 10) + 1;
            String levelStr = thicknessLevel + "";
            thicknessLabel.setText(levelStr);

            switch (thicknessLevel) {
                case 1:
                    thumbInset = DensityUtil.dip2px(context, 11);
                    break;
                case 2:
                    thumbInset = DensityUtil.dip2px(context, 9);
                    break;
                case 3:
                    thumbInset = DensityUtil.dip2px(context, 8);
                    break;
                case 4:
                    thumbInset = DensityUtil.dip2px(context, 7);
                    break;
                case 5:
                    thumbInset = DensityUtil.dip2px(context, 6);
                    break;
                case 6:
                    thumbInset = DensityUtil.dip2px(context, 5);
                    break;
                case 7:
                    thumbInset = DensityUtil.dip2px(context, 4);
                    break;
                case 8:
                    thumbInset = DensityUtil.dip2px(context, 3);
                    break;
                case 9:
                    thumbInset = DensityUtil.dip2px(context, 2);
                    break;
                case 10:
                    thumbInset = DensityUtil.dip2px(context, 1);
                    break;
                default:
                    break;
            }

            PaintDrawable paint = new PaintDrawable(handWriter.getPenColor());
            paint.setCornerRadius(360);
            paint.setIntrinsicWidth(DensityUtil.dip2px(context, thicknessLevel));
            paint.setIntrinsicHeight(DensityUtil.dip2px(context, thicknessLevel));
            thumbLayers[2] = paint;

            LayerDrawable thumbDrawable = new LayerDrawable(thumbLayers);
            thumbDrawable.setLayerInset(0, 0, 0, 0, 0);
            thumbDrawable.setLayerInset(1, 1, 1, 1, 1);
            thumbDrawable.setLayerInset(2, thumbInset, thumbInset, thumbInset, thumbInset);
            // The thumb is replaced on every progress change so the dot grows or shrinks with the
            // level while the user drags.
            seekBar.setThumb(thumbDrawable);
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
            // Snaps the slider to its level's multiple of ten, so a release at 37 moves it to 30.
            int progress = (thicknessLevel - 1) * 10;
            seekBar.setProgress(progress);

            // Level n sets brushIndex to n minus 1 and applies thicknessValues[n - 1]; level 4
            // gives index 3.
            switch (thicknessLevel) {
                case 1:
                    brushIndex = 0;
                    applyPenThickness(thicknessValues[0]);
                    break;
                case 2:
                    brushIndex = 1;
                    applyPenThickness(thicknessValues[1]);
                    break;
                case 3:
                    brushIndex = 2;
                    applyPenThickness(thicknessValues[2]);
                    break;
                case 4:
                    brushIndex = 3;
                    applyPenThickness(thicknessValues[3]);
                    break;
                case 5:
                    brushIndex = 4;
                    applyPenThickness(thicknessValues[4]);
                    break;
                case 6:
                    brushIndex = 5;
                    applyPenThickness(thicknessValues[5]);
                    break;
                case 7:
                    brushIndex = 6;
                    applyPenThickness(thicknessValues[6]);
                    break;
                case 8:
                    brushIndex = 7;
                    applyPenThickness(thicknessValues[7]);
                    break;
                case 9:
                    brushIndex = 8;
                    applyPenThickness(thicknessValues[8]);
                    break;
                case 10:
                    brushIndex = 9;
                    applyPenThickness(thicknessValues[9]);
                    break;
                default:
                    break;
            }
        }
    };

    // 笔迹设置弹窗的高度
    private int popupHeight;

    /**
     * The output file sits in the sign file directory, named from the request UUID, so saving
     * twice for the same request targets the same file. deleteOnExit asks the JVM to delete it
     * when the process ends normally.
     */
    private File createSignFile() {
        String filename = buildSignFileName();
        File file = new File(AppConfig.signFileDir);
        if (!file.exists()) {
            file.mkdirs();
        }
        File signFile = new File(file.getAbsolutePath(), filename);
        signFile.deleteOnExit();
        return signFile;
    }

    private String buildSignFileName() {
        return BitmapRotator.toFileName(extraUuid);
    }

    /**
     * Setting a colour the view already has is skipped.
     */
    private void applyPenColor(int color) {
        if (color == handWriter.getPenColor()) {
            return;
        }
        handWriter.setPenColor(color);
    }

    private void applyPenThickness(float thickness) {
        System.out.println("这边设置的笔迹的粗细为：" + thickness);
        // Only the view holds the thickness; brushIndex, updated by the caller, is what gets
        // persisted.
        handWriter.setPenThickness(thickness);
    }

    /**
     * Posting to the view runs the frame read after layout, when getWindowVisibleDisplayFrame
     * reports real values; landscape also subtracts 35 dp. windowTopRead is set last, after
     * windowTop is written.
     */
    private void updateWindowTop() {
        handWriter.post(new Runnable() {
            @Override
            public void run() {
                Rect rect = new Rect();
                getWindow().getDecorView().getWindowVisibleDisplayFrame(rect);
                if (AddSignActivity.this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
                    windowTop = portraitHeight - rect.top;
                } else {
                    windowTop = landscapeHeight - rect.top - DisplayUtils.dip2px(AddSignActivity.this, 35);
                }
                windowTopRead = true;
            }
        });
    }

    /**
     * Both branches post to the UI handler, so a call always returns at once and the canvas is
     * built on a later loop pass.
     */
    private void refreshCanvas(final boolean clear) {
        // Until the window frame has been read, windowTop is not known. The frame is read once
        // layout has run, and this retries every 50 ms until it has been read.
        if (!windowTopRead) {
            updateWindowTop();
            uiHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    AddSignActivity.this.refreshCanvas(clear);
                }
            }, 50);
        } else {
            // Rebuilds the canvas: a display-sized ARGB_4444 background, the page's strokes
            // cleared, the palm shield sized to the bitmap height, widthStandard set unless
            // landscape was requested, then page, background and top offset attached.
            uiHandler.post(new Runnable() {
                public void run() {
                    Display display = getWindowManager().getDefaultDisplay();
                    int w = display.getWidth();
                    int h = display.getHeight();
                    screenBitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_4444);
                    SignPage currentPage = bookSession.getCurrentPage();
                    currentPage.clearStrokes();
                    handWriter.initPalmShield(screenBitmap.getHeight(), context);
                    if (AddSignActivity.this.getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
                        handWriter.widthStandard = true;
                    }
                    handWriter.setPage(currentPage);
                    handWriter.setInitBackground(screenBitmap, context);
                    handWriter.getPage().getImageLayer().setTopOffset(windowTop);
                    // A clearing rebuild clears the view at once; otherwise the view is refreshed
                    // after 200 ms. Input is restarted in both cases.
                    if (clear) {
                        System.out.println("走这边的清空了");
                        handWriter.clear();
                    } else {
                        uiHandler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                handWriter.refresh();
                            }
                        }, 200);
                    }
                    handWriter.startInput();
                }
            });
        }
    }

    @SuppressWarnings("NullableProblems")
    @Override
    public void add(final SignPage p, final int index) {

    }

    /**
     * A page-parse event rebuilds the canvas with clearing, so whatever was drawn is discarded.
     */
    @Override
    public void onParsePDFBitmap(final int page, final int totalPage, final float progress, final boolean omit) {
        refreshCanvas(true);
    }

    @Override
    public void onStrokeFinishedListener() {

    }

    @Override
    public void onEditTextListener(TextAnnotation editTextForTextAnnot) {

    }

    @Override
    public void onEditImageListener(ImageItem2 image2) {

    }

    @Override
    public void onEraserCleanListener() {

    }

    /**
     * Shows all four colour icons unselected; used when the eraser is chosen.
     */
    private void resetColorIcons() {
        blackButton.setImageResource(R.mipmap.icon_addsign_black_normal);
        redButton.setImageResource(R.mipmap.icon_addsign_red_normal);
        blueButton.setImageResource(R.mipmap.icon_addsign_blue_normal);
        grayButton.setImageResource(R.mipmap.icon_addsign_gray_normal);
    }

    /**
     * 截取手写区域的屏幕图像
     *
     * @return bitmap
     */
    private Bitmap captureScreen() {
        // Copies the decor view's drawing cache and then crops the canvas area out of it, so the
        // result only holds pixels already drawn on screen.
        final View view = this.getWindow().getDecorView();
        view.setDrawingCacheEnabled(true);
        view.buildDrawingCache();
        Bitmap bmp = view.getDrawingCache();
        Rect frame = new Rect();
        this.getWindow().getDecorView()
                .getWindowVisibleDisplayFrame(frame);
        int statusBarHeight = frame.top;
        int width = getWindowManager().getDefaultDisplay().getWidth();
        int height = getWindowManager().getDefaultDisplay().getHeight();
        // The crop starts at x 0 and at y equal to half the status bar height plus the edit bar
        // height, and has the HandWriterView's size; a 48-pixel status bar and a 120-pixel edit
        // bar give y = 144.
        bmp = Bitmap.createBitmap(bmp, 0, statusBarHeight / 2 + editLayoutParams.height,
                handWriter.getWidth(), handWriter.getHeight());
        // The drawing cache is released once the crop has been made; the save worker later
        // recycles the returned bitmap.
        view.destroyDrawingCache();
        view.setDrawingCacheEnabled(false);
        return bmp;
    }

    /**
     * 截取部分图片
     *
     * @param source    原图
     * @param rect      截图Rect
     * @param dstConfig 目标图片的Bitmap.Config
     * @return 截取的图片
     */
    public static Bitmap cropBitmap(Bitmap source, Rect rect, Bitmap.Config dstConfig) {
        // A zero width or height (a dot, or a straight line) is raised to 1, because
        // Bitmap.createBitmap rejects zero sizes.
        int w = Math.max(1, rect.width());
        int h = Math.max(1, rect.height());
        // 透明
        Bitmap bmp = Bitmap.createBitmap(w, h, dstConfig);
        // Anti-aliasing and bitmap filtering are enabled for drawing; with a non-empty rect the
        // target matches the rect's size, so pixels are copied one to one.
        Canvas canvas = new Canvas(bmp);
        canvas.setDrawFilter(new PaintFlagsDrawFilter(0,
                Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG));
        // Source pixels inside the rect land at the origin of the new bitmap; a rect from (100,
        // 50) to (400, 200) gives a 300 by 150 result. Any part of the rect outside the source
        // stays transparent.
        canvas.drawBitmap(source, rect, new Rect(0, 0, w, h), null);
        return bmp;
    }

    /**
     * Bounding box written by computeBounds and read afterwards by the save worker to shift points
     * and size the JSON; computeBounds must run before those reads.
     */
    private float minX, maxX, minY, maxY;

    /**
     * 计算包围矩形
     *
     * @param xlist 各点的x坐标
     * @param ylist 各点的y坐标
     * @return 包围矩形，没有点时为null
     */
    public RectF computeBounds(List<Float> xlist, List<Float> ylist) {
        // Returns null with no points. xlist and ylist must be the same length, since the loop
        // indexes both by the x list's size.
        if (xlist.size() == 0 || ylist.size() == 0) {
            return null;
        }

        // Starts from the first point and widens the box point by point: (120, 40), (80, 90) and
        // (200, 60) give RectF(80, 40, 200, 90).
        minX = maxX = xlist.get(0);
        minY = maxY = ylist.get(0);
        for (int i = 1; i < xlist.size(); i++) {
            float x = xlist.get(i);
            float y = ylist.get(i);
            minX = Math.min(minX, x);
            maxX = Math.max(maxX, x);
            minY = Math.min(minY, y);
            maxY = Math.max(maxY, y);
        }
        return new RectF(minX, minY, maxX, maxY);
    }
}
