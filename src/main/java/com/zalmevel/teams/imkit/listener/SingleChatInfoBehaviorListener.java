/*
 * Callbacks for a one-to-one chat info screen: a base-info tap, an add-participant tap with a
 * Provider of users to invite, successful group creation, and the inherited view-created event.
 */
package com.zalmevel.teams.imkit.listener;

import android.view.View;

import com.zalmevel.teams.domain.GroupInfo;
import com.zalmevel.teams.domain.UserInfo;
import com.zalmevel.teams.imkit.provider.Provider;
import com.zalmevel.teams.imlib.module.User;

import java.util.List;

public interface SingleChatInfoBehaviorListener extends FragmentListener {
    void onBaseInfoClick(UserInfo userInfo);

    void onAddChatTargetClick(View view, Provider<List<? extends User>> inviteProvider);

    void onGroupCreateSuccess(GroupInfo groupInfo);
}
