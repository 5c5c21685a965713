package com.renlelio.SecureCredential.util;

import android.content.Context;
import android.util.Base64;

import org.spongycastle.crypto.digests.SM3Digest;
import org.spongycastle.crypto.engines.SM4Engine;
import org.spongycastle.crypto.paddings.PKCS7Padding;
import org.spongycastle.crypto.paddings.PaddedBufferedBlockCipher;
import org.spongycastle.crypto.params.KeyParameter;

import java.util.Arrays;

/**
 * Encrypts the values of the risk reports for the service: SM4 (ECB, PKCS#7) under the first 16
 * bytes of the SM3 digest of the key agreed with the service. No service is configured here, so
 * none is agreed (empty).
 */
public class EncryptionUtil {
    public static String secretKey = "";

    /**
     * @return the Base64 cipher text, or "" when it fails
     */
    public static String symmAlgorithmSYMSM4(Context context, String key, String text) {
        try {
            SM3Digest digest = new SM3Digest();
            byte[] k = key.getBytes("UTF-8");
            digest.update(k, 0, k.length);
            byte[] hash = new byte[32];
            digest.doFinal(hash, 0);
            PaddedBufferedBlockCipher cipher = new PaddedBufferedBlockCipher(new SM4Engine(), new PKCS7Padding());
            cipher.init(true, new KeyParameter(Arrays.copyOf(hash, 16)));
            byte[] data = text.getBytes("UTF-8");
            byte[] out = new byte[cipher.getOutputSize(data.length)];
            int n = cipher.processBytes(data, 0, data.length, out, 0);
            n += cipher.doFinal(out, n);
            return Base64.encodeToString(Arrays.copyOf(out, n), Base64.NO_WRAP);
        } catch (Exception e) {
            return "";
        }
    }
}
