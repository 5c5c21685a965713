/*
 * Reports screen facts from its context's resources: pixel sizes from dip, a large-screen check,
 * and the screen's short and long sides.
 */
package com.nj.wellsign.young.verticalScreen.hq.manager.util;

import android.content.Context;
import android.content.res.Configuration;
import android.util.DisplayMetrics;

/**
 * Screen facts of the device.
 */
public class AppDisplay {
    private final Context mContext;

    public AppDisplay(Context context) {
        mContext = context;
    }

    /**
     * Rounds to the nearest pixel by adding half before truncating: 10 dip at density 2.75 gives
     * 27.5 + 0.5, so 28.
     */
    public static int dip2px(Context context, float dip) {
        return (int) (dip * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    public boolean isPad() {
        return (mContext.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK)
                >= Configuration.SCREENLAYOUT_SIZE_LARGE;
    }

    /**
     * The shorter side, so the value stays the same in portrait and landscape; getRawScreenHeight
     * gives the longer.
     */
    public int getRawScreenWidth() {
        DisplayMetrics dm = mContext.getResources().getDisplayMetrics();
        return Math.min(dm.widthPixels, dm.heightPixels);
    }

    public int getRawScreenHeight() {
        DisplayMetrics dm = mContext.getResources().getDisplayMetrics();
        return Math.max(dm.widthPixels, dm.heightPixels);
    }
}
