// Stand-in for FlycoRoundView (com.flyco.roundview), which the registry does not serve: keeps the
// background colour, stroke colour and corner radius of a rounded view and draws them as its
// background. Only the members this program calls.
package com.flyco.roundview;

import android.graphics.drawable.GradientDrawable;
import android.view.View;

public class RoundViewDelegate {
    private final View view;
    private final GradientDrawable background = new GradientDrawable();
    private int strokeWidth;

    public RoundViewDelegate(View view) {
        this.view = view;
        float density = view.getResources().getDisplayMetrics().density;
        background.setCornerRadius(4 * density);
        strokeWidth = Math.max(1, (int) density);
        view.setBackground(background);
    }

    public void setBackgroundColor(int color) {
        background.setColor(color);
        view.invalidate();
    }

    public void setStrokeColor(int color) {
        background.setStroke(strokeWidth, color);
        view.invalidate();
    }

    public void setCornerRadius(int radiusPx) {
        background.setCornerRadius(radiusPx);
        view.invalidate();
    }
}
