/*
 * Reads and writes boolean settings in one private preferences file.
 */
package com.nj.wellsign.young.wellsignsdk.Util;

import android.content.Context;

public class SharedPreferencesUtil {
    private static final String NAME = "wellsign_young";

    public static boolean getBooleanInfo(Context context, String key, boolean defValue) {
        return context.getSharedPreferences(NAME, Context.MODE_PRIVATE).getBoolean(key, defValue);
    }

    public static void setBooleanInfo(Context context, String key, boolean value) {
        // apply() updates the in-memory values at once and writes the file later, so a following
        // get sees the new value.
        context.getSharedPreferences(NAME, Context.MODE_PRIVATE).edit().putBoolean(key, value).apply();
    }
}
