/*
 * Shows a message dialog whose OK button finishes the activity. onDestory dismisses the last
 * dialog shown if it is still up.
 */
package com.megvii.livenesslib.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

/** The liveness screen's message dialog: OK closes the screen. */
public class DialogUtil {
	private final Activity mActivity;
	private AlertDialog mAlertDialog;

	public DialogUtil(Activity activity) {
		mActivity = activity;
	}

	public void showDialog(String message) {
		// With cancelable off, back and outside taps do nothing, so OK, which ends the activity,
		// is the only way out.
		mAlertDialog = new AlertDialog.Builder(mActivity)
				.setMessage(message)
				.setCancelable(false)
				.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						mActivity.finish();
					}
				}).create();
		mAlertDialog.show();
	}

	public void onDestory() {
		if (mAlertDialog != null && mAlertDialog.isShowing()) {
			mAlertDialog.dismiss();
		}
		mAlertDialog = null;
	}
}
