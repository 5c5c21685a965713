/*
 * Shows a symbol keyboard in a popup window and sends each committed symbol, with any strokes, to
 * the input listener. The constructor inflates the layout, sets a fixed size and loads the table
 * for code 5. setCurrentSymbolInput can then switch to the table for code 12. Each table is built
 * from XML once and cached. Callers place the popup with show and move it with update.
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
import com.elnovex.enote.draft.widget.symbolkey.KeyTable;
import com.elnovex.enote.draft.widget.symbolkey.SymbolInputView;
import com.elnovex.pennable.content.ink.Strokes;

public class SymbolInputWindow extends PopupWindow {

    /**
     * Passed to setWidth and setHeight unchanged, so the window is sized in raw pixels.
     */
    private static final int WINDOW_HEIGHT = 197;
    private static final int WINDOW_WIDTH = 666;

    private HandInputView.InputResultListener mInputResultListener;

    private KeyTable mKeyTable_Symbols_pinyin;
    private KeyTable mKeyTable_Symbols_pinyin_second;

    private SymbolInputView mSymbolInputView;

    private Context mContext;

    /**
     * Function keys are ignored; only committed text reaches the listener.
     */
    private SymbolInputView.SymbolKeyClickListener mSymbolKeyClickListener = new SymbolInputView.SymbolKeyClickListener() {
        @Override
        public void functionKeyClicked(int functionKey) {
        }

        @Override
        public void commitText(String text, Strokes[] strokses) {
            if (mInputResultListener != null) {
                mInputResultListener.inputTextResult(text, strokses);
            }
        }
    };

    public SymbolInputWindow(Context context) {
        super(context);
        mContext = context;

        setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        View contentView = LayoutInflater.from(context).inflate(
                R.layout.enote_symbol_window, null, false);

        setContentView(contentView);
        setWidth(WINDOW_WIDTH);
        setHeight(WINDOW_HEIGHT);
        // Keeps the soft keyboard hidden while the popup is up, and outside touches are delivered
        // to the popup.
        setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        setOutsideTouchable(true);

        mSymbolInputView = (SymbolInputView) contentView
                .findViewById(R.id.symbol_input_view);
        mSymbolInputView.setSymbolKeyClickListener(mSymbolKeyClickListener);
        mSymbolInputView.initializeContext(650);
        setCurrentSymbolInput(5);
    }

    /**
     * Skips the rebuild when the view already shows this code unshifted. Otherwise it clears shift
     * and inflates the chosen table.
     */
    public void setCurrentSymbolInput(int currentSymbolCode) {
        if (!mSymbolInputView.isEqualCurrentMode(false, currentSymbolCode)) {
            KeyTable keyTable = null;
            mSymbolInputView.setShifted(false);

            keyTable = getKeyTable(currentSymbolCode);
            mSymbolInputView.inflateInputView(true, keyTable);
        }
    }

    /**
     * Codes 5 and 12 each build a KeyTable from their own XML on first request and reuse it
     * afterwards. Any other code returns null.
     */
    private KeyTable getKeyTable(int currentSymbol) {
        KeyTable keyTable = null;

        switch (currentSymbol) {
        case 5:
            if (mKeyTable_Symbols_pinyin == null) {
                mKeyTable_Symbols_pinyin = new KeyTable(3);
                mKeyTable_Symbols_pinyin.inflateFromXML(
                        mContext.getResources(),
                        R.xml.free_method_symbols_pinyin);
            }

            keyTable = mKeyTable_Symbols_pinyin;
            break;

        case 12:
            if (mKeyTable_Symbols_pinyin_second == null) {
                mKeyTable_Symbols_pinyin_second = new KeyTable(3);
                mKeyTable_Symbols_pinyin_second.inflateFromXML(
                        mContext.getResources(), R.xml.symbols_pinyin_second);
            }

            keyTable = mKeyTable_Symbols_pinyin_second;
            break;

        default:
            break;
        }

        return keyTable;
    }

    public void setInputResultListener(HandInputView.InputResultListener listener) {
        mInputResultListener = listener;
    }

    /**
     * Ignores the anchor and passes -1 for width and height, which PopupWindow treats as keeping
     * the current size, so only the position changes.
     */
    @Override
    public void update(View anchor, int xOff, int yOff) {
        super.update(xOff, yOff, -1, -1);
    }

    /**
     * With left and top gravity, the offsets count from the top-left corner of the anchor's
     * window.
     */
    public void show(View anchor, int xOff, int yOff) {

        showAtLocation(anchor, Gravity.LEFT | Gravity.TOP, xOff, yOff);
    }

}
