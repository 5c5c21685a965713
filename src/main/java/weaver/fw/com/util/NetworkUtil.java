/*
 * Asks the system's ConnectivityManager, through the application, for the capabilities of the
 * active network. Both the connected state and the kind of network are read from these, and no
 * active network counts as not connected and "none". The proxy check reads the JVM's
 * http.proxyHost property first and then the platform's default proxy host.
 */
package weaver.fw.com.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.net.Proxy;
import android.text.TextUtils;

import weaver.fw.com.WeaverApplication;

/** The state of the device's network: connected or not, its kind, and whether Wi-Fi goes through a proxy. */
public class NetworkUtil {

    private static NetworkCapabilities capabilities() {
        ConnectivityManager cm = (ConnectivityManager) WeaverApplication.application.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Returns null when the service is missing or no network is active, so callers check for
        // null.
        if (cm == null || cm.getActiveNetwork() == null) {
            return null;
        }
        return cm.getNetworkCapabilities(cm.getActiveNetwork());
    }

    public static boolean isNetConnect() {
        NetworkCapabilities nc = capabilities();
        return nc != null && nc.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET);
    }

    /** "wifi", "mobile", "ethernet", "none" or "other". */
    public static String getNetType() {
        NetworkCapabilities nc = capabilities();
        if (nc == null) {
            return "none";
        }
        // The order of the checks decides a network with several transports: Wi-Fi wins over
        // cellular, and cellular wins over Ethernet.
        if (nc.hasTransport(NetworkCapabilities.TRANSPORT_WIFI)) {
            return "wifi";
        }
        if (nc.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR)) {
            return "mobile";
        }
        if (nc.hasTransport(NetworkCapabilities.TRANSPORT_ETHERNET)) {
            return "ethernet";
        }
        return "other";
    }

    /** Whether the network goes through an HTTP proxy. */
    public static boolean isWifiProxy(Context context) {
        String host = System.getProperty("http.proxyHost");
        if (TextUtils.isEmpty(host)) {
            host = Proxy.getDefaultHost();
        }
        return !TextUtils.isEmpty(host);
    }
}
