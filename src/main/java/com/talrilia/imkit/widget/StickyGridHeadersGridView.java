package com.talrilia.imkit.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;
import android.widget.GridView;
import android.widget.ListAdapter;

/**
 * A grid whose adapter groups its items in sections (StickyGridHeadersSimpleAdapter): the header
 * of the section at the top of the grid stays drawn over the top edge while the grid scrolls.
 * Item positions are the adapter's own.
 */
public class StickyGridHeadersGridView extends GridView {
    private View header;
    private long headerId = Long.MIN_VALUE;

    public StickyGridHeadersGridView(Context context) {
        super(context);
    }

    public StickyGridHeadersGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        header = null;
        headerId = Long.MIN_VALUE;
        super.setAdapter(adapter);
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        ListAdapter adapter = getAdapter();
        if (!(adapter instanceof StickyGridHeadersSimpleAdapter) || getChildCount() == 0) {
            return;
        }
        StickyGridHeadersSimpleAdapter sections = (StickyGridHeadersSimpleAdapter) adapter;
        int position = getFirstVisiblePosition();
        long id = sections.getHeaderId(position);
        if (header == null || id != headerId) {
            header = sections.getHeaderView(position, header, this);
            headerId = id;
        }
        int width = getWidth() - getPaddingLeft() - getPaddingRight();
        header.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
        header.layout(0, 0, header.getMeasuredWidth(), header.getMeasuredHeight());
        int save = canvas.save();
        canvas.translate(getPaddingLeft(), getPaddingTop());
        header.draw(canvas);
        canvas.restoreToCount(save);
    }
}
