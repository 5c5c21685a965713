/*
 * Host callback for a page change, given the current and last page numbers.
 */
package com.zalmevel.teams.imkit.listener;

public interface IChatHistoryFragmentHost {
    void onPageFlipped(int current, int last);
}
