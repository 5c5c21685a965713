/*
 * Keys for SDK options; language is the only one.
 */
package com.garsadex.sdk.base;

public enum SFSDKOptions {
    OPTIONS_KEY_LANGUAGE
}
