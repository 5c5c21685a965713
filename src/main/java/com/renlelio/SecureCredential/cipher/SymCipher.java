/*
 * Encrypts and decrypts data with a 16-byte SM4 key per container; key fetches or creates the key,
 * and run uses it. The output is the 16-byte random IV followed by the padded cipher text, and
 * decrypt splits the input the same way, so both methods must keep that layout in step.
 */
package com.renlelio.SecureCredential.cipher;

import android.content.Context;
import android.content.SharedPreferences;

import org.spongycastle.crypto.engines.SM4Engine;
import org.spongycastle.crypto.modes.CBCBlockCipher;
import org.spongycastle.crypto.paddings.PKCS7Padding;
import org.spongycastle.crypto.paddings.PaddedBufferedBlockCipher;
import org.spongycastle.crypto.params.KeyParameter;
import org.spongycastle.crypto.params.ParametersWithIV;
import org.spongycastle.util.encoders.Hex;

import java.security.SecureRandom;
import java.util.Arrays;

/**
 * SM4 (CBC, PKCS#7 padding) under the container's symmetric key. Each container's key is made at
 * its first use and kept in the app's private preferences; the cipher text starts with its IV.
 */
public class SymCipher {
    private static final String PREFS = "SOFTSIMSymKeys";
    private final Context context;

    SymCipher(Context context) {
        this.context = context;
    }

    private byte[] key(String containerId) {
        // Locking on the class stops two threads from both finding no key and storing different
        // keys for one container, which would leave the first thread's data unreadable.
        synchronized (SymCipher.class) {
            SharedPreferences prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
            String key = prefs.getString(containerId, null);
            if (key == null) {
                byte[] k = new byte[16];
                new SecureRandom().nextBytes(k);
                key = Hex.toHexString(k);
                // commit writes synchronously, so the key is stored before any data is encrypted
                // under it.
                prefs.edit().putString(containerId, key).commit();
            }
            return Hex.decode(key);
        }
    }

    private static byte[] run(boolean encrypt, byte[] key, byte[] iv, byte[] data, int off, int len) {
        try {
            PaddedBufferedBlockCipher cipher =
                    new PaddedBufferedBlockCipher(new CBCBlockCipher(new SM4Engine()), new PKCS7Padding());
            cipher.init(encrypt, new ParametersWithIV(new KeyParameter(key), iv));
            // getOutputSize is an upper bound. When decrypting, doFinal strips the padding and n
            // comes out smaller, which is why the result is copied to n bytes.
            byte[] out = new byte[cipher.getOutputSize(len)];
            int n = cipher.processBytes(data, off, len, out, 0);
            n += cipher.doFinal(out, n);
            return Arrays.copyOf(out, n);
        } catch (Exception e) {
            return null;
        }
    }

    public byte[] encrypt(String containerId, byte[] data) {
        byte[] iv = new byte[16];
        new SecureRandom().nextBytes(iv);
        // PKCS#7 always adds padding: 20 bytes become 32, 16 bytes become 32, and empty data
        // becomes 16, so the shortest result is 32 bytes.
        byte[] body = run(true, key(containerId), iv, data, 0, data.length);
        byte[] out = new byte[16 + body.length];
        System.arraycopy(iv, 0, out, 0, 16);
        System.arraycopy(body, 0, out, 16, body.length);
        return out;
    }

    /**
     * @return the plain data, or null when the cipher text is not this container's
     */
    public byte[] decrypt(String containerId, byte[] data) {
        // 32 bytes is the IV plus one block, the least that encrypt can produce. A container with
        // no stored key gets a new key here, so this call can create one.
        if (data == null || data.length < 32) {
            return null;
        }
        return run(false, key(containerId), Arrays.copyOf(data, 16), data, 16, data.length - 16);
    }
}
