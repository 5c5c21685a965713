/*
 * Copies files, deletes files or whole directory trees, and computes the MD5 of a file's content.
 * Failure is reported through a false or null return, not through exceptions. Copy and MD5 read in
 * 8 KB chunks and close their streams through the quiet close helper, so an error while closing
 * never changes the result.
 */
package com.nj.wellsign.sdk.core.Util;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * 文件复制、删除与MD5
 */
public class FileCopyUtil {

    /**
     * 复制文件，目标所在目录不存在时先创建
     */
    public static boolean copyFile(String srcPath, String destPath) {
        File src = new File(srcPath);
        // A missing source or a directory returns false before anything is created.
        if (!src.isFile()) {
            return false;
        }
        File dest = new File(destPath);
        // The mkdirs result is not checked; if the folder cannot be made, opening the output
        // stream throws FileNotFoundException and the copy returns false.
        if (dest.getParentFile() != null && !dest.getParentFile().exists()) {
            dest.getParentFile().mkdirs();
        }
        InputStream in = null;
        OutputStream out = null;
        try {
            in = new FileInputStream(src);
            // An existing destination file is truncated and overwritten.
            out = new FileOutputStream(dest);
            byte[] buffer = new byte[8192];
            int len;
            while ((len = in.read(buffer)) != -1) {
                out.write(buffer, 0, len);
            }
            return true;
        } catch (IOException e) {
            return false;
        } finally {
            close(in);
            // Both streams are closed on every path; close accepts the null left when opening
            // failed.
            close(out);
        }
    }

    /**
     * 删除文件；是目录时连同其中内容一起删除
     */
    public static boolean deleteFile(File file) {
        if (file == null || !file.exists()) {
            return false;
        }
        if (file.isDirectory()) {
            // listFiles returns null when the directory cannot be listed; then no children are
            // removed, and the delete below succeeds only if the directory is already empty.
            File[] children = file.listFiles();
            if (children != null) {
                for (File child : children) {
                    // Child results are ignored; if any child survives, the directory stays
                    // non-empty and the final delete returns false.
                    deleteFile(child);
                }
            }
        }
        return file.delete();
    }

    /**
     * 文件内容的MD5，32位小写十六进制；文件不可读时返回null
     */
    public static String getFileMd5(String path) {
        InputStream in = null;
        try {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            in = new FileInputStream(path);
            byte[] buffer = new byte[8192];
            int len;
            while ((len = in.read(buffer)) != -1) {
                digest.update(buffer, 0, len);
            }
            // Signum 1 makes the 16 digest bytes a non-negative number. toString(16) drops leading
            // zeros, so a digest starting with byte 0x0a yields 31 digits and the loop pads one
            // '0' back.
            String hex = new BigInteger(1, digest.digest()).toString(16);
            while (hex.length() < 32) {
                hex = "0" + hex;
            }
            return hex;
        } catch (IOException | NoSuchAlgorithmException e) {
            return null;
        } finally {
            close(in);
        }
    }

    private static void close(java.io.Closeable c) {
        if (c != null) {
            try {
                c.close();
            } catch (IOException ignored) {
            }
        }
    }
}
