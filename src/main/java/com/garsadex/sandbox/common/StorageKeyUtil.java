package com.garsadex.sandbox.common;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

/**
 * The storage part of the legacy file key: a random seed made once per install and kept in the
 * app's private preferences.
 */
public class StorageKeyUtil {
    private static final String PREFS = "garsadex_storage_key";
    private static final String KEY_SEED = "seed";

    public static synchronized String getStorageSeed(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        String seed = prefs.getString(KEY_SEED, null);
        if (seed == null) {
            seed = UUID.randomUUID().toString();
            prefs.edit().putString(KEY_SEED, seed).commit();
        }
        return seed;
    }
}
