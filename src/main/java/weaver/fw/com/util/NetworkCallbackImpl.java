/*
 * Receives ConnectivityManager network events, logs them and, while
 * WeaverApplication.config.network_switch_detection is on, shows toasts naming the network. For
 * validated networks, onCapabilitiesChanged records in lastNetWork either the Wi-Fi label from
 * getWifiName or the localized "data_network" text. onLost reuses that stored label in its
 * disconnect toast. The label is per-instance state, so it reflects only what this callback object
 * has seen.
 */
package weaver.fw.com.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import com.zalmevel.platform.util.ActivityUtil;
import com.zalmevel.platform.util.LogUtils;

import weaver.fw.com.WeaverApplication;

public class NetworkCallbackImpl extends ConnectivityManager.NetworkCallback {
    /**
     * Starts empty, so a loss before any validated network toasts only the "is_disconnected" text.
     */
    private String lastNetWork = "";

    @Override
    public void onAvailable(Network network) {
        super.onAvailable(network);
        LogUtils.showErrorLog("NetworkCallbackImpl", "网络已链接");
    }


    @Override
    public void onLost(Network network) {
        super.onLost(network);
        LogUtils.showErrorLog("NetworkCallbackImpl", "网络已断开");
        if (WeaverApplication.config.network_switch_detection) {
            ActivityUtil.shwoToastWithTextSize(lastNetWork + LanguageUtil.getText(WeaverApplication.application, "is_disconnected"));
        }
    }

    @Override
    public void onCapabilitiesChanged(Network network, NetworkCapabilities networkCapabilities) {
        super.onCapabilitiesChanged(network, networkCapabilities);
        try {
            // Capabilities can change several times for one network, and each change that passes
            // these checks shows the toast again.
            if (networkCapabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED)) {
                if (networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI)) {
                    LogUtils.showErrorLog("NetworkCallbackImpl", "wifi已经连接");
                    lastNetWork = getWifiName();
                    if (WeaverApplication.config.network_switch_detection) {
                        ActivityUtil.shwoToastWithTextSize(lastNetWork + LanguageUtil.getText(WeaverApplication.application, "is_connected"));
                    }
                } else {
                    if (networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR)) {
                        lastNetWork = LanguageUtil.getText(WeaverApplication.application, "data_network");
                        LogUtils.showErrorLog("NetworkCallbackImpl", "数据网络已经连接");
                        if (WeaverApplication.config.network_switch_detection) {
                            ActivityUtil.shwoToastWithTextSize(LanguageUtil.getText(WeaverApplication.application, "data_network") + LanguageUtil.getText(WeaverApplication.application, "is_connected"));
                        }
                    } else {
                        // Other transports leave lastNetWork unchanged, so a later loss still
                        // names the previous network.
                        LogUtils.showErrorLog("NetworkCallbackImpl", "其他网络");
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns "wifi:" plus the SSID with its quotes removed, so "\"Office\"" becomes
     * "wifi:Office".
     */
    private String getWifiName() {
        String netType = NetworkUtil.getNetType();
        StringBuilder sb = new StringBuilder();
        try {
            // If NetworkUtil.getNetType() is not "wifi", the result is "" and the connect toast
            // shows only the "is_connected" text.
            if ("wifi".equals(netType)) {
                sb.append("wifi");
                WifiManager wifiManager = (WifiManager) WeaverApplication.application.getSystemService(Context.WIFI_SERVICE);
                WifiInfo winfoF = wifiManager.getConnectionInfo();
                String wifi_name = winfoF.getSSID();
                if (wifi_name != null) {
                    sb.append(":").append(wifi_name.replace("\"", ""));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            sb = new StringBuilder();
            sb.append(LanguageUtil.getText(WeaverApplication.application, "wireless_network"));
        }

        // Android reports "<unknown ssid>" when the SSID is unavailable, so that case falls back
        // to the localized "wireless_network" text, as an exception does.
        if (sb.toString().contains("<unknown")) {
            sb = new StringBuilder();
            sb.append(LanguageUtil.getText(WeaverApplication.application, "wireless_network"));
        }

        return sb.toString();
    }
}
