package com.garsadex.sdk.device;

import android.os.Environment;

import com.garsadex.sandbox.SandboxManager;

import java.io.File;

/**
 * Where the SDK keeps its files: the shared external storage root, and the app's private folder
 * for the SDK's own data.
 */
public class StoreInfoManager {
    private static final StoreInfoManager INSTANCE = new StoreInfoManager();

    public static StoreInfoManager getInstance() {
        return INSTANCE;
    }

    public String getExternStorePath() {
        return Environment.getExternalStorageDirectory().getAbsolutePath();
    }

    public String getLocalDataStorageDir() {
        File dir = new File(SandboxManager.getContext().getFilesDir(), "garsadex");
        dir.mkdirs();
        return dir.getAbsolutePath();
    }
}
