package com.garsadex.sdk;

import android.content.Context;
import android.java.com.sangfor.sdk.utils.SPUtil;
import android.text.TextUtils;

import com.garsadex.sdk.base.SFAuthResultListener;
import com.garsadex.sdk.base.SFBaseMessage;
import com.garsadex.sdk.base.SFLineResultListener;
import com.garsadex.sdk.base.SFLogoutListener;
import com.garsadex.sdk.base.SFLogoutType;
import com.garsadex.sdk.base.SFOnlineResultListener;
import com.garsadex.sdk.base.SFOnlineState;
import com.garsadex.sdk.base.SFSDKExtras;
import com.garsadex.sdk.base.SFSDKMode;
import com.garsadex.sdk.base.SFSDKOptions;
import com.garsadex.sdk.base.SFSDKType;
import com.garsadex.sdk.base.SFSetSpaConfigListener;
import com.garsadex.sdk.entry.SFAuthEntry;
import com.garsadex.sdk.entry.SFLaunchEntry;
import com.garsadex.sdk.entry.SFLineEntry;
import com.garsadex.sdk.entry.SFOnlineEntry;
import com.garsadex.sdk.utils.SFLogN;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

/**
 * The inner SDK: the client of the VPN/SDP gateway behind MobileSecuritySdkCore. The gateway
 * cannot be had on this machine, so every request that goes to it (line selection, primary and
 * secondary auth, codes asked for again) fails with ERROR_GATEWAY_UNREACHABLE through the
 * listener's failure path; what is local (options, white lists, the SPA config) is kept here.
 */
public class SFSecuritySDK {
    private static final String TAG = "SFSecuritySDK";
    public static final long ERROR_GATEWAY_UNREACHABLE = 2009L;
    public static final long ERROR_INVALID_SPA_CONFIG = 2010L;
    private static final String SP_SPA_CONFIG = "SP_SPA_CONFIG";
    private static final String SDK_VERSION = "offline";

    private static Context sdkContext;

    private Context appContext;
    private SFSDKType sdkType = SFSDKType.SDK_TYPE_UNKNOWN;
    private SFLineResultListener lineResultListener;
    private SFAuthResultListener authResultListener;
    private SFLogoutListener logoutListener;
    private SFOnlineResultListener onlineResultListener;
    private final SFAuthEntry authEntry = new SFAuthEntry(this);
    private final SFLineEntry lineEntry = new SFLineEntry(this);
    private final SFOnlineEntry onlineEntry = new SFOnlineEntry();
    private final SFLaunchEntry launchEntry = new SFLaunchEntry();
    private final Map<SFSDKOptions, String> options = new HashMap<SFSDKOptions, String>();
    private String[] whiteAppList;
    private String[] whiteSignatureList;
    private String networkWhitelist;

    public static SFBaseMessage unreachable(String url) {
        return new SFBaseMessage(ERROR_GATEWAY_UNREACHABLE, "gateway unreachable: " + url, "");
    }

    public static synchronized void loadSDK(Context context, SFSDKMode sdkMode, int flags,
                                            Map<SFSDKExtras, String> extras) {
        sdkContext = context;
        SFLogN.info(TAG, "loadSDK mode " + sdkMode + ", flags " + Integer.toHexString(flags));
    }

    public static void enableDebugLog(boolean enable) {
        SFLogN.setDebug(enable);
    }

    /**
     * The SPA config is JSON with the gateway address ("loginAddress") and its secret
     * ("spaSecret"); a config with both is kept for the next login.
     */
    public static void setSpaConfig(String spaConfig, SFSetSpaConfigListener listener) {
        SFBaseMessage message;
        try {
            JSONObject json = new JSONObject(spaConfig);
            if (TextUtils.isEmpty(json.optString("loginAddress"))
                    || TextUtils.isEmpty(json.optString("spaSecret"))) {
                message = new SFBaseMessage(ERROR_INVALID_SPA_CONFIG, "loginAddress and spaSecret are required", "");
            } else {
                SPUtil.put(SP_SPA_CONFIG, spaConfig);
                message = new SFBaseMessage(0L, "", "");
            }
        } catch (JSONException | NullPointerException e) {
            message = new SFBaseMessage(ERROR_INVALID_SPA_CONFIG, "invalid spa config", "");
        }
        if (listener != null) {
            listener.onSetSpaConfig(spaConfig, message);
        }
    }

    public static synchronized String getSDKLogDir() {
        return sdkContext == null ? null : new File(sdkContext.getFilesDir(), "sdklog").getAbsolutePath();
    }

    /**
     * The SDK writes its log to Android's log only, so the pack holds nothing; returns the path
     * of the empty output folder, or null when it cannot be made.
     */
    public static String packLog(String outputDirFile) {
        File dir = new File(outputDirFile);
        return dir.isDirectory() || dir.mkdirs() ? dir.getAbsolutePath() : null;
    }

    public static String getSdkVersion() {
        return SDK_VERSION;
    }

    public void initSDK(Context appContext, SFSDKType sdkType, SFSDKMode sdkMode, int flags,
                        Map<SFSDKExtras, String> extras) {
        this.appContext = appContext;
        this.sdkType = sdkType;
        SFLogN.info(TAG, "initSDK type " + sdkType + ", mode " + sdkMode);
    }

    public void unInit() {
        appContext = null;
        sdkType = SFSDKType.SDK_TYPE_UNKNOWN;
    }

    public synchronized void setLineResultListener(SFLineResultListener listener) {
        lineResultListener = listener;
    }

    public synchronized SFLineResultListener getLineResultListener() {
        return lineResultListener;
    }

    public synchronized void setAuthResultListener(SFAuthResultListener listener) {
        authResultListener = listener;
    }

    public synchronized SFAuthResultListener getAuthResultListener() {
        return authResultListener;
    }

    public synchronized void setLogoutListener(SFLogoutListener listener) {
        logoutListener = listener;
    }

    public synchronized void setOnlineListener(SFOnlineResultListener listener) {
        onlineResultListener = listener;
    }

    public SFAuthEntry getAuthEntry() {
        return authEntry;
    }

    public SFLineEntry getLineEntry() {
        return lineEntry;
    }

    public SFOnlineEntry getOnlineEntry() {
        return onlineEntry;
    }

    public SFLaunchEntry getLaunchEntry() {
        return launchEntry;
    }

    public synchronized void setOption(SFSDKOptions key, String value) {
        options.put(key, value);
    }

    public synchronized void setWhiteAppList(String[] appList, String[] signatureList) {
        whiteAppList = appList;
        whiteSignatureList = signatureList;
    }

    public synchronized boolean setNetworkWhitelist(String whitelist) {
        networkWhitelist = whitelist;
        return true;
    }

    /**
     * Ticket (password-free) login needs a ticket from an earlier session online; none was ever
     * had here.
     */
    public boolean startAutoTicket() {
        return false;
    }

    /**
     * Logs out of the session; the logout listener hears of it only when a session was online.
     */
    public void logout() {
        SFLogoutListener listener;
        synchronized (this) {
            listener = logoutListener;
        }
        if (onlineEntry.queryState() == SFOnlineState.ONLINE_STATE_ONLINE) {
            onlineEntry.setState(SFOnlineState.ONLINE_STATE_OFFLINE);
            if (listener != null) {
                listener.onLogout(SFLogoutType.LOGOUT_TYPE_USER, new SFBaseMessage());
            }
        }
    }

    public void cancel() {
        lineEntry.cancel();
    }
}
