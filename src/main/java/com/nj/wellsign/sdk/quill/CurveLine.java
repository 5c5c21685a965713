package com.nj.wellsign.sdk.quill;

import android.graphics.Matrix;

import com.artifex.mupdf.fitz.Page;
import com.artifex.mupdf.fitz.Path;

/**
 * One closed piece of a pen stroke: twelve points outlining it as four cubic Bezier curves
 * (1-2-3-4, 4-5-6-7, 7-8-9-10, 10-11-12-1), with the stroke's width, colour and scale.
 */
public class CurveLine {
    private final float[] points;
    private final float thickness;
    private final int color;
    private final float scale;

    public CurveLine(float x1, float y1, float x2, float y2, float x3, float y3, float x4, float y4,
                     float x5, float y5, float x6, float y6, float x7, float y7, float x8, float y8,
                     float x9, float y9, float x10, float y10, float x11, float y11, float x12, float y12,
                     float thickness, int color, float scale) {
        this.points = new float[]{x1, y1, x2, y2, x3, y3, x4, y4, x5, y5, x6, y6,
                x7, y7, x8, y8, x9, y9, x10, y10, x11, y11, x12, y12};
        this.thickness = thickness;
        this.color = color;
        this.scale = scale;
    }

    public float getThickness() {
        return thickness;
    }

    public int getColor() {
        return color;
    }

    /** Adds the piece to path, its points mapped through matrix. */
    public void appendToPath(Page page, Path path, Matrix matrix) {
        float[] p = points.clone();
        matrix.mapPoints(p);
        page.HQMoveto(path, p[0], p[1]);
        for (int i = 2; i < 24; i += 6) {
            int end = (i + 4) % 24;
            page.HQCurveto(path, p[i], p[i + 1], p[i + 2], p[i + 3], p[end], p[end + 1]);
        }
    }
}
