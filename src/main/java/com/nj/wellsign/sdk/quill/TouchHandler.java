/*
 * Base for the view's touch modes. Each subclass handles MotionEvents in onTouch, draws the view's
 * bitmap in drawContent and may clear its state in reset. The base holds the view, the selection
 * controller and the current drag mode. It also gives helpers for page access, stylus filtering
 * and a scaled two-finger redraw.
 */
package com.nj.wellsign.sdk.quill;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.RectF;
import android.view.MotionEvent;

import com.nj.wellsign.sdk.quill.pen.StylusDetector;

public abstract class TouchHandler {

    /**
     * Drag modes read by GestureTouchHandler; values 4 to 11 all go to the controller's
     * resizeByHandle.
     */
    protected static final int MODE_TRANSLATE_MULTI = 0;
    protected static final int MODE_ROTATE_SINGLE = 1;
    protected static final int MODE_CORNER = 2;
    protected static final int MODE_TRANSLATE_SINGLE = 3;

    protected static final int MODE_RESIZE_TL = 4;
    protected static final int MODE_RESIZE_TR = 5;
    protected static final int MODE_RESIZE_BL = 6;
    protected static final int MODE_RESIZE_BR = 7;
    protected static final int MODE_RESIZE_TOP = 8;
    protected static final int MODE_RESIZE_BOTTOM = 9;
    protected static final int MODE_RESIZE_LEFT = 10;
    protected static final int MODE_RESIZE_RIGHT = 11;

    protected HandWriterView view;
    /// 旋转控制器
    protected RotatableSelection controller;
    /**
     * One of the MODE_ constants; subclasses read it to choose the drag operation.
     */
    protected int mode;

    private RectF drawRect = new RectF();
    private Rect srcRect = new Rect();

    protected TouchHandler(HandWriterView view) {
        this.view = view;
    }

    //计算缩放比例
    protected float computeScale(float x1, float x2, float x3, float x4, float y1,
                                 float y2, float y3, float y4) {
        // Returns the distance between points 2 and 4 divided by the distance between points 1 and
        // 3. A starting distance under 10 px, or a ratio outside 0.1 to 10, gives 1 instead, which
        // keeps tiny or jumpy distances from producing wild scales. Example: points 1 and 3 at
        // (0,0) and (100,0), with points 2 and 4 at (0,0) and (0,150), give 150/100 = 1.5.
        float diff_pointerL = (x1 - x3) * (x1 - x3) + (y1 - y3) * (y1 - y3);
        diff_pointerL = (float) Math.sqrt(diff_pointerL);
        if (diff_pointerL < 10) return 1;
        float diff_pointerR = (x2 - x4) * (x2 - x4) + (y2 - y4) * (y2 - y4);
        diff_pointerR = (float) Math.sqrt(diff_pointerR);
        float scale = diff_pointerR / diff_pointerL;
        if (scale < 0.1f || scale > 10) return 1;
        return scale;
    }

    protected Context getContext(){
        return this.view.getContext();
    }

    protected SignPage getPage(){
        return this.view.getPage();
    }

    public float getPageScale(){//Pen thickness scaled by the page transform
        return FountainPenStroke.scaleWidthByZoom(view.getPage().transform, view.getPenThickness());
    }

    public boolean isZoom() {
        return view.isZoom();
    }


    //Accept touches of this type
    protected boolean acceptsEvent(MotionEvent event){
        // With pen-only input off, every event is accepted; otherwise only events that
        // StylusDetector marks as stylus are.
        if (!view.onlyPenInput)
            return true;
        return StylusDetector.isStylus(event);
    }

    protected abstract void prepare();

    protected void reset(){}

    // Draws the bitmap scaled and moved by the two-finger gesture.
    protected void drawTransformed(Canvas canvas, Bitmap bitmap, float x1, float x2, float x3, float x4,
                                   float y1, float y2, float y3, float y4) {
        // Fills the canvas grey, then draws the whole bitmap scaled by computeScale so that the
        // midpoint of points 1 and 3 lands on the midpoint of points 2 and 4. Example: on a
        // 1000x800 canvas, with start midpoint (500,400), end midpoint (550,400) and scale 2, the
        // bitmap covers (-450,-400)-(1550,1200). The source rectangle is the canvas size, so the
        // bitmap is expected to match the canvas.
        canvas.drawARGB(255, 170, 170, 170);
        float w = canvas.getWidth();
        float h = canvas.getHeight();
        float sw = computeScale(x1, x2, x3, x4, y1, y2, y3, y4);
        float dx = (x2 + x4) / 2;
        float dy = (y2 + y4) / 2;
        float ox = (x1 + x3) / 2;
        float oy = (y1 + y3) / 2;

        drawRect.set(-ox * sw + dx, -oy * sw + dy, (w - ox) * sw + dx, (h - oy) * sw + dy);
        srcRect.set(0, 0, canvas.getWidth(), canvas.getHeight());
        canvas.drawBitmap(bitmap, srcRect, drawRect, null);//Draw our bitmap
    }

    protected abstract void drawContent(Canvas canvas, Bitmap bitmap);

    protected abstract boolean onTouch(MotionEvent event);

}
