// Stand-in for the SmartCropper library (me.pqpo.smartcropperlib): an image view holding four crop points (top left,
// top right, bottom right, bottom left, in bitmap pixels) whose crop() straightens that quadrilateral into a bitmap.
package me.pqpo.smartcropperlib.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Point;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * Unlike SmartCropper's view, which draws a dimming mask, guide lines and corner points that the
 * user drags by touch, this stub has no onDraw or touch handling and draws only the image. The
 * mask alpha, drag limit and guide-line settings are therefore stored and have no effect.
 */
public class CropImageView extends ImageView {
    private Bitmap mBitmap;
    private Point[] mCropPoints;
    private int mMaskAlpha = 86;
    private boolean mDragLimit = true;
    private boolean mShowGuideLine = true;

    public CropImageView(Context context) {
        this(context, null);
    }

    public CropImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CropImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setScaleType(ScaleType.FIT_CENTER);
    }

    @Override
    public void setImageBitmap(Bitmap bm) {
        mBitmap = bm;
        mCropPoints = null;
        super.setImageBitmap(bm);
    }

    public Bitmap getBitmap() {
        return mBitmap;
    }

    public void setMaskAlpha(int alpha) {
        mMaskAlpha = Math.max(0, Math.min(255, alpha));
        invalidate();
    }

    public void setDragLimit(boolean dragLimit) {
        mDragLimit = dragLimit;
    }

    public void setShowGuideLine(boolean showGuideLine) {
        mShowGuideLine = showGuideLine;
        invalidate();
    }

    public void setCropPoints(Point[] cropPoints) {
        mCropPoints = cropPoints;
        invalidate();
    }

    public Point[] getCropPoints() {
        return mCropPoints;
    }

    /** The given points when there are four of them, else the corners of the whole bitmap. */
    public Point[] useDefaultPoint(Point[] points) {
        if (points != null && points.length == 4) {
            return points;
        }
        if (mBitmap == null) {
            return null;
        }
        int w = mBitmap.getWidth() - 1;
        int h = mBitmap.getHeight() - 1;
        return new Point[]{new Point(0, 0), new Point(w, 0), new Point(w, h), new Point(0, h)};
    }

    /** The quadrilateral of the crop points mapped onto an upright rectangle. */
    public Bitmap crop() {
        if (mBitmap == null) {
            return null;
        }
        Point[] p = useDefaultPoint(mCropPoints);
        for (Point point : p) {
            if (point.x < 0 || point.y < 0 || point.x >= mBitmap.getWidth() || point.y >= mBitmap.getHeight()) {
                return mBitmap;
            }
        }
        int width = (int) Math.max(distance(p[0], p[1]), distance(p[3], p[2]));
        int height = (int) Math.max(distance(p[0], p[3]), distance(p[1], p[2]));
        if (width <= 0 || height <= 0) {
            return mBitmap;
        }
        float[] src = {p[0].x, p[0].y, p[1].x, p[1].y, p[2].x, p[2].y, p[3].x, p[3].y};
        float[] dst = {0, 0, width, 0, width, height, 0, height};
        Matrix matrix = new Matrix();
        matrix.setPolyToPoly(src, 0, dst, 0, 4);
        Bitmap out = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        new Canvas(out).drawBitmap(mBitmap, matrix, null);
        return out;
    }

    private static double distance(Point a, Point b) {
        return Math.hypot(a.x - b.x, a.y - b.y);
    }
}
