/*
 * Forwards to BytesUtil, giving upper-case hex without separators, or null for a null array.
 */
package com.mividex.util;

import com.mividex.driver.util.BytesUtil;

public class Utils {
    public static String bytesToHexString(byte[] bytes) {
        return BytesUtil.bytesToHexString(bytes);
    }
}
