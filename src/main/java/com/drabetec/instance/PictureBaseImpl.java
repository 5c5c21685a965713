package com.drabetec.instance;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.ImageFormat;
import android.graphics.Rect;
import android.graphics.YuvImage;
import android.hardware.Camera;

import com.drabetec.view.CameraView;

import java.io.ByteArrayOutputStream;

/**
 * The preview frames of the ID card screen: the latest one is kept as the current frame and
 * handed to the automatic check; when the check has stopped, the first frame after it is the
 * photo taken, and the screen is told.
 */
@SuppressWarnings("deprecation")
public class PictureBaseImpl implements Camera.PreviewCallback {
	private final CameraView mCameraView;
	private final AfterPictureCallBack mCallBack;
	private Bitmap mCurFrame;

	public PictureBaseImpl(CameraView cameraView, AfterPictureCallBack callBack) {
		mCameraView = cameraView;
		mCallBack = callBack;
	}

	public Bitmap getCurFrame() {
		return mCurFrame;
	}

	public void clearBmp() {
		mCurFrame = null;
	}

	@Override
	public void onPreviewFrame(byte[] data, Camera camera) {
		if (data == null || camera == null) {
			return;
		}
		Camera.Size size = camera.getParameters().getPreviewSize();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		new YuvImage(data, ImageFormat.NV21, size.width, size.height, null)
				.compressToJpeg(new Rect(0, 0, size.width, size.height), 90, out);
		mCurFrame = BitmapFactory.decodeByteArray(out.toByteArray(), 0, out.size());
		IdAutoCheckInstance check = IdAutoCheckInstance.getInstance();
		if (check != null && check.IsInit()) {
			check.addFrame(mCurFrame);
		} else if (mCallBack != null) {
			mCameraView.stopPreview();
			mCallBack.afterTakePicture();
		}
	}
}
