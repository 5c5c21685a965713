/*
 * Lets the user mark a four-cornered area over an image and straighten it into a rectangle.
 * setCropMode places the corners, kept in bitmap pixels, at the bitmap's corners. onDraw maps them
 * into view space through the image matrix to draw the outline, guide lines and handles.
 * onTouchEvent maps drags back into bitmap space, and crop() warps mBitmap with a four-point
 * perspective matrix built from the corners.
 */
package com.nj.wellsign.sdk.core.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ImageView;

/**
 * 四边形裁剪（矫正）视图。裁剪模式下显示可拖动的四个角点，crop() 将四边形内的图像
 * 经透视变换矫正为矩形。角点以图片像素坐标保存，按左上、右上、右下、左下的顺序。
 */
public class SmartCropView extends ImageView {

    /**
     * Distance in view pixels within which a touch grabs a corner, and it is not scaled by screen
     * density.
     */
    private static final float TOUCH_RADIUS = 40f;

    private Bitmap mBitmap;
    private boolean mCropMode;
    private boolean mDragLimit = true;
    private boolean mShowGuideLine = true;
    private final PointF[] mCropPoints = new PointF[4];
    /**
     * Index into mCropPoints of the corner being dragged, or -1 while no corner is dragged.
     */
    private int mDraggingPoint = -1;

    private final Paint mLinePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mPointPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mGuidePaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public SmartCropView(Context context) {
        this(context, null);
    }

    public SmartCropView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setScaleType(ScaleType.FIT_CENTER);
        mLinePaint.setColor(Color.rgb(0xdd, 0x44, 0x4b));
        mLinePaint.setStyle(Paint.Style.STROKE);
        mLinePaint.setStrokeWidth(3f);
        mPointPaint.setColor(Color.rgb(0xdd, 0x44, 0x4b));
        mGuidePaint.setColor(Color.WHITE);
        mGuidePaint.setStrokeWidth(1f);
    }

    @Override
    public void setImageBitmap(Bitmap bm) {
        super.setImageBitmap(bm);
        // Kept as the source for crop(), and setting a new bitmap does not move the corners, which
        // stay where the last setCropMode put them.
        mBitmap = bm;
    }

    public Bitmap getBitmap() {
        return mBitmap;
    }

    /** 角点是否只能在图片范围内拖动 */
    public void setDragLimit(boolean dragLimit) {
        mDragLimit = dragLimit;
    }

    /** 是否显示三等分辅助线 */
    public void setShowGuideLine(boolean showGuideLine) {
        mShowGuideLine = showGuideLine;
        invalidate();
    }

    /**
     * 进入或退出裁剪模式；进入时角点放在bitmap的四个角
     */
    public void setCropMode(boolean cropMode, Bitmap bitmap) {
        mCropMode = cropMode;
        // Leaving crop mode, or passing a null bitmap, keeps the old corners. crop() reads
        // mBitmap, so corners sized from a different bitmap would cover a different area.
        if (cropMode && bitmap != null) {
            float w = bitmap.getWidth();
            float h = bitmap.getHeight();
            mCropPoints[0] = new PointF(0, 0);
            mCropPoints[1] = new PointF(w, 0);
            mCropPoints[2] = new PointF(w, h);
            mCropPoints[3] = new PointF(0, h);
        }
        invalidate();
    }

    /**
     * 按当前四个角点裁剪并矫正，返回新的位图；不在裁剪模式时返回原图
     */
    public Bitmap crop() {
        // mCropPoints[0] is null until setCropMode has run with a bitmap, and that call sets all
        // four corners at once, so one check covers them all.
        if (mBitmap == null || !mCropMode || mCropPoints[0] == null) {
            return mBitmap;
        }
        PointF lt = mCropPoints[0], rt = mCropPoints[1], rb = mCropPoints[2], lb = mCropPoints[3];
        // Each side of the output takes the longer of two opposite edges, then truncates. For
        // corners (0,0), (100,10), (90,80), (5,70): width is max(100.5, 85.6) = 100 and height is
        // max(70.2, 70.7) = 70.
        int width = (int) Math.max(distance(lt, rt), distance(lb, rb));
        int height = (int) Math.max(distance(lt, lb), distance(rt, rb));
        // Corners dragged together give a zero size, which createBitmap would reject, so the
        // original bitmap is returned instead.
        if (width <= 0 || height <= 0) {
            return mBitmap;
        }
        float[] src = {lt.x, lt.y, rt.x, rt.y, rb.x, rb.y, lb.x, lb.y};
        float[] dst = {0, 0, width, 0, width, height, 0, height};
        Matrix matrix = new Matrix();
        // Four point pairs give a perspective map that sends each corner to the matching corner of
        // the width-by-height rectangle, in the same order.
        matrix.setPolyToPoly(src, 0, dst, 0, 4);
        Bitmap result = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(result);
        // The new bitmap's bounds clip whatever maps beyond the rectangle, and FILTER_BITMAP_FLAG
        // smooths the resampled pixels.
        canvas.drawBitmap(mBitmap, matrix, new Paint(Paint.FILTER_BITMAP_FLAG));
        return result;
    }

    private static float distance(PointF a, PointF b) {
        return (float) Math.hypot(a.x - b.x, a.y - b.y);
    }

    /**
     * The image matrix maps bitmap pixels to content coordinates, and padding is added because
     * that matrix does not include it.
     */
    private PointF toView(PointF p) {
        float[] pts = {p.x, p.y};
        getImageMatrix().mapPoints(pts);
        return new PointF(pts[0] + getPaddingLeft(), pts[1] + getPaddingTop());
    }

    /**
     * Reverses toView: padding is taken off first, then the inverted image matrix maps the point
     * back to bitmap pixels.
     */
    private PointF toImage(float x, float y) {
        Matrix inverse = new Matrix();
        getImageMatrix().invert(inverse);
        float[] pts = {x - getPaddingLeft(), y - getPaddingTop()};
        inverse.mapPoints(pts);
        return new PointF(pts[0], pts[1]);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (!mCropMode || mCropPoints[0] == null) {
            return;
        }
        PointF[] v = new PointF[4];
        for (int i = 0; i < 4; i++) {
            v[i] = toView(mCropPoints[i]);
        }
        Path path = new Path();
        path.moveTo(v[0].x, v[0].y);
        for (int i = 1; i < 4; i++) {
            path.lineTo(v[i].x, v[i].y);
        }
        path.close();
        canvas.drawPath(path, mLinePaint);
        if (mShowGuideLine) {
            // k = 1 and 2 give t = 1/3 and 2/3. For each t, one line joins points on the left and
            // right edges and one joins points on the top and bottom edges, so the grid follows
            // the area's tilt.
            for (int k = 1; k < 3; k++) {
                float t = k / 3f;
                canvas.drawLine(lerp(v[0].x, v[3].x, t), lerp(v[0].y, v[3].y, t), lerp(v[1].x, v[2].x, t), lerp(v[1].y, v[2].y, t), mGuidePaint);
                canvas.drawLine(lerp(v[0].x, v[1].x, t), lerp(v[0].y, v[1].y, t), lerp(v[3].x, v[2].x, t), lerp(v[3].y, v[2].y, t), mGuidePaint);
            }
        }
        for (PointF p : v) {
            // Handles are drawn with a 12 px radius, smaller than the 40 px touch radius, so a
            // touch just outside a dot still grabs it.
            canvas.drawCircle(p.x, p.y, 12f, mPointPaint);
        }
    }

    private static float lerp(float a, float b, float t) {
        return a + (b - a) * t;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!mCropMode || mCropPoints[0] == null) {
            return super.onTouchEvent(event);
        }
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                mDraggingPoint = -1;
                // Corners are tested in order and the first one within reach wins, so where two
                // overlap the lower index is dragged.
                for (int i = 0; i < 4; i++) {
                    PointF p = toView(mCropPoints[i]);
                    if (Math.hypot(p.x - event.getX(), p.y - event.getY()) < TOUCH_RADIUS) {
                        mDraggingPoint = i;
                        break;
                    }
                }
                // Returning false when no corner is hit means this view gets no MOVE or UP events
                // for that gesture.
                return mDraggingPoint != -1;
            case MotionEvent.ACTION_MOVE:
                if (mDraggingPoint != -1) {
                    PointF p = toImage(event.getX(), event.getY());
                    if (mDragLimit && mBitmap != null) {
                        // Clamps to 0..width and 0..height in bitmap pixels, so dragging beyond
                        // the right edge of an 800-wide bitmap leaves the corner at x = 800.
                        p.x = Math.max(0, Math.min(mBitmap.getWidth(), p.x));
                        p.y = Math.max(0, Math.min(mBitmap.getHeight(), p.y));
                    }
                    mCropPoints[mDraggingPoint] = p;
                    invalidate();
                }
                return true;
            default:
                // UP, CANCEL and every other action end the drag, and returning true keeps the
                // gesture with this view.
                mDraggingPoint = -1;
                return true;
        }
    }
}
