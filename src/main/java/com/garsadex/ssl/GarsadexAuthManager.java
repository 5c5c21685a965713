/*
 * One shared instance holds the listeners, the gateway URL of the login in progress and the
 * connect timeout, all guarded by its own monitor. startPasswordAuthLogin must come first: it
 * records the URL, and the code and SMS steps refuse with SFException until it has run, and again
 * after vpnLogout clears it. Listeners are copied out under the lock and called outside it, so a
 * callback can call back into this manager without waiting on the lock.
 */
package com.garsadex.ssl;

import android.app.Activity;
import android.app.Application;

import com.garsadex.ssl.common.ErrorCode;

import java.net.URL;
import java.util.ArrayList;
import java.util.List;

/**
 * Client of the SSL VPN gateway (the older login API). The gateway cannot be had on this
 * machine: a login, and each code sent to it, ends in LoginResultListener.onLoginFailed with
 * "gateway unreachable"; the tunnel never goes online.
 */
public class GarsadexAuthManager {
    private static final GarsadexAuthManager INSTANCE = new GarsadexAuthManager();

    private LoginResultListener loginResultListener;
    private RandCodeListener randCodeListener;
    /**
     * addStatusChangedListener keeps duplicates out of this list, so each listener hears an event
     * once.
     */
    private final List<OnStatusChangedListener> statusListeners = new ArrayList<OnStatusChangedListener>();
    private int connectTimeOut;
    private URL vpnUrl;

    public static GarsadexAuthManager getInstance() {
        return INSTANCE;
    }

    public synchronized void setLoginResultListener(LoginResultListener listener) {
        loginResultListener = listener;
    }

    /**
     * Null is refused here, while setLoginResultListener accepts null, which silences failure
     * reports.
     */
    public synchronized void setRandCodeListener(RandCodeListener listener) throws SFException {
        if (listener == null) {
            throw new SFException("listener is null");
        }
        randCodeListener = listener;
    }

    public synchronized void addStatusChangedListener(OnStatusChangedListener listener) throws SFException {
        if (listener == null) {
            throw new SFException("listener is null");
        }
        if (!statusListeners.contains(listener)) {
            statusListeners.add(listener);
        }
    }

    public synchronized void removeStatusChangedListener(OnStatusChangedListener listener) {
        statusListeners.remove(listener);
    }

    /**
     * @param seconds how long a connection to the gateway may take
     */
    public synchronized void setAuthConnectTimeOut(int seconds) {
        // Not range-checked, so 0 or a negative value is stored as it is; it appears only in the
        // failure text.
        connectTimeOut = seconds;
    }

    public void startPasswordAuthLogin(Application application, Activity activity, IConstants.VPNMode mode,
                                       URL url, String username, String password) throws SFException {
        if (url == null) {
            throw new SFException("vpn url is null");
        }
        synchronized (this) {
            vpnUrl = url;
        }
        // The failure reaches the listener on the calling thread, before this method returns.
        failUnreachable();
    }

    public void doRandCodeAuth(String randCode) throws SFException {
        requireLogin();
        failUnreachable();
    }

    public void doSMSAuth(String smsCode) throws SFException {
        requireLogin();
        failUnreachable();
    }

    public void reacquireRandCode() {
        RandCodeListener listener;
        synchronized (this) {
            listener = randCodeListener;
        }
        if (listener != null) {
            // Null because no picture code is available to show.
            listener.onShowRandCode(null);
        }
    }

    public SmsMessage reacquireSmsCode() throws SFException {
        requireLogin();
        // The failure is thrown to the caller here, not sent to the login listener.
        throw new SFException(unreachableText());
    }

    public void onActivityResult(int requestCode, int resultCode) {
    }

    public void vpnLogout() {
        List<OnStatusChangedListener> listeners;
        synchronized (this) {
            vpnUrl = null;
            // The copy is taken under the lock, so listeners added or removed during the callbacks
            // do not disturb the loop.
            listeners = new ArrayList<OnStatusChangedListener>(statusListeners);
        }
        for (OnStatusChangedListener listener : listeners) {
            listener.onStatusCallback(IConstants.VPNStatus.VPNOFFLINE, StatusChangedReason.USER_LOGOUT);
        }
    }

    private synchronized void requireLogin() throws SFException {
        if (vpnUrl == null) {
            throw new SFException("no login in progress");
        }
    }

    private synchronized String unreachableText() {
        return "gateway unreachable: " + vpnUrl + " (timeout " + connectTimeOut + "s)";
    }

    private void failUnreachable() {
        LoginResultListener listener;
        String text;
        synchronized (this) {
            listener = loginResultListener;
            text = unreachableText();
        }
        // With no login listener set, the failure is not reported anywhere.
        if (listener != null) {
            listener.onLoginFailed(ErrorCode.SF_ERROR_CONNECT_VPN_FAILED, text);
        }
    }
}
