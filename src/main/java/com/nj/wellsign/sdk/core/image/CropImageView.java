/*
 * Image view for cropping that draws the picture through an explicit matrix, with an optional
 * HighlightView painted on top. While a frame is set, touch gestures go to it: ACTION_DOWN records
 * which part was hit, each ACTION_MOVE sends the delta since the previous event, and UP or CANCEL
 * ends the gesture. center shifts the matrix and gives the same matrix to the frame, so both stay
 * aligned. setImageBitmapResetBase does not update the frame's matrix.
 */
package com.nj.wellsign.sdk.core.image;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ImageView;

/**
 * 显示待裁剪的图片与其上的裁剪框(HighlightView)，触摸拖动裁剪框
 */
public class CropImageView extends ImageView {

    private Context mContext;
    private HighlightView mHighlight;
    private int mMotionEdge = HighlightView.GROW_NONE;
    private float mLastX;
    private float mLastY;

    public CropImageView(Context context) {
        super(context);
        init(context);
    }

    public CropImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        mContext = context;
        // MATRIX makes the view draw with the matrix given to setImageMatrix, which center and the
        // frame's mapping depend on.
        setScaleType(ScaleType.MATRIX);
    }

    public void setContext(Context context) {
        mContext = context;
    }

    /**
     * 设置裁剪框，null为不显示
     */
    public void setHighlight(HighlightView highlight) {
        mHighlight = highlight;
        invalidate();
    }

    /**
     * 显示新的位图；resetSupp为true时图片矩阵重置
     */
    public void setImageBitmapResetBase(Bitmap bitmap, boolean resetSupp) {
        setImageBitmap(bitmap);
        if (resetSupp) {
            setImageMatrix(new Matrix());
        }
    }

    /**
     * 裁剪框在图片中的位置（像素）；没有裁剪框时为整张图片
     */
    public Rect getCropRect() {
        if (mHighlight != null) {
            return mHighlight.getCropRect();
        }
        Drawable d = getDrawable();
        // An empty Rect when there is no drawable; otherwise the intrinsic size, so an 800x600
        // bitmap gives (0, 0, 800, 600).
        return d == null ? new Rect() : new Rect(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
    }

    /**
     * 图片小于视图时在水平/垂直方向居中
     */
    public void center(boolean horizontal, boolean vertical) {
        Drawable d = getDrawable();
        if (d == null) {
            return;
        }
        // Works on a copy and maps the image bounds into view coordinates to measure the gap on
        // each side.
        Matrix m = new Matrix(getImageMatrix());
        RectF rect = new RectF(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
        m.mapRect(rect);
        float deltaX = 0;
        float deltaY = 0;
        if (horizontal) {
            int viewWidth = getWidth();
            // Example: view width 1000 with the image mapped to 600 wide at left 50 gives deltaX =
            // (1000 - 600) / 2 - 50 = 150, which centers it. A wider image has its left edge
            // pulled to 0 or its right edge pushed to the view edge, so no empty gap remains.
            if (rect.width() < viewWidth) {
                deltaX = (viewWidth - rect.width()) / 2 - rect.left;
            } else if (rect.left > 0) {
                deltaX = -rect.left;
            } else if (rect.right < viewWidth) {
                deltaX = viewWidth - rect.right;
            }
        }
        if (vertical) {
            int viewHeight = getHeight();
            if (rect.height() < viewHeight) {
                deltaY = (viewHeight - rect.height()) / 2 - rect.top;
            } else if (rect.top > 0) {
                deltaY = -rect.top;
            } else if (rect.bottom < viewHeight) {
                deltaY = viewHeight - rect.bottom;
            }
        }
        m.postTranslate(deltaX, deltaY);
        setImageMatrix(m);
        // Keeps the frame's mapping to view coordinates in step with the moved image.
        if (mHighlight != null) {
            mHighlight.setMatrix(m);
        }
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
        // With no frame, ordinary ImageView touch handling applies.
        if (mHighlight == null) {
            return super.onTouchEvent(event);
        }
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                mMotionEdge = mHighlight.getHit(event.getX(), event.getY());
                mLastX = event.getX();
                mLastY = event.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                // mLastX and mLastY are updated after every move, so each call gets an incremental
                // delta. A drag that began with GROW_NONE is ignored by handleMotion.
                mHighlight.handleMotion(mMotionEdge, event.getX() - mLastX, event.getY() - mLastY);
                mLastX = event.getX();
                mLastY = event.getY();
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                mMotionEdge = HighlightView.GROW_NONE;
                break;
            default:
                break;
        }
        // Every event is consumed, so the MOVE and UP events that follow a DOWN keep coming to
        // this view.
        return true;
    }
}
