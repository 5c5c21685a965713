/*
 * Runs auth requests for the SDK that owns it. Both startPrimaryAuth forms and doSecondaryAuth
 * only log and then call request. request stores the line URL, resets the status and reports
 * failure to the SDK's current auth listener. doSecondaryAuth reuses the URL stored by the last
 * primary call, so before any primary call it reports an unreachable null URL. The reget methods
 * answer at once with failure and never touch the status.
 */
package com.garsadex.sdk.entry;

import com.garsadex.sdk.SFSecuritySDK;
import com.garsadex.sdk.base.SFAuthMode;
import com.garsadex.sdk.base.SFAuthResultListener;
import com.garsadex.sdk.base.SFAuthStatus;
import com.garsadex.sdk.base.SFAuthType;
import com.garsadex.sdk.base.SFRegetRandCodeListener;
import com.garsadex.sdk.base.SFRegetSmsListener;
import com.garsadex.sdk.base.SFSmsMessage;
import com.garsadex.sdk.utils.SFLogN;

import java.util.Map;

/**
 * Primary and secondary authentication against the gateway. Each request goes to the gateway,
 * which cannot be reached from this machine: the auth listener gets onAuthFailed with the
 * "gateway unreachable" message, and codes asked for again are reported as not received.
 */
public class SFAuthEntry {
    private static final String TAG = "SFAuthEntry";
    private final SFSecuritySDK sdk;
    private String lineUrl;
    /**
     * Only ever assigned AuthStatusNone in this class, so getAuthStatus returns none.
     */
    private SFAuthStatus status = SFAuthStatus.AuthStatusNone;

    public SFAuthEntry(SFSecuritySDK sdk) {
        this.sdk = sdk;
    }

    public void startPrimaryAuth(String lineUrl, SFAuthType authType, Map<String, String> params,
                                 SFAuthMode authMode) {
        SFLogN.info(TAG, "startPrimaryAuth type " + authType + ", mode " + authMode);
        request(lineUrl);
    }

    public void startPrimaryAuth(String lineUrl, String path, Map<String, String> params,
                                 SFAuthMode authMode) {
        SFLogN.info(TAG, "startPrimaryAuth path " + path + ", mode " + authMode);
        request(lineUrl);
    }

    public void doSecondaryAuth(SFAuthType authType, Map<String, String> params) {
        SFLogN.info(TAG, "doSecondaryAuth type " + authType);
        request(lineUrl);
    }

    public synchronized SFAuthStatus getAuthStatus() {
        return status;
    }

    public void reGetSmsCode(SFRegetSmsListener listener) {
        if (listener != null) {
            // The error text is built from the last line URL; the phone is empty, the countdown is
            // 0 and the code is not still valid.
            listener.onRegetSmsCode(false, new SFSmsMessage(SFSecuritySDK.ERROR_GATEWAY_UNREACHABLE,
                    SFSecuritySDK.unreachable(lineUrl).mErrStr, "", 0, false));
        }
    }

    public void reGetRandCode(SFRegetRandCodeListener listener) {
        if (listener != null) {
            // The long error code is narrowed into the counts argument; 2009 fits in an int
            // unchanged.
            listener.onRegetRandCode(false, null, (int) SFSecuritySDK.ERROR_GATEWAY_UNREACHABLE);
        }
    }

    private void request(String url) {
        // The URL and status are written together under the same lock getAuthStatus uses.
        synchronized (this) {
            lineUrl = url;
            status = SFAuthStatus.AuthStatusNone;
        }
        // The listener is fetched after the lock is released, so the callback runs without holding
        // this object's lock. A null listener means nobody hears of the failure.
        SFAuthResultListener listener = sdk.getAuthResultListener();
        if (listener != null) {
            listener.onAuthFailed(SFSecuritySDK.unreachable(url));
        }
    }
}
