// Stands in for the UMeng analytics service (an outside service): events are only logged.
package com.elnovex.enote.draft.util;

import android.content.Context;

public class UMengAgent {

	public static void onEvent(Context context, String eventId) {
		Log.d("UMengAgent", eventId);
	}

	public static void onEvent(Context context, String eventId, String label) {
		Log.d("UMengAgent", eventId + " " + label);
	}
}
