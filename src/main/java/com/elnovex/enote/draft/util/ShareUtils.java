/*
 * Builds a plain-text send intent from a title and content pair and opens the system chooser for
 * it, reporting whether any activity could take it.
 */
package com.elnovex.enote.draft.util;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;

/**
 * Sends text to another program through the system's share chooser.
 */
public class ShareUtils {

	public static class ShareExtra {
		final String title;
		final String content;

		public ShareExtra(String title, String content) {
			this.title = title;
			this.content = content;
		}
	}

	/** Whether the chooser could be opened. */
	public static boolean send(Context context, ShareExtra extra) {
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("text/plain");
		// The title goes in twice: as the message subject and as the chooser's heading.
		intent.putExtra(Intent.EXTRA_SUBJECT, extra.title);
		intent.putExtra(Intent.EXTRA_TEXT, extra.content);
		try {
			context.startActivity(Intent.createChooser(intent, extra.title));
			return true;
		} catch (ActivityNotFoundException e) {
			return false;
		}
	}
}
