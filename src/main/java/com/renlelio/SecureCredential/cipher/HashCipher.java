/*
 * Hashes a whole message in one call with a fresh digest object, so no state is kept between
 * calls.
 */
package com.renlelio.SecureCredential.cipher;

import org.spongycastle.crypto.Digest;
import org.spongycastle.crypto.digests.SHA1Digest;
import org.spongycastle.crypto.digests.SHA256Digest;
import org.spongycastle.crypto.digests.SM3Digest;

/**
 * Message digests: 301 SM3, 302 SHA-1, 303 SHA-256.
 */
public class HashCipher {
    private final int algorithm;

    HashCipher(int algorithm) {
        this.algorithm = algorithm;
    }

    public byte[] digest(byte[] message) {
        // Any code other than 302 or 303 falls back to SM3. The output is 20 bytes for SHA-1 and
        // 32 bytes for SHA-256 or SM3.
        Digest digest = algorithm == 302 ? new SHA1Digest() : algorithm == 303 ? new SHA256Digest() : new SM3Digest();
        digest.update(message, 0, message.length);
        byte[] out = new byte[digest.getDigestSize()];
        digest.doFinal(out, 0);
        return out;
    }
}
