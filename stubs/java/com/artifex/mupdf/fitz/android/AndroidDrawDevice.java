// Stand-in for the MuPDF renderer library (com.artifex.mupdf.fitz.android): only the members this program calls.
// A plain stand-in: running a page on it paints the page's area white; page content is not rendered.
package com.artifex.mupdf.fitz.android;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import com.artifex.mupdf.fitz.Matrix;
import com.artifex.mupdf.fitz.NativeDevice;
import com.artifex.mupdf.fitz.Page;

/**
 * Draws into an Android bitmap, with (originX, originY) as the bitmap's top left.
 */
public class AndroidDrawDevice extends NativeDevice {
    private final Bitmap bitmap;
    private final int originX;
    private final int originY;

    public AndroidDrawDevice(Bitmap bitmap, int originX, int originY) {
        this.bitmap = bitmap;
        this.originX = originX;
        this.originY = originY;
    }

    /** The scale that fits the page into width x height, keeping its aspect. */
    public static Matrix fitPage(Page page, int width, int height) {
        float scale = Math.min(width / page.getPdfWidth(), height / page.getPdfHeight());
        return new Matrix(scale);
    }

    @Override
    protected void fillBlank(float width, float height) {
        Paint paint = new Paint();
        paint.setColor(Color.WHITE);
        new Canvas(bitmap).drawRect(-originX, -originY, width - originX, height - originY, paint);
    }
}
