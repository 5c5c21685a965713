// Stand-in for CameraKit's camera preview (com.wonderkiln.camerakit), which the registry does not
// serve. A device stand-in: there is no camera here, so the preview stays dark, a captured picture
// is the dark frame of the view's size, and a recording writes an empty file.
package com.wonderkiln.camerakit;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import java.io.File;
import java.io.IOException;

public class CameraView extends FrameLayout {
    private int facing = CameraKit.Constants.FACING_BACK;
    private boolean started;
    private boolean pinchToZoom = true;
    private File videoFile;
    private CameraKitEventCallback<CameraKitVideo> videoCallback;

    public CameraView(Context context) {
        this(context, null);
    }

    public CameraView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setBackgroundColor(Color.BLACK);
    }

    public void start() {
        started = true;
    }

    public void stop() {
        stopVideo();
        started = false;
    }

    public boolean isStarted() {
        return started;
    }

    public void setPinchToZoom(boolean zoom) {
        pinchToZoom = zoom;
    }

    public void setFacing(int facing) {
        this.facing = facing;
    }

    public boolean isFacingFront() {
        return facing == CameraKit.Constants.FACING_FRONT;
    }

    public void captureImage(CameraKitEventCallback<CameraKitImage> callback) {
        Bitmap frame = Bitmap.createBitmap(Math.max(getWidth(), 1), Math.max(getHeight(), 1), Bitmap.Config.ARGB_8888);
        frame.eraseColor(Color.BLACK);
        callback.callback(new CameraKitImage(frame));
    }

    public void captureVideo(File file, CameraKitEventCallback<CameraKitVideo> callback) {
        try {
            file.createNewFile();
        } catch (IOException e) {
            e.printStackTrace();
        }
        videoFile = file;
        videoCallback = callback;
    }

    public void stopVideo() {
        if (videoCallback != null) {
            CameraKitEventCallback<CameraKitVideo> callback = videoCallback;
            File file = videoFile;
            videoCallback = null;
            videoFile = null;
            callback.callback(new CameraKitVideo(file));
        }
    }
}
