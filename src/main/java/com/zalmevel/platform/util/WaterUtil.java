package com.zalmevel.platform.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.text.TextUtils;

import com.zalmevel.platform.bean.Watermark;

import java.io.File;
import java.io.FileOutputStream;

import weaver.fw.com.WeaverApplication;

/**
 * Draws the watermark: its text repeated over an area, turned by -20 degrees, in light grey.
 */
public class WaterUtil {

    private static final float ANGLE = -20f;

    /** The text to draw for watermark: its content, or the user's name and login id. */
    public static String getWaterText(Watermark watermark) {
        if (watermark != null && !TextUtils.isEmpty(watermark.content)) {
            return watermark.content;
        }
        StringBuilder text = new StringBuilder();
        if (WeaverApplication.config != null && WeaverApplication.config.contacts != null) {
            if (WeaverApplication.config.contacts.userName != null) {
                text.append(WeaverApplication.config.contacts.userName);
            }
            if (!TextUtils.isEmpty(WeaverApplication.config.contacts.loginId)) {
                text.append(' ').append(WeaverApplication.config.contacts.loginId);
            }
        }
        return text.toString().trim();
    }

    /** Paint of the watermark text for a screen of the given density. */
    public static Paint createPaint(float density) {
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(Color.argb(40, 0, 0, 0));
        paint.setTextSize(14 * density);
        return paint;
    }

    /** Repeats text over width x height of canvas. */
    public static void drawWater(Canvas canvas, int width, int height, String text, Paint paint) {
        if (TextUtils.isEmpty(text) || width <= 0 || height <= 0) {
            return;
        }
        float textWidth = paint.measureText(text);
        float stepX = textWidth + paint.getTextSize() * 4;
        float stepY = paint.getTextSize() * 6;
        canvas.save();
        canvas.rotate(ANGLE, width / 2f, height / 2f);
        int diagonal = (int) Math.sqrt(width * (double) width + height * (double) height);
        int row = 0;
        for (float y = -diagonal / 2f; y < height + diagonal / 2f; y += stepY, row++) {
            float offset = (row % 2) * stepX / 2;
            for (float x = -diagonal / 2f - offset; x < width + diagonal / 2f; x += stepX) {
                canvas.drawText(text, x, y, paint);
            }
        }
        canvas.restore();
    }

    /**
     * Writes a copy of the picture at imagePath into dir, with the watermark drawn on it when
     * enable is set, turned by degree; returns the new file, or null when it can't.
     */
    public static File drawWaterOnImage(Context context, String dir, String imagePath, Watermark watermark, boolean enable, int degree) {
        try {
            Bitmap source = BitmapFactory.decodeFile(imagePath);
            if (source == null) {
                return null;
            }
            if (degree != 0) {
                Matrix matrix = new Matrix();
                matrix.postRotate(degree);
                source = Bitmap.createBitmap(source, 0, 0, source.getWidth(), source.getHeight(), matrix, true);
            }
            Bitmap bitmap = source.copy(Bitmap.Config.ARGB_8888, true);
            if (enable) {
                Canvas canvas = new Canvas(bitmap);
                float density = Math.max(1f, bitmap.getWidth() / 360f);
                drawWater(canvas, bitmap.getWidth(), bitmap.getHeight(), getWaterText(watermark), createPaint(density));
            }
            File folder = new File(dir);
            if (!folder.exists()) {
                folder.mkdirs();
            }
            File file = new File(folder, System.currentTimeMillis() + ".jpg");
            try (FileOutputStream out = new FileOutputStream(file)) {
                bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
            }
            return file;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
}
