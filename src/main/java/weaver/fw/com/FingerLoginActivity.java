/*
 * Runs one fingerprint check through FingerprintManager, ending in one of two results. On success,
 * the stored isOpenNewFinger flag for the current server and user is cleared and plain RESULT_OK
 * returns. Every other exit goes through keepOn, which leaves the flag alone: the cancel button,
 * back, an Android version below 23, no sensor or no enrolled finger, or an authentication error.
 * Listening is cancelled in onDestroy.
 */
package weaver.fw.com;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.hardware.fingerprint.FingerprintManager;
import android.os.Build;
import android.os.Bundle;
import android.os.CancellationSignal;
import android.view.View;
import android.widget.TextView;

import com.zalmevel.platform.util.ActivityUtil;

import weaver.fw.com.util.LanguageUtil;
import weaver.fw.com.weaverlibrary.R;

/**
 * Checks the phone's own fingerprint before the fingerprint login is turned off. A matching finger
 * turns it off (isOpenNewFinger false) and answers RESULT_OK; backing out or an error answers
 * RESULT_OK with spe_status "1" and leaves it on, so the caller shows it on again without a toast.
 */
public class FingerLoginActivity extends BaseActivity {
    /**
     * Kept so onDestroy can stop the sensor listening if the screen closes first.
     */
    private CancellationSignal cancellationSignal;
    private TextView tvTip;

    public static void startFingerLoginForResult(Activity activity, int requestCode) {
        activity.startActivityForResult(new Intent(activity, FingerLoginActivity.class), requestCode);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_finger_login);
        ((TextView) findViewById(R.id.tv_title)).setText(LanguageUtil.getText(this, "finger_verify"));
        tvTip = (TextView) findViewById(R.id.tv_finger_tip);
        tvTip.setText(LanguageUtil.getText(this, "finger_touch_tip"));
        TextView cancel = (TextView) findViewById(R.id.tv_finger_cancel);
        cancel.setText(LanguageUtil.getText(this, "app_cancel"));
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                keepOn();
            }
        });
        // FingerprintManager exists from API 23, so older systems leave the setting on at once.
        if (Build.VERSION.SDK_INT < 23) {
            keepOn();
            return;
        }
        FingerprintManager manager = (FingerprintManager) getSystemService(Context.FINGERPRINT_SERVICE);
        // With no sensor or no enrolled fingerprint, a toast explains and the setting stays on.
        if (manager == null || !manager.isHardwareDetected() || !manager.hasEnrolledFingerprints()) {
            DisplayToast(LanguageUtil.getText(this, "no_finger_sample"));
            keepOn();
            return;
        }
        cancellationSignal = new CancellationSignal();
        // Passes no crypto object and flags 0. The null handler delivers callbacks on the main
        // thread, so views can be updated inside them.
        manager.authenticate(null, cancellationSignal, 0, new FingerprintManager.AuthenticationCallback() {
            @Override
            public void onAuthenticationSucceeded(FingerprintManager.AuthenticationResult result) {
                // The key is prefixed by server and user, so only this account's fingerprint login
                // is turned off. commit writes it before the result is returned.
                WeaverApplication.mPref.edit().putBoolean(ActivityUtil.getServerAndUserString() + "isOpenNewFinger", false).commit();
                setResult(RESULT_OK);
                finish();
            }

            @Override
            public void onAuthenticationFailed() {
                // An unrecognized finger only updates the tip, and the sensor keeps listening for
                // another try.
                tvTip.setText(LanguageUtil.getText(FingerLoginActivity.this, "finger_try_again"));
            }

            @Override
            public void onAuthenticationError(int errorCode, CharSequence errString) {
                // The cancel error, which follows cancellationSignal.cancel(), shows no toast.
                // Other errors show the system's message.
                if (errorCode != FingerprintManager.FINGERPRINT_ERROR_CANCELED && errString != null) {
                    DisplayToast(errString.toString());
                }
                keepOn();
            }
        }, null);
    }

    /** Leaves the fingerprint login on. */
    private void keepOn() {
        // Stops a second setResult and finish when several exits fire, such as the cancel error
        // raised by onDestroy after finish.
        if (isFinishing()) {
            return;
        }
        setResult(RESULT_OK, new Intent().putExtra("spe_status", "1"));
        finish();
    }

    @Override
    public void onBackPressed() {
        keepOn();
    }

    @Override
    protected void onDestroy() {
        // Null when the check never started, e.g. below API 23 or with no enrolled fingerprint.
        if (cancellationSignal != null) {
            cancellationSignal.cancel();
        }
        super.onDestroy();
    }
}
