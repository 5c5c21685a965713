package com.zalmevel.platform.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.talrilia.imkit.widget.FingerMatrix;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The drawing board of the handwriting screen: the finger draws strokes in the pen colour and
 * size of FingerMatrix. The strokes of the page shown are mPaintList; pageDatas keeps those of
 * each page (manyCurIndex is the page shown). Strokes can be undone one by one.
 */
public class GriffitiView extends View {

    /** One stroke and the paint it is drawn with. */
    public static class DrawPath {
        public Path path;
        public Paint paint;

        public DrawPath(Path path, Paint paint) {
            this.path = path;
            this.paint = paint;
        }
    }

    public List<DrawPath> mPaintList = new ArrayList<>();
    public Map<Integer, List<DrawPath>> pageDatas = new HashMap<>();
    public int manyCurIndex;

    private DrawPath current;
    private float lastX;
    private float lastY;

    public GriffitiView(Context context) {
        this(context, null);
    }

    public GriffitiView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setBackgroundColor(Color.WHITE);
    }

    public List<DrawPath> getmPaintList() {
        return mPaintList;
    }

    /** Shows the strokes of page index. */
    public void drawCurIndexPath(int index) {
        manyCurIndex = index;
        List<DrawPath> page = pageDatas.get(index);
        if (page != mPaintList) {
            mPaintList.clear();
            if (page != null) {
                mPaintList.addAll(page);
            }
        }
        invalidate();
    }

    /** Removes the strokes of every page. */
    public void emptyAll() {
        mPaintList.clear();
        pageDatas.clear();
        current = null;
        invalidate();
    }

    /** Undoes the last stroke of the page shown. */
    public void revocation() {
        if (!mPaintList.isEmpty()) {
            mPaintList.remove(mPaintList.size() - 1);
            invalidate();
        }
    }

    /** Whether the page shown has no stroke. */
    public boolean isDrawEmpty() {
        return mPaintList.isEmpty();
    }

    private static Paint newPaint() {
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeJoin(Paint.Join.ROUND);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setColor(FingerMatrix.colorValue);
        paint.setStrokeWidth(FingerMatrix.penSizeValue);
        return paint;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float x = event.getX();
        float y = event.getY();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                Path path = new Path();
                path.moveTo(x, y);
                current = new DrawPath(path, newPaint());
                mPaintList.add(current);
                lastX = x;
                lastY = y;
                break;
            case MotionEvent.ACTION_MOVE:
                if (current != null) {
                    current.path.quadTo(lastX, lastY, (x + lastX) / 2, (y + lastY) / 2);
                    lastX = x;
                    lastY = y;
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (current != null) {
                    current.path.lineTo(x, y);
                    current = null;
                }
                break;
            default:
                break;
        }
        invalidate();
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        for (DrawPath drawPath : mPaintList) {
            canvas.drawPath(drawPath.path, drawPath.paint);
        }
    }
}
