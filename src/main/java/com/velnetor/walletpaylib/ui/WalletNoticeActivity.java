package com.velnetor.walletpaylib.ui;

import android.os.Bundle;
import android.widget.TextView;

import com.velnetor.walletpaylib.R;

/**
 * Base of the wallet screens whose work is done by the wallet server (password, card binding,
 * real-name certification): that server is not part of this program and cannot be reached, so
 * the screen shows its title and says so.
 */
abstract class WalletNoticeActivity extends BaseActivity {

    protected abstract int getTitleId();

    @Override
    public int getLayoutId() {
        return R.layout.jrmf_wp_activity_notice;
    }

    @Override
    public void initView() {
        ((TextView) findViewById(R.id.tv_title)).setText(getTitleId());
        ((TextView) findViewById(R.id.tv_notice)).setText(R.string.jrmf_wp_server_unreachable);
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
    }
}
