package com.elnovex.enote.draft.util;

import android.view.MotionEvent;
import android.view.View;

/**
 * A touch listener of the draft that can be switched off for all its users at once, e.g. while
 * the draft is saved or loaded.
 */
public abstract class DraftOnTouchListener implements View.OnTouchListener {
	private static boolean enable = true;

	public static void setEnable(boolean enabled) {
		enable = enabled;
	}

	@Override
	public final boolean onTouch(View v, MotionEvent event) {
		return enable && onNormalTouch(v, event);
	}

	public abstract boolean onNormalTouch(View v, MotionEvent event);
}
