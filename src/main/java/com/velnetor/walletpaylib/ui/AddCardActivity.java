/*
 * Screen for binding a new bank card, which shows its title on the shared notice layout; start
 * opens it with no extras.
 */
package com.velnetor.walletpaylib.ui;

import android.content.Context;
import android.content.Intent;

import com.velnetor.walletpaylib.R;

/**
 * Binds a new bank card for quick payment.
 */
public class AddCardActivity extends WalletNoticeActivity {

    public static void start(Context context) {
        context.startActivity(new Intent(context, AddCardActivity.class));
    }

    @Override
    protected int getTitleId() {
        return R.string.jrmf_wp_add_card_pay;
    }
}
