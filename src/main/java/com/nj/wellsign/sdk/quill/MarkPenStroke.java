/*
 * Highlighter stroke drawn as a smoothed path and kept in two coordinate sets: page points in
 * viewer coordinates and document points. A live stroke is built from x/y lists, in the
 * constructor or replacePoints, as page points; when a page view is set, document points are
 * derived from them through toMarkPenJson. A loaded stroke from fromJson starts with document
 * points, and draw maps them back to viewer points on every call through refreshPageView.
 * penPointCount limits the points used for bounds, hit tests and the closing line segment.
 */
package com.nj.wellsign.sdk.quill;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.RectF;

import com.nj.wellsign.sdk.core.bean.MarkPen2Json;
import com.nj.wellsign.sdk.verticalScreen.hq.doc.viewer.DV_PageView;

import java.util.ArrayList;
import java.util.List;

public class MarkPenStroke extends BaseStroke {
    public final Paint paint = new Paint();

    /**
     * Width in viewer pixels; refreshPageView recomputes it from docPenThickness.
     */
    public float penThickness = 10.0f;
    /**
     * Width in document units, kept so that the viewer width can be rebuilt at any zoom.
     */
    public float docPenThickness = 10.0f;
    public int penColor = Color.BLACK;
    /**
     * A fraction from 0 to 1, applied to the paint as alpha * 255: 0.4 gives 102.
     */
    public float penAlpha;
    public Path path = new Path();
    /**
     * Raw viewer coordinates. replacePoints needs these lists to be non-null, and only the list
     * constructor creates them.
     */
    public List<Float> xValues;
    public List<Float> yValues;

    public DV_PageView pageView;
    /**
     * When set, these take precedence over pagePoints for saving and hit testing.
     */
    private List<PointF> docPoints;
    private List<PointF> pagePoints;

    private float prevX, prevY, curX, curY, midX, midY;
    /**
     * Number of points in use, taken from the list sizes or from the loaded document points.
     */
    private int penPointCount;

    public MarkPenStroke() {
    }

    /**
     * Does nothing until both document points and a page view exist. Each point is mapped from
     * document to page view to doc viewer, and the mapped list replaces pagePoints, so the drawn
     * path follows the current view. The pen width is remapped from docPenThickness in the same
     * pass.
     */
    private void refreshPageView() {
        if (docPoints == null) return;
        if (pageView == null) return;

        List<PointF> t = new ArrayList<>();
        for (PointF docPt : docPoints  ) {
            // Each point is copied before mapping, so the mapped list holds different objects from
            // docPoints.
            PointF tmp_Pt = new PointF(docPt.x, docPt.y);
            pageView.docToPageViewPoint(tmp_Pt);
            pageView.pageViewToDocViewerPoint(tmp_Pt);
            t.add(tmp_Pt);
        }
        setPagePoints(t);

        //线宽
        penThickness = pageView.docToPageViewThickness(docPenThickness);
        paint.setStrokeWidth(penThickness);
    }

    public void setDocPoints(List<PointF> docPoints) {
        this.docPoints = docPoints;
    }

    public void setPagePoints(List<PointF> pagePoints) {
        this.pagePoints = pagePoints;
    }


    public List<PointF> getDocPoints() {
        return docPoints;
    }

    /**
     * Saved document points are used as they are. Otherwise the page points are converted from doc
     * viewer to page view to document, and they are cached in docPoints together with the derived
     * docPenThickness for later calls and for refreshPageView. Without a page view the page points
     * are copied unconverted. With neither list set, the point setter on the result is never
     * called.
     */
    public MarkPen2Json toMarkPenJson() {
        MarkPen2Json markPen2Json = new MarkPen2Json();
        markPen2Json.setPenColor(this.penColor);
        markPen2Json.setPenAlpha(this.penAlpha);
        markPen2Json.setPenThickness(this.penThickness);
        markPen2Json.setDocPenThickness(this.docPenThickness);
        if (docPoints != null) {
            markPen2Json.setDocPoints(docPoints);
        } else if (pagePoints != null) {
            List<PointF> tmp_docPoints = new ArrayList<>();

            for (PointF pvPt : pagePoints) {
                PointF tmp_pt = new PointF(pvPt.x, pvPt.y);
                if (pageView != null) {
                    pageView.docViewerToPageViewPoint(tmp_pt);
                    pageView.pageViewToDocPoint(tmp_pt);
                }
                tmp_docPoints.add(tmp_pt);
            }
            if (pageView != null) {
                docPenThickness = pageView.pageViewToDocThickness(penThickness);
            }
            setDocPoints(tmp_docPoints);

            markPen2Json.setDocPoints(tmp_docPoints);
            markPen2Json.setDocPenThickness(docPenThickness);
        }
        return markPen2Json;
    }

    public List<PointF> getPagePoints() {
        return pagePoints;
    }

    /**
     * Stores the style and sets up an anti-aliased, round-capped stroke paint, the same set-up the
     * list constructor uses.
     */
    private void applyPenStyle(float thickness, int color, float alpha) {
        penThickness = thickness;
        penColor = color;
        penAlpha = alpha;

        paint.setAntiAlias(true);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(penThickness);
        paint.setARGB((int) (penAlpha * 255), Color.red(penColor), Color.green(penColor), Color.blue(penColor));
    }

    @Override
    protected void updateBounds() {
        if (pagePoints == null || pagePoints.size() == 0) {
            return;
        }
        if (penPointCount < 2) return;
        float bbox_min_x = pagePoints.get(0).x;
        float bbox_max_x = pagePoints.get(0).x;
        float bbox_min_y = pagePoints.get(0).y;
        float bbox_max_y = pagePoints.get(0).y;

        for (int i = 1; i < penPointCount; i++) {
            float x = pagePoints.get(i).x;
            float y = pagePoints.get(i).y;
            bbox_min_x = Math.min(bbox_min_x, x);
            bbox_max_x = Math.max(bbox_max_x, x);
            bbox_min_y = Math.min(bbox_min_y, y);
            bbox_max_y = Math.max(bbox_max_y, y);
        }
        float margin = -penThickness;
        bounds.set(bbox_min_x, bbox_min_y, bbox_max_x, bbox_max_y);
        bounds.inset(margin, margin);
        bounds.roundOut(dirtyRect);

    }

    /**
     * The lists are copied, so later changes to the caller's lists do not reach the stroke.
     * yValues must be at least as long as xValues, because y is read at each x index.
     */
    public MarkPenStroke(ElementConfig elementConfig, float penThickness, int color, float alpha, ViewTransform viewTransform, List<Float> xValues, List<Float> yValues) {
        super(elementConfig);
        this.xValues = new ArrayList<>();
        this.yValues = new ArrayList<>();
        this.xValues.addAll(xValues);
        this.yValues.addAll(yValues);
        this.penThickness = penThickness;
        this.penColor = color;
        this.penAlpha = alpha;
        pagePoints = new ArrayList<>();
        for (int i = 0; i < xValues.size(); i++) {
            PointF Point = new PointF(xValues.get(i), yValues.get(i));

            pagePoints.add(Point);
        }

        penPointCount = xValues.size();
        paint.setAntiAlias(true);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(penThickness);
        paint.setARGB((int) (penAlpha * 255), Color.red(penColor), Color.green(penColor), Color.blue(penColor));
    }

    /**
     * Tests document points against a rectangle in document coordinates. Returns true as soon as
     * any of the first penPointCount points lies inside it. A stroke not yet saved is tested by the
     * document points that toMarkPenJson gives it: its page points unchanged without a page view.
     */
    public boolean hitTest(RectF docDocRect) {
        RectF rect = new RectF(docDocRect.left,
                docDocRect.top,
                docDocRect.right,
                docDocRect.bottom);
        if (docPoints == null && pageView != null) {
            toMarkPenJson();// caches the document points of the page points
        }
        List<PointF> points = docPoints != null ? docPoints : pagePoints;
        for (int i = 0; i < penPointCount; i++) {
            if (rect.contains(points.get(i).x, points.get(i).y)) {
                return true;
            }
        }

        return false;
    }

    @Override
    public void draw(Canvas canvas, RectF drawRect) {
        refreshPageView();

        updateBounds();

        if (pagePoints == null) return;
        if (pagePoints.size() == 0) return;
        if (penPointCount < 2) return;

        // rewind empties the path but keeps its storage, since the path is rebuilt on every draw.
        path.rewind();
        for (int i = 0; i < pagePoints.size(); i++) {
            if (i == 0) {
                prevX = pagePoints.get(i).x;
                prevY = pagePoints.get(i).y;
                path.moveTo(prevX, prevY);
            } else if (i == penPointCount - 1) {
                path.lineTo(pagePoints.get(i).x, pagePoints.get(i).y);
            } else {
                curX = pagePoints.get(i).x;
                curY = pagePoints.get(i).y;
                midX = (curX + prevX) / 2;
                midY = (curY + prevY) / 2;
                path.quadTo(prevX, prevY, midX, midY);
                prevX = curX;
                prevY = curY;
            }
        }
        canvas.drawPath(path, paint);//Draw the trace
    }

    /**
     * Copies in the new lists, rebuilds the page points and drops the cached document points. It
     * then re-derives the document points and thickness when a page view is set, and finally the
     * bounds.
     */
    public void replacePoints(List<Float> x_List, List<Float> y_List) {
        xValues.clear();
        yValues.clear();
        pagePoints.clear();//clear the point list
        // Cleared so that toMarkPenJson converts the new page points instead of returning the old
        // document points.
        docPoints = null;
        xValues.addAll(x_List);
        yValues.addAll(y_List);
        for (int i = 0; i < xValues.size(); i++) {
            PointF Point = new PointF(xValues.get(i), yValues.get(i));

            pagePoints.add(Point);
        }

        penPointCount = xValues.size();
        if (pageView != null) {
            toMarkPenJson();// caches the document points of the new page points
        }

        updateBounds();

    }

    @Override
    protected void reset() {

    }

    // Loading entry
    public static MarkPenStroke fromJson(DV_PageView pageView, MarkPen2Json json) {
        // Any exception while reading the saved data, for example missing document points, makes
        // the method return null, so callers must handle null.
        try {
            MarkPenStroke s = new MarkPenStroke();
            s.type = ElementConfig.MARKPEN;
            // With pageView set, draw can map the document points into viewer coordinates.
            s.pageView = pageView;

            s.setDocPoints(json.getDocPoints());

            // Attributes (linewidth/color/alpha)
            s.applyPenStyle(json.getPenThickness(), json.getPenColor(), json.getPenAlpha());
            // Set after applyPenStyle, which sets only the viewer thickness; draw later recomputes
            // that thickness from this value.
            s.docPenThickness = json.getDocPenThickness();

            // Point count
            s.penPointCount = json.getDocPoints().size();

            return s;
        } catch (Exception e) {
            return null;
        }
    }

}
