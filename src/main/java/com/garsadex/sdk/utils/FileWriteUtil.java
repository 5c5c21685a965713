/*
 * Overwrites a file with the UTF-8 bytes of a string in one write, cutting off any earlier
 * content. An IO failure is logged and gives false, and the stream is closed in every case.
 */
package com.garsadex.sdk.utils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

public class FileWriteUtil {
    private static final String TAG = "FileWriteUtil";

    /**
     * Replaces the file's content with the text (UTF-8).
     *
     * @return false when it can't be written
     */
    public static boolean writeFile(File file, String content) {
        OutputStream out = null;
        try {
            out = new FileOutputStream(file);
            // A null content throws NullPointerException here, which the IOException catch does
            // not handle.
            out.write(content.getBytes("UTF-8"));
            return true;
        } catch (IOException e) {
            SFLogN.error(TAG, "writeFile failed: " + file, e);
            return false;
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException ignored) {
                }
            }
        }
    }
}
