/*
 * Thin wrappers over android.util.Log at debug and info levels, plus a debug variant that prints a
 * byte array as upper-case hex through BytesUtil.
 */
package com.mividex.util;

import android.util.Log;

import com.mividex.driver.util.BytesUtil;

public class LogUtil {
    public static void d(String tag, String msg) {
        Log.d(tag, msg);
    }

    /**
     * Logs the bytes as hex.
     */
    public static void d(String tag, byte[] data) {
        Log.d(tag, BytesUtil.bytesToHexString(data));
    }

    public static void i(String tag, String msg) {
        Log.i(tag, msg);
    }
}
