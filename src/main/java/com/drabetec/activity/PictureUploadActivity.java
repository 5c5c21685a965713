/*
 * Runs a camera screen that captures an ID-card photo, either from frames scored by
 * IdAutoCheckInstance or by a manual shot, and stores the chosen frame as bytes in the shared
 * CollectInfoInstance before opening PictureActivity. onResume opens the camera view and, if a
 * front ID is already stored, shows it rotated instead of restarting analysis; otherwise init()
 * starts the native library and the checker and hands it mHandler. Messages on mHandler drive the
 * result: code 1 keeps the best-scoring frame and schedules code 4, code 2 keeps the last cached
 * frame, code 3 refocuses and code 4 moves on. onPause cancels a pending move and releases the
 * checker, camera and cached frame.
 */
package com.drabetec.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import com.dalvavex.szt.activity.PictureActivity;
import com.drabetec.bean.BitmapInfo;
import com.drabetec.bean.CheckOfRect;
import com.drabetec.bean.CollectInfoInstance;
import com.drabetec.instance.AfterPictureCallBack;
import com.drabetec.instance.IdAutoCheckInstance;
import com.drabetec.instance.PictureBaseImpl;
import com.drabetec.so.InvokeSoLib;
import com.drabetec.so.struct.OFRect;
import com.dalvavex.szt.util.App;
import com.dalvavex.szt.util.BmpUtil;
import com.dalvavex.szt.util.GrayBmpUtil;
import com.drabetec.view.CameraView;
import com.drabetec.view.MaskView;
import com.drabetec.view.VerticalTextView;
import com.alderel.umplus.dao.MResource;

import java.util.List;

public class PictureUploadActivity extends BaseActivity implements
        AfterPictureCallBack {

    private MaskView mImgMask;
    private CameraView mCameraView;
    private Button mBtnNext;
    private Button mBtnTakePic;
    private VerticalTextView mHintTxt1;
    private VerticalTextView mHintTxt2;
    private VerticalTextView mShotPhotoResult;
    private ImageView mDrawId;

    private PictureBaseImpl mPicPreCallBack;
    /**
     * True means analysis must start on resume; false means a stored photo is being shown, so the
     * preview stays stopped and init() waits until the shoot button is pressed.
     */
    private boolean mInit = true; // 是否初始化过了，用来判断跳回来处理照片变量

    /**
     * Created as a field, so it is bound to the main thread and handler code may touch views
     * directly.
     */
    Handler mHandler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            if (msg.what == 1) {
                // 停止预览
                mCameraView.stopPreview();

                // 最终选用的照片
                List<BitmapInfo> bmpList = IdAutoCheckInstance.getInstance()
                        .getBmpList();
                // Keeps the highest score, and because of `<=` a tie goes to the later frame:
                // scores [5, 7, 7] end with index 2 and score 7.
                int index = 0;
                int score = 0;
                for (int i = 0; i < bmpList.size(); i++) {
                    if (score <= bmpList.get(i).getScore()) {
                        score = bmpList.get(i).getScore();
                        index = i;
                    }
                }
                CollectInfoInstance.getInstance().setFrontId(
                        BmpUtil.Bitmap2Bytes(bmpList.get(index).getBitmap()));
                // The chosen frame is already stored as bytes, so the analysis thread can stop
                // before the buttons are re-enabled.
                IdAutoCheckInstance.getInstance().exitThread();

                _IsNextOperationAbled(true);
                // Moves on after 2000 ms; onPause and the shoot button remove code 4, so leaving
                // the screen or retaking cancels this.
                mHandler.sendEmptyMessageDelayed(4, 2000);
            }
            // Keeps the last cached frame whatever its quality, and only shows the warning text
            // when the checker reports it as not qualified.
            if (msg.what == 2) {
                if (IdAutoCheckInstance.getInstance() != null) {
                    CollectInfoInstance.getInstance().setFrontId(
                            BmpUtil.Bitmap2Bytes(IdAutoCheckInstance
                                    .getInstance().getLastBmpCache()));
                    if (!IdAutoCheckInstance.getInstance().
                            isIdPicQualified()) {
                        mShotPhotoResult.setText("\ufffd\ufffd\ufffd\u05a4\ufffd\ufffd\ufffd\ufffd\u02b6\ufffd\ufffd");
                        mShotPhotoResult.setVisibility(View.VISIBLE);
                    }
                    IdAutoCheckInstance.getInstance().exitThread();
                }
                _IsNextOperationAbled(true);
            }
            if (msg.what == 3) {
                mCameraView.autofocus();
            }
            if (msg.what == 4) {
                onNext();
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(MResource.getIdByName(this, "layout",
                "jy_activity_picture_upload"));

        initView();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // 开启你要使用的照相头编号，0后摄像头，1前摄像头
        if (!initCameraView()) {
            // 初始化失败，退出该流程
            App.ExitApp();
        }

        // 如果是从下一步返回来，尝试从临时变量中拿出图片并显示
        if (CollectInfoInstance.getInstance() != null) {
            // Bytes come back from CollectInfoInstance, and the 90-degree rotation is applied only
            // to the displayed copy, not to the stored bytes.
            byte[] bt = CollectInfoInstance.getInstance().getFrontId();
            if (bt != null) {
                mInit = false;
                Bitmap bmp = BmpUtil.Bytes2Bitmap(bt);
                Bitmap nbmp = BmpUtil.getRotateBitmap(bmp, 90, true);
                mDrawId = (ImageView) findViewById(MResource.getIdByName(this,
                        "id", "drawIdImg"));
                mDrawId.setImageBitmap(nbmp);
                mDrawId.setVisibility(View.VISIBLE);
            } else {
                mInit = true;
            }
        }
        // Analysis restarts only when no photo is stored; otherwise the shoot button calls init()
        // later.
        if (mInit) {
            init();
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if (hasFocus) {
            // The preview can start again when the window regains focus, so a screen showing a
            // stored photo stops it here.
            if (!mInit) {
                // 如果是返回回来的，还是得继续关闭摄像头转圈
                mCameraView.stopPreview();
            }
        }
    }

    /**
     * Starts the preview and disables Next, then initialises the native library, creates the
     * checker if absent, and initialises it and gives it mHandler only while IsInit() is false.
     */
    private void init() {
        _IsNextOperationAbled(false);

        // so库初始化
        if (InvokeSoLib.getInstance() != null) {
            InvokeSoLib.getInstance().Init();
        }

        if (IdAutoCheckInstance.getInstance() == null) {
            IdAutoCheckInstance.getInstance(this);
        }
        if (IdAutoCheckInstance.getInstance() != null
                && !IdAutoCheckInstance.getInstance().IsInit()) {
            IdAutoCheckInstance.getInstance().Init();
            IdAutoCheckInstance.getInstance().setHandler(mHandler);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Drops a pending code 4 so PictureActivity does not open after this screen is paused.
        mHandler.removeMessages(4);
        if (IdAutoCheckInstance.getInstance() != null) {
            IdAutoCheckInstance.getInstance().Release();
        }
        if (mCameraView != null) {
            mCameraView.releaseCamera();
        }
        if (mPicPreCallBack != null) {
            mPicPreCallBack.clearBmp();
        }

    }

    private  void  initView(){
        mBtnNext = (Button) findViewById(MResource.getIdByName(
                    this,"id",
                "btn_next"));
            mHintTxt1 = (VerticalTextView) findViewById(MResource.getIdByName(this,"id",
			"textView1"));
            mHintTxt2 = (VerticalTextView) findViewById(MResource.getIdByName(this,"id","textView2"));
            mShotPhotoResult =(VerticalTextView)findViewById(MResource.getIdByName(this,"id","shotPhotoResult"));
            mBtnTakePic = (Button) findViewById(
                MResource.getIdByName(this,"id", "camera_btn"));

            //事件
            mBtnTakePic.setOnClickListener(new View.OnClickListener() {

			// Toggles between stopping and restarting the capture; the button's clickable flag
			// guards against a second tap until _IsNextOperationAbled sets it back.
			@Override
			public void onClick(View arg0) {
				mHandler.removeMessages(4);
				if(mDrawId!=null&&mDrawId.getVisibility()==View.VISIBLE){
					mDrawId.setVisibility(View.GONE);
				}
				// 如果某个流程中已经处理完，则不在继续执行
				if (!mBtnTakePic.isClickable()) {
					return;
				}
				// Turned back on by _IsNextOperationAbled, which every branch below reaches except
				// the stop branch, which waits for a checker message or a taken picture.
				mBtnTakePic.setClickable(false);

				// 1.停止预览，停止计算
				if (mCameraView.isPreviewing()
						&& IdAutoCheckInstance.getInstance().getLastBmpCache() != null) {
					// Tells the checker to finish before the preview stops, so it can report its
					// result back through mHandler.
					if (IdAutoCheckInstance.getInstance() != null) {
						IdAutoCheckInstance.getInstance().isFinish(false);
					}
					mCameraView.stopPreview();
				}else {
					// 2.开始预览，开始计算
					if (!mInit) {
						// Coming back with a stored photo skipped init() in onResume, so it runs
						// now, before the preview restarts.
						init();
						mInit = true;
					}
					_IsNextOperationAbled(false);
					// 启动照片分析
					if (mCameraView.isPreviewing()) {
						// Frame analysis starts only if the preview is really running after
						// _IsNextOperationAbled(false).
						IdAutoCheckInstance.getInstance().startThread();
					}
					//隐藏照片提示结果
					mShotPhotoResult.setVisibility(View.INVISIBLE);
				}

			}
		});

		mBtnNext.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onNext();
			}
		});

    }

    /**
     * Returns false only when the SurfaceView1 view is missing; onResume then exits the app.
     */
    public boolean initCameraView() {
        mCameraView = (CameraView) findViewById(
                MResource.getIdByName(this,"id", "SurfaceView1"));
        if (mCameraView == null) {
            return false;
        }
        mCameraView.setFirstCameraId(0);
        mCameraView.setFullScreen(true);
        // One preview callback is created per activity and reused on every resume, and it is
        // attached only when the view has none.
        if (mPicPreCallBack == null) {
            mPicPreCallBack = new PictureBaseImpl(mCameraView,
                    this);
        }
        if (mCameraView.getPreviewCallback() == null) {
            mCameraView.setPreviewCallback(mPicPreCallBack);
        }

        mImgMask = (MaskView) findViewById(
                MResource.getIdByName(this,"id", "GreenSurface"));
        mImgMask.setVisibility(View.VISIBLE);
        // A surface kept over a pause brings no new surfaceCreated, so the camera released in
        // onPause is opened here.
        if (mCameraView.getCamera() == null && mCameraView.getHolder().getSurface() != null
                && mCameraView.getHolder().getSurface().isValid()) {
            mCameraView.surfaceCreated(mCameraView.getHolder());
        }

        return true;
    }


    /**
     * True shows the "done" hint, hides the second hint and enables Next at full opacity; false
     * starts the preview, shows the "tap to shoot" hint and dims Next to 0.5. Both re-enable the
     * shoot button, and setAlpha is skipped below API 11.
     */
    private void _IsNextOperationAbled(boolean b) {
        if (mCameraView == null) {
            return;
        }
        if (b) {
            if (mHintTxt1 != null) {
                mHintTxt1.setText(MResource.getIdByName(this,"string",
                        "picture_IdPhoto_hint5"));
                mHintTxt2.setVisibility(View.GONE);
            }
            if (Build.VERSION.SDK_INT >= 11) {
                mBtnNext.setAlpha((float) 1.0);
            }
            mBtnNext.setClickable(true);
        } else {
            // 开启预览并显示“点击拍照”
            mCameraView.startPreview();
            if (mHintTxt1 != null) {
                mHintTxt1.setText(MResource.getIdByName(this,"string",
                        "picture_IdPhoto_hint1"));
                mHintTxt2.setVisibility(View.VISIBLE);
            }
            if (Build.VERSION.SDK_INT >= 11) {
                mBtnNext.setAlpha((float) 0.5);
            }
            mBtnNext.setClickable(false);
        }
        mBtnTakePic.setClickable(true);
    }

    private void onNext() {
        Intent in = new Intent(getApplicationContext(), PictureActivity.class);
        startActivity(in);
    }

    /**
     * Enables Next before the frame check, so Next is usable even when there is no current frame
     * to store.
     */
    @Override
    public void afterTakePicture() {
        _IsNextOperationAbled(true);
        if (mPicPreCallBack == null || mPicPreCallBack.getCurFrame() == null) {
            return;
        }

        boolean isQualified = true;
        // Stores the frame first, so it is kept even if the face check below fails and only a
        // warning is shown.
        CollectInfoInstance.getInstance().setFrontId(
                BmpUtil.Bitmap2Bytes(mPicPreCallBack.getCurFrame()));
        if (InvokeSoLib.getInstance() != null) {
            GrayBmpUtil gray=new GrayBmpUtil();
            gray.PutImg(mPicPreCallBack.getCurFrame());
            OFRect faceRect = new OFRect();
            // A nonzero return means no usable face was found, and the photo is marked
            // unqualified.
            int ret=InvokeSoLib.getInstance().getFacePosSyc(gray.getGrayImg(),
                    gray.getGrayWidth(), gray.getGrayHeight(), faceRect);
            if (ret!=0){
                isQualified=false;
            }else {
                //照片根据身份证边框裁剪
                CheckOfRect checkOfRect=new CheckOfRect(gray.getGrayWidth(),gray.getGrayHeight());
                //人脸在身份证区域范围外
                if (faceRect.iTop < checkOfRect.getIdTop()
                        || faceRect.iRight > checkOfRect.getIdRight()
                        || faceRect.iLeft < checkOfRect.getIdleft()
                        || faceRect.iBottom > checkOfRect.getIdBottom()) {
                    isQualified=false;
                }
            }

            if (ret != 0||!isQualified){
                mShotPhotoResult.setText("\ufffd\ufffd\ufffd\u05a4\ufffd\ufffd\ufffd\ufffd\u02b6\ufffd\ufffd");
                mShotPhotoResult.setVisibility(View.VISIBLE);
            }
        }
        // The frame is already kept as bytes, so the callback's bitmap can be dropped.
        mPicPreCallBack.clearBmp();
    }

}
