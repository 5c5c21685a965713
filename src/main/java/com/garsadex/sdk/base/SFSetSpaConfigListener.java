/*
 * Callback given the SPA config text and its store result.
 */
package com.garsadex.sdk.base;

public interface SFSetSpaConfigListener {
    void onSetSpaConfig(String spaConfig, SFBaseMessage message);
}
