/*
 * Gathers small helpers used across the SDK: sizes and screen facts, a camera check, random keys,
 * and the app's name, package and version, with two checks that compare these against given
 * values. Failures while reading app data give an empty string rather than an exception.
 */
package com.nj.wellsign.young.wellsignsdk.Util;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.hardware.Camera;
import android.os.Build;

import com.nj.wellsign.sdk.core.Util.DensityUtil;
import com.nj.wellsign.sdk.core.Util.FileCopyUtil;

import java.util.UUID;

public class BaseUtil {
    public static int dip2px(Context context, float dpValue) {
        return DensityUtil.dip2px(context, dpValue);
    }

    /** True on a large screen (a tablet). */
    public static boolean isPad(Context context) {
        // Large and extra-large layouts both count as a pad, since the size bits are compared with
        // at least SCREENLAYOUT_SIZE_LARGE.
        return (context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK)
                >= Configuration.SCREENLAYOUT_SIZE_LARGE;
    }

    public static boolean isCPU64() {
        return Build.SUPPORTED_64_BIT_ABIS.length > 0;
    }

    public static int getStatusBarHeight(Context context) {
        // Looks up the platform's own dimension by name; if that resource is absent the id is 0
        // and the height returned is 0.
        int resourceId = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        return resourceId > 0 ? context.getResources().getDimensionPixelSize(resourceId) : 0;
    }

    /** Whether the camera can be opened now (it exists and no one else holds it). */
    public static boolean checkCameraEnable() {
        Camera camera = null;
        try {
            // Camera.open returns null when there is no back-facing camera and throws when it
            // cannot connect; both cases give false.
            camera = Camera.open();
            return camera != null;
        } catch (Exception e) {
            return false;
        } finally {
            if (camera != null) {
                camera.release();
            }
        }
    }

    /** A new unique key for a document's metadata. */
    public static String createMetaDataKey() {
        // With the dashes removed the key is 32 hex characters.
        return UUID.randomUUID().toString().replace("-", "");
    }

    public static String getPackageName(Context context) {
        return context.getPackageName();
    }

    public static String getAppName(Context context) {
        try {
            ApplicationInfo info = context.getApplicationInfo();
            CharSequence label = context.getPackageManager().getApplicationLabel(info);
            return label == null ? "" : label.toString();
        } catch (Exception e) {
            return "";
        }
    }

    public static String getVersion(Context context) {
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            return info.versionName == null ? "" : info.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }

    /** The app's name must contain the licensed name. */
    public static boolean checkAppName(Context context, String appName, int dataResource) {
        // A containment test: a licensed name that is part of a longer app label passes, while an
        // empty or null name fails.
        return !StringUtils.isEmpty(appName) && getAppName(context).contains(appName);
    }

    public static boolean checkPackageName(Context context, String packageName) {
        // Unlike the app name, the package name must match exactly.
        return !StringUtils.isEmpty(packageName) && packageName.equals(getPackageName(context));
    }

    public static boolean copyFile(String oldPath, String newPath) {
        return FileCopyUtil.copyFile(oldPath, newPath);
    }
}
