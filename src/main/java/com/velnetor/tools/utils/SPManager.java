/*
 * Reads boolean settings from the private preference file "jrmf_wallet" and returns defValue when
 * the key is absent.
 */
package com.velnetor.tools.utils;

import android.content.Context;

/**
 * The wallet library's preferences.
 */
public class SPManager {
    private static final String FILE_NAME = "jrmf_wallet";
    private static final SPManager INSTANCE = new SPManager();

    public static SPManager getInstance() {
        return INSTANCE;
    }

    public boolean getBoolean(Context context, String key, boolean defValue) {
        // The file is looked up on each call, so the shared instance holds no state.
        return context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE).getBoolean(key, defValue);
    }
}
