/*
 * Turns sampled pen input into a pressure-sensitive ink stroke drawn as a chain of filled
 * outlines, one per point. Each outline follows one side of the centre line with a cubic curve,
 * turns round the far end, comes back along the other side and turns round the start. Raw view
 * points are copied into xCoords, yCoords and pressures, then smoothed and normalized by offset
 * and scale. screenPoints keeps view-space copies that drawStroke paints live through draw.
 * Document-space points (from setDocPoints or fromJson) feed buildSegments, which caches rounded
 * outline control points in bezierSegments; drawBeziers and toMupdfPath only replay that cache, so
 * buildSegments must run first. toJson and fromJson persist colour, document points, pressures and
 * thickness.
 */
package com.nj.wellsign.sdk.quill;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.RectF;
import android.os.Build;
import android.util.Log;

import com.artifex.mupdf.fitz.Page;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.nj.wellsign.sdk.quill.input.smoothing.PointSmoother;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;

/**
 * xCoords, yCoords, pressures, screenPoints and docPoints are parallel lists read at indices 0 to
 * pointCount-1. The drawing, bounds and hit-test methods never check each list's own size, so any
 * list put in place must hold at least pointCount entries.
 */
public class FountainPenStroke extends BaseStroke {
    /**
     * Shared by drawStroke and drawBeziers; applyStyle sets its colour, and both drawing methods
     * switch it to FILL because each outline is a closed shape.
     */
    public final Paint paint = new Paint();

    /**
     * View-space width: drawStroke uses it as is, while getScaledWidth passes it through
     * scaleWidth for the bounds padding; 22 holds until applyStyle overwrites it.
     */
    public float penWidth = 22;
    /**
     * Width in document units used only by buildSegments; while it is 0 every outline point falls
     * on the centre line and the cached outlines enclose no area.
     */
    public float docPenThickness = 0;
    public int penColor = Color.BLACK;
    /**
     * One Path reused for every outline: each method rewinds it before adding the next outline, so
     * nothing carries over between segments.
     */
    public Path path = new Path();
    /**
     * Set only by fromJson; buildSegments returns at once while it is true.
     */
    public boolean restored = false;
    /** The view scale the stroke's coordinates were taken at; they are stored divided by it. */
    public float scaleFactor = 1;
    /**
     * Number of samples; init, setPoints and fromJson set it, but setDocPoints and setScreenPoints
     * leave it unchanged.
     */
    private int pointCount;
    /**
     * First sample drawStroke and buildCurves start from; a value from 1 to 9 steps back by one on
     * each of those calls until it reaches 0, while 0 and values of 10 or more stay put.
     */
    int currentIndex = 0;
    public PointSmoother filter;
    private Context context;
    private boolean pathsBuilt;
    /**
     * Read only by draw, where every branch ends in the same drawStroke call.
     */
    public boolean useAltRender;
    /**
     * After normalize the coordinate lists hold (view value - offset) / scale; pressures are never
     * normalized and pair with the points by index.
     */
    public List<Float> xCoords, yCoords, pressures;
    /**
     * docPoints are in document units and feed buildSegments, computeBounds and hitTest;
     * screenPoints are view-space copies for drawStroke and refreshBounds.
     */
    private List<PointF> docPoints, screenPoints;


    /**
     * Entry k of the loop in buildSegments holds 13 points, a moveTo plus four cubics, and the
     * closing entry holds 10, a moveTo plus three cubics; the size checks in drawBeziers and
     * toMupdfPath rely on this difference.
     */
    private List<List<PointF>> bezierSegments = new ArrayList<List<PointF>>();

    /**
     * Leaves every list null; fromJson fills in only docPoints and pressures afterwards.
     */
    public FountainPenStroke () {

    }

    /**
     * Hands x, y and pressure to the smoother as three separate calls, so each series is smoothed
     * on its own without reference to the others.
     */
    private void applyFilter (List<Float> x, List<Float> y, List<Float> pressures) {
        filter.smooth(x);
        filter.smooth(y);
        filter.smooth(pressures);
    }

    /**
     * Stores the list as given without changing pointCount, so it must hold at least pointCount
     * points before computeBounds, hitTest or buildSegments run.
     */
    public void setDocPoints(List<PointF> docPoints) {
        this.docPoints = docPoints;
    }

    /**
     * pointCount is not updated here; drawStroke and refreshBounds read up to index pointCount-1
     * of the new list.
     */
    public void setScreenPoints(List<PointF> screenPoints) {
        Log.w("笔迹", "screenPoints 被重新设置");
        this.screenPoints = screenPoints;
    }

    /**
     * Builds the same outlines as drawStroke, in view space and without the taper, and returns
     * them as CurveLine objects; returns null for fewer than three points. Unlike drawStroke, it
     * does not skip points that repeat the previous one.
     */
    public List<CurveLine> buildCurves() {
        if (pointCount < 3) {
            return null;
        }
        // Same start-index step-back as in drawStroke.
        if (this.currentIndex > 0 && this.currentIndex < 10) {
            --this.currentIndex;
        }
        // Scaled width, here applied to coordinates scaled back into view space.
        float lineWidth = getScaledWidth();

        float addX;
        float addY;
        float centerDeltaX;
        float centerDeltaY;
        float pressure;
        JSONArray curveLineArray = new JSONArray();

        List<CurveLine> curveLines = new ArrayList<CurveLine>();
        // Reverses normalize: stored x times scale plus offset gives the view coordinate again.
        // Both starting x values get the same 0.1 shift, so their difference is unchanged.
        float prevCurrentX = xCoords.get(currentIndex) * scale + offsetX + 0.1f;
        float prevCurrentY = yCoords.get(currentIndex) * scale + offsetY;
        float prevCurrentPressure = pressures.get(currentIndex);
        float currentX = xCoords.get(currentIndex + 1) * scale + offsetX + 0.1f;
        float currentY = yCoords.get(currentIndex + 1) * scale + offsetY;
        float currentPressure = pressures.get(currentIndex + 1);
        int index = 0;

        float deltaX = currentX - prevCurrentX;
        float deltaY = currentY - prevCurrentY;
        // Doubling the length makes the unit direction half as long, so later offsets reach half
        // the width on each side. The 0.0001 keeps the divisor non-zero when two points coincide;
        // the direction then comes out as (0, 0).
        float value = (float) Math.sqrt(deltaX * deltaX + deltaY * deltaY +  0.0001f) * 2;
        float norX1 = deltaX / value;
        float norY1 = deltaY / value;
        // Example: with a step of (3, 4), value is about 10, so the direction is (0.3, 0.4); at
        // width 22 and pressure 1 delta1 is (6.6, 8.8), length 11, which is half of 22.
        float delta1x = norX1 * lineWidth * prevCurrentPressure;
        float delta1y = norY1 * lineWidth * prevCurrentPressure;
        // (delta1y, delta2x) is delta1 turned a quarter turn, the sideways offset of the outline
        // at the start point.
        float delta2x = -delta1x;
        float nextX, nextY, nextPressure;
        // Builds one outline per interior sample. Each runs from the midpoint before the current
        // sample (or from the first sample) to the midpoint after it, so the outlines meet at
        // midpoints.
        for (int i = currentIndex + 2; i < pointCount - 1; i++, index++) {
            nextX = xCoords.get(i) * scale + offsetX;
            nextY = yCoords.get(i) * scale + offsetY;
            nextPressure = pressures.get(i);
            float centerX = (currentX + nextX) / 2;
            float centerY = (currentY + nextY) / 2;
            // Width at the midpoint uses the mean pressure of the two samples it lies between.
            pressure = (currentPressure + nextPressure) / 2;
            centerDeltaX = currentX - centerX;
            centerDeltaY = currentY - centerY;
            value = (float) Math.sqrt(centerDeltaX * centerDeltaX + centerDeltaY * centerDeltaY +  0.0001f) * 2;
            norX1 = centerDeltaX / value;
            norY1 = centerDeltaY / value;
            addX = norX1 * lineWidth * pressure;
            addY = norY1 * lineWidth * pressure;


            // Points 1-4 run along one side from the start to the midpoint, points 4-7 round the
            // midpoint end, points 7-10 run back along the other side, and points 10-13 round the
            // start.
            float deltaX1 = prevCurrentX + delta1y;
            float deltaY1 = prevCurrentY + delta2x;
            float deltaX2 = currentX + delta1y;
            float deltaY2 = currentY + delta2x;
            float deltaX3 = currentX - addY;
            float deltaY3 = currentY + addX;
            float deltaX4 = centerX - addY;
            float deltaY4 = centerY + addX;
            // Subtracting addX/addY pushes the two cap controls past the midpoint, because add
            // points from the midpoint back toward the current sample.
            float deltaX5 = deltaX4 - addX;
            float deltaY5 = deltaY4 - addY;
            float deltaX6 = centerX + addY - addX;
            float deltaY6 = centerY - addX - addY;
            float deltaX7 = centerX + addY;
            float deltaY7 = centerY - addX;
            float deltaX8 = currentX + addY;
            float deltaY8 = currentY - addX;
            float deltaX9 = currentX - delta1y;
            float deltaY9 = currentY - delta2x;
            float deltaX10 = prevCurrentX - delta1y;
            float deltaY10 = prevCurrentY - delta2x;
            float deltaX11 = deltaX10 - delta1x;
            float deltaY11 = deltaY10 - delta1y;
            float deltaX12 = deltaX1 - delta1x;
            float deltaY12 = deltaY1 - delta1y;
            // Point 13 repeats point 1 and closes the outline. CurveLine is given only the first
            // twelve points, plus width, colour and scale.
            float deltaX13 = deltaX1;
            float deltaY13 = deltaY1;

            StringBuffer bufferPoint = new StringBuffer("("+deltaX1+","+deltaY1+")").append("("+deltaX2+","+deltaY2+")"
                    ).append("("+deltaX3+","+deltaY3+")"
                    ).append("("+deltaX4+","+deltaY4+")"
                    ).append("("+deltaX5+","+deltaY5+")"
                    ).append("("+deltaX6+","+deltaY6+")"
                    ).append("("+deltaX7+","+deltaY7+")"
                    ).append("("+deltaX8+","+deltaY8+")"
                    ).append("("+deltaX9+","+deltaY9+")"
                    ).append("("+deltaX10+","+deltaY10+")"
                    ).append("("+deltaX11+","+deltaY11+")"
                    ).append("("+deltaX12+","+deltaY12+")"
                    ).append("("+deltaX13+","+deltaY13+")"
                );
            curveLineArray.put(bufferPoint);
            // index counts loop iterations, so each insert lands at the end of the list.
            curveLines.add(
                    index,
                    new CurveLine(
                            deltaX1, deltaY1, deltaX2, deltaY2, deltaX3, deltaY3, deltaX4, deltaY4,
                            deltaX5, deltaY5, deltaX6,  deltaY6,  deltaX7,  deltaY7,  deltaX8,  deltaY8,  deltaX9, deltaY9,
                            deltaX10, deltaY10, deltaX11,  deltaY11,  deltaX12,  deltaY12, lineWidth, penColor, scale)
            );
            // Negating the offsets makes the next outline start on the same side the current one
            // ended on, so adjacent outlines share their joint points.
            delta1x = -addX;
            delta1y = -addY;
            delta2x = addX;
            prevCurrentX = centerX;
            prevCurrentY = centerY;
            currentX = nextX;
            currentY = nextY;
            currentPressure = nextPressure;
        } //end for
        StringBuffer bufferPoint1 = new StringBuffer();
        // The closing outline goes from the last midpoint to the last sample and uses the last
        // sample's own pressure, not a mean.
        nextX = xCoords.get(pointCount - 1) * scale + offsetX;
        nextY = yCoords.get(pointCount - 1) * scale + offsetY;
        nextPressure = pressures.get(pointCount - 1);
        // The direction points from the last sample back toward the previous one, which the
        // cap-forming subtraction below relies on.
        centerDeltaX = currentX - nextX;
        centerDeltaY = currentY - nextY;
        pressure = nextPressure;
        value = (float) Math.sqrt(centerDeltaX * centerDeltaX + centerDeltaY * centerDeltaY + 0.0001f) * 2;
        norX1 = centerDeltaX / value;
        norY1 = centerDeltaY / value;
        addX = norX1 * lineWidth * pressure;
        addY = norY1 * lineWidth * pressure;

        float deltaX1 = prevCurrentX + delta1y;
        float deltaY1 = prevCurrentY + delta2x;
        System.out.println("("+deltaX1+","+deltaY1+")");
        bufferPoint1.append("("+deltaX1+","+deltaY1+")");
        float deltaX2 = currentX + delta1y;
        float deltaY2 = currentY + delta2x;
        float deltaX3 = currentX - addY;
        float deltaY3 = currentY + addX;
        // Here the far cap is built round the last sample itself, not round a midpoint.
        float deltaX4 = nextX - addY;
        float deltaY4 = nextY + addX;
        float deltaX5 = deltaX4 - addX;
        float deltaY5 = deltaY4 - addY;
        float deltaX6 = nextX + addY - addX;
        float deltaY6 = nextY - addX - addY;
        float deltaX7 = nextX + addY;
        float deltaY7 = nextY - addX;
        float deltaX8 = currentX + addY;
        float deltaY8 = currentY - addX;
        float deltaX9 = currentX - delta1y;
        float deltaY9 = currentY - delta2x;
        float deltaX10 = prevCurrentX - delta1y;
        float deltaY10 = prevCurrentY - delta2x;
        float deltaX11 = deltaX10 - delta1x;
        float deltaY11 = deltaY10 - delta1y;
        float deltaX12 = deltaX1 - delta1x;
        float deltaY12 = deltaY1 - delta1y;
        float deltaX13 = deltaX1;
        float deltaY13 = deltaY1;
        StringBuffer bufferPoint2 = bufferPoint1.append(
                "("+deltaX2+","+deltaY2+")"
        ).append("("+deltaX3+","+deltaY3+")"
        ).append("("+deltaX4+","+deltaY4+")"
        ).append("("+deltaX5+","+deltaY5+")"
        ).append("("+deltaX6+","+deltaY6+")"
        ).append("("+deltaX7+","+deltaY7+")"
        ).append("("+deltaX8+","+deltaY8+")"
        ).append("("+deltaX9+","+deltaY9+")"
        ).append("("+deltaX10+","+deltaY10+")"
        ).append("("+deltaX11+","+deltaY11+")"
        ).append("("+deltaX12+","+deltaY12+")"
        ).append("("+deltaX13+","+deltaY13+")"
        );
        curveLineArray.put(bufferPoint2);
        // Appended after the interior outlines, so the list holds one entry per loop iteration
        // plus this one.
        curveLines.add(
                index,
                new CurveLine(
                        deltaX1, deltaY1, deltaX2, deltaY2, deltaX3, deltaY3, deltaX4, deltaY4,
                        deltaX5, deltaY5, deltaX6,  deltaY6,  deltaX7,  deltaY7,  deltaX8,  deltaY8,
                        deltaX9, deltaY9,
                        deltaX10, deltaY10, deltaX11,  deltaY11,  deltaX12,  deltaY12, lineWidth, penColor, scale)
        );
        return curveLines;
    }

    public List<PointF> getDocPoints() {
        return this.docPoints;
    }

    public List<Float> getPressures() {
        return this.pressures;
    }

    /**
     * View-space width at the current scale, as computed by scaleWidth.
     */
    public float getScaledWidth() {
        return scaleWidth(this.scale, this.penWidth);
    }

    public List<PointF> getScreenPoints() {
        return this.screenPoints;
    }

    public List<List<PointF>> getBezierSegments() {
        return this.bezierSegments;
    }

    /**
     * Writes every value as a string in a flat map. doc_points and pressure_list are JSON text
     * stored inside the outer JSON, and any exception yields an empty string.
     */
    public String toJson() {
        String json = "";
        try {
            Map<String, String> dataSet = new HashMap<String, String>();
            Gson gson = new Gson();

            // The colour is written as a signed decimal int; fromJson reads it back with
            // Integer.parseInt.
            dataSet.put("pen_color", this.penColor+"");
            dataSet.put("doc_points", gson.toJson(this.docPoints));
            dataSet.put("pressure_list", gson.toJson(this.pressures));
            dataSet.put("doc_pen_thickness", docPenThickness+"");

            json = gson.toJson(dataSet);
        } catch (Exception e) {

        }
        return json;
    }
    /**
     * Copies the input lists so later normalize and smoothing change only this stroke's lists,
     * then builds screenPoints from the unsmoothed, unnormalized input.
     */
    private void init(ElementConfig config, float penWidth, int penColor,
                     ViewTransform t, List<Float> xCoords, List<Float> yCoords,
                     List<Float> pressures) {
        this.xCoords = new ArrayList<Float>();
        this.yCoords = new ArrayList<Float>();
        this.pressures = new ArrayList<Float>();

        this.xCoords.addAll(xCoords);
        this.yCoords.addAll(yCoords);
        this.pressures.addAll(pressures);

        this.screenPoints = new ArrayList<PointF>();

        for (int i = 0;i < xCoords.size();i++) {
            PointF point = new PointF(xCoords.get(i), yCoords.get(i));
            screenPoints.add(point);
        }
        // Sets the count from xCoords; yCoords and pressures must be at least as long, because the
        // loop above and every later reader index them by the same positions.
        this.pointCount = xCoords.size();

        // Pen style must be set before setTransform runs.
        applyStyle(penWidth, penColor);
        setTransform(t);
    }

    /**
     * Bounding box of the document points only, with no padding for pen width; with fewer than two
     * points bounds and dirtyRect keep their earlier values.
     */
    @Override
    public void computeBounds() {
        if (this.pointCount < 2) {
            return;
        }
        float minX = this.docPoints.get(0).x, maxX = minX, minY = this.docPoints.get(0).y, maxY = minY;
        float px, py;
        for (int i = 1; i < this.pointCount; i++) {
            px = this.docPoints.get(i).x;
            py = this.docPoints.get(i).y;
            minX = Math.min(minX, px);
            maxX = Math.max(maxX, px);
            minY = Math.min(minY, py);
            maxY = Math.max(maxY, py);
        }
        bounds.set(minX, minY, maxX, maxY);
        // dirtyRect receives the bounds rounded outward to whole units.
        bounds.roundOut(dirtyRect);
    }

    /**
     * Copies the colour's alpha and RGB channels into paint; penWidth is stored but not put on the
     * paint, since the outline geometry sets the width.
     */
    private void applyStyle (float penWidth, int penColor) {
        this.penWidth = penWidth;
        this.penColor = penColor;
        paint.setARGB(Color.alpha(penColor), Color.red(this.penColor), Color
                .green(this.penColor), Color.blue(this.penColor));
        paint.setAntiAlias(true);
        paint.setStrokeCap(Paint.Cap.ROUND);
    }

    /**
     * Changes only the view-space width read by drawStroke and getScaledWidth; paint,
     * docPenThickness and any cached bezierSegments stay as they are.
     */
    public void setPenWidth (float penWidth) {
        this.penWidth = penWidth;
    }

    /**
     * Replays the bezierSegments cache into a single MuPDF path through the page's HQMoveto and
     * HQCurveto calls; it never builds the cache itself, so buildSegments must run first.
     * Exceptions are printed and the partial path is returned.
     */
    public com.artifex.mupdf.fitz.Path toMupdfPath (Page page) {
        com.artifex.mupdf.fitz.Path path = new com.artifex.mupdf.fitz.Path();

        try {
            if (pointCount < 2) return path;

            // Walks the loop entries by the same position scheme buildSegments uses, entry i-2 for
            // sample i.
            for (int i = 2; i < pointCount - 1; i++) {
                // The more-than-12 check admits only 13-point loop entries. It keeps out the
                // 10-point closing entry, which can land inside this range when skipped duplicate
                // points shorten the list.
                if (this.bezierSegments.size() > i - 2 && this.bezierSegments.get(i-2).size() > 12) {
                    List<PointF> segments = this.bezierSegments.get(i - 2);
                    PointF cd0 = segments.get(0);
                    PointF cd1 = segments.get(1);
                    PointF cd2 = segments.get(2);
                    PointF cd3 = segments.get(3);
                    PointF cd4 = segments.get(4);
                    PointF cd5 = segments.get(5);
                    PointF cd6 = segments.get(6);
                    PointF cd7 = segments.get(7);
                    PointF cd8 = segments.get(8);
                    PointF cd9 = segments.get(9);
                    PointF cd10 = segments.get(10);
                    PointF cd11 = segments.get(11);
                    PointF cd12 = segments.get(12);

                    page.HQMoveto(path, cd0.x, cd0.y);
                    page.HQCurveto(path, cd1.x, cd1.y, cd2.x, cd2.y, cd3.x, cd3.y);
                    page.HQCurveto(path, cd4.x, cd4.y, cd5.x, cd5.y, cd6.x, cd6.y);
                    page.HQCurveto(path, cd7.x, cd7.y, cd8.x, cd8.y, cd9.x, cd9.y);
                    page.HQCurveto(path, cd10.x, cd10.y, cd11.x, cd11.y, cd12.x, cd12.y);
                }
            }

            //最后一段
            if (this.bezierSegments.size() > 1) {
                // Needs at least two entries, so a list holding only the closing entry (for
                // example from three points) adds no outline here.
                List<PointF> segments = this.bezierSegments.get(this.bezierSegments.size() - 1);
                PointF cd0 = segments.get(0);
                PointF cd1 = segments.get(1);
                PointF cd2 = segments.get(2);
                PointF cd3 = segments.get(3);
                PointF cd4 = segments.get(4);
                PointF cd5 = segments.get(5);
                PointF cd6 = segments.get(6);
                PointF cd7 = segments.get(7);
                PointF cd8 = segments.get(8);
                PointF cd9 = segments.get(9);
                page.HQMoveto(path, cd0.x, cd0.y);
                page.HQCurveto(path, cd1.x, cd1.y, cd2.x, cd2.y, cd3.x, cd3.y);
                page.HQCurveto(path, cd4.x, cd4.y, cd5.x, cd5.y, cd6.x, cd6.y);
                page.HQCurveto(path, cd7.x, cd7.y, cd8.x, cd8.y, cd9.x, cd9.y);
                // Only the closing outline is explicitly closed; each loop outline ends on its own
                // start point instead.
                path.closePath();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return path;
    }

    /**
     * Same factor as scaleWidth but driven by the transform's zoom: at zoom 1600 the width comes
     * back unchanged.
     */
    public static float scaleWidthByZoom (ViewTransform t, float width) {
        return width * t.zoom * 0.000625f;
    }

    /**
     * Replaces all samples in place and needs the lists made by the full constructor; a stroke
     * from fromJson or the no-arg constructor has null xCoords here.
     */
    public void setPoints (List<Float> x, List<Float> y, List<Float> pressures) {
        xCoords.clear();
        yCoords.clear();
        this.pressures.clear();
        this.screenPoints.clear();

        this.xCoords.addAll(x);
        this.yCoords.addAll(y);
        this.pressures.addAll(pressures);

        // Order matters: smoothing runs on view coordinates, screenPoints copies the smoothed view
        // values, and only then are xCoords and yCoords normalized.
        applyFilter(this.xCoords, this.yCoords, this.pressures);
        onPointsChanged(this.xCoords, this.yCoords, this.pressures);

        for (int i = 0;i < this.xCoords.size();i++) {
            PointF point = new PointF(this.xCoords.get(i), this.yCoords.get(i));
            this.screenPoints.add(point);
        }
        normalize(xCoords, yCoords);
        // pointCount follows xCoords; screenPoints was rebuilt to the same size above.
        this.pointCount = xCoords.size();
        // The bounds must be refreshed after screenPoints has been rebuilt, since refreshBounds
        // reads that list.
        refreshBounds();
    }

    private void onPointsChanged(List<Float> xCoords, List<Float> yCoords, List<Float> pressures) {

    }

    /**
     * Bounding box of screenPoints, widened for the pen and a fixed margin; nothing changes when
     * the list is missing, empty or has fewer than two points.
     */
    @Override
    public void refreshBounds() {
        if (this.screenPoints == null || this.screenPoints.size() == 0) return;
        if (this.pointCount < 2) {
            return;
        }
        float minX = this.screenPoints.get(0).x, maxX = minX, minY = this.screenPoints.get(0).y, maxY = minY;
        float px, py;
        for (int i = 1; i < this.pointCount; i++) {
            px = this.screenPoints.get(i).x;
            py = this.screenPoints.get(i).y;
            minX = Math.min(minX, px);
            maxX = Math.max(maxX, px);
            minY = Math.min(minY, py);
            maxY = Math.max(maxY, py);
        }
        bounds.set(minX, minY, maxX, maxY);
        // Negative inset widens the rect. Example: penWidth 22 at scale 1 gives a scaled width of
        // 0.01375, so each side first moves out by about 1.007, then by 10 more.
        float haldWidth = -this.getScaledWidth() / 2 - 1;
        bounds.inset(haldWidth, haldWidth); // add half of the pen's width to each side.
        bounds.inset(-10, -10);
        bounds.roundOut(dirtyRect);
    }

    /**
     * Converts view coordinates to stored ones in place: with offsetX 100 and scale 2, x = 300
     * becomes 100. scale must be non-zero, and both lists must be at least as long as the x list.
     */
    public void normalize (List<Float> screenXCoords, List<Float> screenYCoords) {
        float x, y;
        for (int i = 0; i < screenXCoords.size(); i++) {
            x = screenXCoords.get(i);
            y = screenYCoords.get(i);
            // i is an int, so this is remove by index, not by Float value; the add at the same
            // index keeps the element order.
            screenXCoords.remove(i);
            screenXCoords.add(i, (x-offsetX)/scale);
            screenYCoords.remove(i);
            screenYCoords.add(i, (y-offsetY)/scale);
        }
    }

    /**
     * True when any document sample lies inside the rect; only the samples are tested, not the
     * outline between them, and RectF.contains excludes the right and bottom edges.
     */
    public boolean hitTest (RectF boundsRectF) {
        // Tests against a copy, so the caller's rect is not changed.
        RectF tmpRectF = new RectF();
        tmpRectF.left = boundsRectF.left;
        tmpRectF.top = boundsRectF.top;
        tmpRectF.right = boundsRectF.right;
        tmpRectF.bottom = boundsRectF.bottom;


        for (int i = 0;i < pointCount;i++) {
            if (tmpRectF.contains(docPoints.get(i).x, docPoints.get(i).y)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Recomputes the bounds on every call, then paints the live outlines from screenPoints.
     */
    @Override
    public void draw (Canvas canvas, RectF tileRect) {
        refreshBounds();
        if (useAltRender) {
            if (Build.MANUFACTURER.indexOf("ERENEBEN") > -1) {
                this.drawStroke(canvas, this.context);
            } else {
                this.drawStroke(canvas, this.context);
            }
        } else {
            this.drawStroke(canvas, this.context);
        }
    }

    /**
     * Computes document-space outlines once and caches them in bezierSegments. The rounded control
     * points are in the layout drawBeziers and toMupdfPath read back.
     */
    public void buildSegments(Page page) {
        // Once pathsBuilt is set, later calls do nothing even if the points change; restored
        // strokes return before pathsBuilt is ever set.
        if (this.pathsBuilt) return;
        if (restored) return;
        // fixed symbols so the formatted text always parses back with Float.parseFloat
        DecimalFormat df = new DecimalFormat("#.00", DecimalFormatSymbols.getInstance(Locale.US));

        try {
            // A new Matrix is the identity, so mapPoints leaves points as they are and only the
            // rounding below changes them.
            Matrix matrix = new Matrix();
            if (pointCount < 2) {
                return;
            }
            this.bezierSegments.clear();

            // Width in document units, not the view-space penWidth.
            float lineWidth = this.docPenThickness;
            float prevCurrentX = this.docPoints.get(0).x + 0.1f;
            float prevCurrentY = this.docPoints.get(0).y;
            float prevCurrentPressure = pressures.get(0);
            float currentX = this.docPoints.get(1).x + 0.1f;
            float currentY = this.docPoints.get(1).y;
            float currentPressure = pressures.get(1);

            float deltaX = currentX - prevCurrentX;
            float deltaY = currentY - prevCurrentY;
            // Same half-length direction as in buildCurves, so each side offset is half of
            // lineWidth times pressure.
            float value = (float) Math.sqrt(deltaX * deltaX + deltaY * deltaY +  0.0001f) * 2;
            float norX1 = deltaX / value;
            float norY1 = deltaY / value;
            float delta1x = norX1 * lineWidth * prevCurrentPressure;
            float delta1y = norY1 * lineWidth * prevCurrentPressure;
            float delta2x = -delta1x;
            // delta2y tracks delta1y: both begin equal and both are set to -delta3y at the end of
            // every iteration.
            float delta2y = delta1y;

            float nextX, nextY, nextPressure;
            // Builds one 13-point entry per interior sample, in the same order of points as the
            // outline drawStroke paints.
            for (int i= 2;i < pointCount - 1;i++) {

                List<PointF> pointList = new ArrayList<PointF>();

                nextX = this.docPoints.get(i).x;
                nextY = this.docPoints.get(i).y;
                nextPressure = pressures.get(i);

                float centerX = (currentX + nextX) / 2;
                float centerY = (currentY + nextY) / 2;
                float pressure = (currentPressure + nextPressure) / 2;

                float centerDeltaX = currentX - centerX;
                float centerDeltaY = currentY - centerY;
                // A sample at the same place as the current one is skipped without moving the
                // window on, so it adds no entry and later entries move down one position.
                if (centerDeltaX == 0 && centerDeltaY == 0) continue;

                value = (float) Math.sqrt(centerDeltaX * centerDeltaX + centerDeltaY * centerDeltaY +  0.0001f) * 2;
                float norX2 = centerDeltaX / value;
                float norY2 = centerDeltaY / value;
                float delta3x = norX2 * lineWidth * pressure;
                float delta3y = norY2 * lineWidth * pressure;

                float startX = prevCurrentX + delta1y;
                float startY = prevCurrentY + delta2x;
                float[] point1 = new float[]{startX, startY};
                matrix.mapPoints(point1);
                // Rounds to two decimals through text: 10.456 formats as "10.46" and parses back
                // as 10.46; values below 1 format without a leading zero, such as ".50", which
                // parseFloat still reads.
                float fx1 = Float.parseFloat(df.format(point1[0]));
                float fy1 = Float.parseFloat(df.format(point1[1]));
                pointList.add(new PointF(fx1, fy1));

                float[] point2 = new float[]{currentX + delta1y, currentY + delta2x};
                float[] point3 = new float[]{currentX - delta3y, currentY + delta3x};
                float[] point4 = new float[]{centerX - delta3y, centerY + delta3x};
                matrix.mapPoints(point2);
                matrix.mapPoints(point3);
                matrix.mapPoints(point4);

                float fx2 = Float.parseFloat(df.format(point2[0]));
                float fy2 = Float.parseFloat(df.format(point2[1]));
                pointList.add(new PointF(fx2, fy2));

                float fx3 = Float.parseFloat(df.format(point3[0]));
                float fy3 = Float.parseFloat(df.format(point3[1]));
                pointList.add(new PointF(fx3, fy3));

                float fx4 = Float.parseFloat(df.format(point4[0]));
                float fy4 = Float.parseFloat(df.format(point4[1]));
                pointList.add(new PointF(fx4, fy4));

                // Points 5-7 round the midpoint end: subtracting delta3 pushes both controls out
                // past the midpoint.
                float[] point5 = new float[]{centerX - delta3y - delta3x, centerY + delta3x - delta3y};
                float[] point6 = new float[]{centerX + delta3y - delta3x, centerY - delta3x - delta3y};
                float[] point7 = new float[]{centerX + delta3y, centerY - delta3x};

                matrix.mapPoints(point5);
                matrix.mapPoints(point6);
                matrix.mapPoints(point7);

                float fx5 = Float.parseFloat(df.format(point5[0]));
                float fy5 = Float.parseFloat(df.format(point5[1]));
                pointList.add(new PointF(fx5, fy5));
                float fx6 = Float.parseFloat(df.format(point6[0]));
                float fy6 = Float.parseFloat(df.format(point6[1]));
                pointList.add(new PointF(fx6, fy6));
                float fx7 = Float.parseFloat(df.format(point7[0]));
                float fy7 = Float.parseFloat(df.format(point7[1]));
                pointList.add(new PointF(fx7, fy7));


                // Points 8-10 run back along the other side to the start.
                float[] point8 = new float[]{currentX + delta3y, currentY - delta3x};
                float[] point9 = new float[]{currentX - delta1y, currentY - delta2x};
                float[] point10 = new float[]{prevCurrentX - delta1y, prevCurrentY - delta2x};

                matrix.mapPoints(point8);
                matrix.mapPoints(point9);
                matrix.mapPoints(point10);

                float fx8 = Float.parseFloat(df.format(point8[0]));
                float fy8 = Float.parseFloat(df.format(point8[1]));
                pointList.add(new PointF(fx8, fy8));
                float fx9 = Float.parseFloat(df.format(point9[0]));
                float fy9 = Float.parseFloat(df.format(point9[1]));
                pointList.add(new PointF(fx9, fy9));
                float fx10 = Float.parseFloat(df.format(point10[0]));
                float fy10 = Float.parseFloat(df.format(point10[1]));
                pointList.add(new PointF(fx10, fy10));


                // Points 11-13 round the start, with point 13 equal to point 1.
                float[] point11 = new float[]{prevCurrentX - delta1y - delta1x, prevCurrentY - delta2x - delta2y};
                float[] point12 = new float[]{startX - delta1x, startY - delta2y};
                float[] point13 = new float[]{startX, startY};

                matrix.mapPoints(point11);
                matrix.mapPoints(point12);
                matrix.mapPoints(point13);

                float fx11 = Float.parseFloat(df.format(point11[0]));
                float fy11 = Float.parseFloat(df.format(point11[1]));
                pointList.add(new PointF(fx11, fy11));
                float fx12 = Float.parseFloat(df.format(point12[0]));
                float fy12 = Float.parseFloat(df.format(point12[1]));
                pointList.add(new PointF(fx12, fy12));
                float fx13 = Float.parseFloat(df.format(point13[0]));
                float fy13 = Float.parseFloat(df.format(point13[1]));
                pointList.add(new PointF(fx13, fy13));

                bezierSegments.add(pointList);

                // Carries the midpoint offsets over as the next start offsets with flipped sign,
                // so the next entry begins on the same side as this one ended.
                delta2y = -delta3y;
                delta1y = delta2y;
                delta2x = delta3x;
                prevCurrentX = centerX;
                prevCurrentY = centerY;
                currentX = nextX;
                currentY = nextY;
                currentPressure = nextPressure;
                delta1x = -delta3x;
            } //end for

            // The closing entry tapers to the last sample: one side curve ends exactly on it, and
            // there is no cap round it, which gives 10 points instead of 13.
            List<PointF> pointList = new ArrayList<PointF>();

            nextX = this.docPoints.get(pointCount - 1).x;
            nextY = this.docPoints.get(pointCount - 1).y;
            nextPressure = this.pressures.get(pointCount - 1);

            float centerDeltaX = currentX - nextX;
            float centerDeltaY = currentY - nextY;

            value = (float) Math.sqrt(centerDeltaX * centerDeltaX + centerDeltaY * centerDeltaY + 0.0001f);

            float startX = prevCurrentX + delta1y;
            float startY = prevCurrentY + delta2x;
            float[] point1 = new float[]{startX, startY};
            matrix.mapPoints(point1);
            float fx1 = Float.parseFloat(df.format(point1[0]));
            float fy1 = Float.parseFloat(df.format(point1[1]));
            pointList.add(new PointF(fx1, fy1));

            // Added twice because this cubic uses the same point as both controls.
            float[] point2 = new float[]{currentX + delta1y, currentY + delta2x};
            float[] point3 = new float[]{nextX, nextY};

            matrix.mapPoints(point2);
            matrix.mapPoints(point3);

            float fx2 = Float.parseFloat(df.format(point2[0]));
            float fy2 = Float.parseFloat(df.format(point2[1]));
            pointList.add(new PointF(fx2, fy2));
            float fx2b = Float.parseFloat(df.format(point2[0]));
            float fy2b = Float.parseFloat(df.format(point2[1]));
            pointList.add(new PointF(fx2b, fy2b));
            float fx3 = Float.parseFloat(df.format(point3[0]));
            float fy3 = Float.parseFloat(df.format(point3[1]));
            pointList.add(new PointF(fx3, fy3));

            // Return side toward the start, again with a doubled control.
            float[] point4 = new float[]{currentX - delta1y, currentY - delta2x};
            float[] point5 = new float[]{prevCurrentX - delta1y, prevCurrentY - delta2x};

            matrix.mapPoints(point4);
            matrix.mapPoints(point5);

            float fx4 = Float.parseFloat(df.format(point4[0]));
            float fy4 = Float.parseFloat(df.format(point4[1]));
            pointList.add(new PointF(fx4, fy4));
            float fx4b = Float.parseFloat(df.format(point4[0]));
            float fy4b = Float.parseFloat(df.format(point4[1]));
            pointList.add(new PointF(fx4b, fy4b));
            float fx5 = Float.parseFloat(df.format(point5[0]));
            float fy5 = Float.parseFloat(df.format(point5[1]));
            pointList.add(new PointF(fx5, fy5));

            // Start cap, built as in the loop entries.
            float[] point6 = new float[]{prevCurrentX - delta1y - delta1x, prevCurrentY - delta2x - delta2y};
            float[] point7 = new float[]{startX - delta1x, startY - delta2y};
            float[] point8 = new float[]{startX, startY};

            matrix.mapPoints(point6);
            matrix.mapPoints(point7);
            matrix.mapPoints(point8);

            float fx6 = Float.parseFloat(df.format(point6[0]));
            float fy6 = Float.parseFloat(df.format(point6[1]));
            pointList.add(new PointF(fx6, fy6));
            float fx7 = Float.parseFloat(df.format(point7[0]));
            float fy7 = Float.parseFloat(df.format(point7[1]));
            pointList.add(new PointF(fx7, fy7));
            float fx8 = Float.parseFloat(df.format(point8[0]));
            float fy8 = Float.parseFloat(df.format(point8[1]));
            pointList.add(new PointF(fx8, fy8));

            bezierSegments.add(pointList);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Runs even on the early return for fewer than two points or on an exception, so a
            // failed build is not retried.
            this.pathsBuilt = true;
        }
    }

    /**
     * Scales a width by 0.000625 times scale: width 22 at scale 1600 stays 22, at scale 800 it is
     * 11.
     */
    public static float scaleWidth (float scale, float width) {
        return width * scale * 0.000625f;
    }

    /**
     * Paints each outline to the canvas as soon as it is built, from screenPoints in view space.
     * The first outlines are drawn thinner, the start cap uses 60% pressure, and the last outline
     * tapers to the final sample.
     */
    private void drawStroke(Canvas canvas, Context context) {
        if (this.screenPoints == null || this.screenPoints.size() == 0) return;
        // At least three samples are needed: one interior outline window or the start-plus-closing
        // pair.
        if (pointCount < 3) return;

        if (this.currentIndex > 0 && this.currentIndex < 10) {
            --this.currentIndex;
        }

        path.rewind(); // clear the path

        paint.setStyle(Paint.Style.FILL);

        Log.w("笔迹", "触碰未结束");

        // screenPoints are view coordinates, so the unscaled penWidth is used directly.
        float lineWidth = this.penWidth;
        float prevCurrentX = this.screenPoints.get(this.currentIndex).x + 0.1f;
        float prevCurrentY = this.screenPoints.get(this.currentIndex).y;
        // Example: pressure 0.5 at the start sample becomes 0.3, so the opening cap is narrower
        // than the next joint.
        float prevCurrentPressure = pressures.get(this.currentIndex) * 6.0f / 10.0f;
        float currentX = this.screenPoints.get(this.currentIndex + 1).x + 0.1f;
        float currentY = this.screenPoints.get(this.currentIndex + 1).y;
        float currentPressure = pressures.get(this.currentIndex + 1);

        float deltaX = currentX - prevCurrentX;
        float deltaY = currentY - prevCurrentY;
        float value = (float) Math.sqrt(deltaX * deltaX + deltaY * deltaY +  0.0001f) * 2;
        float norX1 = deltaX / value;
        float norY1 = deltaY / value;
        float delta1x = norX1 * lineWidth * prevCurrentPressure;
        float delta1y = norY1 * lineWidth * prevCurrentPressure;
        float delta2x = -delta1x;

        float nextX, nextY, nextPressure;

        float centerX;
        float centerY;

        float centerDeltaX;
        float centerDeltaY;
        float pressure;
        float norX2;
        float norY2;
        float delta3x;
        float delta3y;
        int index = 0;

        // Each iteration paints the outline between the previous joint and the midpoint after
        // sample i-1.
        for (int i= this.currentIndex + 2;i < pointCount - 1;i++) {

            nextX = this.screenPoints.get(i).x;
            nextY = this.screenPoints.get(i).y;
            nextPressure = pressures.get(i);

            centerX = (currentX + nextX) / 2;
            centerY = (currentY + nextY) / 2;

            centerDeltaX = currentX - centerX;
            centerDeltaY = currentY - centerY;
            // A repeated sample is skipped without advancing the window or the taper counter.
            if (centerDeltaX == 0 && centerDeltaY == 0) continue;

            pressure = (currentPressure + nextPressure) / 2;

            // the first segments are drawn thinner
            if (index < 2) {
                pressure = pressure * 7 / 10;
            } else if (index < 4) {
                pressure = pressure * 8 / 10;
            } else if (index < 6) {
                pressure = pressure * 9 / 10;
            }
            // index counts outlines actually drawn: the first two get 70% of their mean pressure,
            // the next two 80%, the next two 90%, and from the seventh on 100%; for example a mean
            // of 1.0 on the fourth outline gives 0.8.
            index++;

            value = (float) Math.sqrt(centerDeltaX * centerDeltaX + centerDeltaY * centerDeltaY +  0.0001f) * 2;
            norX2 = centerDeltaX / value;
            norY2 = centerDeltaY / value;
            delta3x = norX2 * lineWidth * pressure;
            delta3y = norY2 * lineWidth * pressure;

            // The path is rewound and painted per outline, so overlapping joints are filled twice
            // rather than merged into one outline.
            path.rewind();
            // One side to the midpoint, a cap round it, back along the other side, then a cap
            // round the start.
            path.moveTo(prevCurrentX + delta1y, prevCurrentY + delta2x);
            path.cubicTo(currentX + delta1y, currentY + delta2x, currentX - delta3y, currentY + delta3x, centerX - delta3y, centerY + delta3x);
            path.cubicTo(centerX - delta3y - delta3x, centerY + delta3x - delta3y, centerX + delta3y - delta3x, centerY - delta3x - delta3y, centerX + delta3y, centerY - delta3x);
            path.cubicTo(currentX + delta3y, currentY - delta3x, currentX - delta1y, currentY - delta2x, prevCurrentX - delta1y, prevCurrentY - delta2x);
            path.cubicTo(prevCurrentX - delta1y - delta1x, prevCurrentY - delta2x - delta1y, prevCurrentX + delta1y - delta1x, prevCurrentY + delta2x - delta1y, prevCurrentX + delta1y, prevCurrentY + delta2x);

            canvas.drawPath(path, paint);

            // Same sign carry-over as in buildSegments, keeping neighbouring outlines joined at
            // shared side points.
            delta1x = -delta3x;
            delta1y = -delta3y;
            delta2x = delta3x;
            prevCurrentX = centerX;
            prevCurrentY = centerY;
            currentX = nextX;
            currentY = nextY;
            currentPressure = nextPressure;
        } //end for

        // The closing outline reuses the last carried offsets and ends in a point at the final
        // sample, with no cap round it.
        nextX = this.screenPoints.get(pointCount - 1).x;
        nextY = this.screenPoints.get(pointCount - 1).y;
        nextPressure = this.pressures.get(pointCount - 1);

        centerDeltaX = currentX - nextX;
        centerDeltaY = currentY - nextY;

        value = (float) Math.sqrt(centerDeltaX * centerDeltaX + centerDeltaY * centerDeltaY + 0.0001f);

        path.rewind();
        path.moveTo(prevCurrentX + delta1y, prevCurrentY + delta2x);
        path.cubicTo(currentX + delta1y, currentY + delta2x, currentX + delta1y, currentY + delta2x, nextX, nextY);
        path.cubicTo(currentX - delta1y, currentY - delta2x, currentX - delta1y, currentY - delta2x, prevCurrentX - delta1y, prevCurrentY - delta2x);
        path.cubicTo(prevCurrentX - delta1y - delta1x, prevCurrentY - delta2x - delta1y, prevCurrentX + delta1y - delta1x, prevCurrentY + delta2x - delta1y, prevCurrentX + delta1y, prevCurrentY + delta2x);

        canvas.drawPath(path, paint);
        return;
    }

    /**
     * penThickOffset is added to the width before init stores it. The input lists are copied, so
     * the caller's lists are not changed.
     */
    public FountainPenStroke (ElementConfig config, float penWidth, int penColor, ViewTransform t, List<Float> xCoords,
                        List<Float> yCoords, List<Float> pressures, PointSmoother.SmootherConfig smootherConfig){
        super(config);

        init(config, penWidth + com.nj.wellsign.sdk.core.Util.AppConfig.penThickOffset, penColor, t, xCoords, yCoords, pressures);
        // The smoother is created after init, so init's copies are not smoothed.
        this.filter = PointSmoother.create(smootherConfig);
        /**
         * 这里还会对xcoords和yCoords操作一遍
         */
        this.normalize(this.xCoords, this.yCoords);
        // With fewer than three points the bounds are not refreshed and no smoothing runs.
        if (xCoords.size() < 3) return;
        this.refreshBounds();
        // In this path smoothing runs on the already normalized coordinates, and screenPoints
        // keeps the raw unsmoothed input copied by init.
        this.applyFilter(this.xCoords, this.yCoords, this.pressures);
        this.onPointsChanged(this.xCoords, this.yCoords, this.pressures);
    }

    /**
     * Rebuilds a stroke from toJson output with only doc points, pressures, colour and thickness;
     * screenPoints and the coordinate lists stay null, so drawStroke and refreshBounds return
     * early. Any parse error, including a missing key, returns null.
     */
    public static FountainPenStroke fromJson (String json, Gson gson) {
        try {
            FountainPenStroke stroke = new FountainPenStroke();
            stroke.type = ElementConfig.FOUNTAINPEN;
            stroke.restored = true;

            // The outer JSON is a string-to-string map, and each list is parsed again from its
            // nested JSON text.
            Map<String, String> obj = gson.fromJson(json, new TypeToken<Map<String, String>>(){}.getType());
            String penColor = obj.get("pen_color");
            List<PointF> docPoints = gson.fromJson(obj.get("doc_points"), new TypeToken<List<PointF>>() {}.getType());
            List<Float> pressureList = gson.fromJson(obj.get("pressure_list"), new TypeToken<List<Float>>() {}.getType());
            String docPenThickness = obj.get("doc_pen_thickness");

            stroke.setDocPoints(docPoints);
            stroke.pressures = pressureList;
            // The stored thickness becomes both penWidth and docPenThickness.
            stroke.applyStyle(Float.parseFloat(docPenThickness), Integer.parseInt(penColor));
            stroke.docPenThickness = Float.parseFloat(docPenThickness);
            // pointCount comes from the doc points, so pressure_list must hold at least as many
            // entries.
            stroke.pointCount = docPoints.size();
            return stroke;
        } catch (Exception e) {

        }
        return null;
    }

    /**
     * Paints the cached bezierSegments entries, mirroring each y as docHeight - y; it draws
     * nothing until buildSegments has filled the cache.
     */
    public void drawBeziers(Canvas canvas, float docHeight) {
        if (pointCount < 2) {
            return;
        }
        paint.setStyle(Paint.Style.FILL);

        // Uses the same position scheme and more-than-12 check as toMupdfPath, so only the
        // 13-point loop entries are drawn here.
        for (int i = 2; i < pointCount - 1; i++) {
            if (this.bezierSegments.size() > i - 2 && this.bezierSegments.get(i-2).size() > 12) {
                List<PointF> segments = this.bezierSegments.get(i - 2);
                PointF cd0 = segments.get(0);
                PointF cd1 = segments.get(1);
                PointF cd2 = segments.get(2);
                PointF cd3 = segments.get(3);
                PointF cd4 = segments.get(4);
                PointF cd5 = segments.get(5);
                PointF cd6 = segments.get(6);
                PointF cd7 = segments.get(7);
                PointF cd8 = segments.get(8);
                PointF cd9 = segments.get(9);
                PointF cd10 = segments.get(10);
                PointF cd11 = segments.get(11);
                PointF cd12 = segments.get(12);

                path.rewind();
                // Mirrors y about docHeight: a point at y = 0 is drawn at docHeight.
                path.moveTo(cd0.x, docHeight - cd0.y);
                path.cubicTo(cd1.x, docHeight - cd1.y, cd2.x, docHeight - cd2.y, cd3.x, docHeight - cd3.y);
                path.cubicTo(cd4.x, docHeight - cd4.y, cd5.x, docHeight - cd5.y, cd6.x, docHeight - cd6.y);
                path.cubicTo(cd7.x, docHeight - cd7.y, cd8.x, docHeight - cd8.y, cd9.x, docHeight - cd9.y);
                path.cubicTo(cd10.x, docHeight - cd10.y, cd11.x, docHeight - cd11.y, cd12.x, docHeight - cd12.y);
                canvas.drawPath(path, paint);
            }
        }

        //最后一段
        if (this.bezierSegments.size() > 1) {
            // The last entry is drawn as the 10-point closing outline; as in toMupdfPath, a cache
            // holding only this entry draws nothing.
            List<PointF> segments = this.bezierSegments.get(this.bezierSegments.size() - 1);
            PointF cd0 = segments.get(0);
            PointF cd1 = segments.get(1);
            PointF cd2 = segments.get(2);
            PointF cd3 = segments.get(3);
            PointF cd4 = segments.get(4);
            PointF cd5 = segments.get(5);
            PointF cd6 = segments.get(6);
            PointF cd7 = segments.get(7);
            PointF cd8 = segments.get(8);
            PointF cd9 = segments.get(9);

            path.rewind();
            path.moveTo(cd0.x, docHeight - cd0.y);
            path.cubicTo(cd1.x, docHeight - cd1.y, cd2.x, docHeight - cd2.y, cd3.x, docHeight- cd3.y);
            path.cubicTo(cd4.x, docHeight - cd4.y, cd5.x, docHeight - cd5.y, cd6.x, docHeight - cd6.y);
            path.cubicTo(cd7.x, docHeight - cd7.y, cd8.x, docHeight - cd8.y, cd9.x, docHeight - cd9.y);
            canvas.drawPath(path, paint);
        }
    }
}
