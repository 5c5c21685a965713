package com.garsadex.sdk.internal.securemode;

/**
 * Secure mode is the sandbox policy that the gateway pushes after going online; until then it is off.
 */
public class SecureModeManager {
    private static final SecureModeManager INSTANCE = new SecureModeManager();
    private volatile boolean secureMode;

    public static SecureModeManager getInstance() {
        return INSTANCE;
    }

    public boolean isSecureMode() {
        return secureMode;
    }

    public void setSecureMode(boolean secureMode) {
        this.secureMode = secureMode;
    }
}
