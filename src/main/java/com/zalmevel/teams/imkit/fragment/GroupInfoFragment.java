/*
 * Shows and edits the details of one group chat: avatar, name, announcement, member count, a grid
 * of members and switches for member names and do-not-disturb. initFragment reads the group type
 * and id from the Uri and starts four async loads: membership, group info, member list and disturb
 * state. Each load is added to compositeCallbackWrapper, and the results can arrive in any order,
 * so they fill in each other's shared fields (myRoleType, mGroupInfo.roleType, isGroupMember,
 * memberList). A message listener is registered in onViewCreated and removed in onDestroyView; it
 * keeps the grid and the count current as people are invited, kicked or leave. User actions become
 * TalriLiaClient calls and broadcasts that carry the chat target, and several are offered first to
 * an optional GroupInfoBehaviorListener.
 */
package com.zalmevel.teams.imkit.fragment;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.InputType;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.Switch;
import android.widget.TextView;

import androidx.core.view.ViewCompat;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.zalmevel.teams.domain.ChatTarget;
import com.zalmevel.teams.domain.ConversationItem;
import com.zalmevel.teams.domain.GroupInfo;
import com.zalmevel.teams.domain.GroupMember;
import com.zalmevel.teams.imkit.R;
import com.zalmevel.teams.imkit.TalriLia;
import com.zalmevel.teams.imkit.adapter.GroupMemberAdapter;
import com.zalmevel.teams.imkit.listener.GroupInfoBehaviorListener;
import com.zalmevel.teams.imkit.provider.Provider;
import com.zalmevel.teams.imkit.utils.AvatarDisplay;
import com.zalmevel.teams.imkit.widget.FrescoView;
import com.zalmevel.teams.imlib.SharedPreferencesUtil;
import com.zalmevel.teams.imlib.TalriLiaClient;
import com.zalmevel.teams.imlib.callback.Callback;
import com.zalmevel.teams.imlib.callback.OnMessageReceivedListener;
import com.zalmevel.teams.imlib.callback.ResultCallback;
import com.zalmevel.teams.imlib.callback.result.GroupMemberOperationResult;
import com.zalmevel.teams.imlib.module.ErrorMsg;
import com.zalmevel.teams.imlib.module.Group;
import com.zalmevel.teams.imlib.module.User;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class GroupInfoFragment extends UriFragment
        implements View.OnClickListener, CompoundButton.OnCheckedChangeListener,
        BaseQuickAdapter.OnItemChildClickListener, View.OnLongClickListener {

    private FrescoView      avatar;
    private TextView        tvGroupName;
    private TextView        groupPlacard;
    private TextView        groupMember;
    private Switch          switchMemberName;
    private TextView        chatHistory;
    private Switch          switchDisturb;
    private View            clearChatHistory;
    private View            deleteAndExit;
    /**
     * Parsed from the Uri "type" parameter and passed with groupId to most client calls; the value
     * 1 hides both chat history rows.
     */
    private int             groupType;
    private String          groupId;
    private ChatTarget      chatTarget;
    /**
     * The login user's role, found in the member list; it is copied into mGroupInfo and into the
     * adapter.
     */
    private int             myRoleType;
    /**
     * The full member list from the last load, sorted, while the grid shows at most its first
     * seven entries; getMemberList hands out this same list.
     */
    private List<GroupMember> memberList         = new ArrayList<>();
    /**
     * Its data is up to seven members, followed by one null "add member" cell while isGroupMember
     * is true.
     */
    private GroupMemberAdapter groupMemberAdapter = new GroupMemberAdapter();
    /**
     * Stays null until getGroupInfo succeeds, so the handlers check it before use; the count and
     * role fields are changed in place later.
     */
    private GroupInfo          mGroupInfo;
    private OnMessageReceivedListener               mOnMessageReceivedListener;
    private GroupInfoBehaviorListener behaviorListener;
    /**
     * Set only by switchAddButtonVisible, so it always matches the visibility of the
     * delete-and-exit button; grid rebuilds read it to decide whether to append the null cell.
     */
    private        boolean                                          isGroupMember    = false;

    /**
     * The listener is optional. When it is null, avatar, member and history clicks do nothing and
     * grid cell clicks are ignored, but a group name click still opens the built-in rename dialog.
     */
    public void registerBehaviorListener(GroupInfoBehaviorListener listener) {
        this.behaviorListener = listener;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.et_fragment_group_info, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        avatar = (FrescoView) view.findViewById(R.id.et_avatar);
        tvGroupName = (TextView) view.findViewById(R.id.et_tv_group_name);
        groupPlacard = (TextView) view.findViewById(R.id.et_group_placard);
        groupMember = (TextView) view.findViewById(R.id.et_group_member);
        chatHistory = (TextView) view.findViewById(R.id.et_chat_history);
        RecyclerView mRecyclerView = (RecyclerView) view.findViewById(R.id.et_member_list_view);
        // Nested scrolling is turned off for the grid, so it does not scroll on its own inside a
        // nested-scrolling parent.
        ViewCompat.setNestedScrollingEnabled(mRecyclerView, false);
        switchMemberName = (Switch) view.findViewById(R.id.et_switch_show_name);
        switchDisturb = (Switch) view.findViewById(R.id.et_switch_disturb);
        clearChatHistory = view.findViewById(R.id.et_clear_chat_history);
        deleteAndExit = view.findViewById(R.id.et_btn_delete_exit);

        avatar.setOnClickListener(this);
        avatar.setOnLongClickListener(this);
        tvGroupName.setOnClickListener(this);
        groupPlacard.setOnClickListener(this);
        groupMember.setOnClickListener(this);
        chatHistory.setOnClickListener(this);
        switchMemberName.setOnCheckedChangeListener(this);
        switchDisturb.setOnCheckedChangeListener(this);
        clearChatHistory.setOnClickListener(this);
        deleteAndExit.setOnClickListener(this);

        // Four columns, so seven members plus the add cell fill exactly two rows.
        mRecyclerView.setLayoutManager(new GridLayoutManager(mContext, 4));
        groupMemberAdapter.setOnItemChildClickListener(this);
        mRecyclerView.setAdapter(groupMemberAdapter);
        super.onViewCreated(view, savedInstanceState);

        // Each callback acts only when the event's group id equals groupId, so events for other
        // groups are ignored.
        mOnMessageReceivedListener = new OnMessageReceivedListener() {

            @Override
            public void onDisturbConfigChanged(ChatTarget target, boolean isDisturb) {
                if (TextUtils.equals(target.getGroupId(), groupId)) {
                    switchDisturb.setChecked(isDisturb);
                }
            }

            @Override
            public void onPeopleInvited(final Group group, User operator, List<User> invitees) {
                User loginUser = TalriLiaClient.getInstance().getCurrentUserInfo();
                if (TextUtils.equals(groupId, group.getGroup_id())) {
                    if (invitees != null && !invitees.isEmpty()) {
                        onPeopleInOut(invitees, true);
                        // Relies on User equality with the current user; a match means the login
                        // user joined, so the add cell and exit button are shown.
                        if (invitees.contains(loginUser)) {
                            switchAddButtonVisible(true);
                        }
                    }
                }
            }

            @Override
            public void onPeopleBeKickGroup(final Group group, User operator,
                                            List<User> kickedUsers) {
                User loginUser = TalriLiaClient.getInstance().getCurrentUserInfo();
                if (TextUtils.equals(groupId, group.getGroup_id())) {
                    if (kickedUsers != null && !kickedUsers.isEmpty()) {
                        onPeopleInOut(kickedUsers, false);
                        if (kickedUsers.contains(loginUser)) {
                            switchAddButtonVisible(false);
                        }
                    }
                }
            }

            @Override
            public void onPeopleExitGroup(final Group group, User exiter) {
                if (TextUtils.equals(groupId, group.getGroup_id())) {
                    onPeopleInOut(Collections.singletonList(exiter), false);
                    // Unlike the kick handler, this compares uids with the stored login uid rather
                    // than using User equality.
                    if (TextUtils.equals(SharedPreferencesUtil.getLoginUid(), exiter.getUid())) {
                        switchAddButtonVisible(false);
                    }
                }
            }
        };
        TalriLiaClient.registerOnReceiveMessageListener(mOnMessageReceivedListener);
    }

    @Override
    protected void initFragment(Uri uri) {
        if (uri != null) {
            // Integer.parseInt throws NumberFormatException if "type" is absent or not numeric.
            groupType = Integer.parseInt(uri.getQueryParameter("type"));
            groupId = uri.getQueryParameter("group_id");
            chatTarget = ChatTarget.getGroupMsgTarget(groupType, groupId);
            if (groupType == 1) {
                clearChatHistory.setVisibility(View.GONE);
                chatHistory.setVisibility(View.GONE);
            }
            // If this changes the switch state, the listener attached in onViewCreated fires and
            // writes the value back through TalriLia.
            switchMemberName.setChecked(SharedPreferencesUtil.isGroupMemberNameVisible(groupId));
            // The four loads run in parallel. In either order the grid ends with one trailing add
            // cell for members. If membership is known first, a null is added to the empty adapter
            // and the member list rebuild appends its own null. If the list comes first, its
            // rebuild has no null, and switchAddButtonVisible(true) then appends one after the
            // last member.
            isGroupMember();
            getGroupInfo();
            getGroupMemberList();
            getDisturbInfo();
        }
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        if (item.getItemId() == 1) {
            // Menu item id 1 is the kick action. The member is captured now, and its current cell
            // is looked up when the async result arrives.
            final int position = groupMemberAdapter.getContextMenuIndex();
            // The member is read from the adapter's data, so it is one of the seven shown entries,
            // never one beyond them.
            final GroupMember member = groupMemberAdapter.getItem(position);
            this.compositeCallbackWrapper.add(
                    TalriLiaClient.getInstance().
                            kickGroupMember(groupId, Collections.singletonList(member),
                                    new ResultCallback<GroupMemberOperationResult>() {

                                        @Override
                                        public void onSuccess(GroupMemberOperationResult result) {
                                            showMessage(R.string.et_operation_success);
                                            // Removed by equality from both lists; the member
                                            // count label is not changed on this path.
                                            memberList.remove(member);
                                            int index = groupMemberAdapter.getData().indexOf(member);
                                            if (index >= 0) {
                                                groupMemberAdapter.remove(index);
                                            }
                                            sendGroupInfoChangedBroadcast();
                                        }

                                        @Override
                                        public void onError(ErrorMsg errorMsg) {
                                            showMessage(errorMsg.getErrorMsg());
                                        }
                                    }));
        }
        // Returns true for every item id, so every context menu selection is treated as handled.
        return true;
    }

    /**
     * Asks the server whether the login user belongs to the group; the answer only drives
     * switchAddButtonVisible.
     */
    private void isGroupMember() {
        this.compositeCallbackWrapper.add(
                TalriLiaClient.getInstance().
                        isGroupMember(groupId, groupType, new ResultCallback<Boolean>() {

                            @Override
                            public void onSuccess(Boolean data) {
                                switchAddButtonVisible(data);
                            }

                            @Override
                            public void onError(ErrorMsg errorMsg) {
                                showMessage(errorMsg.getErrorMsg());
                            }
                        }));
    }

    /**
     * Keeps at most one trailing null cell. With count 7 and a non-null last item, true appends a
     * null, giving 8 cells. With count 8 and a null last item, true adds nothing and false removes
     * index 7. With count 0, true leaves just the add cell.
     */
    private void switchAddButtonVisible(boolean switchVisible) {
        deleteAndExit.setVisibility(switchVisible ? View.VISIBLE : View.GONE);
        isGroupMember = switchVisible;
        final int count = groupMemberAdapter.getItemCount();
        GroupMember lastData = count > 0 ? groupMemberAdapter.getItem(count - 1) : null;
        if (switchVisible) {
            if (count == 0 || lastData != null) {
                groupMemberAdapter.addData((GroupMember) null);
            }
        } else if (count > 0 && lastData == null) {
            groupMemberAdapter.remove(count - 1);
        }
    }

    /**
     * Joins reload the whole list from the server, while leaves are removed from memberList
     * locally. In both cases mGroupInfo.memberCount is shifted by the number of users, for example
     * 10 minus 2 kicked gives 8.
     */
    private void onPeopleInOut(List<User> users, boolean peopleIn) {
        if (peopleIn) {
            getGroupMemberList();
            // Skipped until getGroupInfo has filled mGroupInfo; its count is then current.
            if (mGroupInfo != null) {
                mGroupInfo.memberCount += users.size();
            }
        } else {
            memberList.removeAll(users);
            if (mGroupInfo != null) {
                mGroupInfo.memberCount -= users.size();
            }
            // Rebuilds the grid as the first seven remaining members; memberList itself keeps
            // everyone else.
            List<GroupMember> data = new ArrayList<>(memberList.subList(0, Math.min(memberList.size(), 7)));
            // The null cell is appended only while the login user is still a member.
            if (isGroupMember) {
                data.add(null);
            }
            groupMemberAdapter.setNewData(data);
        }
        if (mGroupInfo != null) {
            setGroupMemberCount(mGroupInfo.memberCount);
        }
    }

    /**
     * myRoleType is copied in because the member list may have loaded first; if this arrives
     * first, getGroupMemberList sets roleType later instead.
     */
    private void getGroupInfo() {
        this.compositeCallbackWrapper.add(
                TalriLiaClient.getInstance().getGroupInfo(groupType,
                        groupId, new ResultCallback<GroupInfo>() {

                            @Override
                            public void onSuccess(final GroupInfo data) {
                                mGroupInfo = data;
                                mGroupInfo.roleType = myRoleType;
                                setGroupMemberCount(mGroupInfo.memberCount);
                                tvGroupName.setText(data.groupName);
                                // A null avatar leaves whatever image the view already shows.
                                if (data.avatar != null) {
                                    avatar.setImageURI(data.avatar);
                                }
                            }

                            @Override
                            public void onError(ErrorMsg errorMsg) {
                                showMessage(errorMsg.getErrorMsg());
                            }
                        }));
    }

    /**
     * Finds the login user's role, sorts the members by their natural order and keeps them all in
     * memberList, then shows the first seven. Errors are ignored, so a failed reload leaves the
     * current grid in place.
     */
    private void getGroupMemberList() {
        this.compositeCallbackWrapper.add(
                TalriLiaClient.getInstance().getGroupMemberList(groupId, groupType,
                        new ResultCallback<List<GroupMember>>() {

                            @Override
                            public void onSuccess(List<GroupMember> data) {
                                List<GroupMember> headerList = new ArrayList<>();
                                // Cleared before the null check, so an empty or null response
                                // empties memberList.
                                memberList.clear();
                                if (data != null && !data.isEmpty()) {
                                    for (GroupMember member : data) {
                                        if (member.isLoginUser()) {
                                            myRoleType = member.getRoleType();
                                            if (mGroupInfo != null) {
                                                mGroupInfo.roleType = myRoleType;
                                            }
                                            break;
                                        }
                                    }
                                    // Sorts the list that the callback passed in, in place, before
                                    // copying it.
                                    Collections.sort(data);
                                    memberList.addAll(data);
                                    headerList.addAll(memberList.subList(0, Math.min(data.size(), 7)));
                                }
                                // Appended even when the list is empty or null, but only while the
                                // login user is a member.
                                if (isGroupMember) {
                                    headerList.add(null);
                                }
                                // The role is set before the new data, so the rebuilt cells see
                                // the current role.
                                groupMemberAdapter.setMyRoleType(myRoleType);
                                groupMemberAdapter.setNewData(headerList);
                            }

                            @Override
                            public void onError(ErrorMsg errorMsg) {
                            }
                        }));
    }

    /**
     * Negative counts, which the decrements in onPeopleInOut can produce, show as 0; for example
     * -1 is shown as 0.
     */
    private void setGroupMemberCount(int memberCount) {
        groupMember.setText(mContext.getString(
                R.string.et_group_member_with_count,
                Math.max(0, memberCount)));
    }

    /**
     * Returns the live list, which later loads and leave events clear and change.
     */
    public List<GroupMember> getMemberList() {
        return this.memberList;
    }

    private void getDisturbInfo() {
        this.compositeCallbackWrapper.add(
                TalriLiaClient.getInstance().loadSessionByChatTarget(chatTarget,
                        new ResultCallback<ConversationItem>() {

                            @Override
                            public void onSuccess(ConversationItem data) {
                                // The switch is set to data.disturb, with the listener detached,
                                // so the loaded state is not written back.
                                switchDisturb.setOnCheckedChangeListener(null);
                                switchDisturb.setChecked(data.disturb);
                                switchDisturb.setOnCheckedChangeListener(GroupInfoFragment.this);
                            }

                            @Override
                            public void onError(ErrorMsg errorMsg) {
                            }
                        }));
    }

    @Override
    public void onClick(View v) {
        // Dispatches on view identity against the bound fields.
        if (v == avatar) {
            if (behaviorListener != null) {
                behaviorListener.onGroupAvatarClick(avatar, AvatarDisplay.getGroupAvatar(mGroupInfo), mGroupInfo);
            }
        } else if (v == tvGroupName) {
            // Editing needs loaded info that allows it. A listener returning true takes over the
            // click and the built-in dialog is skipped.
            if (mGroupInfo != null && mGroupInfo.canEditGroupName()) {
                if (behaviorListener == null || !behaviorListener.onGroupNameClick(v, groupId)) {
                    // The name must be 1 to 60 characters and is prefilled with the current name.
                    new MaterialDialog.Builder(mContext)
                            .inputRange(1, 60)
                            .inputType(InputType.TYPE_CLASS_TEXT)
                            .input(getContext().getString(R.string.et_input_group_name_here),
                                    tvGroupName.getText(),
                                    new MaterialDialog.InputCallback() {
                                        @Override
                                        public void onInput(MaterialDialog dialog,
                                                            CharSequence input) {
                                            // The label and mGroupInfo change at once, before
                                            // modifyGroupName is sent.
                                            tvGroupName.setText(input);
                                            mGroupInfo.groupName = input.toString();
                                            TalriLiaClient.getInstance().modifyGroupName(groupId,
                                                    groupType, input.toString(), null);
                                            // Calls the client's receive listener directly, so
                                            // other registered screens update without waiting for
                                            // a server event.
                                            TalriLiaClient.getInstance().getReceiveMessageListener()
                                                    .onGroupNameChanged(groupId, groupType,
                                                            mGroupInfo.groupName);
                                        }
                                    })
                            .show();
                }
            }
        } else if (v == groupPlacard) {
            boolean canEdit = mGroupInfo != null && mGroupInfo.canEditGroupAnnounce();
            // Opens the announcement when it is editable or non-empty. With mGroupInfo null,
            // canEdit is false and the second test fails, so et_no_data is shown.
            if (canEdit || !(mGroupInfo == null || TextUtils.isEmpty(mGroupInfo.announce))) {
                showPlacard(mGroupInfo == null ? "" : mGroupInfo.announce, canEdit);
            } else {
                showMessage(R.string.et_no_data);
            }
        } else if (v == groupMember) {
            if (behaviorListener != null) {
                behaviorListener.onGroupMembersClick(groupMember, groupId);
            }
        } else if (v == chatHistory) {
            if (behaviorListener != null) {
                behaviorListener.onChatHistoryClick(chatHistory, groupId);
            }
        } else if (v == clearChatHistory) {
            // The local clear runs only on the positive button, and a broadcast then tells other
            // components which chat was cleared.
            new MaterialDialog.Builder(mContext).content(R.string.et_alert_clear_chat_history)
                    .positiveText(R.string.et_ok).onPositive(new MaterialDialog.SingleButtonCallback() {
                @Override
                public void onClick(MaterialDialog dialog, DialogAction which) {
                    TalriLiaClient.getInstance().clearChatHistory(chatTarget);
                    showMessage(R.string.et_operation_success);
                    sendClearChatHistoryBroadcast();
                }
            }).negativeText(R.string.et_cancel).show();
        } else if (v == deleteAndExit) {
            // Exit and broadcast both run right after confirmation, with no callback for the
            // result.
            new MaterialDialog.Builder(mContext).content(R.string.et_alert_delete_and_exit_group)
                    .positiveText(R.string.et_ok).onPositive(new MaterialDialog.SingleButtonCallback() {
                @Override
                public void onClick(MaterialDialog dialog, DialogAction which) {
                    TalriLiaClient.getInstance().deleteAndExit(groupId);
                    sendExitGroupBroadcast();
                }
            }).negativeText(R.string.et_cancel).show();
        }
    }

    @Override
    public boolean onLongClick(View v) {
        // Returns the listener's decision; without a listener it returns false, so the long press
        // is not consumed.
        if (v == avatar) {
            if (behaviorListener != null) {
                return behaviorListener.onGroupAvatarLongClick(v, AvatarDisplay.getGroupAvatar(mGroupInfo), mGroupInfo);
            }
        }
        return false;
    }

    /**
     * Public entry for the host after it picks an image path. On success the new image id goes to
     * the client listener, and its large-image URL is loaded into the avatar view;
     * mGroupInfo.avatar is left unchanged and errors are ignored.
     */
    public void modifyGroupAvatar(String avatarPath) {
        this.compositeCallbackWrapper.add(
                TalriLiaClient.getInstance()
                        .modifyGroupAvatar(groupId, groupType, avatarPath,
                                new ResultCallback<String>() {

                                    @Override
                                    public void onSuccess(String imageId) {
                                        TalriLiaClient.getInstance().getReceiveMessageListener()
                                                .onGroupAvatarChanged(groupId, groupType, imageId);
                                        avatar.setImageURI(Uri.parse(TalriLiaClient.getFileUrlGenerator()
                                                .getImageLargeUrl(imageId)));
                                    }

                                    @Override
                                    public void onError(ErrorMsg errorMsg) {

                                    }
                                }));
    }

    /**
     * Like the other broadcasts here, this puts chatTarget under the shared EXTRA_CHAT_TARGET key.
     */
    private void sendClearChatHistoryBroadcast() {
        Intent intent = new Intent("com.zalmevel.teams.ACTION_CLEAR_CHAT_HISTORY");
        intent.putExtra("com.zalmevel.teams.EXTRA_CHAT_TARGET", chatTarget);
        mContext.sendBroadcast(intent);
    }

    private void sendExitGroupBroadcast() {
        Intent intent = new Intent("com.zalmevel.teams.ACTION_EXIT_CHAT_GROUP");
        intent.putExtra("com.zalmevel.teams.EXTRA_CHAT_TARGET", chatTarget);
        mContext.sendBroadcast(intent);
    }

    /**
     * Editable mode allows 0 to 200 characters, so the announcement can be emptied. The input
     * callback stores the text in mGroupInfo.announce, and the positive button sends that field to
     * the server. Read-only mode shows the text as plain content.
     */
    private void showPlacard(String placard, boolean isEditable) {
        MaterialDialog.Builder builder = new MaterialDialog.Builder(mContext);
        if (isEditable) {
            builder.inputRange(0, 200)
                    .inputType(InputType.TYPE_TEXT_FLAG_IME_MULTI_LINE)
                    .input(getContext().getString(R.string.et_input_group_announce_here), placard, new MaterialDialog.InputCallback() {
                        @Override
                        public void onInput(MaterialDialog dialog, CharSequence input) {
                            mGroupInfo.announce = input.toString();
                        }
                    }).onPositive(new MaterialDialog.SingleButtonCallback() {
                @Override
                public void onClick(MaterialDialog dialog, DialogAction which) {
                    TalriLiaClient.getInstance().modifyGroupAnnounce(groupId, groupType, mGroupInfo.announce, null);
                }
            })
                    .show().getInputEditText().setSingleLine(false);
        } else {
            builder.content(placard).show();
        }
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        if (buttonView == switchMemberName) {
            TalriLia.getInstance().setGroupMemberNameVisible(groupId, buttonView.isChecked());
        } else if (buttonView == switchDisturb) {
            TalriLiaClient.getInstance().setConversationDisturbCfg(chatTarget, isChecked, null);
            sendDisturbChangedBroadcast(isChecked);
        }
    }

    private void sendDisturbChangedBroadcast(boolean isDisturb) {
        Intent intent = new Intent("com.zalmevel.teams.ACTION_DISTURB_CHANGED");
        intent.putExtra("com.zalmevel.teams.EXTRA_CHAT_TARGET", chatTarget);
        intent.putExtra("EXTRA_PREVENT_DISTURB", isDisturb);
        mContext.sendBroadcast(intent);
    }

    @Override
    public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
        if (behaviorListener == null) {
            return;
        }
        GroupMember member = (GroupMember) adapter.getItem(position);
        // A null item is the trailing "add member" cell
        if (member == null) {
            // The listener picks users and returns them through the Provider. A null or empty
            // result, or a cancel, sends no invite.
            behaviorListener.onAddGroupMemberClick(view, mGroupInfo, new Provider<List<User>>() {

                @Override
                public void onReturn(List<User> users) {
                    if (users != null && !users.isEmpty()) {
                        compositeCallbackWrapper.add(
                                TalriLiaClient.getInstance().inviteToGroup(groupId, groupType, users, new Callback() {

                                    @Override
                                    public void onSuccess() {
                                        // Only a broadcast is sent here; the grid and count change
                                        // when onPeopleInvited reports the new members.
                                        sendGroupInfoChangedBroadcast();
                                    }

                                    @Override
                                    public void onError(ErrorMsg errorMsg) {
                                        showMessage(errorMsg.getErrorMsg());
                                    }
                                }));
                    }
                }

                @Override
                public void onCancel() {

                }
            });
        } else {
            behaviorListener.onGroupMemberClick(view, member);
        }
    }

    private void sendGroupInfoChangedBroadcast() {
        Intent intent = new Intent("com.zalmevel.teams.ACTION_GROUP_INFO_CHANGED");
        intent.putExtra("com.zalmevel.teams.EXTRA_CHAT_TARGET", chatTarget);
        mContext.sendBroadcast(intent);
    }

    /**
     * Unregisters the message listener so that its callbacks stop reaching this fragment's views
     * once they are gone.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (mOnMessageReceivedListener != null) {
            TalriLiaClient.unregisterOnReceiveMessageListener(mOnMessageReceivedListener);
        }
    }
}
