/*
 * Loads, resamples, rotates, recompresses and saves Android bitmaps. Most file decoders make two
 * BitmapFactory passes. A bounds-only pass fills outWidth and outHeight, and an inSampleSize is
 * derived from them using a long-edge limit, a pixel budget or a requested size. A second pass
 * then decodes the pixels, and the exif angle from readExifRotation can be applied through
 * rotateBitmapByAngle. Several helpers (extractThumbnail, rotateBitmap, applyBackgroundColor,
 * saveBitmapLimitSize) may recycle the bitmap they are given and return a different one, so a
 * caller should not reuse an input after passing it in. Save helpers write JPEG or PNG and mostly
 * print I/O errors instead of throwing them.
 */
package com.nj.wellsign.sdk.core.Util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.media.ExifInterface;
import android.media.ThumbnailUtils;
import android.text.TextUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * 位图工具
 * 
 *
 */
public class BitmapUtils {

    /**
     * 读取图片并按exif角度旋转后，以 JPEG 格式保存到指定路径下。
     */
    public static Bitmap rotateAndSaveJpeg(String desFile, int maxLength, String newPath) {
        Bitmap result = null;
        // Any exif angle (90, 180 or 270) is applied; the decoded bitmap is then recycled.
        int angle = readExifRotation(desFile);
        // decodeFileArgb already subsamples large images through calculateSampleSize, so the saved
        // JPEG can have fewer pixels than the source file.
        result = decodeFileArgb(desFile);
        if (angle != 0 && result != null) {
            Bitmap decoded = result;
            result = BitmapUtils.rotateBitmapByAngle(angle, decoded);
            decoded.recycle();
        }
        // The bitmap written to newPath is also returned, so the caller owns it and decides when
        // to recycle it.
        Bitmap.CompressFormat format = Bitmap.CompressFormat.JPEG;
        int quality = 100;
        try {
            FileOutputStream out = new FileOutputStream(newPath);
            result.compress(format, quality, out);
            out.close();
        } catch (IOException e1) {
            e1.printStackTrace();
        }
        return result;
    }

    /**
     * 加载位图文件。 <br>
     * 其中 Bitmap.Config.RGB_565 代表每个像素占2个字节(byte)，包括R(Red)元素5bit，G（Green）元素6bit，B（Blue）元素 5bit。
     * 
     */
    public static Bitmap loadBitmap(String path) {

        // A null or empty path, or a file that does not exist, gives null without any decode.
        // Otherwise the image is decoded at full resolution in RGB_565, which drops any alpha
        // channel.
        Bitmap result = null;

        if (TextUtils.isEmpty(path)) {
            return result;
        }

        File file = new File(path);
        if (file.exists()) {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inSampleSize = 1;
            options.inJustDecodeBounds = false;
            options.inPreferredConfig = Bitmap.Config.RGB_565;

            result = BitmapFactory.decodeFile(path, options);
        }

        return result;
    }

    /**
     * 解析采样
     */
    public static Bitmap decodeSampled(String src) {
        if (src == null) {
            return null;
        }
        Bitmap bitmap = null;
        try {
            // 得到图片的宽，高
            BitmapFactory.Options options = new BitmapFactory.Options();
            // The first pass only reads the header into outWidth and outHeight. The stream is
            // closed and a new one is opened for the pixel decode, because the header read has
            // already consumed the first stream.
            options.inJustDecodeBounds = true;
            InputStream is1 = new FileInputStream(src);

            BitmapFactory.decodeStream(is1, null, options);
            is1.close();

            int outHeight = options.outHeight;
            int outWidth = options.outWidth;

            int maxWidth = 1024;
            int maxHeight = 1024;

            int sampleSize = 1;
            if (outHeight > maxHeight || outWidth > maxWidth) {
                // The expression log(1024/max)/log(0.5) equals log2(max/1024), which is rounded
                // and used as a power of two. A 3000x2000 image gives log2(2.93)=1.55, which
                // rounds to 2, so sampleSize is 4 and the result is about 750x500. A 1400-pixel
                // side gives log2(1.37)=0.45, which rounds to 0, so the sample is 1 and the decode
                // stays above 1024.
                sampleSize = (int) Math.pow(
                        2,
                        (int) Math.round(Math
                                .log(maxHeight
                                        / (double) Math.max(outHeight,
                                                outWidth))
                                / Math.log(0.5)));
            }

            // A fresh Options object is used so that inJustDecodeBounds is false again and the
            // outWidth/outHeight values from the header pass do not carry over.
            options = new BitmapFactory.Options();
            options.inSampleSize = sampleSize;
            is1 = new FileInputStream(src);

            try {
                bitmap = BitmapFactory.decodeStream(is1, null,
                        options);
            } catch (OutOfMemoryError e) {
                // On OutOfMemoryError the sample grows eightfold, for example from 4 to 32, and
                // the file is reopened for one more try. A second OutOfMemoryError leaves bitmap
                // null.
                options.inSampleSize *= 8;
                is1.close();
                is1 = new FileInputStream(src);
                try {
                    bitmap = BitmapFactory.decodeStream(is1, null,
                            options);
                } catch (OutOfMemoryError e2) {
                    e2.printStackTrace();
                }
            }
            is1.close();
        } catch (Exception e) {
            // Any other failure, such as a missing file, is printed and the method returns null.
            e.printStackTrace();
        }

        return bitmap;
    }

    /**
     * 按 1080x1920 的限制采样解码图片，并按exif角度旋转
     */
    public static Bitmap decodeScaledFile(final String strBitmapPath) {

        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(strBitmapPath, options);
        options.inJustDecodeBounds = false;
        // The sample is the truncated ratio of the longer side to its limit. For example,
        // 4000x3000 gives 4000/1080=3.7, which becomes 3, and the decoder may round that down to a
        // power of two. Square images match neither branch and keep the default sample.
        if (options.outWidth > options.outHeight
                && options.outWidth > 1080) {
            // 如果宽度大的话根据宽度固定大小缩放
            options.inSampleSize = (int) (options.outWidth / (float) 1080);
        } else if (options.outWidth < options.outHeight
                && options.outHeight > 1920) {
            // 如果高度高的话根据高度固定大小缩放
            options.inSampleSize = (int) (options.outHeight / (float) 1920);
        }

        // A fresh Options starts with inSampleSize 0. This clamp also covers the case where
        // neither branch above set a sample.
        if (options.inSampleSize <= 0) {
            options.inSampleSize = 1; // Be sure to decode at least 1:1
        }

        Bitmap btmap = BitmapFactory.decodeFile(strBitmapPath, options);

        int angle = BitmapUtils.readExifRotation(strBitmapPath);
        if (angle == 0 || btmap == null) {
            return btmap;
        }
        // The two bitmaps are compared before recycling, so the bitmap that is returned is never
        // the one that gets recycled.
        Bitmap rotated = BitmapUtils.rotateBitmapByAngle(angle, btmap);
        if (rotated != btmap) {
            btmap.recycle();
        }
        return rotated;

    }

    /**
     * 读图片exif中的角度
     * 
     * @return 图片的exif角度
     */
    public static int readExifRotation(String path) {
        // Only the three pure-rotation orientation tags map to degrees. Normal, mirrored, missing
        // or unreadable tags, and files that ExifInterface cannot open, all give 0.
        int orientation = 0;
        try {
            ExifInterface exifInterface = new ExifInterface(path);
            // 获取图片的旋转方向
            int rotate = exifInterface.getAttributeInt(ExifInterface.TAG_ORIENTATION,
                    ExifInterface.ORIENTATION_NORMAL);
            switch (rotate) {
            case ExifInterface.ORIENTATION_ROTATE_90:
                orientation = 90;
                break;
            case ExifInterface.ORIENTATION_ROTATE_180:
                orientation = 180;
                break;
            case ExifInterface.ORIENTATION_ROTATE_270:
                orientation = 270;
                break;
            default:
                break;
            }

        } catch (IOException e) {
            e.printStackTrace();
        }
        return orientation;
    }

    /**
     * 提取缩略图
     */
    public static Bitmap extractThumbnail(Bitmap bitmap, int reqWidth,
            int reqHeight) {
        // A zero dimension returns null and leaves the input bitmap alone. Otherwise
        // ThumbnailUtils scales and center-crops the input to exactly reqWidth x reqHeight, and
        // the input is recycled.
        if (reqWidth == 0 || reqHeight == 0) {
            return null;
        }

        Bitmap bmp = ThumbnailUtils.extractThumbnail(bitmap, reqWidth,
                reqHeight, ThumbnailUtils.OPTIONS_RECYCLE_INPUT);
        bitmap.recycle();
        return bmp;
    }

    /**
     * 旋转，只处理90度
     */
    public static Bitmap rotateBitmap(int degree, Bitmap srcBitmap) {
        if (srcBitmap == null) {
            return null;
        }

        Bitmap bitmap = null;
        // Only a value of exactly 90 produces a rotated copy and recycles the source. Any other
        // degree returns srcBitmap itself, unrotated.
        switch (degree) {
        case 90:
            Matrix m = new Matrix();
            // 旋转90度
            m.postRotate(90);

            bitmap = Bitmap.createBitmap(srcBitmap, 0, 0,
                    srcBitmap.getWidth(), srcBitmap.getHeight(), m,
                    true);
            srcBitmap.recycle();
            break;
        default:
            bitmap = srcBitmap;
            break;
        }
        return bitmap;
    }

    /**
     * 限制图片的大小，将Bitmap 以流的形式保存到文件中。
     * 
     * @param srcBitmap
     *            源位图对象
     * @param size
     *            限制生成的位图大小
     * @param fileName
     *            指定生成位图的全路径名称
     */
    public static Bitmap saveBitmapLimitSize(Bitmap srcBitmap, int size,
            String fileName) {

        // 图片宽高不超过2600
        int maxLimit = 2600;
        Bitmap aimBmp = srcBitmap;

        // Width is checked first. Only the oversized side is set to 2600, and the other side is
        // scaled by the same ratio. For example, 5200x3000 gives a ratio of 0.5 and a 2600x1500
        // thumbnail. The source is recycled inside extractThumbnail.
        if (srcBitmap.getWidth() > maxLimit) {
            int numerator = maxLimit;
            float ratio = numerator / ((float) srcBitmap.getWidth());

            aimBmp = BitmapUtils.extractThumbnail(srcBitmap, numerator,
                    (int) (ratio * srcBitmap.getHeight()));

        } else if (srcBitmap.getHeight() > maxLimit) {

            int numerator = maxLimit;
            float ratio = numerator / ((float) srcBitmap.getHeight());

            aimBmp = BitmapUtils.extractThumbnail(srcBitmap,
                    (int) (ratio * srcBitmap.getWidth()), numerator);
        }
        if (aimBmp != null) {
            // JPEG stores no alpha, so any bitmap with transparency is first drawn over a white
            // background.
            if (aimBmp.hasAlpha()) {
                aimBmp = applyBackgroundColor(Color.WHITE, aimBmp);
            }
        } else {
            return null;
        }

        byte[] imgByte = null;
        try {
            int quality = 99;
            try {
                ByteArrayOutputStream baos = new ByteArrayOutputStream();
                // Quality drops by 5 on each pass (99, 94, …, 4) until the encoded bytes fit in
                // size. If none fit, the bytes from the quality-4 attempt, the 20th pass, are
                // kept. The buffer is reset so each pass measures only its own output.
                do {
                    aimBmp.compress(Bitmap.CompressFormat.JPEG,
                            quality, baos);
                    imgByte = baos.toByteArray();
                    baos.reset();
                    quality -= 5;
                } while (imgByte.length > size && quality > 0);

                File imgFile = new File(fileName);
                try (FileOutputStream outputStream = new FileOutputStream(
                        imgFile)) {
                    outputStream.write(imgByte);
                    outputStream.flush();
                }

            } catch (Exception ex) {
                ex.printStackTrace();
                return null;
            }
        } finally {
            // Once encoding is attempted, the working bitmap is recycled whether it is a
            // thumbnail, the white-backed copy or srcBitmap itself. The returned bitmap is decoded
            // again from the saved bytes, so it carries the JPEG loss.
            aimBmp.recycle();
        }

        Bitmap newBitmap = decodeBytes(imgByte);
        return newBitmap;
    }

    /**
     * 将一个字节转为两位大写十六进制字符串
     */
    public static String toHexByte(int b) {
        // The value is masked to its low 8 bits, so negative ints also work. For example, -1 gives
        // "ff", which becomes "FF", and 10 gives "a", which becomes "0A".
        String sb = new String();
        sb += Integer.toHexString(0xFF & b);

        if (sb.length() == 1)

        {
            sb = "0" + sb;

        }

        sb = sb.toUpperCase();

        return sb;

    }

    /**
     * Formats only the red, green and blue bytes as 0xRRGGBB and drops alpha. For example,
     * 0xFF336699 becomes "0x336699".
     */
    public static String colorToHex(int color) {
        StringBuffer result = new StringBuffer();
        String R = toHexByte((0xFF0000 & color) >> 16);

        System.out.println("R:" + R);
        String G = toHexByte((0x00FF00 & color) >> 8);

        System.out.println("G:" + G);
        String B = toHexByte(0x0000FF & color);

        System.out.println("B:" + B);

        // 十六进制

        result.append("0x").append(R).append(G)
                .append(B);

        return result.toString();
    }

    /**
     * 设置图片的背景颜色。<br>
     * 把源位图的内容复制到新建位图上，然后设置背景；最后回收源位图
     * 
     * @param color
     *            背景颜色
     * @param srcBitmap
     *            源位图
     * @return 新建的位图
     */
    public static Bitmap applyBackgroundColor(int color, Bitmap srcBitmap) {

        // One paint both fills the rectangle and draws the source, so source pixels are blended
        // over the solid color. The new bitmap keeps the source's config and size.
        Paint paint = new Paint();
        paint.setColor(color);

        Bitmap result = Bitmap.createBitmap(srcBitmap.getWidth(),
                srcBitmap.getHeight(), srcBitmap.getConfig());
        Canvas canvas = new Canvas(result);

        canvas.drawRect(0, 0, srcBitmap.getWidth(),
                srcBitmap.getHeight(), paint);
        canvas.drawBitmap(srcBitmap, 0, 0, paint);

        srcBitmap.recycle();

        return result;
    }

    /**
     * 计算合适的图片缩放大小
     * 
     * @param options
     *            位图解析配置
     * @param reqWidth
     *            生成位图的宽度
     * @param reqHeight
     *            生成位图的高度
     * @return 宽高缩放比中较大的一个
     */
    private static int calculateInSampleSize(
            BitmapFactory.Options options, int reqWidth, int reqHeight) {
        final int photoHeight = options.outHeight;
        final int photoWidth = options.outWidth;

        int inSampleSize = 1;

        // The larger of the two rounded ratios is used, so both sides come close to or under the
        // request. For example, 4000x3000 into 1000x1000 gives ratios 4 and 3, so the sample is 4.
        // The result is 1 when the image already fits.
        if (photoHeight > reqHeight || photoWidth > reqWidth) {
            int heightRatio = Math.round((float) photoHeight
                    / (float) reqHeight);
            int widthRatio = Math.round((float) photoWidth
                    / (float) reqWidth);
            inSampleSize = heightRatio >= widthRatio ? heightRatio
                    : widthRatio;
        }

        return inSampleSize;
    }

    /**
     * 按2的幂缩小读入图片，使其像素数不超过maxPixels，以JPEG保存到destPath并返回；读不出时返回null
     */
    public static Bitmap compressImage(String srcPath, int maxPixels, String destPath) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(srcPath, options);
        int sample = 1;
        // The sample doubles until the sampled pixel count fits the budget. The long cast makes
        // the multiplication run in long arithmetic. For example, 4000x3000 with maxPixels
        // 2,000,000 tries 12M, then 3M, then 750k, so the sample is 4.
        while ((long) (options.outWidth / sample) * (options.outHeight / sample) > maxPixels) {
            sample *= 2;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sample;
        Bitmap bitmap = BitmapFactory.decodeFile(srcPath, options);
        if (bitmap == null) {
            return null;
        }
        return saveJpeg(bitmap, destPath);
    }

    /**
     * 等比缩小图片，使其像素数不超过maxPixels，以JPEG保存到destPath并返回
     */
    public static Bitmap compressBitmap(Bitmap src, int maxPixels, String destPath) {
        Bitmap bitmap = src;
        long pixels = (long) src.getWidth() * src.getHeight();
        if (pixels > maxPixels) {
            // Both sides are multiplied by sqrt(maxPixels/pixels), so the area lands at or just
            // under the budget. For example, 4000x3000 with 3,000,000 gives a ratio of 0.5 and a
            // 2000x1500 result. Neither side drops below 1. When scaling happens, src is not
            // recycled here.
            double ratio = Math.sqrt((double) maxPixels / pixels);
            bitmap = Bitmap.createScaledBitmap(src, Math.max(1, (int) (src.getWidth() * ratio)),
                    Math.max(1, (int) (src.getHeight() * ratio)), true);
        }
        return saveJpeg(bitmap, destPath);
    }

    /**
     * 以JPEG（质量90）保存到destPath，返回bitmap本身
     */
    private static Bitmap saveJpeg(Bitmap bitmap, String destPath) {
        // The stream is closed in finally even if compress fails. The same bitmap is returned
        // whether or not the write succeeded.
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(destPath);
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return bitmap;
    }

    /**
     * 保存 PNG 格式的字节码，并拷贝到指定路径下。
     */
    public static void savePngBytes(Bitmap bmp, String desFilePath,
            String name) {
        // A null bitmap returns before anything is written. PNG is lossless, so the quality of 100
        // has no effect, and the encoded bytes go to DisplayUtils.saveBytesToFile along with
        // desFilePath and name.
        byte[] byImag = null;

        if (bmp == null) {
            return;
        }

        try {
            ByteArrayOutputStream baos = new ByteArrayOutputStream();

            bmp.compress(Bitmap.CompressFormat.PNG, 100,
                    baos);

            byImag = baos.toByteArray();
            baos.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        DisplayUtils.saveBytesToFile(byImag, desFilePath,
                name);
    }

    /**
     * 去除Bitmap的白色背景(将RGB值均不小于135的像素设置成透明)
     * 
     * @param bitmap
     *            图形对象
     * @return 新的透明背景的图形
     */
    public static Bitmap removeWhiteBackground(final Bitmap bitmap) {

        int bitmap_width = bitmap.getWidth();
        int bitmap_height = bitmap.getHeight();

        // A pixel whose red, green and blue are all 135 or more becomes fully transparent but
        // keeps its RGB values. For example, (200,200,200) is cleared, while (200,200,100) keeps
        // its original alpha. The output is always ARGB_8888, whatever the source config.
        int threshold = 135;
        Bitmap bmpRemoveWhite = Bitmap.createBitmap(
                bitmap.getWidth(), bitmap.getHeight(),
                Bitmap.Config.ARGB_8888);

        if (bitmap != null) {
            for (int i = 0; i < bitmap_height; i++) {
                for (int j = 0; j < bitmap_width; j++) {
                    int color = bitmap.getPixel(j, i);
                    int g = Color.green(color);
                    int r = Color.red(color);
                    int b = Color.blue(color);
                    int a = Color.alpha(color);

                    // 根据阈值将界面的白色背景变成透明
                    if (r >= threshold && g >= threshold
                            && b >= threshold) {
                        a = 0;
                    }

                    // 重新设置Bitmap像素
                    bmpRemoveWhite.setPixel(j, i, Color.argb(a, r, g,
                            b));
                }
            }
        }

        return bmpRemoveWhite;
    }

    /**
     * 字节码转Bitmap
     * 
     * @param imageData
     *            字节码
     * @return Bitmap 对象
     */
    public static Bitmap decodeBytes(byte[] imageData) {
        // A null or empty array gives null. Other bytes go to decodeByteArray, which also returns
        // null for data it cannot decode.
        if (imageData == null || imageData.length <= 0) {
            return null;
        } else {
            return BitmapFactory.decodeByteArray(imageData, 0,
                    imageData.length);
        }
    }

    /**
     * 图形的缩放
     * 
     * @param w
     *            new width
     * @param h
     *            new height
     * @return new width and height bitmap
     */
    public static Bitmap scaleBitmap(final Bitmap bitmap, int w, int h) {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();

        // 计算缩放比例
        float scaleWidth = ((float) w) / width;
        // Each axis is scaled on its own to reach exactly w x h, so the aspect ratio changes
        // unless w/h matches the source. Filtering is enabled.
        float scaleHeight = ((float) h) / height;
        Matrix matrix = new Matrix();
        matrix.postScale(scaleWidth, scaleHeight);

        // 得到新的图片
        return Bitmap.createBitmap(bitmap, 0, 0, width, height,
                matrix, true);
    }

    private static int calculateSampleSize(BitmapFactory.Options options) {
        int result = 1;
        int h = options.outHeight; // 图片原始高度
        int w = options.outWidth;

        final int MAX_PIXEL = 1000; // MAX_PIXEL 可以根据实际需求设定最长边的像素

        // The longer side is integer-divided by 1000, one is subtracted, and the result is clamped
        // to at least 1. This leaves the decoded long side above 1000. For example, 4500 gives
        // 4-1=3, for about 1500 pixels, and 1999 gives 1-1=0, which is clamped to 1.
        if (h > MAX_PIXEL || w > MAX_PIXEL) {
            result = h > w ? h / MAX_PIXEL : w / MAX_PIXEL;
            result--;
        }

        if (result < 1) {
            result = 1;
        }

        return result;
    }

    /**
     * 图形文件解析，对于较大的图片文件，根据图片文件需要的像素位数，进行合适的文件解析。
     * 
     * @param pathName
     *            图形文件路径名
     * @return 图形对象
     */
    public static Bitmap decodeFileArgb(final String pathName) {
        Bitmap bitmap = null;
        final BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        // In bounds-only mode decodeFile returns null and only fills the outWidth/outHeight fields
        // of options.
        bitmap = BitmapFactory.decodeFile(pathName, options);

        int scale = calculateSampleSize(options);
        options.inJustDecodeBounds = false;
        options.inSampleSize = scale;
        options.inPreferredConfig = Bitmap.Config.ARGB_8888;
        bitmap = BitmapFactory.decodeFile(pathName, options);
        return bitmap;
    }

    /**
     * 位图文件解析
     * 
     * @param pathName
     *            图片路径名
     * @param reqWidth
     *            宽度
     * @param reqHeight
     *            高度
     * @return 图片对象
     */
    public static Bitmap decodeFileWithin(final String pathName,
            int reqWidth, int reqHeight) {
        Bitmap bitmap = null;
        final BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        bitmap = BitmapFactory.decodeFile(pathName, options);

        int inSampleSize = calculateInSampleSize(options, reqWidth,
                reqHeight);
        options.inJustDecodeBounds = false;
        options.inSampleSize = inSampleSize;
        // Uses the sample from calculateInSampleSize. RGB_565 means any alpha in the file is lost.
        options.inPreferredConfig = Bitmap.Config.RGB_565;
        bitmap = BitmapFactory.decodeFile(pathName, options);
        return bitmap;
    }

    /**
     * 分割图像。
     * 
     * @param parts
     *            份数
     * @param bitmap
     *            位图对象
     * @return 图像分割集合
     */
    public static List<Bitmap> splitBitmap(final Bitmap bitmap, int parts) {

        List<Bitmap> list = new ArrayList<Bitmap>();

        // Strip i starts at x = i*(width/parts) and spans the full height. Columns left over from
        // the integer division are dropped: width 100 in 3 parts gives strips at 0, 33 and 66,
        // each 33 wide. A parts value of 0 gives an empty list.
        for (int iLoop = 0; iLoop < parts; iLoop++) {
            list.add(Bitmap.createBitmap(bitmap, (bitmap.getWidth()
                    / parts * iLoop), 0,
                    (bitmap.getWidth() / parts),
                    bitmap.getHeight()));
        }

        return list;
    }

    /**
     * 旋转一定的角度、生成新的图形。
     * 
     * @param angle
     *            要旋转的角度
     * @param bitmap
     *            图像对象
     * @return 旋转后的对象
     */
    public static Bitmap rotateBitmapByAngle(float angle, Bitmap bitmap) {

        if (bitmap == null)
            return null;

        Matrix m = new Matrix();
        // createBitmap with a matrix shifts the rotated result back into positive coordinates, so
        // rotating 400x300 by 90 yields 300x400. The input bitmap itself is marked as having
        // alpha, and the caller sees that change.
        m.setRotate(angle); // 旋转angle度
        bitmap.setHasAlpha(true);
        return Bitmap.createBitmap(bitmap, 0, 0,
                bitmap.getWidth(), bitmap.getHeight(), m, true);
    }

    /**
     * 加载资源图片
     */
    public static Bitmap loadResourceBitmap(int resourceId) {
        // Needs AppConfig.appContext to be set beforehand; until then every call returns null.
        if (AppConfig.appContext != null)
            return BitmapFactory.decodeResource(AppConfig.appContext
                    .getResources(), resourceId);
        else
            return null;

    }
}
