/*
 * Shows short toasts from text or from a string resource id, which the context resolves first.
 */
package com.lornevan.enote.notepad.widget;

import android.content.Context;
import android.widget.Toast;

public class ENoteToast {

	public static void show(Context context, int resId) {
		show(context, context.getString(resId));
	}

	public static void show(Context context, CharSequence text) {
		Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
	}
}
