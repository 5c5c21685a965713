/*
 * Adds a refresh callback to the view-created callback from FragmentListener.
 */
package com.zalmevel.teams.imkit.listener;

public interface ConversationListBehaviorListener extends FragmentListener {
    void onRefresh();
}
