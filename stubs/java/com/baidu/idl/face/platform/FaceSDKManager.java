// Stand-in for the Baidu face SDK (com.baidu.idl.face.platform), which no registry serves. There is no
// face engine here: the licence is always refused, and detection ends in a timeout unless a face is given.
package com.baidu.idl.face.platform;

import android.content.Context;

import com.baidu.idl.face.platform.listener.IInitCallback;

/** The face SDK's entry: its licence is checked at initialize, and this stand-in holds none. */
public class FaceSDKManager {
    /** The code of a licence that is not valid. */
    public static final int ERROR_LICENSE = 11;
    private static final FaceSDKManager INSTANCE = new FaceSDKManager();

    public static FaceSDKManager getInstance() {
        return INSTANCE;
    }

    public void initialize(Context context, String licenseId, String licenseFileName, IInitCallback callback) {
        if (callback != null) {
            callback.initFailure(ERROR_LICENSE, "face licence not valid: " + licenseId);
        }
    }
}
