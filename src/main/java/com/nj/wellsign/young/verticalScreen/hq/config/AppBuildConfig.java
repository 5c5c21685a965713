package com.nj.wellsign.young.verticalScreen.hq.config;

import android.os.Build;

public class AppBuildConfig {
    /** The platform version the program runs on. */
    public static final int VERSION_SDK = Build.VERSION.SDK_INT;
}
