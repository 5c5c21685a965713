// Stand-in for the Topsec SSL VPN client library (com.topsec.sslvpn), which no registry serves.
// The VPN gateway can't be had here: every operation that needs it is answered as unreachable.
package com.topsec.sslvpn.datadef;

/** Reads the state word of the VPN client: bit 0 logged in, bit 1 tunnel running. */
public final class VPNStaus {
    public static final int USER_LOGGED_IN = 1;
    public static final int SERVICE_RUNNING = 2;

    public static boolean IsUserLoggedin(int state) {
        return (state & USER_LOGGED_IN) != 0;
    }

    public static boolean IsVPNServiceRunning(int state) {
        return (state & SERVICE_RUNNING) != 0;
    }
}
