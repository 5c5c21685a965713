package com.drabetec.util;

/** The check screens' log, under one tag. */
public class Log {
	private static final String TAG = "drabetec";

	public static void i(String msg) {
		android.util.Log.i(TAG, String.valueOf(msg));
	}
}
