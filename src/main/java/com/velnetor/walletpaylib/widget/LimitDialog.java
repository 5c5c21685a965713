package com.velnetor.walletpaylib.widget;

import android.app.AlertDialog;
import android.content.Context;

import com.velnetor.walletpaylib.R;

/**
 * Tells the user that the payment is over the limit of one transaction.
 */
public class LimitDialog {
    private final AlertDialog dialog;

    public LimitDialog(Context context, String limitMoney) {
        dialog = new AlertDialog.Builder(context)
                .setMessage(context.getString(R.string.jrmf_wp_over_limit, limitMoney))
                .setPositiveButton(android.R.string.ok, null)
                .create();
    }

    public void show() {
        dialog.show();
    }
}
