/*
 * Keeps one shared ContentResolver: getHelper lazily creates the single instance, init stores the
 * first Context's resolver and ignores later calls, and getContentResolver returns null until init
 * has run.
 */
package com.zalmevel.platform.util;

import android.content.ContentResolver;
import android.content.Context;

/**
 * Access to the phone's album (its media store), set up once with init.
 */
public class AlbumHelper {

    private static AlbumHelper instance;

    private ContentResolver contentResolver;

    /**
     * Synchronized so that concurrent first calls still create only one instance.
     */
    public static synchronized AlbumHelper getHelper() {
        if (instance == null) {
            instance = new AlbumHelper();
        }
        return instance;
    }

    private AlbumHelper() {
    }

    public void init(Context context) {
        if (contentResolver == null) {
            contentResolver = context.getContentResolver();
        }
    }

    public ContentResolver getContentResolver() {
        return contentResolver;
    }
}
