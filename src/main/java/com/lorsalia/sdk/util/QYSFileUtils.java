package com.lorsalia.sdk.util;

import android.content.Context;

import java.io.File;

/**
 * Folders of the seal SDK: photos and videos go under the app's files folder.
 */
public class QYSFileUtils {
    private static File sRootDir;

    public static synchronized void init(Context context) {
        sRootDir = new File(context.getFilesDir(), "qys");
        if (!sRootDir.isDirectory()) {
            sRootDir.mkdirs();
        }
    }

    /**
     * The SDK's folder; before init, the system's temporary folder.
     */
    public static synchronized File getRootDir() {
        return sRootDir != null ? sRootDir : new File(System.getProperty("java.io.tmpdir"));
    }
}
