package com.talrilia.imkit.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.viewpager.widget.ViewPager;

/**
 * The pager of the voice input's modes: after initHeader the page in the middle is shown at full
 * size and the pages beside it smaller, growing as they are swiped to the middle.
 */
public class ZoomHeaderViewPager extends ViewPager {
    private static final float MIN_SCALE = 0.85f;

    public ZoomHeaderViewPager(Context context) {
        super(context);
    }

    public ZoomHeaderViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void initHeader() {
        setPageTransformer(false, new PageTransformer() {
            @Override
            public void transformPage(View page, float position) {
                float scale = Math.max(MIN_SCALE, 1 - Math.abs(position) * (1 - MIN_SCALE));
                page.setScaleX(scale);
                page.setScaleY(scale);
            }
        });
    }
}
