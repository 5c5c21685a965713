package com.garsadex.sandbox.common;

import android.content.Context;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.provider.Settings;

import java.security.MessageDigest;

/**
 * The seeds of the sandbox's file key. The current seed binds the key to the app (its package and
 * signing certificate); the legacy seed of older versions bound it to the package and the device.
 */
public class SandboxKeyUtil {
    public static String getKeySeed(Context context) throws Exception {
        String packageName = context.getPackageName();
        Signature[] signatures = context.getPackageManager()
                .getPackageInfo(packageName, PackageManager.GET_SIGNATURES).signatures;
        StringBuilder seed = new StringBuilder(packageName);
        if (signatures != null) {
            MessageDigest digest = MessageDigest.getInstance("SHA-256");
            for (Signature signature : signatures) {
                for (byte b : digest.digest(signature.toByteArray())) {
                    seed.append(String.format("%02x", b));
                }
            }
        }
        return seed.toString();
    }

    public static String getLegacyKeySeed(Context context) {
        String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        return context.getPackageName() + (androidId == null ? "" : androidId);
    }
}
