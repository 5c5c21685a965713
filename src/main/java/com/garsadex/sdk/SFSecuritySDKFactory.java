/*
 * Keeps one shared SFSecuritySDK reference. Both methods are synchronized, so a reader sees the
 * latest instance set, or null before any update.
 */
package com.garsadex.sdk;

/**
 * Holds the inner SDK that MobileSecuritySdkCore created last.
 */
public class SFSecuritySDKFactory {
    private static final SFSecuritySDKFactory INSTANCE = new SFSecuritySDKFactory();
    private SFSecuritySDK securitySDK;

    public static SFSecuritySDKFactory getInstance() {
        return INSTANCE;
    }

    public synchronized void updateSecuritySDK(SFSecuritySDK sdk) {
        securitySDK = sdk;
    }

    public synchronized SFSecuritySDK getSecuritySDK() {
        return securitySDK;
    }
}
