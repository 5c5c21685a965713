package com.talrilia.imkit.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.AbsListView;
import android.widget.ListView;

/**
 * A list that asks for more rows when it is scrolled to its start or its end (as its mode says);
 * it asks once until onRefreshComplete says the rows came.
 */
public class AutoRefreshListView extends ListView {

    public enum Mode {
        START, END, BOTH
    }

    public interface OnRefreshListener {
        void onRefreshFromStart();

        void onRefreshFromEnd();
    }

    private Mode mode = Mode.START;
    private OnRefreshListener listener;
    private boolean refreshing;
    private boolean fromStart;

    public AutoRefreshListView(Context context) {
        this(context, null);
    }

    public AutoRefreshListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        super.setOnScrollListener(new OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                if (refreshing || listener == null || totalItemCount == 0) {
                    return;
                }
                if (mode != Mode.START && firstVisibleItem + visibleItemCount >= totalItemCount) {
                    refreshing = true;
                    listener.onRefreshFromEnd();
                } else if (mode != Mode.END && firstVisibleItem == 0 && view.getChildCount() > 0 && view.getChildAt(0).getTop() >= 0) {
                    refreshing = true;
                    fromStart = true;
                    listener.onRefreshFromStart();
                }
            }
        });
    }

    public void setMode(Mode mode) {
        this.mode = mode;
    }

    public Mode getMode() {
        return mode;
    }

    public void setOnRefreshListener(OnRefreshListener listener) {
        this.listener = listener;
    }

    public boolean isRefreshing() {
        return refreshing;
    }

    /**
     * The rows asked for came: count rows were added (at the start they keep the rows on screen
     * where they were); the list asks again when it is scrolled to its edge once more.
     */
    public void onRefreshComplete(int count, int visibleCount, boolean scrollToEnd) {
        refreshing = false;
        boolean atStart = fromStart;
        fromStart = false;
        if (count > 0 && (mode == Mode.START || (mode == Mode.BOTH && atStart))) {
            setSelection(count);
        } else if (scrollToEnd && getAdapter() != null) {
            setSelection(getAdapter().getCount() - 1);
        }
    }
}
