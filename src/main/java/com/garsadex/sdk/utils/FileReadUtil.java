/*
 * Reads a whole file into memory as UTF-8 text by copying it through a 4 KB buffer into a byte
 * stream. Any IO failure is logged and gives null, and the input stream is closed whatever the
 * outcome.
 */
package com.garsadex.sdk.utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ByteArrayOutputStream;

public class FileReadUtil {
    private static final String TAG = "FileReadUtil";

    /**
     * @return the file's text (UTF-8), or null when it can't be read
     */
    public static String readFile(File file) {
        InputStream in = null;
        try {
            in = new FileInputStream(file);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int n;
            // read returns -1 at the end of the file, which ends the loop; each pass copies only
            // the n bytes actually read.
            while ((n = in.read(buffer)) > 0) {
                out.write(buffer, 0, n);
            }
            return out.toString("UTF-8");
        } catch (IOException e) {
            SFLogN.error(TAG, "readFile failed: " + file, e);
            return null;
        } finally {
            // in is still null when the FileInputStream constructor threw, for example for a
            // missing file, so there is nothing to close.
            if (in != null) {
                try {
                    in.close();
                } catch (IOException ignored) {
                }
            }
        }
    }
}
