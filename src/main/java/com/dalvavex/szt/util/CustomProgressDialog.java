/*
 * Wraps one ProgressDialog whose show and dismiss calls do nothing when it is already in that
 * state.
 */
package com.dalvavex.szt.util;

import android.app.ProgressDialog;
import android.content.Context;

/** The waiting dialog of the check screens. */
public class CustomProgressDialog {
	private final ProgressDialog mDialog;

	public CustomProgressDialog(Context context, boolean cancelable) {
		mDialog = new ProgressDialog(context);
		mDialog.setCancelable(cancelable);
		// Touches outside never close it; Back closes it only when cancelable is true.
		mDialog.setCanceledOnTouchOutside(false);
	}

	public void setMessage(int resId) {
		// A resId of 0 leaves the current message unchanged.
		if (resId != 0) {
			mDialog.setMessage(mDialog.getContext().getString(resId));
		}
	}

	public void showDialog() {
		if (!mDialog.isShowing()) {
			mDialog.show();
		}
	}

	public void dismissDialog() {
		if (mDialog.isShowing()) {
			mDialog.dismiss();
		}
	}
}
