/*
 * Two static helpers: one rotates a bitmap into a new bitmap, and the other turns a UUID into a
 * .png file name.
 */
package com.nj.wellsign.sdk.quill;

import android.graphics.Bitmap;
import android.graphics.Matrix;

import java.util.UUID;

/**
 * 图片旋转，以及由uuid生成的图片文件名
 */
public class BitmapRotator {

    /**
     * 顺时针旋转angle度，返回新的位图
     */
    public static Bitmap rotate(Bitmap bitmap, int angle) {
        // Angles that are multiples of 360, including 0 and -720, return the same bitmap object,
        // not a copy.
        if (bitmap == null || angle % 360 == 0) {
            return bitmap;
        }
        Matrix matrix = new Matrix();
        matrix.postRotate(angle);
        // A quarter turn swaps the sides, so 400x300 becomes 300x400, and filtering smooths other
        // angles.
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
    }

    /**
     * uuid对应的png文件名
     */
    public static String toFileName(UUID uuid) {
        return uuid.toString() + ".png";
    }
}
