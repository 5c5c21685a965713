/*
 * Builds one path at a time: moveTo starts a new path, lineTo extends it, and stroke draws it with
 * the current colour and width and then drops it. fill and imageJpeg draw directly onto the
 * canvas.
 */
package com.nj.wellsign.young.quill.artist;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;

import java.io.File;

/**
 * Renders page content onto a canvas: pen paths and placed images.
 */
public class Artist {
    private final Canvas canvas;
    private final Paint paint = new Paint();
    /**
     * Null between a stroke and the next moveTo or lineTo.
     */
    private Path path;

    public Artist(Canvas canvas) {
        this.canvas = canvas;
        paint.setAntiAlias(true);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setStrokeJoin(Paint.Join.ROUND);
    }

    public void setColor(int color) {
        paint.setColor(color);
    }

    public void setLineWidth(float width) {
        paint.setStrokeWidth(width);
    }

    public void moveTo(float x, float y) {
        path = new Path();
        path.moveTo(x, y);
    }

    public void lineTo(float x, float y) {
        // A lineTo with no open path starts one at that point instead of failing.
        if (path == null) {
            moveTo(x, y);
        } else {
            path.lineTo(x, y);
        }
    }

    public void stroke() {
        if (path != null) {
            canvas.drawPath(path, paint);
            path = null;
        }
    }

    /** Fills the given path. */
    public void fill(Path path) {
        // The shared paint goes back to STROKE so that later paths are still drawn as outlines.
        paint.setStyle(Paint.Style.FILL);
        canvas.drawPath(path, paint);
        paint.setStyle(Paint.Style.STROKE);
    }

    /** Draws the image file into the rectangle (left, right, top, bottom). */
    public void imageJpeg(File file, float left, float right, float top, float bottom) {
        // The arguments come as left, right, top, bottom but the rectangle takes left, top, right,
        // bottom. A null or undecodable file draws nothing.
        Bitmap bitmap = file == null ? null : BitmapFactory.decodeFile(file.getPath());
        if (bitmap != null) {
            canvas.drawBitmap(bitmap, null, new RectF(left, top, right, bottom), null);
        }
    }
}
