package com.elnovex.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;

/**
 * A one-line text field the user can write into by hand: with handwriting on, an ink layer over
 * the field takes the pen; with it off, the field takes the keyboard.
 */
public class HandwritingTextEditor extends FrameLayout {

	/** The ink layer: draws the strokes being written. */
	public static class InkCanvas extends View {
		private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		private final Path mPath = new Path();

		public InkCanvas(Context context) {
			super(context);
			mPaint.setColor(Color.BLACK);
			mPaint.setStyle(Paint.Style.STROKE);
			mPaint.setStrokeWidth(3f);
		}

		public void setStrokeWidth(float width) {
			mPaint.setStrokeWidth(width);
			invalidate();
		}

		@Override
		public boolean onTouchEvent(MotionEvent event) {
			switch (event.getActionMasked()) {
				case MotionEvent.ACTION_DOWN:
					mPath.moveTo(event.getX(), event.getY());
					break;
				case MotionEvent.ACTION_MOVE:
				case MotionEvent.ACTION_UP:
					mPath.lineTo(event.getX(), event.getY());
					break;
			}
			invalidate();
			return true;
		}

		/** Clears the ink written so far. */
		public void clear() {
			mPath.reset();
			invalidate();
		}

		@Override
		protected void onDraw(Canvas canvas) {
			super.onDraw(canvas);
			canvas.drawPath(mPath, mPaint);
		}
	}

	private final EditText mEditText;
	private final InkCanvas mInkCanvas;

	public HandwritingTextEditor(Context context, AttributeSet attrs) {
		super(context, attrs);
		mEditText = new EditText(context);
		mEditText.setSingleLine(true);
		addView(mEditText, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		mInkCanvas = new InkCanvas(context);
		addView(mInkCanvas, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
	}

	public EditText getEditText() {
		return mEditText;
	}

	public InkCanvas getInkCanvas() {
		return mInkCanvas;
	}

	/** Handwriting on puts the ink layer over the field; off removes it. */
	public void enableHandwriting(boolean enable) {
		mInkCanvas.clear();
		mInkCanvas.setVisibility(enable ? VISIBLE : GONE);
	}

	public void showSoftInput(boolean show) {
		InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
		if (show) {
			imm.showSoftInput(mEditText, 0);
		} else {
			imm.hideSoftInputFromWindow(mEditText.getWindowToken(), 0);
		}
	}
}
