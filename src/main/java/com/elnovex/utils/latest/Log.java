/*
 * Passes each tag and message unchanged to the android.util.Log method of the same level: verbose,
 * debug, warning or error.
 */
package com.elnovex.utils.latest;

/**
 * The log of the handwriting libraries.
 */
public class Log {

	public static void v(String tag, String msg) {
		android.util.Log.v(tag, msg);
	}

	public static void d(String tag, String msg) {
		android.util.Log.d(tag, msg);
	}

	public static void w(String tag, String msg) {
		android.util.Log.w(tag, msg);
	}

	public static void e(String tag, String msg) {
		android.util.Log.e(tag, msg);
	}
}
