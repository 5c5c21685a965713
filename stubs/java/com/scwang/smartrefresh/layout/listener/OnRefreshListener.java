// Stand-in for the SmartRefreshLayout library (com.scwang.smartrefresh 1.x): called when the user pulls the content down far enough to refresh it.
package com.scwang.smartrefresh.layout.listener;

import com.scwang.smartrefresh.layout.api.RefreshLayout;

public interface OnRefreshListener {
    void onRefresh(RefreshLayout refreshLayout);
}
