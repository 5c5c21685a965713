/*
 * Runs one seal-using session. In mode 1 a camera preview takes a photo after each stamp command
 * succeeds. In any other mode a video view records while the device stamps for a fixed time. Each
 * stamp goes through QYSZhanginUtil.sendZhanginOrder. On success the remaining count in mUsingInfo
 * drops by one, a usage log is sent, and the captured file is appended to mDatas, shown as a
 * thumbnail and uploaded. Upload callbacks update each bean's status in place, and onBackPressed
 * returns mDatas and mUsingInfo once no stamping or upload is in progress.
 */
package com.lorsalia.sdk.ui.zhangin;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.media.MediaMetadataRetriever;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lorsalia.sdk.R;
import com.lorsalia.sdk.base.BaseActivity;
import com.lorsalia.sdk.net.QYSRouter;
import com.lorsalia.sdk.net.model.QYSZhanginExpType;
import com.lorsalia.sdk.net.model.QYSZhanginOperatorType;
import com.lorsalia.sdk.net.model.ZGJBaseBean;
import com.lorsalia.sdk.net.model.ZhanginOrderType;
import com.lorsalia.sdk.net.retrofit.QYSRetrofitRouter;
import com.lorsalia.sdk.net.retrofit.constant.Body;
import com.lorsalia.sdk.net.retrofit.util.ConsumerWrapper;
import com.lorsalia.sdk.net.retrofit.util.ProgressRequestBody;
import com.lorsalia.sdk.ui.QYSPhotoUploadBean;
import com.lorsalia.sdk.ui.QYSUploadStatus;
import com.lorsalia.sdk.ui.QYSUsingInfo;
import com.lorsalia.sdk.ui.zhangin.wedgit.QYSZhanginOperatorView;
import com.lorsalia.sdk.util.DisplayUtil;
import com.lorsalia.sdk.util.QYSBitmapUtils;
import com.lorsalia.sdk.util.StatusUtil;
import com.lorsalia.sdk.util.ToastUtil;
import com.lorsalia.sdk.util.camera.QYSCameraInterface;
import com.lorsalia.sdk.wedgit.QYSCameraView;
import com.lorsalia.sdk.wedgit.QYSVideoView;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

// 用印界面
public class QYSZhanginSealUseActivity extends BaseActivity {
    private ImageView mIvThub;
    private ImageView mIvThubTagVideo;
    private QYSCameraView mQYSCameraView;
    private QYSVideoView mQysVideoView;
    public static final String ARGS_USE_TYPE = "ARGS_USE_TYPE";
    /**
     * Read from ARGS_USE_TYPE with 1 as the default; isNormalSealUse compares it only with 1, so
     * any other value takes the video path.
     */
    private int mUsType; // 1: normal  2: acrossUse
    private QYSZhanginOperatorView mZhanginOperatorView;
    /**
     * Length of an across stamp in seconds, taken from the seal's junction once-time; the timer
     * counts up to it and it is sent to the device multiplied by 1000.
     */
    private int VIDEO_TIME;
    private TextView mTvRecordTime;
    /**
     * Set when an across command succeeds and cleared when recording stops or the command fails;
     * while it is true, onBackPressed refuses to leave.
     */
    private boolean isAcrossUsing; // 是否正在跨章
    private QYSUsingInfo mUsingInfo;
    public static final String RETURN_DATAS = "RETURN_DATAS";
    /**
     * Every captured photo or video in capture order; the thumbnail shows the last entry, and the
     * whole list goes to the preview screen and back to the caller as the result.
     */
    private ArrayList<QYSPhotoUploadBean> mDatas = new ArrayList<>();
    public static final String ARGS_USE_INFO = "ARGS_USE_INFO";
    /**
     * Kept so the recording timer can be stopped when the count reaches VIDEO_TIME or when the
     * activity is destroyed.
     */
    private Disposable videoRecordTimerDisposable;
    private RelativeLayout mRelFrameHolder;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_qyszhangin_seal_use);
        StatusUtil.setStatusBarDarkMode(this, Color.BLACK);
        // initView must come first because initData and initEvent use the views it looks up.
        initView();
        initData();
        initEvent();
    }

    private void initView() {
        mZhanginOperatorView = findViewById(R.id.zhangin_operator_view);
        mIvThub = findViewById(R.id.iv_thub);
        mIvThubTagVideo = findViewById(R.id.iv_thub_tag_video);
        mTvRecordTime = findViewById(R.id.tv_record_time);
        mRelFrameHolder = findViewById(R.id.rel_frame_holder);
    }

    private void initData() {
        mUsType = getIntent().getIntExtra(ARGS_USE_TYPE, 1);
        mUsingInfo = (QYSUsingInfo) getIntent().getSerializableExtra(ARGS_USE_INFO);
        // Without using info the method returns before any camera or video view is created, so
        // mQYSCameraView and mQysVideoView stay null.
        if (mUsingInfo == null) return;
        VIDEO_TIME = mUsingInfo.getResponse().getSeal().getJunctionSealOnceTime();
        // 设置camera容器初始大小, 4:3
        int width = getWindowManager().getDefaultDisplay().getWidth();
        // Height is 1.33 times the width, so a 1080 px wide screen gives a 1080 x 1436 frame, with
        // 1436.4 truncated by the int cast.
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(width, (int) (width * 1.33f));
        if (isNormalSealUse()) {
            mZhanginOperatorView.initOperatorType(QYSZhanginOperatorType.CAMERA);
            mQYSCameraView = new QYSCameraView(this);
            mQYSCameraView.setLayoutParams(layoutParams);
            mRelFrameHolder.addView(mQYSCameraView);
            // 关闭屏幕缩放
            mQYSCameraView.supportZoom(false);
            // Only the camera path starts a preview here; the video view waits until
            // startRecordAndTimer calls startRecord.
            mQYSCameraView.onStartPreview();
        } else {
            mZhanginOperatorView.initOperatorType(QYSZhanginOperatorType.VIDEO);
            mQysVideoView = new QYSVideoView(this);
            mQysVideoView.setLayoutParams(layoutParams);
            mRelFrameHolder.addView(mQysVideoView);
        }
    }

    private void initEvent() {
        findViewById(R.id.qiyuesuo_default_action_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        mZhanginOperatorView.setOnClickListener(new QYSZhanginOperatorView.OnClickListener() {
            @Override
            public void onClick(QYSZhanginOperatorType zhanginOperatorType) {
                // The remaining count is checked before any command reaches the device; at zero a
                // toast is shown and nothing is sent.
                if (mUsingInfo.getLeftCount() == 0) {
                    ToastUtil.show(QYSZhanginSealUseActivity.this, "当前用印可用次数已结束");
                    return;
                }
                // The type passed back is the one initData gave to initOperatorType, so each
                // session only ever takes one of these two paths.
                if (zhanginOperatorType == QYSZhanginOperatorType.CAMERA) {
                    startNormalSealUse();
                } else if (zhanginOperatorType == QYSZhanginOperatorType.VIDEO) {
                    startAcrossUse();
                }
            }
        });

        mIvThub.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The preview screen opens only when at least one capture exists, and it gets the
                // whole list, including entries still uploading or failed.
                if (mDatas.isEmpty()) return;
                Intent intent = new Intent(QYSZhanginSealUseActivity.this, QYSZhanginGridPreviewActivity.class);
                intent.putExtra("EXTRAS_ORIGIN_DATA", mDatas);
                startActivity(intent);
            }
        });

        // Photos arrive through the shared QYSCameraInterface singleton's listener and videos
        // through the video view's own listener; either way the new bean is appended, shown, and
        // then uploaded.
        if (isNormalSealUse()) {
            QYSCameraInterface.getInstance().setOnTakePhotoProgressListener(new QYSCameraInterface.OnTakePhotoProgressListener() {
                @Override
                public void onComplete(final String filePath) {
                    final File file = new File(filePath);
                    // A photo is used only when the path is an existing, non-empty file; otherwise
                    // it is dropped with no thumbnail or upload, and onFaild below also does
                    // nothing.
                    if (file.exists() && file.isFile() && file.length() != 0){
                        final QYSPhotoUploadBean bean = new QYSPhotoUploadBean();
                        bean.setFilePath(filePath);
                        bean.setStatus(QYSUploadStatus.UPLOADING);
                        bean.setUploadProgress(0);
                        // 回调显示缩略图
                        mDatas.add(bean);
                        showImageOrVideoFirstFrame();

                        uploadImageOrVideo(bean);
                    }
                }

                @Override
                public void onFaild() {

                }
            });
        } else if (mQysVideoView != null) {
            mQysVideoView.setOnVedioCompleteListener(new QYSVideoView.OnVedioCompleteListener() {
                @Override
                public void onComplete(QYSPhotoUploadBean uploadBean) {
                    mDatas.add(uploadBean);
                    showImageOrVideoFirstFrame();
                    uploadImageOrVideo(uploadBean);
                }
            });
        }
    }

    @Override
    public void onBackPressed() {
        // Leaving is refused while an across stamp is recording and while any capture is still
        // UPLOADING; entries marked SUCCESS or FAILD do not block.
        if (isAcrossUsing) {
            ToastUtil.show(this, "章筒正在盖章中，请稍后！");
            return;
        }

        if (!mDatas.isEmpty()) {
            boolean find = false;
            for (QYSPhotoUploadBean bean : mDatas) {
                if (bean.getStatus() == QYSUploadStatus.UPLOADING) {
                    find = true;
                    break;
                }
            }
            if (find) {
                ToastUtil.show(this, "文件正在上传中，请等待！");
                return;
            }
        }

        // 返回用印结果和剩余次数
        Intent data = new Intent();
        // mUsingInfo carries the left count lowered by each stamp, so the caller sees how many
        // uses remain.
        data.putExtra(RETURN_DATAS, mDatas);
        data.putExtra(ARGS_USE_INFO, mUsingInfo);
        setResult(Activity.RESULT_OK, data);
        finish();
    }

    // 普通用印
    private void startNormalSealUse() {
        // Sends the stamp-with-warning command. On success one use is spent, the operator lock is
        // released, a photo is taken with preview kept running, and the new count is logged.
        QYSZhanginUtil.sendZhanginOrder(new QYSZhanginUtil.ZhanginObserver() {
            @Override
            public void onSuccess(ZGJBaseBean bean) {
                mUsingInfo.setLeftCount(mUsingInfo.getLeftCount() - 1);
                mZhanginOperatorView.releaseLock();

                // 触发拍照
                QYSCameraInterface.getInstance().setContiunePreviewAfterShutter(true);
                mQYSCameraView.shutter();

                sealUsageCallback();
            }

            @Override
            public void onFaild(ZGJBaseBean bean) {
                mZhanginOperatorView.releaseLock();
                // Error code 1502 is the only failure still counted as a used stamp: it reports
                // the motion exception, spends one use, takes the photo and logs it. Any other
                // failure just releases the lock with no toast.
                if ("1502".equals(bean.getErrorCode())) {
                    ToastUtil.show(QYSZhanginSealUseActivity.this, "检测到当前用印异常，请重新用印！");
                    // 上传运动异常的日志
                    sendZhanginExceptionMove();

                    mUsingInfo.setLeftCount(mUsingInfo.getLeftCount() - 1);

                    // 触发拍照
                    QYSCameraInterface.getInstance().setContiunePreviewAfterShutter(true);
                    mQYSCameraView.shutter();

                    sealUsageCallback();
                }
            }
        }, ZhanginOrderType.SEAL_USE_WITH_WARNING);
    }

    private void sendZhanginExceptionMove() {
        // Reports the motion exception for this auth id; success, failure and errors are all
        // ignored, and the subscription is added to mCompositeDisposable.
        Disposable subscribe = QYSRouter.getInstance()
                .sendZhanginSealMoveExp(mUsingInfo.getAuthId(), QYSZhanginExpType.ZHANGIN_MOTION_DETECTION.name())
                .subscribe(new ConsumerWrapper<Body>() {
                    @Override
                    public void onSuccess(Body response) {

                    }

                    @Override
                    public void onFailure(int code, String e) {

                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {

                    }
                });
        mCompositeDisposable.add(subscribe);
    }

    private void startAcrossUse() {
        // The device is told to stamp for VIDEO_TIME * 1000 milliseconds, so 5 seconds is sent as
        // "5000". On success the label is reset and recording and the timer start at once.
        QYSZhanginUtil.sendZhanginOrder(new QYSZhanginUtil.ZhanginObserver() {
            @Override
            public void onSuccess(ZGJBaseBean bean) {
                isAcrossUsing = true;
                // The pattern pads minutes and seconds to two digits, so times show as mm:ss. For
                // example, 0 and 5 give "00:00/00:05".
                mTvRecordTime.setText(String.format("%02d:%02d/%02d:%02d", 0, 0, VIDEO_TIME / 60, VIDEO_TIME % 60));
                // One use is spent and logged as soon as the command succeeds, before the video is
                // recorded or uploaded.
                mUsingInfo.setLeftCount(mUsingInfo.getLeftCount() - 1);
                sealUsageCallback();
                startRecordAndTimer();
            }

            @Override
            public void onFaild(ZGJBaseBean bean) {
                // A failure shows the device's content text, and recording is never started.
                isAcrossUsing = false;
                ToastUtil.show(QYSZhanginSealUseActivity.this, bean.getContent());
            }
        }, ZhanginOrderType.SEAL_ACROSS, String.valueOf(VIDEO_TIME * 1000));
    }

    private void startRecordAndTimer() {
        mQysVideoView.startRecord();
        mZhanginOperatorView.startRecord();

        // The first tick fires after 800 ms and later ones every 1000 ms, counting 0, 1, 2 and so
        // on. With VIDEO_TIME 5, the sixth tick, at about 5.8 s, shows 00:05/00:05 and then ends
        // recording. Ticks are observed on the main thread because they set the label text.
        videoRecordTimerDisposable = Observable.interval(800, 1000, TimeUnit.MILLISECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<Long>() {
                    @Override
                    public void accept(Long aLong) throws Exception {
                        // Ticks past VIDEO_TIME are ignored, and only the tick equal to it stops
                        // the timer and recording.
                        if (aLong <= VIDEO_TIME) {
                            mTvRecordTime.setText(String.format("%02d:%02d/%02d:%02d", aLong / 60, aLong % 60, VIDEO_TIME / 60, VIDEO_TIME % 60));
                            // 录制结束->关闭timer->上传
                            if (aLong == VIDEO_TIME) {
                                stopVideoRecordTimerDisposable();
                                // This call only stops recording; the upload is started by the
                                // video view's complete listener set in initEvent, not here.
                                stopRecordAndUploadVideo();
                            }
                        }
                    }
                });

    }

    /**
     * Uploads one capture with sealAuthId as a form field. Videos go through QYSRetrofitRouter and
     * photos through QYSRouter, and the MIME type is picked by the same isVideo test.
     */
    private void uploadImageOrVideo(final QYSPhotoUploadBean bean) {
        File file = new File(bean.getFilePath());
        ProgressRequestBody requestBody = new ProgressRequestBody(file, bean.isVideo() ? "video/*" : "image/*",
                new ProgressRequestBody.UploadCallbacks() {
                    @Override
                    public void onProgressUpdate(int percentage) {
                        // Progress is stored only at multiples of 15: 30 and 45 are kept while 31
                        // is skipped. The bean is the same object held in mDatas, so these changes
                        // show in onBackPressed and in the preview list.
                        if (percentage % 15 != 0) return;
                        bean.setStatus(QYSUploadStatus.UPLOADING);
                        bean.setUploadProgress(percentage);
                    }
                });
        Map<String, String> map = new HashMap<>();
        map.put("sealAuthId", mUsingInfo.getAuthId());
        Observable<Body> bodyObservable;
        // isVideo
        if (bean.isVideo()) {
            bodyObservable = QYSRetrofitRouter.getInstance().uploadZhanginAcrossVideoBack(map, file, requestBody);
        } else {
            bodyObservable = QYSRouter.getInstance().sendSealPhotoBack(map, false, file, requestBody);
        }
        Disposable subscribe = bodyObservable.subscribe(new ConsumerWrapper<Body>() {
            @Override
            public void onSuccess(Body response) {
                bean.setStatus(QYSUploadStatus.SUCCESS);
                bean.setUploadProgress(100);
            }

            @Override
            public void onFailure(int code, String message) {
                // 上传失败
                bean.setStatus(QYSUploadStatus.FAILD);
                bean.setUploadProgress(0);
            }
        }, new Consumer<Throwable>() {
            @Override
            public void accept(Throwable throwable) throws Exception {
                // 上传失败
                bean.setStatus(QYSUploadStatus.FAILD);
                bean.setUploadProgress(0);
            }
        });
        mCompositeDisposable.add(subscribe);
    }

    public void sealUsageCallback() {
        // Sends the auth id with the count after the decrement, so the log carries the uses
        // remaining; all results are ignored.
        Disposable subscribe = QYSRouter.getInstance().sendSealUseLog(mUsingInfo.getAuthId(), mUsingInfo.getLeftCount())
                .subscribe(new ConsumerWrapper<Body>() {
                    @Override
                    public void onSuccess(Body response) {

                    }

                    @Override
                    public void onFailure(int code, String message) {

                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {

                    }
                });
        mCompositeDisposable.add(subscribe);
    }

    private void stopRecordAndUploadVideo() {
        // Clearing the flag lets onBackPressed proceed once no capture is still UPLOADING.
        isAcrossUsing = false;
        mQysVideoView.stopRecord();
        mZhanginOperatorView.stopRecord();
    }


    private void stopVideoRecordTimerDisposable() {
        // The isDisposed check lets both the final tick and onDestroy call this without disposing
        // twice.
        if (videoRecordTimerDisposable != null && !videoRecordTimerDisposable.isDisposed()) {
            videoRecordTimerDisposable.dispose();
        }
    }

    public void showImageOrVideoFirstFrame() {
        if (mDatas.isEmpty()) return;
        // Only the newest capture is shown, so each call replaces the previous thumbnail.
        QYSPhotoUploadBean bean = mDatas.get(mDatas.size() - 1);
        String filePath = bean.getFilePath();
        if (bean.isVideo()) {
            MediaMetadataRetriever media = new MediaMetadataRetriever();

            Bitmap bitmap;
            try {
                // The retriever is released in finally even when reading the frame throws, and
                // that exception still propagates to the caller.
                media.setDataSource(filePath);

                // Time 0 with OPTION_CLOSEST_SYNC takes the sync frame nearest the start of the
                // video.
                bitmap = media.getFrameAtTime(0, MediaMetadataRetriever.OPTION_CLOSEST_SYNC);
            } finally {
                try {
                    media.release();
                } catch (Exception ignored) {
                }
            }
            int width = DisplayUtil.dp2px(this, 56);
            // The video thumbnail height is 1.33 times the 56 dp width, matching the camera
            // frame's ratio.
            float zoomHeight = width * 1.33f;
            Bitmap zoomedBitmap = QYSBitmapUtils.zoomImage(bitmap, width, zoomHeight);
            mIvThub.setImageBitmap(zoomedBitmap);
            // The video tag is shown for video thumbnails and hidden again when a photo replaces
            // one.
            mIvThubTagVideo.setVisibility(View.VISIBLE);
        } else {
            Bitmap smallBitmap = QYSBitmapUtils.getSmallBitmap(filePath, 200, 300);
            mIvThub.setImageBitmap(smallBitmap);
            mIvThubTagVideo.setVisibility(View.GONE);
        }
    }

    private boolean isNormalSealUse() {
        return mUsType == 1;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the timer whether or not recording finished, then shuts down whichever view
        // initData created; both views are null-checked because initData can return early.
        stopVideoRecordTimerDisposable();

        if (isNormalSealUse()) {
            if (mQYSCameraView != null)
                mQYSCameraView.onStopCamera();
        } else if (mQysVideoView != null) {
            mQysVideoView.release();
        }
    }
}
