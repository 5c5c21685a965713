package com.renlelio.base.se;

import android.content.Context;
import android.util.Log;

/**
 * Log of the secure credential code; recordLog also keeps the line in the log, at debug level
 * when it is no error.
 */
public class LogHelper {

    public static void d(String tag, String msg) {
        Log.d(tag, msg);
    }

    public static void e(String tag, String msg) {
        Log.e(tag, msg);
    }

    public static void recordLog(String tag, Context context, String msg, boolean isError) {
        if (isError) {
            Log.e(tag, msg);
        } else {
            Log.d(tag, msg);
        }
    }
}
