/*
 * Feeds a TableView from a KeyTable. The table's rows become the grid's rows, each row's key count
 * gives its cells, and each cell is a new centred text view showing the key's text.
 */
package com.elnovex.enote.draft.input;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import com.elnovex.enote.draft.widget.TableView;
import com.elnovex.enote.draft.widget.symbolkey.KeyTable;

/**
 * Shows the keys of a key table as the cells of a table view.
 */
public class SymbolAdapter implements TableView.Adapter {
	private final KeyTable mKeyTable;
	private final Context mContext;

	public SymbolAdapter(KeyTable keyTable, Context context) {
		mKeyTable = keyTable;
		mContext = context;
	}

	@Override
	public int getRowCount() {
		return mKeyTable.getRowCount();
	}

	@Override
	public int getColumnCount(int row) {
		// Rows may hold different numbers of keys, so the count is asked for each row.
		return mKeyTable.getRowItem(row).getKeyCount();
	}

	@Override
	public View getView(int row, int column, TableView parent) {
		// A fresh view on each call; TableView asks once per cell when its adapter is set.
		TextView cell = new TextView(mContext);
		cell.setGravity(Gravity.CENTER);
		cell.setTextSize(20);
		cell.setPadding(4, 12, 4, 12);
		cell.setText(mKeyTable.getRowItem(row).getKeyItem(column).getmShiftText());
		return cell;
	}
}
