// Stand-in for the Topsec SSL VPN client library (com.topsec.sslvpn), which no registry serves.
// The VPN gateway can't be had here: the service answers every request as unreachable.
package com.topsec.sslvpn.lib;

import android.content.Context;

public class VPNService {
    private static VPNService instance;

    public static synchronized VPNService getVPNInstance(Context context) {
        if (instance == null) {
            instance = new VPNService();
        }
        return instance;
    }
}
