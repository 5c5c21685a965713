/*
 * Reports the new total unread count whenever it changes.
 */
package com.zalmevel.teams.imkit.listener;

public interface OnUnreadSumChangeListener {
    void onUnreadSumChange(int unreadSum);
}
