// Stand-in for the handwriting layer of the Kinggrid iAppPDF reader SDK (not served by the
// registry): a view that records finger strokes with the pen's size and colour, with undo, redo,
// clear and an eraser mode that takes away the strokes it touches.
package com.kinggrid.iapppdf.ui.viewer;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

public class PDFHandWriteView extends View {

    private static class Stroke {
        final Path path = new Path();
        final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    }

    private final List<Stroke> strokes = new ArrayList<>();
    private final List<Stroke> undone = new ArrayList<>();
    private Stroke current;
    private int penSize = 8;
    private int penColor = 0xff000000;
    private int penType;
    private boolean earseState;
    private boolean supportEbenT7Mode;

    public PDFHandWriteView(Context context) {
        super(context);
    }

    public PDFHandWriteView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setPenInfo(int size, int color, int type) {
        penSize = size;
        penColor = color;
        penType = type;
        earseState = false;
    }

    public void setSupportEbenT7Mode(boolean support) {
        supportEbenT7Mode = support;
    }

    /** Whether there are strokes to save. */
    public boolean canSave() {
        return !strokes.isEmpty();
    }

    public boolean getEarseState() {
        return earseState;
    }

    /** Turns the eraser on; a stroke drawn then takes away the strokes it crosses. */
    public void setEarseState() {
        earseState = true;
    }

    public void cancelEarseHandwriteInfo() {
        earseState = false;
    }

    public void doUndoHandwriteInfo() {
        if (!strokes.isEmpty()) {
            undone.add(strokes.remove(strokes.size() - 1));
            invalidate();
        }
    }

    public void doRedoHandwriteInfo() {
        if (!undone.isEmpty()) {
            strokes.add(undone.remove(undone.size() - 1));
            invalidate();
        }
    }

    public void doClearHandwriteInfo() {
        strokes.clear();
        undone.clear();
        invalidate();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float x = event.getX();
        float y = event.getY();
        if (earseState) {
            RectF bounds = new RectF();
            for (int i = strokes.size() - 1; i >= 0; i--) {
                strokes.get(i).path.computeBounds(bounds, true);
                bounds.inset(-penSize, -penSize);
                if (bounds.contains(x, y)) {
                    strokes.remove(i);
                }
            }
            invalidate();
            return true;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                current = new Stroke();
                current.paint.setStyle(Paint.Style.STROKE);
                current.paint.setStrokeCap(Paint.Cap.ROUND);
                current.paint.setStrokeWidth(penSize);
                current.paint.setColor(penColor);
                current.path.moveTo(x, y);
                strokes.add(current);
                undone.clear();
                break;
            case MotionEvent.ACTION_MOVE:
                if (current != null) {
                    current.path.lineTo(x, y);
                }
                break;
            default:
                current = null;
                break;
        }
        invalidate();
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        for (Stroke stroke : strokes) {
            canvas.drawPath(stroke.path, stroke.paint);
        }
    }
}
