/*
 * Forwards every call unchanged to android.util.Base64 with the same arguments, so the flags, the
 * output and the IllegalArgumentException thrown on bad input are all that class's.
 */
package com.renlelio.SecureCredential.CoreComponent;

/**
 * The core's Base64 (the flags are android.util.Base64's).
 */
public class Base64 {
    public static String encodeToString(byte[] input, int flags) {
        return android.util.Base64.encodeToString(input, flags);
    }

    public static byte[] encode(byte[] input, int flags) {
        return android.util.Base64.encode(input, flags);
    }

    public static byte[] decode(String input, int flags) {
        return android.util.Base64.decode(input, flags);
    }

    public static byte[] decode(byte[] input, int flags) {
        return android.util.Base64.decode(input, flags);
    }
}
