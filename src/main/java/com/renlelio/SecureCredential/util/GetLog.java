package com.renlelio.SecureCredential.util;

import android.util.Log;

/**
 * The SDK's log; the level is a letter: V, D, I, W or E (either case), anything else I.
 */
public class GetLog {
    public static void ShowLog(String tag, String msg, String level) {
        char c = level == null || level.length() == 0 ? 'I' : Character.toUpperCase(level.charAt(0));
        switch (c) {
            case 'V':
                Log.v(tag, msg);
                break;
            case 'D':
                Log.d(tag, msg);
                break;
            case 'W':
                Log.w(tag, msg);
                break;
            case 'E':
                Log.e(tag, msg);
                break;
            default:
                Log.i(tag, msg);
        }
    }
}
