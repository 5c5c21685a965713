// Stand-in for the Topsec SSL VPN client library (com.topsec.sslvpn), which no registry serves.
// The VPN gateway can't be had here: every operation that needs it is answered as unreachable.
package com.topsec.sslvpn.datadef;

public class BaseAccountInfo {
    public String m_strAccount;
    public String m_strLoginPasswd;
    public int m_iLoginType;
    public int m_iExtraCodeType;
    public String m_strExtraCode;
    public String m_strPhoneFeatureCode;
}
