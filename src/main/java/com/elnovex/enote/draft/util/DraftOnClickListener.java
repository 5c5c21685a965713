package com.elnovex.enote.draft.util;

import android.view.View;

/**
 * A click listener of the draft that can be switched off for all its users at once, e.g. while
 * the draft is saved or loaded.
 */
public abstract class DraftOnClickListener implements View.OnClickListener {
	private static boolean enable = true;

	public static void setEnable(boolean enabled) {
		enable = enabled;
	}

	@Override
	public final void onClick(View v) {
		if (enable) {
			onNormalClick(v);
		}
	}

	public abstract void onNormalClick(View v);
}
