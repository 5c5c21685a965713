// Stand-in for the SmartRefreshLayout library (com.scwang.smartrefresh 1.x): a frame that holds its content and, at the
// bottom, the footer of the default footer creator; load-more is asked for through autoLoadMore() and ended by finishLoadMore().
package com.scwang.smartrefresh.layout;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

import com.scwang.smartrefresh.layout.api.DefaultRefreshFooterCreator;
import com.scwang.smartrefresh.layout.api.RefreshFooter;
import com.scwang.smartrefresh.layout.api.RefreshHeader;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

public class SmartRefreshLayout extends FrameLayout implements RefreshLayout {
    private static DefaultRefreshFooterCreator sFooterCreator;

    private RefreshFooter mFooter;
    private OnLoadMoreListener mLoadMoreListener;
    private boolean mEnableRefresh = true;
    private boolean mEnableLoadMore = false;
    private boolean mLoading;
    private boolean mNoMoreData;

    public SmartRefreshLayout(Context context) {
        this(context, null);
    }

    public SmartRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public static void setDefaultRefreshFooterCreator(DefaultRefreshFooterCreator creator) {
        sFooterCreator = creator;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        if (sFooterCreator != null) {
            mFooter = sFooterCreator.createRefreshFooter(getContext(), this);
            if (mFooter != null && mFooter.getView() != null) {
                mFooter.getView().setVisibility(View.GONE);
                addView(mFooter.getView(), new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT,
                        Gravity.BOTTOM));
            }
        }
    }

    @Override
    public RefreshLayout setEnableRefresh(boolean enabled) {
        mEnableRefresh = enabled;
        return this;
    }

    @Override
    public RefreshLayout setEnableLoadMore(boolean enabled) {
        mEnableLoadMore = enabled;
        return this;
    }

    @Override
    public RefreshLayout setOnLoadMoreListener(OnLoadMoreListener listener) {
        mLoadMoreListener = listener;
        if (listener != null) {
            mEnableLoadMore = true;
        }
        return this;
    }

    /**
     * Calls the listener at once, before this method returns, and only makes the footer visible;
     * the library first animates the footer into view and calls the listener afterwards, and it
     * also starts load-more by itself when the content is pulled up or scrolled to its end, which
     * this stub never does.
     */
    @Override
    public boolean autoLoadMore() {
        if (!mEnableLoadMore || mLoading || mNoMoreData) {
            return false;
        }
        mLoading = true;
        showFooter(true);
        if (mLoadMoreListener != null) {
            mLoadMoreListener.onLoadMore(this);
        }
        return true;
    }

    @Override
    public RefreshLayout finishLoadMore() {
        mLoading = false;
        showFooter(false);
        return this;
    }

    @Override
    public RefreshLayout finishLoadMoreWithNoMoreData() {
        mLoading = false;
        mNoMoreData = true;
        showFooter(false);
        return this;
    }

    private void showFooter(boolean loading) {
        if (mFooter != null) {
            mFooter.onLoading(loading, mNoMoreData);
            mFooter.getView().setVisibility(loading || mNoMoreData ? View.VISIBLE : View.GONE);
        }
    }

    // Pull to refresh: with a header set, pulling the content down (when it is at its top) by more
    // than the header's trigger distance calls the refresh listener; finishRefresh() ends it.
    private RefreshHeader mHeader;
    private OnRefreshListener mRefreshListener;
    private boolean mRefreshing;
    private float mDownY;
    private boolean mPulling;

    public SmartRefreshLayout setRefreshHeader(RefreshHeader header) {
        if (mHeader != null) {
            removeView(mHeader.getView());
        }
        mHeader = header;
        if (header != null && header.getView() != null) {
            header.getView().setVisibility(View.GONE);
            addView(header.getView(), new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT,
                    Gravity.TOP));
        }
        return this;
    }

    public SmartRefreshLayout setOnRefreshListener(OnRefreshListener listener) {
        mRefreshListener = listener;
        return this;
    }

    public boolean isRefreshing() {
        return mRefreshing;
    }

    public SmartRefreshLayout finishRefresh() {
        mRefreshing = false;
        movePulled(0);
        if (mHeader != null) {
            mHeader.onRefreshing(false);
        }
        return this;
    }

    private View content() {
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if ((mHeader == null || child != mHeader.getView()) && (mFooter == null || child != mFooter.getView())) {
                return child;
            }
        }
        return null;
    }

    private void movePulled(int offset) {
        View content = content();
        if (content != null) {
            content.setTranslationY(offset);
        }
        if (mHeader != null) {
            mHeader.getView().setVisibility(offset > 0 || mRefreshing ? View.VISIBLE : View.GONE);
            mHeader.onPulling(offset);
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (!mEnableRefresh || mHeader == null || mRefreshing) {
            return super.onInterceptTouchEvent(ev);
        }
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            mDownY = ev.getY();
            mPulling = false;
        } else if (ev.getActionMasked() == MotionEvent.ACTION_MOVE) {
            View content = content();
            boolean atTop = content == null || !content.canScrollVertically(-1);
            if (atTop && ev.getY() - mDownY > ViewConfiguration.get(getContext()).getScaledTouchSlop()) {
                mPulling = true;
                return true;
            }
        }
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (!mPulling) {
            return super.onTouchEvent(ev);
        }
        int offset = (int) Math.max(0, (ev.getY() - mDownY) / 2);
        // The trigger distance is a fixed 60 dp here, unlike the library, where it follows the
        // header's height; with density 2 it is 120 px, so the finger must travel 240 px.
        int trigger = (int) (60 * getResources().getDisplayMetrics().density);
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_MOVE:
                movePulled(offset);
                break;
            case MotionEvent.ACTION_UP:
                mPulling = false;
                if (offset >= trigger) {
                    mRefreshing = true;
                    movePulled(trigger);
                    mHeader.onRefreshing(true);
                    if (mRefreshListener != null) {
                        mRefreshListener.onRefresh(this);
                    }
                } else {
                    movePulled(0);
                }
                break;
            case MotionEvent.ACTION_CANCEL:
                mPulling = false;
                movePulled(0);
                break;
            default:
                break;
        }
        return true;
    }
}
