package com.nj.wellsign.young.quill;

import android.graphics.Bitmap;
import android.graphics.Matrix;

import java.util.UUID;

/**
 * Small helpers for the images of signatures and seals.
 */
public class Util {
    /** The cache file name of an image: its UUID with the .jpg suffix. */
    public static String getImageFileName(UUID uuid) {
        return uuid.toString() + ".jpg";
    }

    /** The bitmap turned by the given degrees. */
    public static Bitmap rotate(Bitmap bitmap, int degrees) {
        if (bitmap == null || degrees % 360 == 0) {
            return bitmap;
        }
        Matrix matrix = new Matrix();
        matrix.postRotate(degrees);
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
    }
}
