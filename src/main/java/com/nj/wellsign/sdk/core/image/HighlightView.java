/*
 * Crop frame stored in image pixel coordinates and mapped to view coordinates through a copy of
 * the image matrix on every draw and hit test. getHit turns a view point into a bit mask of the
 * edges within HYSTERESIS, or MOVE when the point is inside. handleMotion converts a view delta
 * into pixels and then either moves the frame or resizes it, keeping it inside the image. setup
 * must run before any other method except setFocus, because it creates the matrix and rectangles
 * they use.
 */
package com.nj.wellsign.sdk.core.image;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.view.View;

/**
 * 图片上的裁剪框。裁剪框以图片像素坐标保存，绘制时经图片矩阵换算到视图坐标；
 * 拖动框内移动裁剪框，拖动边缘调整大小，始终限制在图片范围内。
 */
public class HighlightView {

    /** 触摸点落在裁剪框外 */
    public static final int GROW_NONE = 0;
    /**
     * Each edge is a single bit, so corner hits combine: left plus top gives 1 | 4 = 5.
     */
    public static final int GROW_LEFT_EDGE = 1;
    public static final int GROW_RIGHT_EDGE = 1 << 1;
    public static final int GROW_TOP_EDGE = 1 << 2;
    public static final int GROW_BOTTOM_EDGE = 1 << 3;
    /** 触摸点落在裁剪框内，拖动为移动 */
    public static final int MOVE = 1 << 5;

    /**
     * Touch tolerance in view pixels around each edge.
     */
    private static final float HYSTERESIS = 20f;
    /**
     * Smallest allowed width and height, in image pixels, because it is applied to mCropRect.
     */
    private static final float MIN_SIZE = 25f;

    private final View mContext;
    private Matrix mMatrix;
    private Rect mImageRect;
    private RectF mCropRect;
    private boolean mCircle;
    private boolean mMaintainAspectRatio;
    private float mInitialAspectRatio;
    private boolean mIsFocused;

    private final Paint mFocusPaint = new Paint();
    private final Paint mNoFocusPaint = new Paint();
    private final Paint mOutlinePaint = new Paint();

    public HighlightView(View context) {
        mContext = context;
    }

    /**
     * @param m                   图片到视图的矩阵
     * @param imageRect           图片范围（像素）
     * @param cropRect            初始裁剪框（像素）
     * @param circle              是否为圆形裁剪框
     * @param maintainAspectRatio 调整大小时是否保持宽高比
     */
    public void setup(Matrix m, Rect imageRect, RectF cropRect, boolean circle, boolean maintainAspectRatio) {
        // Copies are stored, so later changes to the caller's objects do not move the frame.
        mMatrix = new Matrix(m);
        mImageRect = new Rect(imageRect);
        mCropRect = new RectF(cropRect);
        mCircle = circle;
        // A circle always keeps its starting ratio, and draw uses only its width for the radius.
        mMaintainAspectRatio = circle || maintainAspectRatio;
        // Guards against division by zero; a 300x150 frame gives 2.0, and a zero-height frame
        // gives 1.
        mInitialAspectRatio = cropRect.height() == 0 ? 1f : cropRect.width() / cropRect.height();

        // Both paints get the same dim gray, so focus changes only the outline color.
        mFocusPaint.setARGB(125, 50, 50, 50);
        mNoFocusPaint.setARGB(125, 50, 50, 50);
        mOutlinePaint.setStrokeWidth(3f);
        mOutlinePaint.setStyle(Paint.Style.STROKE);
        mOutlinePaint.setAntiAlias(true);
    }

    public void setFocus(boolean focus) {
        mIsFocused = focus;
    }

    /** 图片矩阵变化后调用 */
    public void setMatrix(Matrix m) {
        mMatrix = new Matrix(m);
    }

    /**
     * 裁剪框在视图中的位置
     */
    public Rect getDrawRect() {
        RectF r = new RectF(mCropRect);
        mMatrix.mapRect(r);
        return new Rect(Math.round(r.left), Math.round(r.top), Math.round(r.right), Math.round(r.bottom));
    }

    /**
     * 裁剪框在图片中的位置（像素）
     */
    public Rect getCropRect() {
        return new Rect((int) mCropRect.left, (int) mCropRect.top, (int) mCropRect.right, (int) mCropRect.bottom);
    }

    public void draw(Canvas canvas) {
        Rect drawRect = getDrawRect();
        canvas.save();
        Path path = new Path();
        if (mCircle) {
            path.addCircle(drawRect.exactCenterX(), drawRect.exactCenterY(), drawRect.width() / 2f, Path.Direction.CW);
        } else {
            path.addRect(new RectF(drawRect), Path.Direction.CW);
        }
        mOutlinePaint.setColor(mIsFocused ? Color.WHITE : Color.GRAY);
        // Clipping out the frame's path and then filling the whole view darkens everything outside
        // the frame. restore removes the clip before the outline is drawn. Canvas.clipOutPath
        // needs API level 26 or later.
        Rect viewRect = new Rect();
        mContext.getDrawingRect(viewRect);
        // 裁剪框以外部分加暗
        canvas.clipOutPath(path);
        canvas.drawRect(viewRect, mIsFocused ? mFocusPaint : mNoFocusPaint);
        canvas.restore();
        canvas.drawPath(path, mOutlinePaint);
    }

    /**
     * 视图坐标(x, y)落在裁剪框的哪一部分
     */
    public int getHit(float x, float y) {
        Rect r = getDrawRect();
        int retval = GROW_NONE;
        // Example with a frame at (100,100)-(300,200): point (105,150) gives LEFT = 1, (105,105)
        // gives LEFT | TOP = 5, and (200,150) gives MOVE. A frame narrower than 40 view pixels can
        // report both left and right at once.
        boolean verticalCheck = (y >= r.top - HYSTERESIS) && (y < r.bottom + HYSTERESIS);
        boolean horizCheck = (x >= r.left - HYSTERESIS) && (x < r.right + HYSTERESIS);
        if ((Math.abs(r.left - x) < HYSTERESIS) && verticalCheck) {
            retval |= GROW_LEFT_EDGE;
        }
        if ((Math.abs(r.right - x) < HYSTERESIS) && verticalCheck) {
            retval |= GROW_RIGHT_EDGE;
        }
        if ((Math.abs(r.top - y) < HYSTERESIS) && horizCheck) {
            retval |= GROW_TOP_EDGE;
        }
        if ((Math.abs(r.bottom - y) < HYSTERESIS) && horizCheck) {
            retval |= GROW_BOTTOM_EDGE;
        }
        // MOVE is chosen only when no edge matched, so touches near an edge resize rather than
        // move.
        if (retval == GROW_NONE && r.contains((int) x, (int) y)) {
            retval = MOVE;
        }
        return retval;
    }

    /**
     * 按触摸移动量(视图坐标)移动或调整裁剪框
     */
    public void handleMotion(int edge, float dx, float dy) {
        Rect r = getDrawRect();
        // A zero-size drawn frame would divide by zero in the scale factors below.
        if (edge == GROW_NONE || r.width() == 0 || r.height() == 0) {
            return;
        }
        // 视图移动量换算为图片像素
        float xDelta = dx * (mCropRect.width() / r.width());
        float yDelta = dy * (mCropRect.height() / r.height());
        if (edge == MOVE) {
            moveBy(xDelta, yDelta);
            return;
        }
        RectF r2 = new RectF(mCropRect);
        if ((edge & GROW_LEFT_EDGE) != 0) {
            // Example: with right at 300, a left edge dragged to 310 is held at min(310, 300 - 25)
            // = 275, keeping MIN_SIZE.
            r2.left = Math.min(r2.left + xDelta, r2.right - MIN_SIZE);
        }
        if ((edge & GROW_RIGHT_EDGE) != 0) {
            r2.right = Math.max(r2.right + xDelta, r2.left + MIN_SIZE);
        }
        if ((edge & GROW_TOP_EDGE) != 0) {
            r2.top = Math.min(r2.top + yDelta, r2.bottom - MIN_SIZE);
        }
        if ((edge & GROW_BOTTOM_EDGE) != 0) {
            r2.bottom = Math.max(r2.bottom + yDelta, r2.top + MIN_SIZE);
        }
        // When only top or bottom moved, the width follows the height; otherwise the height
        // follows the width. With ratio 2, a width of 200 gives a height of 100.
        if (mMaintainAspectRatio) {
            if ((edge & (GROW_LEFT_EDGE | GROW_RIGHT_EDGE)) == 0) {
                r2.right = r2.left + r2.height() * mInitialAspectRatio;
            } else {
                r2.bottom = r2.top + r2.width() / mInitialAspectRatio;
            }
        }
        // Trims the frame to the image bounds. RectF.intersect leaves r2 unchanged when there is
        // no overlap.
        r2.intersect(mImageRect.left, mImageRect.top, mImageRect.right, mImageRect.bottom);
        mCropRect.set(r2);
        // Asks the owning view to redraw with the new frame.
        mContext.invalidate();
    }

    /**
     * Shifts the frame, then pushes it back inside the image. For example, with the image at
     * 0..800, a left edge at -30 is moved by +30. If the frame is larger than the image, it ends
     * up aligned to the right and bottom edges.
     */
    private void moveBy(float dx, float dy) {
        mCropRect.offset(dx, dy);
        // 移回图片范围内
        mCropRect.offset(Math.max(0, mImageRect.left - mCropRect.left), Math.max(0, mImageRect.top - mCropRect.top));
        mCropRect.offset(Math.min(0, mImageRect.right - mCropRect.right), Math.min(0, mImageRect.bottom - mCropRect.bottom));
        mContext.invalidate();
    }
}
