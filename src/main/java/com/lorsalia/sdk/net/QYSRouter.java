package com.lorsalia.sdk.net;

import android.content.Context;

/**
 * Holds the one router that the seal SDK's calls go through; QYSManager.init makes it.
 */
public class QYSRouter {
    private static QYSIRouter sInstance;

    public static synchronized void create(Context context, Class<? extends QYSIRouter> routerClass) {
        try {
            sInstance = routerClass.getConstructor(Context.class).newInstance(context.getApplicationContext());
        } catch (Exception e) {
            throw new IllegalStateException("cannot create router " + routerClass.getName(), e);
        }
    }

    /**
     * @throws IllegalStateException before QYSManager.init
     */
    public static synchronized QYSIRouter getInstance() {
        if (sInstance == null) {
            throw new IllegalStateException("QYSManager.init has not been called");
        }
        return sInstance;
    }
}
