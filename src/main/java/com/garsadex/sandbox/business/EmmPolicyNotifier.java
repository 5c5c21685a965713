package com.garsadex.sandbox.business;

import com.garsadex.sandbox.business.file.jni.CryptoFilesManager;
import com.garsadex.sandbox.config.FileConfig;
import com.garsadex.sdk.utils.SFLogN;

/**
 * Tells the parts of the sandbox that follow the EMM policy that it has changed.
 */
public class EmmPolicyNotifier {
    private static final String TAG = "EmmPolicyNotifier";

    public static void onPolicyUpdated() {
        FileConfig fileConfig = (FileConfig) ConfigManager.getConfig("file_operation");
        SFLogN.info(TAG, "onPolicyUpdated file config:" + fileConfig);
        CryptoFilesManager.getInstance().onPolicyUpdated(fileConfig);
    }
}
