// Stand-in for the SmartRefreshLayout library (com.scwang.smartrefresh 1.x): a footer shown while more content loads.
package com.scwang.smartrefresh.layout.api;

import android.view.View;

public interface RefreshFooter {
    View getView();

    /** Shows whether more is loading (true) or loading has ended (false). */
    void onLoading(boolean loading, boolean noMoreData);
}
