// Stand-in for the Topsec SSL VPN client library (com.topsec.sslvpn), which no registry serves.
// The VPN gateway can't be had here: every operation that needs it is answered as unreachable.
package com.topsec.sslvpn;

import android.app.Activity;

import com.topsec.sslvpn.datadef.BaseAccountInfo;
import com.topsec.sslvpn.datadef.BaseConfigInfo;
import com.topsec.sslvpn.lib.TrafficStatistic;

/** The VPN client: configure, log in and out, start and stop the tunnel; results go to the listener. */
public interface IVPNHelper {
    void setOnAcceptResultListener(OnAcceptResultListener listener);

    void setConfigInfo(BaseConfigInfo configInfo);

    void loginVOne(BaseAccountInfo accountInfo);

    void logoutVOne();

    void requestCaptcha();

    void requestVPNResInfo();

    void startService();

    void startService(Activity activity, Object extra);

    void closeService();

    int getVPNRunningStateInSyncMode();

    String getCertificateContentInSyncMode();

    String getErrorInfoByCode(int code);

    String getExchangeDataFromMode(int mode);

    TrafficStatistic getTrafficStatisticInstance();

    void kickTheCurrentUserOffImmediately(String captcha);
}
