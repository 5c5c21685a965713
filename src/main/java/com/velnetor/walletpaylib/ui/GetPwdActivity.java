package com.velnetor.walletpaylib.ui;

import android.content.Context;
import android.content.Intent;

import com.velnetor.walletpaylib.R;

/**
 * Recovers a forgotten payment password (through a saved card when there is one).
 */
public class GetPwdActivity extends WalletNoticeActivity {
    public static final String EXTRA_HAS_CARDS = "hasBankCards";

    public static void start(Context context, boolean hasBankCards) {
        context.startActivity(new Intent(context, GetPwdActivity.class).putExtra(EXTRA_HAS_CARDS, hasBankCards));
    }

    @Override
    protected int getTitleId() {
        return R.string.jrmf_wp_get_pwd;
    }
}
