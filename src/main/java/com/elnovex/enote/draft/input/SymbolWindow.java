/*
 * A simpler symbol popup that lays out one fixed key table in a TableView grid and sends the
 * tapped key's text to the input listener. At construction it loads the same XML table that
 * SymbolInputWindow uses for code 5, and its size is scaled by screen density.
 */
package com.elnovex.enote.draft.input;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.PopupWindow;

import com.elnovex.enote.draft.R;
import com.elnovex.enote.draft.widget.TableView;
import com.elnovex.enote.draft.widget.symbolkey.KeyTable;

public class SymbolWindow extends PopupWindow implements TableView.OnItemClickListener {

    private static final int WINDOW_HEIGHT = 197;
    private static final int WINDOW_WIDTH = 666;

    private Context mContext;
    private KeyTable mKeyTable;
    private HandInputView.InputResultListener mInputResultListener;

    public SymbolWindow(Context context) {
        super(context);
        mContext = context;
        setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        View contentView = LayoutInflater.from(context).inflate(R.layout.edraff_symbol_window, null, false);
        setContentView(contentView);
        // The base size is in dp. At density 2.0 the window becomes 1332 by 394 pixels, and the
        // cast drops any fraction.
        final float density = mContext.getResources().getDisplayMetrics().density;
        setWidth((int) (WINDOW_WIDTH * density));
        setHeight((int) (WINDOW_HEIGHT * density));
        setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        setOutsideTouchable(true);

        mKeyTable = new KeyTable(3);
        mKeyTable.inflateFromXML(mContext.getResources(), R.xml.free_method_symbols_pinyin);

        TableView tableView = (TableView) contentView.findViewById(R.id.tbvSymbol);
        tableView.setAdapter(new SymbolAdapter(mKeyTable, mContext));
        tableView.setOnItemClickListener(this);
    }

    public void setInputResultListener(HandInputView.InputResultListener listener) {
        mInputResultListener = listener;
    }

    @Override
    public void onItemClick(int collum, int row, View view, TableView tableView) {
        if (mInputResultListener != null) {
            mInputResultListener.inputTextResult(mKeyTable.getRowItem(collum).getKeyItem(row).getmShiftText(), null);
        }
    }

    /**
     * Placed the same way as SymbolInputWindow, by offsets from the top-left corner.
     */
    public void show(View anchor, int xOff, int yOff) {
        showAtLocation(anchor, Gravity.LEFT | Gravity.TOP, xOff, yOff);
    }

}
