/*
 * Resolves the installed version name and the per-purpose folders, creating each folder on first
 * request so callers can write into the returned path at once. The document, crash, video and
 * voice folders share one helper that prefers the app's external files storage and falls back to
 * internal files. The IM cache and avatar folders sit under the cache directory instead. Avatar
 * files are named by an MD5 hex digest of their key.
 */
package com.zalmevel.teams.utils;

import android.content.Context;
import android.content.pm.PackageInfo;

import com.zalmevel.teams.imlib.TalriLiaClient;

import java.io.File;

/**
 * The app's version and the folders the IM kit writes to (all under the app's own storage).
 */
public class AppUtils {

    /**
     * Any exception, including a null context, yields an empty string rather than propagating.
     */
    public static String getAppVersionName() {
        Context context = TalriLiaClient.getContext();
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            return info.versionName;
        } catch (Exception e) {
            return "";
        }
    }

    private static File dir(Context context, String name) {
        // getExternalFilesDir returns null when shared storage is unavailable, so the internal
        // files directory is used instead.
        File base = context.getExternalFilesDir(null);
        if (base == null) {
            base = context.getFilesDir();
        }
        File dir = new File(base, name);
        // A failed mkdirs is ignored, and the path is returned either way.
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return dir;
    }

    public static String getDocumentDir(Context context) {
        return dir(context, "document").getPath();
    }

    public static String getCrashDir(Context context) {
        return dir(context, "crash").getPath();
    }

    public static String getVideoDirectory(Context context) {
        return dir(context, "video").getPath();
    }

    public static String getVoiceDirectory(Context context) {
        return dir(context, "voice").getPath();
    }

    public static File getCacheDirectory(Context context) {
        File dir = new File(context.getCacheDir(), "im");
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return dir;
    }

    /**
     * The cached avatar picture of a user or group, named by its key (the file may not exist yet).
     */
    public static File getCachedAvatar(Context context, String key) {
        File dir = new File(context.getCacheDir(), "avatar");
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return new File(dir, Md5Name.of(key));
    }

    private static class Md5Name {
        static String of(String key) {
            try {
                java.security.MessageDigest md = java.security.MessageDigest.getInstance("MD5");
                // String.valueOf turns a null key into the text "null", so it still gets a digest.
                // The 16 digest bytes become 32 lowercase hex characters, e.g. byte 0x0a appends
                // "0a".
                byte[] bytes = md.digest(String.valueOf(key).getBytes("UTF-8"));
                StringBuilder sb = new StringBuilder();
                for (byte b : bytes) {
                    sb.append(String.format("%02x", b));
                }
                return sb.toString();
            } catch (Exception e) {
                // Reached only if MD5 or UTF-8 is unavailable. The name is then the key's hashCode
                // in decimal, which can carry a leading minus sign.
                return String.valueOf(key.hashCode());
            }
        }
    }
}
