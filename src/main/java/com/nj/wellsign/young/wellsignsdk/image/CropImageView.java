package com.nj.wellsign.young.wellsignsdk.image;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ImageView;

/**
 * Shows a bitmap with a crop frame (HighlightView) over it; the frame is dragged by touch and
 * getCropRect gives it in bitmap pixels.
 */
public class CropImageView extends ImageView {
    private Context mContext;
    private Bitmap mBitmap;
    private HighlightView mHighlight;
    private float mLastX;
    private float mLastY;

    public CropImageView(Context context) {
        this(context, null);
    }

    public CropImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        setScaleType(ScaleType.MATRIX);
    }

    public void setContext(Context context) {
        mContext = context;
    }

    /** Shows the bitmap from its top left corner at its own size. */
    public void setImageBitmapResetBase(Bitmap bitmap, boolean resetSupp) {
        mBitmap = bitmap;
        if (resetSupp) {
            setImageMatrix(new Matrix());
        }
        setImageBitmap(bitmap);
    }

    public Bitmap getBitmap() {
        return mBitmap;
    }

    /** Moves the image so that it sits in the middle of the view. */
    public void center(boolean horizontal, boolean vertical) {
        if (mBitmap == null) {
            return;
        }
        Matrix matrix = new Matrix(getImageMatrix());
        RectF rect = new RectF(0, 0, mBitmap.getWidth(), mBitmap.getHeight());
        matrix.mapRect(rect);
        float dx = 0;
        float dy = 0;
        if (horizontal && getWidth() > 0) {
            dx = (getWidth() - rect.width()) / 2 - rect.left;
        }
        if (vertical && getHeight() > 0) {
            dy = (getHeight() - rect.height()) / 2 - rect.top;
        }
        matrix.postTranslate(dx, dy);
        setImageMatrix(matrix);
        if (mHighlight != null) {
            mHighlight.setMatrix(matrix);
        }
    }

    public void setHighlight(HighlightView highlight) {
        mHighlight = highlight;
        invalidate();
    }

    /** The crop frame in bitmap pixels; the whole bitmap when there is no frame. */
    public Rect getCropRect() {
        if (mHighlight == null) {
            return mBitmap == null ? new Rect() : new Rect(0, 0, mBitmap.getWidth(), mBitmap.getHeight());
        }
        return mHighlight.getCropRect();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (mHighlight != null) {
            mHighlight.draw(canvas);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (mHighlight == null) {
            return super.onTouchEvent(event);
        }
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                mLastX = event.getX();
                mLastY = event.getY();
                return true;
            case MotionEvent.ACTION_MOVE:
                mHighlight.moveBy(event.getX() - mLastX, event.getY() - mLastY);
                mLastX = event.getX();
                mLastY = event.getY();
                invalidate();
                return true;
            default:
                return true;
        }
    }
}
