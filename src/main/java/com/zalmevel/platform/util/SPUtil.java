package com.zalmevel.platform.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Settings of the program's look kept on the phone: the id of the chosen theme.
 */
public class SPUtil {

    private static SPUtil instance;
    private final SharedPreferences preferences;

    private SPUtil(Context context) {
        preferences = context.getApplicationContext().getSharedPreferences("platform_settings", Context.MODE_PRIVATE);
    }

    public static synchronized SPUtil getInstance(Context context) {
        if (instance == null) {
            instance = new SPUtil(context);
        }
        return instance;
    }

    /** Id of the chosen theme; "" for the default one. */
    public String getCurrentThemeID() {
        return preferences.getString("current_theme_id", "");
    }
}
