package com.zalmevel.platform.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.AbsListView;
import android.widget.TextView;

import weaver.fw.com.weaverlibrary.R;

/**
 * A RefreshableListView that also loads the next page when scrolled to its end, while
 * setHasNext says there is one: a footer shows "loading" until loadMoreCompleted (or a refresh
 * completes). An exception thrown by the loader goes to the OnLoadMoreDataListenerException.
 */
public class PullRefreshAndBottomLoadListView extends RefreshableListView implements AbsListView.OnScrollListener {

    public interface OnLoadMoreListener {
        void loadMore();
    }

    public interface OnLoadMoreDataListenerException {
        void moreDataException(Exception e);
    }

    private OnLoadMoreListener onLoadMoreListener;
    private OnLoadMoreDataListenerException loadMoreDataListenerException;
    private final TextView footerView;
    private boolean hasNext;
    private boolean loadingMore;

    public PullRefreshAndBottomLoadListView(Context context) {
        this(context, null);
    }

    public PullRefreshAndBottomLoadListView(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.listViewStyle);
    }

    public PullRefreshAndBottomLoadListView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        footerView = new TextView(context);
        footerView.setGravity(Gravity.CENTER);
        int padding = (int) (12 * context.getResources().getDisplayMetrics().density);
        footerView.setPadding(0, padding, 0, padding);
        footerView.setText(R.string.platform_loading);
        footerView.setVisibility(GONE);
        addFooterView(footerView, null, false);
        setOnScrollListener(this);
    }

    public void setOnLoadMoreListener(OnLoadMoreListener onLoadMoreListener) {
        this.onLoadMoreListener = onLoadMoreListener;
    }

    public void setLoadMoreDataListenerException(OnLoadMoreDataListenerException listener) {
        this.loadMoreDataListenerException = listener;
    }

    /** Whether there is a next page to load at the end. */
    public void setHasNext(boolean hasNext) {
        this.hasNext = hasNext;
        if (!hasNext) {
            loadMoreCompleted();
        }
    }

    public boolean isHasNext() {
        return hasNext;
    }

    /** Hides the loading footer; the next scroll to the end may load again. */
    public void loadMoreCompleted() {
        loadingMore = false;
        footerView.setVisibility(GONE);
    }

    /** Hides the loading footer; a text, when given, says why nothing more came. */
    public void loadMoreCompleted(String text) {
        loadMoreCompleted();
        if (!android.text.TextUtils.isEmpty(text)) {
            android.widget.Toast.makeText(getContext(), text, android.widget.Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onRefreshComplete() {
        super.onRefreshComplete();
        loadMoreCompleted();
    }

    private void loadMore() {
        if (loadingMore || !hasNext || isRefreshing() || onLoadMoreListener == null) {
            return;
        }
        loadingMore = true;
        footerView.setVisibility(VISIBLE);
        try {
            onLoadMoreListener.loadMore();
        } catch (Exception e) {
            loadMoreCompleted();
            if (loadMoreDataListenerException != null) {
                loadMoreDataListenerException.moreDataException(e);
            }
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        int items = totalItemCount - getHeaderViewsCount() - getFooterViewsCount();
        if (items > 0 && firstVisibleItem + visibleItemCount >= totalItemCount) {
            loadMore();
        }
    }
}
