package com.zalmevel.platform.xmpp;

import android.net.Uri;
import android.text.TextUtils;

import com.zalmevel.platform.xmpp.iq.JsonQueryIQ;

import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.tcp.XMPPTCPConnection;
import org.jivesoftware.smack.util.StringUtils;

import weaver.fw.com.WeaverApplication;

/**
 * The one connection to the message (XMPP) server. Its address is the IM address the program was
 * given ("imAddress"), or else the host of the program's server; the connection is made when
 * first asked for and dropped by closeConnection. Connecting and logging in is MessageService's
 * work.
 */
public class XmppConnection {

    public static final int PORT = 5222;

    /** Domain (service name) of the message server; user addresses are "id@" + SERVER_DOMAIN. */
    public static String SERVER_DOMAIN = "";

    private static XMPPTCPConnection connection;

    /**
     * The connection, made (not connected) on the first call; null while the program has no
     * server address.
     */
    public static synchronized XMPPTCPConnection getConnection() {
        if (connection == null) {
            String host = getHost();
            if (TextUtils.isEmpty(host)) {
                return null;
            }
            SERVER_DOMAIN = host;
            ConnectionConfiguration configuration = new ConnectionConfiguration(host, PORT, host);
            configuration.setReconnectionAllowed(true);
            // MessageService sends the first presence itself, at priority 1, once connected.
            configuration.setSendPresence(false);
            configuration.setSecurityMode(ConnectionConfiguration.SecurityMode.disabled);
            JsonQueryIQ.registerProviders();
            connection = new XMPPTCPConnection(configuration);
        }
        return connection;
    }

    /** Host of the message server: of "imAddress", or of the program's server address. */
    static String getHost() {
        if (WeaverApplication.mPref == null) {
            return "";
        }
        String address = WeaverApplication.mPref.getString("imAddress", "");
        if (TextUtils.isEmpty(address) && WeaverApplication.application != null) {
            address = WeaverApplication.application.getServerAddress();
        }
        if (TextUtils.isEmpty(address)) {
            return "";
        }
        if (!address.contains("://")) {
            address = "http://" + address;
        }
        String host = Uri.parse(address).getHost();
        return host == null ? "" : host;
    }

    public static synchronized boolean isConnected() {
        return connection != null && connection.isConnected();
    }

    /** Whether the connection is logged in as userId. */
    public static synchronized boolean isLogin(String userId) {
        if (connection == null || !connection.isAuthenticated() || userId == null) {
            return false;
        }
        String user = connection.getUser();
        return user != null && StringUtils.parseName(user).equalsIgnoreCase(userId);
    }

    /** Disconnects and forgets the connection; the next getConnection makes a new one. */
    public static void closeConnection() {
        XMPPTCPConnection old;
        synchronized (XmppConnection.class) {
            old = connection;
            connection = null;
        }
        if (old != null) {
            try {
                old.disconnect();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /** closeConnection on a thread of its own. */
    public static void closeConnectionWithThread() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                closeConnection();
            }
        }).start();
    }
}
