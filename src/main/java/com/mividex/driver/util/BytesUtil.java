/*
 * Converts between ints, byte arrays and upper-case hex text. Ints are packed big-endian into four
 * bytes and read back from the first four bytes. Hex is written two digits per byte, and
 * hexStringToBytes undoes bytesToHexString.
 */
package com.mividex.driver.util;

/**
 * Byte helpers of the key device driver: ints are big-endian, hex is upper case.
 */
public class BytesUtil {

    public static byte[] intToByteArray(int value) {
        // The unsigned shifts emit the top byte first, so 0x01020304 becomes {1, 2, 3, 4}.
        return new byte[]{(byte) (value >>> 24), (byte) (value >>> 16), (byte) (value >>> 8), (byte) value};
    }

    public static int byteArrayToInt(byte[] bytes) {
        int value = 0;
        // At most four bytes are read, and a shorter array gives a smaller value: {1, 2} gives
        // 0x0102, and an empty array gives 0.
        for (int i = 0; i < 4 && i < bytes.length; i++) {
            // Masking with 0xFF stops a negative byte from sign-extending over the bits already
            // shifted in.
            value = (value << 8) | (bytes[i] & 0xFF);
        }
        return value;
    }

    public static String bytesToHexString(byte[] bytes) {
        return bytes == null ? null : bytesToHexString(bytes, 0, bytes.length);
    }

    public static String bytesToHexString(byte[] bytes, int offset, int length) {
        if (bytes == null) {
            return null;
        }
        StringBuilder sb = new StringBuilder();
        // The range is clipped at the end of the array, so a length past the end yields only the
        // bytes that exist.
        for (int i = offset; i < offset + length && i < bytes.length; i++) {
            sb.append(String.format("%02X", bytes[i] & 0xFF));
        }
        return sb.toString();
    }

    /**
     * An odd-length string gets a leading 0 ("abc" is 0A BC).
     */
    public static byte[] hexStringToBytes(String hex) {
        if (hex == null) {
            return null;
        }
        if (hex.length() % 2 != 0) {
            hex = "0" + hex;
        }
        byte[] out = new byte[hex.length() / 2];
        for (int i = 0; i < out.length; i++) {
            // A pair that is not hex makes Integer.parseInt throw NumberFormatException, and "FF"
            // is cast to the signed byte -1.
            out[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
        }
        return out;
    }
}
