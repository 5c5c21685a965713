/*
 * Wraps android.util.Log. Debug messages are dropped unless setDebug(true) has been called, while
 * info, warn and error always log. A message goes through String.format only when arguments are
 * given, and the error overload that takes a Throwable hands it to Log.e, which prints its stack
 * trace.
 */
package com.garsadex.sdk.utils;

import android.util.Log;

/**
 * The SDK's log: messages may carry String.format arguments; the "2" forms add the reason.
 */
public class SFLogN {
    /**
     * Volatile so that a setDebug call on one thread is seen by logging on the others.
     */
    private static volatile boolean debug = false;

    public static void setDebug(boolean enable) {
        debug = enable;
    }

    private static String format(String msg, Object... args) {
        if (args == null || args.length == 0 || msg == null) {
            return msg;
        }
        try {
            return String.format(msg, args);
        } catch (RuntimeException e) {
            return msg;
        }
    }

    public static void debug(String tag, String msg, Object... args) {
        if (debug) {
            Log.d(tag, format(msg, args));
        }
    }

    public static void info(String tag, String msg, Object... args) {
        Log.i(tag, format(msg, args));
    }

    public static void warn(String tag, String msg, Object... args) {
        Log.w(tag, format(msg, args));
    }

    public static void warn2(String tag, String msg, String reason) {
        Log.w(tag, msg + ", reason: " + reason);
    }

    public static void error(String tag, String msg, Throwable tr) {
        Log.e(tag, msg, tr);
    }

    public static void error(String tag, String msg, Object... args) {
        Log.e(tag, format(msg, args));
    }

    public static void error2(String tag, String msg, String reason) {
        Log.e(tag, msg + ", reason: " + reason);
    }
}
