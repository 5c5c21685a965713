package com.xiaomi.mipush.sdk;

import android.content.Context;

/**
 * Stand-in for MiPushClient of the Xiaomi push SDK (not served; a push service): the device is
 * never registered with it, so it has no registration id.
 */
public class MiPushClient {

    public static String getRegId(Context context) {
        return null;
    }
}
