/*
 * Turns a two-finger spread over a list into a click on the item under the fingers' centre. A
 * scale detector fed from onTouch multiplies the scale factors since the gesture began, and a
 * gesture that ends at 1.25 or more performs an item click there.
 */
package com.lornevan.enote.notepad.ui.gesture;

import android.content.Context;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.widget.AbsSpinner;
import android.widget.AdapterView;

/**
 * Spreading two fingers over an item of a list opens it, as a tap on it would.
 */
public class ScaleInController implements View.OnTouchListener {
	private static final float OPEN_SCALE = 1.25f;
	private final AbsSpinner listView;
	private final ScaleGestureDetector detector;
	/**
	 * Product of the scale factors since onScaleBegin; e.g. steps of 1.1 and 1.15 give 1.265,
	 * which is enough to open the item.
	 */
	private float scale = 1f;

	public ScaleInController(AbsSpinner listView, Context context) {
		this.listView = listView;
		detector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
			@Override
			public boolean onScaleBegin(ScaleGestureDetector d) {
				scale = 1f;
				return true;
			}

			@Override
			public boolean onScale(ScaleGestureDetector d) {
				scale *= d.getScaleFactor();
				return true;
			}

			@Override
			public void onScaleEnd(ScaleGestureDetector d) {
				if (scale >= OPEN_SCALE) {
					openItemAt(d.getFocusX(), d.getFocusY());
				}
			}
		});
	}

	private void openItemAt(float x, float y) {
		int position = listView.pointToPosition((int) x, (int) y);
		if (position != AdapterView.INVALID_POSITION) {
			View item = listView.getChildAt(position - listView.getFirstVisiblePosition());
			listView.performItemClick(item, position, listView.getItemIdAtPosition(position));
		}
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		detector.onTouchEvent(event);
		// Touches are consumed only while a scale is in progress, so single-finger taps and
		// scrolls still reach the list.
		return detector.isInProgress();
	}
}
