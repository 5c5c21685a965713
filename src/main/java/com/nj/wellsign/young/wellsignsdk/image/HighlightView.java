/*
 * Crop frame kept in bitmap pixels, with the view's image matrix used to turn touch moves into
 * bitmap distances and to draw the frame on screen. CropImageView calls setMatrix after
 * re-centring, moveBy while dragging and draw from onDraw. The frame is held inside the image
 * rectangle set in setup.
 */
package com.nj.wellsign.young.wellsignsdk.image;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;

/**
 * The crop frame of a CropImageView: a rectangle in bitmap pixels, kept inside the image, drawn
 * through the view's image matrix.
 */
public class HighlightView {
    private final CropImageView mView;
    private final Paint mPaint = new Paint();
    private Matrix mMatrix = new Matrix();
    private Rect mImageRect = new Rect();
    private RectF mCropRect = new RectF();
    private boolean mFocus;

    public HighlightView(CropImageView view) {
        mView = view;
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setStrokeWidth(3);
        mPaint.setColor(Color.WHITE);
        mPaint.setAntiAlias(true);
    }

    public void setup(Matrix matrix, Rect imageRect, RectF cropRect, boolean circle, boolean maintainAspectRatio) {
        // Copies are taken so that later changes to the caller's objects don't move the frame.
        mMatrix = new Matrix(matrix);
        mImageRect = new Rect(imageRect);
        mCropRect = new RectF(cropRect);
    }

    void setMatrix(Matrix matrix) {
        mMatrix = new Matrix(matrix);
    }

    public void setFocus(boolean focus) {
        mFocus = focus;
        mView.invalidate();
    }

    /** Moves the frame by a distance given in view pixels, keeping it on the image. */
    void moveBy(float dx, float dy) {
        float[] scale = new float[9];
        mMatrix.getValues(scale);
        // A zero scale would divide by zero, so a scale of 1 is used instead.
        float sx = scale[Matrix.MSCALE_X] == 0 ? 1 : scale[Matrix.MSCALE_X];
        float sy = scale[Matrix.MSCALE_Y] == 0 ? 1 : scale[Matrix.MSCALE_Y];
        mCropRect.offset(dx / sx, dy / sy);
        // The frame is first pushed right or down if it sticks out left or at the top, then pulled
        // back left or up if it sticks out right or at the bottom. If the frame is wider than the
        // image, the second step wins and its right edge meets the image's. Example: image 0–100,
        // frame 80–120 dragged 30 view pixels at scale 2 becomes 95–135, the first step adds 0,
        // and the second moves it by −35 to 60–100.
        mCropRect.offset(Math.max(0, mImageRect.left - mCropRect.left), Math.max(0, mImageRect.top - mCropRect.top));
        mCropRect.offset(Math.min(0, mImageRect.right - mCropRect.right), Math.min(0, mImageRect.bottom - mCropRect.bottom));
    }

    Rect getCropRect() {
        // The int casts cut off fractions, so a frame at 10.7 starts at pixel 10.
        return new Rect((int) mCropRect.left, (int) mCropRect.top, (int) mCropRect.right, (int) mCropRect.bottom);
    }

    void draw(Canvas canvas) {
        RectF onScreen = new RectF(mCropRect);
        mMatrix.mapRect(onScreen);
        // The frame is white while focused and grey otherwise.
        mPaint.setColor(mFocus ? Color.WHITE : Color.GRAY);
        canvas.drawRect(onScreen, mPaint);
    }
}
