package com.nj.wellsign.young.quill;

import java.util.ArrayList;
import java.util.List;

/**
 * Base of the pen handlers: it collects the points (x, y, pressure) of the stroke being written
 * and starts new strokes with the view's pen.
 */
public abstract class TouchHandlerPenABC extends TouchHandlerABC {
    protected final List<Float> xList = new ArrayList<>();
    protected final List<Float> yList = new ArrayList<>();
    protected final List<Float> pressureList = new ArrayList<>();
    protected float penThickness;
    protected int penColor;

    protected TouchHandlerPenABC(HandWriterView view) {
        super(view);
    }

    /** Takes the view's current pen for the next stroke. */
    protected void initPenStyle() {
        penThickness = handWriterView.getPenThickness();
        penColor = handWriterView.getPenColor();
    }

    /** Forgets the points of the last stroke. */
    protected void cleanData() {
        xList.clear();
        yList.clear();
        pressureList.clear();
    }

    /** Starts a new stroke with the pen and adds it to the view's page. */
    protected Stroke saveStroke() {
        Stroke stroke = new Stroke(penThickness, penColor, getPage().getTransform());
        stroke.pageView = handWriterView.getPageView();
        if (stroke.pageView != null) {
            stroke.doc_pen_thickness = stroke.pageView.pageViewToDocThickness(penThickness);
        }
        handWriterView.addNewStroke(stroke);
        return stroke;
    }
}
