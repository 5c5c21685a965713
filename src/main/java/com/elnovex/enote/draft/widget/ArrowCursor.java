package com.elnovex.enote.draft.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

/**
 * The small arrow on top of the input window that points at the place being written to.
 */
public class ArrowCursor extends View {
	private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private int mArrowX;

	public ArrowCursor(Context context, AttributeSet attrs) {
		super(context, attrs);
		mPaint.setColor(Color.DKGRAY);
	}

	/** Moves the arrow to x, in the window's coordinates. */
	public void updateArrowPostion(int x) {
		mArrowX = x;
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		int h = getHeight();
		int x = Math.max(h, Math.min(mArrowX, getWidth() - h));
		Path path = new Path();
		path.moveTo(x - h, h);
		path.lineTo(x, 0);
		path.lineTo(x + h, h);
		path.close();
		canvas.drawPath(path, mPaint);
	}
}
