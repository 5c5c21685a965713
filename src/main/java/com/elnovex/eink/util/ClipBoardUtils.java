package com.elnovex.eink.util;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;

/**
 * Puts plain text on the system clipboard.
 */
public class ClipBoardUtils {

	public static void copy(Context context, CharSequence text) {
		ClipboardManager cm = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
		if (cm == null || text == null) {
			return;
		}
		cm.setPrimaryClip(ClipData.newPlainText("text", text));
	}
}
