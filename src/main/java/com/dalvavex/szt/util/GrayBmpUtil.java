package com.dalvavex.szt.util;

import android.graphics.Bitmap;

/** A photo as 8-bit grey pixels, the form in which the face library checks it. */
public class GrayBmpUtil {
	private byte[] mGrayImg;
	private int mWidth;
	private int mHeight;

	/** Converts the bitmap (luma = 0.299 R + 0.587 G + 0.114 B); null leaves no image. */
	public void PutImg(Bitmap bm) {
		if (bm == null) {
			mGrayImg = null;
			mWidth = 0;
			mHeight = 0;
			return;
		}
		mWidth = bm.getWidth();
		mHeight = bm.getHeight();
		int[] pixels = new int[mWidth * mHeight];
		bm.getPixels(pixels, 0, mWidth, 0, 0, mWidth, mHeight);
		mGrayImg = new byte[pixels.length];
		for (int i = 0; i < pixels.length; i++) {
			int p = pixels[i];
			int r = (p >> 16) & 0xff;
			int g = (p >> 8) & 0xff;
			int b = p & 0xff;
			mGrayImg[i] = (byte) ((299 * r + 587 * g + 114 * b) / 1000);
		}
	}

	public byte[] getGrayImg() {
		return mGrayImg;
	}

	public int getGrayWidth() {
		return mWidth;
	}

	public int getGrayHeight() {
		return mHeight;
	}
}
