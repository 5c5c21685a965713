/*
 * Login modes and the two tunnel states that status listeners receive.
 */
package com.garsadex.ssl;

public interface IConstants {
    enum VPNMode {
        L3VPN,
        EASYAPP
    }

    enum VPNStatus {
        VPNOFFLINE,
        VPNONLINE
    }
}
