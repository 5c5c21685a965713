package com.garsadex.sandbox;

import android.content.Context;

/**
 * The sandbox of this process. Its context is the application's: the sandbox is not handed one,
 * it takes the running application when first asked.
 */
public class SandboxManager {
    private static Context sContext;

    public static synchronized Context getContext() {
        if (sContext == null) {
            try {
                Object app = Class.forName("android.app.ActivityThread").getMethod("currentApplication").invoke(null);
                if (app != null) {
                    sContext = ((Context) app).getApplicationContext();
                }
            } catch (Exception e) {
                throw new IllegalStateException("no application is running", e);
            }
        }
        return sContext;
    }
}
