/*
 * Builds a popup holding a white horizontal row of colour squares, each 36 dp wide and high, and
 * drops it below the anchor when show is called. A tap on a square passes that square's colour to
 * the listener, if one is set; the popup itself stays open. The square equal to the current colour
 * gets a wider margin than the rest.
 */
package com.elnovex.enote.draft.function.selection.style;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

/**
 * A row of colour swatches under an anchor; the one tapped is the new colour, the current one is
 * framed.
 */
public class ColorPickerPopup extends PopupWindow {
	private static final int[] COLORS = { 0xff000000, 0xffb81d1d, 0xff1d4fb8, 0xff1d8a3a, 0xffe08a00,
			0xff7b1fa2, 0xff757575 };

	public interface ColorChangedListener {
		void colorChanged(int color);
	}

	private final View mAnchor;
	private ColorChangedListener mListener;

	public ColorPickerPopup(Context context, View anchor, int currentColor) {
		super(context);
		mAnchor = anchor;
		LinearLayout row = new LinearLayout(context);
		row.setBackgroundColor(Color.WHITE);
		int size = (int) (36 * context.getResources().getDisplayMetrics().density);
		for (final int color : COLORS) {
			View swatch = new View(context);
			swatch.setBackgroundColor(color);
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(size, size);
			// Colours compare as whole ARGB ints, so a current colour not in the list widens no
			// margin; at density 2, size is 72 px and the margins are 9 against 4.
			int margin = color == currentColor ? size / 8 : size / 16;
			lp.setMargins(margin, margin, margin, margin);
			swatch.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (mListener != null) {
						mListener.colorChanged(color);
					}
				}
			});
			row.addView(swatch, lp);
		}
		setContentView(row);
		setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
		setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		setOutsideTouchable(true);
		setFocusable(true);
		setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
	}

	public void setOnColorChangedListener(ColorChangedListener listener) {
		mListener = listener;
	}

	public void show() {
		showAsDropDown(mAnchor);
	}
}
