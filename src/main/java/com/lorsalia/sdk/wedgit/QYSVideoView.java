/*
 * Records a cross-seal video with the back camera, previewing on a full-size child SurfaceView.
 * startRecord opens and unlocks the camera for MediaRecorder and records H.264 in MPEG-4 to a
 * timestamped file in the SDK folder. stopRecord stops and releases both, then passes a non-empty
 * file to the listener as a video entry. release frees the recorder first and then relocks and
 * frees the camera. A failed start also goes through release and clears the file, so a later stop
 * reports nothing.
 */
package com.lorsalia.sdk.wedgit;

import android.content.Context;
import android.hardware.Camera;
import android.media.MediaRecorder;
import android.util.Log;
import android.view.SurfaceView;
import android.widget.FrameLayout;

import com.lorsalia.sdk.ui.QYSPhotoUploadBean;
import com.lorsalia.sdk.ui.QYSUploadStatus;
import com.lorsalia.sdk.util.QYSFileUtils;

import java.io.File;

/**
 * Records a video of a cross-seal with the back camera into the SDK's folder; when recording
 * stops, the listener gets the video as an upload entry.
 */
@SuppressWarnings("deprecation")
public class QYSVideoView extends FrameLayout {
    private static final String TAG = "QYSVideoView";

    public interface OnVedioCompleteListener {
        void onComplete(QYSPhotoUploadBean uploadBean);
    }

    private final SurfaceView mSurfaceView;
    private Camera mCamera;
    private MediaRecorder mRecorder;
    /**
     * Non-null only after a start that did not throw; stopRecord uses it to decide what to report.
     */
    private File mFile;
    private OnVedioCompleteListener mListener;

    public QYSVideoView(Context context) {
        super(context);
        mSurfaceView = new SurfaceView(context);
        addView(mSurfaceView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public void setOnVedioCompleteListener(OnVedioCompleteListener listener) {
        mListener = listener;
    }

    public void startRecord() {
        try {
            mCamera = Camera.open();
            // The camera must be unlocked before the recorder can take it through setCamera.
            mCamera.unlock();
            mFile = new File(QYSFileUtils.getRootDir(), "seal_" + System.currentTimeMillis() + ".mp4");
            mRecorder = new MediaRecorder();
            mRecorder.setCamera(mCamera);
            // MediaRecorder requires this order: source, then output format, then encoder and
            // file, then prepare. Reordering makes it throw IllegalStateException.
            mRecorder.setVideoSource(MediaRecorder.VideoSource.CAMERA);
            mRecorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
            mRecorder.setVideoEncoder(MediaRecorder.VideoEncoder.H264);
            mRecorder.setOutputFile(mFile.getAbsolutePath());
            mRecorder.setPreviewDisplay(mSurfaceView.getHolder().getSurface());
            mRecorder.prepare();
            mRecorder.start();
        } catch (Exception e) {
            Log.e(TAG, "start record failed", e);
            release();
            // Clearing the file here makes a following stopRecord report nothing.
            mFile = null;
        }
    }

    /**
     * Stops recording; a video that was recorded goes to the listener.
     */
    public void stopRecord() {
        // Taken before release and the clearing of mFile below.
        File recorded = mFile;
        if (mRecorder != null) {
            try {
                mRecorder.stop();
            } catch (RuntimeException e) {
                // stop throws when no valid data was recorded, for example when stop comes right
                // after start. That file is then not reported.
                recorded = null;
            }
        }
        release();
        mFile = null;
        // An empty file, or no listener, means no entry is made. The file stays on disk.
        if (recorded != null && recorded.length() > 0 && mListener != null) {
            QYSPhotoUploadBean bean = new QYSPhotoUploadBean();
            bean.setFilePath(recorded.getAbsolutePath());
            bean.setVideo(true);
            // Only the entry's starting state is set here; the upload itself is not done in this
            // class.
            bean.setStatus(QYSUploadStatus.UPLOADING);
            bean.setUploadProgress(0);
            mListener.onComplete(bean);
        }
    }

    /**
     * The recorder is freed first so it lets go of the camera before lock is tried.
     */
    public void release() {
        if (mRecorder != null) {
            mRecorder.release();
            mRecorder = null;
        }
        if (mCamera != null) {
            try {
                mCamera.lock();
            } catch (RuntimeException ignored) {
                // the recorder still held it
            }
            mCamera.release();
            mCamera = null;
        }
    }
}
