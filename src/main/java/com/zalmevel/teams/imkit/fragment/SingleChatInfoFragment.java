/*
 * Shows a one-to-one chat partner's avatar and name, a do-not-disturb switch, and actions for chat
 * history, clearing history and starting a group chat. initFragment reads cid and uid from the
 * launch Uri, resolves cached user info and a single-chat target, then fills the views and
 * asynchronously loads the conversation's disturb flag. Clicks and switch changes do nothing until
 * mUserInfo is set, and changes are announced through broadcasts so other screens can update. The
 * host-supplied behaviorListener opens the profile and picks members; picked users are resolved to
 * details, their names joined into a group name, and a group is created.
 */
package com.zalmevel.teams.imkit.fragment;

import android.content.Intent;
import android.graphics.PorterDuff;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.zalmevel.teams.domain.ChatTarget;
import com.zalmevel.teams.domain.ConversationItem;
import com.zalmevel.teams.domain.GroupInfo;
import com.zalmevel.teams.domain.UserInfo;
import com.zalmevel.teams.imkit.R;
import com.zalmevel.teams.imkit.TalriLia;
import com.zalmevel.teams.imkit.listener.SingleChatInfoBehaviorListener;
import com.zalmevel.teams.imkit.provider.Provider;
import com.zalmevel.teams.imkit.utils.AvatarDisplay;
import com.zalmevel.teams.imkit.widget.FrescoView;
import com.zalmevel.teams.imlib.TalriLiaClient;
import com.zalmevel.teams.imlib.callback.ResultCallback;
import com.zalmevel.teams.imlib.module.ErrorMsg;
import com.zalmevel.teams.imlib.module.User;
import com.zalmevel.teams.imlib.module.UserDetail;

import java.util.List;

/**
 * 单聊详情页面
 */
public class SingleChatInfoFragment extends UriFragment implements
        CompoundButton.OnCheckedChangeListener, View.OnClickListener {
    /**
     * Optional host hooks; every use is null-checked, so without registration the profile tap and
     * group start do nothing and group creation skips its success notice.
     */
    private SingleChatInfoBehaviorListener behaviorListener;
    /**
     * Stays null until initFragment receives a non-null Uri; onClick and onCheckedChanged return
     * early while it is null.
     */
    private UserInfo mUserInfo;
    /**
     * Key shared by the disturb config, history screen, history clearing and every broadcast this
     * fragment sends.
     */
    private ChatTarget chatTarget;

    private FrescoView avatar;
    private TextView tvUsername;
    private LinearLayout startGroupChat;
    private Switch switchDisturb;
    private View chatHistory;
    private View clearChatHistory;

    /**
     * Replaces any earlier listener; the field is read at event time, so registering after the
     * view is built still takes effect.
     */
    public void registerBehaviorListener(SingleChatInfoBehaviorListener listener) {
        this.behaviorListener = listener;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.et_fragment_single_chat_info,
                container, false);
        return root;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        avatar = (FrescoView) view.findViewById(R.id.et_avatar);
        tvUsername = (TextView) view.findViewById(R.id.et_tv_username);
        // The first child must be an ImageView or the cast throws ClassCastException; SRC_IN
        // tinting with the inherited colorPrimary keeps the icon's shape but replaces its colors.
        startGroupChat = (LinearLayout) view
                .findViewById(R.id.et_start_group_chat);
        ((ImageView) startGroupChat.getChildAt(0))
                .getDrawable()
                .setColorFilter(colorPrimary, PorterDuff.Mode.SRC_IN);
        chatHistory = view.findViewById(R.id.et_chat_history);
        clearChatHistory = view.findViewById(R.id.et_clear_chat_history);
        switchDisturb = (Switch) view.findViewById(R.id.et_switch_disturb);

        // This layout is matched by id in onClick, while the other views are matched by reference
        // to the fields above.
        view.findViewById(R.id.et_base_info_layout).setOnClickListener(this);
        startGroupChat.setOnClickListener(this);
        switchDisturb.setOnCheckedChangeListener(this);
        chatHistory.setOnClickListener(this);
        clearChatHistory.setOnClickListener(this);
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    protected void initFragment(Uri data) {
        // Without a Uri nothing is bound, so mUserInfo stays null and every tap or toggle is
        // ignored.
        if (data == null) {
            return;
        }

        // For a Uri ending in ?cid=c1&uid=u2 these become "c1" and "u2"; an absent parameter
        // yields null.
        String cid = data.getQueryParameter("cid");
        String uid = data.getQueryParameter("uid");
        mUserInfo = TalriLiaClient.getInstance().getCachedUserInfo(cid, uid);
        // The target is built from the ids on the returned user info rather than the raw query
        // values.
        chatTarget = ChatTarget.getSingleMsgTarget(mUserInfo.getCid(),
                mUserInfo.getUid());

        initViews();
    }

    /**
     * Writes to avatar, tvUsername and switchDisturb, so onViewCreated must have bound them before
     * initFragment runs.
     */
    private void initViews() {
        AvatarDisplay.displayPersonalAvatar(avatar, mUserInfo);
        tvUsername.setText(mUserInfo.getName());

        // The lookup is asynchronous and its callback joins the fragment's other pending calls in
        // compositeCallbackWrapper; on error the switch keeps its layout default.
        compositeCallbackWrapper.add(TalriLiaClient.getInstance()
                .loadSessionByChatTarget(chatTarget,
                        new ResultCallback<ConversationItem>() {
                            @Override
                            public void onSuccess(ConversationItem result) {
                                // The switch shows result.disturb. The listener is detached while
                                // the loaded state is applied, so onCheckedChanged does not write
                                // the config or send the broadcast here.
                                switchDisturb.setOnCheckedChangeListener(null);
                                switchDisturb.setChecked(result.disturb);
                                switchDisturb.setOnCheckedChangeListener(SingleChatInfoFragment.this);
                            }

                            @Override
                            public void onError(ErrorMsg error) {
                            }
                        }));
    }

    /**
     * Returns null until initFragment has bound a user.
     */
    public UserInfo getUserInfo() {
        return mUserInfo;
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        if (mUserInfo == null) {
            return;
        }

        // Runs only for user toggles, because the load path detaches this listener; the setting is
        // stored with no result callback, then announced.
        TalriLiaClient.getInstance().setConversationDisturbCfg(chatTarget,
                isChecked, null);
        sendDisturbChangedBroadcast(isChecked);
    }

    private void sendDisturbChangedBroadcast(boolean isChecked) {
        // The extras carry the target and the new flag so receivers can update the matching
        // conversation.
        Intent i = new Intent("com.zalmevel.teams.ACTION_DISTURB_CHANGED");
        i.putExtra("com.zalmevel.teams.EXTRA_CHAT_TARGET", chatTarget);
        i.putExtra("EXTRA_PREVENT_DISTURB", isChecked);
        mContext.sendBroadcast(i);
    }

    @Override
    public void onClick(View v) {
        if (mUserInfo == null) {
            return;
        }
        if (v.getId() == R.id.et_base_info_layout) {// 点击用户头像昵称，进入个人详情
            if (behaviorListener != null) {
                behaviorListener.onBaseInfoClick(mUserInfo);
            }
        } else if (v == chatHistory) {// 点击消息记录，进入消息记录
            TalriLia.startChatHistory(mContext, chatTarget);
        } else if (v == clearChatHistory) {// 点击清空聊天记录
            // Clearing happens only on the positive button; cancel just dismisses.
            new MaterialDialog.Builder(mContext) //
                    .content(R.string.et_alert_clear_chat_history) //
                    .positiveText(R.string.et_ok) //
                    .onPositive(new MaterialDialog.SingleButtonCallback() {
                        @Override
                        public void onClick(MaterialDialog dialog,
                                            DialogAction which) {
                            TalriLiaClient.getInstance().clearChatHistory(
                                    chatTarget);
                            // Sent right after clearChatHistory returns, since that call takes no
                            // callback.
                            sendClearChatHistoryBroadcast();
                        }
                    }) //
                    .negativeText(R.string.et_cancel) //
                    .show();
        } else if (v == startGroupChat) {
            if (this.behaviorListener != null) {
                // The host supplies the member picker; onReturn starts group creation with the
                // chosen users and onCancel does nothing.
                this.behaviorListener.onAddChatTargetClick(v,
                        new Provider<List<? extends User>>() {
                            @Override
                            public void onReturn(List<? extends User> users) {
                                createChatGroup(users);
                            }

                            @Override
                            public void onCancel() {
                            }
                        });
            }
        }
    }

    private void sendClearChatHistoryBroadcast() {
        Intent i = new Intent("com.zalmevel.teams.ACTION_CLEAR_CHAT_HISTORY");
        // The target tells receivers which conversation was cleared.
        i.putExtra("com.zalmevel.teams.EXTRA_CHAT_TARGET", chatTarget);
        mContext.sendBroadcast(i);
    }

    private void createChatGroup(final List<? extends User> users) {
        // No selection means no request is made.
        if (users == null || users.isEmpty()) {
            return;
        }
        compositeCallbackWrapper.add(TalriLiaClient.getInstance().getUserInfo(
                users, new ResultCallback<List<UserDetail>>() {
                    @Override
                    public void onSuccess(List<UserDetail> userInfos) {
                        // An empty detail list creates no group.
                        if (userInfos == null || userInfos.isEmpty()) {
                            return;
                        }
                        // For names A and B this builds "A、B、"; the separator is one character, so
                        // dropping the last character gives "A、B".
                        StringBuilder sb = new StringBuilder();
                        for (UserDetail ui : userInfos) {
                            sb.append(ui.getName());
                            sb.append("、");
                        }
                        // The original picked users are passed on, not the fetched details.
                        createChatGroupWithName(users, sb.substring(0,
                                sb.length() - 1));
                    }

                    @Override
                    public void onError(ErrorMsg error) {
                        // The failure text is shown to the user and no group is created.
                        showMessage(error.getErrorMsg());
                    }
                }));
    }

    private void createChatGroupWithName(final List<? extends User> users,
                                         final String groupName) {
        // createGroup receives the joined name, a literal 0 and the same users picked earlier.
        compositeCallbackWrapper
                .add(TalriLiaClient.getInstance().createGroup(groupName,
                        0, users,
                        new ResultCallback<GroupInfo>() {
                            @Override
                            public void onSuccess(GroupInfo result) {
                                if (behaviorListener != null) {
                                    behaviorListener.onGroupCreateSuccess(result);
                                }
                                // Sent after the listener call so conversation lists reload and
                                // include the new group.
                                mContext.sendBroadcast(new Intent(
                                        "com.zalmevel.teams.ACTION_REFRESH_CONVERSATION_LIST"));
                            }

                            @Override
                            public void onError(ErrorMsg error) {
                                showMessage(error.getErrorMsg());
                            }
                        }));
    }
}
