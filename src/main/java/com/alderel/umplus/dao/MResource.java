package com.alderel.umplus.dao;

import android.content.Context;

/**
 * Resource ids by name for the certificate screens: the program's lookup
 * (com.zalmevel.platform.util.MResource), here in the R of the package set with setPackageNamet
 * when the screens run inside another app, else in the app's own R.
 */
public class MResource extends com.zalmevel.platform.util.MResource {
    private static String sPackageName;

    public static void setPackageNamet(String packageName) {
        sPackageName = packageName;
    }

    public static int getIdByName(final Context context, String resType, String resName) {
        final String packageName = sPackageName;
        if (packageName == null || packageName.length() == 0 || packageName.equals(context.getPackageName())) {
            return com.zalmevel.platform.util.MResource.getIdByName(context, resType, resName);
        }
        return com.zalmevel.platform.util.MResource.getIdByName(new android.content.ContextWrapper(context) {
            @Override
            public String getPackageName() {
                return packageName;
            }
        }, resType, resName);
    }
}
