// Stand-in for the PictureSelector library (com.luck.picture.lib), which the registry does not serve:
// it hands picking, taking and cropping pictures to the system's own screens.
package com.luck.picture.lib.tools;

import android.content.Context;

import java.io.File;

public final class PictureFileUtils {

    /** Deletes the pictures the picker left in the program's cache. */
    public static void deleteCacheDirFile(Context context, int mimeType) {
        File dir = context.getExternalCacheDir();
        File[] files = dir == null ? null : dir.listFiles();
        if (files == null) {
            return;
        }
        for (File f : files) {
            if (f.isFile() && f.getName().startsWith("crop_")) {
                f.delete();
            }
        }
    }
}
