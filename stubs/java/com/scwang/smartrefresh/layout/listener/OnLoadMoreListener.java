// Stand-in for the SmartRefreshLayout library (com.scwang.smartrefresh 1.x): called when the user asks for more content.
package com.scwang.smartrefresh.layout.listener;

import com.scwang.smartrefresh.layout.api.RefreshLayout;

public interface OnLoadMoreListener {
    void onLoadMore(RefreshLayout refreshLayout);
}
