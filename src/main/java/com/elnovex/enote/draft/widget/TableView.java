/*
 * Builds all cells at once when an adapter is set, with a horizontal row for each adapter row
 * inside this vertical layout. Each cell's click is wired to the listener with that cell's own row
 * and column.
 */
package com.elnovex.enote.draft.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

/**
 * A grid of cells, row by row, filled from an adapter; a tap on a cell tells the listener its row
 * and column.
 */
public class TableView extends LinearLayout {

	public interface Adapter {
		int getRowCount();

		int getColumnCount(int row);

		View getView(int row, int column, TableView parent);
	}

	public interface OnItemClickListener {
		void onItemClick(int row, int col, View view, TableView tableView);

		default void onGesture(String result) {
		}
	}

	private OnItemClickListener mListener;

	public TableView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
	}

	public void setAdapter(Adapter adapter) {
		removeAllViews();
		for (int r = 0; r < adapter.getRowCount(); r++) {
			LinearLayout rowView = new LinearLayout(getContext());
			rowView.setOrientation(HORIZONTAL);
			for (int c = 0; c < adapter.getColumnCount(r); c++) {
				// Copied to finals so each click handler keeps its own position.
				final int row = r;
				final int col = c;
				View cell = adapter.getView(r, c, this);
				cell.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						// The listener is read at click time, so it may be set before or after the
						// adapter.
						if (mListener != null) {
							mListener.onItemClick(row, col, v, TableView.this);
						}
					}
				});
				// Zero width with weight 1 shares the row evenly: a row of four cells gives each a
				// quarter, and a row of two gives each half.
				rowView.addView(cell, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
			}
			addView(rowView, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1));
		}
	}

	public void setOnItemClickListener(OnItemClickListener listener) {
		mListener = listener;
	}
}
