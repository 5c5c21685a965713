/*
 * Decodes a code in a picture file in two passes. The first reads only the bounds, to pick a
 * power-of-two sample size that keeps each side at most 1600 pixels. The second loads the shrunk
 * bitmap, whose pixels ZXing's MultiFormatReader then reads.
 */
package weaver.fw.com.scanning;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;

import java.util.EnumMap;
import java.util.Map;

/** Reads the QR code (or bar code) in a picture file, with ZXing. */
public class QRCodeDecoder {

    /** The text of the code in the picture; null when the picture holds none. */
    public static String syncDecodeQRCode(String path) {
        try {
            BitmapFactory.Options options = new BitmapFactory.Options();
            // With bounds only set, this decode fills outWidth and outHeight without loading any
            // pixels.
            options.inJustDecodeBounds = true;
            decode(path, options);
            int sample = 1;
            // For example, a 4000×3000 picture tries 1 (4000 > 1600), then 2 (2000 > 1600), then 4
            // (1000 and 750), and stops at 4.
            while (options.outWidth / sample > 1600 || options.outHeight / sample > 1600) {
                sample *= 2;
            }
            // Fresh options leave inJustDecodeBounds off, so the second decode returns pixels.
            options = new BitmapFactory.Options();
            options.inSampleSize = sample;
            Bitmap bitmap = decode(path, options);
            // A file that is not a picture decodes to null, which becomes a null answer.
            return bitmap == null ? null : syncDecodeQRCode(bitmap);
        } catch (java.io.IOException e) {
            return null;
        }
    }

    /**
     * Each call opens its own stream, and try-with-resources closes it even when decoding throws.
     */
    private static Bitmap decode(String path, BitmapFactory.Options options) throws java.io.IOException {
        try (java.io.InputStream in = new java.io.FileInputStream(path)) {
            return BitmapFactory.decodeStream(in, null, options);
        }
    }

    public static String syncDecodeQRCode(Bitmap bitmap) {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        // The array holds one ARGB int per pixel, row by row, as RGBLuminanceSource expects.
        int[] pixels = new int[width * height];
        bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
        Map<DecodeHintType, Object> hints = new EnumMap<DecodeHintType, Object>(DecodeHintType.class);
        // TRY_HARDER spends more time searching the image, and CHARACTER_SET has byte content read
        // as UTF-8.
        hints.put(DecodeHintType.TRY_HARDER, Boolean.TRUE);
        hints.put(DecodeHintType.CHARACTER_SET, "UTF-8");
        try {
            Result result = new MultiFormatReader().decode(
                    new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(width, height, pixels))), hints);
            return result.getText();
        } catch (Exception e) {
            return null;
        }
    }
}
