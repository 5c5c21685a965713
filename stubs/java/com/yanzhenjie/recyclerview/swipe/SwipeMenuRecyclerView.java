// Stand-in for the SwipeRecyclerView library (com.yanzhenjie.recyclerview.swipe), whose version here the
// registry does not serve: a RecyclerView whose rows offer their menu items on a long press.
package com.yanzhenjie.recyclerview.swipe;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.zalmevel.platform.bean.Watermark;

/**
 * A RecyclerView whose rows have menus (made by the SwipeMenuCreator): a long press on a row
 * offers the row's menu items; the chosen one goes to the SwipeMenuItemClickListener. It also
 * draws the server's watermark text over the list where asked.
 */
public class SwipeMenuRecyclerView extends RecyclerView {
    private SwipeMenuCreator creator;
    private SwipeMenuItemClickListener itemClickListener;
    private String watermark;
    private boolean waterShowBottom;
    private final Paint waterPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final GestureDetector detector;

    public SwipeMenuRecyclerView(Context context) {
        this(context, null);
    }

    public SwipeMenuRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        waterPaint.setColor(Color.argb(40, 0, 0, 0));
        waterPaint.setTextSize(14 * getResources().getDisplayMetrics().scaledDensity);
        detector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public void onLongPress(MotionEvent e) {
                View child = findChildViewUnder(e.getX(), e.getY());
                if (child != null) {
                    showMenu(getChildAdapterPosition(child));
                }
            }
        });
    }

    public void setSwipeMenuCreator(SwipeMenuCreator creator) {
        this.creator = creator;
    }

    public void setSwipeMenuItemClickListener(SwipeMenuItemClickListener listener) {
        this.itemClickListener = listener;
    }

    private void showMenu(final int adapterPosition) {
        if (creator == null || adapterPosition == NO_POSITION || getAdapter() == null) {
            return;
        }
        SwipeMenu left = new SwipeMenu();
        SwipeMenu right = new SwipeMenu();
        creator.onCreateMenu(left, right, getAdapter().getItemViewType(adapterPosition));
        final int count = right.items.size();
        if (count == 0) {
            return;
        }
        String[] labels = new String[count];
        for (int i = 0; i < count; i++) {
            labels[i] = String.valueOf(i + 1);
        }
        new AlertDialog.Builder(getContext()).setItems(labels, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (itemClickListener != null) {
                    itemClickListener.onItemClick(new SwipeMenuBridge(adapterPosition, which, dialog));
                }
            }
        }).show();
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent e) {
        detector.onTouchEvent(e);
        return super.onInterceptTouchEvent(e);
    }

    /** Draws the watermark (its text, else nothing) when the flag says so. */
    public void setWarterMart(Watermark data, boolean show) {
        watermark = show && data != null && data.content != null && data.content.length() > 0 ? data.content : null;
        invalidate();
    }

    /** Whether the watermark also covers the empty part under the rows. */
    public void isWaterShowBottom(boolean showBottom) {
        this.waterShowBottom = showBottom;
        invalidate();
    }

    @Override
    public void onDraw(Canvas c) {
        super.onDraw(c);
        if (watermark == null) {
            return;
        }
        int bottom = waterShowBottom || getChildCount() == 0 ? getHeight() : getChildAt(getChildCount() - 1).getBottom();
        float step = waterPaint.getTextSize() * 6;
        for (float y = step; y < bottom; y += step) {
            for (float x = 0; x < getWidth(); x += waterPaint.measureText(watermark) + step) {
                c.drawText(watermark, x, y, waterPaint);
            }
        }
    }
}
