/*
 * Gets the picture code to show; reacquireRandCode passes null.
 */
package com.garsadex.ssl;

import android.graphics.drawable.Drawable;

public interface RandCodeListener {
    void onShowRandCode(Drawable randCode);
}
