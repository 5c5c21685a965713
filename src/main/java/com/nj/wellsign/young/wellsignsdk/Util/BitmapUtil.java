package com.nj.wellsign.young.wellsignsdk.Util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.media.ExifInterface;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class BitmapUtil {
    /** Largest side of a compressed bitmap. */
    private static final int COMPRESSED_SIDE = 1024;

    public static Bitmap getBitmap(String path) {
        if (path == null) {
            return null;
        }
        return BitmapFactory.decodeFile(path.replace("file://", ""));
    }

    public static Bitmap getCompressedBitmap(String path) {
        return decodeBitmapFromFileWithCompress(path, COMPRESSED_SIDE, COMPRESSED_SIDE);
    }

    /** Decodes the file with a sample size that keeps it at or above the given size. */
    public static Bitmap decodeBitmapFromFileWithCompress(String path, int reqWidth, int reqHeight) {
        if (path == null) {
            return null;
        }
        path = path.replace("file://", "");
        BitmapFactory.Options options = new BitmapFactory.Options();
        // The first pass reads only the width and height, so no pixel memory is used.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        int sample = 1;
        // Doubles the sample while the next halving still leaves both sides at or above the
        // request: 4000x3000 with 1024x1024 ends at sample 2 (2000x1500), since sample 4 would
        // give 1000x750.
        while (options.outWidth / (sample * 2) >= reqWidth && options.outHeight / (sample * 2) >= reqHeight) {
            sample *= 2;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sample;
        return BitmapFactory.decodeFile(path, options);
    }

    /**
     * Decodes the image with no more than maxPixels pixels and writes it as JPEG to newImagePath.
     */
    public static Bitmap convertBitmapForPDF(String path, int maxPixels, String newImagePath) {
        return convertBitmapForPDF(getBitmap(path), maxPixels, newImagePath);
    }

    public static Bitmap convertBitmapForPDF(Bitmap bitmap, int maxPixels, String newImagePath) {
        if (bitmap == null) {
            return null;
        }
        int pixels = bitmap.getWidth() * bitmap.getHeight();
        if (pixels > maxPixels) {
            // Scaling both sides by the square root of the ratio scales the area by the ratio:
            // 4000x3000 (12,000,000 pixels) with a budget of 3,000,000 gives scale 0.5 and
            // 2000x1500. Each side stays at least 1 pixel.
            float scale = (float) Math.sqrt((double) maxPixels / pixels);
            bitmap = Bitmap.createScaledBitmap(bitmap, Math.max(1, (int) (bitmap.getWidth() * scale)),
                    Math.max(1, (int) (bitmap.getHeight() * scale)), true);
        }
        writeBitmap(bitmap, newImagePath, Bitmap.CompressFormat.JPEG);
        return bitmap;
    }

    /** Saves the bitmap as fileName.extension (png or jpg). */
    public static void saveImg(Bitmap bitmap, String fileName, String extension) {
        writeBitmap(bitmap, fileName + "." + extension,
                "png".equalsIgnoreCase(extension) ? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG);
    }

    public static void bitmapToFile(Bitmap bitmap, String path) {
        writeBitmap(bitmap, path, Bitmap.CompressFormat.PNG);
    }

    private static void writeBitmap(Bitmap bitmap, String path, Bitmap.CompressFormat format) {
        if (bitmap == null || path == null) {
            return;
        }
        File file = new File(path);
        if (file.getParentFile() != null && !file.getParentFile().exists()) {
            file.getParentFile().mkdirs();
        }
        try (FileOutputStream out = new FileOutputStream(file)) {
            // Quality 100 is the highest JPEG setting and is ignored for PNG. Write errors are
            // only printed.
            bitmap.compress(format, 100, out);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /** The same image with its near-white background made transparent. */
    public static Bitmap getImageToChange(Bitmap bitmap) {
        if (bitmap == null) {
            return null;
        }
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        int[] pixels = new int[width * height];
        bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
        for (int i = 0; i < pixels.length; i++) {
            int c = pixels[i];
            // A pixel is cleared only when red, green and blue all exceed 200, so light grey such
            // as (210, 210, 210) goes too, while (255, 255, 180) stays.
            if (Color.red(c) > 200 && Color.green(c) > 200 && Color.blue(c) > 200) {
                pixels[i] = Color.TRANSPARENT;
            }
        }
        // The result is a new ARGB_8888 bitmap, so the input is left unchanged and the
        // transparency is kept.
        Bitmap result = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        result.setPixels(pixels, 0, width, 0, 0, width, height);
        return result;
    }

    /** The rotation (0, 90, 180, 270) stored in the photo's EXIF data. */
    public static int readPictureDegree(String path) {
        try {
            int orientation = new ExifInterface(path).getAttributeInt(ExifInterface.TAG_ORIENTATION,
                    ExifInterface.ORIENTATION_NORMAL);
            // Only the three plain rotations are mapped; mirrored orientations, a missing tag and
            // an unreadable file give 0.
            switch (orientation) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    return 90;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    return 180;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    return 270;
                default:
                    return 0;
            }
        } catch (IOException e) {
            return 0;
        }
    }

    public static Bitmap rotaingImageView(int angle, Bitmap bitmap) {
        if (bitmap == null || angle == 0) {
            return bitmap;
        }
        Matrix matrix = new Matrix();
        matrix.postRotate(angle);
        // createBitmap shifts the rotated image into its new bounds, so 90 degrees on 400x300
        // yields 300x400.
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
    }

    /** The colour as "#RRGGBB". */
    public static String toHexEncoding(int color) {
        // Alpha is dropped: only the red, green and blue bytes are printed, as upper-case hex.
        return String.format("#%02X%02X%02X", Color.red(color), Color.green(color), Color.blue(color));
    }
}
