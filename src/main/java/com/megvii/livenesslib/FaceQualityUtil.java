package com.megvii.livenesslib;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.ImageFormat;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.YuvImage;

import com.megvii.livenessdetection.DetectionFrame;

import java.io.ByteArrayOutputStream;

/** Turns the frame that passed the quality check into the collected photo (dataFull, PNG). */
public class FaceQualityUtil {
	public byte[] dataFull;
	private DetectionFrame mFrame;

	public void faceQuality(DetectionFrame frame) {
		mFrame = frame;
	}

	/** The frame turned upright and scaled to height pixels (unscaled for 0 or less), as PNG bytes. */
	public void getBestImage(int height) {
		dataFull = null;
		if (mFrame == null || mFrame.getYUVData() == null) {
			return;
		}
		int w = mFrame.getImageWidth();
		int h = mFrame.getImageHeight();
		ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
		new YuvImage(mFrame.getYUVData(), ImageFormat.NV21, w, h, null).compressToJpeg(new Rect(0, 0, w, h), 95, jpeg);
		Bitmap bm = BitmapFactory.decodeByteArray(jpeg.toByteArray(), 0, jpeg.size());
		if (bm == null) {
			return;
		}
		Matrix matrix = new Matrix();
		matrix.postRotate(mFrame.getRotation());
		bm = Bitmap.createBitmap(bm, 0, 0, bm.getWidth(), bm.getHeight(), matrix, true);
		if (height > 0 && bm.getHeight() > 0) {
			bm = Bitmap.createScaledBitmap(bm, Math.max(1, bm.getWidth() * height / bm.getHeight()), height, true);
		}
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		bm.compress(Bitmap.CompressFormat.PNG, 100, png);
		dataFull = png.toByteArray();
	}
}
