/*
 * Supplies a device identifier. This is the IMEI when the telephony service gives one, else the
 * Android id, which itself becomes an empty string when missing.
 */
package com.zalmevel.teams.utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

public class DeviceUtils {

    /**
     * The device's Android id.
     */
    @SuppressLint("HardwareIds")
    public static String getDeviceId(Context context) {
        String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        return id == null ? "" : id;
    }

    /**
     * The phone's IMEI where the app may read it, else the Android id.
     */
    @SuppressLint({"MissingPermission", "HardwareIds"})
    public static String getDeviceIMEI(Context context) {
        String imei = null;
        try {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            if (tm != null) {
                // Any exception here, such as a missing phone-state permission, leaves imei null
                // so the Android id is used.
                imei = tm.getDeviceId();
            }
        } catch (Exception e) {
            imei = null;
        }
        return TextUtils.isEmpty(imei) ? getDeviceId(context) : imei;
    }
}
