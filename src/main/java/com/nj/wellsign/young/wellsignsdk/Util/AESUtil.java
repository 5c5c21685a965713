package com.nj.wellsign.young.wellsignsdk.Util;

import android.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES (ECB, PKCS5) with Base64 text, used by the licence steps of WellSign. The keys that open a
 * licence are not part of this program: the key steps hold none and answer empty, so every licence
 * is refused.
 */
public class AESUtil {
    public static String encrypt(String content, String key) {
        try {
            Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
            cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(fitKey(key), "AES"));
            return Base64.encodeToString(cipher.doFinal(content.getBytes("UTF-8")), Base64.NO_WRAP);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    public static String decrypt(String content, String key) throws Exception {
        if (StringUtils.isEmpty(key)) {
            throw new IllegalArgumentException("no key");
        }
        Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
        cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(fitKey(key), "AES"));
        return new String(cipher.doFinal(Base64.decode(content, Base64.DEFAULT)), "UTF-8");
    }

    /** The licence text as given (the code and licence joined). */
    public static StringBuilder getKeyBuilder(String code, String licenseCode) {
        return new StringBuilder(licenseCode);
    }

    /** The licence key: none is held here. */
    public static String getTotalKey() {
        return null;
    }

    /** The OEM licence key: none is held here. */
    public static String getOEMDecryptKey(String signStr, int dataResource) {
        return null;
    }

    /** The OEM licence key: none is held here. */
    public static String getSubKey(String signStr) {
        return null;
    }

    private static byte[] fitKey(String key) throws Exception {
        byte[] raw = key.getBytes("UTF-8");
        byte[] out = new byte[16];
        System.arraycopy(raw, 0, out, 0, Math.min(raw.length, 16));
        return out;
    }
}
