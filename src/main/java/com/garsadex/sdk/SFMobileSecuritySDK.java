package com.garsadex.sdk;

import com.garsadex.sdk.base.SFRegetRandCodeListener;
import com.garsadex.sdk.base.SFRegetSmsListener;

/**
 * The SDK's second entry, for the codes a login step asks for again; each call goes to
 * MobileSecuritySdkCore.
 */
public class SFMobileSecuritySDK {
    private static final SFMobileSecuritySDK INSTANCE = new SFMobileSecuritySDK();

    public static SFMobileSecuritySDK getInstance() {
        return INSTANCE;
    }

    public void regetSmsCode(SFRegetSmsListener listener) {
        MobileSecuritySdkCore.getInstance().regetSmsCode(listener);
    }

    public void regetRandCode(SFRegetRandCodeListener listener) {
        MobileSecuritySdkCore.getInstance().regetRandCode(listener);
    }
}
