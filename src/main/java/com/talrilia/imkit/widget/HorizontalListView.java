package com.talrilia.imkit.widget;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The row of pictures that scrolls sideways in the input panel; the program's horizontal list
 * of the signing library.
 */
public class HorizontalListView extends com.nj.wellsign.young.wellsignsdk.view.HorizontalListView {

    public HorizontalListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
