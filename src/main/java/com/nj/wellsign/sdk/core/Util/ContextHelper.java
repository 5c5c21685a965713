/*
 * Stores the application context in AppConfig.appContext. It also reads and writes boolean
 * settings in a private SharedPreferences file named by PREFS_NAME, and each accessor uses the
 * Context it is given, not the stored one.
 */
package com.nj.wellsign.sdk.core.Util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 保存SDK的应用上下文，并在SharedPreferences中读写简单设置
 */
public class ContextHelper {
    private static final String PREFS_NAME = "wellsign_sdk";

    /**
     * A null context is ignored, so any context stored earlier stays in place; storing
     * getApplicationContext() keeps the long-lived context rather than an Activity.
     */
    public static void init(Context context) {
        if (context != null) {
            AppConfig.appContext = context.getApplicationContext();
        }
    }

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    public static void putBoolean(Context context, String key, boolean value) {
        // apply() writes to disk in the background, but getBoolean sees the new value at once
        // through the in-memory preferences.
        prefs(context).edit().putBoolean(key, value).apply();
    }

    public static boolean getBoolean(Context context, String key, boolean defValue) {
        return prefs(context).getBoolean(key, defValue);
    }
}
