/*
 * Runs a face capture that asks for no blink or head turn, uploads the best-scored images to the
 * server for verification and reports the outcome to the calling activity. onCreate sets
 * orientation, title, the running failure count and the exit confirmation. The inherited detection
 * flow then calls onDetectCompletion, which either ends on timeout or stops the camera and passes
 * the image maps to handleResult. handleResult uploads in a background task, and its callbacks
 * close the screen. Every path shown here sets RESULT_OK, so the caller must read the isSuccess,
 * isCancle and vertifyFailedCount extras rather than the result code.
 */
package weaver.fw.com;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.baidu.idl.face.platform.FaceStatusNewEnum;
import com.baidu.idl.face.platform.model.ImageInfo;
import com.baidu.idl.face.platform.ui.FaceDetectActivity;
import com.baidu.idl.face.platform.ui.R;
import com.ecology.view.task.Callback;
import com.ecology.view.task.EMobileTask;
import com.zalmevel.platform.OkHttp.OkHttpHelper;
import com.zalmevel.platform.exception.ExceptionWorkAndToast;
import com.zalmevel.platform.util.ActivityUtil;
import com.zalmevel.platform.util.StringUtil;
import com.talrilia.imkit.widget.AlertDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import org.json.JSONObject;

import weaver.fw.com.util.LanguageUtil;

/**
 * 人脸验证，不需要用户进行眨眼，摇头动作
 */
public class FaceVertifyNoActionActivity extends FaceDetectActivity {

    private TextView tv_title;
    /**
     * Starts from the count the caller passed in. It grows by one in onCreate when userid or
     * captureDevicePositionBack is non-empty, and by one for each server rejection. It is sent
     * back only with a rejected verification, e.g. an incoming 2 becomes 3 on open with a user id,
     * then 4 after a rejection.
     */
    private int vertifyFailedCount;//人脸验证失败次数
    private String errmsg;

    /**
     * Built on the first back request and then reused, so the back button and the back key show
     * the same dialog instance.
     */
    private AlertDialog dialog;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // On API 26, a translucent or floating activity calls fixOrientation() instead of forcing
        // portrait, because Android 8.0 rejects a fixed orientation request from such activities.
        if (Build.VERSION.SDK_INT == 26 && isTranslucentOrFloating()) {
            fixOrientation();
        } else {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        tv_title = (TextView) this.findViewById(weaver.fw.com.weaverlibrary.R.id.tv_title);
        tv_title.setText(getApplication().getResources().getString(R.string.baidu_face_verification));

        vertifyFailedCount = getIntent().getIntExtra("vertifyFailedCount", 0);//之前已经验证过的次数
        if (StringUtil.isNotEmpty(userid) || StringUtil.isNotEmpty(captureDevicePositionBack)){
            vertifyFailedCount++;
        }
        //是否折叠屏
        mFaceDetectRoundView.setIsFold(ActivityUtil.isFoldOpen(this));

        //返回按钮
        this.findViewById(R.id.face_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (dialog == null){
                    dialog = new AlertDialog(FaceVertifyNoActionActivity.this);
                    dialog.builder();
                    dialog.setMsg(LanguageUtil.getText(FaceVertifyNoActionActivity.this, "exit"));
                    dialog.setTitle(LanguageUtil.getText(FaceVertifyNoActionActivity.this, "tip"));
                    dialog.setCancelable(false);
                    dialog.setNegativeButton(LanguageUtil.getText(FaceVertifyNoActionActivity.this, "cancle"), new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                        }
                    });

                    dialog.setPositiveButton(LanguageUtil.getText(FaceVertifyNoActionActivity.this, "sure"), new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Confirming exit reports an unsuccessful result with isCancle set;
                            // the timeout and rejection paths leave isCancle unset, which lets the
                            // caller tell a user cancel apart from a failed check.
                            Intent intent = new Intent();
                            intent.putExtra("isSuccess", false);//标记活体检测是否成功
                            intent.putExtra("isCancle", true);//标记是否取消人脸验证
                            setResult(RESULT_OK, intent);
                            finish();
                        }
                    });
                }
                dialog.show();
            }
        });

        //免截图
        if (WeaverApplication.config != null && WeaverApplication.config.and_no_screenshot && !WeaverApplication.mPref.getBoolean("isLogOut", false)) {
            // FLAG_SECURE blocks screenshots and screen recording of the camera view. It is set
            // only when the server config enables it and the stored isLogOut preference is not
            // true.
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE,
                    WindowManager.LayoutParams.FLAG_SECURE);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Returning true consumes the back key, so the activity closes only through the dialog's
        // confirm button and not through default back handling.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (dialog == null){
                dialog = new AlertDialog(FaceVertifyNoActionActivity.this);
                dialog.builder();
                dialog.setMsg(LanguageUtil.getText(FaceVertifyNoActionActivity.this, "exit"));
                dialog.setTitle(LanguageUtil.getText(FaceVertifyNoActionActivity.this, "tip"));
                dialog.setCancelable(false);
                dialog.setNegativeButton(LanguageUtil.getText(FaceVertifyNoActionActivity.this, "cancle"), new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                    }
                });

                dialog.setPositiveButton(LanguageUtil.getText(FaceVertifyNoActionActivity.this, "sure"), new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent();
                        intent.putExtra("isSuccess", false);//标记活体检测是否成功
                        intent.putExtra("isCancle", true);//标记是否取消人脸验证
                        setResult(RESULT_OK, intent);
                        finish();
                    }
                });
            }
            dialog.show();

            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    //返回图片
    @Override
    public void onDetectCompletion(FaceStatusNewEnum status, String message,
                                   HashMap<String, ImageInfo> base64ImageCropMap,
                                   HashMap<String, ImageInfo> base64ImageSrcMap) {
        super.onDetectCompletion(status, message, base64ImageCropMap, base64ImageSrcMap);

        // 当检测到人脸，且检测结束逻辑执行完毕之后mIsCompletion会被置为TRUE，并同一checktype只返回一张图片
        if (status == FaceStatusNewEnum.OK && mIsCompletion) {
            if (mCamera != null) {
                // mCamera may be null, hence the check; the preview is stopped before the upload
                // begins.
                mCamera.stopPreview();
            }

            handleResult(base64ImageCropMap, base64ImageSrcMap);
        } else if(status == FaceStatusNewEnum.DetectRemindCodeTimeout){
            // A timeout reports failure without isCancle and without the failure count.
            ActivityUtil.DisplayToast(FaceVertifyNoActionActivity.this, getApplication().getResources().getString(weaver.fw.com.weaverlibrary.R.string.liveness_detection_failed_timeout));
            Intent intent = new Intent();
            intent.putExtra("isSuccess", false);//标记活体检测是否成功
            setResult(RESULT_OK, intent);
            finish();
        }
    }

    private void handleResult(final HashMap<String, ImageInfo> base64ImageCropMap, final HashMap<String, ImageInfo> base64ImageSrcMap){
        // The String returned by call() goes to the first Callback and an Exception to the second;
        // call() does the sorting, file writing and network request.
        EMobileTask.doAsync(this,null, LanguageUtil.getText(this,"in_verification"), new Callable<String>() {
            @Override
            public String call() throws Exception {
                // Sorts in descending order of the float in the third underscore-separated part of
                // the key, e.g. keys ending "_0.9" and "_0.7" put the 0.9 entry first. A key with
                // fewer than three parts, or a non-numeric third part, throws here.
                Comparator<Map.Entry<String, ImageInfo>> cmp = new Comparator<Map.Entry<String, ImageInfo>>() {
                    @Override
                    public int compare(Map.Entry<String, ImageInfo> o1, Map.Entry<String, ImageInfo> o2) {
                        String[] lefts = o1.getKey().split("_");
                        String[] rights = o2.getKey().split("_");
                        return Float.valueOf(rights[2]).compareTo(Float.valueOf(lefts[2]));
                    }
                };
                // Stays empty when the map is null or empty, and the empty path is still wrapped
                // in a File for the upload.
                String crop_path = "";
                //只取比对度最高的
                if (base64ImageCropMap != null && base64ImageCropMap.size() > 0){
                    List<Map.Entry<String,ImageInfo>> entryListCrop = new ArrayList<>(base64ImageCropMap.entrySet());
                    Collections.sort(entryListCrop, cmp);
                    String crop = entryListCrop.get(0).getValue().getBase64();
                    //存本地
                    crop_path = ActivityUtil.getPathFromBase64(FaceVertifyNoActionActivity.this, crop, "bdcollectionface", "imageCrop.png");
                }
                String img_path = "";
                //只取比对度最高的
                if (base64ImageSrcMap != null && base64ImageSrcMap.size() > 0){
                    List<Map.Entry<String,ImageInfo>> entryListImg = new ArrayList<>(base64ImageSrcMap.entrySet());
                    Collections.sort(entryListImg, cmp);
                    String img = entryListImg.get(0).getValue().getBase64();
                    //存本地
                    img_path = ActivityUtil.getPathFromBase64(FaceVertifyNoActionActivity.this, img, "bdcollectionface", "imageSrcMap.png");
                }


                String urlString = WeaverApplication.config.contacts.server + "/api/face/verify";
                Map<String, String> params = new HashMap<String, String>();
                params.put("delta", System.currentTimeMillis() + "");
                params.put("userid", FaceVertifyNoActionActivity.this.userid);
                JSONObject jsonObject = OkHttpHelper.getInstance(FaceVertifyNoActionActivity.this).verfyFace(urlString, new File(img_path), new File(crop_path), params);
                String errcode = ActivityUtil.getDataFromJson(jsonObject,"errcode");
                // Only errcode "0" counts as a pass. Both saved images are then deleted, and an
                // empty string is returned, which the result callback reads as success.
                if ("0".equals(errcode)){
                    //存活
                    try {
                        File file = new File(crop_path);
                        file.delete();
                    }catch (Exception e){
                        e.printStackTrace();
                    }

                    try {
                        File file = new File(img_path);
                        file.delete();
                    }catch (Exception e){
                        e.printStackTrace();
                    }


                    return "";
                }else{

                    // Any other errcode is a rejection. The count goes up, and "errmsg:errcode" is
                    // returned; e.g. errmsg "no match" with errcode "5" gives "no match:5". That
                    // text is non-empty, so the callback treats it as a failure.
                    vertifyFailedCount ++;
                    return ActivityUtil.getDataFromJson(jsonObject,"errmsg") + ":" + errcode;
                }
            }
        }, new Callback<String>() {
            @Override
            public void onCallback(String errmsg) {
                Intent intent = new Intent();
                // An empty string means the server accepted the face; any text means a rejection,
                // which carries the updated failure count back.
                if (StringUtil.isEmpty(errmsg)){
                    intent.putExtra("isSuccess", true);//标记活体检测是否成功
                } else {
                    intent.putExtra("vertifyFailedCount", vertifyFailedCount);//人脸验证失败次数
                    intent.putExtra("isSuccess", false);//标记人脸验证是否成功
                }
                setResult(RESULT_OK, intent);
                finish();
            }
        }, new Callback<Exception>() {
            @Override
            public void onCallback(Exception o) {
                //返回并取消验证
                ExceptionWorkAndToast.ExceptionToast(FaceVertifyNoActionActivity.this, o);
                // A failed task reports failure without vertifyFailedCount, after showing the
                // exception as a toast.
                Intent intent = new Intent();
                intent.putExtra("isSuccess", false);//标记活体检测是否成功
                setResult(RESULT_OK, intent);
                finish();
            }
        }, false, true);
    }

    private void pause() {
        stopPreview();
    }

    private void showMessageDialog() {
        onPause();
    }

    @Override
    public void finish() {
        super.finish();
    }
}
