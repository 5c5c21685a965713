package com.elnovex.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Whether the pen selects (instead of writing), kept across runs.
 */
public class PenSelectAction {

	public enum PenSelectState {
		PEN_SELECT_DISENABLED_ON, PEN_SELECT_DISENABLED_OFF, PEN_SELECT_OFF, PEN_SELECT_ON
	}

	private static final String PREFS = "pen_select";
	private static final String KEY_ENABLE = "enable";
	private final SharedPreferences preferences;

	public PenSelectAction(Context context) {
		preferences = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
	}

	/** Starts using the setting; it is read afresh at each call, so nothing is held open. */
	public void init() {
	}

	/** Stops using the setting. */
	public void dispose() {
	}

	public boolean isPenSelectEnable() {
		return preferences.getBoolean(KEY_ENABLE, false);
	}

	public void setPenSelectEnable(boolean enable) {
		preferences.edit().putBoolean(KEY_ENABLE, enable).commit();
	}

	public PenSelectState getPenSelectState() {
		return isPenSelectEnable() ? PenSelectState.PEN_SELECT_ON : PenSelectState.PEN_SELECT_OFF;
	}
}
