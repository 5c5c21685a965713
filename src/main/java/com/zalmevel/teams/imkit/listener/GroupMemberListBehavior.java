/*
 * Callback for a tap on one member in a group-member list.
 */
package com.zalmevel.teams.imkit.listener;

import android.view.View;

import com.zalmevel.teams.domain.GroupMember;

public interface GroupMemberListBehavior {
    void onItemClick(View view, GroupMember groupMember);
}
