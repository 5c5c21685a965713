/*
 * Runs fingerprint sign-in and turns fingerprint sign-in on or off, using SOTER auth keys for
 * scene 1, and reports the outcome to the caller through setResult before finishing. The launch
 * extra useStatus picks the path: "1" or "2" starts verification at once, and any other value,
 * including a missing extra, starts the open/close toggle. onCreate finds the views, wires the
 * buttons, then isSupportFinger checks the hardware and enrolled fingers and clicks one of the
 * buttons in code. Opening prepares a key and then authenticates. Verifying authenticates and, for
 * some error codes, prepares a new key. All paths share a per-account "isOpenFinger" preference,
 * the status string, checkNum and mCanceller.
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
import android.util.Log;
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
import weaver.fw.com.util.SsoLoginUtil;
import weaver.fw.com.view.patternlockview.PatternLockUtils;
import weaver.fw.com.weaverlibrary.R;

public class FingerPrintActivity extends Activity {

    private static final String TAG = "SoterDemo.SoterDemoUI";
    /**
     * Value returned as the "finger_status" extra: "0" for unsupported or failed, "1" after a
     * confirmed close, "2" after a cancelled close, "3" after a successful open.
     */
    private String status = "0";
    /**
     * Overwritten in onCreate by getStringExtra, so it becomes null when the caller sent no
     * useStatus; null then selects the open/close path.
     */
    private String useStatus = "0";
    /**
     * Only startFingerActivity sets this to "1". Then cancelling the fingerprint dialog also logs
     * the user out.
     */
    private String isGoToLogin = "0";

    private ImageView fp_ic;

    /**
     * No isGoToLogin extra is sent, so cancelling the dialog here never logs out.
     */
    public static void startFingerActivityForResult(Activity c, int requestCode, String useStatus) {
        Intent intent = new Intent(c, FingerPrintActivity.class);
        intent.putExtra("useStatus", useStatus);
        c.startActivityForResult(intent, requestCode);
    }

    /**
     * No useStatus extra is sent, so the activity goes straight to the open/close confirmation.
     */
    public static void startFingerActivityForResult(Activity c, int requestCode) {
        Intent intent = new Intent(c, FingerPrintActivity.class);
        c.startActivityForResult(intent, requestCode);
    }

    /**
     * When PatternLockUtils reports a third-party pattern change, the markers are reset and
     * nothing is launched. Otherwise the activity starts in verify mode with logout-on-cancel, in
     * a new task because c may not be an Activity.
     */
    public static void startFingerActivity(Context c) {
        if (PatternLockUtils.isThirdPatternChange()) {
            PatternLockUtils.resetAllthirdChangeSymb();
            return;
        }
        Intent intent = new Intent(c, FingerPrintActivity.class);
        intent.putExtra("useStatus", "1");
        intent.putExtra("isGoToLogin", "1");
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        c.startActivity(intent);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The loading dialog is dismissed and nulled so it does not outlive the activity window.
        if (mLoadingDialog != null) {
            mLoadingDialog.dismiss();
            mLoadingDialog = null;
        }
        // SOTER tasks are stopped when the screen goes, not when it pauses: the storage permission
        // request of the first start pauses it while the fingerprint dialog is up.
        SoterWrapperApi.tryStopAllSoterTask(); // try stop the soter task
        dismissCurrentDialog();
    }

    /**
     * Counts onAuthenticationFailed calls over the activity's life. It only increases, so the
     * third failure in total ends the flow, even across retries.
     */
    private int checkNum = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_soter);

        if (getIntent() != null) {
            // A missing extra gives null and replaces the "0" default. All later checks use
            // "1".equals(...), so null never matches.
            useStatus = getIntent().getStringExtra("useStatus");
            isGoToLogin = getIntent().getStringExtra("isGoToLogin");
        }

        // The order matters: configLogic attaches listeners to buttons found by initViews, and
        // isSupportFinger may trigger those listeners through callOnClick.
        initViews();
        configLogic();
        isSupportFinger();

        // The window is marked secure only when config asks for it and the "isLogOut" preference
        // (default false) is not set.
        if (WeaverApplication.config != null && WeaverApplication.config.and_no_screenshot && !(WeaverApplication.mPref.getBoolean("isLogOut", false))) {
            //防截屏
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE);
        }
    }


    /**
     * Pre-M devices and devices without fingerprint hardware get a toast, finger_status "0" and
     * finish. With no enrolled fingers, verify modes also log out first. Otherwise it loads the
     * avatar, asks for storage permission and auto-clicks a button. Tapping fp_ic runs all of this
     * again.
     */
    private void isSupportFinger() {
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
            FingerprintManager fingerprintManager = (FingerprintManager) getSystemService(Context.FINGERPRINT_SERVICE);
            if (fingerprintManager == null || !fingerprintManager.isHardwareDetected()) {
                // 判断是否有指纹识别硬件
                Toast.makeText(getBaseContext(), LanguageUtil.getText(this, "support_finger_remind"), Toast.LENGTH_SHORT).show();
                // finish() only schedules the close, so onCreate still goes on to the screenshot
                // check after this returns.
                setResult(Activity.RESULT_OK, new Intent().putExtra("finger_status", "0"));
                finish();
            } else if (!fingerprintManager.hasEnrolledFingerprints()) {
                //判断是否录入指纹
                if ("1".equals(useStatus) || "2".equals(useStatus)) {
                    // logOut also removes the scene-1 key and clears the per-account flag; the
                    // toast below still shows.
                    logOut();
                    finish();
                }
                Toast.makeText(getBaseContext(), LanguageUtil.getText(this, "no_finger_sample"), Toast.LENGTH_SHORT).show();
                setResult(Activity.RESULT_OK, new Intent().putExtra("finger_status", "0"));
                finish();
            } else {
                //正常
                initHeader();
                if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
                    //兼容6.0动态授权
                    requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 0);
                }

                // callOnClick runs the listener from configLogic right away, even while
                // mUseFingerprint is disabled, because it skips the enabled check.
                if ("1".equals(useStatus) || "2".equals(useStatus)) {
                    //指纹登录或关闭时候 自动弹起指纹识别框
                    mUseFingerprint.callOnClick();
                } else {
                    //开启指纹时候 先自动弹起确认框
                    mOpenOrCloseFingerprint.callOnClick();
                }
            }
        } else {
            Toast.makeText(getBaseContext(), LanguageUtil.getText(this, "support_finger_remind"), Toast.LENGTH_SHORT).show();
            setResult(Activity.RESULT_OK, new Intent().putExtra("finger_status", "0"));
            finish();
        }
    }

    private ImageView head_image;

    /**
     * The avatar config is a JSON string. Its media_id is appended to the server address; for
     * example, media_id "abc" gives "<server>/api/media/get?media_id=abc", loaded as a circle with
     * the default portrait as placeholder. A null config or empty avatar loads nothing, and
     * malformed JSON is printed and skipped.
     */
    private void initHeader() {
        try {
            String avatar = WeaverApplication.config != null ? WeaverApplication.config.contacts.avatar : null;
            if (!TextUtils.isEmpty(avatar)) {
                JSONObject jsonObject = new JSONObject(avatar);
                String mediaId = ActivityUtil.getDataFromJson(jsonObject, "media_id");
                String imgUrl = WeaverApplication.application.getServerAddress() + "/api/media/get?media_id=" + mediaId;
                GlideUtil.getInstance().loadCicle(this, head_image, imgUrl, R.drawable.rc_default_portrait);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void configLogic() {
        mOpenOrCloseFingerprint.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The key is prefixed with getServerAndUserString(), so each server and user pair
                // keeps its own on/off state; the default false leads to opening.
                if (WeaverApplication.mPref.getBoolean(ActivityUtil.getServerAndUserString() + "isOpenFinger", false)) {
                    doCloseBiometricPayment(1);
                } else {
                    doOpenBiometricPayment(1);
                }
            }
        });

        mUseFingerprint.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                doUseBiometricPayment(1);
            }
        });
    }

    /**
     * 关闭指纹
     * 调用之前请确认是否支持指纹
     * 本Demo默认使用FINGERPRINT验证
     */
    private void doCloseBiometricPayment(final int biometricMode) {
        // Shows a confirmation dialog. Confirm removes the scene-1 key, clears the flag and sets
        // status "1". Cancel sets "2". Back dismisses without either and leaves status as it was.
        // Every dismissal reaches onDismiss, which returns status and finishes.
        final AlertDialog alertDialog = new AlertDialog.Builder(this)
                .setTitle("")
                .setMessage(getResources().getString(R.string.app_confirm_fingerprint_close))
                .setCancelable(true)
                .setOnCancelListener(null)
                .setPositiveButton(getString(R.string.app_confirm), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The positive listener is only called with BUTTON_POSITIVE, so this case
                        // always runs.
                        switch (which) {
                            case DialogInterface.BUTTON_POSITIVE: {
                                SoterWrapperApi.removeAuthKeyByScene(1);
                                WeaverApplication.mPref.edit().putBoolean(ActivityUtil.getServerAndUserString() + "isOpenFinger", false).commit();
                                updateUseBiometricPayBtnStatus();
                                status = "1";
                                break;
                            }
                        }
                    }
                })
                .setNegativeButton(getString(R.string.app_cancel), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // This listener receives BUTTON_NEGATIVE, so the default branch is the one
                        // that sets status "2".
                        switch (which) {
                            case DialogInterface.BUTTON_POSITIVE: {

                                break;
                            }

                            default: {
                                status = "2";
                                break;
                            }
                        }
                    }
                })
                .setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        // The button listeners run before the dialog dismisses itself, so status
                        // is already updated when it is read here.
                        setResult(Activity.RESULT_OK, new Intent().putExtra("finger_status", status));
                        finish();
                    }
                }).create();
        // Dialogs have their own window, so the secure flag must be added here as well as on the
        // activity.
        if (WeaverApplication.config != null && WeaverApplication.config.and_no_screenshot) {
            alertDialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_SECURE);
        }
        // Outside touches are ignored, but the back key still cancels because setCancelable(true)
        // is set.
        alertDialog.setCanceledOnTouchOutside(false);
        alertDialog.show();
    }

    /**
     * 开启指纹：先生成授权key，成功后再启动生物识别授权验证
     * 本Demo默认使用FINGERPRINT验证
     */
    private void doOpenBiometricPayment(final int biometricMode) {
        // Key preparation must succeed first. Then authentication signs through
        // RemoteOpenFingerprintPay, built with the password from preparation (always empty here).
        // Success stores true and returns "3", failure returns "0". If key preparation fails, the
        // activity stays open with a toast.
        doPrepareAuthKey(new IOnAuthKeyPrepared() {
            @Override
            public void onResult(final String password, boolean callbackResult) {
                if (callbackResult) {
                    // 授权key生成完成 开启生物识别密码授权流程
                    startBiometricAuthentication(new SoterProcessCallback<SoterProcessAuthenticationResult>() {
                        @Override
                        public void onResult(SoterProcessAuthenticationResult result) {
                            Log.e("tecent_soter", "success===doOpenBiometricPayment");
                            // Both dialogs are closed before finishing so neither is left attached
                            // to the closing window.
                            dismissCurrentDialog();
                            dismissLoading();
                            if (result.isSuccess()) {
                                WeaverApplication.mPref.edit().putBoolean(ActivityUtil.getServerAndUserString() + "isOpenFinger", true).commit();
                                status = "3";
                                Toast.makeText(FingerPrintActivity.this, LanguageUtil.getText(FingerPrintActivity.this, "group_see_history_set_success"), Toast.LENGTH_SHORT).show();
                            } else {
                                status = "0";
                                Toast.makeText(FingerPrintActivity.this, LanguageUtil.getText(FingerPrintActivity.this, "group_see_history_set_fail"), Toast.LENGTH_LONG).show();
                            }
                            setResult(Activity.RESULT_OK, new Intent().putExtra("finger_status", status));
                            finish();
                        }
                    }, "open_finger", new RemoteOpenFingerprintPay(password), biometricMode);
                } else {
                    // 生成授权key失败
                    dismissLoading();
                    Toast.makeText(FingerPrintActivity.this,
                            LanguageUtil.getText(FingerPrintActivity.this, "app_auth_key_prepare_failed"), Toast.LENGTH_LONG).show();
                }
            }
        });
    }


    /**
     * Shows the loading dialog, which each callback path must dismiss, and always passes an empty
     * password.
     */
    private void doPrepareAuthKey(final IOnAuthKeyPrepared callback) {
        showLoading("");
        final String password = "";
        prepareAuthKey(password, callback);
    }

    /**
     * errCode 0 maps to true and any other code to false. pwdDigest comes back unchanged, so
     * callers get the same password they passed in. A null callback is tolerated.
     */
    private void prepareAuthKey(final String pwdDigest, final IOnAuthKeyPrepared callback) {
        SoterWrapperApi.prepareAuthKey(new SoterProcessCallback<SoterProcessKeyPreparationResult>() {
            @Override
            public void onResult(SoterProcessKeyPreparationResult result) {
                if (result.errCode == 0) {
                    if (null != callback) {
                        callback.onResult(pwdDigest, true);
                    }
                } else {
                    if (null != callback) {
                        callback.onResult(pwdDigest, false);
                    }
                }
            }
        }, false, true, 1, new RemoteUploadPayAuthKey(pwdDigest), new RemoteUploadASK());

    }

    /**
     * 正常指纹验证流程：验证通过返回结果，失败时根据错误码重新生成授权key或注销
     */
    private void doUseBiometricPayment(int biometricMode) {
        // On success the caller receives useStatus as the int 1 rather than a string. Failures
        // either start key re-preparation or end in logout or a "2" result.
        startBiometricAuthentication(new SoterProcessCallback<SoterProcessAuthenticationResult>() {
            @Override
            public void onResult(SoterProcessAuthenticationResult result) {
                dismissLoading();
                if (result.isSuccess()) {
                    Log.e("tecent_soter", "success===doUseBiometricPayment");
                    // Mode "2" is verify-then-disable: the key and the per-account flag are
                    // removed only after a successful match.
                    if ("2".equals(useStatus)) {
                        Log.e("tecent_soter", "success===doUseBiometricPayment==useStatus=2");
                        SoterWrapperApi.removeAuthKeyByScene(1);
                        WeaverApplication.mPref.edit().putBoolean(ActivityUtil.getServerAndUserString() + "isOpenFinger", false).commit();
                        setResult(Activity.RESULT_OK, new Intent().putExtra("useStatus", 1));
                    } else {
                        Log.e("tecent_soter", "success===doUseBiometricPayment==useStatus=1");
                        setResult(Activity.RESULT_OK, new Intent().putExtra("useStatus", 1));
                    }
                    Toast.makeText(FingerPrintActivity.this, LanguageUtil.getText(FingerPrintActivity.this, "match_success"), Toast.LENGTH_SHORT).show();
                    finish();
                } else {
                    Log.e("tecent_soter", "unsuccess===doUseBiometricPayment");
                    // check what error happened
                    if (result.errCode == 1006
                            || result.errCode == 1005
                            || result.errCode == 3
                            || result.errCode == 1027) {
                        startPrepareAuthKeyAndAuthenticate(); // go to resolve
                        return;
                    } else if (result.errCode == 1020) {
                        // In disable mode this code returns the same "2" as a cancelled close. In
                        // sign-in mode the user is logged out.
                        if ("2".equals(useStatus)) {
                            setResult(Activity.RESULT_OK, new Intent().putExtra("finger_status", "2"));
                            finish();
                        } else {
                            logOut();
                        }
                    } else if (result.errCode == 1021) {
                        logOut(); // go to resolve
                    } else {
                        logOut(); // go to resolve
                    }
                    // Runs after every failure branch except the one that starts key preparation,
                    // which finishes when that ends.
                    finish();
                }
            }
        }, "app_use_fingerprint", new RemoteAuthentication(), biometricMode);
    }

    /**
     * After a fresh key is prepared, this authenticates through RemoteAuthentication with the
     * empty password instead of asking for a fingerprint again. Either way the activity finishes
     * when this ends.
     */
    private void startPrepareAuthKeyAndAuthenticate() {
        doPrepareAuthKey(new IOnAuthKeyPrepared() {
            @Override
            public void onResult(final String password, boolean callbackResult) {
                if (callbackResult) {
                    DemoLogger.i(TAG, "soterdemo: prepare authkey success! do authentication directly by password");
                    // The request runs asynchronously through execute(). onPayEnd ends the loading
                    // state and the activity whether or not it succeeded.
                    new RemoteAuthentication(password, new RemoteAuthentication.IOnNormalPaymentCallback() {
                        @Override
                        public void onPayEnd(boolean isSuccess) {
                            dismissLoading();
                            if (isSuccess) {
                                Toast.makeText(FingerPrintActivity.this, "authenticate success with password!", Toast.LENGTH_SHORT).show();
                            } else {
                                Toast.makeText(FingerPrintActivity.this, "payment error. check log for more information", Toast.LENGTH_SHORT).show();
                            }
                            // On failure no result is set, so the caller gets the platform default
                            // RESULT_CANCELED.
                            if (isSuccess) {
                                setResult(Activity.RESULT_OK, new Intent().putExtra("useStatus", 1));
                            }
                            finish();
                        }
                    }).execute();
                } else {
                    // If key preparation fails, the activity finishes with no result, which the
                    // caller also sees as RESULT_CANCELED.
                    dismissLoading();
                    finish();
                }
            }
        });
    }

    /**
     * 生物识别密码授权 title为生物识别页面显示标题
     */
    private void startBiometricAuthentication(final SoterProcessCallback<SoterProcessAuthenticationResult> callback, final String title, IWrapUploadSignature uploadSignature, final int biometricMode) {
        // A new canceller is made for each run. Loading shows until SOTER calls
        // onStartAuthentication, which swaps it for the fingerprint dialog. After a match, loading
        // shows again while SOTER signs, and the final result goes to callback, which must dismiss
        // it.
        DemoLogger.i(TAG, "soterdemo: start authentication: title: %s", title);
        dismissCurrentDialog();
        if (mCanceller != null) {
            DemoLogger.w(TAG, "soterdemo: last canceller is not null. should not happen because we will set it to null every time we finished the process");
            mCanceller = null;
        }
        mCanceller = new SoterBiometricCanceller();
        showLoading("");
        SoterWrapperApi.requestAuthorizeAndSign(
                callback,
                new AuthenticationParam.AuthenticationParamBuilder()
                        .setScene(1) // scene
                        .setBiometricType(biometricMode) // biometric mode
                        .setContext(FingerPrintActivity.this) //context
                        .setSoterBiometricCanceller(mCanceller) // biometric canceller
                        .setIWrapGetChallengeStr(new RemoteGetChallengeStr())
                        .setSoterBiometricStateCallback(new SoterBiometricStateCallback() {
                            @Override
                            public void onStartAuthentication() {
                                DemoLogger.d(TAG, "soterdemo: start authentication. dismiss loading");
                                dismissLoading();
                                showBiometricDialog(title, biometricMode);
                            }

                            @Override
                            public void onAuthenticationHelp(int helpCode, CharSequence helpString) {
                                DemoLogger.w(TAG, "soterdemo: onAuthenticationHelp: %d, %s", helpCode, helpString);
                            }

                            @Override
                            public void onAuthenticationSucceed() {
                                DemoLogger.d(TAG, "soterdemo: onAuthenticationSucceed");
                                // The sensor stage is over, so the canceller is dropped and
                                // cancelBiometricAuthentication becomes a no-op.
                                mCanceller = null;
                                showLoading(""); // after fingerprint succeed SOTER will sign the data. show loading and wait.
                                dismissCurrentDialog();
                            }

                            @Override
                            public void onAuthenticationFailed() {
                                DemoLogger.w(TAG, "soterdemo: onAuthenticationFailed once:");
                                // Each failure in sign-in mode shows "try_again". For example,
                                // failures one and two only update the text; on the third, the
                                // sensor is cancelled, the key removed, the user logged out and
                                // the activity finished.
                                if ("1".equals(useStatus)) {
                                    msgContent.setText(LanguageUtil.getText(FingerPrintActivity.this, "try_again"));
                                    checkNum++;
                                    if (checkNum == 3) {
                                        cancelBiometricAuthentication(); //关闭验证流程
                                        dismissCurrentDialog(); // 关闭指纹框
                                        dismissLoading(); // 关闭等待Loading加载
                                        SoterWrapperApi.removeAuthKeyByScene(1); //清空本地验证Key
                                        logOut();
                                        finish();
                                    }
                                }else if ("2".equals(useStatus)) {
                                    msgContent.setText(LanguageUtil.getText(FingerPrintActivity.this, "try_again"));
                                    checkNum++;
                                    if (checkNum == 3) {
                                        cancelBiometricAuthentication(); //关闭验证流程
                                        dismissCurrentDialog(); // 关闭指纹框
                                        dismissLoading(); // 关闭等待Loading加载
                                        setResult(Activity.RESULT_OK, new Intent().putExtra("finger_status", "2"));
                                        finish();
                                    }

                                }else {
                                    // In open mode the third failure removes the key and returns
                                    // "0" with a failure toast.
                                    checkNum++;
                                    if (checkNum == 3) {
                                        cancelBiometricAuthentication(); //关闭验证流程
                                        dismissCurrentDialog(); // 关闭指纹框
                                        dismissLoading(); // 关闭等待Loading加载
                                        SoterWrapperApi.removeAuthKeyByScene(1); //清空本地验证Key
                                        WeaverApplication.mPref.edit().putBoolean("isOpenFinger", false).commit();  //清空本地SP存储
                                        status = "0";
                                        Toast.makeText(FingerPrintActivity.this, LanguageUtil.getText(FingerPrintActivity.this, "group_see_history_set_fail"), Toast.LENGTH_LONG).show(); //提示无法开启指纹
                                        setResult(Activity.RESULT_OK, new Intent().putExtra("finger_status", status));
                                        finish();
                                    }
                                    msgContent.setText(LanguageUtil.getText(FingerPrintActivity.this, "try_again")); // Wrong times haven't reach limit. Tell users to try again
                                }
                            }

                            @Override
                            public void onAuthenticationCancelled() {
                                DemoLogger.d(TAG, "soterdemo: user cancelled authentication");
                                // Cancelling ends the sensor stage, so the canceller is dropped;
                                // SOTER then reports the result through callback.
                                mCanceller = null;
                                dismissCurrentDialog();
                            }

                            @Override
                            public void onAuthenticationError(int errMsgId, CharSequence errString) {
                                DemoLogger.w(TAG, "soterdemo: onAuthenticationError: %d, %s", errMsgId, errString);
                                mCanceller = null;
                                dismissCurrentDialog();
                            }
                        })
                        .build()
        );
    }

    /**
     * show 生物识别验证页面
     */
    private void showBiometricDialog(String title, int biometricMode) {
        // Only mode 1 has a view. The dialog is built once and reused, so its cancel listeners are
        // attached once, while the title text is refreshed on every show. Back and the cancel text
        // both stop SOTER, close the dialog and log out when isGoToLogin is "1".
        View v = null;
        switch (biometricMode) {
            case 0:

                break;
            case 1:
                v = mCustomFingerprintView;
                msgContent.setText(LanguageUtil.getText(FingerPrintActivity.this, title));
                break;
        }

        // The null check keeps one dialog for the whole activity, and dismissCurrentDialog relies
        // on that single instance.
        if (mBiometricDialog == null && v != null) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this)
                    .setCancelable(true)
                    .setOnCancelListener(new DialogInterface.OnCancelListener() {
                        @Override
                        public void onCancel(DialogInterface dialog) {
                            cancelBiometricAuthentication();
                            dismissCurrentDialog();
                            if ("1".equals(isGoToLogin)) {
                                logOut();
                            }
                        }
                    })
                    .setView(v);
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

        // Adding the flag on every show is harmless; the flag only needs to be set before the
        // window is shown.
        if (WeaverApplication.config != null && WeaverApplication.config.and_no_screenshot) {
            mBiometricDialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_SECURE);
        }
        mBiometricDialog.setCanceledOnTouchOutside(false);
        mBiometricDialog.show();
        mBiometricDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
            }
        });
    }

    /**
     * Logs out first, then removes the scene-1 key and clears the per-account flag. If any step
     * throws, the rest are skipped and the exception is only printed.
     */
    private void logOut() {
        try {
            SsoLoginUtil.logoutAndGoToNativeOrSsoLogin(FingerPrintActivity.this, false, true);
            SoterWrapperApi.removeAuthKeyByScene(1);
            WeaverApplication.mPref.edit().putBoolean(ActivityUtil.getServerAndUserString() + "isOpenFinger", false).commit();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void setBiometricHintMsg(String msg, boolean isOk, int biometricMode) {
        // mFingerprintStatusHintView is found in initViews from mCustomFingerprintView, so the
        // null check on the view also covers the hint.
        if (biometricMode == 1) {
            if (mCustomFingerprintView != null) {
                mFingerprintStatusHintView.setText(msg);
            }
        }
    }

    /**
     * Can be called at any time; it does nothing when the dialog was never built or is already
     * hidden.
     */
    private void dismissCurrentDialog() {
        if (mBiometricDialog != null && mBiometricDialog.isShowing()) {
            mBiometricDialog.dismiss();
        }
    }

    /**
     * The cancel runs asynchronously; a null canceller means no sensor stage is running.
     */
    private void cancelBiometricAuthentication() {
        if (mCanceller != null) {
            mCanceller.asyncCancelBiometricAuthentication();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Refreshed on every resume because the flag can change during this activity's dialogs or
        // elsewhere.
        updateUseBiometricPayBtnStatus();
    }

    private void updateUseBiometricPayBtnStatus() {
        // The verify button is enabled only while fingerprint sign-in is on for the current
        // account.
        if (WeaverApplication.mPref.getBoolean(ActivityUtil.getServerAndUserString() + "isOpenFinger", false)) {
            mUseFingerprint.setEnabled(true);
        } else {
            mUseFingerprint.setEnabled(false);
        }
    }


    private Button mOpenOrCloseFingerprint = null;  //指纹的开关
    private Button mUseFingerprint = null; //生物识别验证

    private Dialog mBiometricDialog = null; //生物识别验证框
    private Dialog mLoadingDialog = null;

    /**
     * Inflated once with no parent so it can later become the biometric dialog's content through
     * setView.
     */
    private View mCustomFingerprintView = null;  //指纹验证页面
    private TextView mFingerprintStatusHintView = null; //指纹验证说明
    private TextView msgContent = null;  //指纹验证说明
    private TextView fingerCancel = null;
    /**
     * Non-null only while SOTER is waiting for a finger; success, cancel and error callbacks reset
     * it.
     */
    private SoterBiometricCanceller mCanceller = null;
    private Animation mFlashAnimation = null;

    /**
     * Wires fp_ic so a tap reruns the support check and auto-click. It also inflates the dialog
     * content and its text views, which later code uses without null checks.
     */
    private void initViews() {
        fp_ic = ((ImageView) findViewById(R.id.fp_ic));
        fp_ic.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isSupportFinger();
            }
        });
        mOpenOrCloseFingerprint = ((Button) findViewById(R.id.action_open_or_close_fp));
        mUseFingerprint = ((Button) findViewById(R.id.action_use_fp));

        mCustomFingerprintView = LayoutInflater.from(this).inflate(R.layout.fingerprint_layout, null);
        mFingerprintStatusHintView = ((TextView) mCustomFingerprintView.findViewById(R.id.error_hint_msg));
        msgContent = ((TextView) mCustomFingerprintView.findViewById(R.id.msg_content));
        fingerCancel = ((TextView) mCustomFingerprintView.findViewById(R.id.finger_cancel));
        // The cancel label is set once here because the dialog content is reused.
        fingerCancel.setText(LanguageUtil.getText(this, "rc_cs_cancel"));

        head_image = ((ImageView) findViewById(R.id.user_head));

    }

    /**
     * The dialog is created once with the first content text; later calls reuse it and ignore
     * content. Every call here passes "".
     */
    private void showLoading(String content) {
        if (mLoadingDialog == null) {
            mLoadingDialog = ActivityUtil.createLoadingDialog(this, LanguageUtil.getText(this, content));
        }
        mLoadingDialog.show();
    }

    private void dismissLoading() {
        if (mLoadingDialog != null && mLoadingDialog.isShowing()) {
            mLoadingDialog.dismiss();
        }
    }

    /**
     * Returns the password that was passed into key preparation, together with whether preparation
     * succeeded (errCode 0).
     */
    private interface IOnAuthKeyPrepared {
        void onResult(String password, boolean callbackResult);
    }

}
