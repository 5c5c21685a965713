// Stand-in for the Topsec SSL VPN client library (com.topsec.sslvpn), which no registry serves.
// The VPN gateway can't be had here: every operation that needs it is answered as unreachable.
package com.topsec.sslvpn.lib;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.topsec.sslvpn.IVPNHelper;
import com.topsec.sslvpn.OnAcceptResultListener;
import com.topsec.sslvpn.datadef.BaseAccountInfo;
import com.topsec.sslvpn.datadef.BaseConfigInfo;
import com.topsec.sslvpn.datadef.eOperateType;

/**
 * The VPN client. With no gateway to reach, each operation that needs one is reported to the
 * listener, on the main thread, with ERROR_UNREACHABLE; the client is never logged in or running.
 */
public class VPNService implements IVPNHelper {
    public static final int ERROR_UNREACHABLE = -1;
    private static VPNService instance;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final TrafficStatistic trafficStatistic = new TrafficStatistic();
    private OnAcceptResultListener listener;
    private BaseConfigInfo configInfo;

    public static synchronized VPNService getVPNInstance(Context context) {
        if (instance == null) {
            instance = new VPNService();
        }
        return instance;
    }

    private void report(final eOperateType operation, final int result) {
        final OnAcceptResultListener l = listener;
        if (l == null) {
            return;
        }
        handler.post(new Runnable() {
            @Override
            public void run() {
                l.onAcceptExecResultListener(operation.value(), result, null, null);
            }
        });
    }

    private int unreachable() {
        return ERROR_UNREACHABLE;
    }

    @Override
    public void setOnAcceptResultListener(OnAcceptResultListener listener) {
        this.listener = listener;
    }

    @Override
    public void setConfigInfo(BaseConfigInfo configInfo) {
        this.configInfo = configInfo;
        report(eOperateType.OPERATION_GET_SERVERCFG, unreachable());
    }

    @Override
    public void loginVOne(BaseAccountInfo accountInfo) {
        report(eOperateType.OPERATION_LOGIN_SYSTEM, unreachable());
    }

    @Override
    public void logoutVOne() {
        report(eOperateType.OPERATION_LOGOUT_SYSTEM, 0);
    }

    @Override
    public void requestCaptcha() {
        report(eOperateType.OPERATION_GET_CAPTCHA, unreachable());
    }

    @Override
    public void requestVPNResInfo() {
        report(eOperateType.OPERATION_GET_RESOURCE, unreachable());
    }

    @Override
    public void startService() {
        report(eOperateType.OPERATION_START_SERVICE, unreachable());
    }

    @Override
    public void startService(Activity activity, Object extra) {
        startService();
    }

    @Override
    public void closeService() {
        report(eOperateType.OPERATION_CLOSE_SERVICE, 0);
    }

    @Override
    public int getVPNRunningStateInSyncMode() {
        return 0;
    }

    @Override
    public String getCertificateContentInSyncMode() {
        return "";
    }

    @Override
    public String getErrorInfoByCode(int code) {
        return code == 0 ? "OK" : "The VPN gateway can't be reached (" + code + ")";
    }

    @Override
    public String getExchangeDataFromMode(int mode) {
        return "";
    }

    @Override
    public TrafficStatistic getTrafficStatisticInstance() {
        return trafficStatistic;
    }

    @Override
    public void kickTheCurrentUserOffImmediately(String captcha) {
        report(eOperateType.OPERATION_LOGIN_SYSTEM, unreachable());
    }
}
