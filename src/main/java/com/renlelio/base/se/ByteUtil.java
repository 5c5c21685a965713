package com.renlelio.base.se;

/**
 * Hex text and bytes, for APDUs.
 */
public class ByteUtil {

    /**
     * @return the bytes of an even-length hex string, or null when it is not one
     */
    public static byte[] hexToBytes(String hex) {
        if (hex == null || hex.length() % 2 != 0) {
            return null;
        }
        byte[] out = new byte[hex.length() / 2];
        for (int i = 0; i < out.length; i++) {
            int hi = Character.digit(hex.charAt(2 * i), 16);
            int lo = Character.digit(hex.charAt(2 * i + 1), 16);
            if (hi < 0 || lo < 0) {
                return null;
            }
            out[i] = (byte) ((hi << 4) | lo);
        }
        return out;
    }

    /**
     * Upper-case hex of the bytes from offset on.
     */
    public static String bytesToHex(byte[] bytes, int offset) {
        StringBuilder sb = new StringBuilder();
        for (int i = offset; i < bytes.length; i++) {
            sb.append(String.format("%02X", bytes[i] & 0xFF));
        }
        return sb.toString();
    }
}
