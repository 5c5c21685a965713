/*
 * A pen stroke kept as doc points with one pressure each, plus screen points derived from them for
 * drawing. Points come in through putXYP (screen points turned into doc points by the page view or
 * the transformation), through the stream constructor, or through fromJson. After that,
 * setTransform (strokes with no page view) or followPageView at each draw (strokes with a page
 * view) rebuilds the screen points. draw, render, getBezierPoints and the box methods use the
 * screen points. writeToStream, getStrokeJsonString and caculatesolidifyPointsIfNeeded use the doc
 * points, so saved and PDF output does not depend on zoom.
 */
package com.nj.wellsign.young.quill;

import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.RectF;

import com.foxit.gsdk.PDFException;
import com.foxit.gsdk.pdf.PDFPage;
import com.foxit.gsdk.pdf.PDFPath;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.nj.wellsign.young.quill.artist.Artist;
import com.nj.wellsign.young.wellsignsdk.Util.Constant;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;

/**
 * A pen stroke: its points on screen and on the page (doc coordinates), the pressure at each
 * point, the pen's colour and thickness. Its width at a point is the thickness times the
 * pressure.
 */
public class Stroke extends GraphicsControlPoint {
    public int pen_color;
    /** Thickness on screen. */
    public float pen_thickness;
    /** Thickness in doc units. */
    public float doc_pen_thickness;
    public boolean isPen;
    /** Already written into the PDF. */
    public boolean isSolid;
    /** Read from the saved JSON; its screen points are still to be made. */
    public boolean isFromJson;
    /** The outline of the stroke in PDF page coordinates, made by caculatesolidifyPointsIfNeeded. */
    public PDFPath mPdfPath;
    /**
     * Copied from the transformation given to the first constructor; the stream constructor leaves
     * it at 1.
     */
    public float scale = 1f;
    /**
     * Copies of the raw screen x and y lists last passed to putXYP, emptied by clear.
     */
    public List<Float> xList = new ArrayList<>();
    public List<Float> yList = new ArrayList<>();

    /**
     * Index i matches docPoints index i whenever addPoint, setTransform or followPageView built
     * them.
     */
    private List<PointF> screenPoints = new ArrayList<>();
    private List<PointF> docPoints = new ArrayList<>();
    /**
     * One pressure per doc point; pressure(i) gives 1 for any index past its end.
     */
    private final List<Float> pressures = new ArrayList<>();
    private final Paint paint = new Paint();
    private float verticalScale = 1f;
    private int offsetTop;
    private int offsetLeft;

    /**
     * The doc thickness is the screen thickness over the scale, e.g. thickness 6 at scale 2 gives
     * 3 doc units. setTransform runs here while docPoints is still empty, so it only stores the
     * transform.
     */
    public Stroke(float penThickness, int penColor, Transformation transform) {
        super(Tool.FOUNTAINPEN);
        pen_thickness = penThickness;
        pen_color = penColor;
        setTransform(transform);
        scale = transform.scale;
        doc_pen_thickness = penThickness / transform.scale;
        initPaint();
    }

    /**
     * Reads the layout written by writeToStream, in the same order. The screen points stay empty
     * until setTransform is given a transformation.
     */
    public Stroke(DataInputStream in) throws IOException {
        super(Tool.FOUNTAINPEN);
        int version = in.readInt();
        // Only version 1 is understood; anything else fails the whole read.
        if (version != 1) {
            throw new IOException("Unknown stroke version!");
        }
        pen_color = in.readInt();
        doc_pen_thickness = in.readFloat();
        // Screen thickness starts equal to the doc thickness (scale 1) until setTransform or
        // followPageView rescales it.
        pen_thickness = doc_pen_thickness;
        isSolid = in.readBoolean();
        setAddDate(new Date(in.readLong()));
        // Each of the n points is three floats: x, y, then pressure.
        int n = in.readInt();
        for (int i = 0; i < n; i++) {
            docPoints.add(new PointF(in.readFloat(), in.readFloat()));
            pressures.add(in.readFloat());
        }
        initPaint();
    }

    private void initPaint() {
        // Round caps and joins let the separate line pieces drawn by draw meet without visible
        // notches.
        paint.setAntiAlias(true);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setStrokeJoin(Paint.Join.ROUND);
    }

    @Override
    public void setTransform(Transformation transform) {
        super.setTransform(transform);
        // Only for strokes not tied to a page view, and only when every doc point has a pressure.
        // Screen point = doc * scale + offset: doc (10, 20) at scale 2 and offset (5, 0) gives
        // (25, 40), and doc thickness 3 becomes 6.
        if (pageView == null && transform != null && !docPoints.isEmpty() && docPoints.size() == pressures.size()) {
            screenPoints = new ArrayList<>();
            for (PointF p : docPoints) {
                screenPoints.add(new PointF(transform.applyX(p.x), transform.applyY(p.y)));
            }
            pen_thickness = doc_pen_thickness * transform.scale;
        }
    }

    /** Sets the stroke's points to the collected screen points and pressures. */
    public void putXYP(List<Float> x, List<Float> y, List<Float> p) {
        // All three lists are cleared together so they stay index-parallel.
        screenPoints.clear();
        docPoints.clear();
        pressures.clear();
        // The count is the shorter of x and y; missing pressures count as 1. With three x and y
        // values and two pressures, the third point gets pressure 1.
        for (int i = 0; i < x.size() && i < y.size(); i++) {
            addPoint(x.get(i), y.get(i), i < p.size() ? p.get(i) : 1f);
        }
        xList = new ArrayList<>(x);
        yList = new ArrayList<>(y);
    }

    private void addPoint(float sx, float sy, float pressure) {
        screenPoints.add(new PointF(sx, sy));
        // Without a page view the doc point is the inverse transform: screen (25, 40) at scale 2
        // and offset (5, 0) gives (10, 20).
        if (pageView != null) {
            // On a document page the doc point is the page's own coordinate of the viewer point.
            PointF p = new PointF(sx, sy);
            pageView.docViewerToPageViewPoint(p);
            pageView.pageViewToDocPoint(p);
            docPoints.add(p);
        } else {
            docPoints.add(new PointF(transform.inverseX(sx), transform.inverseY(sy)));
        }
        pressures.add(pressure);
    }

    public List<PointF> getScreenPoints() {
        return screenPoints;
    }

    /**
     * Copies the list and pads pressures with 1 so each screen point has a pressure; docPoints is
     * not touched.
     */
    public void setScreenPoints(List<PointF> points) {
        screenPoints = new ArrayList<>(points);
        while (pressures.size() < screenPoints.size()) {
            pressures.add(1f);
        }
    }

    public List<PointF> getDocPoints() {
        // Callers get null, not an empty list, when the stroke has no points.
        return docPoints.isEmpty() ? null : docPoints;
    }

    public void setPenThickness(float thickness) {
        pen_thickness = thickness;
    }

    public void setVerticalScale(float verticalScale) {
        this.verticalScale = verticalScale;
    }

    public void setTopAndLeft(int top, int left) {
        offsetTop = top;
        offsetLeft = left;
    }

    public void clear() {
        screenPoints.clear();
        docPoints.clear();
        pressures.clear();
        xList.clear();
        yList.clear();
    }

    private float pressure(int i) {
        return i < pressures.size() ? pressures.get(i) : 1f;
    }

    /** On a document page: the screen points follow the page view (after scrolling or zooming). */
    private void followPageView() {
        // Skipped for strokes read from JSON and whenever the two lists differ in length, so such
        // screen points keep whatever values they already hold.
        if (pageView == null || isFromJson || docPoints.size() != screenPoints.size()) {
            return;
        }
        for (int i = 0; i < docPoints.size(); i++) {
            PointF p = new PointF(docPoints.get(i).x, docPoints.get(i).y);
            pageView.docToPageViewPoint(p);
            pageView.pageViewToDocViewerPoint(p);
            screenPoints.get(i).set(p.x, p.y);
        }
        pen_thickness = pageView.docToPageViewThickness(doc_pen_thickness);
    }

    @Override
    public void draw(Canvas canvas, RectF bBox) {
        followPageView();
        paint.setColor(pen_color);
        // A single point is drawn as a filled dot whose diameter is the thickness times its
        // pressure. The style goes back to STROKE because the paint is reused on the next draw.
        if (screenPoints.size() == 1) {
            paint.setStyle(Paint.Style.FILL);
            PointF p = screenPoints.get(0);
            canvas.drawCircle(p.x, p.y, pen_thickness * pressure(0) / 2, paint);
            paint.setStyle(Paint.Style.STROKE);
            return;
        }
        for (int i = 1; i < screenPoints.size(); i++) {
            PointF a = screenPoints.get(i - 1);
            PointF b = screenPoints.get(i);
            // Each piece is as wide as the thickness times the mean pressure of its two ends, and
            // never under 1 px. For example, thickness 4 with pressures 0.5 and 1 gives 3.
            paint.setStrokeWidth(Math.max(1f, pen_thickness * (pressure(i - 1) + pressure(i)) / 2));
            canvas.drawLine(a.x, a.y, b.x, b.y, paint);
        }
    }

    /** The box around the screen points, grown by the pen's width. */
    public RectF getEnvelopingRect() {
        RectF rect = new RectF();
        // With no points the box is the all-zero rectangle.
        if (screenPoints.isEmpty()) {
            return rect;
        }
        PointF first = screenPoints.get(0);
        // Seeding with the first point keeps the origin out of the union.
        rect.set(first.x, first.y, first.x, first.y);
        for (PointF p : screenPoints) {
            rect.union(p.x, p.y);
        }
        // The negative inset grows each side by the full thickness: points (10, 10) and (20, 30)
        // with thickness 2 give (8, 8, 22, 32).
        rect.inset(-pen_thickness, -pen_thickness);
        return rect;
    }

    @Override
    public RectF getBoundingBox() {
        // Recomputed on every call from the current screen points, so it follows scrolling and
        // zooming.
        computeBoundingBox();
        return bBoxFloat;
    }

    @Override
    protected void computeBoundingBox() {
        bBoxFloat.set(getEnvelopingRect());
    }

    @Override
    protected void computeVerticalBoundingBox() {
        computeBoundingBox();
    }

    @Override
    public RectF getRectF() {
        return getEnvelopingRect();
    }

    @Override
    public boolean intersects(RectF screenRect) {
        // Only the points themselves are tested. A piece that crosses the rectangle while both of
        // its ends lie outside does not count.
        for (PointF p : screenPoints) {
            if (screenRect.contains(p.x, p.y)) {
                return true;
            }
        }
        return false;
    }

    @Override
    public void render(Artist artist) {
        // Renders at one width, the screen thickness, without the pressures.
        if (screenPoints.isEmpty()) {
            return;
        }
        artist.setColor(pen_color);
        artist.setLineWidth(pen_thickness);
        artist.moveTo(screenPoints.get(0).x, screenPoints.get(0).y);
        for (PointF p : screenPoints) {
            artist.lineTo(p.x, p.y);
        }
        artist.stroke();
    }

    @Override
    public void writeToStream(DataOutputStream out) throws IOException {
        // Version 1 first, then the fields in the order the stream constructor reads them. Any
        // point past the end of the pressures is written with pressure 1.
        out.writeInt(1);
        out.writeInt(pen_color);
        out.writeFloat(doc_pen_thickness);
        out.writeBoolean(isSolid);
        out.writeLong(getAddDate().getTime());
        out.writeInt(docPoints.size());
        for (int i = 0; i < docPoints.size(); i++) {
            out.writeFloat(docPoints.get(i).x);
            out.writeFloat(docPoints.get(i).y);
            out.writeFloat(pressure(i));
        }
    }

    /**
     * The stroke as outline pieces, one for each step between two points: a closed shape around
     * the step as wide as the pen there. Null when the stroke has fewer than two points.
     */
    public List<GraphicsLine> getBezierPoints() {
        if (screenPoints.size() < 2) {
            return null;
        }
        List<GraphicsLine> lines = new LinkedList<>();
        for (int i = 1; i < screenPoints.size(); i++) {
            // Half widths come from each end's pressure, e.g. thickness 4 at pressure 0.5 gives 1.
            lines.add(GraphicsLine.segment(screenPoints.get(i - 1), screenPoints.get(i),
                    pen_thickness * pressure(i - 1) / 2, pen_thickness * pressure(i) / 2, pen_color, transform));
        }
        return lines;
    }

    /** Makes the stroke's outline in the page's PDF coordinates, once. */
    public void caculatesolidifyPointsIfNeeded(PDFPage page) {
        // Runs once: a path already made, or fewer than two points, leaves mPdfPath as it is.
        if (mPdfPath != null || docPoints.size() < 2) {
            return;
        }
        try {
            Matrix matrix = Constant.getPdfMatrix(page);
            PDFPath path = PDFPath.create();
            float[] pts = new float[docPoints.size() * 2];
            for (int i = 0; i < docPoints.size(); i++) {
                pts[2 * i] = docPoints.get(i).x;
                pts[2 * i + 1] = docPoints.get(i).y;
            }
            matrix.mapPoints(pts);
            // The doc thickness is mapped as a length into PDF units, then halved for the offset
            // on each side of the points.
            float width = matrix.mapRadius(doc_pen_thickness) / 2;
            // Down one side of the points and back along the other.
            List<PointF> left = new ArrayList<>();
            List<PointF> right = new ArrayList<>();
            for (int i = 0; i < docPoints.size(); i++) {
                // The direction at a point runs from its previous to its next neighbour; each end
                // uses itself in place of the missing neighbour.
                int a = Math.max(0, i - 1);
                int b = Math.min(docPoints.size() - 1, i + 1);
                float dx = pts[2 * b] - pts[2 * a];
                float dy = pts[2 * b + 1] - pts[2 * a + 1];
                float len = (float) Math.hypot(dx, dy);
                // The normal is (-dy, dx) over the length, times half width and pressure; it is
                // zero when the neighbours coincide. For example, dx 4, dy 0, half width 2 and
                // pressure 1 give (0, 2).
                float nx = len == 0 ? 0 : -dy / len * width * pressure(i);
                float ny = len == 0 ? 0 : dx / len * width * pressure(i);
                left.add(new PointF(pts[2 * i] + nx, pts[2 * i + 1] + ny));
                // Inserting at the front makes the right side run from the last point back to the
                // first, so the outline closes.
                right.add(0, new PointF(pts[2 * i] - nx, pts[2 * i + 1] - ny));
            }
            path.moveTo(left.get(0).x, left.get(0).y);
            for (PointF p : left) {
                path.lineTo(p.x, p.y);
            }
            for (PointF p : right) {
                path.lineTo(p.x, p.y);
            }
            path.closeFigure();
            mPdfPath = path;
        } catch (PDFException e) {
            e.printStackTrace();
        }
    }

    /** The stroke as JSON (colour, thickness, doc points and pressures, time). */
    public String getStrokeJsonString() {
        if (docPoints.isEmpty()) {
            return null;
        }
        Data data = new Data();
        data.color = pen_color;
        data.thickness = doc_pen_thickness;
        data.time = getAddDate().getTime();
        // Flat triples of x, y and pressure: two points give six floats.
        data.points = new float[docPoints.size() * 3];
        for (int i = 0; i < docPoints.size(); i++) {
            data.points[3 * i] = docPoints.get(i).x;
            data.points[3 * i + 1] = docPoints.get(i).y;
            data.points[3 * i + 2] = pressure(i);
        }
        return new Gson().toJson(data);
    }

    /** The stroke of the JSON made by getStrokeJsonString, or null when it is not one. */
    public static Stroke fromJson(String json, Gson gson) {
        Data data;
        try {
            data = gson.fromJson(json, Data.class);
        } catch (JsonSyntaxException e) {
            return null;
        }
        // Rejects a missing or empty array and any length that is not a multiple of three.
        if (data == null || data.points == null || data.points.length < 3 || data.points.length % 3 != 0) {
            return null;
        }
        // The identity transformation keeps the constructor's doc thickness equal to the stored
        // one. The screen points stay empty here; isFromJson keeps followPageView from rebuilding
        // them.
        Stroke stroke = new Stroke(data.thickness, data.color, new Transformation());
        stroke.doc_pen_thickness = data.thickness;
        for (int i = 0; i < data.points.length; i += 3) {
            stroke.docPoints.add(new PointF(data.points[i], data.points[i + 1]));
            stroke.pressures.add(data.points[i + 2]);
        }
        stroke.setAddDate(new Date(data.time));
        stroke.isFromJson = true;
        return stroke;
    }

    /**
     * Gson maps these field names to the JSON keys.
     */
    private static class Data {
        int color;
        float thickness;
        long time;
        float[] points;
    }
}
