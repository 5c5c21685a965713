/*
 * Hashes the UTF-8 bytes of a text with MD5 and writes each byte as two upper-case hex digits,
 * which gives a 32-character string.
 */
package weaver.fw.com.util;

import java.security.MessageDigest;

/** The MD5 digest of a text, as upper-case hex. */
public class MD5 {

    public String getMD5ofStr(String text) {
        try {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            byte[] bytes = digest.digest(text.getBytes("UTF-8"));
            StringBuilder sb = new StringBuilder();
            for (byte b : bytes) {
                // b & 0xff reads a negative byte as 0 to 255, so -1 prints as FF.
                sb.append(String.format("%02X", b & 0xff));
            }
            return sb.toString();
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }
}
