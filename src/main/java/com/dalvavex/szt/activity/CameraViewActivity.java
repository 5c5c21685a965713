/*
 * Shows the front camera in a SurfaceView and feeds its preview frames to the face check, for the
 * check screens that host it through LocalActivityManager. The camera opens in surfaceCreated, or
 * in onResume when the surface already exists, and closeCamera releases it on pause or when the
 * surface is destroyed. Each frame raises the shared gCount; while BodyCheckFlowInstance is set
 * up, the frame goes to the face library and to the check flow. The host calls takeRectPicture:
 * the JPEG becomes the current frame, and the host hears of it through the
 * AfterPictureInterfaceCallBack it set.
 */
package com.dalvavex.szt.activity;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.hardware.Camera;
import android.os.Bundle;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.alderel.umplus.dao.MResource;
import com.dalvavex.szt.instance.AfterPictureInterfaceCallBack;
import com.dalvavex.szt.instance.BodyCheckFlowInstance;
import com.drabetec.so.InvokeSoLib;
import com.dalvavex.szt.util.gCount;

/**
 * The camera preview of the check screens, run inside them through LocalActivityManager: it shows
 * the front camera, counts its frames and takes the photo that the host screen asks for.
 */
@SuppressWarnings("deprecation")
public class CameraViewActivity extends Activity implements SurfaceHolder.Callback {
	private Camera mCamera;
	private Bitmap mCurFrame;
	private AfterPictureInterfaceCallBack mAfterPictureCallback;
	private SurfaceHolder mHolder;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(MResource.getIdByName(this, "layout", "activity_camera_view"));
		SurfaceView surfaceView = (SurfaceView) findViewById(MResource.getIdByName(this, "id", "SurfaceView1"));
		mHolder = surfaceView.getHolder();
		mHolder.addCallback(this);
		// Starts the shared frame count from zero for each new screen, so counts from an earlier
		// screen don't carry over.
		gCount.reset();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// After a pause the surface can outlive the camera, and surfaceCreated is not called
		// again, so the camera is reopened here when the surface is still valid.
		if (mCamera == null && mHolder != null && mHolder.getSurface() != null && mHolder.getSurface().isValid()) {
			surfaceCreated(mHolder);
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Releasing on pause frees the camera for other apps; onResume or surfaceCreated opens it
		// again.
		closeCamera();
	}

	public Bitmap getCurFrame() {
		return mCurFrame;
	}

	/**
	 * Lets the host replace or clear the frame, for instance after it has used the photo.
	 */
	public void setmCurFrame(Bitmap bitmap) {
		mCurFrame = bitmap;
	}

	public AfterPictureInterfaceCallBack getAfterPictureCallback() {
		return mAfterPictureCallback;
	}

	public void setAfterPictureCallback(AfterPictureInterfaceCallBack callback) {
		mAfterPictureCallback = callback;
	}

	/**
	 * Needed after takeRectPicture, as the platform camera stops its preview once a picture is
	 * taken.
	 */
	public void startPreview() {
		if (mCamera != null) {
			mCamera.startPreview();
		}
	}

	/** Takes a photo; its frame becomes the current frame and the host is told. */
	public void takeRectPicture() {
		if (mCamera == null) {
			return;
		}
		// With no shutter or raw callback, only the JPEG data arrives here.
		mCamera.takePicture(null, null, new Camera.PictureCallback() {
			@Override
			public void onPictureTaken(byte[] data, Camera camera) {
				if (data != null) {
					// decodeByteArray gives null for data it can't decode, and the current frame
					// then becomes null.
					mCurFrame = BitmapFactory.decodeByteArray(data, 0, data.length);
				}
				// The host is told even when no data came, so it must check getCurFrame for null.
				if (mAfterPictureCallback != null) {
					mAfterPictureCallback.AfterTakePicture();
				}
			}
		});
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		try {
			// When no camera faces front, the loop finds nothing and camera 0 is opened.
			int front = 0;
			Camera.CameraInfo info = new Camera.CameraInfo();
			for (int i = 0; i < Camera.getNumberOfCameras(); i++) {
				Camera.getCameraInfo(i, info);
				if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
					front = i;
					break;
				}
			}
			// Camera.open throws when the camera is busy; the catch below then closes whatever was
			// opened.
			mCamera = Camera.open(front);
			if (mCamera == null) {
				return;
			}
			mCamera.setPreviewDisplay(holder);
			mCamera.setPreviewCallback(new Camera.PreviewCallback() {
				@Override
				public void onPreviewFrame(byte[] data, Camera camera) {
					gCount.addCameraFrameCount();
					// The frames of the check are kept by the face library, which picks the best photo.
					if (BodyCheckFlowInstance.getInstance() != null && BodyCheckFlowInstance.getInstance().IsInit()) {
						// The size is read per frame, so the width and height always match the
						// data passed on.
						Camera.Size size = camera.getParameters().getPreviewSize();
						InvokeSoLib.getInstance().putNV21Frame(data, size.width, size.height);
						BodyCheckFlowInstance.getInstance().onPreviewFrame(data, size.width, size.height);
					}
				}
			});
			mCamera.startPreview();
		} catch (Exception e) {
			closeCamera();
		}
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		closeCamera();
	}

	private void closeCamera() {
		if (mCamera != null) {
			// The callback is cleared before release, so no frame arrives for a released camera.
			mCamera.setPreviewCallback(null);
			mCamera.stopPreview();
			mCamera.release();
			// Set to null so later calls skip the camera and onResume knows to reopen it.
			mCamera = null;
		}
	}
}
