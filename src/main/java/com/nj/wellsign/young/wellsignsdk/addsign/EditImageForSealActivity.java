/*
 * Lets the user crop, rotate and remove the background of one image, then saves it as a PNG and
 * announces the saved path by local broadcast. onCreate decodes the file named by the "photopath"
 * extra into the CropImageView and puts a crop frame over the whole image. onClick then changes
 * the shared `bitmap` field, which always holds the current working image. `orginalBitmap` is the
 * snapshot that reset restores; it is taken at load time and again on every tab switch. Background
 * removal and saving run on worker threads and report back through `mHandler`, which applies their
 * results on the UI thread.
 */
package com.nj.wellsign.young.wellsignsdk.addsign;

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
import androidx.annotation.Nullable;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.nj.wellsign.young.quill.Util;
import com.nj.wellsign.young.wellsignsdk.R;
import com.nj.wellsign.young.wellsignsdk.Util.BitmapUtil;
import com.nj.wellsign.young.wellsignsdk.Util.Tip;
import com.nj.wellsign.young.wellsignsdk.image.CropImageView;
import com.nj.wellsign.young.wellsignsdk.image.HighlightView;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 编辑图片，主要实现裁剪功能
 */


public class EditImageForSealActivity extends com.nj.wellsign.young.wellsignsdk.image.BaseActivity implements View.OnClickListener {

    private ImageView imgClose;
    private ImageView imgReset;
    private TextView tvCut;
    private TextView tvRemoveBackground;
    private TextView imgCut;
    private ImageView imgComplete;
    private LinearLayout llLeftHanded;
    private LinearLayout llRightHanded;

    private CropImageView preView;
    private String imgPath;
    private Bitmap bitmap;
    private Bitmap orginalBitmap;
    /**
     * Accumulated rotation in degrees, kept in 0..359 by the modulo in addToRotation; for example
     * right (90) then left (270) gives (90 + 270) % 360 = 0.
     */
    private int rotation = 0;
    private String mFileId;
    private boolean isCrop = true;
    /**
     * Drives the reset button through changed(): it is set by rotate and cut, and cleared by
     * reset.
     */
    private boolean hasChanged = false;
    /**
     * Selects what the img_cut button does: TABCUT crops to the frame, and TABREMOVEBACKGROUND
     * runs background removal on a worker thread.
     */
    private int tab = TABCUT;
    private static final int TABCUT = 1;
    private static final int TABREMOVEBACKGROUND = 2;

    /**
     * The crop frame currently shown; each makeHighlight call replaces it with a new one covering
     * the whole image.
     */
    private HighlightView hv;
    // True while a background-removal or save thread is still using the bitmap.
    private boolean workerRunning = false;
    /**
     * Created during construction on the main thread, so both worker threads' messages are handled
     * on the UI thread, where the view may be touched.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Background removal finished: `bitmap` already holds the worker's result, so the view
            // is resized to it and re-based from an identity matrix.
            if (msg.what == 1001) {
                workerRunning = false;
                Tip.closeLoadDialog();
                preView.setImageMatrix(new Matrix());
                RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) preView.getLayoutParams();
                layoutParams.height = bitmap.getHeight();
                layoutParams.width = bitmap.getWidth();
                preView.setLayoutParams(layoutParams);
                preView.setImageBitmapResetBase(bitmap, true);
                if (Build.VERSION.SDK_INT >= 16) {
                    // A drawable background is set behind the processed image; loadBitmap clears
                    // this background for a freshly loaded image.
                    preView.setBackground(getResources().getDrawable(R.drawable.masaike));
                }
                // Re-enables the button that the background branch of onClick disabled while the
                // worker ran.
                imgCut.setEnabled(true);
            } else if (msg.what == 1002) {
                // Save finished: workerRunning is cleared first so that finish() recycles the
                // bitmap. The result carries no data, because the path already went out in the
                // broadcast.
                workerRunning = false;
                Tip.closeLoadDialog();
                setResult(RESULT_OK);
                finish();
            }
        }
    };

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_edit_image_for_seal);

        initView();
        initData();
        // Order matters: loadBitmap sets `bitmap`, and makeHighlight needs it. If decoding fails,
        // `bitmap` stays null and makeHighlight returns without a frame.
        loadBitmap();
        makeHighlight(bitmap);
        tvCut.setTextColor(getResources().getColor(R.color.red_selected));
    }

    private void initView() {
        tvCut = (TextView) findViewById(R.id.tv_cut);
        tvCut.setOnClickListener(this);
        tvRemoveBackground = (TextView) findViewById(R.id.tv_remove_background);
        tvRemoveBackground.setOnClickListener(this);
        imgClose = (ImageView) findViewById(R.id.img_close);
        imgClose.setOnClickListener(this);
        imgComplete = (ImageView) findViewById(R.id.img_complete);
        imgComplete.setOnClickListener(this);
        llLeftHanded = (LinearLayout) findViewById(R.id.ll_left_handed);
        llLeftHanded.setOnClickListener(this);
        llRightHanded = (LinearLayout) findViewById(R.id.ll_right_handed);
        llRightHanded.setOnClickListener(this);
        imgReset = (ImageView) findViewById(R.id.img_reset);
        imgReset.setOnClickListener(this);
        imgCut = (TextView) findViewById(R.id.img_cut);
        imgCut.setOnClickListener(this);
        preView = (CropImageView) findViewById(R.id.img_photo);
        preView.setContext(mContext);
        imgReset.setEnabled(false);
    }

    private void initData() {
        Intent intent = getIntent();
        mFileId = intent.getStringExtra("extra_file_id");
        imgPath = intent.getStringExtra("photopath");
        // Removes the file-URI prefix wherever it occurs, so that BitmapFactory.decodeFile
        // receives a path rather than a URI.
        if (imgPath.contains("file:///")) {
            imgPath = imgPath.replace("file:///", "");
        }

    }

    /**
     * 加载图片
     */
    private void loadBitmap() {
        BitmapFactory.Options opts = new BitmapFactory.Options();
        // A sample size of 1 decodes at full resolution, and the view is then sized to the
        // bitmap's exact pixel width and height.
        opts.inSampleSize = 1;
        bitmap = BitmapFactory.decodeFile(imgPath, opts);
        if (null != bitmap) {
            orginalBitmap = bitmap;
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) preView.getLayoutParams();
            layoutParams.height = bitmap.getHeight();
            layoutParams.width = bitmap.getWidth();
            preView.setLayoutParams(layoutParams);
            preView.setImageBitmapResetBase(bitmap, true);
            if (Build.VERSION.SDK_INT >= 16) {
                preView.setBackground(null);
            }
        }
    }

    /**
     * Keeps the reset button's icon and enabled state in step with hasChanged.
     */
    private void changed() {
        if (hasChanged) {
            imgReset.setImageResource(R.mipmap.btn_seal_reset_normal);
            imgReset.setEnabled(true);
        } else {
            imgReset.setImageResource(R.mipmap.btn_seal_reset_disabled);
            imgReset.setEnabled(false);
        }
    }

    private void changeCutTab() {
        // Switching tabs makes the current image the new reset baseline, so reset only undoes
        // edits made since entering this tab.
        orginalBitmap = bitmap;
        tab = TABCUT;
        tvCut.setTextColor(getResources().getColor(R.color.red_selected));
        tvRemoveBackground.setTextColor(getResources().getColor(R.color.black));
        imgCut.setText(getResources().getText(R.string.tv_confirm_cut));
        imgReset.setImageResource(R.mipmap.btn_seal_reset_disabled);
        imgReset.setEnabled(false);
        makeHighlight(bitmap);
        llRightHanded.setVisibility(View.VISIBLE);
        llLeftHanded.setVisibility(View.VISIBLE);
    }

    private void changeRemoveBackgroundTab() {
        orginalBitmap = bitmap;
        tab = TABREMOVEBACKGROUND;
        tvCut.setTextColor(getResources().getColor(R.color.black));
        tvRemoveBackground.setTextColor(getResources().getColor(R.color.red_selected));
        imgCut.setText(getResources().getText(R.string.tv_matting));
        imgReset.setImageResource(R.mipmap.btn_seal_reset_disabled);
        imgReset.setEnabled(false);
        // The background tab shows no crop frame and hides both rotate buttons.
        preView.setHighlight(null);
        llRightHanded.setVisibility(View.GONE);
        llLeftHanded.setVisibility(View.GONE);

    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.img_close) {
            finish();
        } else if (id == R.id.img_complete) {
            Tip.showLoadDialog(mContext, "正在保存图片...");
            // Disabling the button stops a second tap from starting another save while this thread
            // is writing.
            imgComplete.setEnabled(false);
            // Marks the bitmap as in use, so a finish() from another path will not recycle it
            // under the writer.
            workerRunning = true;
            new Thread(new Runnable() {
                @Override
                public void run() {
                    // The timestamp runs from year to milliseconds, so it serves both as the
                    // file's base name and as the "fileName" extra.
                    SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyyMMddHHmmssSSS");
                    Date date = new Date();
                    String dateString = simpleDateFormat.format(date);
                    String newFullPath = com.nj.wellsign.young.wellsignsdk.Util.Constant.addSealPath + "/" + dateString;
                    BitmapUtil.saveImg(bitmap, newFullPath, "png");
                    Intent intent = new Intent(getResources().getString(R.string.upload_seal_data));
                    intent.putExtra("fileName", dateString);
                    // The broadcast path is the base path given to saveImg with ".png" added,
                    // matching the "png" format argument.
                    intent.putExtra("filePath", newFullPath + ".png");
                    LocalBroadcastManager.getInstance(mContext).sendBroadcast(intent);
                    Message message = new Message();
                    message.what = 1002;
                    mHandler.sendMessage(message);
                }
            }).start();
        } else if (id == R.id.tv_cut) {
            // Tapping the active tab does nothing, so the reset baseline is not taken again.
            if (tab == TABCUT) return;
            changeCutTab();

        } else if (id == R.id.tv_remove_background) {
            if (tab == TABREMOVEBACKGROUND) return;
            changeRemoveBackgroundTab();

        } else if (id == R.id.ll_left_handed) {
            // Left passes 270 and right passes 90 to addToRotation, and both enable reset.
            hasChanged = true;
            changed();
            addToRotation(270);
        } else if (id == R.id.ll_right_handed) {
            hasChanged = true;
            changed();
            addToRotation(90);
        } else if (id == R.id.img_reset) {
            // Reset restores the tab's baseline bitmap and size. On the cut tab it also rebuilds a
            // full-image frame; if the baseline is missing or recycled, it only shows an error
            // toast.
            preView.setHighlight(null);
            hasChanged = false;
            changed();
            rotation = 0;
            isCrop = false;

            if (null != orginalBitmap && !orginalBitmap.isRecycled()) {
                RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) preView.getLayoutParams();
                layoutParams.height = orginalBitmap.getHeight();
                layoutParams.width = orginalBitmap.getWidth();
                preView.setLayoutParams(layoutParams);
                preView.setImageBitmapResetBase(orginalBitmap, true);
                bitmap = orginalBitmap;
            } else {
                Toast.makeText(mContext, "重置发生错误", Toast.LENGTH_SHORT).show();
            }
            if (tab == TABCUT) {
                makeHighlight(orginalBitmap);
            }
        } else if (id == R.id.img_cut) {
            hasChanged = true;
            changed();
            if (tab == TABCUT) {
                // getCropRect is used directly as pixel bounds in `bitmap`. The cropped copy
                // becomes the working image, while the baseline keeps the pre-crop image for
                // reset.
                Rect r = preView.getCropRect();
                bitmap = Bitmap.createBitmap(bitmap, r.left, r.top, r.width(), r.height());
                makeHighlight(null);
                RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) preView.getLayoutParams();
                layoutParams.height = bitmap.getHeight();
                layoutParams.width = bitmap.getWidth();
                preView.setLayoutParams(layoutParams);
                preView.setImageBitmapResetBase(bitmap, true);
                // The matrix is reset to identity after re-basing, so the new full-image frame is
                // set up against a fresh mapping.
                preView.setImageMatrix(new Matrix());
                makeHighlight(bitmap);
            } else {
                // The frame is removed and the button disabled until message 1001 re-enables it.
                // The worker replaces `bitmap` with the processed image.
                preView.setHighlight(null);
                imgCut.setEnabled(false);
                Tip.showLoadDialog(mContext, "正在去除背景...");
                workerRunning = true;
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        bitmap = BitmapUtil.getImageToChange(bitmap);
                        Message message = new Message();
                        message.what = 1001;
                        mHandler.sendMessage(message);
                    }
                }).start();
            }
        }
    }

    /**
     * Does nothing when no image is loaded. Otherwise it rotates the working bitmap and rebuilds
     * the view and frame, because 90 and 270 swap width and height (an 800x600 image becomes
     * 600x800).
     */
    private void addToRotation(int degree) {
        if (bitmap == null) {
            return;
        }
        isCrop = false;
        preView.setHighlight(null);
        rotation = (rotation + degree) % 360;
        bitmap = Util.rotate(bitmap, degree);
        preView.setImageMatrix(new Matrix());
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) preView.getLayoutParams();
        layoutParams.height = bitmap.getHeight();
        layoutParams.width = bitmap.getWidth();
        preView.setLayoutParams(layoutParams);
        preView.setImageBitmapResetBase(bitmap, true);
        makeHighlight(bitmap);
    }

    /**
     * Builds a crop frame equal to the whole image: for an 800x600 bitmap, both the image rect and
     * the crop rect are (0,0,800,600). Does nothing for null.
     */
    private void makeHighlight(Bitmap b) {

        if (b == null) {
            return;
        }
        // Centering before reading getImageMatrix makes the frame map to where the image is
        // actually drawn; centering again after attaching keeps the view aligned.
        preView.center(true, true);
        hv = new HighlightView(preView);
        int width = b.getWidth();
        int height = b.getHeight();

        Rect imageRect = new Rect(0, 0, width, height);

        RectF cropRect = new RectF(0, 0, width, height);  //左边，上边从坐标0开始，窗口大小等于图片大小
        hv.setup(preView.getImageMatrix(), imageRect, cropRect, false, false);

        hv.setFocus(true);
        preView.setHighlight(hv);
        preView.center(true, true);
    }

    @Override
    public void finish() {
        // Recycles the working bitmap on every exit path, including close, unless a worker thread
        // still uses it.
        if (bitmap != null && !workerRunning) {
            bitmap.recycle();
            bitmap = null;
        }
        super.finish();
    }

}
