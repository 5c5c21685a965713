package org.jivesoftware.smack;

import android.content.Context;

/**
 * Stand-in for SmackAndroid of smack-android 4.0 (not served): the one call the program makes,
 * init(Context), which prepares Smack for a connection. On the JVM and under Robolectric Smack
 * needs no Android set-up: init loads Smack's configuration and keeps the context.
 */
public class SmackAndroid {

    private static SmackAndroid instance;
    private final Context context;

    private SmackAndroid(Context context) {
        this.context = context;
        // Loads smack-config.xml and the providers it names.
        SmackConfiguration.getVersion();
    }

    public static synchronized SmackAndroid init(Context context) {
        if (instance == null) {
            instance = new SmackAndroid(context == null ? null : context.getApplicationContext());
        }
        return instance;
    }

    /** The context passed to init. */
    public Context getContext() {
        return context;
    }

    public synchronized void onDestroy() {
        instance = null;
    }
}
