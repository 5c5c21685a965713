/*
 * Host for a system-message list that filters by a start and end time, optionally also by type.
 */
package com.zalmevel.teams.imkit.listener;

public interface ISysMsgListHost extends IFragmentHost {
    void filterSysMsg(long startTime, long endTime);

    void filterSysMsg(long startTime, long endTime, int type);
}
