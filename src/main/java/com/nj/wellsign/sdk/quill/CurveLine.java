package com.nj.wellsign.sdk.quill;

import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;

import com.artifex.mupdf.fitz.Page;
import com.artifex.mupdf.fitz.Path;

import java.util.LinkedList;

/**
 * One closed piece of a pen stroke: twelve points outlining it as four cubic Bezier curves
 * (1-2-3-4, 4-5-6-7, 7-8-9-10, 10-11-12-1), with the stroke's width, colour and scale. The points
 * are the selection's corner points, in order.
 */
public class CurveLine extends RotatableSelection {
    private final float thickness;
    private final int color;
    private final float curveScale;

    public CurveLine(float x1, float y1, float x2, float y2, float x3, float y3, float x4, float y4,
                     float x5, float y5, float x6, float y6, float x7, float y7, float x8, float y8,
                     float x9, float y9, float x10, float y10, float x11, float y11, float x12, float y12,
                     float thickness, int color, float scale) {
        super(BaseStroke.ElementConfig.BEZIER2IMAGE);
        float[] p = new float[]{x1, y1, x2, y2, x3, y3, x4, y4, x5, y5, x6, y6,
                x7, y7, x8, y8, x9, y9, x10, y10, x11, y11, x12, y12};
        for (int i = 0; i < p.length; i += 2) {
            points.add(new CornerPoint(p[i], p[i + 1]));
        }
        this.thickness = thickness;
        this.color = color;
        this.curveScale = scale;
    }

    public float getThickness() {
        return thickness;
    }

    public int getColor() {
        return color;
    }

    public LinkedList<CornerPoint> getPoints() {
        return points;
    }

    private float[] coords() {
        float[] p = new float[points.size() * 2];
        for (int i = 0; i < points.size(); i++) {
            p[2 * i] = points.get(i).posX;
            p[2 * i + 1] = points.get(i).posY;
        }
        return p;
    }

    /** Adds the piece to path, its points mapped through matrix. */
    public void appendToPath(Page page, Path path, Matrix matrix) {
        float[] p = coords();
        matrix.mapPoints(p);
        page.HQMoveto(path, p[0], p[1]);
        for (int i = 2; i < 24; i += 6) {
            int end = (i + 4) % 24;
            page.HQCurveto(path, p[i], p[i + 1], p[i + 2], p[i + 3], p[end], p[end + 1]);
        }
    }

    /** Fills the closed outline in the stroke's colour, scaled by the curve's scale. */
    @Override
    public void draw(Canvas canvas, RectF drawRect) {
        float[] p = coords();
        android.graphics.Path outline = new android.graphics.Path();
        outline.moveTo(p[0] * curveScale, p[1] * curveScale);
        for (int i = 2; i < 24; i += 6) {
            int end = (i + 4) % 24;
            outline.cubicTo(p[i] * curveScale, p[i + 1] * curveScale, p[i + 2] * curveScale,
                    p[i + 3] * curveScale, p[end] * curveScale, p[end + 1] * curveScale);
        }
        outline.close();
        Paint paint = new Paint();
        paint.setAntiAlias(true);
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(color);
        canvas.drawPath(outline, paint);
    }

    /** The bounds of the points, which are not document-mapped corners. */
    @Override
    protected void updateBounds() {
        float[] p = coords();
        bounds.set(p[0], p[1], p[0], p[1]);
        for (int i = 2; i < p.length; i += 2) {
            bounds.union(p[i], p[i + 1]);
        }
    }
}
