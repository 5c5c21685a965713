package com.megvii.livenesslib.util;

import android.content.Context;
import android.util.DisplayMetrics;

/** The screen size, read once by the liveness screen. */
public class Screen {
	public static int mWidth;
	public static int mHeight;
	public static float densityDpi;

	public static void initialize(Context context) {
		DisplayMetrics dm = context.getResources().getDisplayMetrics();
		mWidth = dm.widthPixels;
		mHeight = dm.heightPixels;
		densityDpi = dm.densityDpi;
	}
}
