package com.zalmevel.platform.bean;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The pictures picked to be sent, by path, in the order they were picked, each with a picture of
 * at most 1000 pixels a side to show.
 */
public class Bimp {

    private static final int MAX_SIDE = 1000;

    public static Map<String, Bitmap> selectedMap = new LinkedHashMap<>();

    /** The picture at path, read at a size of at most 1000 pixels a side. */
    public static Bitmap revitionImageSize(String path) throws IOException {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        if (options.outWidth <= 0 || options.outHeight <= 0) {
            throw new IOException("not a picture: " + path);
        }
        int sample = 1;
        while (options.outWidth / sample > MAX_SIDE || options.outHeight / sample > MAX_SIDE) {
            sample *= 2;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sample;
        Bitmap bitmap = BitmapFactory.decodeFile(path, options);
        if (bitmap == null) {
            throw new IOException("can't read picture: " + path);
        }
        return bitmap;
    }

    /** Forgets the picked pictures. */
    public static void clearDatas() {
        selectedMap.clear();
    }
}
