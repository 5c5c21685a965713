package com.nj.wellsign.sdk.verticalScreen.hq.manager.util;

import android.graphics.Paint;
import android.os.Build;
import android.view.View;

/**
 * Calls that depend on the platform version.
 */
public class AppIncreased {

    /** Sets the view's layer type where the platform supports it (above API 11). */
    public static void View_setLayerType(View view, int layerType, Paint paint) {
        if (Build.VERSION.SDK_INT > 11) {
            view.setLayerType(layerType, paint);
        }
    }
}
