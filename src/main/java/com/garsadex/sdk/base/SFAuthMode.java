/*
 * Modes a primary authentication runs in, logged by SFAuthEntry.
 */
package com.garsadex.sdk.base;

public enum SFAuthMode {
    Unknown, LoginAuth, PrimarySmsAuth, ForgetPwdAuth
}
