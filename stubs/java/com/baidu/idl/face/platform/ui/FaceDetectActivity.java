// Stand-in for the Baidu face SDK (com.baidu.idl.face.platform), which no registry serves. There is no
// face engine here: the licence is always refused, and detection ends in a timeout unless a face is given.
package com.baidu.idl.face.platform.ui;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.content.res.TypedArray;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.baidu.idl.face.platform.FaceStatusNewEnum;
import com.baidu.idl.face.platform.model.ImageInfo;

import java.util.HashMap;

/**
 * The face detection screen. Without a face engine no face is ever found in the camera's frames,
 * so detection ends with DetectRemindCodeTimeout after the detection time.
 */
public class FaceDetectActivity extends Activity {
    /** How long detection waits for a face. */
    public static final long DETECT_TIMEOUT_MS = 15000;
    protected String userid;
    protected String captureDevicePositionBack;
    protected FaceDetectRoundView mFaceDetectRoundView;
    protected boolean mIsCompletion;
    /** The camera whose frames are searched for a face; none is opened without a face engine. */
    protected android.hardware.Camera mCamera;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Runnable timeout = new Runnable() {
        @Override
        public void run() {
            onDetectCompletion(FaceStatusNewEnum.DetectRemindCodeTimeout, "timeout", null, null);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.baidu_face_detect);
        mFaceDetectRoundView = (FaceDetectRoundView) findViewById(R.id.face_round_view);
        userid = getIntent().getStringExtra("userid");
        captureDevicePositionBack = getIntent().getStringExtra("captureDevicePositionBack");
    }

    @Override
    protected void onResume() {
        super.onResume();
        handler.postDelayed(timeout, DETECT_TIMEOUT_MS);
    }

    @Override
    protected void onPause() {
        handler.removeCallbacks(timeout);
        super.onPause();
    }

    /** Detection has ended: with the face pictures (by "name_index_quality") when it found one. */
    public void onDetectCompletion(FaceStatusNewEnum status, String message,
                                   HashMap<String, ImageInfo> base64ImageCropMap,
                                   HashMap<String, ImageInfo> base64ImageSrcMap) {
        mIsCompletion = true;
        handler.removeCallbacks(timeout);
    }

    /** Stops the camera's frames and the detection. */
    protected void stopPreview() {
        handler.removeCallbacks(timeout);
        if (mCamera != null) {
            mCamera.stopPreview();
        }
    }

    protected boolean isTranslucentOrFloating() {
        TypedArray ta = obtainStyledAttributes(new int[]{android.R.attr.windowIsTranslucent, android.R.attr.windowIsFloating});
        boolean result = ta.getBoolean(0, false) || ta.getBoolean(1, false);
        ta.recycle();
        return result;
    }

    protected void fixOrientation() {
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
    }
}
