package com.talrilia.imkit.widget;

import android.content.Context;
import android.util.AttributeSet;

/**
 * A name's letters on a coloured round background, where a collected item's sender has no
 * portrait.
 */
public class RaduisTextView extends RoundText {

    public RaduisTextView(Context context) {
        super(context);
    }

    public RaduisTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setBackgroungColor(String color) {
        setBackgroundColor(color);
    }
}
