/*
 * Real-name certification screen, shown on the shared notice layout under its own title; start
 * opens it from a given activity with no extras.
 */
package com.velnetor.walletpaylib.ui;

import android.app.Activity;
import android.content.Intent;

import com.velnetor.walletpaylib.R;

/**
 * Certifies the user's real name, which balance payment needs.
 */
public class CertificationActivity extends WalletNoticeActivity {

    public static void start(Activity activity) {
        activity.startActivity(new Intent(activity, CertificationActivity.class));
    }

    @Override
    protected int getTitleId() {
        return R.string.jrmf_wp_certification;
    }
}
