/*
 * Callbacks for an auth's success, failure, or next required step.
 */
package com.garsadex.sdk.base;

public interface SFAuthResultListener {
    void onAuthSuccess(SFBaseMessage message);

    void onAuthFailed(SFBaseMessage message);

    void onAuthProgress(SFAuthType authType, SFBaseMessage message);
}
