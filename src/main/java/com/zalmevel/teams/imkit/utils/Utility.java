package com.zalmevel.teams.imkit.utils;

import android.graphics.Bitmap;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.regex.Pattern;

public class Utility {

    private static final Pattern HTTP_URL = Pattern.compile("^(https?)://\\S+$", Pattern.CASE_INSENSITIVE);

    /**
     * Writes the picture to the file as a JPEG; false when it cannot be written.
     */
    public static boolean saveBitmapToFile(Bitmap bitmap, File file) {
        if (bitmap == null || file == null) {
            return false;
        }
        File parent = file.getParentFile();
        if (parent != null && !parent.exists()) {
            parent.mkdirs();
        }
        try (FileOutputStream out = new FileOutputStream(file)) {
            return bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * True when the whole text is one http or https address.
     */
    public static boolean isHttpUrl(String content) {
        return content != null && HTTP_URL.matcher(content.trim()).matches();
    }

    /**
     * The text without leading and trailing white space, its spans kept.
     */
    public static CharSequence trim(CharSequence text) {
        if (text == null) {
            return null;
        }
        int start = 0;
        int end = text.length();
        while (start < end && Character.isWhitespace(text.charAt(start))) {
            start++;
        }
        while (end > start && Character.isWhitespace(text.charAt(end - 1))) {
            end--;
        }
        return text.subSequence(start, end);
    }
}
