/*
 * Runs fingerprint sign-in for a web login through the SOTER wrapper: turning it on, turning it
 * off, or using it. The outcome goes back to the caller as a result extra. onCreate checks for
 * hardware and enrolled fingers, then wires two buttons and clicks one of them at once, chosen by
 * the "useStatus" extra. Turning it on prepares an auth key for scene 1 and then runs a signed
 * biometric authentication. Using it authenticates, and for some error codes it prepares a new key
 * and authenticates again without the biometric prompt. The preference "isOpenFinger_web" records
 * whether the feature is on, and each finishing path sets either "finger_status" or "finger_use"
 * before finish.
 */
package com.jaldera;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.hardware.fingerprint.FingerprintManager;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import com.jaldera.model.DemoLogger;
import com.jaldera.net.RemoteAuthentication;
import com.jaldera.net.RemoteGetChallengeStr;
import com.jaldera.net.RemoteOpenFingerprintPay;
import com.jaldera.net.RemoteUploadASK;
import com.jaldera.net.RemoteUploadPayAuthKey;
import com.tencent.soter.wrapper.SoterWrapperApi;
import com.tencent.soter.wrapper.wrap_biometric.SoterBiometricCanceller;
import com.tencent.soter.wrapper.wrap_biometric.SoterBiometricStateCallback;
import com.tencent.soter.wrapper.wrap_callback.SoterProcessAuthenticationResult;
import com.tencent.soter.wrapper.wrap_callback.SoterProcessCallback;
import com.tencent.soter.wrapper.wrap_callback.SoterProcessKeyPreparationResult;
import com.tencent.soter.wrapper.wrap_net.IWrapUploadSignature;
import com.tencent.soter.wrapper.wrap_task.AuthenticationParam;
import com.zalmevel.platform.util.ActivityUtil;
import com.zalmevel.platform.util.GlideUtil;

import org.json.JSONException;
import org.json.JSONObject;

import weaver.fw.com.WeaverApplication;
import weaver.fw.com.util.LanguageUtil;
import weaver.fw.com.weaverlibrary.R;

/**
 * 使用指纹登录
 */
public class FingerPrintWebActivity extends Activity {
    /**
     * Log tag passed to every DemoLogger call in this activity.
     */
    private static final String TAG = "SoterDemo.SoterDemoUI";
    private ImageView head_image;
    private FingerprintManager manager;
    /**
     * Value returned as "finger_status" by the open and close paths: "0" means unsupported or
     * failed to open, "1" closed, "2" close declined, "3" opened. It keeps its last value if the
     * close dialog is cancelled with the back key.
     */
    private String status = "0";
    /**
     * "1" makes setup click the use button. It is overwritten from the intent, so it becomes null
     * when the activity is launched without the extra, and the open/close path runs.
     */
    private String useStatus = "0";
    /**
     * When "1", cancelling the biometric dialog also calls logOut.
     */
    private String isGoToLogin = "0";

    private Button mOpenOrCloseFingerprint = null;
    private Button mUseFingerprint = null;
    /**
     * Built lazily on first show and reused by later authentications.
     */
    private Dialog mBiometricDialog = null;
    /**
     * Created on the first showLoading call, reused after that, and released in onDestroy.
     */
    private Dialog mLoadingDialog = null;

    /**
     * Inflated once in initViews. It serves as the biometric dialog's content, and the hint,
     * message and cancel views below are taken from it.
     */
    private View mCustomFingerprintView = null;
    private TextView mFingerprintStatusHintView = null;
    private TextView msgContent = null;
    private TextView fingerCancel = null;
    /**
     * A new canceller is made for each authentication. It is set back to null when SOTER reports
     * success, cancel or error, so cancelling afterwards does nothing.
     */
    private SoterBiometricCanceller mCanceller = null;
    private Animation mFlashAnimation = null;


    /**
     * Launches with no extras, so the open/close flow runs and the result carries "finger_status".
     */
    public static void startFingerActivity(Activity activity, int requestCode) {
        Intent intent = new Intent(activity, FingerPrintWebActivity.class);
        activity.startActivityForResult(intent, requestCode);
    }

    /**
     * Launches with both extras set to "1", so the use flow runs and the result carries
     * "finger_use".
     */
    public static void startFingerActivityForResult(Activity activity, int requestCode) {
        Intent intent = new Intent(activity, FingerPrintWebActivity.class);
        intent.putExtra("useStatus", "1");
        intent.putExtra("isGoToLogin", "1");

        activity.startActivityForResult(intent, requestCode);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_soter);
        // getStringExtra returns null for an absent key, which replaces the "0" defaults.
        if (getIntent() != null) {
            useStatus = getIntent().getStringExtra("useStatus");
            isGoToLogin = getIntent().getStringExtra("isGoToLogin");
        }
        // This may call finish(), but onCreate still runs to the end, so the screenshot flag below
        // is applied either way.
        isSupportFinger();
        if (WeaverApplication.config != null) {
            // FLAG_SECURE blocks screenshots and recording of this window. It is set only when the
            // config asks for it and the "isLogOut" preference is not true.
            if (WeaverApplication.config.and_no_screenshot && !WeaverApplication.mPref.getBoolean("isLogOut", false)) {
                getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE);
            }
        }
    }

    /**
     * Either returns "finger_status" "0" and finishes, when there is no fingerprint hardware or no
     * enrolled finger, or builds the screen and starts a flow straight away.
     */
    private void isSupportFinger() {
        manager = (FingerprintManager) this.getSystemService(Context.FINGERPRINT_SERVICE);
        if (manager == null || !manager.isHardwareDetected()) {
            Toast.makeText(getBaseContext(), LanguageUtil.getText(this, "support_finger_remind"),
                    Toast.LENGTH_SHORT).show();
            setResult(RESULT_OK, new Intent().putExtra("finger_status", "0"));
            finish();
        }
        // 判设备是有有录入指纹的
        else if (!manager.hasEnrolledFingerprints()) {

            Toast.makeText(getBaseContext(), LanguageUtil.getText(this, "no_finger_sample"),
                    Toast.LENGTH_SHORT).show();
            setResult(RESULT_OK, new Intent().putExtra("finger_status", "0"));
            finish();
        } else {
            // initViews must run first, because the header and the click wiring use the views it
            // looks up.
            initViews();
            initHeader();
            configLogic();
            if (Build.VERSION.SDK_INT >= 23) {
                requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 0);
            }

            // callOnClick invokes the listener directly, so the chosen flow starts with no tap
            // from the user.
            if ("1".equals(useStatus)) {
                mUseFingerprint.callOnClick();
            } else {
                mOpenOrCloseFingerprint.callOnClick();
            }
        }
    }

    /**
     * Reads "media_id" from the JSON avatar in the config and loads a circular image from the
     * server's media endpoint. With media_id m1, the URL is the server address followed by
     * "/api/media/get?media_id=m1". Nothing loads when the config is null or the avatar is empty,
     * and malformed JSON is only printed.
     */
    private void initHeader() {
        try {
            String avatar = WeaverApplication.config != null ? WeaverApplication.config.contacts.avatar : null;
            if (!TextUtils.isEmpty(avatar)) {
                JSONObject avatarObj = new JSONObject(avatar);
                String media_id = ActivityUtil.getDataFromJson(avatarObj, "media_id");
                String url = "";
                url = WeaverApplication.application.getServerAddress() + "/api/media/get?media_id=" + media_id;
                GlideUtil.getInstance().loadCicle(FingerPrintWebActivity.this, head_image, url,
                        R.drawable.rc_default_portrait);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * The open/close button reads the preference at click time: when the feature is on, the click
     * asks to close it; otherwise it opens it.
     */
    private void configLogic() {
        mOpenOrCloseFingerprint.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (WeaverApplication.mPref.getBoolean("isOpenFinger_web", false)) {
                    doCloseBiometricPayment(1);
                } else {
                    doOpenBiometricPayment(1);
                }
            }
        });
        mUseFingerprint.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                doUseBiometricPayment(1);
            }
        });
    }

    /**
     * Asks for confirmation before turning the feature off. Every way the dialog closes runs the
     * dismiss listener, which returns status and finishes. AlertDialog runs a button's listener
     * before it dismisses, so status is already set when the result is built.
     */
    private void doCloseBiometricPayment(final int biometricType) {

        AlertDialog confirmDialog = new AlertDialog.Builder(this).setTitle("")
                .setMessage(getResources().getString(R.string.app_confirm_fingerprint_close))
                .setCancelable(true)
                .setOnCancelListener(null)
                .setPositiveButton(getString(R.string.app_confirm), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        switch (which) {
                            case DialogInterface.BUTTON_POSITIVE:
                                // Removes the scene 1 key, clears the flag and disables the use
                                // button before the result is returned.
                                SoterWrapperApi.removeAuthKeyByScene(1);
                                WeaverApplication.mPref.edit().putBoolean("isOpenFinger_web", false).commit();
                                updateUseBiometricPayBtnStatus();

                                status = "1";
                                break;
                        }
                    }
                })
                .setNegativeButton(getString(R.string.app_cancel), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int position) {
                        switch (position) {
                            case DialogInterface.BUTTON_NEGATIVE:
                                status = "2";
                                break;
                        }
                    }
                })
                .setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        setResult(RESULT_OK, new Intent().putExtra("finger_status", status));
                        finish();
                    }
                })
                .create();
        // Touching outside does not close the dialog, but the back key still cancels it because
        // cancelable is true. status then keeps its earlier value, for example "0".
        confirmDialog.setCanceledOnTouchOutside(false);
        confirmDialog.show();

    }

    /**
     * Prepares an auth key with an empty password, then authenticates under the "open_finger"
     * title. The signature is uploaded through RemoteOpenFingerprintPay with that same string.
     */
    private void doOpenBiometricPayment(final int biometricType) {
        doPrepareAuthKey(new IOnAuthKeyPrepared() {
            @Override
            public void onResult(final String pwdDigest, boolean isSuccess) {
                if (isSuccess) {
                    startBiometricAuthentication(new SoterProcessCallback<SoterProcessAuthenticationResult>() {
                        @Override
                        public void onResult(SoterProcessAuthenticationResult result) {
                            // Closes the biometric and loading dialogs before the toast and
                            // finish.
                            dismissCurrentDialog();
                            dismissLoading();
                            if (result.isSuccess()) {
                                // The flag is saved only after authentication succeeds, so a
                                // failed attempt leaves the feature off.
                                WeaverApplication.mPref.edit().putBoolean("isOpenFinger_web", true).commit();

                                status = "3";
                                Toast.makeText(FingerPrintWebActivity.this, LanguageUtil.getText(FingerPrintWebActivity.this, "group_see_history_set_success"), Toast.LENGTH_SHORT).show();
                            } else {
                                status = "0";
                                Toast.makeText(FingerPrintWebActivity.this, LanguageUtil.getText(FingerPrintWebActivity.this, "group_see_history_set_fail"), Toast.LENGTH_SHORT).show();
                            }
                            setResult(RESULT_OK, new Intent().putExtra("finger_status", status));
                            finish();
                        }
                    }, "open_finger", new RemoteOpenFingerprintPay(pwdDigest), biometricType);

                } else {
                    // If key preparation fails, a toast is shown but no result is set and the
                    // activity stays open.
                    dismissLoading();
                    Toast.makeText(FingerPrintWebActivity.this, LanguageUtil.getText(FingerPrintWebActivity.this, "app_auth_key_prepare_failed"), Toast.LENGTH_LONG).show();
                }
            }
        });
    }

    /**
     * Shows the loading dialog, which stays up until the callback path of the flow dismisses it.
     * The password passed on is always empty.
     */
    private void doPrepareAuthKey(IOnAuthKeyPrepared callback) {
        showLoading("");
        String password = "";
        prepareAuthKey(password, callback);
    }

    /**
     * errCode 0 counts as success, and any other code as failure. Either way the callback gets
     * back the same password string it was given, which callers name pwdDigest or challenge. A
     * null callback is allowed. The key upload goes through RemoteUploadPayAuthKey, and the ASK
     * upload through RemoteUploadASK.
     */
    private void prepareAuthKey(final String password, final IOnAuthKeyPrepared callback) {
        SoterWrapperApi.prepareAuthKey(new SoterProcessCallback<SoterProcessKeyPreparationResult>() {
                    @Override
                    public void onResult(SoterProcessKeyPreparationResult result) {
                        if (result.errCode == 0) {
                            if (callback != null) {
                                callback.onResult(password, true);
                            }
                            return;
                        }

                        if (callback != null) {
                            callback.onResult(password, false);
                        }
                    }
                }, false, true, 1,
                new RemoteUploadPayAuthKey(password),
                new RemoteUploadASK());
    }

    /**
     * Authenticates under the "app_use_fingerprint" title and uploads the signature through
     * RemoteAuthentication. On success it returns "finger_use" "1" and finishes.
     */
    private void doUseBiometricPayment(int biometricType) {
        startBiometricAuthentication(new SoterProcessCallback<SoterProcessAuthenticationResult>() {
            @Override
            public void onResult(SoterProcessAuthenticationResult result) {
                dismissLoading();
                if (result.isSuccess()) {
                    setResult(RESULT_OK, new Intent().putExtra("finger_use", "1"));
                    Toast.makeText(FingerPrintWebActivity.this, LanguageUtil.getText(FingerPrintWebActivity.this, "match_success"), Toast.LENGTH_SHORT).show();

                    finish();
                    return;
                }
                // Only these error codes lead to a fresh key preparation. All other failures go to
                // logOut. Key preparation reports its own result. For the other branches,
                // finger_use "0" is set and the activity finishes right after the switch.
                switch (result.errCode) {
                    case 1006:
                    case 1005:
                    case 3:
                    case 1027:

                        // Returns here so the "0" result below is not set; the re-preparation flow
                        // sets its own result.
                        startPrepareAuthKeyAndAuthenticate();
                        return;
                    case 1020:
                        logOut();
                        break;
                    case 1021:
                        logOut();
                        break;
                    default:
                        logOut();
                        break;
                }
                setResult(RESULT_OK, new Intent().putExtra("finger_use", "0"));
                finish();
            }
        }, "app_use_fingerprint", new RemoteAuthentication(), biometricType);
    }

    private void logOut() {
    }


    /**
     * Prepares a new key and then calls RemoteAuthentication directly with the string handed back.
     * That string is the empty password from doPrepareAuthKey. The activity finishes with
     * "finger_use" "1" or "0", depending on the payment callback.
     */
    private void startPrepareAuthKeyAndAuthenticate() { //key过期，或者被删除
        doPrepareAuthKey(new IOnAuthKeyPrepared() { //准备key
            @Override
            public void onResult(String challenge, boolean isSuccess) {
                if (isSuccess) {
                    DemoLogger.i(TAG, "soterdemo: prepare authkey success! " + "do authentication directly by password"); //新建密钥成功！通过密码直接认证
                    new RemoteAuthentication(challenge, new RemoteAuthentication.IOnNormalPaymentCallback() {
                        @Override
                        public void onPayEnd(boolean isSuccess) {
                            dismissLoading();
                            if (isSuccess) {
                                Toast.makeText(FingerPrintWebActivity.this, "authenticate success with password!", Toast.LENGTH_SHORT).show();
                            } else {
                                Toast.makeText(FingerPrintWebActivity.this, "payment error. check log for more information", Toast.LENGTH_SHORT).show();
                            }
                            setResult(RESULT_OK, new Intent().putExtra("finger_use", isSuccess ? "1" : "0"));
                            finish();
                        }
                    }).execute();
                } else {
                    // If key preparation fails, the activity ends with "finger_use" "0" and never
                    // reaches RemoteAuthentication.
                    dismissLoading();
                    setResult(RESULT_OK, new Intent().putExtra("finger_use", "0"));
                    finish();
                }
            }
        });
    }

    /**
     * Closes any open biometric dialog and gives this run a new canceller. The loading dialog then
     * shows while SOTER fetches a challenge through RemoteGetChallengeStr. When scanning starts,
     * the loading dialog gives way to the biometric dialog. After a successful scan the loading
     * dialog returns while the signature uploads, and the result callback is left to dismiss it.
     */
    private void startBiometricAuthentication(SoterProcessCallback<SoterProcessAuthenticationResult> callback, final String title, IWrapUploadSignature uploader, final int biometricType) {
        DemoLogger.i(TAG, "soterdemo: start authentication: title: %s", title);
        dismissCurrentDialog();

        // A canceller left from an earlier run is only logged and dropped; its cancel is not
        // called.
        if (mCanceller != null) {
            DemoLogger.w(TAG, "soterdemo: last canceller is not null. should not happen because we will set it to null every time we finished the process");
            mCanceller = null;
        }
        mCanceller = new SoterBiometricCanceller();
        showLoading("");
        // Scene 1 matches the scene whose key is removed when the feature is turned off.
        SoterWrapperApi.requestAuthorizeAndSign(callback, new AuthenticationParam.AuthenticationParamBuilder()
                .setScene(1)
                .setBiometricType(biometricType)
                .setContext(FingerPrintWebActivity.this)
                .setSoterBiometricCanceller(mCanceller).setIWrapGetChallengeStr(new RemoteGetChallengeStr())
                .setSoterBiometricStateCallback(new SoterBiometricStateCallback() {
                    @Override
                    public void onStartAuthentication() {
                        DemoLogger.d(TAG, "soterdemo: start authentication. dismiss loading");
                        dismissLoading();
                        showBiometricDialog(title, biometricType);
                    }

                    @Override
                    public void onAuthenticationHelp(int helpCode, CharSequence helpString) {
                        DemoLogger.w(TAG, "soterdemo: onAuthenticationHelp: %d, %s", helpCode, helpString);
                    }

                    @Override
                    public void onAuthenticationSucceed() {
                        DemoLogger.d(TAG, "soterdemo: onAuthenticationSucceed");
                        // Clearing the canceller first means a later cancel or back press cannot
                        // cancel a run that has already succeeded.
                        mCanceller = null;
                        showLoading("");
                        dismissCurrentDialog();
                    }

                    // Marks a single wrong finger. The dialog stays open so the user can try
                    // again.
                    @Override
                    public void onAuthenticationFailed() {
                        DemoLogger.w(TAG, "soterdemo: onAuthenticationFailed once:");
                    }

                    @Override
                    public void onAuthenticationCancelled() {
                        DemoLogger.d(TAG, "soterdemo: user cancelled authentication");
                        mCanceller = null;
                        dismissCurrentDialog();
                    }

                    @Override
                    public void onAuthenticationError(int errCode, CharSequence errInfo) {
                        DemoLogger.w(TAG, "soterdemo: onAuthenticationError: %d, %s", errCode, errInfo);
                        mCanceller = null;
                        dismissCurrentDialog();
                    }
                })
                .build());
    }

    /**
     * Callback for key preparation. challenge carries the password string given to prepareAuthKey,
     * and isSuccess is true only when errCode was 0.
     */
    private interface IOnAuthKeyPrepared {
        void onResult(String challenge, boolean isSuccess);
    }

    /**
     * Only type 1 supplies a content view, and the title is shown as a language key through
     * LanguageUtil. The dialog and its cancel listeners are built on the first call; later calls
     * only update the message text and show the same dialog.
     */
    private void showBiometricDialog(final String title, int biometricType) {
        View view = null;
        if (biometricType == 1) {
            view = mCustomFingerprintView;

            msgContent.setText(LanguageUtil.getText(FingerPrintWebActivity.this, title));


        }
        if (mBiometricDialog == null) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this).setCancelable(true)
                    .setOnCancelListener(new DialogInterface.OnCancelListener() {
                        @Override
                        public void onCancel(DialogInterface dialog) {
                            // Back-key cancel and the cancel text below do the same thing: stop
                            // the scan, close the dialog, and call logOut when isGoToLogin is "1".
                            cancelBiometricAuthentication();
                            dismissCurrentDialog();
                            if ("1".equals(isGoToLogin)) {
                                logOut();
                            }
                        }
                    })
                    .setView(view);
            fingerCancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    cancelBiometricAuthentication();

                    dismissCurrentDialog();
                    if ("1".equals(isGoToLogin)) {
                        logOut();
                    }
                }
            });
            mBiometricDialog = builder.create();
        }
        // 不可取消 只能点击取消来
        mBiometricDialog.setCanceledOnTouchOutside(false);
        mBiometricDialog.show();
        // Replaces any earlier dismiss listener with one that does nothing.
        mBiometricDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
            }
        });
    }

    /**
     * Sets the hint text inside the custom fingerprint view, for type 1 only and only when that
     * view has been inflated.
     */
    private void setBiometricHintMsg(String msg, boolean isFlash, int biometricType) {
        if (biometricType == 1) {
            if (mCustomFingerprintView != null) {
                mFingerprintStatusHintView.setText(msg);
            }
        }
    }

    /**
     * Does nothing when the dialog was never built or is already hidden, so callers can call it
     * freely.
     */
    private void dismissCurrentDialog() {
        if (mBiometricDialog != null && mBiometricDialog.isShowing()) {
            mBiometricDialog.dismiss();
        }
    }

    /**
     * Dismisses the loading dialog so it does not outlive the activity's window, and drops the
     * fingerprint manager reference.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mLoadingDialog != null) {
            mLoadingDialog.dismiss();
            mLoadingDialog = null;
        }
        if (manager != null) {
            manager = null;
        }
    }

    /**
     * Leaving the screen stops every running SOTER task and closes the biometric dialog, so a flow
     * in progress does not keep scanning in the background.
     */
    @Override
    protected void onPause() {
        super.onPause();
        SoterWrapperApi.tryStopAllSoterTask();
        dismissCurrentDialog();
    }

    /**
     * Cancellation is asynchronous. The state callback's onAuthenticationCancelled then clears
     * mCanceller.
     */
    private void cancelBiometricAuthentication() {
        if (mCanceller != null) {
            mCanceller.asyncCancelBiometricAuthentication();
        }
    }

    /**
     * Updates the use button's enabled state each time the screen returns, so it matches the saved
     * flag.
     */
    @Override
    protected void onResume() {
        super.onResume();
        updateUseBiometricPayBtnStatus();
    }

    /**
     * The use button is enabled exactly when "isOpenFinger_web" is true, with false as the
     * default.
     */
    private void updateUseBiometricPayBtnStatus() {
        if (WeaverApplication.mPref.getBoolean("isOpenFinger_web", false)) {
            mUseFingerprint.setEnabled(true);
        } else {
            mUseFingerprint.setEnabled(false);
        }
    }

    /**
     * The buttons and avatar come from the activity layout. The three text views come from the
     * separately inflated fingerprint layout, which has no parent until the dialog shows it.
     */
    private void initViews() {
        mOpenOrCloseFingerprint = (Button) findViewById(R.id.action_open_or_close_fp);
        mUseFingerprint = (Button) findViewById(R.id.action_use_fp);
        mCustomFingerprintView = LayoutInflater.from(this).inflate(R.layout.fingerprint_layout, null);
        mFingerprintStatusHintView = (TextView) mCustomFingerprintView.findViewById(R.id.error_hint_msg);
        msgContent = (TextView) mCustomFingerprintView.findViewById(R.id.msg_content);
        fingerCancel = (TextView) mCustomFingerprintView.findViewById(R.id.finger_cancel);
        head_image = (ImageView) findViewById(R.id.user_head);
    }

    /**
     * The tip is a LanguageUtil key and is used only when the dialog is first created; later tips
     * are ignored. Every call here passes "".
     */
    private void showLoading(String tipResId) {
        if (mLoadingDialog == null) {
            mLoadingDialog = ActivityUtil.createLoadingDialog(FingerPrintWebActivity.this, LanguageUtil.getText(FingerPrintWebActivity.this, tipResId));
        }
        mLoadingDialog.show();

    }

    /**
     * Does nothing when there is no loading dialog or it is already hidden.
     */
    private void dismissLoading() {
        if (mLoadingDialog != null && mLoadingDialog.isShowing()) {
            mLoadingDialog.dismiss();
        }
    }

}
