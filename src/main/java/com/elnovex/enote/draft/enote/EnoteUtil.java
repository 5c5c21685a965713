/*
 * Static helpers for the draft: showing or hiding the soft keyboard for a view, and picking a MIME
 * type from a file's extension.
 */
package com.elnovex.enote.draft.enote;

import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import java.io.File;
import java.util.Locale;

public class EnoteUtil {

	public static void showSoftInput(View view, boolean show) {
		InputMethodManager imm = (InputMethodManager) view.getContext()
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		if (show) {
			imm.showSoftInput(view, 0);
		} else {
			// Hiding goes by the view's window token, not by the view itself.
			imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
		}
	}

	/** The MIME type of a file by its extension; any type for an unknown one. */
	public static String getMIMEType(File file) {
		// Lower-casing with Locale.US makes "NOTE.TXT" match ".txt" whatever the device language.
		String name = file.getName().toLowerCase(Locale.US);
		if (name.endsWith(".txt")) {
			return "text/plain";
		} else if (name.endsWith(".docx")) {
			return "application/vnd.openxmlformats-officedocument.wordprocessingml.document";
		}
		return "*/*";
	}
}
