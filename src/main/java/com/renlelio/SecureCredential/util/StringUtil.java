package com.renlelio.SecureCredential.util;

public class StringUtil {
    /**
     * @return true when none of the values is null or empty
     */
    public static boolean checkNull(String[] values) {
        for (String value : values) {
            if (value == null || value.length() == 0) {
                return false;
            }
        }
        return true;
    }
}
