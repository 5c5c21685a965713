/*
 * Why the tunnel state changed, given with each status callback.
 */
package com.garsadex.ssl;

public enum StatusChangedReason {
    USER_LOGOUT,
    LOGIN_FAILED
}
