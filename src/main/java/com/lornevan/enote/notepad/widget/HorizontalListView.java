package com.lornevan.enote.notepad.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Gallery;

/**
 * A row of items that scrolls sideways and keeps one item, the current one, in its middle.
 */
@SuppressWarnings("deprecation")
public class HorizontalListView extends Gallery {

	public interface OnItemPositionChanged {
		void itemPositionChanged(AdapterView<?> adapterView, View view, int position);
	}

	public HorizontalListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setOnItemPositionChanged(final OnItemPositionChanged listener) {
		setOnItemSelectedListener(new OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				listener.itemPositionChanged(parent, view, position);
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});
	}

	/** Makes the item at position the current one. */
	public void jumpTo(int position) {
		setSelection(position);
	}

	public int getCurrentPosition() {
		return getSelectedItemPosition();
	}
}
