package com.alderel.sm2utils;

import org.spongycastle.crypto.engines.SM4Engine;
import org.spongycastle.crypto.params.KeyParameter;

/**
 * SM4 block cipher in ECB mode, with PKCS#5 padding helpers (16-byte blocks).
 */
public class SM4 {
    private static final int BLOCK = 16;

    /**
     * Encrypts (mode 1) or decrypts (mode 0) the first len bytes of in into out with a 16-byte
     * key; len must be a multiple of 16.
     *
     * @return 0 on success, -1 on bad arguments
     */
    public int sms4(byte[] in, int len, byte[] key, byte[] out, int mode) {
        if (in == null || out == null || key == null || key.length != BLOCK || len % BLOCK != 0
                || in.length < len || out.length < len) {
            return -1;
        }
        SM4Engine engine = new SM4Engine();
        engine.init(mode == 1, new KeyParameter(key));
        for (int off = 0; off < len; off += BLOCK) {
            engine.processBlock(in, off, out, off);
        }
        return 0;
    }

    /**
     * Pads the first len bytes of data (from offset) to a multiple of 16, PKCS#5 style.
     */
    public byte[] File_P5pad(byte[] data, int len, int offset) {
        if (data == null || offset + len > data.length) {
            return null;
        }
        int pad = BLOCK - len % BLOCK;
        byte[] out = new byte[len + pad];
        System.arraycopy(data, offset, out, 0, len);
        for (int i = len; i < out.length; i++) {
            out[i] = (byte) pad;
        }
        return out;
    }

    /**
     * Removes PKCS#5 padding from the first len bytes of data (from offset); null when the
     * padding is not valid.
     */
    public byte[] File_P5unpad(byte[] data, int len, int offset) {
        if (data == null || len <= 0 || len % BLOCK != 0 || offset + len > data.length) {
            return null;
        }
        int pad = data[offset + len - 1] & 0xFF;
        if (pad < 1 || pad > BLOCK) {
            return null;
        }
        for (int i = len - pad; i < len; i++) {
            if ((data[offset + i] & 0xFF) != pad) {
                return null;
            }
        }
        byte[] out = new byte[len - pad];
        System.arraycopy(data, offset, out, 0, out.length);
        return out;
    }
}
