/*
 * Holds one stroke step as a closed, filled outline kept in twelve control points, usually built
 * by segment from two centres and their half widths. The same outline goes to a canvas by draw, to
 * an Artist by render(Artist) and, after mapping through a matrix, into a PDF path by
 * render(PathObject, ...); screenPath and the PDF render walk the points in the same order.
 * writeToStream and the stream constructor save and load the fields in one fixed order.
 */
package com.nj.wellsign.young.quill;

import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.RectF;

import com.foxit.gsdk.PDFException;
import com.foxit.gsdk.pdf.PDFPath;
import com.foxit.gsdk.pdf.pageobjects.PathObject;
import com.nj.wellsign.young.quill.artist.Artist;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.LinkedList;

/**
 * A filled outline of twelve points: it starts at the first point and runs through four cubic
 * Bezier curves (each taking the next three points, the last one closing on the first point).
 * Pen strokes and signatures are written into the PDF as such outlines.
 */
public class GraphicsLine extends GraphicsControlPoint {
    public boolean hasSetted;
    private int penColor;
    /**
     * Set by segment to wa + wb, the sum of the half widths at the two ends.
     */
    private float penThickness;
    private float lineScale;
    private final Paint paint = new Paint();

    public GraphicsLine(float x1, float y1, float x2, float y2, float x3, float y3, float x4, float y4,
                        float x5, float y5, float x6, float y6, float x7, float y7, float x8, float y8,
                        float x9, float y9, float x10, float y10, float x11, float y11, float x12, float y12,
                        float penThickness, int penColor, float scale) {
        super(Tool.LINE);
        float[] xy = {x1, y1, x2, y2, x3, y3, x4, y4, x5, y5, x6, y6, x7, y7, x8, y8, x9, y9, x10, y10, x11, y11,
                x12, y12};
        for (int i = 0; i < xy.length; i += 2) {
            controlPoints.add(new ControlPoint(xy[i], xy[i + 1]));
        }
        this.penThickness = penThickness;
        this.penColor = penColor;
        this.lineScale = scale;
        initPaint();
    }

    public GraphicsLine(DataInputStream in) throws IOException {
        super(Tool.LINE);
        int version = in.readInt();
        // Only format 1 is read; any other number fails before any field is read, and the field
        // order must match writeToStream.
        if (version != 1) {
            throw new IOException("Unknown line version!");
        }
        penColor = in.readInt();
        penThickness = in.readFloat();
        lineScale = in.readFloat();
        hasSetted = in.readBoolean();
        int n = in.readInt();
        for (int i = 0; i < n; i++) {
            controlPoints.add(new ControlPoint(in.readFloat(), in.readFloat()));
        }
        initPaint();
    }

    /** The outline around the step from a (half width wa) to b (half width wb). */
    static GraphicsLine segment(PointF a, PointF b, float wa, float wb, int color, Transformation t) {
        // u is the unit direction from a to b and n its left normal; a step of zero length falls
        // back to u = (1, 0), so there is no division by zero.
        float dx = b.x - a.x;
        float dy = b.y - a.y;
        float len = (float) Math.hypot(dx, dy);
        float ux = len == 0 ? 1 : dx / len;
        float uy = len == 0 ? 0 : dy / len;
        float nx = -uy;
        float ny = ux;
        float k = 0.55f;
        // For a = (0, 0), b = (10, 0) and wa = wb = 1, n = (0, 1), and the left edge runs (0, 1),
        // (3.33, 1), (6.67, 1), (10, 1). The cap at b uses controls (11.1, 1) and (11.1, -1) to
        // reach (10, -1). The right edge comes back to (0, -1), and the cap at a bulges to x =
        // -1.1 before closing.
        return new GraphicsLine(
                a.x + nx * wa, a.y + ny * wa,
                a.x + nx * wa + dx / 3, a.y + ny * wa + dy / 3,
                b.x + nx * wb - dx / 3, b.y + ny * wb - dy / 3,
                b.x + nx * wb, b.y + ny * wb,
                b.x + nx * wb + ux * wb * 2 * k, b.y + ny * wb + uy * wb * 2 * k,
                b.x - nx * wb + ux * wb * 2 * k, b.y - ny * wb + uy * wb * 2 * k,
                b.x - nx * wb, b.y - ny * wb,
                b.x - nx * wb - dx / 3, b.y - ny * wb - dy / 3,
                a.x - nx * wa + dx / 3, a.y - ny * wa + dy / 3,
                a.x - nx * wa, a.y - ny * wa,
                a.x - nx * wa - ux * wa * 2 * k, a.y - ny * wa - uy * wa * 2 * k,
                a.x + nx * wa - ux * wa * 2 * k, a.y + ny * wa - uy * wa * 2 * k,
                (wa + wb), color, t == null ? 1f : t.scale);
    }

    private void initPaint() {
        paint.setAntiAlias(true);
        paint.setStyle(Paint.Style.FILL);
    }

    public LinkedList<ControlPoint> getControlPoints() {
        return controlPoints;
    }

    public int getPenColor() {
        return penColor;
    }

    public float getPenThickness() {
        return penThickness;
    }

    private Path screenPath() {
        Path path = new Path();
        // Fewer than twelve points give an empty path, so draw and render(Artist) paint nothing
        // and the bounding box is empty.
        if (controlPoints.size() < 12) {
            return path;
        }
        ControlPoint p0 = controlPoints.get(0);
        path.moveTo(p0.x, p0.y);
        // The loop adds the curves ending at points 3, 6 and 9; the fourth curve, through points
        // 10 and 11 back to point 0, is added after it.
        for (int i = 1; i + 2 < 12; i += 3) {
            ControlPoint c1 = controlPoints.get(i);
            ControlPoint c2 = controlPoints.get(i + 1);
            ControlPoint e = i + 2 == 12 ? p0 : controlPoints.get(i + 2);
            path.cubicTo(c1.x, c1.y, c2.x, c2.y, e.x, e.y);
        }
        ControlPoint c1 = controlPoints.get(10);
        ControlPoint c2 = controlPoints.get(11);
        path.cubicTo(c1.x, c1.y, c2.x, c2.y, p0.x, p0.y);
        path.close();
        return path;
    }

    @Override
    public void draw(Canvas canvas, RectF bBox) {
        // The color is set on each draw because the one paint is kept between calls.
        paint.setColor(penColor);
        canvas.drawPath(screenPath(), paint);
    }

    /** Adds the outline, mapped by the matrix, to the PDF path of the path object. */
    public void render(PathObject pathObject, PDFPath path, Matrix matrix) throws PDFException {
        if (controlPoints.size() < 12) {
            return;
        }
        // The points are copied first so that mapping by the matrix leaves the stored coordinates
        // unchanged.
        float[] pts = new float[24];
        for (int i = 0; i < 12; i++) {
            pts[2 * i] = controlPoints.get(i).x;
            pts[2 * i + 1] = controlPoints.get(i).y;
        }
        matrix.mapPoints(pts);
        path.moveTo(pts[0], pts[1]);
        for (int i = 1; i + 2 < 12; i += 3) {
            path.cubicBezierTo(pts[2 * i], pts[2 * i + 1], pts[2 * i + 2], pts[2 * i + 3], pts[2 * i + 4],
                    pts[2 * i + 5]);
        }
        path.cubicBezierTo(pts[20], pts[21], pts[22], pts[23], pts[0], pts[1]);
        path.closeFigure();
        pathObject.setFillColor(penColor);
        pathObject.setStrokeColor(penColor);
    }

    @Override
    public RectF getBoundingBox() {
        computeBoundingBox();
        return bBoxFloat;
    }

    @Override
    protected void computeBoundingBox() {
        RectF rect = new RectF();
        // The box is recomputed from the current points on every call, using the bounds
        // Path.computeBounds gives for the outline.
        screenPath().computeBounds(rect, true);
        bBoxFloat.set(rect);
    }

    @Override
    public RectF getRectF() {
        return getBoundingBox();
    }

    @Override
    public boolean intersects(RectF screenRect) {
        // Hits are tested against the box, not the filled shape, so a rectangle near a slanted
        // stroke can count as touching it.
        return RectF.intersects(getBoundingBox(), screenRect);
    }

    @Override
    public void render(Artist artist) {
        artist.setColor(penColor);
        artist.fill(screenPath());
    }

    @Override
    public void writeToStream(DataOutputStream out) throws IOException {
        out.writeInt(1);
        out.writeInt(penColor);
        out.writeFloat(penThickness);
        out.writeFloat(lineScale);
        out.writeBoolean(hasSetted);
        // The point count goes before the points so the stream constructor knows how many pairs to
        // read.
        out.writeInt(controlPoints.size());
        for (ControlPoint p : controlPoints) {
            out.writeFloat(p.x);
            out.writeFloat(p.y);
        }
    }
}
