package com.zalmevel.platform.entry;

/**
 * The RSA cipher the program encrypts with (for Cipher.getInstance).
 */
public class RSA {

    public static String get() {
        return "RSA/ECB/PKCS1Padding";
    }
}
