/*
 * Callback told why a session ended, with a result message.
 */
package com.garsadex.sdk.base;

public interface SFLogoutListener {
    void onLogout(SFLogoutType logoutType, SFBaseMessage message);
}
