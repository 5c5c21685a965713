package com.elnovex.enote.draft.widget.symbolkey;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import com.elnovex.enote.draft.input.SymbolAdapter;
import com.elnovex.enote.draft.widget.TableView;
import com.elnovex.pennable.content.ink.Strokes;

/**
 * A symbol keyboard: the keys of one key table. A text key commits its text, a function key (one
 * with a code) reports its code.
 */
public class SymbolInputView extends FrameLayout implements TableView.OnItemClickListener {

	public interface SymbolKeyClickListener {
		void commitText(String text, Strokes[] strokes);

		void functionKeyClicked(int functionId);
	}

	private final TableView mTableView;
	private SymbolKeyClickListener mListener;
	private KeyTable mKeyTable;
	private boolean mShifted;

	public SymbolInputView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mTableView = new TableView(context, null);
		mTableView.setOnItemClickListener(this);
		addView(mTableView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
	}

	public void setSymbolKeyClickListener(SymbolKeyClickListener listener) {
		mListener = listener;
	}

	/** Sets the width the keyboard lays its keys out in. */
	public void initializeContext(int width) {
		setMinimumWidth(width);
	}

	/** Whether the keyboard already shows that table with that shift state. */
	public boolean isEqualCurrentMode(boolean shifted, int tableCode) {
		return mKeyTable != null && mShifted == shifted && mKeyTable.getTableCode() == tableCode;
	}

	public void setShifted(boolean shifted) {
		mShifted = shifted;
	}

	/** Shows the keys of the table; with reset the old keys are dropped first. */
	public void inflateInputView(boolean reset, KeyTable keyTable) {
		if (keyTable == null) {
			return;
		}
		if (reset || mKeyTable != keyTable) {
			mKeyTable = keyTable;
			mTableView.setAdapter(new SymbolAdapter(keyTable, getContext()));
		}
	}

	@Override
	public void onItemClick(int row, int col, View view, TableView tableView) {
		if (mListener == null) {
			return;
		}
		KeyTable.KeyItem item = mKeyTable.getRowItem(row).getKeyItem(col);
		if (item.getShiftCode() != 0) {
			mListener.functionKeyClicked(item.getShiftCode());
		} else {
			mListener.commitText(item.getmShiftText(), null);
		}
	}

	@Override
	public void onGesture(String result) {
	}
}
