/*
 * Formats a message with String.format only when arguments are given, then sends it to
 * android.util.Log at debug, info or warn level.
 */
package com.jaldera.model;

import android.util.Log;

/**
 * Log of the fingerprint screens, with String.format arguments.
 */
public class DemoLogger {
    private static String format(String msg, Object... args) {
        // A bad format string is not caught here, so its IllegalFormatException reaches the
        // caller.
        return args == null || args.length == 0 ? msg : String.format(msg, args);
    }

    public static void d(String tag, String msg, Object... args) {
        Log.d(tag, format(msg, args));
    }

    public static void i(String tag, String msg, Object... args) {
        Log.i(tag, format(msg, args));
    }

    public static void w(String tag, String msg, Object... args) {
        Log.w(tag, format(msg, args));
    }
}
