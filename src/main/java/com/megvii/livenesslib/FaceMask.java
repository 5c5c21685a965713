/*
 * Outlines the latest detected face as a green rectangle with a 4 px stroke over the preview.
 * setFaceInfo copies the face position, which is treated as fractions of the view's size, and
 * schedules a redraw; postInvalidate makes this callable from any thread. A null frame or a frame
 * without a face clears the outline.
 */
package com.megvii.livenesslib;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.megvii.livenessdetection.DetectionFrame;

/** Draws the frame of the face found over the camera preview (mirrored for the front camera). */
public class FaceMask extends View {
	private final Paint mPaint = new Paint();
	private RectF mFaceRect;
	private boolean mIsFrontal = true;

	public FaceMask(Context context, AttributeSet attrs) {
		super(context, attrs);
		mPaint.setColor(Color.GREEN);
		mPaint.setStyle(Paint.Style.STROKE);
		mPaint.setStrokeWidth(4f);
	}

	public void setFrontal(boolean isFrontal) {
		mIsFrontal = isFrontal;
	}

	public void setFaceInfo(DetectionFrame frame) {
		mFaceRect = frame == null || frame.getFaceInfo() == null ? null : new RectF(frame.getFaceInfo().position);
		postInvalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (mFaceRect == null) {
			return;
		}
		// The frontal view is mirrored horizontally: a face spanning 0.1 to 0.4 is drawn from 0.6
		// to 0.9 of the width.
		float left = mIsFrontal ? 1f - mFaceRect.right : mFaceRect.left;
		float right = mIsFrontal ? 1f - mFaceRect.left : mFaceRect.right;
		canvas.drawRect(left * getWidth(), mFaceRect.top * getHeight(), right * getWidth(),
				mFaceRect.bottom * getHeight(), mPaint);
	}
}
