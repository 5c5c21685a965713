package com.megvii.livenesslib;

import android.app.Activity;

/** Base of the face collection screens. */
public class BaseFaceActivity extends Activity {
	/** Whether the screen may draw under the status bar; a screen with a full camera preview says no. */
	public boolean canUseStatueBar() {
		return true;
	}
}
