/*
 * One shared instance drives the back camera for every caller through getInstance, so its listener
 * and flags carry over between uses. doOpenCamera opens the camera if needed, picks a picture size
 * and starts the preview on a holder. doTakePicture captures a JPEG, writes it to the SDK folder
 * and reports the path, or a failure, to the listener. doStopCamera releases everything.
 * mPreviewing gates capture: a shot clears it, and only the continue-preview flag or a new
 * doOpenCamera sets it again.
 */
package com.lorsalia.sdk.util.camera;

import android.hardware.Camera;
import android.util.Log;
import android.view.SurfaceHolder;

import com.lorsalia.sdk.util.QYSFileUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;

/**
 * The back camera of the seal screens: preview on a surface, and JPEG photos saved to the SDK's
 * folder; the listener hears the saved file's path, or that no photo was taken.
 */
@SuppressWarnings("deprecation")
public class QYSCameraInterface {
    private static final String TAG = "QYSCameraInterface";
    private static final QYSCameraInterface INSTANCE = new QYSCameraInterface();

    public interface OnTakePhotoProgressListener {
        void onComplete(String filePath);

        void onFaild();
    }

    private Camera mCamera;
    /**
     * True only between a successful startPreview and the next capture or stop.
     */
    private boolean mPreviewing;
    /**
     * False by default. After one photo the preview stays stopped, and doTakePicture reports
     * failure until doOpenCamera runs again.
     */
    private boolean mContinuePreviewAfterShutter;
    private OnTakePhotoProgressListener mListener;

    public static QYSCameraInterface getInstance() {
        return INSTANCE;
    }

    public void setOnTakePhotoProgressListener(OnTakePhotoProgressListener listener) {
        mListener = listener;
    }

    public void setContiunePreviewAfterShutter(boolean continuePreview) {
        mContinuePreviewAfterShutter = continuePreview;
    }

    /**
     * Opens the camera and previews on the holder, with the picture size closest to the ratio
     * (height / width).
     */
    public void doOpenCamera(SurfaceHolder holder, float ratio) {
        try {
            // An already open camera is reused, so a repeat call only reapplies the size and
            // rebinds the holder.
            if (mCamera == null) {
                mCamera = Camera.open();
            }
            // Camera.open() returns null when the device has no back-facing camera.
            if (mCamera == null) {
                return;
            }
            Camera.Parameters params = mCamera.getParameters();
            List<Camera.Size> sizes = params.getSupportedPictureSizes();
            if (sizes != null && !sizes.isEmpty()) {
                Camera.Size best = sizes.get(0);
                for (Camera.Size size : sizes) {
                    // Both ratios are long side over short side, so orientation does not matter.
                    // With ratio 1.7, 4000x3000 (1.333) loses to 1920x1080 (1.778).
                    float r = (float) Math.max(size.width, size.height) / Math.min(size.width, size.height);
                    float b = (float) Math.max(best.width, best.height) / Math.min(best.width, best.height);
                    // The comparison is strict, so on a tie the earlier size in the list is kept.
                    if (Math.abs(r - ratio) < Math.abs(b - ratio)) {
                        best = size;
                    }
                }
                params.setPictureSize(best.width, best.height);
                mCamera.setParameters(params);
            }
            mCamera.setPreviewDisplay(holder);
            mCamera.startPreview();
            mPreviewing = true;
        } catch (Exception e) {
            Log.e(TAG, "open camera failed", e);
            // Any failure releases the camera, so the next call starts from a fresh open.
            doStopCamera();
        }
    }

    public void doStopCamera() {
        if (mCamera != null) {
            try {
                mCamera.stopPreview();
            } catch (RuntimeException ignored) {
                // already stopped
            }
            mCamera.release();
            mCamera = null;
        }
        // Cleared even when no camera was open.
        mPreviewing = false;
    }

    public void doTakePicture() {
        // With no camera or no live preview, failure is reported at once, on the calling thread.
        if (mCamera == null || !mPreviewing) {
            if (mListener != null) {
                mListener.onFaild();
            }
            return;
        }
        // Cleared before takePicture, so a second call made before the callback reports failure
        // instead of starting another capture.
        mPreviewing = false;
        mCamera.takePicture(null, null, new Camera.PictureCallback() {
            @Override
            public void onPictureTaken(byte[] data, Camera camera) {
                String path = null;
                if (data != null) {
                    File file = new File(QYSFileUtils.getRootDir(), "seal_" + System.currentTimeMillis() + ".jpg");
                    try {
                        FileOutputStream out = new FileOutputStream(file);
                        try {
                            out.write(data);
                        } finally {
                            // The stream is closed even if the write throws. A failed write leaves
                            // path null, which becomes onFaild.
                            out.close();
                        }
                        path = file.getAbsolutePath();
                    } catch (Exception e) {
                        Log.e(TAG, "save photo failed", e);
                    }
                }
                // When the flag is off, the preview stays stopped and mPreviewing stays false.
                if (mContinuePreviewAfterShutter && camera != null) {
                    camera.startPreview();
                    mPreviewing = true;
                }
                // The listener is read when the picture arrives, so a listener set during the
                // capture is the one that gets the result.
                if (mListener != null) {
                    if (path != null) {
                        mListener.onComplete(path);
                    } else {
                        mListener.onFaild();
                    }
                }
            }
        });
    }
}
