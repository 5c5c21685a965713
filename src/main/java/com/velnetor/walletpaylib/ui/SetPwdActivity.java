/*
 * Payment password screen shown on the shared notice layout; start passes whose password it is, as
 * a SetPwdState, in a serializable extra under "state".
 */
package com.velnetor.walletpaylib.ui;

import android.content.Context;
import android.content.Intent;

import com.velnetor.walletpaylib.R;

/**
 * Sets the payment password.
 */
public class SetPwdActivity extends WalletNoticeActivity {
    public static final String EXTRA_STATE = "state";

    public static void start(Context context, SetPwdState state) {
        context.startActivity(new Intent(context, SetPwdActivity.class).putExtra(EXTRA_STATE, state));
    }

    @Override
    protected int getTitleId() {
        return R.string.jrmf_wp_set_pwd;
    }
}
