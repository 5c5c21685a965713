/*
 * Error kinds that LoginResultListener.onLoginFailed reports to the app.
 */
package com.garsadex.ssl.common;

public enum ErrorCode {
    SF_ERROR_CONNECT_VPN_FAILED,
    SF_ERROR_AUTH_FAILED
}
