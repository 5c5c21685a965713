/*
 * Shows its text turned a quarter turn clockwise by measuring with the sides swapped and rotating
 * the canvas before drawing the text layout.
 */
package com.drabetec.view;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.widget.TextView;

/** A text turned by 90 degrees, read along the ID card held across the screen. */
public class VerticalTextView extends TextView {
	public VerticalTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Measures as an ordinary horizontal text with width and height exchanged, then exchanges
		// the measured sides back.
		super.onMeasure(heightMeasureSpec, widthMeasureSpec);
		setMeasuredDimension(getMeasuredHeight(), getMeasuredWidth());
	}

	@Override
	protected void onDraw(Canvas canvas) {
		canvas.save();
		// Shifting by the width before rotating 90 degrees keeps the rotated text inside the view.
		// The padding shift then stands in for the offsets that TextView's own drawing would
		// apply.
		canvas.translate(getWidth(), 0);
		canvas.rotate(90);
		canvas.translate(getCompoundPaddingLeft(), getExtendedPaddingTop());
		getLayout().draw(canvas);
		canvas.restore();
	}
}
