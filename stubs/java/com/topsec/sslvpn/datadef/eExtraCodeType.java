// Stand-in for the Topsec SSL VPN client library (com.topsec.sslvpn), which no registry serves.
// The VPN gateway can't be had here: every operation that needs it is answered as unreachable.
package com.topsec.sslvpn.datadef;

public enum eExtraCodeType {
    EXTRA_CODE_NONE,
    EXTRA_CODE_CAPTCHA;

    public int value() {
        return ordinal();
    }
}
