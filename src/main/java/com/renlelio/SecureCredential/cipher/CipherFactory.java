/*
 * Builds a new cipher object on each call. The asymmetric and hash ciphers keep the algorithm
 * code, while the symmetric one keeps only the Context, because it always uses SM4.
 */
package com.renlelio.SecureCredential.cipher;

import android.content.Context;

public class CipherFactory {
    public static SymCipher getSymCipher(int algorithm, Context context) {
        return new SymCipher(context);
    }

    public static AsymCipher getAsymCipher(int algorithm, Context context) {
        return new AsymCipher(algorithm);
    }

    public static HashCipher getHashCipher(int algorithm, Context context) {
        return new HashCipher(algorithm);
    }
}
