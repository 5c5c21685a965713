/*
 * Loads the image at the passed path at full size and lets the user crop or rotate it in one mode,
 * or strip its white background in another, then saves the result as a seal image. The working
 * image lives in bitmap. originalBitmap holds the image as it stood at load or at the last tab
 * switch, and reset returns to it. Each edit swaps bitmap, resizes photoView to the new pixel size
 * and, in crop mode, redraws a highlight that covers the whole image. Background removal and
 * saving run on plain threads and report back through handler, and workerRunning tells finish not
 * to recycle a bitmap a thread still uses.
 */
package com.nj.wellsign.sdk.core.addsign;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.nj.wellsign.sdk.core.R;
import com.nj.wellsign.sdk.core.Util.AppConfig;
import com.nj.wellsign.sdk.core.Util.BitmapUtils;
import com.nj.wellsign.young.wellsignsdk.Util.Tip;
import com.nj.wellsign.young.wellsignsdk.image.BaseActivity;
import com.nj.wellsign.sdk.core.image.CropImageView;
import com.nj.wellsign.sdk.core.image.HighlightView;
import com.nj.wellsign.sdk.quill.BitmapRotator;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Edits a picked or captured image into a seal. It has a crop mode (with rotation) and a matting
 * mode that removes the background. On completion it saves a PNG under AppConfig.sealTemplateDir and
 * broadcasts its name and path.
 */
public class EditImageForSealActivity extends BaseActivity implements View.OnClickListener {
    private String photoPath;
    
    private CropImageView photoView;
    private TextView confirmButton;
    private TextView cutTab;
    private TextView removeBackgroundTab;
    private Bitmap bitmap;// 主要的bitmap
    private Bitmap originalBitmap;//当编辑图片之后，保留原始的bitmap，用于重置
    /**
     * Running rotation in degrees, kept in 0..359 by the modulo in rotateImage.
     */
    private int rotation = 0;
    /**
     * Set by any crop, rotate or matting action and cleared by reset; updateResetButton turns it
     * into the reset button's enabled state and icon.
     */
    private boolean modified = false;

    /**
     * Crop frame over photoView; each showHighlight call builds a new one rather than updating
     * this one.
     */
    private HighlightView highlightView;

    private ImageView closeButton;
    private ImageView completeButton;
    private LinearLayout leftHandedLayout;
    private LinearLayout rightHandedLayout;
    private ImageView resetButton;

    /**
     * Holds MODE_CUT or MODE_MATTING; the initial 1 equals MODE_CUT.
     */
    private int mode = 1;//默认是裁剪模式

    // True while a background-removal or save thread is still using the bitmap.
    private boolean workerRunning = false;

    @Override
    public void finish() {
        // Recycles only when no worker holds the bitmap, so closing while removal or saving runs
        // leaves the bitmap to the thread.
        if (bitmap != null && !workerRunning) {
            bitmap.recycle();
            bitmap = null;
        }
        super.finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wsdk_edit_image_for_seal);
        bindViews();
        readIntent();
        loadBitmap();
        showHighlight(bitmap);
        cutTab.setTextColor(getResources().getColor(R.color.red_selected));

    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.img_close){
            finish();
        }else if (id == R.id.img_complete){
            // Saving runs off the UI thread. Disabling completeButton keeps a second tap from
            // starting another save, and it is never re-enabled because UPLOAD_COMPLETE finishes
            // the activity.
            Tip.showLoadDialog(mContext,"正在保存图片...");
            completeButton.setEnabled(false);
            workerRunning = true;
            new Thread(new Runnable() {
                @Override
                public void run() {
                    // The name is the local time down to milliseconds (17 digits), so two saves
                    // only get different files if they are at least a millisecond apart.
                    SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmssSSS");
                    String date = sdf.format(new Date());
                    String fp = AppConfig.sealTemplateDir +"/"+ date;
                    BitmapUtils.savePngBytes(bitmap,fp,"png");
                    // The broadcast action comes from a string resource; fileName carries the bare
                    // timestamp and filePath the same base with .png appended.
                    Intent intent1 = new Intent(getResources().getString(R.string.upload_seal_data));
                    intent1.putExtra("fileName",date);
                    intent1.putExtra("filePath",fp + ".png");
                    LocalBroadcastManager.getInstance(mContext).sendBroadcast(intent1);
                    Message message = new Message();
                    message.what = UPLOAD_COMPLETE;
                    handler.sendMessage(message);
                }
            }).start();

        }else if (id == R.id.tv_cut){
            // Tapping the tab of the active mode does nothing, so originalBitmap is not
            // overwritten with the edited image.
            if (mode == MODE_CUT){
                return;
            }
            switchToCut();
        }else if (id == R.id.tv_remove_background){
            if (mode == MODE_MATTING){
                return;
            }
            switchToMatting();
        }else if (id == R.id.ll_left_handed){
            // Left turns by 270 degrees, a quarter turn the other way from the right button's 90.
            modified = true;
            updateResetButton();
            rotateImage(270);
        }else if (id == R.id.ll_right_handed){
            modified = true;
            updateResetButton();
            rotateImage(90);
        }else if (id == R.id.img_reset){
            // Reset drops the highlight, clears modified, zeroes rotation and makes originalBitmap
            // the working image again. If that bitmap is missing or recycled, only a toast is
            // shown and bitmap keeps its edited value.
            photoView.setHighlight(null);
            modified = false;
            updateResetButton();
            rotation = 0;
            if (originalBitmap == null || originalBitmap.isRecycled()) {
                Toast.makeText(mContext, "重置发生错误", Toast.LENGTH_SHORT).show();
            }else {
                RelativeLayout.LayoutParams params1 = (RelativeLayout.LayoutParams) photoView.getLayoutParams();
                params1.height = originalBitmap.getHeight();
                params1.width = originalBitmap.getWidth();
                photoView.setLayoutParams(params1);
                photoView.setImageBitmapResetBase(originalBitmap, true);
                bitmap = originalBitmap;
            }
            // Only crop mode gets a frame back; matting mode shows the image bare.
            if (mode == MODE_CUT){
                showHighlight(originalBitmap);
            }

        }else if (id == R.id.img_cut){
            /**
             * 如果当前是裁剪模式，获取用户裁剪的区域，重置highlightView，并将当前的bitmap的尺寸修改
             *
             * 如果当前是抠图模式，设置图片上的highlightView为null，开线程进行背景的处理，处理结束之后发消息
             */
            modified = true;
            updateResetButton();
            if (mode == MODE_CUT){
                // The crop rectangle is used directly as pixel coordinates in the current bitmap,
                // and Bitmap.createBitmap throws if it reaches past the bitmap's edges. Example:
                // in an 800x600 bitmap, a rect from (100,50) to (500,350) yields a 400x300 bitmap,
                // and photoView is resized to 400x300.
                Rect rect = photoView.getCropRect();
                int left = rect.left;
                int top = rect.top;
                int width = rect.width();
                int height = rect.height();
                bitmap = Bitmap.createBitmap(bitmap, left, top, width, height);
                showHighlight(null);

                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) photoView.getLayoutParams();
                params.height = bitmap.getHeight();
                params.width = bitmap.getWidth();

                photoView.setLayoutParams(params);
                photoView.setImageBitmapResetBase(bitmap, true);
                // The matrix goes back to identity before showHighlight because showHighlight
                // builds the new frame from photoView.getImageMatrix().
                photoView.setImageMatrix(new Matrix());

                showHighlight(bitmap);
            }else {
                // The confirm button stays disabled until REMOVE_BACKGROUND_COMPLETE re-enables
                // it, so a second removal cannot start on the same bitmap.
                photoView.setHighlight(null);
                confirmButton.setEnabled(false);
                Tip.showLoadDialog(mContext,"正在去除背景...");
                workerRunning = true;
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        // The result replaces bitmap from the worker thread; the UI reads it only
                        // after the handler receives the message.
                        bitmap = BitmapUtils.removeWhiteBackground(bitmap);
                        Message message = new Message();
                        message.what = REMOVE_BACKGROUND_COMPLETE;
                        handler.sendMessage(message);
                    }
                }).start();
            }
        }
    }



    private static final int MODE_CUT = 1;//根据ui，分为裁剪和抠图模式，默认是裁剪模式
    private static final int MODE_MATTING = 2;
    /**
     * Snapshots the current bitmap as the reset target, hides the crop frame and rotate controls,
     * and disables reset without clearing modified; the next edit turns reset back on through
     * updateResetButton.
     */
    private void switchToMatting() {
        originalBitmap = bitmap;

        mode = MODE_MATTING;
        cutTab.setTextColor(getResources().getColor(R.color.black));
        removeBackgroundTab.setTextColor(getResources().getColor(R.color.red_selected));
        confirmButton.setText(getResources().getText(R.string.tv_matting));

        resetButton.setImageResource(R.mipmap.btn_seal_reset_disabled);
        resetButton.setEnabled(false);

        photoView.setHighlight(null);

        rightHandedLayout.setVisibility(View.GONE);
        leftHandedLayout.setVisibility(View.GONE);
    }

    /**
     * Same steps as switchToMatting in reverse. The current image, including any removed
     * background, becomes the reset target, and the full-image frame and rotate controls come
     * back.
     */
    private void switchToCut() {
        originalBitmap = bitmap;
        mode = MODE_CUT;

        cutTab.setTextColor(getResources().getColor(R.color.red_selected));
        removeBackgroundTab.setTextColor(getResources().getColor(R.color.black));
        confirmButton.setText(getResources().getText(R.string.tv_confirm_cut));

        resetButton.setImageResource(R.mipmap.btn_seal_reset_disabled);
        resetButton.setEnabled(false);

        showHighlight(bitmap);

        rightHandedLayout.setVisibility(View.VISIBLE);
        leftHandedLayout.setVisibility(View.VISIBLE);
    }


    //在图片上添加覆盖整张图片的highlightView
    private void showHighlight(Bitmap bitmap) {
        // A null bitmap is ignored, which also covers a failed decode at start.
        if (bitmap == null) {
            return;
        }
        // The view is centred before the frame is built so the matrix passed to setup is current,
        // and again after the frame is attached.
        photoView.center(true, true);
        highlightView = new HighlightView(photoView);

        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        Rect imageRect = new Rect(0, 0, width, height);

        // The frame starts over the whole image, so confirming without dragging keeps every pixel.
        RectF cropRect = new RectF(0, 0, width, height);

        highlightView.setup(photoView.getImageMatrix(), imageRect, cropRect, false, false);
        highlightView.setFocus(true);
        photoView.setHighlight(highlightView);
        photoView.center(true, true);
    }

    //判断重置按钮能否点击
    private void updateResetButton() {
        if (modified) {
            resetButton.setImageResource(R.mipmap.btn_seal_reset_normal);
            resetButton.setEnabled(true);
        }else {
            resetButton.setImageResource(R.mipmap.btn_seal_reset_disabled);
            resetButton.setEnabled(false);
        }
    }

    /**
     * Created on the UI thread, so both messages are handled there and may touch views.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case REMOVE_BACKGROUND_COMPLETE:{
                    // Clears the worker flag, then resets the matrix and sizes photoView to the
                    // new bitmap before displaying it.
                    workerRunning = false;
                    Tip.closeLoadDialog();
                    photoView.setImageMatrix(new Matrix());
                    RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) photoView.getLayoutParams();
                    params.height = bitmap.getHeight();
                    params.width = bitmap.getWidth();

                    photoView.setLayoutParams(params);
                    photoView.setImageBitmapResetBase(bitmap, true);
                    // View.setBackground exists from API 16; older versions keep their current
                    // background.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {//设置马赛克背景
                        photoView.setBackground(getResources().getDrawable(R.drawable.masaike));
                    }
                    confirmButton.setEnabled(true);
                    break;
                }
                case UPLOAD_COMPLETE:{
                    workerRunning = false;
                    Tip.closeLoadDialog();
                    // PhotoAlbumForSealActivity treats RESULT_OK on its editRequestCode as a
                    // finished save and closes too. Because workerRunning was cleared just above,
                    // finish recycles the saved bitmap.
                    setResult(RESULT_OK);
                    finish();
                    break;
                }
                default:
                    break;
            }
        }
    };

    private static final int REMOVE_BACKGROUND_COMPLETE = 1001;//处理抠图之后的消息
    private static final int UPLOAD_COMPLETE = 1002;//处理图片保存之后的消息

    /**
     * Decodes at full resolution (inSampleSize 1). On success the same bitmap becomes the reset
     * target, and photoView is sized to its pixel dimensions with no background. On failure bitmap
     * stays null and nothing is shown.
     */
    private void loadBitmap() {//初始化获取图片
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inSampleSize = 1;

        bitmap = BitmapFactory.decodeFile(photoPath, options);
        if (bitmap != null) {
            originalBitmap = bitmap;
            RelativeLayout.LayoutParams params1 = (RelativeLayout.LayoutParams) photoView.getLayoutParams();
            params1.height = bitmap.getHeight();
            params1.width = bitmap.getWidth();
            photoView.setLayoutParams(params1);
            photoView.setImageBitmapResetBase(bitmap, true);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                photoView.setBackground(null);
            }
        }
    }

    /**
     * Wires every control to onClick; reset starts disabled because nothing has been edited yet.
     */
    private void bindViews() {
        cutTab = findViewById(R.id.tv_cut);
        cutTab.setOnClickListener(this);

        removeBackgroundTab = findViewById(R.id.tv_remove_background);
        removeBackgroundTab.setOnClickListener(this);

        closeButton = findViewById(R.id.img_close);
        closeButton.setOnClickListener(this);

        completeButton = findViewById(R.id.img_complete);
        completeButton.setOnClickListener(this);

        leftHandedLayout = findViewById(R.id.ll_left_handed);
        leftHandedLayout.setOnClickListener(this);

        rightHandedLayout = findViewById(R.id.ll_right_handed);
        rightHandedLayout.setOnClickListener(this);

        resetButton = findViewById(R.id.img_reset);
        resetButton.setOnClickListener(this);

        confirmButton = findViewById(R.id.img_cut);
        confirmButton.setOnClickListener(this);

        photoView = findViewById(R.id.img_photo);
        photoView.setContext(mContext);
        resetButton.setEnabled(false);
    }

    private void readIntent() {
        Intent intent = getIntent();
        intent.getStringExtra("extra_file_id");
        photoPath = intent.getStringExtra("photopath");
        // Removes the file URI prefix so BitmapFactory.decodeFile gets a path string rather than a
        // URI.
        if (photoPath.contains("file:///")) {
            photoPath = photoPath.replace("file:///", "");
        }
    }

    /**
     * Rotates the working bitmap by angle degrees, sizes photoView to the returned bitmap and
     * rebuilds the frame. rotation accumulates modulo 360: starting at 0, a left turn gives 270,
     * and a following right turn gives (270+90)%360 = 0.
     */
    private void rotateImage(int angle) {
        if (bitmap == null) {
            return;
        }
        photoView.setHighlight(null);

        rotation = (rotation + angle) % 360;

        bitmap = BitmapRotator.rotate(bitmap, angle);

        photoView.setImageMatrix(new Matrix());

        RelativeLayout.LayoutParams params1 = (RelativeLayout.LayoutParams) photoView.getLayoutParams();
        params1.height = bitmap.getHeight();
        params1.width = bitmap.getWidth();
        photoView.setLayoutParams(params1);
        photoView.setImageBitmapResetBase(bitmap, true);

        showHighlight(bitmap);
    }


}
