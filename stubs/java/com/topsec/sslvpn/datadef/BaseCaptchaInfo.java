// Stand-in for the Topsec SSL VPN client library (com.topsec.sslvpn), which no registry serves.
// The VPN gateway can't be had here: every operation that needs it is answered as unreachable.
package com.topsec.sslvpn.datadef;

public class BaseCaptchaInfo {
    public byte[] m_btData;
    public int m_iLength;
}
