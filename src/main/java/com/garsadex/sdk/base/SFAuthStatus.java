/*
 * Auth state; SFAuthEntry resets it to none on every request.
 */
package com.garsadex.sdk.base;

public enum SFAuthStatus {
    AuthStatusNone, AuthStatusAuthOk
}
