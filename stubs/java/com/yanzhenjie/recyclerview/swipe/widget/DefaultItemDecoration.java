// Stand-in for the SwipeRecyclerView library (com.yanzhenjie.recyclerview.swipe), whose version here the
// registry does not serve: a RecyclerView whose rows offer their menu items on a long press.
package com.yanzhenjie.recyclerview.swipe.widget;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/** A one-pixel line of a colour under each row. */
public class DefaultItemDecoration extends RecyclerView.ItemDecoration {
    private final Paint paint = new Paint();

    public DefaultItemDecoration(int color) {
        paint.setColor(color);
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        outRect.set(0, 0, 0, 1);
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            c.drawRect(child.getLeft(), child.getBottom(), child.getRight(), child.getBottom() + 1, paint);
        }
    }
}
