package com.garsadex.sdk.internal.environment;

import java.io.File;

/**
 * A device is taken as secure when no su binary is found in the usual places.
 */
public class EnvironmentDetector {
    private static final String[] SU_PATHS = {"/system/bin/su", "/system/xbin/su", "/sbin/su", "/system/su"};

    public static boolean isSecureEnvironment() {
        for (String path : SU_PATHS) {
            if (new File(path).exists()) {
                return false;
            }
        }
        return true;
    }
}
