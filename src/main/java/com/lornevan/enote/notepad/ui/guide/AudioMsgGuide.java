/*
 * Hint dialog that reads a remaining-count under one preference key: each check that finds a count
 * above zero uses up one showing, and the never button sets the count to zero.
 */
package com.lornevan.enote.notepad.ui.guide;

import android.content.Context;
import android.content.SharedPreferences;

import com.lornevan.enote.notepad.R;
import com.elnovex.utils.latest.Log;

public class AudioMsgGuide extends Guide {

	private final boolean debug = false;

	private static final String AUDIO_VERSION_MSG = "audio_version_msg";

	protected AudioMsgGuide(Context context, SharedPreferences preferences) {
		super(context, preferences, R.layout.audio_msg);
		setPosition((int) context.getResources().getDimension(R.dimen.low_version_xoffset) , (int) context.getResources().getDimension(R.dimen.low_version_yoffset));
	}

	public boolean updateNecessary() {
		// A missing key yields DEFAULT_TIMES (3), so the hint passes three checks: 3, 2 and 1 each
		// return true and store one less, then 0 returns false.
		int times = preferences.getInt(AUDIO_VERSION_MSG, Guide.DEFAULT_TIMES);
		Log.v("TAGOOD", "updateNecessary.........times = " + times);
		if (times > 0) {
			SharedPreferences.Editor editor = preferences.edit();
			editor.putInt(AUDIO_VERSION_MSG, times - 1);
			editor.commit();
			return true;
		} else {
			return false;
		}
	}

	@Override
	protected void never() {
		SharedPreferences.Editor editor = preferences.edit();
		editor.putInt(AUDIO_VERSION_MSG, 0);
		editor.commit();
	}

}
