/*
 * Keeps at most one waiting dialog in the single shared instance: each dialogLoading first closes
 * the one before, and dialogCloseLoading dismisses it and drops the reference.
 */
package com.velnetor.tools.fragment;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;

/**
 * The wallet's waiting dialog (one at a time) and its two-button message dialog.
 */
public class DialogDisplay {
    private static final DialogDisplay INSTANCE = new DialogDisplay();
    /**
     * The dialog now open, or null; it is held across calls so that a later dialogLoading or
     * dialogCloseLoading can reach it.
     */
    private ProgressDialog loading;

    public static DialogDisplay getInstance() {
        return INSTANCE;
    }

    public void dialogLoading(Context context, String msg) {
        dialogLoading(context, msg, null, true);
    }

    /**
     * @param owner      the screen the dialog belongs to
     * @param cancelable whether back closes it
     */
    public void dialogLoading(Context context, String msg, Activity owner, boolean cancelable) {
        dialogCloseLoading(context);
        // When an owner screen is given, it is used instead of context to build the dialog.
        loading = new ProgressDialog(owner != null ? owner : context);
        loading.setMessage(msg);
        loading.setCancelable(cancelable);
        loading.show();
    }

    public void dialogCloseLoading(Context context) {
        if (loading != null) {
            if (loading.isShowing()) {
                loading.dismiss();
            }
            // Cleared even when the dialog was already hidden, so a second close does nothing.
            loading = null;
        }
    }

    public InputPwdErrorDialogFragment dialogLeftAndRight(Context context, String msg, String left, String right,
                                                          InputPwdErrorDialogFragment.InputPwdErrorListener listener) {
        // Only builds the fragment; the caller has to show it.
        return InputPwdErrorDialogFragment.newInstance(msg, left, right, listener);
    }
}
