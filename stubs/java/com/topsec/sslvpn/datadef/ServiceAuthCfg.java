// Stand-in for the Topsec SSL VPN client library (com.topsec.sslvpn), which no registry serves.
// The VPN gateway can't be had here: every operation that needs it is answered as unreachable.
package com.topsec.sslvpn.datadef;

/** The gateway's login settings: whether it asks for a picture code. */
public class ServiceAuthCfg {
    public enum eCaptchaType {
        GID_TYPE_OFF,
        GID_TYPE_ON,
        GID_TYPE_AUTO
    }

    public eCaptchaType m_ectCaptchaType = eCaptchaType.GID_TYPE_OFF;
}
