package com.zalmevel.teams.im.ettalk;

import android.os.Bundle;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import com.zalmevel.teams.im.ettalk.network.RetrofitHelper;
import com.zalmevel.teams.im.ettalk.utils.SharePreferenceUtils;
import com.zalmevel.teams.imkit.utils.DensityUtils;
import com.zalmevel.teams.imlib.SharedPreferencesUtil;
import com.zalmevel.teams.imlib.module.ErrorMsg;

import rx.subscriptions.CompositeSubscription;

/**
 * Base of the demo's screens: requests started with {@link #subscriptions} are cancelled when the
 * screen is destroyed. The demo's preferences and api client are set up here too, for when a screen
 * runs inside another app than EtTalkApplication (the Weaver app opens the demo's login).
 */
public class BaseActivity extends AppCompatActivity {

    protected CompositeSubscription subscriptions = new CompositeSubscription();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        SharePreferenceUtils.init(getApplicationContext());
        SharedPreferencesUtil.init(getApplicationContext());
        DensityUtils.init(getApplicationContext());
        RetrofitHelper.initOkHttpClient(getApplicationContext());
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        // the action bar puts the screen's label on the toolbar here: keep the title the screen set
        ActionBar actionBar = getSupportActionBar();
        CharSequence title = actionBar == null ? null : actionBar.getTitle();
        super.onPostCreate(savedInstanceState);
        if (actionBar != null) {
            actionBar.setTitle(title);
        }
    }

    protected void showMessage(String message) {
        Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
    }

    /** Shows a request's error (or "error" when there is none). */
    protected void showErrorMsg(ErrorMsg error) {
        showMessage(error == null ? "error" : error.getErrorMsg());
    }

    @Override
    protected void onDestroy() {
        subscriptions.clear();
        super.onDestroy();
    }
}
