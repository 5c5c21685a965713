package com.talrilia.imkit.widget;

import android.content.Context;
import android.util.AttributeSet;

/**
 * A pager of pictures that keeps no page but the shown one and its neighbours.
 */
public class NoPreLoadViewPager extends HackyViewPager {

    public NoPreLoadViewPager(Context context) {
        super(context);
        setOffscreenPageLimit(1);
    }

    public NoPreLoadViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOffscreenPageLimit(1);
    }
}
