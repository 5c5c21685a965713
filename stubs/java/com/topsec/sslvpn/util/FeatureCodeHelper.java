// Stand-in for the Topsec SSL VPN client library (com.topsec.sslvpn), which no registry serves.
// The VPN gateway can't be had here: every operation that needs it is answered as unreachable.
package com.topsec.sslvpn.util;

import android.content.Context;
import android.provider.Settings;

/** The code the gateway binds an account to this device by. */
public final class FeatureCodeHelper {

    public static String getPhoneFeatureCode(Context context) {
        String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        return id == null ? "" : id;
    }
}
