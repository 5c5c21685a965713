/*
 * Callbacks for a tap on a search result's avatar or on the result item itself.
 */
package com.zalmevel.teams.imkit.listener;

import com.zalmevel.teams.domain.UISearchSessionItem;

public interface SearchImBehavior {
    void onAvatarClick(UISearchSessionItem item);
    void onResultItemClick(UISearchSessionItem item);
}
