/*
 * Callback saying whether an SMS code was resent, with details.
 */
package com.garsadex.sdk.base;

public interface SFRegetSmsListener {
    void onRegetSmsCode(boolean success, SFSmsMessage smsMessage);
}
