// Stand-in for the client of the Kinggrid signature server (not served by the registry). The
// server can't be had here: every sign-in is refused as a failed connection (error type 101) and
// no stamp is loaded. checkNetConnected asks the device's connectivity for real.
package com.kinggrid.signatureserver;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.util.ArrayList;
import java.util.List;

public class SignatureServer {
    /** The server sent an error; getErrorMsg holds its text. */
    public static final int ERROR_SERVER = 100;
    /** The server could not be reached. */
    public static final int ERROR_CONNECT = 101;

    private static int errorType;
    private static String errorMsg;

    public static boolean checkNetConnected(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    public static boolean verifyPassword(String keySN, String password, String url) {
        return refuse(url);
    }

    public static boolean verifyPasswordAndDeviceSN(Context context, String keySN, String password, String url) {
        return refuse(url);
    }

    public static boolean verifyPasswordWithUserCode(String userCode, String password, String url) {
        return refuse(url);
    }

    public static List<SignatureInfo> loadStamp(String keySN, String url) {
        refuse(url);
        return new ArrayList<>();
    }

    public static List<SignatureInfo> loadStampWithUserCode(String userCode, String url) {
        refuse(url);
        return new ArrayList<>();
    }

    public static int getErrorType() {
        return errorType;
    }

    public static String getErrorMsg() {
        return errorMsg;
    }

    private static boolean refuse(String url) {
        errorType = ERROR_CONNECT;
        errorMsg = "The signature server " + url + " can't be reached";
        return false;
    }
}
