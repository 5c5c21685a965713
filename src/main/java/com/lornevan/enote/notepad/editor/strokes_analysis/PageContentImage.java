package com.lornevan.enote.notepad.editor.strokes_analysis;

import android.graphics.Bitmap;

/**
 * The picture of the current page that the analysis screen shows under its text.
 */
public class PageContentImage {
	public static Bitmap page_bitmap;

	public static void release() {
		if (page_bitmap != null && !page_bitmap.isRecycled()) {
			page_bitmap.recycle();
		}
		page_bitmap = null;
	}
}
