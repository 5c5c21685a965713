package com.megvii.livenesslib.util;

import android.app.Activity;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.view.Surface;
import android.widget.RelativeLayout;

/** The front camera of the liveness screen, with the preview size and the angle of its frames. */
@SuppressWarnings("deprecation")
public class ICamera {
	public Camera mCamera;
	public int cameraWidth;
	public int cameraHeight;
	private int cameraId = 0;

	/** Opens the front camera (the back one when there is none); null when none can be opened. */
	public Camera openCamera(Activity activity) {
		try {
			int count = Camera.getNumberOfCameras();
			if (count == 0) {
				return null;
			}
			Camera.CameraInfo info = new Camera.CameraInfo();
			cameraId = 0;
			for (int i = 0; i < count; i++) {
				Camera.getCameraInfo(i, info);
				if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
					cameraId = i;
					break;
				}
			}
			mCamera = Camera.open(cameraId);
			Camera.Size size = mCamera.getParameters().getPreviewSize();
			cameraWidth = size.width;
			cameraHeight = size.height;
			mCamera.setDisplayOrientation(getCameraAngle(activity));
			return mCamera;
		} catch (Exception e) {
			mCamera = null;
			return null;
		}
	}

	/** The preview fills the screen width; its height keeps the preview's proportions (portrait). */
	public RelativeLayout.LayoutParams getLayoutParam() {
		int width = Screen.mWidth;
		int height = cameraHeight == 0 ? width : width * cameraWidth / cameraHeight;
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(width, height);
		params.addRule(RelativeLayout.CENTER_HORIZONTAL);
		return params;
	}

	public void startPreview(SurfaceTexture surfaceTexture) {
		if (mCamera == null) {
			return;
		}
		try {
			mCamera.setPreviewTexture(surfaceTexture);
			mCamera.startPreview();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void actionDetect(Camera.PreviewCallback callback) {
		if (mCamera != null) {
			mCamera.setPreviewCallback(callback);
		}
	}

	public void closeCamera() {
		if (mCamera != null) {
			mCamera.setPreviewCallback(null);
			mCamera.stopPreview();
			mCamera.release();
			mCamera = null;
		}
	}

	/** Degrees the frames must be turned to be upright on this screen. */
	public int getCameraAngle(Activity activity) {
		Camera.CameraInfo info = new Camera.CameraInfo();
		Camera.getCameraInfo(cameraId, info);
		int degrees = 0;
		switch (activity.getWindowManager().getDefaultDisplay().getRotation()) {
			case Surface.ROTATION_90:
				degrees = 90;
				break;
			case Surface.ROTATION_180:
				degrees = 180;
				break;
			case Surface.ROTATION_270:
				degrees = 270;
				break;
			default:
				break;
		}
		if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
			return (360 - (info.orientation + degrees) % 360) % 360;
		}
		return (info.orientation - degrees + 360) % 360;
	}
}
