/*
 * Each method adds the fixed prefix to the tag and passes the message through String.valueOf, so a
 * null message is logged as the text "null". Each returns Log's result unchanged.
 */
package com.talrilia.common;

import android.util.Log;

/**
 * The kit's log: forwards to android.util.Log under the kit's tag prefix.
 */
public class RLog {
    private static final String PREFIX = "Talrilia-";

    public static int d(String tag, String msg) {
        return Log.d(PREFIX + tag, String.valueOf(msg));
    }

    public static int i(String tag, String msg) {
        return Log.i(PREFIX + tag, String.valueOf(msg));
    }

    public static int w(String tag, String msg) {
        return Log.w(PREFIX + tag, String.valueOf(msg));
    }

    public static int e(String tag, String msg) {
        return Log.e(PREFIX + tag, String.valueOf(msg));
    }
}
