/*
 * Decodes license text and AES-decrypts or AES-encrypts data, turning the caller's key text into a
 * 16-byte AES key through secretKey. decrypt expects Base64 input with PKCS5 padding and throws on
 * any failure. encrypt uses no padding and returns null on failure. Both use ECB mode with the
 * same key derivation, so a value encrypted here only decrypts with decrypt if the caller pads it
 * in a way PKCS5 accepts.
 */
package com.nj.wellsign.sdk.core.Util;

import android.util.Base64;

import java.nio.charset.StandardCharsets;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * 授权信息的加解密（AES）。授权所用的密钥由授权服务签发，不在本工程中：取密钥的方法都返回null，
 * 以null为密钥的解密抛出异常，授权校验因此不通过。
 */
public class CryptoUtil {

    /** Base64编码的授权串解码后的文本；不是Base64时返回空 */
    public static StringBuilder decodeKey(String key, String clientId) {
        try {
            // Base64.DEFAULT accepts line breaks in the input; bad Base64 makes Base64.decode
            // throw IllegalArgumentException, which gives the empty result below.
            return new StringBuilder(new String(Base64.decode(key, Base64.DEFAULT), StandardCharsets.UTF_8));
        } catch (IllegalArgumentException e) {
            return new StringBuilder();
        }
    }

    /** 授权串的默认密钥：本工程中没有 */
    public static String getDefaultKey() {
        return null;
    }

    /** 授权串中数据密钥的解密密钥：本工程中没有 */
    public static String getAesKey(String key, int type) {
        return null;
    }

    /** 授权串中的加密数据：本工程中没有可用的授权串 */
    public static String getDataKey(String key) {
        return null;
    }

    /** 以key解密Base64编码的data */
    public static String decrypt(String data, String key) throws Exception {
        Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
        // secretKey throws IllegalArgumentException for a null key, and it reaches the caller
        // through throws Exception.
        cipher.init(Cipher.DECRYPT_MODE, secretKey(key));
        byte[] plain = cipher.doFinal(Base64.decode(data, Base64.DEFAULT));
        return new String(plain, StandardCharsets.UTF_8);
    }

    /** 以key加密data，结果Base64编码；data须已补齐为16字节的整数倍 */
    public static String encrypt(String data, String key) {
        try {
            Cipher cipher = Cipher.getInstance("AES/ECB/NoPadding");
            cipher.init(Cipher.ENCRYPT_MODE, secretKey(key));
            // The byte count of the UTF-8 form must be a multiple of 16, not the character count:
            // a Chinese character takes three bytes, so five of them (15 bytes) fail with
            // IllegalBlockSizeException and the method returns null.
            byte[] out = cipher.doFinal(data.getBytes(StandardCharsets.UTF_8));
            // NO_WRAP gives a single line of Base64 with no line breaks.
            return Base64.encodeToString(out, Base64.NO_WRAP);
        } catch (Exception e) {
            return null;
        }
    }

    private static SecretKeySpec secretKey(String key) {
        if (key == null) {
            throw new IllegalArgumentException("no key");
        }
        // The key text is cut or zero-filled to exactly 16 bytes, so AES-128 is always used: a key
        // of 20 UTF-8 bytes keeps its first 16, and a 3-byte key gets 13 zero bytes appended.
        byte[] k = new byte[16];
        byte[] raw = key.getBytes(StandardCharsets.UTF_8);
        System.arraycopy(raw, 0, k, 0, Math.min(raw.length, k.length));
        return new SecretKeySpec(k, "AES");
    }
}
