package com.drabetec.bean;

import android.graphics.Bitmap;

/** A frame of the ID card check with its sharpness score. */
public class BitmapInfo {
	private final Bitmap bitmap;
	private final int score;

	public BitmapInfo(Bitmap bitmap, int score) {
		this.bitmap = bitmap;
		this.score = score;
	}

	public Bitmap getBitmap() {
		return bitmap;
	}

	public int getScore() {
		return score;
	}
}
