/*
 * Callback asking the listener to load more items.
 */
package com.zalmevel.teams.imkit.listener;

public interface LoadMoreListener {
    void onLoadMore();
}
