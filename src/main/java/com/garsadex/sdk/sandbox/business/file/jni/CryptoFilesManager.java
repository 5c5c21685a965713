package com.garsadex.sdk.sandbox.business.file.jni;

import android.content.Context;

import java.io.File;

/**
 * Android 11 data migration of the sandbox: data kept under the old external ".garsadex" folder
 * is moved into the app's own files folder.
 */
public class CryptoFilesManager {
    private static final String OLD_DIR = ".garsadex";
    private static final CryptoFilesManager INSTANCE = new CryptoFilesManager();

    public static CryptoFilesManager getInstance() {
        return INSTANCE;
    }

    private File oldDir(Context context) {
        File ext = context.getExternalFilesDir(null);
        return ext == null ? null : new File(ext, OLD_DIR);
    }

    public boolean isNeedConversionDataOnAndroid11(Context context) {
        File dir = oldDir(context);
        return dir != null && dir.isDirectory();
    }

    /**
     * Nothing runs migrations in the background here, so there is nothing to wait for.
     */
    public boolean waitingMigratingIfNeed(boolean wait) {
        return true;
    }

    public void doConVersionDataAndMigrate(Context context) {
        File dir = oldDir(context);
        if (dir == null || !dir.isDirectory()) {
            return;
        }
        File target = new File(context.getFilesDir(), OLD_DIR);
        if (!target.exists()) {
            dir.renameTo(target);
        }
    }
}
