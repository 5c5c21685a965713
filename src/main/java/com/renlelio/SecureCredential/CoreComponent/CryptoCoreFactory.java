package com.renlelio.SecureCredential.CoreComponent;

/**
 * The process's crypto core. No secure element holds the keys here, so it is the software core.
 */
public class CryptoCoreFactory {
    private static CryptoCore sCore;

    public static synchronized CryptoCore getInstance() {
        if (sCore == null) {
            sCore = new SoftCryptoCore();
        }
        return sCore;
    }
}
