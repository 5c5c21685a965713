package com.zalmevel.teams.im.ettalk;

import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import rx.subscriptions.CompositeSubscription;

/**
 * Base of the demo's screens: requests started with {@link #subscriptions} are cancelled when the
 * screen is destroyed.
 */
public class BaseActivity extends AppCompatActivity {

    protected CompositeSubscription subscriptions = new CompositeSubscription();

    protected void showMessage(String message) {
        Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
    }

    @Override
    protected void onDestroy() {
        subscriptions.clear();
        super.onDestroy();
    }
}
