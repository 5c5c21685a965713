/*
 * Draws a rectangle or oval outline as a selectable box on a page. The constructor sets pageView
 * first, then converts the viewer-pixel thickness into document units. It then builds the five
 * corners before setBounds places them from a viewer rect. Each draw refreshes the corner view
 * positions from their document positions. It then converts the stored width back to pixels for
 * the current zoom, and while enabled adds a grey frame and a zoom handle.
 */
package com.nj.wellsign.sdk.quill;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.RectF;

import com.nj.wellsign.sdk.verticalScreen.hq.doc.viewer.DV_PageView;

/**
 * A rectangle (type 0) or oval (type 1) outline drawn on a page. Its line width is kept in
 * document units, so it follows the zoom.
 */
public class RectOvalShape extends RotatableSelection {
    public static final int SHAPE_RECT = 0;
    public static final int SHAPE_OVAL = 1;

    private final int shapeType;
    private final int shapeColor;
    private final float docStrokeWidth;
    private final Paint paint = new Paint();
    private final Paint framePaint = new Paint();

    /** rect is in viewer coordinates; thickness in viewer pixels. */
    public RectOvalShape(Context context, DV_PageView pageView, RectF rect, int shapeType, int color, float thickness) {
        super(BaseStroke.ElementConfig.SHAPE);
        this.pageView = pageView;
        this.shapeType = shapeType;
        this.shapeColor = color;
        // With no page view the thickness is kept as given, and draw then uses it unchanged too,
        // so no conversion happens on either side.
        this.docStrokeWidth = pageView == null ? thickness : pageView.pageViewToDocThickness(thickness);
        center = new CornerPoint(0, 0);
        bottomLeft = new CornerPoint(0, 0);
        bottomRight = new CornerPoint(0, 0);
        topRight = new CornerPoint(0, 0);
        topLeft = new CornerPoint(0, 0);
        points.add(bottomLeft);
        points.add(bottomRight);
        points.add(topLeft);
        points.add(topRight);
        points.add(center);
        paint.setAntiAlias(true);
        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(color);
        framePaint.setARGB(255, 180, 180, 180);
        framePaint.setStyle(Paint.Style.STROKE);
        framePaint.setStrokeWidth(2);
        // This must follow the corner creation above, since setBounds writes into those five
        // corners.
        setBounds(rect);
        loadIcons(context);
    }

    /** Places the shape's corners on rect (viewer coordinates). */
    public void setBounds(RectF rect) {
        RectF r = new RectF(rect);
        // Sorting makes left ≤ right and top ≤ bottom, so a drag from (50,80) to (10,20) gives
        // top-left (10,20) and bottom-right (50,80).
        r.sort();
        topLeft.setCoords(new PointF(r.left, r.top), true);
        topRight.setCoords(new PointF(r.right, r.top), true);
        bottomLeft.setCoords(new PointF(r.left, r.bottom), true);
        bottomRight.setCoords(new PointF(r.right, r.bottom), true);
        center.setCoords(new PointF(r.centerX(), r.centerY()), true);
    }

    public int getShapeType() {
        return shapeType;
    }

    public int getShapeColor() {
        return shapeColor;
    }

    public float getDocStrokeWidth() {
        return docStrokeWidth;
    }

    @Override
    public void draw(Canvas canvas, RectF drawRect) {
        syncPointsToDoc();
        // Sorting again keeps the rect valid whatever order the two corners hold.
        RectF r = new RectF(topLeft.posX, topLeft.posY, bottomRight.posX, bottomRight.posY);
        r.sort();
        // The width is recomputed on every draw so the line follows the current zoom.
        paint.setStrokeWidth(pageView == null ? docStrokeWidth : pageView.docToPageViewThickness(docStrokeWidth));
        if (shapeType == SHAPE_OVAL) {
            canvas.drawOval(r, paint);
        } else {
            canvas.drawRect(r, paint);
        }
        if (enabled) {
            canvas.drawRect(r, framePaint);
            if (zoomIcon != null && !zoomIcon.isRecycled()) {
                // The handle is centred on the bottom-right corner by offsetting it by half its
                // size.
                canvas.drawBitmap(zoomIcon, r.right - zoomIcon.getWidth() / 2, r.bottom - zoomIcon.getHeight() / 2, null);
            }
        }
        updateBounds();
    }
}
