// Stands in for the Baidu mobile statistics service (an outside service): events are only logged.
package com.lornevan.enote.notepad.baidu;

import android.content.Context;
import android.util.Log;

public class BaiduAgent {
	private static final String TAG = "BaiduAgent";

	public static void onEventTimes(Context context, String eventId, int label) {
		Log.d(TAG, eventId + " " + label);
	}

	public static void onEventShare(Context context, boolean byEmail) {
		Log.d(TAG, "share " + byEmail);
	}

	public static void countRecordDuration(Context context, String audioName) {
		Log.d(TAG, "record " + audioName);
	}
}
