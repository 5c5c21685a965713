package com.elnovex.enote.draft.function.selection.style;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import com.elnovex.enote.draft.R;

/**
 * This is special color selector.<br>
 * It just let user select the color you defined.
 */
public class ColorSelector extends LinearLayout implements View.OnClickListener {

    /**
     * Shows one color swatch. One button reports the current color, and the other opens a picker
     * that starts at that color.
     */
    private OnColorSelectedListener mColorSelectedListener;
    private ImageButton mColorButton, mColorChoose;
    private int mColor;

    public ColorSelector(Context context, AttributeSet attrs) {
        super(context, attrs);

        LayoutInflater.from(context).inflate(R.layout.color_selector, this);

        mColorButton = (ImageButton) findViewById(R.id.color_selector_button);
        mColorChoose = (ImageButton) findViewById(R.id.color_selector_choose);

        mColorButton.setOnClickListener(this);
        mColorChoose.setOnClickListener(this);

    }

    public void setColor(int color) {
        this.mColor = color;

        // Only the swatch is updated here; the listener is not called.
        findViewById(R.id.color_selector_show).setBackgroundColor(mColor);
    }

    public void setOnColorSelectedListener(OnColorSelectedListener l) {
        this.mColorSelectedListener = l;
    }

    public void onClick(View v) {

        int id = v.getId();

        if (id == R.id.color_selector_button) {

            if (mColorSelectedListener != null) {
                // Tapping the swatch reports the current, unchanged color. Nothing happens without
                // a listener.
                mColorSelectedListener.onColorSelectd(mColor);
            }

        } else if (id == R.id.color_selector_choose) {

            final ColorPickerPopup colorPickerPopup = new ColorPickerPopup(mContext, this, mColor);
            colorPickerPopup.setOnColorChangedListener(new ColorPickerPopup.ColorChangedListener() {

                public void colorChanged(int color) {

                    // The listener gets the new color before the swatch changes. The popup closes
                    // after each pick, so one opening gives at most one color.
                    if (mColorSelectedListener != null) {
                        mColorSelectedListener.onColorSelectd(color);
                    }
                    ColorSelector.this.setColor(color);
                    colorPickerPopup.dismiss();
                }
            });
            colorPickerPopup.show();
        }
    }

    /**
     * Listener which will be trigger when selected color has changed. Such as user clicked on the color show
     * or selected a new color by color picker.
     */
    public interface OnColorSelectedListener {
        /**
         * This method will called back when the selected color is changed.
         * @param color The selected color.
         */
        public void onColorSelectd(int color);
    }
}
