package com.talrilia.imkit.widget;

import android.content.Context;
import android.util.AttributeSet;

/**
 * A picture with round corners (the icons of collected items).
 */
public class RaduisImageView extends AsyncImageView {

    public RaduisImageView(Context context) {
        this(context, null);
    }

    public RaduisImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setCornerRadius((int) (6 * context.getResources().getDisplayMetrics().density));
    }
}
