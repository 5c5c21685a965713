/*
 * Item decoration that reserves a strip after every row and paints the divider drawable into it.
 * The strip sits below each row in a vertical list and to its right in any other orientation. The
 * constructor fixes the strip's thickness once. getItemOffsets makes room for the strip and onDraw
 * fills it, so both always agree on dividerHeight.
 */
package com.talrilia.imkit;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.view.View;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

/**
 * A divider between the rows of a list: the drawable drawableId, as high (or wide, for a
 * horizontal list) as the drawable, or one pixel where it has no size, leaving inset pixels free
 * at its start (the rows' avatar column).
 */
public class RecycleViewDivider extends RecyclerView.ItemDecoration {
    private final Drawable divider;
    private final int dividerHeight;
    private final int inset;
    private final int orientation;

    public RecycleViewDivider(Context context, int orientation, int drawableId, int inset) {
        this.orientation = orientation;
        this.divider = ContextCompat.getDrawable(context, drawableId);
        // Thickness is the drawable's intrinsic height for VERTICAL and its width otherwise. A
        // missing drawable, or one with no intrinsic size (-1), is clamped to 1 px on the next
        // line.
        int size = divider == null ? 0 : orientation == LinearLayoutManager.VERTICAL
                ? divider.getIntrinsicHeight() : divider.getIntrinsicWidth();
        this.dividerHeight = Math.max(1, size);
        this.inset = inset;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        if (orientation == LinearLayoutManager.VERTICAL) {
            outRect.set(0, 0, 0, dividerHeight);
        } else {
            outRect.set(0, 0, dividerHeight, 0);
        }
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        // Without a drawable, getItemOffsets still reserves the 1 px gaps, but they stay
        // unpainted.
        if (divider == null) return;
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            if (orientation == LinearLayoutManager.VERTICAL) {
                int top = child.getBottom();
                // The inset moves only the start edge. With inset 72 and left padding 16, the line
                // starts at x=88 and runs to the width minus the right padding.
                divider.setBounds(parent.getPaddingLeft() + inset, top, parent.getWidth() - parent.getPaddingRight(), top + dividerHeight);
            } else {
                int left = child.getRight();
                // Same layout turned sideways: the inset pushes the top edge down, and the strip
                // sits just right of each child.
                divider.setBounds(left, parent.getPaddingTop() + inset, left + dividerHeight, parent.getHeight() - parent.getPaddingBottom());
            }
            divider.draw(c);
        }
    }
}
