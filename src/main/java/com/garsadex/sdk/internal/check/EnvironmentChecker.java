/*
 * Logs the app's package name and EnvironmentDetector's secure-environment result under its tag.
 * It takes no action on the result and needs a non-null context for the package name.
 */
package com.garsadex.sdk.internal.check;

import android.content.Context;

import com.garsadex.sdk.internal.environment.EnvironmentDetector;
import com.garsadex.sdk.utils.SFLogN;

/**
 * Checks the device the app runs on and logs what it finds.
 */
public class EnvironmentChecker {
    private static final String TAG = "EnvironmentChecker";
    private final Context context;

    public EnvironmentChecker(Context context) {
        this.context = context;
    }

    public void checkEnvironment() {
        SFLogN.info(TAG, "checkEnvironment package: " + context.getPackageName()
                + ", secure: " + EnvironmentDetector.isSecureEnvironment());
    }
}
