/*
 * Captures a photo or a video, shows it in QuickPreviewActivity for confirmation and returns its
 * path and type to the caller. The CaptureAnimateButton drives capture through the CaptureListener
 * callbacks: takePictures for a photo, and recordStart and recordEnd around a video. Those
 * callbacks set mediaFile and mediaType before they launch the preview, and onActivityResult reads
 * both fields when the preview returns RESULT_OK. The camera view runs only between onResume and
 * onPause.
 */
package com.zalmevel.teams.imkit;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import com.zalmevel.teams.common.WLog;
import com.zalmevel.teams.imkit.utils.Utility;
import com.zalmevel.teams.imkit.widget.CaptureAnimateButton;
import com.zalmevel.teams.imlib.TalriLiaClient;
import com.zalmevel.teams.utils.AppUtils;
import com.wonderkiln.camerakit.CameraKit;
import com.wonderkiln.camerakit.CameraKitEventCallback;
import com.wonderkiln.camerakit.CameraKitImage;
import com.wonderkiln.camerakit.CameraKitVideo;
import com.wonderkiln.camerakit.CameraView;

import java.io.File;

public class CameraActivity extends AppCompatActivity implements View.OnClickListener, CaptureAnimateButton.CaptureListener {

    public static final String TAG = "CameraActivity";

    /**
     * Request code 1 for the preview screen; onActivityResult acts on no other code.
     */
    public static final int REQUEST_CODE_PREVIEW = 0b1;

    public static final int MAX_VIDEO_DURATION = 15;

    private File mediaFile;

    /**
     * Result extras for the caller: the saved file path and one of the TYPE_ constants.
     */
    public static final String EXTRA_MEDIA_PATH = "EXTRA_MEDIA_PATH";
    public static final String EXTRA_MEDIA_TYPE = "EXTRA_MEDIA_TYPE";

    public static final int TYPE_NONE = 0;
    public static final int TYPE_IMAGE = 1;
    public static final int TYPE_VIDEO = 2;

    /**
     * Stays TYPE_NONE until a photo is saved or a recording long enough to keep finishes.
     */
    private int mediaType = TYPE_NONE;

    /**
     * Recordings shorter than this many milliseconds are dropped and never previewed.
     */
    private long minDuration = 3000;

    /**
     * Both times come from System.currentTimeMillis; recordEnd sets the end time before stopping
     * the video so the capture callback can compare the two.
     */
    private long recordStartTime;

    private long recordEndTime;

    /**
     * The caller gets the result in its own onActivityResult under reqCode, with the extras above
     * when the result is RESULT_OK.
     */
    public static void launch(Fragment fragment, int reqCode) {
        fragment.startActivityForResult(new Intent(fragment.getContext(), CameraActivity.class), reqCode);
    }

    public static void launch(Activity activity, int reqCode) {
        activity.startActivityForResult(new Intent(activity, CameraActivity.class), reqCode);
    }

    private CameraView cameraView;

    private View switchCamera;
    private View downBack;

    private ProgressBar progressBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.et_activity_camera_kit);

        cameraView = findViewById(R.id.et_camera_kit);
        switchCamera = findViewById(R.id.et_switch_camera);
        switchCamera.setOnClickListener(this);
        downBack = findViewById(R.id.et_down_back);
        downBack.setOnClickListener(this);

        CaptureAnimateButton captureView = findViewById(R.id.et_animate_btn);
        captureView.setListener(this);
        captureView.setDurationLimit(MAX_VIDEO_DURATION);

        progressBar = findViewById(R.id.et_progress_bar);

        // Pinch zoom is turned off on the view, and recordZoom only logs the value it receives.
        cameraView.setPinchToZoom(false);
    }

    @Override
    public void takePictures() {
        WLog.d(TAG, "doCapture...... ");
        progressBar.setVisibility(View.VISIBLE);
        cameraView.captureImage(new CameraKitEventCallback<CameraKitImage>() {
            @Override
            public void callback(CameraKitImage event) {
                // The file is named by the current millisecond, so successive captures land in
                // separate files in the document directory.
                File file = new File(AppUtils.getDocumentDir(CameraActivity.this.getBaseContext()) + File.separator + System.currentTimeMillis() + ".jpeg");
                WLog.d(TAG, "doCapture..callback..save bitmap to " + file.getPath());
                Utility.saveBitmapToFile(event.getBitmap(), file);
                // Both fields are set before the preview launches because onActivityResult reads
                // them when the preview returns.
                mediaType = TYPE_IMAGE;
                mediaFile = file;

                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        progressBar.setVisibility(View.INVISIBLE);
                        QuickPreviewActivity.launch(CameraActivity.this, mediaFile.getPath(), mediaType, REQUEST_CODE_PREVIEW);
                    }
                });
            }
        });
    }

    private boolean recording;


    @Override
    public void recordStart() {
        final File file = new File(AppUtils.getVideoDirectory(this.getBaseContext()) + File.separator + System.currentTimeMillis() + ".mp4");
        // While this flag is true, onClick ignores the switch-camera button; the capture callback
        // clears it.
        recording = true;
        recordStartTime = System.currentTimeMillis();
        // captureVideo is started on the client's shared executor, and the log line inside reports
        // how many milliseconds passed since recordStartTime.
        TalriLiaClient.getInstance().getExecutorService().submit(new Runnable() {
            @Override
            public void run() {
                WLog.d(TAG, "startVideoRecord...... " + file.getPath()+ ", 延迟："+(System.currentTimeMillis() - recordStartTime));
                cameraView.captureVideo(file, new CameraKitEventCallback<CameraKitVideo>() {
                    @Override
                    public void callback(CameraKitVideo event) {
                        recording = false;

                        // Uses the end time that recordEnd stored. For example, a start at 10000
                        // and an end at 12500 give 2500, which is below 3000, so the clip is
                        // dropped without a preview and mediaType keeps its earlier value.
                        if (recordEndTime - recordStartTime < minDuration) {//too short
                            return;
                        }

                        mediaType = TYPE_VIDEO;
                        mediaFile = event.getVideoFile();
                        WLog.d(TAG, "startVideoRecord..callback.... mediaFile is null? " + (mediaFile == null));
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                QuickPreviewActivity.launch(CameraActivity.this, mediaFile.getPath(), mediaType, REQUEST_CODE_PREVIEW);
                            }
                        });

                    }
                });
            }
        });
    }

    @Override
    public void recordEnd() {
        recordEndTime = System.currentTimeMillis();
        // The end time is stored before stopVideo so the length check in the captureVideo callback
        // can see it; the toast below uses the same 3000 ms threshold.
        cameraView.stopVideo();
        if (recordEndTime - recordStartTime < minDuration) {//too short
            Toast.makeText(this, R.string.et_video_record_too_short, Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void recordZoom(float zoom) {
        WLog.d(TAG, "set zoom: " + zoom);
    }

    @Override
    public void recordError() {
        Toast.makeText(this, R.string.et_image_picker_no_permission_to_open_camera, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Starting here and stopping in onPause ties the camera to the visible lifecycle; onPause
        // stops the camera before calling super.
        cameraView.start();
    }

    @Override
    public void onPause() {
        cameraView.stop();
        super.onPause();
    }


    @Override
    public void onClick(View v) {

        if (v == downBack) {
            finish();
        } else if (v == switchCamera) {
            if (!recording) {
                // Facing toggles only while no video is recording.
                cameraView.setFacing(cameraView.isFacingFront() ? CameraKit.Constants.FACING_BACK : CameraKit.Constants.FACING_FRONT);
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any other result, such as leaving the preview without confirming, keeps this screen open
        // for another capture.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case REQUEST_CODE_PREVIEW: {
                    Intent intent = new Intent();
                    // Relies on mediaFile having been set by the capture that launched the
                    // preview.
                    intent.putExtra(EXTRA_MEDIA_PATH, mediaFile.getPath());
                    intent.putExtra(EXTRA_MEDIA_TYPE, mediaType);
                    setResult(RESULT_OK, intent);
                    finish();
                    break;
                }
                default:
                    break;
            }
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }

    @Override
    public void finish() {
        super.finish();
        // Every exit path calls finish, whether from the back button, onBackPressed or a confirmed
        // preview, so each one gets this fade animation.
        overridePendingTransition(R.anim.et_animation_alpha_in, R.anim.et_animation_alpha_out);
    }
}
