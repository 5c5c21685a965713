package com.nj.wellsign.young.wellsignsdk.Util;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class FileUtil {
    public static boolean copyFile(String oldPath, String newPath) {
        return BaseUtil.copyFile(oldPath, newPath);
    }

    /** Deletes the files in the directory (and below it), keeping the directory. */
    public static void deleteFileByDirectory(File directory) {
        if (directory == null || !directory.isDirectory()) {
            return;
        }
        File[] files = directory.listFiles();
        if (files == null) {
            return;
        }
        for (File file : files) {
            if (file.isDirectory()) {
                deleteFileByDirectory(file);
            }
            file.delete();
        }
    }

    /** Paths of the files in the directory; empty when it doesn't exist. */
    public static List<String> loadFileList(String path) {
        List<String> list = new ArrayList<>();
        File[] files = new File(path).listFiles();
        if (files != null) {
            for (File file : files) {
                if (file.isFile()) {
                    list.add(file.getAbsolutePath());
                }
            }
        }
        return list;
    }
}
