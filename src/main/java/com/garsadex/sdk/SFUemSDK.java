/*
 * Forwards each public call to the MobileSecuritySdkCore singleton and returns its result
 * unchanged. The class keeps no state of its own beyond its own eager singleton. Callers reach it
 * through getInstance, except for setSpaConfig, which is static and can be called without an
 * instance.
 */
package com.garsadex.sdk;

import android.content.Context;

import com.garsadex.sdk.base.SFAuthResultListener;
import com.garsadex.sdk.base.SFAuthStatus;
import com.garsadex.sdk.base.SFAuthType;
import com.garsadex.sdk.base.SFLogoutListener;
import com.garsadex.sdk.base.SFSDKExtras;
import com.garsadex.sdk.base.SFSDKMode;
import com.garsadex.sdk.base.SFSetSpaConfigListener;

import java.util.Map;

/**
 * The app's entry to the VPN/sandbox SDK: each call goes to MobileSecuritySdkCore.
 */
public class SFUemSDK {
    private static final SFUemSDK INSTANCE = new SFUemSDK();

    public static SFUemSDK getInstance() {
        return INSTANCE;
    }

    /**
     * Looked up on every call rather than stored, so the call goes to whatever instance
     * getInstance returns at that moment.
     */
    private MobileSecuritySdkCore core() {
        return MobileSecuritySdkCore.getInstance();
    }

    public void initSDK(Context context, SFSDKMode sdkMode, int flags, Map<SFSDKExtras, String> extras) {
        core().initSDK(context, sdkMode, flags, extras);
    }

    /**
     * Only hands the listener on; what reports reach it is decided by the core.
     */
    public void setAuthResultListener(SFAuthResultListener listener) {
        core().setAuthResultListener(listener);
    }

    public void registerLogoutListener(SFLogoutListener listener) {
        core().registerLogoutListener(listener);
    }

    public void unregisterLogoutListener(SFLogoutListener listener) {
        core().unregisterLogoutListener(listener);
    }

    public void startPasswordAuth(String url, String username, String password) {
        core().startPasswordAuth(url, username, password);
    }

    public void doSecondaryAuth(SFAuthType authType, Map<String, String> params) {
        core().doSecondaryAuth(authType, params);
    }

    public boolean startAutoTicket() {
        return core().startAutoTicket();
    }

    public SFAuthStatus getAuthStatus() {
        return core().getAuthStatus();
    }

    public void logout() {
        core().logout();
    }

    public String getSdkVersion() {
        return core().getSdkVersion();
    }

    /**
     * Goes to the core's static method, so it does not need the core singleton to exist.
     */
    public static void setSpaConfig(String spaConfig, SFSetSpaConfigListener listener) {
        MobileSecuritySdkCore.setSpaConfig(spaConfig, listener);
    }
}
