/*
 * Reasons a session ends; a user logout is the only one.
 */
package com.garsadex.sdk.base;

public enum SFLogoutType {
    LOGOUT_TYPE_USER
}
