package com.renlelio.SecureCredential.util;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import java.security.MessageDigest;

/**
 * The device's identity: IMEI (or, where the system no longer gives it, the Android id), IMSI and
 * SIM serial (null without a SIM or the permission), system version and model.
 */
public class SystemInfoUtil {
    private final Context context;

    public SystemInfoUtil(Context context) {
        this.context = context;
    }

    private TelephonyManager telephony() {
        return (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
    }

    @SuppressLint({"MissingPermission", "HardwareIds"})
    public String getIMEI() {
        try {
            String imei = telephony().getDeviceId();
            if (imei != null) {
                return imei;
            }
        } catch (RuntimeException e) {
            // not permitted
        }
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    @SuppressLint({"MissingPermission", "HardwareIds"})
    public String getIMSI() {
        try {
            return telephony().getSubscriberId();
        } catch (RuntimeException e) {
            return null;
        }
    }

    @SuppressLint({"MissingPermission", "HardwareIds"})
    public String getSimIccid() {
        try {
            return telephony().getSimSerialNumber();
        } catch (RuntimeException e) {
            return null;
        }
    }

    public String OSVersion() {
        return Build.VERSION.RELEASE;
    }

    public String PhonModels() {
        return Build.MODEL;
    }

    /**
     * MD5 (hex) of the device id, with the SIM serial when the device has a SIM.
     */
    public String SerialNumberMD5(boolean hasSIM) {
        String id = String.valueOf(getIMEI()) + (hasSIM ? String.valueOf(getSimIccid()) : "");
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(id.getBytes("UTF-8"))) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (Exception e) {
            return "";
        }
    }
}
