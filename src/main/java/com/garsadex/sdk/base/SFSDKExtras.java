/*
 * Keys for extra init settings; the SPA config is the only one.
 */
package com.garsadex.sdk.base;

public enum SFSDKExtras {
    EXTRA_KEY_SPA_CONFIG
}
