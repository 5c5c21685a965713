package com.nj.wellsign.sdk.quill;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.RectF;

/**
 * A page's strokes rendered into one bitmap, drawn in their place as a single layer.
 */
public class PreviewImage extends BaseStroke {
    private final Bitmap bitmap;

    public PreviewImage(Bitmap bitmap, Rect rect) {
        super(ElementConfig.BEZIER2IMAGE);
        this.bitmap = bitmap;
        this.bounds.set(rect);
        dirtyRect.set(rect);
    }

    public Bitmap getBitmap() {
        return bitmap;
    }

    /** Draws the bitmap at the canvas origin. */
    public void draw(Canvas canvas) {
        if (bitmap != null && !bitmap.isRecycled()) {
            canvas.drawBitmap(bitmap, 0, 0, null);
        }
    }

    @Override
    public void draw(Canvas canvas, RectF drawRect) {
        draw(canvas);
    }
}
