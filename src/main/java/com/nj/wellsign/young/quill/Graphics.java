package com.nj.wellsign.young.quill;

import android.graphics.Canvas;
import android.graphics.RectF;

import com.nj.wellsign.young.quill.artist.Artist;

import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Date;

/**
 * Base of everything drawn on a page (pen strokes, lines, images, texts, sign areas): its tool,
 * the page's transformation from doc to screen coordinates, its bounding box and its time of
 * adding.
 */
public abstract class Graphics {

    /** What made the object. */
    public enum Tool {
        FOUNTAINPEN, LINE, BEZIER, BEZIER2IMAGE, ERASER, MOVE, IMAGE, TEXT, ADDSIGN, SIGNAREA, SEAL, DATE
    }

    public final Tool tool;
    protected Transformation transform = new Transformation();
    /** Bounding box in screen coordinates, filled by computeBoundingBox. */
    protected RectF bBoxFloat = new RectF();
    /** The bounding box has to be computed again. */
    protected boolean recompute_bounding_box = true;
    private Date addDate = new Date();

    protected Graphics(Tool tool) {
        this.tool = tool;
    }

    /** Copy constructor. */
    protected Graphics(Graphics other) {
        this.tool = other.tool;
        this.transform = other.transform;
        this.bBoxFloat = new RectF(other.bBoxFloat);
        this.addDate = other.addDate;
    }

    public Tool getTool() {
        return tool;
    }

    public Date getAddDate() {
        return addDate;
    }

    public void setAddDate(Date addDate) {
        this.addDate = addDate;
    }

    public void setTransform(Transformation transform) {
        this.transform = transform;
    }

    public Transformation getTransform() {
        return transform;
    }

    public RectF getBoundingBox() {
        computeBoundingBox();
        return bBoxFloat;
    }

    /** The object's rectangle on screen. */
    public RectF getRectF() {
        return getBoundingBox();
    }

    public int getBitmapWidth() {
        return (int) getBoundingBox().width();
    }

    public int getBitmapHeight() {
        return (int) getBoundingBox().height();
    }

    public abstract void draw(Canvas canvas, RectF bBox);

    protected abstract void computeBoundingBox();

    protected abstract void computeVerticalBoundingBox();

    public abstract boolean intersects(RectF screenRect);

    public abstract void render(Artist artist);

    public abstract void writeToStream(DataOutputStream outputStream) throws IOException;
}
