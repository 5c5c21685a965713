/*
 * Encrypts text with an RSA public key given as Base64 X.509 data. It splits the UTF-8 bytes into
 * blocks that PKCS#1 v1.5 padding can hold, then returns the joined ciphertext as one Base64
 * string.
 */
package com.nj.wellsign.sdk.core.Util;

import android.util.Base64;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.spec.X509EncodedKeySpec;

import javax.crypto.Cipher;

/**
 * RSA公钥加密
 */
public class RsaUtils {
    /** 1024位密钥、PKCS1填充时每段明文的最大字节数 */
    private static final int MAX_ENCRYPT_BLOCK = 117;

    /**
     * 用Base64编码的X.509公钥加密data（UTF-8），按段加密后拼接，结果Base64编码；失败时返回null
     */
    public static String encrypt(String data, String publicKey) {
        try {
            byte[] keyBytes = Base64.decode(publicKey, Base64.DEFAULT);
            PublicKey key = KeyFactory.getInstance("RSA").generatePublic(new X509EncodedKeySpec(keyBytes));
            Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
            cipher.init(Cipher.ENCRYPT_MODE, key);
            byte[] plain = data.getBytes(StandardCharsets.UTF_8);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            // Each doFinal pads and encrypts one block and resets the cipher for the next. For
            // example, 300 bytes become blocks of 117, 117 and 66, each giving 128 bytes with a
            // 1024-bit key, 384 bytes in all. Empty data runs no block and yields an empty string.
            for (int offset = 0; offset < plain.length; offset += MAX_ENCRYPT_BLOCK) {
                int len = Math.min(MAX_ENCRYPT_BLOCK, plain.length - offset);
                out.write(cipher.doFinal(plain, offset, len));
            }
            return Base64.encodeToString(out.toByteArray(), Base64.NO_WRAP);
        } catch (Exception e) {
            // Any failure, including bad key text or a bad algorithm setup, prints the stack trace
            // and returns null.
            e.printStackTrace();
            return null;
        }
    }
}
