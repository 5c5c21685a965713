package com.nj.wellsign.sdk.quill;

import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.RectF;

import com.artifex.mupdf.fitz.Page;

import java.util.Date;

/**
 * An element drawn on a page (pen stroke, mark pen, image, text, shape). Its points are stored
 * in document units; offsetX, offsetY and scale map them to the view.
 */
public abstract class BaseStroke {

    /** The kinds of page element, and the tools that make or change them. */
    public enum ElementConfig {
        FOUNTAINPEN,
        MARKPEN,
        IMAGE,
        BEZIER2IMAGE,
        TEXT,
        SHAPE,
        ERASER,
        MOVE
    }

    public ElementConfig type;
    public boolean selected;
    /** Already stored in the database. */
    public boolean saved;
    /** Already written into the PDF. */
    public boolean exported;
    /** Kept when the page's handwriting is cleared. */
    public boolean keep;
    /** Data the element carries for the host (for example a seal's keywords). */
    private String extraData;

    protected float offsetX = 0;
    protected float offsetY = 0;
    protected float scale = 1;

    /** The element's bounds in view units, and the same rounded out to whole pixels. */
    protected final RectF bounds = new RectF();
    protected final Rect dirtyRect = new Rect();

    /** The PDF page the element belongs to. */
    protected Page page;
    /** When the element was made; elements are drawn in this order. */
    private Date date = new Date();

    public BaseStroke() {
    }

    public BaseStroke(ElementConfig type) {
        this.type = type;
    }

    public void setTransform(ViewTransform t) {
        offsetX = t.panX;
        offsetY = t.panY;
        scale = t.zoom;
    }

    public void setPage(Page page) {
        this.page = page;
    }

    public Date getDate() {
        return date;
    }

    public void setDate(Date date) {
        this.date = date;
    }

    public RectF getBounds() {
        return bounds;
    }

    public String getExtraData() {
        return extraData;
    }

    public void setExtraData(String extraData) {
        this.extraData = extraData;
    }

    public abstract void draw(Canvas canvas, RectF drawRect);

    /** Recomputes the bounds from the document points. */
    public void computeBounds() {
    }

    /** Recomputes the bounds from the view points. */
    public void refreshBounds() {
    }

    protected void updateBounds() {
    }

    protected void reset() {
    }

    protected void onReset() {
    }
}
