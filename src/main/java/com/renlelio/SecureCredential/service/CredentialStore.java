package com.renlelio.SecureCredential.service;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * What the service keeps on the device: the certificates under their tags (in the service's
 * preferences file, which getContainerIds reads), and in a second file the key information: each
 * container's algorithm, the crypto device id, the device's serial digest and the service's last
 * business description.
 */
public class CredentialStore {
    private static final String KEY_INFO = "SOFTSIMKeyInfo";
    private static final String PREFIX_ALGORITHM = "alg.";

    private static SharedPreferences certs(Context context) {
        return context.getSharedPreferences(CredentialService.prefsName, Context.MODE_PRIVATE);
    }

    private static SharedPreferences keyInfo(Context context) {
        return context.getSharedPreferences(KEY_INFO, Context.MODE_PRIVATE);
    }

    static String getSerialNumberMD5(Context context) {
        return keyInfo(context).getString("serialNumberMD5", null);
    }

    static void saveSerialNumberMD5(Context context, String value) {
        keyInfo(context).edit().putString("serialNumberMD5", value).commit();
    }

    static String getCiperDeviceId(Context context) {
        return keyInfo(context).getString("ciperDeviceId", null);
    }

    static void saveBusinessDesc(Context context, String desc) {
        keyInfo(context).edit().putString("businessDesc", desc).commit();
    }

    public static void saveCert(Context context, String cert, String tag) {
        certs(context).edit().putString(tag, cert).commit();
    }

    /**
     * @return the certificate kept under the tag, "" when there is none
     */
    static String getCert(Context context, String tag) {
        return certs(context).getString(tag, "");
    }

    static void removeCert(Context context, String tag) {
        certs(context).edit().remove(tag).commit();
    }

    static void clearCerts(Context context) {
        certs(context).edit().clear().commit();
    }

    static void saveAlgorithm(Context context, String containerId, int algorithm) {
        keyInfo(context).edit().putInt(PREFIX_ALGORITHM + containerId, algorithm).commit();
    }

    /**
     * @return the container's algorithm, -1 when it is not known
     */
    static int getAlgorithm(Context context, String containerId) {
        return keyInfo(context).getInt(PREFIX_ALGORITHM + containerId, -1);
    }

    static void clearKeyInfo(Context context) {
        SharedPreferences prefs = keyInfo(context);
        SharedPreferences.Editor editor = prefs.edit();
        for (String key : prefs.getAll().keySet()) {
            if (key.startsWith(PREFIX_ALGORITHM)) {
                editor.remove(key);
            }
        }
        editor.commit();
    }
}
