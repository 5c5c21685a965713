/*
 * Callbacks for a group-info screen: taps on the group name, a member, the member list, chat
 * history and add-member, plus avatar click and long click.
 */
package com.zalmevel.teams.imkit.listener;

import android.net.Uri;
import android.view.View;

import com.zalmevel.teams.domain.GroupInfo;
import com.zalmevel.teams.domain.GroupMember;
import com.zalmevel.teams.imkit.provider.Provider;
import com.zalmevel.teams.imlib.module.User;

import java.util.List;

public interface GroupInfoBehaviorListener {
    /**
     * Returns a boolean, as onGroupAvatarLongClick does; the other callbacks return nothing.
     */
    boolean onGroupNameClick(View view, String groupId);

    void onGroupMemberClick(View view, GroupMember groupMember);

    void onGroupAvatarClick(View view, Uri imageUri, GroupInfo groupInfo);

    boolean onGroupAvatarLongClick(View view, Uri imageUri, GroupInfo groupInfo);

    void onGroupMembersClick(View view, String groupId);

    /**
     * Also gets a Provider of User lists for the invite.
     */
    void onAddGroupMemberClick(View view, GroupInfo groupInfo, Provider<List<User>> inviteProvider);

    void onChatHistoryClick(View view, String groupId);
}
