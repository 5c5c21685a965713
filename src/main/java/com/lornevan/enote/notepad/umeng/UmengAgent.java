// Stands in for the UMeng analytics service (an outside service): events are only logged.
package com.lornevan.enote.notepad.umeng;

import android.content.Context;
import android.util.Log;

public class UmengAgent {

	public static void onEvent(Context context, String eventId) {
		Log.d("UmengAgent", eventId);
	}
}
