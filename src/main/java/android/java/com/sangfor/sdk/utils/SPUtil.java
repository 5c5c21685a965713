/*
 * Stores and reads simple values in a private preference file named by FILE_NAME. It reaches the
 * running Application through ActivityThread.currentApplication, so callers pass no Context. put
 * picks the typed editor call from the runtime class of the value, and get picks the typed reader
 * from the runtime class of the default. When no preferences can be had, put does nothing and get
 * returns the default.
 */
package android.java.com.sangfor.sdk.utils;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;

/**
 * The SDK's own preferences: values kept by key in one preference file of the running application.
 */
public class SPUtil {
    private static final String FILE_NAME = "sf_sdk_sp";

    private static SharedPreferences prefs() {
        try {
            // Reflection looks up the current Application; any exception, such as a missing
            // method, falls to the catch and yields null.
            Application app = (Application) Class.forName("android.app.ActivityThread")
                    .getMethod("currentApplication").invoke(null);
            return app == null ? null : app.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
        } catch (Exception e) {
            return null;
        }
    }

    public static void put(String key, Object value) {
        SharedPreferences sp = prefs();
        if (sp == null) {
            return;
        }
        SharedPreferences.Editor editor = sp.edit();
        if (value instanceof Boolean) {
            editor.putBoolean(key, (Boolean) value);
        } else if (value instanceof Integer) {
            editor.putInt(key, (Integer) value);
        } else if (value instanceof Long) {
            editor.putLong(key, (Long) value);
        } else if (value instanceof Float) {
            editor.putFloat(key, (Float) value);
        } else {
            // Anything other than Boolean, Integer, Long or Float is stored as its toString text,
            // and a null value is stored as a null string.
            editor.putString(key, value == null ? null : value.toString());
        }
        // apply updates the in-memory preferences at once, so a following get sees the value,
        // while the write to disk happens in the background.
        editor.apply();
    }

    public static Object get(String key, Object defaultValue) {
        SharedPreferences sp = prefs();
        if (sp == null) {
            return defaultValue;
        }
        // A value must be read with a default of the type it was put with: put("n", 5) then
        // get("n", 5L) calls getLong on an int entry, which SharedPreferences rejects with
        // ClassCastException.
        if (defaultValue instanceof Boolean) {
            return sp.getBoolean(key, (Boolean) defaultValue);
        } else if (defaultValue instanceof Integer) {
            return sp.getInt(key, (Integer) defaultValue);
        } else if (defaultValue instanceof Long) {
            return sp.getLong(key, (Long) defaultValue);
        } else if (defaultValue instanceof Float) {
            return sp.getFloat(key, (Float) defaultValue);
        }
        // A null default, or one of any other type, reads the key as a string, with the default's
        // toString as the fallback.
        return sp.getString(key, defaultValue == null ? null : defaultValue.toString());
    }
}
