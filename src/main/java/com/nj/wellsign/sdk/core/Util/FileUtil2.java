/*
 * Provides checks and helpers for files and directories that return false or null for bad input,
 * and reads a whole file as UTF-8 text. Recursive deletion is handed to FileCopyUtil.deleteFile.
 */
package com.nj.wellsign.sdk.core.Util;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * 文件与目录工具
 */
public class FileUtil2 {

    public static boolean exists(String path) {
        return path != null && new File(path).exists();
    }

    /**
     * Same check as exists: this is true for directories as well as files.
     */
    public static boolean isFileExists(String path) {
        return path != null && new File(path).exists();
    }

    public static boolean isDirExists(String path) {
        return path != null && new File(path).isDirectory();
    }

    public static boolean createDir(String path) {
        File dir = new File(path);
        // A path that is already a directory counts as success. If the path names a regular file,
        // isDirectory is false and mkdirs fails, so the result is false.
        return dir.isDirectory() || dir.mkdirs();
    }

    public static boolean makeDirs(String path) {
        return createDir(path);
    }

    public static boolean deleteFile(String path) {
        if (path == null) {
            return false;
        }
        File file = new File(path);
        // Only a regular file is deleted; a directory or a missing path gives false, and deleteDir
        // handles trees.
        return file.isFile() && file.delete();
    }

    /**
     * 删除目录及其中全部内容
     */
    public static boolean deleteDir(String path) {
        // FileCopyUtil.deleteFile also removes a plain file, so this returns true for a deleted
        // regular file as well.
        return path != null && FileCopyUtil.deleteFile(new File(path));
    }

    /**
     * 以UTF-8读出整个文件，文件不存在或读取失败返回null
     */
    public static String readFile(String path) {
        File file = new File(path);
        if (!file.isFile()) {
            return null;
        }
        InputStream in = null;
        try {
            in = new FileInputStream(file);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int len;
            while ((len = in.read(buffer)) != -1) {
                out.write(buffer, 0, len);
            }
            // Invalid UTF-8 byte sequences are replaced rather than raising an error.
            return out.toString("UTF-8");
        } catch (IOException e) {
            return null;
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException ignored) {
                }
            }
        }
    }
}
