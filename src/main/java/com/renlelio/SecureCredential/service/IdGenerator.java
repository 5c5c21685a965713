package com.renlelio.SecureCredential.service;

import java.security.SecureRandom;

/**
 * Random ids (letters and digits) for containers and request serial numbers.
 */
class IdGenerator {
    private static final char[] CHARS = "0123456789ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz".toCharArray();
    private static final SecureRandom RANDOM = new SecureRandom();

    /**
     * @return an id of the given length, null when the length is not positive
     */
    static String generate(int length) {
        if (length <= 0) {
            return null;
        }
        char[] id = new char[length];
        for (int i = 0; i < length; i++) {
            id[i] = CHARS[RANDOM.nextInt(CHARS.length)];
        }
        return new String(id);
    }
}
