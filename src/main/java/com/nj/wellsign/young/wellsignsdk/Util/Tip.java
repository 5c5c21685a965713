/*
 * Keeps at most one indeterminate loading dialog and one horizontal progress dialog in static
 * fields, so any screen can show, update or close them. Each show call first closes the dialog it
 * replaces. Both dialogs can't be cancelled by the user, so callers must close them.
 */
package com.nj.wellsign.young.wellsignsdk.Util;

import android.app.ProgressDialog;
import android.content.Context;

/**
 * One loading dialog and one progress dialog (0 to 100) at a time.
 */
public class Tip {
    private static ProgressDialog loadDialog;
    private static ProgressDialog progressDialog;

    public static void showLoadDialog(Context context, String message) {
        closeLoadDialog();
        try {
            loadDialog = new ProgressDialog(context);
            loadDialog.setMessage(message);
            loadDialog.setCancelable(false);
            loadDialog.show();
        } catch (Exception e) {
            // When creating or showing fails, the field is cleared so that later close calls skip
            // this dialog.
            loadDialog = null;
        }
    }

    public static void closeLoadDialog() {
        if (loadDialog != null) {
            try {
                loadDialog.dismiss();
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Cleared even if dismiss threw, so the next show starts fresh.
            loadDialog = null;
        }
    }

    public static void showProgressDialog(Context context, String message) {
        closeProgressDialog();
        try {
            progressDialog = new ProgressDialog(context);
            progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
            progressDialog.setMax(100);
            progressDialog.setMessage(message);
            progressDialog.setCancelable(false);
            progressDialog.show();
        } catch (Exception e) {
            progressDialog = null;
        }
    }

    /**
     * Does nothing when no progress dialog is open; values are meant for the 0 to 100 range set by
     * setMax.
     */
    public static void updateDialogProgress(int progress) {
        if (progressDialog != null) {
            progressDialog.setProgress(progress);
        }
    }

    public static int getCurrentProgress() {
        // Reports 0 when no progress dialog is open, the same as a dialog at its start.
        return progressDialog == null ? 0 : progressDialog.getProgress();
    }

    public static void closeProgressDialog() {
        if (progressDialog != null) {
            try {
                progressDialog.dismiss();
            } catch (Exception e) {
                e.printStackTrace();
            }
            progressDialog = null;
        }
    }
}
