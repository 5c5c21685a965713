/*
 * Formats byte counts for display in binary units with US number formatting.
 */
package com.zalmevel.teams.utils;

import java.util.Locale;

public class FileUtils {

    /**
     * A byte count in the largest fitting unit, e.g. 1536 gives "1.50KB".
     */
    public static String byte2FitMemorySize(long byteNum) {
        // Negative counts give an empty string. Below 1024 the count shows whole, e.g. 1000 gives
        // "1000B".
        if (byteNum < 0) {
            return "";
        } else if (byteNum < 1024) {
            return String.format(Locale.US, "%dB", byteNum);
        } else if (byteNum < 1024 * 1024) {
            return String.format(Locale.US, "%.2fKB", byteNum / 1024.0);
        } else if (byteNum < 1024L * 1024 * 1024) {
            return String.format(Locale.US, "%.2fMB", byteNum / (1024.0 * 1024));
        } else {
            // E.g. 2147483648 bytes divided by 1073741824 gives "2.00GB".
            return String.format(Locale.US, "%.2fGB", byteNum / (1024.0 * 1024 * 1024));
        }
    }
}
