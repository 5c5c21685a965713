/*
 * Classifies a path as a picture or a video by asking Android's MimeTypeMap for the MIME type of
 * its extension; an unknown extension gives null, and both checks then answer false.
 */
package com.zalmevel.teams.imkit.utils;

import android.webkit.MimeTypeMap;

import java.util.Locale;

/**
 * Tells pictures and videos apart by the file name's extension.
 */
public class MediaFile {

    private static String mimeType(String path) {
        if (path == null) {
            return null;
        }
        int dot = path.lastIndexOf('.');
        // No dot, or a dot as the last character, means no extension; e.g. "README" and "clip."
        // both give null.
        if (dot < 0 || dot == path.length() - 1) {
            return null;
        }
        // Lowercased with a fixed locale, so "IMG.JPG" looks up "jpg".
        String extension = path.substring(dot + 1).toLowerCase(Locale.US);
        return MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
    }

    public static boolean isImageFileType(String path) {
        String type = mimeType(path);
        return type != null && type.startsWith("image/");
    }

    public static boolean isVideoFileType(String path) {
        String type = mimeType(path);
        return type != null && type.startsWith("video/");
    }
}
