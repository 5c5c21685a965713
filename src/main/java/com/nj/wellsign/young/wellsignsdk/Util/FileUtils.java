package com.nj.wellsign.young.wellsignsdk.Util;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;

public class FileUtils {
    /** The text of the file; empty when it can't be read. */
    public static String ReadTxtFile(String path) {
        StringBuilder content = new StringBuilder();
        File file = new File(path);
        if (!file.isFile()) {
            return "";
        }
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(new FileInputStream(file), "UTF-8"))) {
            String line;
            while ((line = reader.readLine()) != null) {
                content.append(line).append("\n");
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return content.toString();
    }

    /** Deletes the file when it exists; true when there was one. */
    public static boolean isFileExistOnDelete(String path) {
        File file = new File(path);
        if (file.exists()) {
            file.delete();
            return true;
        }
        return false;
    }

    /** The file name without folder and suffix. */
    public static String getFileNoSuffix(String path) {
        String name = new File(path).getName();
        int dot = name.lastIndexOf('.');
        return dot > 0 ? name.substring(0, dot) : name;
    }

    public static long getFileCreateTime(File file) {
        return file.lastModified();
    }
}
