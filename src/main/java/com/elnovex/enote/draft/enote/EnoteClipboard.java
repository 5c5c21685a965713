package com.elnovex.enote.draft.enote;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;

/**
 * What the draft can paste: the text on the system clipboard.
 */
public class EnoteClipboard {

	private static CharSequence getText(Context context) {
		ClipboardManager cm = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
		ClipData clip = cm == null ? null : cm.getPrimaryClip();
		if (clip == null || clip.getItemCount() == 0) {
			return null;
		}
		return clip.getItemAt(0).coerceToText(context);
	}

	public static boolean hasContent(Context context) {
		return getContentLenght(context) > 0;
	}

	/** The length of the text on the clipboard; 0 when there is none. */
	public static int getContentLenght(Context context) {
		CharSequence text = getText(context);
		return text == null ? 0 : text.length();
	}
}
