package cn.jpush.android.api;

import android.content.Context;

/**
 * Stand-in for JPushInterface of the JPush SDK (not served; a push service): the device is never
 * registered with it, so it has no registration id.
 */
public class JPushInterface {

    public static String getRegistrationID(Context context) {
        return "";
    }
}
