// Stand-in for the SmartRefreshLayout library (com.scwang.smartrefresh 1.x): the header shown above the content while it is pulled down and refreshes.
package com.scwang.smartrefresh.layout.api;

import android.view.View;

public interface RefreshHeader {
    View getView();

    /** The content is pulled down by offset pixels (0 when it is let go or back in place). */
    void onPulling(int offset);

    /** Refreshing starts (true) or has ended (false). */
    void onRefreshing(boolean refreshing);
}
