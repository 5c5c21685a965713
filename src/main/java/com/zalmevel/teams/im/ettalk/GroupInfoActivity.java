/*
 * Hosts the group-info fragment with the toolbar hidden and acts as its behaviour listener.
 * onCreate commits a GroupInfoFragment into fragment_layout and registers this activity on it, so
 * the fragment's callbacks land here. Clicks on the member list and on chat history open the
 * matching TalriLia screens for the group id. A long press on the avatar asks the fragment to set
 * a fixed local file path as the new group avatar. The remaining callbacks have empty bodies, and
 * onGroupNameClick returns false.
 */
package com.zalmevel.teams.im.ettalk;

import android.net.Uri;
import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.FragmentManager;

import com.zalmevel.teams.domain.ChatTarget;
import com.zalmevel.teams.domain.GroupInfo;
import com.zalmevel.teams.domain.GroupMember;
import com.zalmevel.teams.imkit.TalriLia;
import com.zalmevel.teams.imkit.fragment.GroupInfoFragment;
import com.zalmevel.teams.imkit.listener.GroupInfoBehaviorListener;
import com.zalmevel.teams.imkit.provider.Provider;
import com.zalmevel.teams.imlib.module.User;

import java.util.List;

public class GroupInfoActivity extends ToolbarActivity implements GroupInfoBehaviorListener {
    private GroupInfoFragment fragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        barLayout.setVisibility(View.GONE);
        FragmentManager fragmentManager = getSupportFragmentManager();
        fragment = new GroupInfoFragment();
        fragmentManager.beginTransaction().replace(R.id.fragment_layout, fragment).commit();
        fragment.registerBehaviorListener(this);
    }

    @Override
    public boolean onGroupAvatarLongClick(View v, Uri avatarUrl, GroupInfo info) {
        fragment.modifyGroupAvatar("/sdcard/download/La.jpg");
        return true;
    }

    @Override
    public void onAddGroupMemberClick(View v, GroupInfo groupInfo, Provider<List<User>> provider) {

    }

    @Override
    public void onGroupAvatarClick(View v, Uri avatarUrl, GroupInfo info) {

    }

    @Override
    public boolean onGroupNameClick(View v, String groupId) {
        return false;
    }

    @Override
    public void onGroupMemberClick(View v, GroupMember groupMember) {

    }

    @Override
    public void onGroupMembersClick(View v, String groupId) {
        TalriLia.startGroupMemberList(this, groupId, 0);
    }

    @Override
    public void onChatHistoryClick(View v, String groupId) {
        // getGroupMsgTarget turns the bare group id into a group chat target for the history
        // screen.
        TalriLia.startChatHistory(this, ChatTarget.getGroupMsgTarget(groupId));
    }
}
