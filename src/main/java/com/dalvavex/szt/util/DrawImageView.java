/*
 * Draws a green, 4-pixel, anti-aliased outline of the rectangle given to setCenterRect on top of
 * the image the view shows.
 */
package com.dalvavex.szt.util;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.widget.ImageView;

/** The camera overlay that draws the frame the face has to be placed in. */
public class DrawImageView extends ImageView {
	private final Paint mPaint = new Paint();
	/**
	 * Held by reference, so later changes to the same Rect appear only at the next redraw. While
	 * it is null, only the image is drawn.
	 */
	private Rect mCenterRect;

	public DrawImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mPaint.setAntiAlias(true);
		mPaint.setColor(Color.GREEN);
		mPaint.setStyle(Paint.Style.STROKE);
		mPaint.setStrokeWidth(4f);
	}

	public void setCenterRect(Rect rect) {
		mCenterRect = rect;
		// postInvalidate only schedules a redraw, so this may be called off the UI thread.
		postInvalidate();
	}

	public Rect getCenterRect() {
		return mCenterRect;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// The image is drawn first so the outline lies over it.
		super.onDraw(canvas);
		if (mCenterRect != null) {
			canvas.drawRect(mCenterRect, mPaint);
		}
	}
}
