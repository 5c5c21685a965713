package com.lornevan.enote.notepad.app;

import android.content.Context;
import android.graphics.Rect;
import android.util.DisplayMetrics;

/**
 * The size of the device's window, read once by build and used to lay out pages.
 */
public class DeviceInfo {
	public static int windowWidth;
	public static int windowHeight;
	public static Rect WindowRect = new Rect();

	public static void build(Context context) {
		DisplayMetrics dm = context.getResources().getDisplayMetrics();
		windowWidth = dm.widthPixels;
		windowHeight = dm.heightPixels;
		WindowRect = new Rect(0, 0, windowWidth, windowHeight);
	}
}
