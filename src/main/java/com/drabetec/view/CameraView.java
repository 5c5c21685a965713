/*
 * Keeps one camera open for the life of the surface. It opens and starts the preview when the
 * surface is created and releases the camera when the surface is destroyed. The preview callback
 * can be set at any time and is reattached whenever the preview starts. The camera id and callback
 * must be set before the surface appears for the first frames to use them.
 */
package com.drabetec.view;

import android.content.Context;
import android.hardware.Camera;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

/**
 * The camera preview of the check screens: opens the camera chosen with setFirstCameraId (the
 * front one when it is 1) while the view is shown and hands its frames to the preview callback.
 */
@SuppressWarnings("deprecation")
public class CameraView extends SurfaceView implements SurfaceHolder.Callback {
	private Camera mCamera;
	/**
	 * Read only in surfaceCreated, so a change takes effect the next time the surface is created.
	 */
	private int mFirstCameraId = 0;
	private boolean mFullScreen = true;
	private Camera.PreviewCallback mPreviewCallback;
	/**
	 * Tracks whether startPreview has run on the current camera, so start and stop are not
	 * repeated.
	 */
	private boolean mPreviewing = false;

	public CameraView(Context context, AttributeSet attrs) {
		super(context, attrs);
		getHolder().addCallback(this);
	}

	/** 0 the back camera, 1 the front camera. */
	public void setFirstCameraId(int id) {
		mFirstCameraId = id;
	}

	public void setFullScreen(boolean fullScreen) {
		mFullScreen = fullScreen;
	}

	public boolean isFullScreen() {
		return mFullScreen;
	}

	public Camera.PreviewCallback getPreviewCallback() {
		return mPreviewCallback;
	}

	public void setPreviewCallback(Camera.PreviewCallback callback) {
		// Stored so that a camera opened later gets it too, and applied at once to a camera
		// already open.
		mPreviewCallback = callback;
		if (mCamera != null) {
			mCamera.setPreviewCallback(callback);
		}
	}

	public Camera getCamera() {
		return mCamera;
	}

	public boolean isPreviewing() {
		return mPreviewing;
	}

	/**
	 * Has no effect before surfaceCreated has opened a camera.
	 */
	public void startPreview() {
		if (mCamera != null && !mPreviewing) {
			mCamera.setPreviewCallback(mPreviewCallback);
			mCamera.startPreview();
			mPreviewing = true;
		}
	}

	public void stopPreview() {
		if (mCamera != null && mPreviewing) {
			// The callback is detached before stopping so no frame arrives after the preview is
			// reported stopped.
			mCamera.setPreviewCallback(null);
			mCamera.stopPreview();
		}
		mPreviewing = false;
	}

	public void autofocus() {
		if (mCamera != null && mPreviewing) {
			try {
				// No focus callback is given, so the call only triggers a focus pass.
				mCamera.autoFocus(null);
			} catch (RuntimeException e) {
				// the camera has no focus to adjust
			}
		}
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		try {
			// Picks the first camera with the wanted facing. If none matches, id stays 0, so the
			// first camera is opened.
			int facing = mFirstCameraId == 1 ? Camera.CameraInfo.CAMERA_FACING_FRONT : Camera.CameraInfo.CAMERA_FACING_BACK;
			int id = 0;
			Camera.CameraInfo info = new Camera.CameraInfo();
			for (int i = 0; i < Camera.getNumberOfCameras(); i++) {
				Camera.getCameraInfo(i, info);
				if (info.facing == facing) {
					id = i;
					break;
				}
			}
			mCamera = Camera.open(id);
			if (mCamera == null) {
				return;
			}
			mCamera.setPreviewDisplay(holder);
			mCamera.setPreviewCallback(mPreviewCallback);
			mCamera.startPreview();
			mPreviewing = true;
		} catch (Exception e) {
			// A failure anywhere from open to startPreview leaves no half-opened camera behind.
			releaseCamera();
		}
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		releaseCamera();
	}

	/**
	 * Detaches the callback, stops and releases in that order, then clears the field so later
	 * calls do nothing.
	 */
	public void releaseCamera() {
		if (mCamera != null) {
			mCamera.setPreviewCallback(null);
			mCamera.stopPreview();
			mCamera.release();
			mCamera = null;
		}
		mPreviewing = false;
	}
}
