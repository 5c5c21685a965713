/*
 * Cycles its colour through a fixed palette of four on each tap, painting the colour as the
 * button's background and starting on the first entry.
 */
package com.elnovex.enote.draft.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;

/**
 * A button that shows a stroke colour; each tap moves to the next colour of the palette.
 */
public class StrokeColorPickButton extends Button {
	private static final int[] COLORS = { 0xffb81d1d, 0xff000000, 0xff1d4fb8, 0xff1d8a3a };
	private int mColor = COLORS[0];

	public StrokeColorPickButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				int next = 0;
				for (int i = 0; i < COLORS.length; i++) {
					if (COLORS[i] == mColor) {
						// Wraps past the last entry to the first; a colour set from outside that
						// is not in the palette makes the next tap go to the first.
						next = (i + 1) % COLORS.length;
					}
				}
				setColor(COLORS[next]);
			}
		});
		setColor(mColor);
	}

	public int getColor() {
		return mColor;
	}

	public void setColor(int color) {
		mColor = color;
		setBackgroundColor(color);
	}
}
