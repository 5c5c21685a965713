package com.renlelio.SecureCredential.network;

import android.content.Context;

import com.renlelio.SecureCredential.CoreComponent.CryptoCore;

/**
 * A session with the secure credential service: the crypto core, the session token, the service's
 * address and its time-out.
 */
public class SdkSession {
    private final Context context;
    private final CryptoCore cryptoCore;
    private final String token;
    private final String serverUrl;
    private final int timeout;

    public SdkSession(Context context, CryptoCore cryptoCore, String token, String serverUrl, int timeout) {
        this.context = context;
        this.cryptoCore = cryptoCore;
        this.token = token;
        this.serverUrl = serverUrl;
        this.timeout = timeout;
    }
}
