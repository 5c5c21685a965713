package com.nj.wellsign.sdk.quill.draw;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.RectF;
import android.util.DisplayMetrics;

import com.nj.wellsign.sdk.quill.ViewTransform;

/**
 * The page image that the handwriting is drawn over. It is fitted to the screen: to its width
 * (fit mode) in portrait or for a vertical page, else to its height; the page transform then
 * zooms and pans it.
 */
public class ImageLayer {
    private Bitmap bitmap;
    /** Where the image sits at zoom 1, and where it sits under the current transform. */
    private final RectF baseRect = new RectF();
    private final RectF rect = new RectF();
    private final int screenWidth;
    private final int screenHeight;
    private boolean fitMode;
    private int topOffset;
    private final boolean portrait;
    private float zoom = 1f;

    public ImageLayer(Bitmap bitmap, ViewTransform transform, int orientation, Context context) {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        screenWidth = dm.widthPixels;
        screenHeight = dm.heightPixels;
        portrait = orientation != Configuration.ORIENTATION_LANDSCAPE;
        fitMode = portrait;
        setBitmap(bitmap, transform, false, fitMode);
    }

    /**
     * Replaces the image and fits it again. A vertical image is fitted to the width; loadText
     * keeps the size the image had, so text laid over it keeps its place.
     */
    public void setBitmap(Bitmap bitmap, ViewTransform transform, boolean loadText, boolean vertical) {
        this.bitmap = bitmap;
        if (bitmap == null || bitmap.getWidth() == 0 || bitmap.getHeight() == 0) {
            baseRect.setEmpty();
        } else if (!loadText || baseRect.isEmpty()) {
            fitMode = portrait || vertical;
            float w;
            float h;
            if (fitMode) {
                w = screenWidth;
                h = bitmap.getHeight() * (float) screenWidth / bitmap.getWidth();
            } else {
                h = screenHeight;
                w = bitmap.getWidth() * (float) screenHeight / bitmap.getHeight();
            }
            float left = fitMode ? 0 : (screenWidth - w) / 2;
            baseRect.set(left, topOffset, left + w, topOffset + h);
        }
        updateTransform(bitmap, transform);
    }

    /** Places the image under the page transform: view = base * zoom + pan. */
    public void updateTransform(Bitmap bitmap, ViewTransform transform) {
        this.bitmap = bitmap;
        zoom = transform.zoom;
        rect.set(baseRect.left * transform.zoom + transform.panX,
                baseRect.top * transform.zoom + transform.panY,
                baseRect.right * transform.zoom + transform.panX,
                baseRect.bottom * transform.zoom + transform.panY);
    }

    /** Moves the image down by offset pixels (the space taken above it). */
    public void setTopOffset(int offset) {
        baseRect.offset(0, offset - topOffset);
        rect.offset(0, (offset - topOffset) * zoom);
        topOffset = offset;
    }

    public void draw(Canvas canvas) {
        if (bitmap != null && !bitmap.isRecycled() && !rect.isEmpty()) {
            canvas.drawBitmap(bitmap, null, rect, null);
        }
    }

    public Bitmap getBitmap() {
        return bitmap;
    }

    public RectF getRect() {
        return rect;
    }

    public float getWidth() {
        return baseRect.width();
    }

    public float getHeight() {
        return baseRect.height();
    }

    public boolean isFitMode() {
        return fitMode;
    }
}
