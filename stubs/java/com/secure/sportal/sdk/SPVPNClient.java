// Stand-in for the SPortal VPN client (com.secure.sportal.sdk), which no registry serves. The VPN
// gateway can't be had here: every login is answered as a failure to reach the server (256).
package com.secure.sportal.sdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.Properties;

public class SPVPNClient {
    /** The error code of a gateway that can't be reached. */
    public static final int ERROR_CONNECT_SERVER = 256;
    private static boolean loggedIn;

    /** Told the outcome of a login: 0 when it succeeded, else an error code and its text. */
    public interface OnVPNLoginCallback {
        void onVPNLoginMessage(int errorCode, String errorMsg);
    }

    public static void login(Context context, Properties properties, final OnVPNLoginCallback callback) {
        final String host = properties == null ? null : properties.getProperty(PROP_VPN_HOST);
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.onVPNLoginMessage(ERROR_CONNECT_SERVER, "The VPN gateway can't be reached: " + host);
            }
        });
    }

    public static final String PROP_VPN_HOST = "vpn_host";

    /** Whether the gateway set up a tunnel for the logged-in user; none without a login. */
    public static boolean needsVPNTunnel() {
        return loggedIn;
    }

    public static void startVPNTunnel(Context context, boolean showNotification, int flags) {
    }

    public static void logout() {
        loggedIn = false;
    }
}
