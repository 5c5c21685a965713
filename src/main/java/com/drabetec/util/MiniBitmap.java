/*
 * Scales a bitmap to one target side and derives the other side from the bitmap's own aspect
 * ratio.
 */
package com.drabetec.util;

import android.graphics.Bitmap;

/** Scales bitmaps to a given width or height, keeping their proportions. */
public class MiniBitmap {
	public Bitmap resizeBitmap(Bitmap bm, int width) {
		// A null bitmap, a non-positive target or a zero width returns the input unchanged.
		if (bm == null || width <= 0 || bm.getWidth() == 0) {
			return bm;
		}
		// Integer arithmetic: a 400x300 bitmap at width 200 gives 300*200/400 = 150. The floor of
		// 1 keeps a very flat image from getting height 0.
		int height = Math.max(1, bm.getHeight() * width / bm.getWidth());
		return Bitmap.createScaledBitmap(bm, width, height, true);
	}

	public Bitmap resizeBitmapY(Bitmap bm, int height) {
		if (bm == null || height <= 0 || bm.getHeight() == 0) {
			return bm;
		}
		int width = Math.max(1, bm.getWidth() * height / bm.getHeight());
		return Bitmap.createScaledBitmap(bm, width, height, true);
	}
}
