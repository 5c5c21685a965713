/*
 * Runs the launch screen. It reads push and deep-link data from the launching intent, and it stops
 * on a re-signed package, on an emulator when configured, or on API levels below 23. It then loads
 * the saved login state in the background. Once that state is known it shows the welcome image and
 * text, plays a fade, and asks for privacy consent the first time. It then either logs into a
 * configured VPN (SFUemSDK or TopVPNHelper callbacks) or goes on directly. A logged-in user
 * reaches MainActivity, optionally after face verification reported through onActivityResult;
 * otherwise initServer fetches server settings into WeaverApplication.config and opens a login,
 * SSO or register screen.
 */
package weaver.fw.com;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Environment;
import android.os.Handler;
import android.provider.Settings;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.webkit.CookieManager;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.RequiresApi;

import com.baidu.idl.face.platform.FaceSDKManager;
import com.baidu.idl.face.platform.listener.IInitCallback;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.Target;
import com.ecology.view.task.Callback;
import com.ecology.view.task.EMobileTask;
import com.google.gson.Gson;
import com.garsadex.sdk.SFMobileSecuritySDK;
import com.garsadex.sdk.SFUemSDK;
import com.garsadex.sdk.base.SFAuthResultListener;
import com.garsadex.sdk.base.SFAuthType;
import com.garsadex.sdk.base.SFBaseMessage;
import com.garsadex.sdk.base.SFChangePswMessage;
import com.garsadex.sdk.base.SFRegetRandCodeListener;
import com.garsadex.sdk.base.SFRegetSmsListener;
import com.garsadex.sdk.base.SFSmsMessage;
import com.garsadex.sdk.utils.SFLogN;
import com.tencent.smtt.sdk.QbSdk;
import com.topsec.sslvpn.IVPNHelper;
import com.topsec.sslvpn.OnAcceptResultListener;
import com.zalmevel.platform.AppClose;
import com.zalmevel.platform.OkHttp.OkHttpHelper;
import com.zalmevel.platform.WebViewActivity;
import com.zalmevel.platform.exception.ExceptionWorkAndToast;
import com.zalmevel.platform.exception.ServerMessageException;
import com.zalmevel.platform.sqlite.MessageDatabaseManager;
import com.zalmevel.platform.util.ActivityUtil;
import com.zalmevel.platform.util.Constants;
import com.zalmevel.platform.util.EmobileSK;
import com.zalmevel.platform.util.GlideUtil;
import com.zalmevel.platform.util.LogUtils;
import com.zalmevel.platform.util.PushManager;
import com.zalmevel.platform.util.Root;
import com.zalmevel.platform.util.StringUtil;
import com.zalmevel.platform.xmpp.XmppConnection;
import com.zalmevel.teams.common.GsonUtil;
import com.talrilia.imkit.RongContext;
import com.talrilia.imkit.widget.AlertDialog;
import com.talrilia.push.PushAction;
import com.talrilia.push.PushActionManager;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;
import io.reactivex.subjects.ReplaySubject;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.InputStream;
import java.security.Principal;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.Callable;

import org.json.JSONArray;
import org.json.JSONObject;

import weaver.fw.com.bean.Config;
import weaver.fw.com.bean.EncryptData;
import weaver.fw.com.bean.PrivacyInfo;
import weaver.fw.com.bean.SettingInfo;
import weaver.fw.com.bean.WelcomeInfo;
import weaver.fw.com.helper.SFDialogHelper;
import weaver.fw.com.util.CacheAPI;
import weaver.fw.com.util.CacheRespCallback;
import weaver.fw.com.util.LanguageUtil;
import weaver.fw.com.util.LocalManageUtil;
import weaver.fw.com.util.MD5;
import weaver.fw.com.util.NetVertifyUtil;
import weaver.fw.com.util.ObjectToFile;
import weaver.fw.com.util.PictureUrlUtil;
import weaver.fw.com.util.SPUtil;
import weaver.fw.com.util.SettingInfoUtil;
import weaver.fw.com.util.SsoLoginUtil;
import weaver.fw.com.util.TopVPNHelper;
import weaver.fw.com.util.WeaverUtil;
import weaver.fw.com.view.patternlockview.PatternLockUtils;
import weaver.fw.com.weaverlibrary.R;

/**
 * The activity implements the VPN listener interfaces itself. Authentication results,
 * second-factor prompts and refreshed captcha or SMS codes therefore arrive as the callback
 * methods near the end of this class, and afterVPNSuccess, afterVPNFailed and the error dialog
 * detach the SFUemSDK auth listener again.
 */
public class WelcomeActivity extends com.zalmevel.platform.BaseActivity implements OnAcceptResultListener, SFAuthResultListener,
        SFRegetRandCodeListener, SFRegetSmsListener {
    /**
     * Intent extra key. When the launching intent carries a non-empty value under it, initServer
     * skips the settings request and forwards that value to ServerActivity instead.
     */
    public static final String E6TOE7SERVER = "e6toe7ServerAdd";
    /**
     * Static flag set true at the end of onCreate and again after the storage permission result
     * when the user is logged in. This class only ever assigns it true.
     */
    public static boolean isOnCreate = false;

    /**
     * Result of the hasLogined background task, false until its callback runs. It chooses between
     * the logged-in and logged-out branches of openOperation and gates the chat-data work started
     * in WelcomeAnimations.
     */
    private boolean isLogined = false;
    private WebView wv_webview;
    private Intent intent;
    private boolean isOpenMultiLanguage = false;
    /**
     * Starts true and is not reassigned in this class. When false, a denied storage or phone-state
     * permission shows a blocking dialog that exits the process instead of a one-time toast.
     */
    private boolean controlEnterApp = true;
    /**
     * Created with the activity on the main thread, so posted runnables run on the UI thread.
     * onDestroy clears every pending runnable, including the delayed finish from the storage
     * warning.
     */
    private Handler handler = new Handler();
    /**
     * Intent extra under which a push message arrives as a Serializable. onCreate converts it to
     * JSON to read its extra block.
     */
    private String mMessageKey = "key_message";

    public String TAG = "VPNTAG";

    /**
     * Holds the most recent second-factor dialog built by showAuthDialog; each new prompt replaces
     * the reference.
     */
    private android.app.AlertDialog mAuthDialog = null;

    private TextView tev_welcome_title;

    /**
     * Set by createDialogView for the SMS and captcha prompts. onRegetSmsCode and onRegetRandCode
     * use them to update those dialogs and show a toast instead when they are still null.
     */
    private View mRandCodeDialogView = null;
    private View mSmsCodeDialogView = null;
    /**
     * Seconds used by smsCountDownTimer when the SDK reports a negative countdown.
     */
    private static final int DEFAULT_SMS_COUN_TDOWN_TIME = 30;
    /**
     * New VPN password accepted by the renew-password prompt in buildAuthParams. afterVPNSuccess
     * stores it encrypted only after authentication succeeds, so a failed change leaves the saved
     * password as it was.
     */
    private String newGarsadexPassword;

    /**
     * Loading dialog shown while a VPN login is in progress. closeWaitDialog dismisses it and
     * clears the reference.
     */
    private Dialog dialog;
    /**
     * One day in milliseconds: 24 × 60 × 60 × 1000 = 86,400,000. isNeedRemind compares the time
     * since the last permission reminder against it.
     */
    private static final int mRemindTime = 24 * 60 * 60 * 1000;

    private ImageView welcome_bg_img;
    /**
     * Third-party login data filled by getDandianTokenFromThird from intent extras or the
     * deep-link query. When isDanDianLogin is set they are forwarded to LoginActivity.
     */
    private boolean isDanDianLogin;
    private String loginTokenFromThird;
    private String timestamp;
    private String loginid;
    private String identity;

    /**
     * Deep-link query value. When present, initServer's success path hands it to
     * SsoLoginUtil.SsoLoginJSMethod instead of opening a login page.
     */
    private String ssokey;

    /**
     * Set when the intent carries share_form_brower. The bundle is forwarded unchanged to
     * MainActivity, LoginActivity or ServerActivity, whichever screen comes next.
     */
    private Bundle formBrowerBundle;
    private boolean isformbrower;
    AlertDialog remindDialog;
    /**
     * Value after the first '=' of the launchParam extra. A non-empty aCode sends even a logged-in
     * user through initServer and SSO instead of straight to MainActivity.
     */
    private String aCode;
    private String linkurl;

    /**
     * Built by initServer only when the settings response contains privacy_info, otherwise null.
     * It is passed to LoginActivity as an extra.
     */
    private PrivacyInfo privacyInfo;

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);

        try {
            // A push message may arrive serialized in the intent. Only its extra block is used;
            // targetId, targetType and an optional push_link JSON string are copied into a
            // PushAction.
            if(getIntent() != null && getIntent().getSerializableExtra(mMessageKey) != null){
                String miPushMessage =  GsonUtil.toJson(getIntent().getSerializableExtra(mMessageKey));
                LogUtils.showErrorLog("ryt","miPushMessage" + miPushMessage);
                JSONObject jsonObject = new JSONObject(miPushMessage);
                if(jsonObject.has("extra")){
                    JSONObject extraObj = jsonObject.optJSONObject("extra");
                    if(extraObj != null){
                        LogUtils.showErrorLog("ryt","miPushMessage" + extraObj.toString());
                        String targetId = extraObj.optString("targetId");
                        String targetType = extraObj.optString("targetType");
                        String push_link = extraObj.optString("push_link");
                        PushAction pushAction = new PushAction();
                        pushAction.setTargetId(targetId);
                        pushAction.setTargetType(targetType);
                        if(!TextUtils.isEmpty(push_link)) {
                            // push_link is itself a JSON string, so it is parsed a second time
                            // into PushAction.PushLink. An empty value leaves the link unset.
                            PushAction.PushLink pushLink = new Gson().fromJson(push_link, PushAction.PushLink.class);
                            pushAction.setPush_link(pushLink);
                        }
                        // The action is kept in PushActionManager. The face-verification paths
                        // later either mark it for the front screen with setFront(true) or drop it
                        // with clearAction.
                        PushActionManager.getInstance().init(pushAction);
                    }
                }
            }
        }catch (Exception e){
            // Any malformed push payload is only printed; startup continues without a pending push
            // action.
            e.printStackTrace();
        }

        // Without an external cache directory the app cannot use storage, so it shows a
        // non-cancelable warning and returns before any layout is set. The activity finishes on
        // tap or after 2000 ms, whichever comes first.
        if(null == getExternalCacheDir()){
            final android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(this);
            builder.setTitle("");
            builder.setCancelable(false);
            builder.setMessage(LanguageUtil.getText(this,"storage_warning"));
            builder.setPositiveButton(
                    LanguageUtil.getText(this,"sure"),
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            WelcomeActivity.this.finish();
                        }
                    });
            builder.show();
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    WelcomeActivity.this.finish();
                }
            },2000);
            return;
        }

        this.intent = getIntent();

        try {
            // launchParam is expected in key=value form. For example "code=abc" splits into
            // ["code","abc"] and aCode becomes "abc"; "a=b=c" yields "b". "code=" splits into a
            // single element, so split[1] throws, the exception is caught and aCode stays null.
            final String string = intent.getStringExtra("launchParam");
            if (StringUtil.isNotEmpty(string)) {
                if (string.contains("=")) {
                    String[] split = string.split("=");
                    aCode = split[1];
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        String quickIntentScheme = intent.getScheme();
        String quickIntentData = intent.getDataString();

        // Reads the third-party login fields before the deep link is examined. It can also set the
        // isLogOut preference, which hasLogined reads later, when the incoming loginid differs
        // from the stored account.
        getDandianTokenFromThird();

        Uri quickUri = intent.getData();
        String baseUrl;

        // Deep-link query parameters decide two special cases. identity=link opens an external web
        // page after confirmation, and identity=ssologin validates baseUrl + "/emp" right away;
        // linkurl and ssokey are kept for the SSO step.
        if (quickUri != null) {

            String quickUriString = quickUri.toString();
            String quickUriScheme = quickUri.getScheme();
            String quickUriHost = quickUri.getHost();
            int quickUriRort = quickUri.getPort();
            String quickUriPath = quickUri.getPath();
            String quickUriEncodedPath = quickUri.getEncodedPath();
            String quickUriQuery = quickUri.getQuery();
            String url = quickUri.getQueryParameter("url");
            identity = quickUri.getQueryParameter("identity");
            ssokey = quickUri.getQueryParameter("ssokey");

            linkurl = quickUri.getQueryParameter("linkurl");
            String param = quickUri.getQueryParameter("param");
            baseUrl = quickUri.getQueryParameter("baseUrl");
            try {
                if (StringUtil.isNotEmpty(identity)) {
                    if (identity.equals("link")) {
                        if (StringUtil.isNotEmpty(url)) {
                            if (url.startsWith("http://") || url.startsWith("https://")) {
                                AlertDialog builder = new AlertDialog(this).builder();
                                builder.setTitle(LanguageUtil.getText(this, "tip"));
                                builder.setMsg(LanguageUtil.getText(this, "open_out_web_tip"));
                                builder.setPositiveButton(LanguageUtil.getText(this, "Confirm"), new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        WebViewActivity.startActivity(WelcomeActivity.this,
                                                WeaverApplication.application.getServerAddress(), url, "");
                                        finish();
                                    }
                                });
                                builder.setNegativeButton(LanguageUtil.getText(this, "cancel"), new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        finish();
                                    }
                                });
                                builder.setCancelable(false);
                                builder.show();
                                return;
                            }
                        }
                    } else if (identity.equals("ssologin")) {
                        // onCreate keeps going after this call. The normal startup chain therefore
                        // also runs, in parallel with this settings request.
                        initServer(baseUrl + "/emp", true);
                    }

                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        try {
            // Unless the intent says it came from inside the app, a live MainActivity that has
            // finished its own onCreate means the app is already running. This screen then closes
            // so the existing session stays in front. The loop stops at the first such activity.
            if (this.intent == null || !this.intent.getBooleanExtra("isFromApp", false)) {
                LinkedList<Activity> activitys = AppClose.getInstance().getActivitys();
                if (activitys != null) {
                    boolean hasMain = false;
                    for (Activity activity : activitys) {
                        hasMain = (activity instanceof MainActivity) && !ActivityUtil.isActivityDestory(activity) && ((MainActivity) activity).isOncreate;
                        if (hasMain)
                            break;
                    }
                    if (hasMain) {
                        finish();
                        return;
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // A share coming from a browser is remembered so it can be forwarded to whichever screen
        // starts next.
        if (null != intent && intent.hasExtra("share_form_brower")) {
            isformbrower = true;
            formBrowerBundle = intent.getBundleExtra("share_form_brower");
            LogUtils.showErrorLog("Uri123", "WelcomeActivity"+formBrowerBundle.toString());
        }

        try {
            // requestWindowFeature must run before setContentView further down, so the no-title
            // and fullscreen setup is done here. It is skipped when WeaverUtil.isXiaoMiPhone
            // returns true, and any failure is only printed.
            if (!WeaverUtil.isXiaoMiPhone()) {
                requestWindowFeature(Window.FEATURE_NO_TITLE);
                getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
            }

        } catch (Exception ex) {
            ex.printStackTrace();
        }

        // A signing-certificate mismatch shows a non-cancelable dialog and returns before the
        // layout is set; tapping the button finishes the activity.
        if(isTwickPack()){
            final android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(this);
            builder.setTitle("");
            builder.setCancelable(false);
            builder.setMessage(LanguageUtil.getText(this,"keystore_error"));
            builder.setPositiveButton(
                    LanguageUtil.getText(this,"sure"),
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            WelcomeActivity.this.finish();
                        }
                    });
            builder.show();
            return;
        }

        // This check reads whatever config WeaverApplication already holds, because hasLogined
        // loads the config file only later. The check is skipped while that config is null.
        if(WeaverApplication.config != null && WeaverApplication.config.is_open_simulator_check && ActivityUtil.CheckDeviceIDS(this)){
            final android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(this);
            builder.setTitle("");
            builder.setCancelable(false);
            builder.setMessage("禁止在模拟器中运行");
            builder.setPositiveButton(
                    LanguageUtil.getText(this,"sure"),
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            WelcomeActivity.this.finish();
                        }
                    });
            builder.show();
            return;
        }

        // API levels below 23 (M) are refused with a dialog. This also means later code in this
        // class that is guarded by an M check always takes its M branch.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            final android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(this);
            builder.setTitle("");
            builder.setCancelable(false);
            builder.setMessage("android 6 及以下设备不支持");
            builder.setPositiveButton(
                    LanguageUtil.getText(this,"sure"),
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            WelcomeActivity.this.finish();
                        }
                    });
            builder.show();
            return;
        }

        // FaceSDKManager is initialized only when ActivityUtil.isBetea is true. Success enables
        // WeaverApplication.isBetaBaiduFaceUse; among failures only error code 11 clears it, and
        // any other code leaves the flag unchanged.
        if(ActivityUtil.isBetea(this)){
            FaceSDKManager.getInstance().initialize(this,
                    "YOUR_FACE_LICENSE_ID",
                    "idl-license.face-android",
                    new IInitCallback() {
                        @Override
                        public void initSuccess() {
                            WeaverApplication.isBetaBaiduFaceUse = true;
                        }
                        @Override
                        public void initFailure(final int errCode, final String errMsg) {
                            if (errCode == 11){
                                WeaverApplication.isBetaBaiduFaceUse = false;
                            }
                        }
                    });
        }

        // mContext must be set before hasLogined, which passes it to the background task and to
        // ObjectToFile.
        mContext = this;
        setContentView(R.layout.activity_welcome);
        isOnCreate = true;
        // Starts the asynchronous chain: hasLogined, then gotoInitViews, updateView,
        // WelcomeAnimations, and on animation end the privacy and login steps.
        hasLogined();

    }

    private Context mContext;

    private TopVPNHelper helper;

    private IVPNHelper topVPNService;

    /**
     * Wires TopVPNHelper for the stored VPN account. The expected order is: doConfigurationVPN
     * (called by operateVPN), then getConfigInfoSuccess, then initVPNAndLogin, then LoginSuccess,
     * then openOperation. Every failure callback falls back to openLoginActivity.
     */
    private void initTopVPN() {
        helper = new TopVPNHelper();
        topVPNService = helper.getInstance(this);
        // Raw results from the VPN service come to onAcceptExecResultListener on this activity,
        // which forwards them to helper.dealAcceptExecResult.
        if (topVPNService != null) {
            topVPNService.setOnAcceptResultListener(this);
        }
        helper.setOnFinishListener(new TopVPNHelper.SimpleOnFinishListener() {
            @Override
            public void LoginSuccess() {
                ActivityUtil.DisplayShortToast(mContext, getString(R.string.vpn_login_success));
                TopVPNHelper.setVPNStatus(true);
                openOperation();
            }

            @Override
            public void LoginFail() {
                ActivityUtil.DisplayShortToast(mContext, getString(R.string.vpn_login_failure));
                openLoginActivity();
            }

            @Override
            public void getConfigInfoSuccess() {
                if (helper != null)
                    helper.initVPNAndLogin(vpnusername, vpnpassword, null);
            }

            @Override
            public void getConfigInfoFail(String message) {

                // The message toast is delayed 2 s and uses the application context, so it can
                // still show after openLoginActivity has moved on and this activity has finished.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        ActivityUtil.DisplayToast(WeaverApplication.application, message);
                    }
                },2000);
                openLoginActivity();
            }

            @Override
            public void isHasCaptcha(boolean hasCaptcha) {
                // When the VPN requires a captcha, stored credentials cannot log in automatically.
                // The saved login flag and the VPN preferences are cleared and the user is sent to
                // the login path.
                if (hasCaptcha) {
                    WeaverApplication.mPref.edit().putBoolean("hasLogined", false)
                            .apply();
                    TopVPNHelper.clearPref();
                    ActivityUtil.DisplayToast(mContext, "天融信vpn开启了验证码登录，请到vpn登录页重新登录");
                    openLoginActivity();
                }
            }

            @Override
            public void noNetWork() {

                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        ActivityUtil.DisplayShortToast(WeaverApplication.application, getString(R.string.vpn_login_failure));
                    }
                },2000);

                openLoginActivity();
            }
        });
    }

    /**
     * Returns true when the installed package looks re-signed. It hashes the issuer DN of the
     * first signing certificate with MD5 and compares it, ignoring case, with the expected digest
     * for the current package name. A package name not listed leaves realMD5 empty, and any
     * exception returns false.
     */
    private boolean isTwickPack(){
        boolean display = false;
        try {
            ApplicationInfo applicationInfo = getApplicationInfo();
            PackageInfo packageInfo = getPackageManager().getPackageInfo(getPackageName(), PackageManager.GET_SIGNATURES);
            Signature[] signatures = packageInfo.signatures;
            // Only the first signature is checked; additional signers are ignored.
            Signature signature = signatures[0];
            /* 获取应用签名证书发布者的dName */
            CertificateFactory certFactory = CertificateFactory
                    .getInstance("X.509");
            X509Certificate cert = (X509Certificate) certFactory
                    .generateCertificate(new ByteArrayInputStream(signature
                            .toByteArray()));
            Principal principal = cert.getIssuerDN();
            String dName = principal.toString();

            String mSignMD5 = new MD5().getMD5ofStr(dName);
            String realMD5 = "";

            // 各包名对应的签名证书发布者MD5，不一致即视为被重新打包
            if ("weaver.fw.com".equals(getPackageName())) {
                realMD5 = "B48B591B6010EE62C0887F80C278ABBE";
            } else if ("com.zalmevel.emobile7".equals(getPackageName())) {
                realMD5 = "4DB791C1D0788535C79D9222B4859E17";
            } else if ("com.zalmevel.custom7".equals(getPackageName())) {
                realMD5 = "1593529C00E427F5A13A4520BB397059";
            } else if ("com.zalmevel.global7".equals(getPackageName())) {
                realMD5 = "F4F4AC86E57CF3804E370CC2EC5B15F8";
            } else if ("com.zalmevel.emb7".equals(getPackageName())) {
                realMD5 = "38883FD47C69B2B56CE653BC61B68E1F";
            }

            if (!realMD5.equalsIgnoreCase(mSignMD5)) {
                display = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return display;
    }

    /**
     * 将签名字节转换为以冒号分隔的十六进制字符串
     */
    private static String byte2HexFormatted(byte[] paramArrayOfByte) {
        // Turns bytes into colon-separated upper-case hex, for example {10, -1} becomes "0A:FF".
        // Integer.toHexString(-1) gives "ffffffff", so results longer than two characters keep
        // their last two, and a single digit such as "a" is padded to "0a".
        StringBuilder localStringBuilder = new StringBuilder(
                2 * paramArrayOfByte.length);
        for (int i = 0; i < paramArrayOfByte.length; i++) {
            String str = Integer.toHexString(paramArrayOfByte[i]);
            int j = str.length();
            if (j == 1) {
                str = "0" + str;
            }
            if (j > 2) {
                str = str.substring(j - 2, j);
            }
            localStringBuilder.append(str.toUpperCase());
            if (i < -1 + paramArrayOfByte.length) {
                localStringBuilder.append(':');
            }
        }
        return localStringBuilder.toString();
    }

    /**
     * Picks the welcome image from the language tag, then loads server-provided welcome settings.
     * Either way it ends by starting WelcomeAnimations once the settings stream terminates.
     */
    private void updateView() {

        welcome_bg_img = (ImageView) findViewById(R.id.image);
        try {
            String languageName = SPUtil.getInstance(this).getCurrentLanguageTag();
            Locale currentLanguageLocale = LocalManageUtil.getSetLanguageLocale(this);
            // An explicit language tag wins. zh_CN and zh use the default image, zh_TW and en have
            // their own, and any other tag falls through to the fold and locale checks.
            if ("zh_CN".equals(languageName)) {
                welcome_bg_img.setImageResource(R.drawable.app_welcome_bg);
            } else if ("zh".equals(languageName)) {
                welcome_bg_img.setImageResource(R.drawable.app_welcome_bg);
            } else if ("zh_TW".equals(languageName)) {
                welcome_bg_img.setImageResource(R.drawable.app_welcome_bg_tw);
            } else if ("en".equals(languageName)) {
                welcome_bg_img.setImageResource(R.drawable.app_welcome_bg_en);
            } else {
                // An unfolded foldable gets its own image before the locale is considered. With no
                // match and a null locale no image is set here, so the layout's own image stays.
                if (ActivityUtil.isFoldOpen(this)) {
                    welcome_bg_img.setImageResource(R.drawable.app_welcome_bg_fold);
                } else {
                    if (currentLanguageLocale != null) {
                        if (Locale.CHINA.equals(currentLanguageLocale)) {
                            welcome_bg_img.setImageResource(R.drawable.app_welcome_bg);
                        } else if (Locale.TAIWAN.equals(currentLanguageLocale)) {
                            welcome_bg_img.setImageResource(R.drawable.app_welcome_bg_tw);
                        } else if (Locale.ENGLISH.equals(currentLanguageLocale)) {
                            welcome_bg_img.setImageResource(R.drawable.app_welcome_bg_en);
                        } else {
                            // A locale that is neither China, Taiwan nor English is matched by
                            // language prefix. For example en_GB gives "en" and the English image,
                            // while fr gives the default image.
                            String languages = currentLanguageLocale.getLanguage();
                            if (languages == null) {
                                languages = "";
                            }
                            if (languages.startsWith("en")) {
                                welcome_bg_img.setImageResource(R.drawable.app_welcome_bg_en);
                            } else {
                                welcome_bg_img.setImageResource(R.drawable.app_welcome_bg);
                            }
                        }
                    }
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        tev_welcome_title = (TextView) findViewById(R.id.tev_welcome_title);

        // A ReplaySubject is used because CacheAPI may deliver its result before subscribe runs
        // further down. The replay still hands the value and the completion to the observer
        // subscribed afterwards.
        ReplaySubject<SettingInfo> replaySubject = ReplaySubject.create();
        CacheAPI.get(new CacheRespCallback<SettingInfo>(this) {
            @Override
            public void onResponse(SettingInfo settingInfo) {
                replaySubject.onNext(settingInfo);
                replaySubject.onComplete();
            }

            @Override
            public void onError(String errorMSg) {
                // If the network request fails, the SettingInfo saved earlier for the current
                // server address is used instead. Only when none exists does the stream end in
                // onError.
                SettingInfo settingInfo = (SettingInfo) SettingInfoUtil.readObject(WeaverApplication.application.getServerAddress(),"SettingInfo");
                if (settingInfo != null) {
                    replaySubject.onNext(settingInfo);
                    replaySubject.onComplete();
                } else {
                    replaySubject.onError(new Exception("cache is empty."));
                }
            }
        });
        replaySubject.subscribe(new Observer<SettingInfo>() {
            @Override
            public void onSubscribe(Disposable d) {
            }

            @Override
            public void onNext(SettingInfo data) {
                if (data != null){
                    // Storing the settings globally matters because WelcomeAnimations reads the
                    // welcome display time from WeaverApplication.settingInfo.
                    WeaverApplication.settingInfo = data;
                    WelcomeInfo welcomeInfo = WeaverApplication.settingInfo.getWelcome_info();
                    if(welcomeInfo != null){
                        String bg_url = welcomeInfo.getWelcome_bg_img();
                        LogUtils.showErrorLog("WelcomeActivity","bg_url = " + bg_url);
                        try {
                            if(!TextUtils.isEmpty(bg_url)){

                                int placeholder = R.drawable.app_welcome_bg;
                                if (ActivityUtil.isFoldOpen(WelcomeActivity.this)) {
                                    placeholder = R.drawable.app_welcome_bg_fold;
                                }
                                // A URL that contains the app's package name is treated as a path
                                // to a file already downloaded into app storage and loaded
                                // directly. Any other value is resolved against the server address
                                // and loaded remotely through GlideUtil.
                                if (bg_url.contains(WeaverApplication.application.getPackageName())){
                                    Glide.with(WelcomeActivity.this)
                                            .setDefaultRequestOptions(
                                                    new RequestOptions().placeholder(placeholder)
                                            )
                                            .load(new File(bg_url))
                                            .listener(new RequestListener<Drawable>() {
                                                @Override
                                                public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                                                    // Returning false from both listener methods lets
                                                    // Glide carry on with its normal handling, so the
                                                    // placeholder or loaded image is still applied. The
                                                    // only extra step is passing 1 to
                                                    // GlideUtil.setGifLoadTimes when a resource is
                                                    // ready.
                                                    return false;
                                                }

                                                @Override
                                                public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                                                    GlideUtil.setGifLoadTimes(resource,1);
                                                    return false;
                                                }
                                            })
                                            .into(welcome_bg_img);
                                }else {

                                    String full_bg_url = PictureUrlUtil.initOpenPicUrl(welcomeInfo.getWelcome_bg_img(), WeaverApplication.application.getServerAddress());

                                    GlideUtil.getInstance().load(WelcomeActivity.this, welcome_bg_img, full_bg_url, placeholder,
                                            new RequestListener<Drawable>() {
                                                @Override
                                                public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                                                    return false;
                                                }

                                                @Override
                                                public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                                                    GlideUtil.setGifLoadTimes(resource,1);
                                                    return false;
                                                }
                                            });
                                }


                            }

                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        try{
                            // Welcome text and colour are applied only when non-empty.
                            // Color.parseColor throws on a malformed value such as "blue1", and
                            // that exception is caught so the rest of startup continues.
                            if(!TextUtils.isEmpty(welcomeInfo.getWelcome_speech_txt())){
                                tev_welcome_title.setText(welcomeInfo.getWelcome_speech_txt());
                            }
                            if(!TextUtils.isEmpty(welcomeInfo.getWelcome_speech_color())){
                                tev_welcome_title.setTextColor(Color.parseColor(welcomeInfo.getWelcome_speech_color()));
                            }
                        }catch (Exception e){
                            e.printStackTrace();
                        }
                    }

                }
            }

            @Override
            public void onError(Throwable e) {
                LogUtils.showErrorLog("WelcomeActivity","onError");
                // The animation starts whether the settings stream errors or completes, so startup
                // never waits for settings that could not be loaded.
                WelcomeAnimations(findViewById(R.id.image));
            }

            @Override
            public void onComplete() {
                LogUtils.showErrorLog("WelcomeActivity","onComplete()");
                WelcomeAnimations(findViewById(R.id.image));
            }
        });



    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Request code 3210 is the face-verification screen. Its result either opens MainActivity
        // or decides between a retry dialog and logging the user out.
        if(requestCode == 3210 && data != null){

            boolean isSuccess = false;
            try {
                isSuccess = data.getBooleanExtra("isSuccess", false);
            } catch (Exception e) {
                e.printStackTrace();
            }
            if(isSuccess) {
                Intent intent = new Intent(WelcomeActivity.this, MainActivity.class);

                intent.putExtra("server", WeaverApplication.application.getServerAddress());

                if (isformbrower) {
                    intent.putExtra("share_form_brower", formBrowerBundle);
                }
                startActivity(intent);
                // A push action that was waiting during verification is marked for the front
                // screen once MainActivity has been started.
                if(PushActionManager.getInstance().getPushAction() != null){
                    PushActionManager.getInstance().setFront(true);
                }
                finish();
            }else{

                int vertifyFailedCount = data.getIntExtra("vertifyFailedCount",0);
                int liveFailedCount = data.getIntExtra("liveFailedCount",0);
                //比对失败或活体检测失败时允许重试
                if(vertifyFailedCount == 1 || (liveFailedCount >= 1 && liveFailedCount <= 3)) {

                    AlertDialog builder= new AlertDialog(this);
                    builder.builder();

                    if(vertifyFailedCount == 1) {
                        builder.setMsg(LanguageUtil.getText(this, "face_compare_failed").replace("\\n",""));
                    }else{
                        builder.setMsg(getString(R.string.operation_timo_out));
                    }
                    builder.setTitle(getString(R.string.tip));
                    builder.setCancelable(false);
                    builder.setNegativeButton(getString(R.string.quit_vertify),new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            PushActionManager.getInstance().clearAction();
                            logOUt();
                            finish();
                        }
                    });
                    builder.setPositiveButton(getString(R.string.try_again),new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The retry passes the current failure counts back to the verification
                            // screen, so the limits above still apply on the next result.
                            ActivityUtil.openFaceVertify(WelcomeActivity.this,3210,null,vertifyFailedCount,liveFailedCount);
                        }
                    });
                    builder.show();
                }else{
                    ActivityUtil.DisplayToast(WelcomeActivity.this, LanguageUtil.getText(this, "face_verification_failed"));
                    PushActionManager.getInstance().clearAction();
                    logOUt();
                    finish();
                }
            }
            // The 3210 result is fully handled here, so the method returns without calling super
            // for it.
            return;

        }else if(requestCode == 108){

            // Request code 108 returns from the all-files-access settings screen. A refusal only
            // produces a warning toast, and startup continues either way.
            if(android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                if(!Environment.isExternalStorageManager()){
                    ActivityUtil.DisplayToast(this,"禁止文件权限，可能文件相关功能使用异常");
                }
            }

            afterPermissonWork();
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * 进入程序的动画
     */
    private void WelcomeAnimations(View view) {

        // Fades the welcome image from half to full opacity. The fade's duration is the welcome
        // time, and its end triggers the privacy and login steps.
        AlphaAnimation aa = new AlphaAnimation(0.5f, 1.0f);

        // The duration is the configured welcome_time in seconds times 1000, with a floor of 1000
        // ms. For example 2 gives 2000 ms, 0 gives 1000 ms and 5 gives 5000 ms; without welcome
        // info it stays 1000 ms.
        int welcomeTime = 1000;
        WelcomeInfo welcomeInfo = WeaverApplication.settingInfo.getWelcome_info();
        if(welcomeInfo != null){
            welcomeTime = welcomeInfo.getWelcome_time() * 1000;
            if(welcomeTime > 3000){
                welcomeTime = welcomeTime;
            }else if (welcomeTime < 1000){
                welcomeTime = 1000;
            }
        }

        LogUtils.showErrorLog("ryt","welcomeTime = " + welcomeTime);
        aa.setDuration(welcomeTime);
        aa.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation arg0) {
                // Background work runs while the fade plays. Both result callbacks are empty, so
                // the next step does not wait for it and a failure here is silent.
                EMobileTask.doAsync(
                        WelcomeActivity.this, null, null,
                        new Callable<Boolean>() {
                            @Override
                            public Boolean call() throws Exception {
                                // Any open XMPP connection is closed whether or not the user is
                                // logged in.
                                if (XmppConnection.getConnection() != null) {
                                    XmppConnection.closeConnection();
                                }

                                if (isLogined) {

                                    // For a logged-in user the conversation list is cached in
                                    // RongContext and two clean-ups run on the message database.
                                    // Each step has its own try block, so one failure does not
                                    // stop the others.
                                    try {
                                        //缓存会话列表并清理本地聊天数据
                                        RongContext.getInstance().conversationCacheData = MessageDatabaseManager.getInstance().getNewPriAndDisConversationList();
                                        LogUtils.showErrorLog("****", RongContext.getInstance().conversationCacheData.size() + "");
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }

                                    try {
                                        MessageDatabaseManager.getInstance().deleteConversationDataOnly500();
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                    try {
                                        MessageDatabaseManager.getInstance().clearAllFailedMessages();
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                                if (isLogined) {
                                    // The multi-language text cache is loaded only for a logged-in
                                    // user.
                                    LanguageUtil.setMultiLanguageCacheDataToHashMap(WelcomeActivity.this);
                                }
                                return true;
                            }
                        },
                        new Callback<Boolean>() {
                            @Override
                            public void onCallback(Boolean b) {
                            }
                        },
                        new Callback<Exception>() {
                            @Override
                            public void onCallback(Exception e) {
                            }
                        });
            }

            @Override
            public void onAnimationRepeat(Animation arg0) {
            }

            @Override
            public void onAnimationEnd(Animation arg0) {

                // The privacy step starts only once the fade has finished, so the welcome screen
                // is shown for at least the computed duration.
                showPrivacyDialog();
            }
        });
        view.startAnimation(aa);
    }

    /**
     * Shows the consent dialog only if consent has never been saved and this is the main process.
     * Every other case goes straight to AfterPrivacyDialogtoLogin.
     */
    private void showPrivacyDialog(){

        if(!SPUtil.getInstance(this).getPrivacyAlertDialogHasShow()) {
            String processName = WeaverUtil.getCurProcessName(this);
            // The process name equals the package name only in the main process. Secondary
            // processes skip the dialog and continue without saving consent.
            if (getPackageName().equals(processName)) {
                startDialog();
            } else {
                //只在主进程弹出隐私对话框
                AfterPrivacyDialogtoLogin();
            }
        }else{
            AfterPrivacyDialogtoLogin();
        }
    }

    private void AfterPrivacyDialogtoLogin(){
        //如果显示过了，那么直接进行登录逻辑
        afterPermissonWork();
    }

    //costom dialog
    private void startDialog() {

        // The dialog is shown before its content is set because the window used below belongs to
        // the dialog. It cannot be cancelled, so only the two buttons end it.
        final Dialog alertDialog = new Dialog(this, R.style.quickloginDialog);
        alertDialog.show();
        alertDialog.setCancelable(false);

        Window window = alertDialog.getWindow();
        if (window != null) {
            // API levels below 26 (O) use a separate dialog layout.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O){
                window.setContentView(R.layout.dialog_privacy_low);
            }else{
                window.setContentView(R.layout.dialog_privacy);
            }
            window.setGravity(Gravity.CENTER);
            TextView tv_content = window.findViewById(R.id.tv_content);
            TextView tv_title = window.findViewById(R.id.tv_title);
            TextView tv_cancel = window.findViewById(R.id.tv_cancel);
            TextView tv_agree = window.findViewById(R.id.tv_agree);

            tv_title.setText(LanguageUtil.getText(this,"warm_tips"));
            tv_cancel.setText(LanguageUtil.getText(this,"not_accept"));
            tv_agree.setText(LanguageUtil.getText(this,"agree_and_continue"));
            String content = "";
            String localLanguage = ActivityUtil.getLocalLanguage();

            // The consent text follows the language code from ActivityUtil.getLocalLanguage: "7"
            // simplified Chinese, "8" English, "9" traditional Chinese, and any other code falls
            // back to simplified Chinese.
            if("7".equals(localLanguage)){
                content = "尊敬的用户，欢迎您使用"+getResources().getString(R.string.app_name)+"，感谢您对示例集团的支持！\n\n"+
                        "本公司非常重视您的个人信息和隐私保护！为了更好地保障您的个人权益，"+
                        "在您使用我们的产品前，请务必审慎阅读《隐私政策》内的所有条款。\n\n"+
                        "希望您着重关注以下几点:\n\n" +
                        " 1、我们对您的个人信息的收集/存储/保护/使用/对外提供等规则条款，以及您的用户权利等条款。\n\n" +
                        " 2、约定我们的限制责任、免责条款。\n\n" +
                        " 3、其他以颜色或加粗进行标识的重要条款。\n\n" +
                        "如您同意以上协议内容，请点击“同意”，开始使用我们的产品和服务!";
            }else
            if("8".equals(localLanguage)){
                content = "Welcome to "+getResources().getString(R.string.app_name)+"，"
                        +"thank you for choosing Example Group!\n\n"
                        +"Our company values every user's personal information and privacy. "
                        +"To better secure your personal information, "
                        +"before you use our product ,Do go through the document《Privacy Policy》.\n\n"
                        +"We hope to emphasise on the points below:\n\n"
                        +" 1、The rules and terms pertaining to our Company's collection, storage, processes, "
                        +"protection, usage and release of your personal information. The user's permissions, rights, other regulations, and etc.\n\n"
                        +" 2、Agreement of our limitation of liability and exemption clauses.\n\n"
                        +" 3、Other important terms and conditions which are bold or marked by different colors.\n\n"
                        +"If you agree to the content of the above agreement, please click \"Agree\" to start using our products and services!";
            }else if("9".equals(localLanguage)){
                content = "尊敬的用戶，歡迎您使用"+getResources().getString(R.string.app_name)+"，感謝您對示例集團的支持！\n\n"+
                        "本公司非常重視您的個人信息和隱私保護！為了更好地保障您的個人權益，"+
                        "在您使用我們的產品前，請務必審慎閱讀《隱私政策》內的所有條款。\n\n"+
                        "希望您著重關注以下幾點:\n\n" +
                        " 1、我們對您的個人信息的收集/存儲/保護/使用/對外提供等規則條款，以及您的用戶權利等條款。\n\n" +
                        " 2、約定我們的限制責任、免責條款。\n\n" +
                        " 3、其他以顏色或加粗進行標識的重要條款。\n\n" +
                        "如您同意以上協議內容，請點擊“同意”，開始使用我們的產品和服務!";
            } else {
                content = "尊敬的用户，欢迎您使用"+getResources().getString(R.string.app_name)+"，感谢您对示例集团的支持！\n\n"+
                        "本公司非常重视您的个人信息和隐私保护！为了更好地保障您的个人权益，"+
                        "在您使用我们的产品前，请务必审慎阅读《隐私政策》内的所有条款。\n\n"+
                        "希望您着重关注以下几点:\n\n" +
                        " 1、我们对您的个人信息的收集/存储/保护/使用/对外提供等规则条款，以及您的用户权利等条款。\n\n" +
                        " 2、约定我们的限制责任、免责条款。\n\n" +
                        " 3、其他以颜色或加粗进行标识的重要条款。\n\n" +
                        "如您同意以上协议内容，请点击“同意”，开始使用我们的产品和服务!";
            }

            SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder();
            spannableStringBuilder.append(content);

            // The clickable range starts at the first 《 and spans the bracketed policy title. In
            // Chinese 《隐私政策》 is 6 characters, so endIndex is start + 6; in English 《Privacy
            // Policy》 is 16 characters, so it is start + 16. Each text contains 《, so startIndex
            // is not negative.
            int startIndex = content.indexOf("《");
            int endIndex = 6 + startIndex;
            if("8".equals(localLanguage)){
                endIndex = 16 + startIndex;
            }
            spannableStringBuilder.setSpan(new ClickableSpan() {
                @Override
                public void onClick(@NonNull View widget) {
                    Intent intent = new Intent(WelcomeActivity.this, WebViewActivity.class);
                    intent.putExtra("server", WeaverApplication.application.getServerAddress());
                    // The policy page opens inside the app's WebViewActivity, with the current
                    // language tag appended as languageId.
                    intent.putExtra("url", "https://privacy.example/privacypolicy.html?languageId="+SPUtil.getInstance(WelcomeActivity.this).getCurrentLanguageTag());
                    startActivity(intent);


                }

                @Override
                public void updateDrawState(@NonNull TextPaint ds) {
                    // Colour and underline are set after super so they override the default link
                    // styling.
                    super.updateDrawState(ds);
                    //去下划线
                    ds.setColor(getResources().getColor(R.color.blue));
                    ds.setUnderlineText(false);
                }
            }, startIndex, endIndex, 0);


            // A ClickableSpan only receives taps when the TextView uses LinkMovementMethod.
            tv_content.setMovementMethod(LinkMovementMethod.getInstance());
            tv_content.setText(spannableStringBuilder, TextView.BufferType.SPANNABLE);

            tv_cancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Refusing consent closes every tracked activity, so the app cannot be used
                    // without agreeing.
                    alertDialog.cancel();
                    AppClose.getInstance().closeAll();
                }
            });

            tv_agree.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Consent is saved first, then third-party SDKs are initialized, and only then
                    // does startup continue, so those SDKs start only after the user agreed.
                    SPUtil.getInstance(WelcomeActivity.this).savePrivacyAlertDialogHasShow(true);
                    WeaverUtil.initThirdPartSDK(WelcomeActivity.this);
                    AfterPrivacyDialogtoLogin();
                    alertDialog.cancel();
                }
            });
        }

    }

    /**
     * Decides in the background whether a usable saved login exists. The config file is loaded
     * into WeaverApplication.config, a set of login fields is checked, and stored encryption keys
     * are restored. Either callback then continues with gotoInitViews.
     */
    private void hasLogined() {
        EMobileTask.doAsync(mContext, null, null, new Callable<Boolean>() {
            public Boolean call() throws Exception {
                WeaverApplication.config = (Config) ObjectToFile.readObject(
                        mContext, "config", null);
                if (WeaverApplication.config == null) {

                    // A fresh Config replaces a missing file so later code can read config fields
                    // without a null check; the result is then false (not logged in).
                    WeaverApplication.config = new Config();

                    try {
                        LogUtils.writeLog2File("logout/hasLoginedconfignull",Log.getStackTraceString(new Throwable()));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    return false;
                }
                // A saved login needs all four: contacts set, a non-empty msg_token, a server
                // address and a base user id. If any is missing the reason is logged and false is
                // returned.
                boolean loginSuccess = WeaverApplication.config.contacts != null && StringUtil.isNotEmpty(WeaverApplication.config.msg_token)
                        && StringUtil.isNotEmpty(WeaverApplication.application.getServerAddress()) && StringUtil.isNotEmpty(WeaverApplication.application.getBaseUserId());
                if (loginSuccess) {
                    // The saved token is installed in OkHttpHelper before any screen makes
                    // authenticated requests.
                    OkHttpHelper.getInstance(mContext).setAccess_token(WeaverApplication.config.msg_token);
                } else {

                    try {
                        // The log shows "***" when the token is present. Otherwise it writes the
                        // token's actual empty or null value, so the log distinguishes the two.
                        LogUtils.writeLog2File("logout/welcomeisLogOut","contacts:" + WeaverApplication.config.contacts + "\n" +
                                "msg_token:" + (StringUtil.isNotEmpty(WeaverApplication.config.msg_token) ? "***" : WeaverApplication.config.msg_token) + "\n" +
                                "getServerAddress:" + WeaverApplication.application.getServerAddress() + "\n" +
                                "getBaseUserId:" + WeaverApplication.application.getBaseUserId());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    return false;
                }
                // A stored isLogOut flag overrides an otherwise complete login.
                // getDandianTokenFromThird and the VPN error dialog both set it.
                boolean isLogOut = WeaverApplication.mPref.getBoolean("isLogOut", false);
                if (isLogOut) {

                    try {
                        LogUtils.writeLog2File("logout/welcomeisLogOut",Log.getStackTraceString(new Throwable()));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    return false;
                } else {
                    try {
                        // Encryption keys saved by an earlier initServer run are copied back into
                        // OkHttpHelper's static fields. A missing file leaves those fields
                        // unchanged.
                        WeaverApplication.encryptData = (EncryptData) ObjectToFile.readObject(
                                    mContext, "encryptData", null);
                        if (WeaverApplication.encryptData != null) {

                            OkHttpHelper.key_encrypt = WeaverApplication.encryptData.key_encrypt;
                            OkHttpHelper.data_encrypt = WeaverApplication.encryptData.data_encrypt;
                            OkHttpHelper.rsa_publickey = WeaverApplication.encryptData.rsa_publickey;
                            OkHttpHelper.sm2_publickey = WeaverApplication.encryptData.sm2_publickey;
                        }
                    } catch (Exception e) {
                      e.printStackTrace();
                    }

                }
                return true;
            }

        }, new Callback<Boolean>() {
            // isLogined is assigned before gotoInitViews, so every later step sees the final
            // value.
            public void onCallback(Boolean b) {
                isLogined = b;
                gotoInitViews();
            }

        }, new Callback<Exception>() {
            // On an exception isLogined keeps its initial false, and the view setup still runs so
            // the screen is not left blank.
            public void onCallback(Exception e) {

                gotoInitViews();
            }
        });
    }

    private void gotoInitViews() {

        // FLAG_SECURE blocks screenshots and screen recording of this window. It is applied only
        // when the config requires it and the user has not logged out.
        if (WeaverApplication.config != null && WeaverApplication.config.and_no_screenshot && !WeaverApplication.mPref.getBoolean("isLogOut", false)) {

            this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE,
                    WindowManager.LayoutParams.FLAG_SECURE);
        }

        PushManager.getInstance().cleanPush(this);

        RelativeLayout ab = (RelativeLayout) findViewById(R.id.splash_root);
        wv_webview = (WebView) findViewById(R.id.wv_webview);

        // Records the top offset of the content view in Constants.TopBarHeight.
        Constants.TopBarHeight = getWindow().findViewById(android.R.id.content).getTop();
        LinearLayout register_content = (LinearLayout) findViewById(R.id.register_content);
        register_content.setVisibility(View.GONE);
        wv_webview.setVisibility(View.GONE);
        updateView();
    }

    /**
     * Request code 100 is the storage and phone-state request, and 101 the camera request before
     * face verification. Request 100 always ends in afterPermissonWork, whereas 101 either starts
     * face verification or logs out.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {

        if (requestCode == 100) {

            // The QbSdk web engine is initialized after the permission answer, with downloading
            // over mobile data allowed.
            QbSdk.PreInitCallback cb = new QbSdk.PreInitCallback() {
                @Override
                public void onViewInitFinished(boolean arg0) {
                    LogUtils.showErrorLog("renh", "wel_onViewInitFinished is " + arg0);
                }

                @Override
                public void onCoreInitFinished() {
                }
            };
            // 设置允许移动网络下进行内核下载
            QbSdk.setDownloadWithoutWifi(true);
            // x5内核初始化接口
            QbSdk.initX5Environment(this, cb);

            boolean isHasShow = false;
            for(int i = 0;i < grantResults.length;i ++){
                String permiussion = permissions[i];
                if(Manifest.permission.READ_EXTERNAL_STORAGE.equals(permiussion)||Manifest.permission.WRITE_EXTERNAL_STORAGE.equals(permiussion)||Manifest.permission.READ_PHONE_STATE.equals(permiussion)){
                    if(grantResults[i] != PackageManager.PERMISSION_GRANTED){
                        // Denied permissions are reported only when isNeedRemind says a day has
                        // passed since the last reminder. Otherwise the denial is silent and
                        // startup continues.
                        if(isNeedRemind()) {
                            if (!controlEnterApp) {
                                android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(this);
                                builder.setTitle(LanguageUtil.getText(this, "tip"));
                                builder.setCancelable(false);
                                if (Manifest.permission.READ_PHONE_STATE.equals(permiussion)) {
                                    builder.setMessage(String.format(LanguageUtil.getText(this, "no_phone_state1"), LanguageUtil.getText(this, "app_name"), LanguageUtil.getText(this, "app_name")));
                                } else {
                                    builder.setMessage(String.format(LanguageUtil.getText(this, "no_file_premission1"), LanguageUtil.getText(this, "app_name"), LanguageUtil.getText(this, "app_name")));
                                }
                                builder.setPositiveButton(
                                        LanguageUtil.getText(this, "sure"),
                                        new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                // The reminder time is committed synchronously
                                                // before System.exit, so the next launch waits a
                                                // full day before asking again.
                                                WeaverApplication.mPref.edit()
                                                        .putLong("KEY_START_REMIND_PERMISSION",
                                                                System.currentTimeMillis())
                                                        .commit();
                                                System.exit(0);
                                            }
                                        });
                                builder.create();
                                builder.show();
                                return;
                            } else {
                                // isHasShow limits the warning to one toast even when several
                                // permissions were denied.
                                if (!isHasShow) {
                                    ActivityUtil.DisplayToast(this, getString(R.string.no_permiss_tip));
                                    isHasShow = true;
                                }
                            }
                        }
                    }
                }
            }

            if (isLogined) {
                isOnCreate = true;
            }
            afterPermissonWork();
        }else  if (requestCode == 101 && grantResults != null && grantResults.length > 0){
            //拉起人脸验证
            for(int i = 0;i < grantResults.length;i ++){
                String permiussion = permissions[i];
                // A denied camera permission makes face verification impossible. The pending push
                // action is dropped, the user is logged out and the activity finishes.
                if(Manifest.permission.CAMERA.equals(permiussion)){
                    if(grantResults[i] != PackageManager.PERMISSION_GRANTED){
                        ActivityUtil.DisplayToast(this, LanguageUtil.getText(this, "face_phone_permiss"));
                        PushActionManager.getInstance().clearAction();
                        logOUt();
                        finish();
                        return;
                    }
                }
            }
            // When WeaverUtil.showDevelopTipDialog returns true, face login is switched off for
            // this server and user, a notice is shown, and the login path opens instead of
            // verification.
            if(WeaverUtil.showDevelopTipDialog(this)){
                WeaverApplication.mPref.edit()
                        .putBoolean(
                                ActivityUtil.getServerAndUserString()
                                        + "isOpenFace",
                                false).commit();
                Toast.makeText(this,LanguageUtil.getText(this,"development_tip"),Toast.LENGTH_LONG).show();
                openLoginActivity();
                return;
            }
            ActivityUtil.openFaceVertify(this,3210,null,0,0);
        }
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    /**
     * Returns true when no reminder was ever recorded or at least 86,400,000 ms have passed. For
     * example, a reminder 10 hours ago gives 36,000,000 ms and no reminder, while one 25 hours ago
     * reminds again.
     */
    boolean isNeedRemind(){
        long lastRemindTime = WeaverApplication.mPref.getLong("KEY_START_REMIND_PERMISSION", 0);
        long curren = System.currentTimeMillis();
        return lastRemindTime == 0 || (curren - lastRemindTime) >= mRemindTime;
    }

    /**
     * Returns true when file and phone-state access is already available. Otherwise it starts a
     * request and returns false, and the request's own callback or button continues startup
     * through afterPermissonWork.
     */
    @RequiresApi(api = Build.VERSION_CODES.M)
    private boolean hasFilePression(){
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if(android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.R){
                // On API 30 (R) and above the all-files-access settings screen is opened. Its
                // return arrives in onActivityResult as request code 108.
                if (!Environment.isExternalStorageManager()) {
                    Intent intent = new Intent(Settings.ACTION_MANAGE_APP_ALL_FILES_ACCESS_PERMISSION);
                    intent.setData(Uri.parse("package:" + getPackageName()));
                    startActivityForResult(intent, 108);
                    return false;
                }
                return true;
            }
            String[] permissons;
            if(android.os.Build.VERSION.SDK_INT >= 29) {
                permissons= new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE
                        , Manifest.permission.READ_PHONE_STATE};
            }else{
                permissons = new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE
                        , Manifest.permission.READ_PHONE_STATE};
            }
            // Only permissions not yet granted are requested; when all are granted the method
            // returns true without a dialog.
            List<String> persionList = new ArrayList<>();
            for (String persion : permissons) {
                if (checkSelfPermission(persion) != PackageManager.PERMISSION_GRANTED) {
                    persionList.add(persion);
                }
            }
            if (!persionList.isEmpty()) {
                // The explanation dialog appears at most once a day. Both buttons record the time;
                // the positive one requests the missing permissions (code 100) and the negative
                // one continues without them.
                if(isNeedRemind()) {
                    AlertDialog builder = new AlertDialog(this).builder();
                    builder.setTitle(getString(R.string.tip));
                    builder.setMsg(getString(R.string.persion_content_tip));
                    builder.setPositiveButton(getString(R.string.settings_mobile), new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            WeaverApplication.mPref.edit()
                                    .putLong("KEY_START_REMIND_PERMISSION",
                                            System.currentTimeMillis())
                                    .commit();
                            requestPermissions(persionList.toArray(new String[persionList.size()]), 100);
                        }
                    });
                    builder.setNegativeButton(getString(R.string.cancel), new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            WeaverApplication.mPref.edit()
                                    .putLong("KEY_START_REMIND_PERMISSION",
                                            System.currentTimeMillis())
                                    .commit();
                            ActivityUtil.DisplayToast(WelcomeActivity.this, getString(R.string.no_permiss_tip));
                            afterPermissonWork();
                        }
                    });
                    builder.setCancelable(false);
                    builder.show();
                }else{
                    ActivityUtil.DisplayToast(WelcomeActivity.this, getString(R.string.no_permiss_tip));
                    afterPermissonWork();
                }
                return false;
            }
        }
        return true;
    }

    private boolean isTopVPN;
    private boolean isSxfVpn;

    /**
     * Reads which VPN the user configured; the SFUemSDK flag is the isusevpn preference. With
     * either VPN enabled the VPN login runs first; otherwise the next screen is chosen directly by
     * openOperation.
     */
    private void afterPermissonWork() {
        isTopVPN = WeaverApplication.mPref
                .getBoolean(TopVPNLoginActivity.TopVPNInfo.IS_TOP_VPN.getValue(), false);
        isSxfVpn = WeaverApplication.mPref.getBoolean("isusevpn", false);
        if (isTopVPN || isSxfVpn) {
            this.operateVPN();
        } else {
            openOperation();
        }
    }

    /**
     * Validates a server and stores its settings before opening the next screen. An empty server,
     * or a non-empty e6toe7 extra in the intent, goes straight to ServerActivity. Otherwise
     * getsetting is fetched in the background and parsed into WeaverApplication.config, then
     * login, SSO or register is chosen on success, or ServerActivity with a toast on failure.
     */
    private void initServer(final String server, final boolean islogin) {
        String e6toe7Server = null;
        if(intent != null){
            e6toe7Server = intent.getStringExtra(E6TOE7SERVER);
        }
        if (StringUtil.isEmpty(server) || !TextUtils.isEmpty(e6toe7Server)) {
            Intent i = new Intent(this, ServerActivity.class);
            i.putExtra(E6TOE7SERVER, e6toe7Server);
            startActivity(i);
            finish();
            return;
        }
        EMobileTask.doAsync(this, null, LanguageUtil.getText(this,"vertify_server"), new Callable<Boolean>() {
            public Boolean call() throws Exception {
                NetVertifyUtil.sendAllUpdDataWithNoThread(WelcomeActivity.this,1000);
                String deviceType = "1";
                // deviceType is "1" for a phone and "2" for a tablet.
                if (ActivityUtil.isTabletDevice(WelcomeActivity.this)) {
                    deviceType = "2";
                }
                WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
                Point realSize = new Point();
                wm.getDefaultDisplay().getRealSize(realSize);

                DisplayMetrics metrics = getResources().getDisplayMetrics();
                int widthPixels = metrics.widthPixels;
                int heightPixels = metrics.heightPixels;
                int densityDpi = metrics.densityDpi;

                // Physical diagonal in inches, from the real display size and the per-axis dpi.
                // For example 1080 × 2400 pixels at 400 dpi is 2.7 by 6.0 inches, giving sqrt(7.29
                // + 36) ≈ 6.58.
                double diagonalWidthInches_real = Math.sqrt(Math.pow(realSize.x / metrics.xdpi, 2) + Math.pow(realSize.y / metrics.ydpi, 2));
                String url = server + "/passport/getsetting?em_client_type=3&device_type=" + deviceType + "&device_width=" + widthPixels + "&device_height=" + heightPixels+ "&device_size=" + diagonalWidthInches_real;
                JSONObject jsonObject = OkHttpHelper.getInstance(WelcomeActivity.this).getAndGetJson(url);
                String errcode = ActivityUtil.getDataFromJson(jsonObject, "errcode");
                // Any errcode other than "0", including a missing one, throws
                // ServerMessageException. That sends control to the error callback, which shows
                // the message and opens ServerActivity.
                if (!"0".equals(errcode)) {
                    String errmsg = ActivityUtil.getDataFromJson(jsonObject, "errmsg");
                    throw new ServerMessageException(errmsg + ":" + errcode);
                }
                // The server address is stored only after the server answered with errcode "0", so
                // a failed check keeps the previous address.
                WeaverApplication.application.setServerAddress(server);
                WeaverApplication.config.enable_register = "1".equals(ActivityUtil.getDataFromJson(jsonObject,
                        "enable_register"));

                // 控制找回密码是否显示
                String enable_retrieve = ActivityUtil.getDataFromJson(jsonObject, "enable_retrieve");
                WeaverApplication.config.enable_retrieve = "1".equals(enable_retrieve);

                // 设置找回密码页面type
                String custom_retrieve_page = ActivityUtil.getDataFromJson(jsonObject, "custom_retrieve_page");
                WeaverApplication.config.custom_retrieve_page = custom_retrieve_page;

                // 控制登录验证码是否显示
                String enable_login_captcha = ActivityUtil.getDataFromJson(jsonObject, "enable_login_captcha");
                WeaverApplication.config.enable_login_captcha = "1".equals(enable_login_captcha);
                // 控制注册验证码是否显示
                String enable_register_captcha = ActivityUtil.getDataFromJson(jsonObject, "enable_register_captcha");
                WeaverApplication.config.enable_register_captcha = "1".equals(enable_register_captcha);
                // 控制短信验证码是否显示
                String enable_sms_captcha = ActivityUtil.getDataFromJson(jsonObject, "enable_sms_captcha");
                WeaverApplication.config.enable_sms_captcha = "1".equals(enable_sms_captcha);
                // 控制修改信息是否显示
                String enable_update_baseinfo = ActivityUtil.getDataFromJson(jsonObject, "enable_update_baseinfo");
                WeaverApplication.config.enable_update_baseinfo = "1".equals(enable_update_baseinfo);
                // 控制修改密码是否显示
                String enable_update_password = ActivityUtil.getDataFromJson(jsonObject, "enable_update_password");
                WeaverApplication.config.enable_update_password = "1".equals(enable_update_password);
                // 通讯录同步
                WeaverApplication.config.enable_sync = "1".equals(ActivityUtil.getDataFromJson(jsonObject, "enable_sync"));
                WeaverApplication.config.sync_url = ActivityUtil.getDataFromJson(jsonObject, "sync_url");

                // Most switches live in config_info and are true only for the string "1". Missing
                // keys therefore turn features off, and each run overwrites the values stored from
                // the previous run.
                JSONObject config_info = ActivityUtil.getJSONFromJson(jsonObject, "config_info");
                WeaverApplication.config.and_root_check = "1".equals(ActivityUtil.getDataFromJson(config_info,
                        "and_root_check"));
                WeaverApplication.config.block_image_text = ActivityUtil.getDataFromJson(config_info,
                        "block_image_text");
                WeaverApplication.config.block_image_url = ActivityUtil.getDataFromJson(config_info,
                        "block_image_url");
                WeaverApplication.config.manager_enable_revoke_msg = "1"
                        .equals(ActivityUtil.getDataFromJson(config_info, "pc_group_can_recall_all_message"));
                WeaverApplication.config.file_assistant = ActivityUtil.getDataFromJson(config_info, "file_assistant");

                WeaverApplication.config.msg_auto_search = "1".equals(ActivityUtil.getDataFromJson(config_info,
                        "msg_auto_search"));
                WeaverApplication.config.msg_file_allow_exts = ActivityUtil.getDataFromJson(config_info,
                        "msg_file_allow_exts");
                WeaverApplication.config.msg_group_atall = "1".equals(ActivityUtil.getDataFromJson(config_info,
                        "msg_group_atall"));
                WeaverApplication.config.msg_dont_disturb = "1".equals(ActivityUtil.getDataFromJson(config_info, "msg_dont_disturb"));
                WeaverApplication.config.msg_list_group = "1".equals(ActivityUtil.getDataFromJson(config_info, "msg_list_group"));
                WeaverApplication.config.app_chat_report_link = ActivityUtil.getDataFromJson(config_info, "app_chat_report_link");
                WeaverApplication.config.shieldSavePic = "1".equals(ActivityUtil.getDataFromJson(config_info,
                        "shieldSavePic"));

                WeaverApplication.config.and_h5_method_support = ActivityUtil.getDataFromJson(config_info,
                        "and_h5_method_support");
                WeaverApplication.config.recordNum = ActivityUtil.getDataFromJson(config_info, ActivityUtil.getLable(WelcomeActivity.this) + "-RecordNum");
                WeaverApplication.config.cid = ActivityUtil.getDataFromJson(config_info, "cid");
                WeaverApplication.config.client_PrivateChat_HiddenName = "1".equals(ActivityUtil.getDataFromJson(config_info, "client_PrivateChat_HiddenName"));
                WeaverApplication.config.and_force_update = "1".equals(ActivityUtil.getDataFromJson(config_info,
                        "and_force_update"));//使用更新相关参数

                WeaverApplication.config.show_wechat_fileshare = "1".equals(ActivityUtil.getDataFromJson(config_info,
                        "show_wechat_fileshare"));
                WeaverApplication.config.block_voip_video = "1".equals(ActivityUtil.getDataFromJson(config_info,
                        "block_voip_video"));
                WeaverApplication.config.isShowNotificationSetting = "1".equals(ActivityUtil.getDataFromJson(config_info,
                        "isShowNotificationSetting"));

                WeaverApplication.config.personCard_openFollow = "1".equals(ActivityUtil.getDataFromJson(config_info,
                        "personCard_openFollow"));
                WeaverApplication.config.enable_comm_contacts = "1".equals(ActivityUtil.getDataFromJson(config_info, "enable_comm_contacts"));
                Constants.client_log_report_flag = "1".equals(ActivityUtil.getDataFromJson(config_info, "client_log_report_flag"));
                WeaverApplication.config.enable_transfer_task = "1".equals(ActivityUtil.getDataFromJson(config_info, "enable_transfer_task"));

                WeaverApplication.config.showLogoutInMyFragment = "1".equals(ActivityUtil.getDataFromJson(config_info,
                        "showLogoutInMyFragment"));
                Constants.online_state = "1".equals(ActivityUtil.getDataFromJson(config_info, "online_state"));

                WeaverApplication.config.jsapiMoreLocation = "1".equals(ActivityUtil.getDataFromJson(config_info,
                        "jsapiMoreLocation"));

                WeaverApplication.config.wellsign_bigFile_length = ActivityUtil.getDataFromJson(config_info,
                        "wellsign_bigFile_length");

                WeaverApplication.config.iappSignIP = ActivityUtil.getDataFromJson(config_info,
                        "iappSignIP");

                WeaverApplication.config.video_thumbnail = "1".equals(ActivityUtil.getDataFromJson(config_info, "video_thumbnail"));
                WeaverApplication.config.video_play_online = "1".equals(ActivityUtil.getDataFromJson(config_info, "video_play_online"));

                WeaverApplication.config.openTOPSECVPNLogin = "1".equals(ActivityUtil.getDataFromJson(config_info, "openTOPSECVPNLogin"));
                WeaverApplication.config.desAccessToken = "1".equals(ActivityUtil.getDataFromJson(config_info, "desAccessToken"));
                WeaverApplication.config.noAutoShowUpdateDialog = "1".equals(ActivityUtil.getDataFromJson(config_info, "noAutoShowUpdateDialog"));
                WeaverApplication.config.hideAboutPage = "1".equals(ActivityUtil.getDataFromJson(config_info, "hideAboutPage"));
                WeaverApplication.config.is_open_development = "1".equals(ActivityUtil.getDataFromJson(config_info, "is_open_development"));
                WeaverApplication.config.is_open_simulator_check = "1".equals(ActivityUtil.getDataFromJson(config_info, "is_open_simulator_check"));

                WeaverApplication.config.openMessageOfficeFileByWPSPro = "1".equals(ActivityUtil.getDataFromJson(config_info, "openMessageOfficeFileByWPSPro"));

                WeaverApplication.config.open_qys_threshold = ActivityUtil.getDataFromJson(config_info, "open_qys_threshold");
                WeaverApplication.config.qys_domain = ActivityUtil.getDataFromJson(config_info, "qys_domain");
                WeaverApplication.config.is_open_Anti_hijacking = "1".equals(ActivityUtil.getDataFromJson(config_info, "is_open_Anti_hijacking"));

                //一键登录
                JSONObject clicklogin_object = ActivityUtil.getJSONFromJson(jsonObject, "clicklogin_info");
                WeaverApplication.config.popout = "1".equals(ActivityUtil.getDataFromJson(clicklogin_object, "popout"));
                WeaverApplication.config.enable = "1".equals(ActivityUtil.getDataFromJson(clicklogin_object, "enable"));
                WeaverApplication.config.quick_login_appid = ActivityUtil.getDataFromJson(clicklogin_object, "appid");
                WeaverApplication.config.quick_login_appkey = ActivityUtil.getDataFromJson(clicklogin_object, "appkey");
                WeaverApplication.config.opentype = ActivityUtil.getDataFromJson(clicklogin_object, "opentype");

                // Encryption keys come from h5_publickey and are saved to the encryptData file. If
                // the object is missing or anything here throws, all four OkHttpHelper key fields
                // are set to null and the file keeps its previous content.
                try{
                    JSONObject encryptdata = jsonObject.getJSONObject("h5_publickey");
                    OkHttpHelper.key_encrypt = ActivityUtil.getDataFromJson(encryptdata, "key_encrypt");
                    OkHttpHelper.data_encrypt = ActivityUtil.getDataFromJson(encryptdata, "data_encrypt");
                    OkHttpHelper.rsa_publickey = ActivityUtil.getDataFromJson(encryptdata, "rsa_publickey");
                    OkHttpHelper.sm2_publickey = ActivityUtil.getDataFromJson(encryptdata, "sm2_publickey");
                    if (WeaverApplication.encryptData == null) {
                        WeaverApplication.encryptData = new EncryptData();
                    }
                    WeaverApplication.encryptData.key_encrypt = OkHttpHelper.key_encrypt;
                    WeaverApplication.encryptData.data_encrypt = OkHttpHelper.data_encrypt;
                    WeaverApplication.encryptData.rsa_publickey = OkHttpHelper.rsa_publickey;
                    WeaverApplication.encryptData.sm2_publickey = OkHttpHelper.sm2_publickey;
                    ObjectToFile.writeObject(WelcomeActivity.this, WeaverApplication.encryptData, "encryptData", null);
                }catch (Exception e){
                    e.printStackTrace();
                    OkHttpHelper.key_encrypt = null;
                    OkHttpHelper.data_encrypt = null;
                    OkHttpHelper.rsa_publickey = null;
                    OkHttpHelper.sm2_publickey = null;
                }
                // Auto-registration is enabled for either "1" or "2"; any other value disables it.
                String autogiration = ActivityUtil.getDataFromJson(config_info, "enable_autogiration");
                if ("1".equals(autogiration) || "2".equals(autogiration)) {
                    WeaverApplication.config.enable_autogiration = true;
                } else {
                    WeaverApplication.config.enable_autogiration = false;
                }
                WeaverApplication.config.block_image_text = ActivityUtil.getDataFromJson(config_info, "block_image_text");
                WeaverApplication.config.block_image_url = ActivityUtil.getDataFromJson(config_info, "block_image_url");
                WeaverApplication.config.forbid_virtual = "1".equals(ActivityUtil.getDataFromJson(config_info, "forbid_virtual"));
                WeaverApplication.config.record_may_virtual_android = "1".equals(ActivityUtil.getDataFromJson(config_info, "record_may_virtual_android"));

                WeaverApplication.config.face_pos_yaw = "1".equals(ActivityUtil.getDataFromJson(config_info, "face_pos_yaw"));
                WeaverApplication.config.authenticatorCertType = "1".equals(ActivityUtil.getDataFromJson(config_info, "authenticatorCertType"));
                WeaverApplication.config.face_random = "1".equals(ActivityUtil.getDataFromJson(config_info, "face_random"));
                WeaverApplication.config.face_actions_android = ActivityUtil.getDataFromJson(config_info, "face_actions_android");
                WeaverApplication.config.useOldUseAgent = "1".equals(ActivityUtil.getDataFromJson(config_info, "useOldUseAgent"));
                WeaverApplication.config.androidCustomUserAgent = ActivityUtil.getDataFromJson(config_info, "androidCustomUserAgent");
                WeaverApplication.config.app_gesture_default = "1".equals(ActivityUtil.getDataFromJson(config_info, "app_gesture_default"));

                WeaverApplication.config.ifHideChangeAccount = "1".equals(ActivityUtil.getDataFromJson(config_info, "ifHideChangeAccount"));
                WeaverApplication.config.app_call_btn_mode_open = "2".equals(ActivityUtil.getDataFromJson(config_info, "app_call_btn_mode"));
                WeaverApplication.config.app_call_dial_disable = "1".equals(ActivityUtil.getDataFromJson(config_info, "app_call_dial_disable"));
                WeaverApplication.config.is_mobile_pad_online = "1".equals(ActivityUtil.getDataFromJson(config_info, "is_mobile_pad_online"));
                WeaverApplication.config.video_count_limit = ActivityUtil.getIntFromJsonByMeeting(config_info, "video_count_limit", 16);//视频会议连接数限制
                //腾讯云指纹识别
                WeaverApplication.config.isUseTecentFingerPrint = "2".equals(ActivityUtil.getDataFromJson(config_info, "finger_status"));
                WeaverApplication.config.isUseSystemFingerPrint = "1".equals(ActivityUtil.getDataFromJson(config_info, "finger_status"));
                // finger_status "2" selects one fingerprint mode and "1" the other, so at most one
                // flag is true. When the selected mode's per-user opt-in preference is set, it is
                // reset to false.
                if (WeaverApplication.config.isUseTecentFingerPrint && WeaverApplication.mPref.getBoolean(ActivityUtil.getServerAndUserString()
                        + "isOpenNewFinger", false))
                    WeaverApplication.mPref.edit().putBoolean(ActivityUtil.getServerAndUserString()
                            + "isOpenNewFinger", false).commit();

                if (WeaverApplication.config.isUseSystemFingerPrint && WeaverApplication.mPref.getBoolean(ActivityUtil.getServerAndUserString()
                        + "isOpenFinger", false))
                    WeaverApplication.mPref.edit().putBoolean(ActivityUtil.getServerAndUserString()
                            + "isOpenFinger", false).commit();

                LogUtils.showErrorLog("tecent_soter", "welcomeactivity===" + WeaverApplication.mPref.getBoolean(ActivityUtil.getServerAndUserString()
                        + "isOpenFinger", false));
                //随机键盘
                WeaverApplication.config.isRandomKeyBoard = "1".equals(ActivityUtil.getDataFromJson(config_info, "isRandomKeyBoard"));

                WeaverApplication.config.isUseKuangShi = "1".equals(ActivityUtil.getDataFromJson(config_info, "isUseKuangShi"));

                WeaverApplication.config.proxyControl = ActivityUtil.getDataFromJson(config_info, "proxyControl");

                //调用系统分享
                WeaverApplication.config.enable_external_share_list = "1".equals(ActivityUtil.getDataFromJson(config_info, "enable_external_share_list"));

                // 截屏设置
                WeaverApplication.config.and_no_screenshot = "1".equals(ActivityUtil.getDataFromJson(config_info, "and_no_screenshot"));

                // 在微信里创建群
                WeaverApplication.config.create_wx_group = "1".equals(ActivityUtil.getDataFromJson(config_info, "create_wx_group"));

                // 选照片只允许单个
                WeaverApplication.config.chooseImage_onlyone = "1".equals(ActivityUtil.getDataFromJson(config_info, "chooseImage_onlyone"));

                WeaverApplication.config.and_safe_tips = "1".equals(ActivityUtil.getDataFromJson(config_info, "and_safe_tips"));

                //隐藏系统状态栏功能扩展
                WeaverApplication.config.jsapi_hiddenSystemBar_expand = "1".equals(ActivityUtil.getDataFromJson(config_info, "jsapi_hiddenSystemBar_expand"));

                WeaverApplication.config.camera_location_watermark = "1".equals(ActivityUtil.getDataFromJson(config_info, "camera_location_watermark"));

                //会话界面打开方式--使用数科ofd
                WeaverApplication.config.openOfdByShuKe = "1".equals(ActivityUtil.getDataFromJson(config_info, "openOfdByShuKe"));
                //会话界面打开方式--使用福昕ofd
                WeaverApplication.config.openOfdByFuxin = "2".equals(ActivityUtil.getDataFromJson(config_info, "openOfdByShuKe"));
                //会话界面打开方式--使用个人版WPS
                WeaverApplication.config.openOfdByPersonWps = "3".equals(ActivityUtil.getDataFromJson(config_info, "openOfdByShuKe"));

                WeaverApplication.config.msgSerachPermissControl = "1".equals(ActivityUtil.getDataFromJson(config_info, "msgSerachPermissControl"));

                WeaverApplication.config.hide_about_logo = "1".equals(ActivityUtil.getDataFromJson(config_info, "hide_about_logo"));

                WeaverApplication.config.android_SSLcertificates = "1".equals(ActivityUtil.getDataFromJson(config_info, "android_SSLcertificates"));

                WeaverApplication.config.android_face_biopsy = "1".equals(ActivityUtil.getDataFromJson(config_info, "android_face_biopsy"));

                WeaverApplication.config.im_camera_to_gallery = "1".equals(ActivityUtil.getDataFromJson(config_info, "im_camera_to_gallery"));

                // 保存Cookie作用域，并加密保存该作用域下的Cookie
                if (!TextUtils.isEmpty(ActivityUtil.getDataFromJson(config_info, "set_cookie_domain"))) {
                    // When a cookie domain is given, it is saved per server and user. The WebView
                    // cookies for that domain are encrypted into the emcks preferences, which are
                    // cleared first, so only the latest entry is kept.
                    WeaverApplication.mPref.edit().putString(ActivityUtil.getServerAndUserString() + "_server_coo_domain", ActivityUtil.getDataFromJson(config_info, "set_cookie_domain")).commit();
                    String cookieAll = CookieManager.getInstance().getCookie(ActivityUtil.getDataFromJson(config_info, "set_cookie_domain"));
                    if (!TextUtils.isEmpty(cookieAll)) {
                        String encrypedCookies = EmobileSK.encryptEmobileSK("CHANGEME", cookieAll);
                        SharedPreferences prefs_ServerCookies = getSharedPreferences("emcks", Context.MODE_PRIVATE);
                        prefs_ServerCookies.edit().clear().commit();
                        prefs_ServerCookies.edit().putString(ActivityUtil.getServerAndUserString() + "_long_" + "server" + "_coo", encrypedCookies).commit();
                    }
                }

                // privacyInfo is built only when the response has privacy_info, and login_default
                // is always set to "0" regardless of the server.
                if(jsonObject.has("privacy_info")){
                    privacyInfo = new  PrivacyInfo();

                    JSONObject privacy_info = ActivityUtil.getJSONFromJson(jsonObject,"privacy_info");
                    privacyInfo.login_txt = ActivityUtil.getDataFromJson(privacy_info,"login_txt");
                    privacyInfo.login_link = ActivityUtil.getDataFromJson(privacy_info,"login_link");
                    privacyInfo.enable_login = ActivityUtil.getDataFromJson(privacy_info,"enable_login");
                    privacyInfo.login_color = ActivityUtil.getDataFromJson(privacy_info,"login_color");

                    privacyInfo.about_txt = ActivityUtil.getDataFromJson(privacy_info,"about_txt");
                    privacyInfo.enable_about = ActivityUtil.getDataFromJson(privacy_info,"enable_about");


                    privacyInfo.login_check = ActivityUtil.getDataFromJson(privacy_info,"login_check");
                    privacyInfo.login_default = "0";
                    privacyInfo.login_tips = ActivityUtil.getDataFromJson(privacy_info,"login_tips");

                    privacyInfo.about_link = ActivityUtil.getDataFromJson(privacy_info,"about_link");

                }

                JSONArray langlist_array = ActivityUtil.getArrDataFromJson(jsonObject, "langlist");
                // Multi-language is enabled only for a non-empty langlist. The result also goes to
                // LoginActivity as isOpenMultiLanguage.
                if (langlist_array == null || langlist_array.length() <= 0) {
                    WeaverApplication.config.enable_multiLanguage = false;
                    isOpenMultiLanguage = false;
                } else {
                    WeaverApplication.config.enable_multiLanguage = true;
                    isOpenMultiLanguage = true;
                }

                LogUtils.showErrorLog("111",jsonObject.toString());

                // The whole response is also parsed into SettingInfo with Gson. The welcome screen
                // and the success callback read from this object.
                WeaverApplication.settingInfo = new Gson().fromJson(jsonObject.toString(),SettingInfo.class);

                // Config is written to the file last. A failure earlier in this task can leave the
                // in-memory config partly updated while the saved file stays as before.
                ObjectToFile.writeObject(WelcomeActivity.this, WeaverApplication.config, "config", null);
                return true;
            }
        }, new Callback<Boolean>() {
            public void onCallback(Boolean arg0) {

                PictureUrlUtil.saveSettingAndDownPic(WelcomeActivity.this);

                // With root checking enabled, a rooted device gets a warning and the activity
                // finishes after 2000 ms. The return skips opening any next screen.
                if (WeaverApplication.config != null && WeaverApplication.config.and_root_check) {
                    boolean isrooted = new Root().isDeviceRooted();
                    if (isrooted) {
                        android.app.AlertDialog.Builder dialog = new android.app.AlertDialog.Builder(WelcomeActivity.this);
                        dialog.setTitle(WelcomeActivity.this.getResources().getString(R.string.prompt));
                        dialog.setMessage(getString(R.string.mobile_rooted));
                        dialog.setPositiveButton(WelcomeActivity.this.getString(R.string.sure), null);
                        dialog.show();
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                finish();
                            }
                        }, 2000);
                        return;
                    }
                }
                // For a login, the SSO values decide the target. Without ssokey and aCode it is a
                // custom login page or LoginActivity; with aCode it is an SSO call on aCode +
                // "jingwutong"; otherwise an SSO call on ssokey. A non-login call opens
                // RegisterActivity.
                if (islogin) {
                    WeaverApplication.application.setServerAddress(server);
                    if (!StringUtil.isNotEmpty(ssokey) && !StringUtil.isNotEmpty(aCode)) {
                        if (SsoLoginUtil.isHasCustomLoginPage()) {
                            if (StringUtil.isNotEmpty(identity)) {
                                ServerActivity.startActivity(WelcomeActivity.this);
                            } else {
                                SsoLoginUtil.goToSsoLogin(WelcomeActivity.this);
                            }
                        } else {
                            Intent i = new Intent(WelcomeActivity.this,
                                    LoginActivity.class);
                            i.putExtra("server", server);
                            i.putExtra("isOpenMultiLanguage", isOpenMultiLanguage);
                            // Settings were just fetched, so LoginActivity is told not to request
                            // them again.
                            i.putExtra("shouldRequestServerSetting", false);
                            i.putExtra("privacyInfo", privacyInfo);
                            if (isDanDianLogin) {
                                i.putExtra("isDanDianLogin", isDanDianLogin);
                                i.putExtra("loginid", loginid);
                                i.putExtra("timestamp", timestamp);
                                i.putExtra("loginTokenFromThird", loginTokenFromThird);
                            }

                            if (isformbrower) {
                                i.putExtra("share_form_brower", formBrowerBundle);
                            }

                            startActivity(i);
                        }
                    } else if (StringUtil.isNotEmpty(aCode)) {
                        // SSO
                        SsoLoginUtil.SsoLoginJSMethod("", aCode + "jingwutong", WelcomeActivity.this,1,linkurl);
                    } else {
                        // SSO
                        SsoLoginUtil.SsoLoginJSMethod("", ssokey, WelcomeActivity.this,1,linkurl);
                    }
                } else {
                    RegisterActivity.enter(WelcomeActivity.this, 0, server);
                }
                // Whichever screen was opened, this activity closes so the next screen becomes the
                // task's top screen.
                finish();
            }
        }, new Callback<Exception>() {
            // Any failure, including a non-zero errcode, shows the error and sends the user to
            // ServerActivity to choose or fix the server, passing on a browser share.
            public void onCallback(Exception e) {
                ExceptionWorkAndToast.ExceptionToast(WelcomeActivity.this, e);
                Intent i = new Intent(WelcomeActivity.this, ServerActivity.class);

                if (isformbrower) {
                    i.putExtra("share_form_brower", formBrowerBundle);
                }

                startActivity(i);
                finish();
            }
        }, false, true);
    }

    /**
     * Uses the stored server address. When that is empty it falls back to a fixed default address
     * plus "/emp" (the literal is non-empty, so the fallback always applies), then validates it
     * through initServer as a login.
     */
    private void openLoginActivity(){
        String server = WeaverApplication.application.getServerAddress();
        if(StringUtil.isEmpty(server) && !TextUtils.isEmpty("http://203.0.113.10:8787")){
            server = "http://203.0.113.10:8787" + "/emp";
        }
        initServer(server, true);
    }

    public String vpnIP;
    public String vpnusername;
    public String vpnpassword;
    public void dologin(View view) {

    }

    public void doregister(View view) {

    }

    /**
     * Chooses the screen after the VPN step. A logged-in user gets face verification or
     * MainActivity, or SSO when aCode is set; a logged-out user gets a VPN login screen,
     * third-party login or the normal login path.
     */
    private void openOperation() {

        if (isLogined) {
            PatternLockUtils.setReLoginSymb(true);
            // Face verification runs when the user turned on face login for this server and
            // account, or when the config demands it. The result comes back as request code 3210.
            if (WeaverApplication.mPref.getBoolean(ActivityUtil.getServerAndUserString()
                    + "isOpenFace", false) || WeaverApplication.config.face_awake) {
                if (WeaverUtil.showDevelopTipDialog(this)) {
                    WeaverApplication.mPref.edit()
                            .putBoolean(
                                    ActivityUtil.getServerAndUserString()
                                            + "isOpenFace", false)
                            .commit();
                    Toast.makeText(this,
                            LanguageUtil.getText(this, "development_tip"), Toast.LENGTH_LONG).show();
                    openLoginActivity();
                    return;
                }
                ActivityUtil.openFaceVertify(this, 3210, null, 0, 0);
            } else {
                // A launchParam code sends even a logged-in user through initServer so the SSO
                // call can run.
                if (StringUtil.isNotEmpty(aCode)) {
                    String server = WeaverApplication.application.getServerAddress();
                    if(StringUtil.isEmpty(server) && !TextUtils.isEmpty("http://203.0.113.10:8787")){
                        server = "http://203.0.113.10:8787" + "/emp";
                    }
                    initServer(server, true);
                } else {
                    Intent intent = new Intent(this, MainActivity.class);

                    intent.putExtra("server", WeaverApplication.application.getServerAddress());

                    if (isformbrower) {
                        intent.putExtra("share_form_brower", formBrowerBundle);
                    }
                    startActivity(intent);
                    finish();
                }
            }
        } else {

            boolean sUseVpn;
            // The VPN counts as up when TopVPNHelper reports a running logged-in session or the
            // vpnstatus preference is true. afterVPNSuccess sets that preference and
            // afterVPNFailed clears it.
            sUseVpn = TopVPNHelper.topVpnIsRunningAndLogined() || WeaverApplication.mPref.getBoolean("vpnstatus", false);
            // ServerActivity is started before the VPN login screen, so the login screen opens on
            // top and ServerActivity stays underneath for when it closes.
            if(!sUseVpn&& VpnSettingActivity.isUseSxfVPN()){
                ServerActivity.startActivity(this);
                Intent intent = new Intent();
                intent.setClass(this,SanForVPNLoginActivity.class);
                startActivity(intent);
                finish();
            }
            else if (!sUseVpn && VpnSettingActivity.isUseTopVPN()) {
                ServerActivity.startActivity(this);
                TopVPNLoginActivity.startActivity(WelcomeActivity.this,false);
                finish();
            }
            else if(isDanDianLogin){
                // Third-party login validates the server passed by the caller with /emp appended,
                // and the login fields then go to LoginActivity.
                initServer(server + "/emp", true);
            }
            else {
                String serverAdress = WeaverApplication.application.getServerAddress();
                if(StringUtil.isEmpty(serverAdress) && !TextUtils.isEmpty("http://203.0.113.10:8787")){
                    serverAdress = "http://203.0.113.10:8787" + "/emp";
                }
                initServer(serverAdress,true);
            }
        }
    }

    /**
     * Logs into whichever VPN is configured, checking the SFUemSDK path first. That path uses
     * stored credentials and either an automatic ticket or password authentication; the
     * TopVPNHelper path starts configuration, and the rest arrives in its callbacks.
     */
    public void operateVPN() {

        if(isSxfVpn) {
            vpnIP = ActivityUtil.getPreVpnIp();
            vpnusername = WeaverApplication.mPref.getString("vpnusername", "");
            try {

                // A password stored before encryption was added is encrypted once, and the
                // isvpnpassenc flag keeps this from running again. The stored value is then
                // decrypted for use; any failure falls back to the login path.
                if(!WeaverApplication.mPref.getBoolean("isvpnpassenc", false)){
                    WeaverApplication.mPref.edit().putBoolean("isvpnpassenc", true).commit();
                    WeaverApplication.mPref.edit().putString("vpnpassword", ActivityUtil.getEncString(WeaverApplication.mPref.getString("vpnpassword", ""))).commit();
                }

                vpnpassword = ActivityUtil.getDesString(WeaverApplication.mPref.getString("vpnpassword", ""));
            } catch (Exception e) {
                e.printStackTrace();
                openLoginActivity();
                return;
            }


            // The listener is registered before any authentication call so that no SFUemSDK result
            // is missed.
            setSanForListener();

            dialog = ActivityUtil.createLoadingDialog(this,
                    LanguageUtil.getText(this, "vpn_login_loading"));
            dialog.show();

            // When startAutoTicket returns true the session is treated as established: the calling
            // thread waits 1500 ms and then continues as a success. Otherwise password
            // authentication starts and its result arrives in onAuthSuccess or onAuthFailed.
            if (SFUemSDK.getInstance().startAutoTicket()) {
                try {
                    Thread.sleep(1500);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                afterVPNSuccess();
            } else {
                startPrimaryAuth();
            }
        }else if(isTopVPN){
            initTopVPN();
            vpnIP = WeaverApplication.mPref.getString(TopVPNLoginActivity.TopVPNInfo.VPN_IP.getValue(), "");
            vpnusername = WeaverApplication.mPref.getString(TopVPNLoginActivity.TopVPNInfo.VPN_USER_NAME.getValue(), "");
            vpnpassword = WeaverApplication.mPref.getString(TopVPNLoginActivity.TopVPNInfo.VPN_PSW.getValue(), "");
            try {
                // Only the configuration request starts here. Success or failure is reported later
                // through the listener set in initTopVPN.
                helper.doConfigurationVPN(vpnIP, vpnusername, vpnpassword, true);
            } catch (Exception e) {
                e.printStackTrace();
                openLoginActivity();
            }
        }


    }

    /**
     * Makes this activity the SFUemSDK auth listener and asks the application to set its logout
     * listener.
     */
    private void setSanForListener() {
        SFUemSDK.getInstance().setAuthResultListener(this);
        WeaverApplication.application.setGarsadexLogoutListener();
    }

    public void startPrimaryAuth() {
        SFUemSDK.getInstance().startPasswordAuth(vpnIP, vpnusername,
                vpnpassword);
    }

    /**
     * The SFUemSDK listener is removed so later results no longer reach this activity. A password
     * changed during the second-factor step is stored encrypted, and vpnstatus is set before
     * openOperation so that method treats the VPN as up.
     */
    public void afterVPNSuccess() {
        if(isSxfVpn) {
            try {
                SFUemSDK.getInstance().setAuthResultListener(null);
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (StringUtil.isNotEmpty(newGarsadexPassword)) {
                vpnpassword = newGarsadexPassword;
                WeaverApplication.mPref.edit().putString("vpnpassword", ActivityUtil.getEncString(vpnpassword)).commit();
                WeaverApplication.mPref.edit().putBoolean("isvpnpassenc", true).commit();
            }
        }
        WeaverApplication.mPref.edit().putBoolean("vpnstatus", true).commit();
        ActivityUtil.DisplayToast(this, LanguageUtil.getText(this,
                "vpn_login_success"));
        closeWaitDialog();
        openOperation();
    }

    /**
     * vpnstatus is cleared and the wait dialog closed before moving to the login path, so
     * openOperation will not treat the VPN as up.
     */
    public void afterVPNFailed(String msg) {
        if(isSxfVpn) {
            try {
                SFUemSDK.getInstance().setAuthResultListener(null);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        WeaverApplication.mPref.edit().putBoolean("vpnstatus", false).commit();
        ActivityUtil.DisplayToast(this, LanguageUtil.getText(this,
                "vpn_login_failure"));
        closeWaitDialog();
        openLoginActivity();
    }

    /**
     * Forwards each raw VPN service result to TopVPNHelper, which turns it into the
     * SimpleOnFinishListener callbacks. Results arriving before initTopVPN has run are dropped.
     */
    @Override
    public void onAcceptExecResultListener(int requestType, int resultCode,
                                           Object object, Object object2) {
        if (helper != null)
            helper.dealAcceptExecResult(requestType, resultCode, object, object2);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * The dialog is built on the first call and reused afterwards; its only button finishes the
     * activity.
     */
    private void alertRemindAndroidApiDialog() {
        if(remindDialog == null) {
            remindDialog = new AlertDialog(this);
            remindDialog.builder();
            remindDialog.setMsg("安卓");
            remindDialog.setTitle(getString(R.string.tip));
            remindDialog.setCancelable(false);
            remindDialog.setPositiveButton(LanguageUtil.getText(this, "sure"), new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                }
            });
        }

        remindDialog.show();
    }

    /**
     * Dialogs and activity changes must run on the UI thread, so the success is posted there
     * before afterVPNSuccess runs.
     */
    @Override
    public void onAuthSuccess(final SFBaseMessage message) {
        // 认证成功回调
        WelcomeActivity.this.runOnUiThread(new Runnable() {

            @Override
            public void run() {
                WelcomeActivity.this.afterVPNSuccess();
            }
        });
    }

    /**
     * Ensures the fallback from automatic ticket login to password authentication happens at most
     * once, so repeated failures do not retry forever.
     */
    private boolean hasStartPrimaryAuth;

    @Override
    public void onAuthFailed(SFBaseMessage message) {
        // 认证失败
        WelcomeActivity.this.runOnUiThread(new Runnable() {

            @Override
            public void run() {
                // The first failure while an automatic ticket is available switches to password
                // authentication. Later failures either show the dedicated dialog for error 2205
                // or end in afterVPNFailed with the SDK's message.
                if (SFUemSDK.getInstance().startAutoTicket()
                        && !hasStartPrimaryAuth) {
                    // 走自动认证的时候 免密不过 走密码认证
                    hasStartPrimaryAuth = true;
                    startPrimaryAuth();
                } else {
                    if ((int) message.mErrCode == 2205) {
                        //启用中国商用密码接入
                        showGarsadexErrorDialog("启用了中国商用密码接入选项，且未升级OP包，请联系深信服公司处理！");
                    } else {
                        afterVPNFailed(message.mErrStr);
                    }

                }
            }
        });
    }

    /**
     * Shows a non-cancelable error with tappable phone and web entries. Its button clears the VPN
     * state, marks the user logged out and returns to ServerActivity.
     */
    private void showGarsadexErrorDialog(String showTxt) {
        android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(this);
        View view = View.inflate(this,R.layout.dialog_sanfor_error,null);
        TextView tv_error_content = view.findViewById(R.id.tv_error_content);

        TextView sanfor_tel = view.findViewById(R.id.sanfor_tel);
        view.findViewById(R.id.sanfor_tel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The phone number is read from the view's text, and the dial intent starts only
                // if some app can handle it.
                Uri uri = Uri.parse("tel:"+sanfor_tel.getText().toString().trim());
                Intent intent = new Intent(Intent.ACTION_DIAL,uri);
                if(ActivityUtil.isExistIntentCanResponse(intent,WelcomeActivity.this)){
                    startActivity(intent);
                }
            }
        });
        TextView sanfor_url = view.findViewById(R.id.sanfor_url);

        view.findViewById(R.id.sanfor_url).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try{
                    Intent intent = new Intent();
                    intent.setAction("android.intent.action.VIEW");
                    Uri content_url = Uri.parse(sanfor_url.getText().toString().trim());   //此为网址
                    intent.setData(content_url);
                    startActivity(intent);
                }catch (Exception e){
                    e.printStackTrace();
                }
            }
        });

        tv_error_content.setText(showTxt);
        builder.setView(view);
        builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {

                try {
                    SFUemSDK.getInstance().setAuthResultListener(null);
                } catch (Exception e) {
                    e.printStackTrace();
                }

                try {
                    LogUtils.writeLog2File("logout/showGarsadexErrorDialog", Log.getStackTraceString(new Throwable()));
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // vpnstatus false and isLogOut true are both committed before leaving. The next
                // launch then does not reuse the VPN session, and hasLogined reports no login.
                WeaverApplication.mPref.edit().putBoolean("vpnstatus", false).commit();
                closeWaitDialog();
                WeaverApplication.mPref.edit().putBoolean("isLogOut", true).commit();
                Intent intent = new Intent(WelcomeActivity.this,ServerActivity.class);
                intent.putExtra("isQutoSanFor",true);
                startActivity(intent);
                finish();
            }
        });
        builder.setCancelable(false);
        builder.create().show();
    }

    /**
     * The SDK asks for another factor. The loading dialog is closed first so it does not cover the
     * new prompt, which showAuthDialog builds on the UI thread.
     */
    @Override
    public void onAuthProgress(final SFAuthType authType, final SFBaseMessage message) {
        // 认证中的二次认证时回调
        closeWaitDialog();
        showAuthDialog(authType, message);
    }

    /**
     *
     * @param success true为获取图形校验码成功，false为获取图形校验码失败
     * @param rand_code 图形校验码图片数据
     */
    @Override
    public void onRegetRandCode(boolean success, byte[] rand_code, int counts) {
        // 请求新的图形校验码后回调
        // 获取到校验码后, 必须刷新到指定界面
        Drawable drawable = null;
        // The image bytes are decoded into a Drawable. A failed request, or bytes that cannot be
        // decoded, leave it null, and the dialog then shows the error image instead of the code.
        if(success){
            InputStream ins = new ByteArrayInputStream(rand_code);
            drawable = Drawable.createFromStream(ins, "rand_code");
        }else{
            SFLogN.error2(TAG, "get RandCode failed", "maybe network is wrong");
        }
        final Drawable finalDrawable = drawable;
        runOnUiThread(new Runnable() {

            @Override
            public void run() {
                if (mRandCodeDialogView == null) {
                    Toast.makeText(WelcomeActivity.this, "图形校验码对话框视图未加载",Toast.LENGTH_SHORT).show();
                    return;
                }
                ImageView imgError = (ImageView) mRandCodeDialogView.findViewById(R.id.randcode_imgError);
                ImageView imgCode = (ImageView) mRandCodeDialogView.findViewById(R.id.iv_graphCode);
                imgError.setVisibility(finalDrawable == null ? View.VISIBLE : View.GONE);
                imgCode.setVisibility(finalDrawable == null ? View.GONE : View.VISIBLE);
                imgCode.setImageDrawable(finalDrawable);
                // The timestamp stored in the tag starts the 3 s throttle checked by the captcha
                // click listener in createDialogView.
                imgCode.setTag(System.currentTimeMillis());
            }
        });
    }

    @Override
    public void onRegetSmsCode(final boolean success, final SFSmsMessage smsMessage) {
        // 短信验证码-回调
        SFLogN.info(TAG, "onRegetSmsCode result: " + success + ", msg: " + smsMessage.mErrStr);
        // The result is shown on the UI thread. Success restarts the countdown from the SDK's
        // value; failure re-enables the button that the click had disabled.
        runOnUiThread(new Runnable() {

            @Override
            public void run() {
                if (mSmsCodeDialogView == null) {
                    Toast.makeText(WelcomeActivity.this, "短信验证码对话框视图未加载",
                            Toast.LENGTH_SHORT).show();
                    return;
                }
                Button button = (Button) mSmsCodeDialogView.findViewById(R.id.bt_getVerficationCode);
                if (success) {
                    // 获取成功
                    smsCountDownTimer(button, smsMessage.getCountDown());
                    Toast.makeText(WelcomeActivity.this, LanguageUtil.getText(WelcomeActivity.this,"send_success"),
                            Toast.LENGTH_SHORT).show();
                } else {
                    //获取失败
                    button.setEnabled(true);
                    Toast.makeText(WelcomeActivity.this, LanguageUtil.getText(WelcomeActivity.this,
                            "Send_failed") + smsMessage.mErrStr,
                            Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    /**
     * Dismisses and forgets the loading dialog only when it is showing; errors from dismissing,
     * for example after the window is gone, are only printed.
     */
    private void closeWaitDialog() {
        try {
            if(dialog != null && dialog.isShowing()) {
                dialog.dismiss();
                dialog = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds a prompt for the requested factor and sends the entered values to doSecondaryAuth.
     * The SDK's answer arrives again in onAuthSuccess, onAuthFailed or onAuthProgress. A factor
     * without a title is rejected with a toast and no dialog.
     */
    public void showAuthDialog(final SFAuthType authType, SFBaseMessage message) {
        // 认证弹框
        runOnUiThread(new Runnable() {

            @Override
            public void run() {

                String title = SFDialogHelper.getDialogTitle(authType);
                if (StringUtil.isEmpty(title)) {
                    Toast.makeText(WelcomeActivity.this, LanguageUtil.getText(WelcomeActivity.this,"does_not_support_this_authentication_method") +
                            "(" + authType.toString() + ")",Toast.LENGTH_SHORT).show();
                    return;
                }
                int dialogViewId = SFDialogHelper.getAuthDialogViewId(authType);
                // createDialogView stores the SMS or captcha view before the dialog is shown, so
                // code callbacks arriving right afterwards find their target.
                final View dialogView = createDialogView(authType, dialogViewId, message);
                mAuthDialog = new android.app.AlertDialog.Builder(WelcomeActivity.this)
                        .setTitle(title)
                        .setView(dialogView)
                        .setCancelable(false)
                        .setPositiveButton(LanguageUtil.getText(WelcomeActivity.this,"app_confirm"), null)
                        .setNegativeButton(LanguageUtil.getText(WelcomeActivity.this,"app_cancel"), new DialogInterface.OnClickListener() {

                            public void onClick(DialogInterface dialog, int which) {
                                // 取消
                            }
                        }).create();
                // 显示
                mAuthDialog.show();
                // set on the shown button, so the dialog stays open while a field is empty
                final android.app.AlertDialog shownAuthDialog = mAuthDialog;
                shownAuthDialog.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {

                            @Override
                            public void onClick(View v) {
                                // 发起 二次认证
                                Map<String, String> mapParam = new HashMap<String,String>();

                                // An empty error string means the input is valid and mapParam is
                                // filled. Only then is the dialog closed, a loading dialog shown
                                // and the secondary authentication sent; otherwise the dialog
                                // stays open with a toast.
                                String err = buildAuthParams(authType, dialogView, mapParam);
                                if (StringUtil.isEmpty(err)) {
                                    shownAuthDialog.dismiss();
                                    WelcomeActivity.this.dialog = ActivityUtil.createLoadingDialog(WelcomeActivity.this,
                                            LanguageUtil.getText(WelcomeActivity.this, "vpn_login_loading"));
                                    WelcomeActivity.this.dialog.show();
                                    SFUemSDK.getInstance().doSecondaryAuth(authType, mapParam);
                                } else {
                                    Toast.makeText(WelcomeActivity.this, err, Toast.LENGTH_SHORT).show();
                                }
                            }
                        });
            }
        });
    }

    /**
     * Inflates the layout for the factor and prepares it. The SMS view shows the phone number and
     * starts the resend countdown; the renew-password view shows the server's policy; the captcha
     * view requests a first image and sets up tap-to-refresh. Other factors are returned as
     * inflated.
     */
    private View createDialogView(SFAuthType authType, int layoutViewId, SFBaseMessage message) {
        LayoutInflater inflater = getLayoutInflater();
        View dialogView = inflater.inflate(layoutViewId, null);
        switch (authType) {
            case AUTH_TYPE_SMS: {
                mSmsCodeDialogView = dialogView;
                TextView tv_tel = (TextView) dialogView.findViewById(R.id.tv_tel);
                Button btn_getCode = (Button) dialogView.findViewById(R.id.bt_getVerficationCode);
                btn_getCode.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        v.setEnabled(false); // 重新发送短信需要间隔若干秒
                        SFMobileSecuritySDK.getInstance().regetSmsCode(WelcomeActivity.this);
                    }
                });
                SFSmsMessage smsMsg = (SFSmsMessage) message;
                String phone = smsMsg.getPhoneNum();
                // An empty phone number shows a fixed failure text instead of the number.
                if (StringUtil.isEmpty(phone)) {
                    tv_tel.setText("获取手机号失败");
                } else {
                    tv_tel.setText(LanguageUtil.getText(this,"cellphone_number") + phone);
                }
                // If the last SMS code is still valid only a notice is shown; the countdown still
                // starts.
                if (smsMsg.isStillValid()) {
                    Toast.makeText(this, "上次发送的短信验证码仍在有效期",Toast.LENGTH_SHORT).show();
                }
                // 开始短信验证码-倒计时
                smsCountDownTimer(btn_getCode, smsMsg.getCountDown());
            }
            break;
            case AUTH_TYPE_RENEW_PASSWORD: {
                TextView tv_policy = (TextView) dialogView.findViewById(R.id.tv_policy);
                String passwordPolicy = "";
                // The policy text is read only when the message really is a SFChangePswMessage;
                // otherwise the fixed no-policy text is shown.
                if(message instanceof SFChangePswMessage){
                    SFChangePswMessage changePswrdMsg = (SFChangePswMessage) message;
                    passwordPolicy = changePswrdMsg.policyMsg;
                }
                if (StringUtil.isEmpty(passwordPolicy)) {
                    tv_policy.setText("暂无相关密码策略");
                } else {
                    tv_policy.setText("密码策略:" + "\n" + passwordPolicy);
                }
            }
            break;
            case AUTH_TYPE_RAND: {
                mRandCodeDialogView = dialogView;
                ImageView imgError = (ImageView) dialogView.findViewById(R.id.randcode_imgError);
                final ImageView imgRandCode = (ImageView) dialogView.findViewById(R.id.iv_graphCode);
                View.OnClickListener listener = new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Refresh taps are limited to one every 3000 ms since the last request.
                        // For example a tap 2000 ms after the previous request is ignored, and one
                        // after 3500 ms requests a new image and resets the tag.
                        long tag = (Long) imgRandCode.getTag();
                        long delta = System.currentTimeMillis() - tag;
                        if (delta >= 3000) {
                            SFMobileSecuritySDK.getInstance().regetRandCode(WelcomeActivity.this);
                            imgRandCode.setTag(System.currentTimeMillis());
                        }
                    }
                };
                // 设置点击更换验证码
                imgError.setOnClickListener(listener);
                imgRandCode.setOnClickListener(listener);
                // 重新获取校验码
                SFMobileSecuritySDK.getInstance().regetRandCode(WelcomeActivity.this);
                // The tag is set right after the first request so the click listener never reads a
                // missing tag.
                imgRandCode.setTag(System.currentTimeMillis());
            }
            break;
        }
        return dialogView;
    }

    /**
     * Validates the dialog fields for the factor and fills mapParam with the SDK's parameter
     * names. It returns an empty string when valid, or the message to show. mapParam is filled
     * only on success, except for the captcha case, where the stored credentials are added before
     * the code is checked.
     */
    @SuppressWarnings("ConstantConditions")
    private String buildAuthParams(SFAuthType authType, View dialogView, Map<String, String> mapParam) {
        String err = "";
        switch (authType) {
            case AUTH_TYPE_PASSWORD: {
                // 用户名密码认证, 用户名和密码不能为空
                EditText et_username = (EditText) dialogView.findViewById(R.id.et_username);
                EditText et_password = (EditText) dialogView.findViewById(R.id.et_password);
                String username = et_username.getText().toString();
                String password = et_password.getText().toString();
                if (StringUtil.isEmpty(username)) {
                    err =  LanguageUtil.getText(this, "please_input_username");
                } else if (StringUtil.isEmpty(password)) {
                    err =  LanguageUtil.getText(this, "please_input_password");
                } else {
                    mapParam.put("svpn_name", username);
                    mapParam.put("svpn_password", password);
                }
            }
            break;
            case AUTH_TYPE_TOKEN: {
                // 动态令牌认证, 动态口令不能为空
                EditText et_token = (EditText) dialogView.findViewById(R.id.et_dynamicToken);
                String token = et_token.getText().toString();
                if (StringUtil.isEmpty(token)) {
                    err =  LanguageUtil.getText(this, "please_enter_the_dynamic_password");
                } else {
                    mapParam.put("svpn_inputtoken", token);
                }
            }
            break;
            case AUTH_TYPE_SMS: {
                // 短信验证码认证, 验证码不能为空
                EditText et_smsCode = (EditText) dialogView.findViewById(R.id.et_verficationCode);
                String smsCode = et_smsCode.getText().toString();
                if (StringUtil.isEmpty(smsCode)) {
                    err =  LanguageUtil.getText(this, "verify_code");
                } else {
                    mapParam.put("svpn_inputsms", smsCode);
                }
            }
            break;
            case AUTH_TYPE_RADIUS: {
                // 动态授权认证(Radius认证), 验证码不能为空
                EditText et_authAnswer = (EditText) dialogView.findViewById(R.id.et_authAnswer);
                String authAnswer = et_authAnswer.getText().toString();
                if (StringUtil.isEmpty(authAnswer)) {
                    err = "认证答案不能为空";
                } else {
                    mapParam.put("svpn_inputradius", authAnswer);
                }
            }
            break;
            case AUTH_TYPE_RAND: {
                // 校验码认证, 验证码不能为空
                String username = vpnusername;
                String password = vpnpassword;
                // The captcha step reuses the stored VPN account instead of asking the user again;
                // only the code is read from the dialog.
                mapParam.put("svpn_name", username);
                mapParam.put("svpn_password", password);
                EditText et_randCode = (EditText) dialogView.findViewById(R.id.et_graphCode);
                String randCode = et_randCode.getText().toString();
                if (StringUtil.isEmpty(randCode)) {
                    err =  LanguageUtil.getText(this, "please_enter_the_graphics_verification_code");
                } else {
                    mapParam.put("svpn_rand_code", randCode);
                }
            }
            break;
            case AUTH_TYPE_RENEW_PASSWORD: {
                // 修改密码, 新密码不能为空且两次输入需一致
                EditText et_newpwd = (EditText) dialogView.findViewById(R.id.et_newpwd);
                EditText et_oldpwd = (EditText) dialogView.findViewById(R.id.et_oldpwd);
                EditText et_renewpwd = (EditText) dialogView.findViewById(R.id.et_renewpwd);
                String oldpwd = et_oldpwd.getText().toString();
                String newpwd = et_newpwd.getText().toString();
                String renewpwd = et_renewpwd.getText().toString();
                if (StringUtil.isEmpty(newpwd) || StringUtil.isEmpty(renewpwd)) {
                    err = LanguageUtil.getText(this, "please_input_new_password");
                } else if (!newpwd.equals(renewpwd)) {
                    err = LanguageUtil.getText(this, "new_passwork_not_equals");
                } else {
                    // The new password is remembered here and saved only in afterVPNSuccess after
                    // the SDK accepts it. The old password is sent as typed, with no emptiness
                    // check.
                    newGarsadexPassword = newpwd;
                    mapParam.put("pripsw", oldpwd);
                    mapParam.put("newpsw", newpwd);
                }
            }
            break;
            // A factor with no case here returns an error, so the dialog stays open and nothing is
            // sent.
            default:
                err =  LanguageUtil.getText(this, "does_not_support_this_authentication_method");
                break;
        }
        return err;
    }

    /**
     * 短信验证码智能倒计时
     */
    private void smsCountDownTimer(final Button button, int countDown) {
        // Counts down from the SDK's value, or from 30 s when it is negative, with one tick per
        // second that keeps the button disabled. For example 30 gives a 30000 ms timer; at 12500
        // ms left the label shows 12 because of integer division, and at the end the button is
        // enabled again.
        if (countDown < 0) {
            countDown = DEFAULT_SMS_COUN_TDOWN_TIME;
        }
        CountDownTimer countDownTimer = new CountDownTimer(countDown * 1000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                button.setText(millisUntilFinished / 1000 + "s " +  LanguageUtil.getText(WelcomeActivity.this,"resend"));
                button.setTextColor(Color.parseColor("#708090"));
                button.setEnabled(false);
            }

            @Override
            public void onFinish() {
                button.setText(LanguageUtil.getText(WelcomeActivity.this,"resend"));
                button.setTextColor(Color.parseColor("#000000"));
                button.setEnabled(true);
            }
        };
        countDownTimer.start();
    }

    /**
     * Reads third-party login data from intent extras. When the extras carry no loginid it reads
     * the same names from the deep-link query. A loginid different from the stored account commits
     * isLogOut, so hasLogined later reports no login, and any loginid sets isDanDianLogin.
     */
    private void getDandianTokenFromThird() {

        Intent intent = this.getIntent();

        this.loginTokenFromThird = intent.getStringExtra("loginTokenFromThird");
        this.timestamp = intent.getStringExtra("timestamp");
        // The timestamp may come as a string or a long extra. A long such as 12345 becomes
        // "12345", while the missing-value result 0 becomes null instead of "0".
        if(StringUtil.isEmpty(timestamp)){
            timestamp = intent.getLongExtra("timestamp",0) +"";
            if(timestamp.equals("0")){
                timestamp = null;
            }
        }
        this.loginid = intent.getStringExtra("loginid");
        this.server = intent.getStringExtra("server");

        if (StringUtil.isNotEmpty(loginid)) {
            //判断loginid，是否是上次登录账号
            if (!loginid.equals(WeaverApplication.config.contacts)) {
                //如果loginid与登录账号不一致，需要退出当前登录
                WeaverApplication.mPref.edit().putBoolean("isLogOut", true).commit(); // 标注一下本地已登出

                try {
                    LogUtils.writeLog2File("logout/loginidnotsame", Log.getStackTraceString(new Throwable()));
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
            isDanDianLogin = true;
        } else {
            Uri uri = intent.getData();
            if (uri != null) {
                loginTokenFromThird = uri.getQueryParameter("loginTokenFromThird");
                timestamp = uri.getQueryParameter("timestamp");
                loginid = uri.getQueryParameter("loginid");
                server = uri.getQueryParameter("server");
                if (StringUtil.isNotEmpty(loginid)) {
                    //判断loginid，是否是上次登录账号
                    if (!loginid.equals(WeaverApplication.config.contacts)) {
                        //如果loginid与登录账号不一致，需要退出当前登录
                        try {
                            LogUtils.writeLog2File("logout/loginidnotsame2", Log.getStackTraceString(new Throwable()));
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        WeaverApplication.mPref.edit().putBoolean("isLogOut", true).commit(); // 标注一下本地已登出
                    }
                    isDanDianLogin = true;
                }
            }
        }

    }

    /**
     * Removing all handler callbacks stops the delayed finish posted by the storage warning from
     * running after the activity is destroyed.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if(handler != null){
            handler.removeCallbacksAndMessages(null);
        }
    }

    @Override
    public boolean canUseStatueBar() {
        return false;
    }

}
