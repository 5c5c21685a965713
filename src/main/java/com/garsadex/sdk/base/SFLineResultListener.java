/*
 * Callbacks with the chosen line URL or the selection error.
 */
package com.garsadex.sdk.base;

public interface SFLineResultListener {
    void onSelectLineSuccess(String lineUrl);

    void onSelectLineFailed(SFBaseMessage errorMessage);
}
