/*
 * Shows three buttons as a tab bar for stroke, contrast and text modes, with exactly one marked
 * selected at a time. A click stores the new type, refreshes the selected states and tells the
 * registered listener. setTabSelected changes the selection from code without notifying the
 * listener.
 */
package com.elnovex.enote.draft.enote;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;

import com.elnovex.enote.draft.R;
import com.elnovex.enote.draft.util.DraftOnClickListener;

public class EnoteTabView extends FrameLayout {

    public static final int TAB_STROKE = 0;
    public static final int TAB_CONTRAST = 1;
    public static final int TAB_TEXT = 2;

    /**
     * Starts at 0 (TAB_STROKE), but no button is marked until setTabSelected or a click calls
     * updateChecked.
     */
    private int mSelectedType;
    private Button mRadioStroke;
    private Button mRadioText;
    private Button mRadioContract;

    private OnTabSelectedListener mTabSelectedListener;

    /**
     * Each constructor runs init after field initializers, so mOnClickListener already exists when
     * it is attached to the buttons.
     */
    public EnoteTabView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    public EnoteTabView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public EnoteTabView(Context context) {
        super(context);
        init();
    }

    public void setTabSelected(int tabType) {
        mSelectedType = tabType;
        updateChecked();
    }

    private void init() {
        // Inflating with a null parent drops the layout root's own layout parameters; addView then
        // gives it FrameLayout defaults.
        View view = LayoutInflater.from(getContext()).inflate(R.layout.enote_tab_select, null);
        addView(view);

        mRadioStroke = (Button) view.findViewById(R.id.stroke_mode);
        mRadioText = (Button) view.findViewById(R.id.text_mode);
        mRadioContract = (Button) view.findViewById(R.id.contract_mode);

        mRadioStroke.setOnClickListener(mOnClickListener);
        mRadioText.setOnClickListener(mOnClickListener);
        mRadioContract.setOnClickListener(mOnClickListener);
    }

    /**
     * A type other than the three constants leaves every button's selected state as it was.
     */
    private void updateChecked() {
        if (mSelectedType == TAB_STROKE) {
            mRadioStroke.setSelected(true);
            mRadioText.setSelected(false);
            mRadioContract.setSelected(false);
        } else if (mSelectedType == TAB_TEXT) {
            mRadioStroke.setSelected(false);
            mRadioText.setSelected(true);
            mRadioContract.setSelected(false);
        } else if (mSelectedType == TAB_CONTRAST) {
            mRadioStroke.setSelected(false);
            mRadioText.setSelected(false);
            mRadioContract.setSelected(true);
        }
    }

    private DraftOnClickListener mOnClickListener = new DraftOnClickListener() {
        @Override
        public void onNormalClick(View v) {
            int id = v.getId();
            if (id == R.id.text_mode) {
                mSelectedType = TAB_TEXT;
                updateChecked();
                if (mTabSelectedListener != null) {
                    mTabSelectedListener.tabSelected(mSelectedType);
                }
            } else if (id == R.id.stroke_mode) {
                mSelectedType = TAB_STROKE;
                updateChecked();
                if (mTabSelectedListener != null) {
                    mTabSelectedListener.tabSelected(mSelectedType);
                }
            } else if (id == R.id.contract_mode) {
                mSelectedType = TAB_CONTRAST;
                updateChecked();
                if (mTabSelectedListener != null) {
                    mTabSelectedListener.tabSelected(mSelectedType);
                }
            }
        }
    };

    public void setOnTabSelectedListener(OnTabSelectedListener listener) {
        mTabSelectedListener = listener;
    }

    public interface OnTabSelectedListener {

        void tabSelected(int tabType);

    }
}
