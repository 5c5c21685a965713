/*
 * Logs a name and a value as "name = value" under one debug tag.
 */
package com.lornevan.enote.notepad.utils;

import android.util.Log;

public class ShowLogUtils {
	private static final String TAG = "ENote";

	public static void showLog(String name, Object value) {
		Log.d(TAG, name + " = " + value);
	}
}
