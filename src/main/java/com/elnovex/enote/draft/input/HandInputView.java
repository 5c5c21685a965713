/*
 * Collects each touch stroke as flat x, y pairs in mCurrent, turns it into a float array in
 * mStrokes when the pen lifts, and schedules finishCharacter after a 600 ms pause. A new touch
 * within the pause cancels that, so strokes written close together form one character.
 * finishCharacter moves the strokes into a one-by-one Strokes array for the callback and clears
 * the area. onDraw paints the guide square, the finished strokes and the stroke in progress, with
 * the colour and width of the PennableLayout's drawing attributes.
 */
package com.elnovex.enote.draft.input;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.elnovex.pennable.PennableLayout;
import com.elnovex.pennable.content.ink.DrawingAttributes;
import com.elnovex.pennable.content.ink.Strokes;

import java.util.ArrayList;
import java.util.List;

/**
 * The area the user writes in. The strokes of one character are drawn as they come; a pause after
 * the pen lifts hands them to recognition and clears the area.
 */
public class HandInputView extends View {

	public interface RecognizeCallback {
		void onCompleteRecognize(List<String> candidates, Strokes[][] strokes);

		void onTemporaryRecognize(List<String> candidates, Strokes[][] strokes);
	}

	public interface InputResultListener {
		void inputTextResult(String text, Strokes[] strokes);

		void inputControlResult(int key, int repeatCount);

		void inputButtonClicked(int viewId);
	}

	/**
	 * Milliseconds the pen must stay up before the strokes are handed on.
	 */
	private static final int RECOGNIZE_DELAY = 600;

	private RecognizeCallback mRecognizeCallback;
	private final Strokes mStrokes = new Strokes();
	/**
	 * x and y alternate: even indices hold x, odd ones y.
	 */
	private final List<Float> mCurrent = new ArrayList<Float>();
	private final Paint mInkPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final PennableLayout mPennableLayout = new PennableLayout(new DrawingAttributes(Color.BLACK, 4f));
	private final Paint mIndicatorPaint = new Paint();
	private int mIndicatorX;
	private int mIndicatorY;
	private int mIndicatorSize;

	private final Runnable mRecognizeRunnable = new Runnable() {
		@Override
		public void run() {
			finishCharacter();
		}
	};

	public HandInputView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mInkPaint.setStyle(Paint.Style.STROKE);
		mIndicatorPaint.setColor(Color.LTGRAY);
		mIndicatorPaint.setStyle(Paint.Style.STROKE);
	}

	/** The ink side of the view: the colour and width strokes are drawn with. */
	public PennableLayout getPennableLayout() {
		return mPennableLayout;
	}

	public void setRecognizeCallback(RecognizeCallback callback) {
		mRecognizeCallback = callback;
	}

	/** Places the square guide of the given size whose top left corner is at x, y. */
	public void setPositionAndScaleIndicator(int x, int y, int size) {
		mIndicatorX = x;
		mIndicatorY = y;
		mIndicatorSize = size;
		invalidate();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getActionMasked()) {
			case MotionEvent.ACTION_DOWN:
				// A pending hand-over is cancelled so this stroke joins the same character.
				removeCallbacks(mRecognizeRunnable);
				mCurrent.clear();
				addPoint(event);
				break;
			case MotionEvent.ACTION_MOVE:
				addPoint(event);
				break;
			case MotionEvent.ACTION_UP:
				addPoint(event);
				float[] points = new float[mCurrent.size()];
				for (int i = 0; i < points.length; i++) {
					points[i] = mCurrent.get(i);
				}
				mStrokes.add(points);
				mCurrent.clear();
				postDelayed(mRecognizeRunnable, RECOGNIZE_DELAY);
				break;
			case MotionEvent.ACTION_CANCEL:
				// A cancelled stroke is dropped, and since its down removed the pending hand-over,
				// strokes already finished wait for a later up.
				mCurrent.clear();
				break;
		}
		invalidate();
		return true;
	}

	private void addPoint(MotionEvent event) {
		mCurrent.add(event.getX());
		mCurrent.add(event.getY());
	}

	/**
	 * Hands the written character to recognition. No handwriting recognizer is part of this
	 * program, so it gives no candidates and the callback receives an empty list.
	 */
	private void finishCharacter() {
		// With no finished strokes, as after a cancelled touch, nothing is sent.
		if (mStrokes.size() == 0) {
			return;
		}
		// The strokes go into a new Strokes so the container cleared next is not the one the
		// callback receives.
		Strokes[][] strokes = new Strokes[][] { { copyOf(mStrokes) } };
		mStrokes.clear();
		invalidate();
		if (mRecognizeCallback != null) {
			mRecognizeCallback.onCompleteRecognize(new ArrayList<String>(), strokes);
		}
	}

	private static Strokes copyOf(Strokes strokes) {
		Strokes copy = new Strokes();
		for (int i = 0; i < strokes.size(); i++) {
			copy.add(strokes.get(i));
		}
		return copy;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// Paint is reread from the drawing attributes on each draw, so changes to them show on the
		// next frame.
		mInkPaint.setColor(mPennableLayout.getDrawingAttributes().getColor());
		mInkPaint.setStrokeWidth(mPennableLayout.getDrawingAttributes().getWidth());
		if (mIndicatorSize > 0) {
			canvas.drawRect(mIndicatorX, mIndicatorY, mIndicatorX + mIndicatorSize,
					mIndicatorY + mIndicatorSize, mIndicatorPaint);
		}
		for (int i = 0; i < mStrokes.size(); i++) {
			drawPoints(canvas, mStrokes.get(i));
		}
		float[] current = new float[mCurrent.size()];
		for (int i = 0; i < current.length; i++) {
			current[i] = mCurrent.get(i);
		}
		drawPoints(canvas, current);
	}

	private void drawPoints(Canvas canvas, float[] points) {
		// Fewer than one x, y pair draws nothing; a trailing odd value is skipped by the loop's i
		// + 1 bound.
		if (points.length < 2) {
			return;
		}
		Path path = new Path();
		path.moveTo(points[0], points[1]);
		for (int i = 2; i + 1 < points.length; i += 2) {
			path.lineTo(points[i], points[i + 1]);
		}
		canvas.drawPath(path, mInkPaint);
	}
}
