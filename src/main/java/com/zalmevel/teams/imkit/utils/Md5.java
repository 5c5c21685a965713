/*
 * Hashes text with MD5 into a lowercase hexadecimal string.
 */
package com.zalmevel.teams.imkit.utils;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class Md5 {

    /**
     * The MD5 digest of the text's UTF-8 bytes, as 32 lowercase hex digits.
     */
    public static String encodeByMd5(String text) throws NoSuchAlgorithmException {
        MessageDigest digest = MessageDigest.getInstance("MD5");
        byte[] bytes = digest.digest(text.getBytes(java.nio.charset.StandardCharsets.UTF_8));
        StringBuilder sb = new StringBuilder();
        for (byte b : bytes) {
            // Each byte gives two hex digits, high nibble first; masking with 0xF drops the sign
            // extension, so byte -1 gives "ff" and byte 10 gives "0a".
            sb.append(Character.forDigit((b >> 4) & 0xF, 16)).append(Character.forDigit(b & 0xF, 16));
        }
        return sb.toString();
    }
}
