/*
 * Holds the rendered page bitmap and the screen rectangle it is stretched into. setTransformation
 * works out that rectangle from a Transformation, and draw paints the current bitmap into it.
 * initBitmap keeps the first rendering apart from later zoomed ones until recycleInitBitmap. The
 * width, height, left and top getters report that rectangle, not the bitmap's pixels.
 */
package com.nj.wellsign.young.quill.jtar;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;

import com.nj.wellsign.young.quill.Transformation;

/**
 * The rendered PDF page under the handwriting. The bitmap is rendered for a page width of
 * baseWidth pixels; it is drawn at the page transformation's offset, scaled by the
 * transformation's scale over that width.
 */
public class PDFBackground {
    private Bitmap bitmap;
    private Bitmap initBitmap;
    /**
     * Pixel size of the bitmap given to the constructor. Later bitmaps do not change it, so the
     * rectangle keeps the first rendering's shape.
     */
    private final int initWidth;
    private final int initHeight;
    private final float baseWidth;
    private final boolean widthStandard;
    private final Context context;
    private final RectF rectF = new RectF();
    private final Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);
    private int viewHeight;

    public PDFBackground(Bitmap bitmap, Transformation transformation, int baseWidth, Context context) {
        this(bitmap, transformation, baseWidth, true, context);
    }

    public PDFBackground(Bitmap bitmap, Transformation transformation, int baseWidth, boolean widthStandard,
                         Context context) {
        this.bitmap = bitmap;
        this.initBitmap = bitmap;
        this.initWidth = bitmap == null ? 0 : bitmap.getWidth();
        this.initHeight = bitmap == null ? 0 : bitmap.getHeight();
        // A base width of 0 or less falls back to the bitmap's width, and is at least 1, so
        // setTransformation never divides by zero.
        this.baseWidth = baseWidth > 0 ? baseWidth : Math.max(1, initWidth);
        this.widthStandard = widthStandard;
        this.context = context;
        setTransformation(bitmap, transformation);
    }

    /** A new rendering of the page; zoom keeps the first rendering as the initial one. */
    public void setBitmap(Bitmap bitmap, Transformation transformation, boolean zoom, boolean accordRenderSize) {
        this.bitmap = bitmap;
        // Only a non-zoom rendering can become the initial one, and only when none is held, for
        // example after recycleInitBitmap.
        if (!zoom && initBitmap == null) {
            initBitmap = bitmap;
        }
        setTransformation(bitmap, transformation);
    }

    public void setTransformation(Bitmap bitmap, Transformation t) {
        // For example, base width 1000 and scale 1500 give factor 1.5, so a 1000×1400 rendering
        // fills 1500×2100 pixels from the offset. A new bitmap of any pixel size is stretched into
        // this same rectangle.
        float factor = t.scale / baseWidth;
        rectF.set(t.offset_x, t.offset_y, t.offset_x + initWidth * factor, t.offset_y + initHeight * factor);
    }

    public void draw(Canvas canvas, RectF clip, boolean drawBackground) {
        // Draws nothing when asked not to, when there is no bitmap, or when it was recycled.
        if (!drawBackground || bitmap == null || bitmap.isRecycled()) {
            return;
        }
        canvas.drawBitmap(bitmap, null, rectF, paint);
    }

    public Bitmap getBitmap() {
        return bitmap;
    }

    public Bitmap getInitBitmap() {
        return initBitmap;
    }

    public void recycleInitBitmap() {
        // Recycles the initial bitmap only while it is not the one being drawn. The reference is
        // dropped either way, so a later non-zoom setBitmap can take its place.
        if (initBitmap != null && initBitmap != bitmap && !initBitmap.isRecycled()) {
            initBitmap.recycle();
        }
        initBitmap = null;
    }

    public int getBitmapWidth() {
        // The rectangle's size is truncated to whole pixels.
        return (int) rectF.width();
    }

    public int getBitmapHeight() {
        return (int) rectF.height();
    }

    public int getBitmapInitWidth() {
        return initWidth;
    }

    public int getBitmapInitHeight() {
        return initHeight;
    }

    public int getLeft() {
        return (int) rectF.left;
    }

    public int getTop() {
        return (int) rectF.top;
    }

    public RectF getRectF() {
        return rectF;
    }

    public boolean isWidthStandard() {
        return widthStandard;
    }

    /** Whether the page is wider than high, or the screen is in landscape. */
    public boolean isLandScape() {
        // A page wider than high counts as landscape. Otherwise the screen orientation decides,
        // and with no context a portrait page gives false.
        if (initWidth > initHeight) {
            return true;
        }
        return context != null && context.getResources().getConfiguration().orientation
                == Configuration.ORIENTATION_LANDSCAPE;
    }

    public void setViewHeight(int viewHeight) {
        this.viewHeight = viewHeight;
    }

    public int getViewHeight() {
        return viewHeight;
    }
}
