// Stand-in for the Topsec SSL VPN client library (com.topsec.sslvpn), which no registry serves.
// The VPN gateway can't be had here: every operation that needs it is answered as unreachable.
package com.topsec.sslvpn.datadef;

public class BaseConfigInfo {
    public String m_strVPNIP;
    public int m_iServerPort;
    public int m_iEnableModule;
    public int m_iWorkMode;
    public int m_iLogLevel;
    public int m_iRetryCount;
    public int m_iTimeOut;
    public boolean m_blAutoReConnect;
    public String m_chpAccount;
    public String m_chpLoginPasswd;
    public String m_chpSPAKeyFilePath;
    public String m_strPhoneFeatureCode;
}
