/*
 * Page transformer for a ViewPager that turns the horizontal swipe into a vertical one: the final
 * translations undo the sideways slide and shift each page by its position times its height. Pages
 * at positions 0 to 1 fade as position grows, and pages between -1 and 0 shrink, never below
 * MIN_SCALE, and fade. Pages more than one page away get alpha 0.
 */
package com.nj.wellsign.young.wellsignsdk.transforms;

import androidx.viewpager.widget.ViewPager;
import android.view.View;

public class ZoomOutTransformer implements ViewPager.PageTransformer {

    private static final float MIN_SCALE = 0.9f;

    @Override
    public void transformPage(View view, float position) {
        float alpha = 0;
        int pageWidth = view.getWidth();
        int pageHeight = view.getHeight();
        if (0 <= position && position <= 1) {
            alpha = 1 - position;
        } else if (-1 < position && position < 0) {
            // For example, position -0.05 gives scale 0.95 and alpha 0.95, while position -0.5
            // hits the 0.9 floor with alpha 0.5.
            float scaleFactor = Math.max(MIN_SCALE, 1 - Math.abs(position));
            float vertMargin = pageHeight * (1 - scaleFactor) / 2;
            float horzMargin = pageWidth * (1 - scaleFactor) / 2;
            if (position < 0) {
                view.setTranslationX(horzMargin - vertMargin / 2);
            } else {
                view.setTranslationX(-horzMargin + vertMargin / 2);
            }
            view.setScaleX(scaleFactor);
            view.setScaleY(scaleFactor);
            alpha = position + 1;
        }
        view.setAlpha(alpha);
        // Cancel the default horizontal slide and move the page vertically instead
        view.setTranslationX(-position * view.getWidth());
        view.setTranslationY(position * view.getHeight());
    }
}
