/*
 * Shows a group's member list by setting the toolbar title to "群组成员" (group members) and
 * committing a GroupMemberListFragment into fragment_layout.
 */
package com.zalmevel.teams.im.ettalk;

import android.os.Bundle;

import androidx.fragment.app.FragmentManager;

import com.zalmevel.teams.imkit.fragment.GroupMemberListFragment;

public class GroupMemberListActivity extends ToolbarActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        toolbar.setTitle("群组成员");
        FragmentManager fragmentManager = getSupportFragmentManager();
        GroupMemberListFragment groupMemberListFragment = new GroupMemberListFragment();
        // replace runs on every onCreate, including recreation, so a fragment restored from saved
        // state gives way to a fresh one.
        fragmentManager.beginTransaction().replace(R.id.fragment_layout, groupMemberListFragment).commit();

    }
}
