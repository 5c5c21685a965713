/*
 * Callbacks for a sub-conversation list: item taps with the adapter and position, refresh, and
 * view created.
 */
package com.zalmevel.teams.imkit.listener;

import android.view.View;

import com.chad.library.adapter.base.BaseQuickAdapter;

public interface SubConversationBehaviorListener extends FragmentListener {
    void onSubConversationItemClick(BaseQuickAdapter adapter, View view, int position);

    void onRefresh();
}
