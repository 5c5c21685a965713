/*
 * Single process-wide facade that runs primary authentication against a gateway and owns the inner
 * SFSecuritySDK instance it delegates to. A start*Auth call normalizes and checks the address,
 * stores the request in fields, then resolves the server type through SFServerSelector, runs line
 * selection, or authenticates at once; each stage's callback starts the next, ending in
 * doPrimaryAuth. Success reaches the caller only after the inner SDK reports online, carrying
 * server info kept from the auth-success callback, while the failure callbacks and the address
 * check all go through dispatchAuthFailed, which also clears the remembered server type, address
 * and line. Options and white lists are kept here and replayed onto every newly built inner SDK,
 * and initSDK supplies the context, mode and flags each one is built with.
 */
package com.garsadex.sdk;

import android.app.KeyguardManager;
import android.content.Context;
import android.java.com.sangfor.sdk.utils.SPUtil;
import android.text.TextUtils;
import android.util.Log;

import com.garsadex.sdk.base.SFAuthMode;
import com.garsadex.sdk.base.SFAuthResultListener;
import com.garsadex.sdk.base.SFAuthStatus;
import com.garsadex.sdk.base.SFAuthType;
import com.garsadex.sdk.base.SFBaseMessage;
import com.garsadex.sdk.base.SFLineResultListener;
import com.garsadex.sdk.base.SFLogoutListener;
import com.garsadex.sdk.base.SFLogoutType;
import com.garsadex.sdk.base.SFOnlineMessage;
import com.garsadex.sdk.base.SFOnlineResultListener;
import com.garsadex.sdk.base.SFOnlineState;
import com.garsadex.sdk.base.SFRegetRandCodeListener;
import com.garsadex.sdk.base.SFRegetSmsListener;
import com.garsadex.sdk.base.SFSDKExtras;
import com.garsadex.sdk.base.SFSDKMode;
import com.garsadex.sdk.base.SFSDKOptions;
import com.garsadex.sdk.base.SFSDKType;
import com.garsadex.sdk.base.SFSetSpaConfigListener;
import com.garsadex.sdk.base.serverselector.ServerInfo;
import com.garsadex.sdk.entry.SFLaunchEntry;
import com.garsadex.sdk.entry.SFLaunchInfo;
import com.garsadex.sdk.entry.SFServerSelector;
import com.garsadex.sdk.internal.check.EnvironmentChecker;
import com.garsadex.sdk.internal.environment.EnvironmentDetector;
import com.garsadex.sdk.internal.securemode.SecureModeManager;
import com.garsadex.sandbox.business.file.jni.CryptoFilesManager;
import com.garsadex.sdk.utils.ProcessUtils;
import com.garsadex.sdk.utils.SFLogN;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * Singleton obtained through getInstance; many public methods lock on this instance, and the inner
 * listeners lock on it too, so callbacks and caller calls are serialized where they touch shared
 * fields.
 */
public class MobileSecuritySdkCore {
    private static final String TAG = "SFMobileSecuritySDK";

    private Context appContext;
    private SFSecuritySDK innerSdk;
    private boolean initialized;
    // SDK 类型
    private SFSDKType currentSdkType;
    // 接入方指定的接入类型
    private SFSDKType inputSdkType;
    // SDK 环境
    private SFSDKMode sdkMode;
    /**
     * Holds 1 only until initSDK replaces it with the caller's flags plus a main- or sub-process
     * bit; initInnerSdk passes this value to every inner SDK it builds.
     */
    private int initFlags;
    // 拓展参数
    private Map<SFSDKExtras, String> extras;
    // 接入地址
    private String inputUrl;
    // 最后选路地址
    private String lineUrl;
    // 主认证地址
    private String authPath;
    // 主认证模式
    private SFAuthMode authMode;
    // 认证类型
    private SFAuthType authType;
    /**
     * Selects which stored target doPrimaryAuth sends: true uses authType, false uses authPath;
     * each startPrimaryAuth overload sets it to match what it stored.
     */
    private boolean useAuthType;
    // 认证参数
    private Map<String, String> authParams;
    /**
     * Options set by the caller, kept so that an inner SDK created later, or recreated after a
     * server type change, receives the same values.
     */
    private Map<SFSDKOptions, String> options;
    private String[] whiteAppList;
    private String[] whiteSignatureList;
    private String networkWhitelist;
    private SFAuthResultListener authResultListener;
    private SFLaunchEntry.SFAppLaunchListener appLaunchListener;
    /**
     * A set, so registering the same listener twice still yields one onLogout call per logout.
     */
    private Set<SFLogoutListener> logoutListeners;
    private SFServerSelector serverSelector;

    /**
     * Holds the message from the inner auth-success callback until the online-success callback
     * forwards its server info to the caller and clears it.
     */
    private SFBaseMessage authSuccessMessage;

    /**
     * The five inner listeners below are final and created once, so they can be bound to each new
     * inner SDK and detached from an old one without losing caller listeners.
     */
    private final SFLineResultListener lineResultListener;
    private final SFLogoutListener logoutListener;
    private final SFAuthResultListener innerAuthResultListener;
    private final SFOnlineResultListener onlineResultListener;
    private final SFLaunchEntry.SFAppLaunchListener appLaunchListenerInner;

    private MobileSecuritySdkCore() {
        appContext = null;
        innerSdk = null;

        initialized = false;
        currentSdkType = SFSDKType.SDK_TYPE_UNKNOWN;
        inputSdkType = SFSDKType.SDK_TYPE_UNKNOWN;
        sdkMode = null;
        initFlags = 1;
        extras = null;
        inputUrl = null;
        lineUrl = null;
        authPath = null;
        authMode = SFAuthMode.Unknown;
        authType = SFAuthType.AUTH_TYPE_UNKNOWN;
        authParams = null;
        options = new HashMap<SFSDKOptions, String>();
        whiteAppList = null;
        whiteSignatureList = null;
        networkWhitelist = null;
        authResultListener = null;
        appLaunchListener = null;
        logoutListeners = new HashSet<SFLogoutListener>();
        serverSelector = null;


        authSuccessMessage = null;

        lineResultListener = new SFLineResultListener() {
            @Override
            public void onSelectLineSuccess(String lineUrl) {
                SFLogN.info(TAG, "onSelectLineSuccess, lineUrl: " + lineUrl);
                synchronized (MobileSecuritySdkCore.this) {
                    // Storing the selected line first means a later auth to the same address can
                    // skip line selection via shouldSelectLine; a failed selection instead clears
                    // lineUrl through dispatchAuthFailed.
                    MobileSecuritySdkCore.this.lineUrl = lineUrl;
                }
                doPrimaryAuth();
            }

            @Override
            public void onSelectLineFailed(SFBaseMessage errorMessage) {
                SFLogN.warn2(TAG, "onSelectLineFailed", "message: " + errorMessage);
                dispatchAuthFailed(errorMessage);

            }
        };

        logoutListener = new SFLogoutListener() {
            @Override
            public void onLogout(SFLogoutType logoutType, SFBaseMessage baseMessage) {
                SFLogN.info(TAG, "onLogout:" + logoutType);

                // The listeners are copied into an array under the lock and invoked after it is
                // released, so a listener may register or unregister during its own callback
                // without disturbing the iteration or blocking on this monitor.
                SFLogoutListener[] callbacks = null;
                int size = 0;
                synchronized (MobileSecuritySdkCore.this) {
                    if (logoutListeners.isEmpty()) {
                        SFLogN.warn2(TAG, "not callback onLogout",
                                "mLogoutListeners is empty");
                        return;
                    }
                    size = logoutListeners.size();
                    callbacks = new SFLogoutListener[size];
                    logoutListeners.toArray(callbacks);
                }

                // size was taken under the lock together with the copy, so the loop matches the
                // array even if the set changes meanwhile.
                for (int i = 0; i < size; i++) {
                    SFLogoutListener listener = callbacks[i];
                    SFLogN.info(TAG, "callback onLogout, listener: " + listener);
                    listener.onLogout(logoutType, baseMessage);
                }
            }
        };

        // Auth success is not forwarded here; the caller hears of it only from onOnlineSuccess, so
        // a session that authenticates but never comes online ends up reported through
        // onOnlineFailed instead.
        innerAuthResultListener = new SFAuthResultListener() {
            @Override
            public void onAuthSuccess(SFBaseMessage baseMessage) {
                SFLogN.info(TAG, "onAuthSuccess:" + baseMessage.toString());
                // 上线成功后再回调认证成功
                authSuccessMessage = baseMessage;
            }

            @Override
            public void onAuthProgress(SFAuthType requestType, SFBaseMessage baseMessage) {
                SFLogN.info(TAG, "onAuthProgress:" + requestType);
                if (null != authResultListener) {
                    authResultListener.onAuthProgress(requestType, baseMessage);
                } else {
                    SFLogN.warn2(TAG, "not callback onAuthProgress",
                            "mAuthResultListener is null");
                }
            }

            @Override
            public void onAuthFailed(SFBaseMessage errorMessage) {
                SFLogN.info(TAG, "onAuthFailed:" + errorMessage.toString());
                dispatchAuthFailed(errorMessage);
            }
        };

        // Final stage of a successful login: the address is remembered so shouldSelectServer can
        // skip server selection for the same address next time, and the caller is notified.
        onlineResultListener = new SFOnlineResultListener() {
            @Override
            public void onOnlineSuccess(SFBaseMessage message) {
                SFLogN.info(TAG, "onOnlineSuccess");
                if (!TextUtils.isEmpty(inputUrl)) {
                    saveLastInputUrl(inputUrl);
                }
                if (null != authResultListener) {
                    // Copies the server info recorded at auth success into the online message,
                    // then clears the stored message so it is not attached to a later session.
                    if(authSuccessMessage != null){
                        message.mServerInfo = authSuccessMessage.mServerInfo;
                        authSuccessMessage = null;
                    }
                    authResultListener.onAuthSuccess(message);
                } else {
                    SFLogN.warn2(TAG, "not callback onAuthSuccess",
                            "mAuthResultListener is null");
                }
            }

            @Override
            public void onOnlineFailed(SFOnlineMessage errorMessage) {
                SFLogN.info(TAG, "onOnlineFailed:" + errorMessage.toString());
                dispatchAuthFailed(errorMessage);
            }
        };

        // Forwards launch events from the inner launch entry to whichever caller listener is set
        // at the time, so the caller may replace it without rebinding.
        appLaunchListenerInner = new SFLaunchEntry.SFAppLaunchListener() {
            @Override
            public void onAppLaunched(SFLaunchInfo launchInfo) {
                if (null != appLaunchListener) {
                    appLaunchListener.onAppLaunched(launchInfo);
                } else {
                    SFLogN.warn2(TAG, "onAppLaunched do nothing",
                            "mAppLaunchListener is null");
                }
            }
        };
    }

    /**
     * The Holder class is loaded on the first call, and the JVM's class initialization guarantees
     * the instance is created once even with concurrent callers.
     */
    public static MobileSecuritySdkCore getInstance() {
        return Holder.INSTANCE;
    }

    /**
     * Expects innerSdk to be non-null; called by initInnerSdk right after a new inner SDK is
     * initialized.
     */
    private void bindInnerListeners() {
        innerSdk.setLineResultListener(lineResultListener);
        innerSdk.setAuthResultListener(innerAuthResultListener);
        innerSdk.setLogoutListener(logoutListener);
        innerSdk.setOnlineListener(onlineResultListener);
        innerSdk.getLaunchEntry().setAppLaunchListener(appLaunchListenerInner);
    }

    /**
     * Detaches every inner listener so a discarded inner SDK can no longer call back into this
     * core; expects innerSdk to be non-null.
     */
    private void unregisterInnerListeners() {
        innerSdk.setLineResultListener(null);
        innerSdk.setAuthResultListener(null);
        innerSdk.setLogoutListener(null);
        innerSdk.setOnlineListener(null);
        innerSdk.getLaunchEntry().setAppLaunchListener(null);
    }

    /**
     * Stores the value first so initInnerSdk can replay it, then applies it at once when an inner
     * SDK already exists.
     */
    public synchronized void setOption(SFSDKOptions optionKey, String value) {
        options.put(optionKey, value);
        if (null != innerSdk) {
            innerSdk.setOption(optionKey, value);
        }
    }

    /**
     * Returns only what was set through setOption, not a value read back from the inner SDK; null
     * when never set.
     */
    public synchronized String getOption(SFSDKOptions optionKey) {
        return options.get(optionKey);
    }

    public synchronized void setAuthResultListener(SFAuthResultListener authResultListener) {
        SFLogN.info(TAG, "setAuthResultListener called");

        if (authResultListener == null) {
            SFLogN.info(TAG, "setAuthResultListener listener is null");
        } else {
            SFLogN.info(TAG, "setAuthResultListener listener is not null");
        }
        this.authResultListener = authResultListener;
    }

    public synchronized void setAppLaunchListener(SFLaunchEntry.SFAppLaunchListener listener) {
        SFLogN.info(TAG, "setAppLaunchListener called");

        if (listener == null) {
            SFLogN.warn2(TAG, "setAppLaunchListener is null", "");
        }
        appLaunchListener = listener;
    }

    /**
     * Null listeners are ignored with a warning rather than added, so the logout loop never calls
     * a null element.
     */
    public synchronized void registerLogoutListener(SFLogoutListener listener) {
        if (null == listener) {
            SFLogN.warn2(TAG, "listener is null", "");
            return;
        }

        SFLogN.info(TAG, "registerLogoutListener called, litener " + listener);
        logoutListeners.add(listener);
    }

    public synchronized void unregisterLogoutListener(SFLogoutListener listener) {
        if (null == listener) {
            SFLogN.warn2(TAG, "listener is null", "");
            return;
        }

        SFLogN.info(TAG, "unregisterLogoutListener called, litener " + listener);
        logoutListeners.remove(listener);
    }

    public synchronized void clearLogoutListeners() {
        SFLogN.info(TAG, "clearLogoutListeners called");
        logoutListeners.clear();
    }

    public boolean isSecureEnvironment() {
        return EnvironmentDetector.isSecureEnvironment();
    }

    public void enableDebugLog(boolean enable) {
        SFSecuritySDK.enableDebugLog(enable);
    }

    /**
     * Throws IllegalArgumentException for a null context; otherwise the check itself is done by a
     * new EnvironmentChecker each call.
     */
    public synchronized void checkEnvironment(Context context) {
        if (context == null) {
            throw new IllegalArgumentException("context参数不能为空！");
        }
        new EnvironmentChecker(context).checkEnvironment();
    }

    public boolean isSecureMode() {
        return SecureModeManager.getInstance().isSecureMode();
    }

    public synchronized boolean isNeedConversionDataOnAndroid11(Context context) {
        if (context == null) {
            throw new IllegalArgumentException("context参数不能为空！");
        }
        return CryptoFilesManager.getInstance().isNeedConversionDataOnAndroid11(context);
    }

    /**
     * If waiting for a running migration reports failure, the whole process is terminated with
     * System.exit(0) before any conversion is attempted.
     */
    public synchronized void migrateAndroid11Data(Context context) {
        if (context == null) {
            throw new IllegalArgumentException("context参数不能为空！");
        }

        if(!CryptoFilesManager.getInstance().waitingMigratingIfNeed(false)){
            SFLogN.info(TAG, "migrating android 11 data error!");
            System.exit(0);
        }
        CryptoFilesManager.getInstance().doConVersionDataAndMigrate(context);
    }

    /**
     * Throws IllegalArgumentException for a null context; the result is whether the device lock
     * screen is protected by a PIN, pattern or password.
     */
    public boolean isKeyguardSecure(Context context) {
        if (context == null) {
            throw new IllegalArgumentException("context参数不能为空！");
        }

        KeyguardManager keyguardManager =
                (KeyguardManager) context.getSystemService(Context.KEYGUARD_SERVICE);
        // KeyguardManager.isKeyguardSecure is true when the lock screen is protected by a PIN,
        // pattern, password or SIM lock.
        return keyguardManager.isKeyguardSecure();
    }

    /**
     * Username and password travel in the params map under the keys svpn_name and svpn_password;
     * the auth-type overload of startPrimaryAuth is used, so useAuthType becomes true.
     */
    public void startPasswordAuth(String url, String username, String password) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("svpn_name", username);
        params.put("svpn_password", password);

        startPrimaryAuth(url, SFAuthType.AUTH_TYPE_PASSWORD, params, SFAuthMode.LoginAuth);
    }

    /**
     * Uses the path overload of startPrimaryAuth, so doPrimaryAuth later sends this fixed path
     * instead of an auth type, with the caller's params passed through unchanged.
     */
    public void startDingTalkAuth(String url, Map<String, String> params) {
        startPrimaryAuth(url, "/por/login_dingtalk.csp", params, SFAuthMode.LoginAuth);
    }

    /**
     * The certificate path and password are passed as params under svpn_cert_path and
     * svpn_cert_password for the inner auth entry to read.
     */
    public void startCertificateAuth(String url, String certPath, String certPassword) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("svpn_cert_path", certPath);
        params.put("svpn_cert_password", certPassword);
        startPrimaryAuth(url, SFAuthType.AUTH_TYPE_CERTIFICATE, params, SFAuthMode.LoginAuth);
    }

    /**
     * Starts the pre-stage of SMS primary auth with only the phone number; later steps go through
     * doSecondaryAuth or regetSmsCode on the inner auth entry.
     */
    public void startPrimarySmsAuth(String url, String phone) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("sms_phone", phone);
        startPrimaryAuth(url, SFAuthType.AUTH_TYPE_PRIMARY_SMS_PRE, params, SFAuthMode.PrimarySmsAuth);
    }

    /**
     * Sends an empty params map, so the forget-password pre-stage carries only the address, type
     * and mode.
     */
    public void startForgetPwdAuth(String url) {
        Map<String, String> params = new HashMap<String, String>();
        startPrimaryAuth(url, SFAuthType.AUTH_TYPE_FORGET_PWD_PRE, params, SFAuthMode.ForgetPwdAuth);
    }

    /**
     * 认证请求接口，接入应用的认证过程发起接口
     *
     * @param url
     * 接入地址
     */
    public void startLoginAuthWithUserData(String url, String path, String userData) {
        Map<String, String> params = new HashMap<String, String>();
        // Null or empty user data is replaced with an empty string so the map always holds a
        // non-null value for kAuthKeyUserContentData.
        if (TextUtils.isEmpty(userData)) {
            userData = "";
        }
        params.put("kAuthKeyUserContentData", userData);
        startPrimaryAuth(url, path, params, SFAuthMode.LoginAuth);
    }

    /**
     * Passes the step straight to the inner auth entry with no server or line selection; before an
     * inner SDK exists the call only logs and returns.
     */
    public synchronized void doSecondaryAuth(SFAuthType secondAuthType,
                                             Map<String, String> params) {
        SFLogN.info(TAG, "doSecondaryAuth called");

        if (innerSdk == null) {
            SFLogN.warn2(TAG, "doSecondaryAuth called failed",
                    "internal sdk is not initialized");
            return;
        }

        SFLogN.info(TAG, "doSecondaryAuth,authType: " + secondAuthType);
        innerSdk.getAuthEntry().doSecondaryAuth(secondAuthType, params);
    }

    /**
     * Combines auth and online state: AuthOk is returned only when the inner auth entry says
     * AuthOk and the online entry says online; any other inner auth status is returned as is.
     */
    public synchronized SFAuthStatus getAuthStatus() {
        SFLogN.info(TAG, "getAuthStatus called");

        if (innerSdk == null) {
            SFLogN.warn2(TAG, "getAuthStatus called failed",
                    "internal sdk is not initialized");
            return SFAuthStatus.AuthStatusNone;
        }

        SFAuthStatus innerAuthStatus = innerSdk.getAuthEntry().getAuthStatus();

        if (innerAuthStatus != SFAuthStatus.AuthStatusAuthOk) {
            return innerAuthStatus;
        }

        // Example: auth finished but the tunnel has not come online yet, so the inner status is
        // AuthOk, the state is not ONLINE_STATE_ONLINE, and AuthStatusNone is returned.
        SFOnlineState onlineState = innerSdk.getOnlineEntry().queryState();
        if (onlineState == SFOnlineState.ONLINE_STATE_ONLINE) {
            return SFAuthStatus.AuthStatusAuthOk;
        }

        return SFAuthStatus.AuthStatusNone;
    }

    /**
     * Returns false without an inner SDK; otherwise the inner SDK's own result.
     */
    public synchronized boolean startAutoTicket() {
        SFLogN.info(TAG, "startAutoTicket called");
        if (innerSdk == null) {
            SFLogN.warn2(TAG, "startAutoTicket called failed",
                    "internal sdk is not initialized");
            return false;
        }
        return innerSdk.startAutoTicket();
    }

    /**
     * Does nothing before an inner SDK exists; logout results reach registered listeners through
     * the inner logout callback.
     */
    public synchronized void logout() {
        SFLogN.info(TAG, "logout called");

        if (innerSdk != null) {
            innerSdk.logout();
        }
    }
    /**
     * Static and unsynchronized, so it can be called before initSDK or getInstance; the result
     * arrives through the given listener.
     */
    public static void setSpaConfig(String spaConfig, SFSetSpaConfigListener listener) {
        SFLogN.info(TAG, "setSpaConfig called");
        SFSecuritySDK.setSpaConfig(spaConfig, listener);
    }

    /**
     * Cancels every stage that may be running: the server selector, line selection and the inner
     * SDK's own work.
     */
    public synchronized void cancelAuth() {
        SFLogN.info(TAG, "cancelAuth called");

        cancelServerSelector();
        if (innerSdk != null) {
            innerSdk.getLineEntry().cancel();
            innerSdk.cancel();
        }
    }
    /**
     * Unlike most methods here this one is not synchronized; it only checks for an inner SDK and
     * hands the listener to the inner auth entry.
     */
    public void regetSmsCode(SFRegetSmsListener regetSmsListener) {
        if (innerSdk == null) {
            SFLogN.warn2(TAG, "regetSmsCode called failed",
                    "internal sdk is not initialized");
            return;
        }
        innerSdk.getAuthEntry().reGetSmsCode(regetSmsListener);
    }

    public void regetRandCode(SFRegetRandCodeListener regetRandcodeListener) {
        if (innerSdk == null) {
            SFLogN.warn2(TAG, "regetRandCode called failed",
                    "internal sdk is not initialized");
            return;
        }
        innerSdk.getAuthEntry().reGetRandCode(regetRandcodeListener);
    }

    /**
     * Both lists are stored for replay by initInnerSdk and applied immediately when an inner SDK
     * already exists; either may be null.
     */
    public synchronized void setWhiteAppList(String[] appList, String[] signatureList) {
        SFLogN.info(TAG, "setWhiteAppList called");

        whiteAppList = appList;
        whiteSignatureList = signatureList;
        if (innerSdk != null) {
            innerSdk.setWhiteAppList(appList, signatureList);
        }
    }

    public synchronized String[] getWhiteAppList() {
        SFLogN.info(TAG, "getWhiteAppList called");

        return whiteAppList;
    }

    public synchronized String[] getWhiteSignatureList() {
        SFLogN.info(TAG, "getWhiteSignatureList called");

        return whiteSignatureList;
    }

    /**
     * Without an inner SDK the list is only stored and true is returned; initInnerSdk applies it
     * later, skipping it if empty.
     */
    public synchronized boolean setNetworkWhitelist(String whitelist) {
        SFLogN.info(TAG, "setNetworkWhitelist called");

        this.networkWhitelist = whitelist;
        if (innerSdk != null) {
            return innerSdk.setNetworkWhitelist(whitelist);
        } else {
            return true;
        }
    }

    /**
     * Runs once per process: later calls are ignored. It stores the context, mode, flags and
     * extras, loads the native layer, picks the server type from the flags or from the last saved
     * type, and builds the first inner SDK.
     */
    public synchronized void initSDK(Context appContext, SFSDKMode sdkMode, int flags,
                                     Map<SFSDKExtras, String> extras) {

        Log.i(TAG, "initSDK called");
        // 防止 SDK 被两次初始化
        if (this.initialized) {
            SFLogN.warn2(TAG, "initialization SDK ignored",
                    "You have initialized this object and cannot be initialized twice");
            return;
        }
        // Prefers the application context so the long-lived singleton does not hold an activity;
        // the given context is kept only when it has no application context.
        if (appContext.getApplicationContext() == null) {
            this.appContext = appContext;
        } else {
            this.appContext = appContext.getApplicationContext();
        }

        // Adds one process bit to the flags before they are stored and passed to loadSDK, so every
        // inner SDK sees which kind of process it runs in.
        if (ProcessUtils.isMainProcess(this.appContext)) {
            // main process flag
            flags |= 0x400;
            SFLogN.info(TAG, "is main process");
        } else {
            // sub process flag
            flags |= 0x1000;
        }

        this.sdkMode = sdkMode;
        this.initFlags = flags;
        this.extras = extras;

        // 加载底层 SDK
        SFSecuritySDK.loadSDK(appContext, sdkMode, flags, extras);

        // 获取当前接入 SDK 类型
        this.currentSdkType = this.inputSdkType = resolveServerType(flags);
        // 获取历史接入 SDK 类型
        SFSDKType lastSdkType = SFServerSelector.getLastServerType();

        // 如果用户没有设置要接入的 SDK 类型，则直接从历史 SDK 类型中获取
        if (this.inputSdkType == SFSDKType.SDK_TYPE_UNKNOWN) {
            // Example: flags without SDP or VPN bits and no saved type give SDK_TYPE_SDP; with a
            // saved VPN type they give SDK_TYPE_VPN, and inputSdkType stays unknown so server
            // selection can still run on first auth.
            this.currentSdkType = lastSdkType == SFSDKType.SDK_TYPE_UNKNOWN ? SFSDKType.SDK_TYPE_SDP
                    : lastSdkType;
        } else {
            // An explicitly requested type is saved as the last type, so it survives into later
            // runs as the fallback.
            SFServerSelector.setLastServerType(this.inputSdkType);
        }

        // 如果当前 SDK 类型已知，则初始化底层 SDK
        if (this.currentSdkType != SFSDKType.SDK_TYPE_UNKNOWN) {
            // currentSdkType is never unknown at this point, so an inner SDK is always created
            // here; since innerSdk is still null, initInnerSdk does not compare the two types.
            initInnerSdk(lastSdkType, this.currentSdkType);
        }

        SFLogN.info(TAG, "initSDK suc, sdkVersion: " + getSdkVersion());
        // Set last, so a failure thrown earlier in this method leaves the instance uninitialized
        // and a later call may retry.
        this.initialized = true;
    }

    public String getSdkLogDir() {
        return SFSecuritySDK.getSDKLogDir();
    }

    public String packLog(String outputDirFile) {
        return SFSecuritySDK.packLog(outputDirFile);
    }

    public String getSdkVersion() {
        return SFSecuritySDK.getSdkVersion();
    }

    /**
     * Server selection is skipped when the caller forced a type at init, or when a type is known
     * and the address equals the one saved after the last successful online or selection.
     */
    private synchronized boolean shouldSelectServer() {
        // 如果用户手动指定了接入类型，则直接使用用户设置的接入类型
        if (inputSdkType != SFSDKType.SDK_TYPE_UNKNOWN) {
            SFLogN.info(TAG,
                    "should not SelectServer, mInputSdkType is " + inputSdkType);
            return false;
        }
        String lastInputUrl = getLastInputUrl();
        if (currentSdkType != SFSDKType.SDK_TYPE_UNKNOWN && TextUtils.equals(inputUrl, lastInputUrl)) {
            SFLogN.info(TAG,
                    "should not SelectServer, lastInputUrl equal currentInputUrl");
            return false;
        }
        SFLogN.info(TAG, "shouldSelectServer called");
        return true;
    }

    /**
     * Listeners are detached before the old instance is cancelled and uninitialized, so its final
     * callbacks cannot reach caller listeners.
     */
    private void destroyInnerSdk() {
        unregisterInnerListeners();
        cancelServerSelector();

        if (innerSdk != null) {
            innerSdk.cancel();
            innerSdk.unInit();
            innerSdk = null;
        }
    }

    /**
     * Both cancels the current selection and releases the selector, then drops the reference so a
     * late result cannot be mistaken for a new one.
     */
    private void cancelServerSelector() {
        if (serverSelector != null) {
            serverSelector.cancel();
            serverSelector.destoryInstance();
            serverSelector = null;
        }
    }

    /**
     * Clears the saved type, saved address and selected line, so the next auth call runs server
     * and line selection again.
     */
    private void resetServerState() {
        SFServerSelector.setLastServerType(SFSDKType.SDK_TYPE_UNKNOWN);
        saveLastInputUrl("");
        lineUrl = null;
    }

    /**
     * Line selection is skipped only when a line is already recorded and it equals the given
     * address; an empty lineUrl always requires selection.
     */
    private synchronized boolean shouldSelectLine(String inputUrl) {
        if (!TextUtils.isEmpty(lineUrl) && lineUrl.equals(inputUrl)) {
            return false;
        } else {
            SFLogN.info(TAG, "shouldSelectLine:" + inputUrl);
        }
        return true;
    }

    /**
     * Any earlier selector is cancelled first so only one selection result can drive the auth
     * flow.
     */
    private synchronized void startSelectServer(final String inputUrl) {
        cancelServerSelector();
        serverSelector = SFServerSelector.create(inputUrl, new SFServerSelector.Callback() {
            @Override
            public void onResult(SFBaseMessage baseMessage, ServerInfo serverInfo) {
                synchronized (MobileSecuritySdkCore.this) {
                    // A null result or an unknown type counts as failure and ends the attempt
                    // through dispatchAuthFailed, which also resets the saved server state.
                    if (serverInfo == null || serverInfo.type == SFSDKType.SDK_TYPE_UNKNOWN) {
                        SFLogN.error2(TAG, "start SelectServer failed",
                                baseMessage.toString());
                        dispatchAuthFailed(baseMessage);
                        return;
                    }

                    // The previous type is kept so initInnerSdk can tell whether the existing
                    // inner SDK matches the resolved server or must be rebuilt.
                    SFSDKType lastSdkType = currentSdkType;
                    currentSdkType = serverInfo.type;
                    SFServerSelector.setLastServerType(currentSdkType);
                    saveLastInputUrl(inputUrl);

                    // 如果发现新旧的 currentServerType 不相同，则清空 lineUrl
                    if (lastSdkType != currentSdkType) {
                        // A line chosen for the other server type no longer applies, so clearing
                        // it forces shouldSelectLine to return true.
                        lineUrl = null;
                    }
                    SFLogN.info(TAG,
                            "start SelectServer onResult called, mSdkType:" + currentSdkType
                                    + ",url:" + inputUrl + ",lastSdkType: "
                                    + SFServerSelector.getLastServerType());

                    // initInnerSdk 内部有判断决定是否要进行初始化
                    initInnerSdk(lastSdkType, currentSdkType);

                    // 判断是否要进行选路
                    if (!shouldSelectLine(serverInfo.inputUrl)) {
                        doPrimaryAuth();
                        return;
                    }

                    // Uses the address reported by the selector rather than the caller's, so the
                    // line is selected for the server that was actually resolved.
                    startSelectLine(serverInfo.inputUrl);
                }
            }
        });
        serverSelector.execute(15);
    }

    /**
     * Expects innerSdk to exist; the result arrives asynchronously at lineResultListener.
     */
    private synchronized void startSelectLine(String inputUrl) {
        SFLogN.info(TAG, "startSelectLine called, inputUrl: " + inputUrl);

        innerSdk.getLineEntry().startSelectLine(inputUrl);
    }

    /**
     * Sends the stored request to the last selected line; lineUrl may be null when a later auth
     * for the same address skips line selection, and the inner auth entry receives it as is.
     */
    private synchronized void doPrimaryAuth() {
        if (useAuthType) {
            innerSdk.getAuthEntry().startPrimaryAuth(lineUrl, authType, authParams, authMode);
        } else {
            innerSdk.getAuthEntry().startPrimaryAuth(lineUrl, authPath, authParams, authMode);
        }
    }

    /**
     * Notifies the caller and then resets the saved server state, so every reported failure leads
     * to fresh server and line selection on the next attempt.
     */
    private synchronized void dispatchAuthFailed(SFBaseMessage baseMessage) {
        SFLogN.error2(TAG, "dispatchAuthFailed called", "message: " + baseMessage);

        if (null != authResultListener) {
            authResultListener.onAuthFailed(baseMessage);
        } else {
            SFLogN.warn2(TAG, "not callback AuthFailed",
                    "mAuthResultListener is null");
        }

        resetServerState();
    }

    /**
     * Path-based entry shared by the path-based public starters: it stores the request with
     * useAuthType false, then picks the first needed stage in the order server selection, line
     * selection, auth.
     */
    private synchronized void startPrimaryAuth(String inputUrl, String path,
                                        Map<String, String> authParams, SFAuthMode authMode) {
        // Normalizing before validation lets addresses without a scheme pass; an empty or
        // unparsable address fails with code 2007 without touching stored state.
        inputUrl = normalizeUrl(inputUrl);
        if (!isValidUrl(inputUrl)) {
            SFLogN.error2(TAG, "startPrimaryAuth failed", "invalid url");
            dispatchAuthFailed(new SFBaseMessage(2007L, "接入地址格式有误", ""));
            return;
        }
        SFLogN.info(TAG, "startPrimaryAuth called, path:" + path);

        // Fields are written before any stage starts because the asynchronous callbacks read them
        // when they call doPrimaryAuth.
        this.inputUrl = inputUrl;
        this.authPath = path;
        this.authParams = authParams;
        this.authMode = authMode;
        this.useAuthType = false;

        if (shouldSelectServer()) {
            SFLogN.info(TAG, "startSelectServer now");
            startSelectServer(inputUrl);
        } else if (shouldSelectLine(inputUrl)) {
            SFLogN.info(TAG, "startSelectLine now");
            startSelectLine(inputUrl);
        } else {
            doPrimaryAuth();
        }
    }

    /**
     * Same flow as the path overload, but stores an auth type and sets useAuthType so
     * doPrimaryAuth takes the auth-type branch.
     */
    private synchronized void startPrimaryAuth(String inputUrl, SFAuthType oauthType,
                                        Map<String, String> authParams, SFAuthMode authMode) {
        inputUrl = normalizeUrl(inputUrl);
        if (!isValidUrl(inputUrl)) {
            SFLogN.error2(TAG, "startPrimaryAuth failed", "invalid url");
            dispatchAuthFailed(new SFBaseMessage(2007L, "接入地址格式有误", ""));
            return;
        }
        SFLogN.info(TAG, "startPrimaryAuth called, authType:" + oauthType);

        this.inputUrl = inputUrl;
        this.authType = oauthType;
        this.authParams = authParams;
        this.authMode = authMode;
        this.useAuthType = true;

        if (shouldSelectServer()) {
            SFLogN.info(TAG, "startSelectServer now");
            startSelectServer(inputUrl);
        } else if (shouldSelectLine(inputUrl)) {
            SFLogN.info(TAG, "startSelectLine now");
            startSelectLine(inputUrl);
        } else {
            doPrimaryAuth();
        }
    }

    /**
     * Accepts any address that java.net.URL can parse and whose port is not 0 and not above 65535.
     */
    private boolean isValidUrl(String inputUrl) {
        if (TextUtils.isEmpty(inputUrl)) {
            SFLogN.error2(TAG, "invalid url format", "url is empty");
            return false;
        }
        String lowerUrl = inputUrl.toLowerCase();

        URL parsedUrl;// 解析URL
        try {
            parsedUrl = new URL(lowerUrl);
            int inputPort = parsedUrl.getPort();
            if (inputPort != 0 && inputPort <= 65535) {
                return true;
            } else {
                SFLogN.error2(TAG, "invalid url port", "url: " + inputUrl);
                return false;
            }
        } catch (MalformedURLException e) {
            SFLogN.error2(TAG, "invalid url format", "url: " + inputUrl);
            return false;
        }
    }

    private String normalizeUrl(String url) {
        if (TextUtils.isEmpty(url)) {
            return "";
        }

        url = url.toLowerCase();
        if (!(url.startsWith("https://") || url.startsWith("http://"))) {
            url = "https://" + url;
        }
        return url;
    }

    /**
     * Reads the address saved after the last successful online or server selection; the empty
     * default means nothing saved, and a non-string value yields null.
     */
    private String getLastInputUrl() {
        Object object = SPUtil.get("SP_LAST_SERVER_INPUT_URL", "");
        if (object instanceof String) {
            return (String) object;
        }
        return null;
    }

    private void saveLastInputUrl(String inputUrl) {
        SPUtil.put("SP_LAST_SERVER_INPUT_URL", inputUrl);
    }

    /**
     * Reuses the current inner SDK when the types match; otherwise replaces it and rebuilds all
     * caller state on the new instance in the order: register with the factory, init, bind
     * listeners, replay options and white lists.
     */
    private synchronized void initInnerSdk(SFSDKType lastSdkType, SFSDKType currentSdkType) {
        SFLogN.info(TAG,
                "init SecuritySDK lastType:" + lastSdkType + ",currentType:" + currentSdkType);

        // The type comparison only matters when an inner SDK exists; with none, a new one is
        // always created for currentSdkType.
        if (innerSdk != null) {
            if (lastSdkType == currentSdkType) {
                SFLogN.info(TAG, "init SecuritySDK lastType and currentType are equal");
                return;
            } else {
                SFLogN.info(TAG, "init SecuritySDK lastType and currentType are not equal，destroy last inner sdk");
                destroyInnerSdk();
            }
        }

        // The new instance is handed to SFSecuritySDKFactory before initSDK, so code obtaining it
        // through the factory sees the replacement.
        innerSdk = new SFSecuritySDK();
        SFSecuritySDKFactory.getInstance().updateSecuritySDK(innerSdk);
        innerSdk.initSDK(appContext, currentSdkType, sdkMode, initFlags, extras);

        bindInnerListeners();

        // Replayed after bindInnerListeners, so any callback triggered while applying settings
        // already reaches this core.
        if (!options.isEmpty()) {
            for (Map.Entry<SFSDKOptions, String> entry : options.entrySet()) {
                innerSdk.setOption(entry.getKey(), entry.getValue());
            }
        }

        if (whiteAppList != null || whiteSignatureList != null) {
            innerSdk.setWhiteAppList(whiteAppList, whiteSignatureList);
        }

        if (!TextUtils.isEmpty(networkWhitelist)) {
            innerSdk.setNetworkWhitelist(networkWhitelist);
        }
    }

    /**
     * Reads two type bits from the flags: 0x20000 selects SDP and 0x10000 selects VPN; setting
     * both, or neither, gives SDK_TYPE_UNKNOWN, which leaves the choice to saved state or server
     * selection.
     */
    private synchronized SFSDKType resolveServerType(int flags) {
        SFSDKType serverType = SFSDKType.SDK_TYPE_UNKNOWN;
        boolean isSdpFlag = (flags & 0x20000) != 0;
        boolean isVpnFlag = (flags & 0x10000) != 0;

        if (isSdpFlag && isVpnFlag) { // 同时设置了SDP和VPN标识
            SFLogN.info(TAG, "The VPN and SDP types are set simultaneously, so inputServerType is reset to SDK_TYPE_UNKNOWN");
        } else if (isSdpFlag) { // 如果设置了SDP标识
            serverType = SFSDKType.SDK_TYPE_SDP;
        } else if (isVpnFlag) { // 如果设置了VPN标识
            serverType = SFSDKType.SDK_TYPE_VPN;
        }
        SFLogN.info(TAG, "inputServerType is " + serverType);
        return serverType;
    }

    /**
     * Holder idiom: INSTANCE is built when Holder is first touched, which happens only inside
     * getInstance.
     */
    private final static class Holder {
        private final static MobileSecuritySdkCore INSTANCE =
                new MobileSecuritySdkCore();
    }

}
