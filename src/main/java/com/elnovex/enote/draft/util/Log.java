/*
 * Forwards to the Android log at the same level, prefixing each tag with the draft's marker, so
 * tag "Input" is written under "Draft.Input".
 */
package com.elnovex.enote.draft.util;

/**
 * The draft's log, written under its own tag prefix.
 */
public class Log {
	private static final String PREFIX = "Draft.";

	public static void d(String tag, String msg) {
		android.util.Log.d(PREFIX + tag, msg);
	}

	public static void i(String tag, String msg) {
		android.util.Log.i(PREFIX + tag, msg);
	}

	public static void w(String tag, String msg, Throwable tr) {
		android.util.Log.w(PREFIX + tag, msg, tr);
	}

	public static void e(String tag, String msg) {
		android.util.Log.e(PREFIX + tag, msg);
	}
}
