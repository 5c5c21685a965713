/*
 * Callbacks for going online: a success or a failure message.
 */
package com.garsadex.sdk.base;

public interface SFOnlineResultListener {
    void onOnlineSuccess(SFBaseMessage message);

    void onOnlineFailed(SFOnlineMessage errorMessage);
}
