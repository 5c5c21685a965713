/*
 * Static helpers with no state: one hands text to ClipBoardUtils, the other to the system share
 * chooser.
 */
package com.lornevan.enote.notepad.editor.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.elnovex.eink.util.ClipBoardUtils;

/**
 * Copies or shares the text taken from a page's strokes.
 */
public class StrokeHandle {

	public static void copy(Context context, String text) {
		ClipBoardUtils.copy(context, text);
	}

	public static void share(Activity activity, String text, String title) {
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("text/plain");
		intent.putExtra(Intent.EXTRA_SUBJECT, title);
		intent.putExtra(Intent.EXTRA_TEXT, text);
		// The title is used twice: as the shared subject and as the chooser's heading.
		activity.startActivity(Intent.createChooser(intent, title));
	}
}
