/*
 * Shows one chat, private or group, as a reversed message list where index 0 is the newest
 * message, together with an input keyboard for text, voice, images, video, replies and quotes.
 * initFragment parses the conversation URI into a ChatTarget. It then loads history, local first
 * and then remote, and restores the draft, unread bubbles and revoked-message edit state. Sends,
 * revokes, read receipts, group membership changes and incoming messages arrive through
 * TalriLiaClient callbacks and app-internal broadcasts. Each of these edits messageList in place
 * and repaints through the shared MessageHandler, which also batches read marks and expires the
 * re-edit option on revoked messages.
 */
package com.zalmevel.teams.imkit.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.collection.ArrayMap;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zalmevel.teams.common.SystemUtils;
import com.zalmevel.teams.common.WLog;
import com.zalmevel.teams.constant.ConnectionStatus;
import com.zalmevel.teams.constant.ConversationType;
import com.zalmevel.teams.domain.AtLink;
import com.zalmevel.teams.domain.AtTarget;
import com.zalmevel.teams.domain.BeForceLogoutInfo;
import com.zalmevel.teams.domain.ChatTarget;
import com.zalmevel.teams.domain.ConversationItem;
import com.zalmevel.teams.domain.GroupInfo;
import com.zalmevel.teams.domain.MsgObject;
import com.zalmevel.teams.domain.UIMessage;
import com.zalmevel.teams.domain.UIReplyMessage;
import com.zalmevel.teams.domain.UIRevokedMessage;
import com.zalmevel.teams.domain.UserInfo;
import com.zalmevel.teams.imkit.R;
import com.zalmevel.teams.imkit.TalriLia;
import com.zalmevel.teams.imkit.adapter.MessageListAdapter;
import com.zalmevel.teams.imkit.audio.AudioPlayManager;
import com.zalmevel.teams.imkit.audio.AudioRecordManager;
import com.zalmevel.teams.imkit.keyboard.FunctionalKeyboard;
import com.zalmevel.teams.imkit.keyboard.data.MoreMenuItem;
import com.zalmevel.teams.imkit.keyboard.interfaces.RecordListener;
import com.zalmevel.teams.imkit.keyboard.widget.FuncLayout;
import com.zalmevel.teams.imkit.listener.ConversationBehaviorListener;
import com.zalmevel.teams.imkit.provider.AtTargetProvider;
import com.zalmevel.teams.imkit.provider.ForwardChatTargetProvider;
import com.zalmevel.teams.imkit.provider.Provider;
import com.zalmevel.teams.imkit.utils.MediaFile;
import com.zalmevel.teams.imkit.widget.ListStatusView;
import com.zalmevel.teams.imkit.widget.MessageEditText;
import com.zalmevel.teams.imlib.SharedPreferencesUtil;
import com.zalmevel.teams.imlib.TalriLiaClient;
import com.zalmevel.teams.imlib.callback.ConnectionStatusListener;
import com.zalmevel.teams.imlib.callback.OnMessageReceivedListener;
import com.zalmevel.teams.imlib.callback.PageResultCallback;
import com.zalmevel.teams.imlib.callback.ResultCallback;
import com.zalmevel.teams.imlib.callback.SendMessageCallback;
import com.zalmevel.teams.imlib.module.ErrorMsg;
import com.zalmevel.teams.imlib.module.Group;
import com.zalmevel.teams.imlib.module.MessageAction;
import com.zalmevel.teams.imlib.module.User;
import com.zalmevel.teams.utils.AppUtils;
import com.zalmevel.teams.utils.ResourcesUtils;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Acts as the listener for the adapter, the input field, the voice recorder, the keyboard panels,
 * shared preferences and connection status. All of these callbacks feed into the same messageList
 * and chatTarget state.
 */
public class ConversationFragment extends UriFragment implements
        MessageListAdapter.MessageAdapterListener, MessageEditText.OnAtSomeoneListener, MessageEditText.OnSizeChangedListener, RecordListener,
        FunctionalKeyboard.FuncListener, FuncLayout.OnFuncKeyBoardListener, SharedPreferences.OnSharedPreferenceChangeListener, ConnectionStatusListener
{
    public static final String TAG = ConversationFragment.class.getSimpleName();
    /**
     * Request codes that onActivityResult tells apart: CAPTURE carries a media path and type from
     * a capture screen, and CROP is the system crop step started here for captured photos.
     */
    public static final int REQUEST_CODE_CAPTURE = 0;
    public static final int REQUEST_CODE_CROP = 1;

    protected RecyclerView messageListView;
    protected LinearLayoutManager layoutManager;
    protected FunctionalKeyboard funcLayout;
    protected MessageEditText etInput;
    protected TextView tvUnreadWithCount;
    protected TextView atMeView;
    protected View newMsgView;
    /**
     * Set by onIMConnected when the conversation still has unread messages after a reconnect. The
     * newMsgView click consumes it by reloading the first page instead of only scrolling.
     */
    protected boolean jumpDisconnectedMessages; // 是否需要跳转重连前的离线消息
    /**
     * Keeps hasScrolled true while the list is dragged or settling. onUpFetch uses this so that
     * older pages load only in response to real scrolling.
     */
    protected RecyclerView.OnScrollListener scrollListener = new RecyclerView.OnScrollListener()
    {
        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState)
        {
            hasScrolled = newState != RecyclerView.SCROLL_STATE_IDLE;
        }
    };

    private ConversationBehaviorListener mConversationBehaviorListener;
    private ForwardChatTargetProvider chatTargetProvider;
    private AtTargetProvider userInfoAtTargetProvider;

    private ListStatusView emptyView;
    /**
     * Ordered newest first, so index 0 sits at the bottom of the reversed layout and older pages
     * are appended at the end. mAdapter wraps this same list, so direct edits here must be
     * followed by a notify call.
     */
    private List<MessageListAdapter.MessageListItem> messageList = new ArrayList<>();
    private MessageListAdapter mAdapter = new MessageListAdapter(messageList);
    /**
     * Original text and @ links of revoked messages, keyed by message id. It is filled from the
     * client store and from local revokes, and read when a revoked message is re-edited.
     */
    private ArrayMap<String, UIRevokedMessage> revokedMsgMap = new ArrayMap<>();
    private ChatTarget chatTarget; // 会话类型，小组还是个人
    /**
     * hasGetLastPage stops further older-page requests once a load reports the last page.
     * isFirstTime makes only the first remote page scroll the list to the newest message.
     */
    private boolean hasGetLastPage, isFirstTime;
    /**
     * Stored so the value can be set before the view exists; onViewCreated applies it to
     * funcLayout.
     */
    private boolean imageQuickSelectorVisible = true;
    /**
     * Starts true so the very first onUpFetch is not blocked before any scroll event has arrived.
     */
    private boolean hasScrolled = true;
    private List<MoreMenuItem> moreMenuItemList;
    private UIMessage mReplyTarget;
    private int mReplyType = 0; // 0无，1回复，2引用
    private int unreadCount;
    /**
     * Ids waiting to be reported as read in one batch; markMessagesRead sends them and clears the
     * set.
     */
    private Set<String> readyMarkReadIds = new HashSet<>();
    private String remindMsgId; // remindMsgId 该值不为空，并且未读消息数大于10条时，显示@ bubble
    //记录 重新编辑的已撤回消息的消息id
    private String reEditedRevokedMsgId;
    /**
     * Cached group details, used mainly for memberCount when estimating unread counts of sent
     * group messages. The membership callbacks below keep the count adjusted locally.
     */
    private GroupInfo mGroupInfo;
    /**
     * State for the capture-then-crop flow. tempCropOutputFile is set when the crop screen is
     * launched and read again when its result arrives.
     */
    private Uri mTakePictureUri;
    private Uri mVideoCaptureUri;
    private Uri tempCropOutputUri;
    private File tempCropOutputFile;
    /**
     * Receives client push events and applies only the ones that match this fragment's chatTarget.
     */
    private OnMessageReceivedListener mOnMessageReceivedListener = new OnMessageReceivedListener()
    {
        @Override
        public void onMessageReceived(UIMessage message, ChatTarget target)
        {
            ConversationFragment.this.onMessageReceived(message, target);
        }

        // In a private chat, any non-empty read notice from the chat partner, matched on both uid
        // and cid, marks every loaded message as read by setting unreadCount to 0. Which ids are
        // listed beyond that does not matter.
        @Override
        public void onSingleChatMarkRead(User user, List<String> msgIds)
        {
            if (msgIds != null && !msgIds.isEmpty() && ConversationFragment.this.chatTarget.getConversationType() == ConversationType.PRIVATE)
            {
                if (ConversationFragment.this.chatTarget.getrUid().equals(user.getUid()) && ConversationFragment.this.chatTarget.getrCid().equals(user.getCid()))
                {
                    for (MessageListAdapter.MessageListItem item : messageList)
                    {
                        item.unreadCount = 0;
                    }
                    notifyDataSetChanged();
                }
            }
        }

        // For group read receipts from other members, each listed message loses one unread reader
        // and never drops below zero. For example, an unreadCount of 3 becomes 2, and 0 stays 0.
        // Receipts from the login user are ignored.
        @Override
        public void onGroupMsgReadStatusChanged(Group group, User user, List<String> msgIds)
        {
            if (group != null && user != null && msgIds != null && !msgIds.isEmpty() && ConversationFragment.this.chatTarget.getConversationType() == ConversationType.GROUP)
            {
                if (ConversationFragment.this.chatTarget.getGroupId().equals(group.getGroup_id()) && !user.isLoginUser())
                {
                    for (MessageListAdapter.MessageListItem item : messageList)
                    {
                        if (msgIds.contains(item.id))
                        {
                            item.unreadCount = Math.max(--item.unreadCount, 0);
                        }
                    }
                    notifyDataSetChanged();
                }
            }
        }

        // Rebuilds the matching list item from the blocked message but keeps its existing
        // unreadCount and read flag, so the read state does not reset. Only the first item with
        // that id is replaced.
        @Override
        public void onGroupMsgBlocked(UIMessage message, ChatTarget target)
        {
            MessageListAdapter.MessageListItem item = new MessageListAdapter.MessageListItem(message);
            if (ConversationFragment.this.chatTarget.equals(target))
            {
                for (int i = 0; i < messageList.size(); i++)
                {
                    UIMessage uiMsg = messageList.get(i);
                    if (TextUtils.equals(uiMsg.id, message.id))
                    {
                        item.unreadCount = uiMsg.unreadCount;
                        item.read = uiMsg.read;
                        mAdapter.setData(i, item);
                        if (mConversationBehaviorListener != null)
                        {
                            mConversationBehaviorListener.onMessageBlocked(uiMsg);
                        }
                        return;
                    }
                }
            }
        }

        // When the login user is among the invitees of this group, input is enabled and the cached
        // member count grows by the number of invitees.
        @Override
        public void onPeopleInvited(Group group, User inviter, List<User> invitees)
        {
            User loginUser = TalriLiaClient.getInstance().getCurrentUserInfo();
            if (TextUtils.equals(chatTarget.getGroupId(), group.getGroup_id()) && invitees != null && invitees.contains(loginUser))
            {
                isGroupMember(true);
                if (mGroupInfo != null)
                {
                    mGroupInfo.memberCount += invitees.size();
                }
            }
        }

        // Mirrors the invite handler: when the login user is among the kicked members, input is
        // disabled and the member count shrinks by the number of kicked members.
        @Override
        public void onPeopleBeKickGroup(Group group, User operator, List<User> victims)
        {
            User loginUser = TalriLiaClient.getInstance().getCurrentUserInfo();
            if (TextUtils.equals(chatTarget.getGroupId(), group.getGroup_id()) && victims != null && victims.contains(loginUser))
            {
                isGroupMember(false);
                if (mGroupInfo != null)
                {
                    mGroupInfo.memberCount -= victims.size();
                }
            }
        }

        // A voluntary exit is matched on the login uid rather than on a User object, and it lowers
        // the cached member count by exactly one.
        @Override
        public void onPeopleExitGroup(Group group, User user)
        {
            if (TextUtils.equals(SharedPreferencesUtil.getLoginUid(), user.getUid()) && TextUtils.equals(chatTarget.getGroupId(), group.getGroup_id()))
            {
                isGroupMember(false);
                if (mGroupInfo != null)
                {
                    mGroupInfo.memberCount -= 1;
                }
            }
        }
    };

    /**
     * Loading flags for getMessageList. The remote result clears localDataLoading, so a local page
     * that arrives after the remote one is dropped. hasLocalData tells the next remote page to
     * replace the list rather than append to it. loadingStartMsgId blocks two requests in a row
     * that start from the same message id.
     */
    private boolean localDataLoading = false;
    private boolean dataLoading = false;
    private boolean hasLocalData = false;
    private String loadingStartMsgId = null;
    /**
     * Image picker callback: a returned file path is sent as an image message, and a cancel does
     * nothing.
     */
    private Provider<String> imgProvider = new Provider<String>()
    {
        @Override
        public void onReturn(String path)
        {
            sendImageMessage(path);
        }

        @Override
        public void onCancel()
        {

        }
    };

    /**
     * The listener, chat-target provider and @ provider are optional. Every use checks them for
     * null, and without them the matching action (forwarding, @ picking, click forwarding) does
     * nothing.
     */
    public void registerConversationListener(ConversationBehaviorListener listener)
    {
        mConversationBehaviorListener = listener;
    }

    public void registerChatTargetProvider(ForwardChatTargetProvider provider)
    {
        chatTargetProvider = provider;
    }

    public void registerAtUserProvider(AtTargetProvider provider)
    {
        userInfoAtTargetProvider = provider;
    }

    /**
     * Only group chats have an anonymous mode. The keyboard is updated only once the inherited
     * mViewCreated flag is set, so calling this early is harmless.
     */
    public void refreshAnonymousDisplay()
    {
        if (this.chatTarget != null && this.chatTarget.getConversationType() == ConversationType.GROUP)
        {
            boolean enable = TalriLiaClient.getInstance().isAnonymousEnable(this.chatTarget.getGroupId());
            if (mViewCreated) funcLayout.enableAnonymous(enable);
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState)
    {
        return inflater.inflate(R.layout.et_fragment_conversation, container, false);
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState)
    {
        // isFirstTime is reset on every view creation, so the first remote page of each new view
        // scrolls to the newest message.
        isFirstTime = true;
        WLog.d(TAG, "onViewCreated");
        messageListView = view.findViewById(R.id.et_message_list);
        // A reversed vertical layout plus stackFromEnd puts index 0 at the bottom and keeps short
        // lists pinned to the bottom edge.
        messageListView.setLayoutManager(layoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, true));
        layoutManager.setStackFromEnd(true);
        messageListView.setAdapter(mAdapter);
        mAdapter.setEmptyView(emptyView = new ListStatusView(getContext()));
        messageListView.addOnScrollListener(scrollListener);
        mAdapter.setMessageViewListener(this);
        // Watches preferences so that a change to the group member-name setting re-applies
        // sender-name visibility; onDestroyView unregisters this.
        SharedPreferencesUtil.getSharedPreferences().registerOnSharedPreferenceChangeListener(this);
        funcLayout = view.findViewById(R.id.et_keyboard);
        // Applies menu items and the quick-selector flag that were registered before the view
        // existed.
        if (moreMenuItemList != null)
        {
            funcLayout.getMoreMenusGridView().registerChatMenuItem(moreMenuItemList);
        }
        funcLayout.setImageQuickSelectorVisible(imageQuickSelectorVisible);
        funcLayout.setRecordListener(this);
        funcLayout.setFuncListener(this);
        funcLayout.addOnFuncKeyBoardListener(this);
        etInput = funcLayout.getMessageInput();
        etInput.setOnAtSomeoneListener(this);
        etInput.setOnSizeChangedListener(this);
        tvUnreadWithCount = view.findViewById(R.id.et_tv_unread_with_count);
        newMsgView = view.findViewById(R.id.et_tv_new_msg);
        newMsgView.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // After a reconnect with unread messages, the first tap reloads the first page;
                // otherwise it just jumps to the newest message.
                if (jumpDisconnectedMessages)
                {
                    jumpDisconnectedMessages = false;
                    getMessageList(true);
                } else
                {
                    scrollToStart();
                }
            }
        });
        atMeView = view.findViewById(R.id.et_at_me);
        // The handler must exist before any notify or scroll helper runs, since all of them post
        // through it. It is created on the main thread here, so it runs on the main looper.
        mHandler = new MessageHandler(this);
        messageListView.setOnTouchListener(new View.OnTouchListener()
        {
            @Override
            public boolean onTouch(View v, MotionEvent event)
            {
                // Any touch on the list collapses the keyboard and function panels. Returning
                // false lets the list still scroll normally.
                funcLayout.reset();
                return false;
            }
        });
        // 注册消息/状态接收监听器
        TalriLiaClient.registerOnReceiveMessageListener(mOnMessageReceivedListener);
        TalriLiaClient.registerConnectionStatusListener(this);
        // Remembers the status at creation so onChanged can detect a real transition into
        // CONNECTED.
        lastConnectStatus = TalriLiaClient.getInstance().getConnectionStatus();

        // 设置输入框模式
        if (getActivity() != null)
        {
            // Keeps the soft keyboard closed on entry; initFragment later opens it if prefilled
            // content gets focus.
            getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        }
        // 初始化 AudioManager
        initAudioManager();

        // 设置广播接收意图过滤器
        IntentFilter intentFilter = new IntentFilter("com.zalmevel.teams.ACTION_EXIT_CHAT_GROUP");
        intentFilter.addAction("com.zalmevel.teams.ACTION_CLEAR_CHAT_HISTORY");
        intentFilter.addAction("com.zalmevel.teams.ACTION_GROUP_INFO_CHANGED");
        intentFilter.addAction("com.zalmevel.teams.ACTION_SEND_MESSAGE");
        // On SDK 26 and above the receiver is registered with the RECEIVER_NOT_EXPORTED flag. The
        // same receiver is unregistered in onDestroyView.
        if (android.os.Build.VERSION.SDK_INT >= 26) mContext.registerReceiver(mReceiver, intentFilter, Context.RECEIVER_NOT_EXPORTED);
        else mContext.registerReceiver(mReceiver, intentFilter);

        // The parent's onViewCreated runs only after every view field and listener above is
        // assigned, since the conversation setup that follows depends on them.
        super.onViewCreated(view, savedInstanceState);
        refreshAnonymousDisplay();
    }

    /**
     * The items are kept so they survive until the view exists, and they are applied at once if
     * the keyboard is already inflated.
     */
    public void registerChatMenuItem(List<MoreMenuItem> moreMenuItemList)
    {
        this.moreMenuItemList = moreMenuItemList;
        if (funcLayout != null)
            funcLayout.getMoreMenusGridView().registerChatMenuItem(moreMenuItemList);
    }

    public void setImageQuickSelectorVisible(boolean visible)
    {
        this.imageQuickSelectorVisible = visible;
        if (funcLayout != null)
            funcLayout.setImageQuickSelectorVisible(visible);
    }

    /**
     * Builds chatTarget from the URI and starts every load for the conversation. The last path
     * segment must be the numeric conversation type, or Integer.parseInt throws. Private and
     * helper chats read cid and uid query parameters, groups read type and group, and any other
     * type throws IllegalArgumentException.
     */
    @Override
    protected void initFragment(Uri uri)
    {
        if (uri != null)
        {
            ConversationType type = ConversationType.fromValue(Integer.parseInt(uri.getLastPathSegment()));
            if (type == ConversationType.PRIVATE || type == ConversationType.HELPER)
            {
                chatTarget = ChatTarget.getSingleMsgTarget(uri.getQueryParameter("cid"),
                        uri.getQueryParameter("uid"));
                getMessageList();
            } else if (type == ConversationType.GROUP)
            {
                chatTarget = ChatTarget.getGroupMsgTarget(Integer.parseInt(uri.getQueryParameter("type")), uri.getQueryParameter("group"));
                // For groups, membership decides whether input is enabled, and group info is
                // fetched so memberCount is ready for unread estimates.
                isGroupMember();
                getGroupInfo();
                getMessageList();
                // Sender names are shown or hidden per group according to the stored preference.
                mAdapter.hideSenderName(!SharedPreferencesUtil.isGroupMemberNameVisible(chatTarget.getGroupId()));
            } else
            {
                throw new IllegalArgumentException("不识别的 uri");
            }
            // An optional content parameter prefills the input. When the field gains focus, the
            // soft keyboard is forced visible, overriding the hidden mode set in onViewCreated.
            String content = uri.getQueryParameter("content");
            if (!TextUtils.isEmpty(content))
            {
                etInput.setText(content);
                etInput.setSelection(content.length());
                etInput.setOnFocusChangeListener(new View.OnFocusChangeListener()
                {
                    @Override
                    public void onFocusChange(View v, boolean hasFocus)
                    {
                        if (hasFocus)
                        {
                            getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
                        }
                    }
                });
                etInput.requestFocus();
            }

            // The empty view shows a loading text until the first page callback switches it to the
            // no-data text.
            emptyView.showLoadingText();

            mAdapter.setChatTarget(chatTarget);
            //进入会话就置会话已读
            TalriLiaClient.getInstance().setConversationReadStatus(chatTarget, true);
            // 清空当前聊天对象未读消息数，通知会话列表更新
            emptyUnreadCount();
            // 查询此会话草稿, 同时加载当前会话的未读数
            retrieveDraftAndGetUnread();
            // 查询已撤回再编辑的消息
            queryRevokedOriginMsg();
        }
    }

    /**
     * Tells other screens, such as the conversation list, to reset this chat's unread count,
     * carrying chatTarget as an extra.
     */
    private void emptyUnreadCount()
    {
        Intent intent = new Intent("com.zalmevel.teams.ACTION_EMPTY_UNREAD_COUNT");
        intent.putExtra("com.zalmevel.teams.EXTRA_CHAT_TARGET", chatTarget);
        mContext.sendBroadcast(intent);
    }

    private void initAudioManager()
    {
        AudioRecordManager instance = AudioRecordManager.getInstance(mContext.getApplicationContext());
        // The recorder is a shared instance. The duration limit and save directory are set again
        // each time the view is created.
        instance.setMaxVoiceDuration(60);
        // 设置语音文件保存的路径
        instance.setAudioSavePath(AppUtils.getVoiceDirectory(getContext()));
    }

    /**
     * Asks the server whether the login user belongs to the group and enables or disables input to
     * match. On error the input state is left unchanged and the message is shown.
     */
    private void isGroupMember()
    {
        compositeCallbackWrapper.add(TalriLiaClient.getInstance().isGroupMember(chatTarget.getGroupId(), chatTarget.getGroupType(), new ResultCallback<Boolean>()
        {
            @Override
            public void onSuccess(Boolean result)
            {
                funcLayout.setInputEnable(result);
            }

            @Override
            public void onError(ErrorMsg errorMsg)
            {
                showMessage(errorMsg.getErrorMsg());
            }
        }));
    }

    /**
     * Sets the input state directly from a known membership result, with no server round trip.
     */
    private void isGroupMember(boolean result)
    {
        funcLayout.setInputEnable(result);
    }

    /**
     * At most one caller waits for group info at a time; a later call to getGroupInfo(callback)
     * replaces an earlier one that is still pending.
     */
    private ResultCallback<GroupInfo> tempGroupInfoCallback;

    /**
     * Refreshes mGroupInfo and hands the result, or the error, to any waiting callback exactly
     * once, then clears it. It also runs when a group-info-changed broadcast arrives.
     */
    private void getGroupInfo()
    {
        compositeCallbackWrapper.add(TalriLiaClient.getInstance().getGroupInfo(chatTarget.getGroupType(), chatTarget.getGroupId(), new ResultCallback<GroupInfo>()
        {
            @Override
            public void onSuccess(GroupInfo results)
            {
                mGroupInfo = results;
                if (tempGroupInfoCallback != null)
                {
                    tempGroupInfoCallback.onSuccessMainThread(mGroupInfo);
                    tempGroupInfoCallback = null;
                }
            }

            @Override
            public void onError(ErrorMsg errorMsg)
            {
                if (tempGroupInfoCallback != null)
                {
                    tempGroupInfoCallback.onErrorMainThread(errorMsg);
                    tempGroupInfoCallback = null;
                }
                showMessage(errorMsg.getErrorMsg());
            }
        }));
    }

    /**
     * Answers immediately from the cache when group info is already loaded. Otherwise the callback
     * is parked and answered by the next fetch inside getGroupInfo().
     */
    public void getGroupInfo(ResultCallback<GroupInfo> callback)
    {
        if (mGroupInfo != null)
        {
            callback.onSuccessMainThread(mGroupInfo);
        } else
        {
            this.tempGroupInfoCallback = callback;
        }
    }

    public void modifyInputText(String text)
    {
        if (!TextUtils.isEmpty(text) && etInput != null)
        {
            Editable editable = etInput.getEditableText();
            if (editable != null)
            {
                // Inserts at the cursor position, not at the end, so existing text around the
                // cursor is kept.
                editable.insert(etInput.getSelectionStart(), text);
            }
        }
    }

    /**
     * Loads the stored conversation record to restore the unread and remind bubbles, the saved
     * reply or quote target (draftReplyType 1 or 2, matching mReplyType) and the draft text.
     * Errors are silently ignored.
     */
    private void retrieveDraftAndGetUnread()
    {
        compositeCallbackWrapper.add(TalriLiaClient.getInstance().loadSessionByChatTarget(chatTarget, new ResultCallback<ConversationItem>()
        {
            @Override
            public void onSuccess(ConversationItem result)
            {
                showUnreadBubble(result.unreadCount, result.remindType, result.remindMsgId);
                // restore reply target info saved last time
                if (result.draftReplyTarget != null)
                {
                    if (result.draftReplyType == 1)
                    {
                        insertReplyMessage(result.draftReplyTarget);
                    } else if (result.draftReplyType == 2)
                    {
                        insertRefMessage(result.draftReplyTarget);
                    }
                }
                // restore draft text saved last time
                if (!TextUtils.isEmpty(result.draft))
                {
                    etInput.setText(result.draft);
                    etInput.setSelection(result.draft.length());
                }
            }

            @Override
            public void onError(ErrorMsg errorMsg)
            {

            }
        }));
    }

    /**
     * Fills revokedMsgMap from the client store, then marks every loaded revoked message that is
     * still inside its edit window.
     */
    private void queryRevokedOriginMsg()
    {
        compositeCallbackWrapper.add(TalriLiaClient.getInstance().queryRevokedMsgList(chatTarget, new ResultCallback<List<UIRevokedMessage>>()
        {
            @Override
            public void onSuccess(List<UIRevokedMessage> result)
            {
                for (UIRevokedMessage revokedMsg : result)
                {
                    revokedMsgMap.put(revokedMsg.id, revokedMsg);
                }
                attachRevokedOriginMsg();
            }

            @Override
            public void onError(ErrorMsg errorMsg)
            {

            }
        }));
    }

    /**
     * Marks revoked list items (messageType 10) whose original text is in revokedMsgMap as
     * editable, and schedules each one to expire. For example, an item 50 s old has 150000 ms
     * remaining, so its edit option is removed 150 s from now. Older items and items without a
     * saved original are skipped.
     */
    private void attachRevokedOriginMsg()
    {
        boolean refresh = false;
        for (UIMessage item : messageList)
        {
            // 已撤回消息在撤回后 200 秒内可重新编辑，计算剩余可编辑时间
            long remaining = 200000L - (System.currentTimeMillis() - item.time);
            if (item.messageType == 10 && remaining > 0L)
            {
                UIRevokedMessage preRevokedMsg = revokedMsgMap.get(item.id);
                if (preRevokedMsg != null)
                {
                    item.revokedEditable = true;
                    sendRefreshRevokedEditableMsg(item.id, remaining);
                    if (!refresh) refresh = true;
                }
            }
        }
        if (refresh) notifyDataSetChanged();
    }

    /**
     * Sends msg to chatTarget and follows its lifecycle through MessageAction callbacks. attached
     * inserts the local copy at the top. progress and success replace that copy, matched by oldId.
     * failed flags it. Every action also computes a fresh unreadCount for the item.
     */
    public void sendMessage(final MsgObject msg)
    {
        compositeCallbackWrapper.add(TalriLiaClient.getInstance().sendMessage(chatTarget, msg, new SendMessageCallback()
        {
            @Override
            public void onError(ErrorMsg errorMsg)
            {
                showMessage(errorMsg.getErrorMsg());
            }

            @Override
            public void onMessageAction(MessageAction action, final UIMessage message)
            {
                //设置未读数量
                final MessageListAdapter.MessageListItem item = new MessageListAdapter.MessageListItem(message);
                // The unread estimate: 0 when chatting with oneself, 1 in a private chat, and for
                // groups the member count minus 2 when groupType is 1, otherwise minus 1. For
                // example, 10 members with groupType 1 gives 8, and any other groupType gives 9.
                // If group info is not loaded yet, memberCount is 0 and the estimate comes out
                // negative.
                if (ConversationFragment.this.chatTarget.isLoginUser())
                {
                    item.unreadCount = 0;
                } else if (ConversationFragment.this.chatTarget.getConversationType() == ConversationType.PRIVATE)
                {
                    item.unreadCount = 1;
                } else if (ConversationFragment.this.chatTarget.getConversationType() == ConversationType.GROUP)
                {
                    int memberCount = mGroupInfo == null ? 0 : mGroupInfo.memberCount;
                    item.unreadCount = memberCount - (ConversationFragment.this.chatTarget.getGroupType() == 1 ? 2 : 1);
                } else
                {
                    item.unreadCount = 0;
                }
                switch (action.status)
                {
                    case progress:
                    case success:
                        message.setMessageAction(action);
                        for (int i = 0; i < messageList.size(); i++)
                        {
                            UIMessage msg = messageList.get(i);
                            if (message.oldId.equals(msg.oldId))
                            {
                                // The replacement item keeps the showTime of the item it replaces,
                                // so the time divider does not jump.
                                item.showTime = messageList.get(i).showTime;
                                messageList.set(i, item);
                                notifyItemChanged(i);
                                break;
                            }
                        }
                        break;
                    // A failure only sets failedMsg on the existing item, so the user can resend
                    // that same entry.
                    case failed:
                        for (int i = 0; i < messageList.size(); i++)
                        {
                            UIMessage msg = messageList.get(i);
                            if (message.oldId.equals(msg.oldId))
                            {
                                item.showTime = messageList.get(i).showTime;
                                msg.failedMsg = true;
                                notifyItemChanged(i);
                                break;
                            }
                        }
                        break;
                    // attached is the first event: the message is broadcast to other screens,
                    // inserted at index 0 with a time divider if the list is empty or the gap to
                    // the current newest exceeds two minutes, and the list scrolls to it after a
                    // delay.
                    case attached:
                        broadcastSendMessage(message);
                        item.showTime = messageList.isEmpty() || Math.abs(item.time - messageList.get(0).time) > SHOW_TIME_LIMIT;
                        mAdapter.addData(0, item);
                        scrollToStart(false);
                        if (mConversationBehaviorListener != null)
                        {
                            mConversationBehaviorListener.onMessageSend(message);
                        }
                        break;
                }
            }
        }));
    }

    /**
     * EXTRA_IGNORE is true so this fragment's own receiver, which listens for the same action,
     * skips the broadcast instead of inserting the message a second time. Nothing is sent once the
     * fragment is detached from its activity.
     */
    private void broadcastSendMessage(UIMessage message)
    {
        Intent intent = new Intent("com.zalmevel.teams.ACTION_SEND_MESSAGE");
        intent.putExtra("com.zalmevel.teams.EXTRA_UI_MESSAGE", message);
        intent.putExtra("com.zalmevel.teams.EXTRA_CHAT_TARGET", chatTarget);
        intent.putExtra("com.zalmevel.teams.EXTRA_IGNORE", true);
        if (getActivity() != null)
        {
            getActivity().sendBroadcast(intent);
        }
    }

    /**
     * Clearing is posted to the input's queue so it runs after the send path has finished reading
     * the text.
     */
    private void clearInputText()
    {
        etInput.post(new Runnable()
        {
            @Override
            public void run()
            {
                etInput.setText("");
            }
        });
    }

    /**
     * Shows at most one of two bubbles, and only for more than 10 unread. With a remind id it
     * shows the @ or reply bubble, text chosen by type 1 or 2. Without one it shows the
     * unread-count bubble. For example, 11 unread with no remind id shows "11" unread; 10 unread
     * shows neither. Tapping either bubble jumps there and clears the remind state on the client.
     */
    private void showUnreadBubble(int count, int type, final String remindId)
    {
        this.unreadCount = count;
        this.remindMsgId = remindId;
        if (!TextUtils.isEmpty(remindId) && count > 10)
        {
            WLog.d(TAG, "showUnreadBubble, show atMeView");
            atMeView.setVisibility(View.VISIBLE);
            if (type == 1) atMeView.setText(R.string.et_at_me);
            else if (type == 2) atMeView.setText(R.string.et_reply);
            else atMeView.setText("");
            atMeView.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    jumpToAtMeMsg(remindId);
                    // 清空提醒类型
                    TalriLiaClient.getInstance().setReadStatusByChatTarget(chatTarget, true);
                }
            });
        } else atMeView.setVisibility(View.GONE);
        if (TextUtils.isEmpty(remindId) && count > 10)
        {
            WLog.d(TAG, "showUnreadBubble, show unread");
            tvUnreadWithCount.setVisibility(View.VISIBLE);
            tvUnreadWithCount.setText(getString(R.string.et_unread_with_count, count));
            tvUnreadWithCount.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    jumpByUnreadCount(count);
                    // 清空未读消息数
                    TalriLiaClient.getInstance().setReadStatusByChatTarget(chatTarget, true);
                }
            });
        } else tvUnreadWithCount.setVisibility(View.GONE); // 清空未读消息数提示
    }

    /**
     * Scrolls to the message with targetId, loading older history if needed. Reply-content clicks
     * reuse this path too.
     */
    private void jumpToAtMeMsg(final String targetId)
    {
        if (messageList.isEmpty())
        {
            atMeView.setVisibility(View.GONE);
        } else
        {
            // Searches from the oldest loaded item toward the newest; a hit is scrolled to on the
            // next handler turn.
            for (int i = messageList.size() - 1; i >= 0; i--)
            {
                if (TextUtils.equals(targetId, messageList.get(i).id))
                {
                    final int position = i;
                    mHandler.post(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            WLog.d(TAG, "jumpToAtMeMsg -> smoothScrollToPosition " + position);
                            atMeView.setVisibility(View.GONE);
                            messageListView.smoothScrollToPosition(position);
                        }
                    });
                    return;
                }
            }
            WLog.d(TAG, "jumpToAtMeMsg -> getGroupMessageListByRange...");
            // On a miss, fetches the range from the oldest loaded message's nextId up to the
            // target, appends it and scrolls to the oldest end, where the target now sits.
            compositeCallbackWrapper.add(TalriLiaClient.getInstance().getGroupMessageListByRange(chatTarget, messageList.get(messageList.size() - 1).nextId,
                    targetId, new PageResultCallback<UIMessage>()
                    {
                        @Override
                        public void onSuccess(List<UIMessage> results, boolean isLastPage)
                        {
                            WLog.d(TAG, "jumpToAtMeMsg -> getGroupMessageListByRange, size: " + results.size() + ", scrollToEnd, isLastPage: " + isLastPage);
                            atMeView.setVisibility(View.GONE);
                            mAdapter.addData(MessageListAdapter.MessageListItem.transformUIMessageList(results));
                            scrollToEnd();
                            // When the range reached the last page, the next older page is
                            // requested after 300 ms so the list keeps loading beyond the jump
                            // point.
                            if (isLastPage)
                            {
                                mHandler.postDelayed(new Runnable()
                                {
                                    @Override
                                    public void run()
                                    {
                                        getMessageList(false);
                                    }
                                }, 300);
                            }
                        }

                        @Override
                        public void onError(ErrorMsg errorMsg)
                        {
                            showMessage(errorMsg.getErrorMsg());
                        }
                    }));
        }
    }

    /**
     * Scrolls up to the oldest unread message. When fewer messages are loaded than are unread, the
     * gap is fetched first. For example, with 20 loaded and 35 unread, it requests 15 more
     * starting from the oldest loaded id.
     */
    private void jumpByUnreadCount(final int unreadCount)
    {
        WLog.d(TAG, "jumpByUnreadCount, size: " + messageList.size() + ", unread count: " + unreadCount);
        if (messageList.isEmpty()) return;
        if (messageList.size() < unreadCount)
        {
            compositeCallbackWrapper.add(TalriLiaClient.getInstance().getMessageListByNum(chatTarget, messageList.get(messageList.size() - 1).id,
                    unreadCount - messageList.size(), new PageResultCallback<UIMessage>()
                    {
                        @Override
                        public void onSuccess(List<UIMessage> results, boolean isLastPage)
                        {
                            WLog.d(TAG, "jumpByUnreadCount, isLastPage: " + isLastPage);
                            tvUnreadWithCount.setVisibility(View.GONE);
                            mAdapter.addData(MessageListAdapter.MessageListItem.transformUIMessageList(results));
                            scrollToEnd();
                            if (isLastPage)
                            {
                                mHandler.postDelayed(new Runnable()
                                {
                                    @Override
                                    public void run()
                                    {
                                        getMessageList(false);
                                    }
                                }, 300);
                            }
                        }

                        @Override
                        public void onError(ErrorMsg errorMsg)
                        {
                            showMessage(errorMsg.getErrorMsg());
                        }
                    }));
        } else
        {
            WLog.d(TAG, "jumpByUnreadCount -> smoothScrollToPosition(0)");
            tvUnreadWithCount.setVisibility(View.GONE);
            // With enough items loaded, the oldest unread is at position unreadCount - 1. For
            // example, 12 unread scrolls to position 11.
            messageListView.smoothScrollToPosition(Math.max(unreadCount - 1, 0));
        }
    }

    public void getMessageList()
    {
        getMessageList(true);
    }

    /**
     * A first-page request starts from the client's max message id; any other request starts from
     * the oldest loaded item's nextId, and an empty list falls back to the first page. The first
     * page queries the local store and the server in parallel; later pages go to the server only.
     */
    public void getMessageList(boolean requestFirstPage)
    {
        final String startMsgId = requestFirstPage || messageList.isEmpty() ?
                TalriLiaClient.getInstance().getMaxMsgId() : messageList.get(messageList.size() - 1).nextId;
        // A request whose start id equals the previous one is dropped, so repeated scroll events
        // cannot fetch the same page twice. onChanged resets the id to null to force a reload.
        if (TextUtils.equals(loadingStartMsgId, startMsgId))
        {
            WLog.d(TAG, "阻止连续相同的请求, loadingStartMsgId: " + loadingStartMsgId + ", startMsgId: " + startMsgId);
            return;
        }
        loadingStartMsgId = startMsgId;
        WLog.d(TAG, "getMessageList firstPage? " + requestFirstPage + ", startMsgId: " + startMsgId);

        if (requestFirstPage)
        {
            localDataLoading = true;
            compositeCallbackWrapper.add(TalriLiaClient.getInstance().getLocalMessageList(chatTarget, startMsgId, new PageResultCallback<UIMessage>()
            {
                @Override
                public void onSuccess(List<UIMessage> uiMessageList, boolean isLastPage)
                {
                    emptyView.showNoDataText();
                    WLog.d(TAG, "getLocalMessageList -> localDataLoading: " + localDataLoading + ", size: " +
                            uiMessageList.size() + (uiMessageList.isEmpty() ? "" : ", last msg id: " + uiMessageList.get(0).id));
                    // The local result is used only while localDataLoading is still true. A remote
                    // page that already arrived has cleared the flag and takes precedence.
                    if (localDataLoading)
                    {
                        localDataLoading = false;
                        // A local last page is remembered but cannot be undone here; the later
                        // remote result overwrites hasGetLastPage.
                        hasGetLastPage = hasGetLastPage || isLastPage;
                        UIMessage pre = null;
                        // Time dividers are assigned from the oldest item toward the newest: the
                        // oldest always shows its time, and each later one does so only if more
                        // than two minutes passed since the previous item. For example, 10:00,
                        // 10:01 and 10:05 mark 10:00 and 10:05.
                        for (int i = uiMessageList.size() - 1; i >= 0; i--)
                        {
                            UIMessage msg = uiMessageList.get(i);
                            if (pre == null || Math.abs(msg.time - pre.time) > SHOW_TIME_LIMIT)
                            {
                                msg.showTime = true;
                            }
                            pre = msg;
                        }
                        // Local data replaces the whole list and sets hasLocalData so the matching
                        // remote page replaces it again rather than appending duplicates.
                        messageList.clear();
                        messageList.addAll(MessageListAdapter.MessageListItem.transformUIMessageList(uiMessageList));
                        notifyDataSetChanged();
                        attachRevokedOriginMsg();
                        hasLocalData = true;
                        scrollToStart();
                    }
                }

                @Override
                public void onError(ErrorMsg errorMsg)
                {
                    showMessage(errorMsg.getErrorMsg());
                }
            }));
        }

        // dataLoading blocks onUpFetch until this remote call returns, whether it succeeds or
        // fails.
        dataLoading = true;
        compositeCallbackWrapper.add(TalriLiaClient.getInstance().getMessageList(chatTarget, startMsgId, new PageResultCallback<UIMessage>()
        {
            @Override
            public void onSuccess(List<UIMessage> uiMessageList, boolean isLastPage)
            {
                WLog.d(TAG, "getMessageList -> uiMessageList.size: " + uiMessageList.size() + ", isLastPage: " + isLastPage
                        + ", hasGetLastPage: " + hasGetLastPage
                        + (uiMessageList.isEmpty() ? "" : ", last msg id: " + uiMessageList.get(uiMessageList.size() - 1).id));
                emptyView.showNoDataText();
                dataLoading = false;
                localDataLoading = false;
                // If the last page is already known and no local data is waiting to be replaced,
                // this remote page adds nothing and is dropped.
                if (hasGetLastPage && !hasLocalData) return;

                hasGetLastPage = isLastPage; // 每次请求之后刷新标志位,否则请求到最后一页之后,ListView在滑动的过程中一直会发送请求
                UIMessage pre = null;
                for (int i = uiMessageList.size() - 1; i >= 0; i--)
                {
                    UIMessage msg = uiMessageList.get(i);
                    if (pre == null || Math.abs(msg.time - pre.time) > SHOW_TIME_LIMIT)
                    {
                        msg.showTime = true;
                    }
                    pre = msg;
                }
                // The first remote page after a local load replaces the local copy wholesale;
                // every other page is appended as older history.
                if (hasLocalData)
                {
                    hasLocalData = false;
                    messageList.clear();
                    messageList.addAll(MessageListAdapter.MessageListItem.transformUIMessageList(uiMessageList));
                    notifyDataSetChanged();
                    WLog.d(TAG, "hasLocalData clear & addAll...");
                } else
                {
                    mAdapter.addData(MessageListAdapter.MessageListItem.transformUIMessageList(uiMessageList));
                }
                attachRevokedOriginMsg();
                WLog.d(TAG, "getMessageList -> isFirstTime: " + isFirstTime);
                // Only the first remote result of the view scrolls to the newest message; later
                // pages keep the user's scroll position.
                if (isFirstTime)
                {
                    isFirstTime = false;
                    scrollToStart();
                }
            }

            @Override
            public void onError(ErrorMsg errorMsg)
            {
                dataLoading = false;
                showMessage(errorMsg.getErrorMsg());
            }
        }));
    }

    /**
     * Called per message as it is shown as read. It updates the unread and remind bubbles and
     * queues the id for a batched server mark. It expects messageList to be non-empty, since it
     * reads item 0.
     */
    @Override
    public void onMessageMarkRead(UIMessage message)
    {
        // Counts down the pending unread total, floored at zero; the count bubble disappears when
        // it reaches zero.
        unreadCount = Math.max(0, --unreadCount);
        if (unreadCount == 0 && tvUnreadWithCount.isShown())
        {
            tvUnreadWithCount.setVisibility(View.GONE);
        }
        if (TextUtils.equals(remindMsgId, message.id))
        {
            atMeView.setVisibility(View.GONE);
            int lastVisible = layoutManager.findLastVisibleItemPosition();
            // Once the remind message is read, the count bubble returns if more unread messages
            // lie beyond the visible area than remain counted. For example, 40 items with last
            // visible position 25 leaves 15; with 20 unread still counted the bubble shows 20.
            if (messageList.size() - lastVisible < unreadCount)
            {
                tvUnreadWithCount.setVisibility(View.VISIBLE);
                tvUnreadWithCount.setText(getString(R.string.et_unread_with_count, unreadCount));
            }
        }
        // Reading the newest message means nothing new is below, so the new-message hint is
        // hidden.
        if (TextUtils.equals(message.id, messageList.get(0).id))
        {
            newMsgView.setVisibility(View.GONE);
        }
        readyMarkReadIds.add(message.id);
        message.read = true;
        // Batching: the sixth pending id flushes at once; smaller batches flush 2 s after the
        // latest call. The handler drops other queued flush messages, so one flush sends the whole
        // set.
        if (readyMarkReadIds.size() > 5)
        {
            mHandler.sendEmptyMessage(MSG_MARK_READ);
        } else
        {
            mHandler.sendEmptyMessageDelayed(MSG_MARK_READ, DELAY_TIME);
        }
    }

    /**
     * Sends every queued id in one call, empties the set, and marks the whole conversation read.
     */
    private void markMessagesRead()
    {
        TalriLiaClient.getInstance().markMessageReadByIds(chatTarget, new ArrayList<>(readyMarkReadIds));
        readyMarkReadIds.clear();
        TalriLiaClient.getInstance().setConversationReadStatus(chatTarget, true);
    }

    /**
     * Applies an incoming message for this chat: a messageType 10 event replaces the existing item
     * with the same id, and anything else is inserted at the top. Messages for other chats are
     * ignored.
     */
    private void onMessageReceived(UIMessage receivedMessage, ChatTarget target)
    {
        MessageListAdapter.MessageListItem msg = new MessageListAdapter.MessageListItem(receivedMessage);
        if (chatTarget.equals(target))
        {
            if (receivedMessage.messageType == 10)
            {
                for (int i = 0; i < messageList.size(); i++)
                {
                    UIMessage uiMsg = messageList.get(i);
                    if (TextUtils.equals(uiMsg.id, receivedMessage.id))
                    {
                        mAdapter.setData(i, msg);
                        if (mConversationBehaviorListener != null)
                        {
                            mConversationBehaviorListener.onMessageRevoke(uiMsg);
                        }
                        return;
                    }
                }
            } else
            {
                // A time divider is shown when the list is empty or more than two minutes passed
                // since the current newest message.
                if (messageList.isEmpty() || receivedMessage.time - messageList.get(0).time > SHOW_TIME_LIMIT)
                {
                    msg.showTime = true;
                }
                onNewMsgArrived(msg);
                mAdapter.addData(0, msg);
                int firstVisible = layoutManager.findFirstVisibleItemPosition();
                // If more than three newer positions are off-screen, the user is reading history,
                // so only a hint appears, and only for messages from others that are not
                // messageType 11. Otherwise the list jumps to the new message and the unread count
                // is cleared.
                if (firstVisible > 3)
                {
                    if (!receivedMessage.sender.isLoginUser() && receivedMessage.messageType != 11)
                        newMsgView.setVisibility(View.VISIBLE);
                } else
                {
                    scrollToStart();
                    emptyUnreadCount();
                }
            }
        }
    }

    /**
     * For the login user's own messages, this sets the unread estimate. In groups it asks the
     * server for the number of unread readers, treating null as 0. In private chats it sets 1,
     * unless the chat is with oneself.
     */
    private void onNewMsgArrived(final MessageListAdapter.MessageListItem msg)
    {
        if (msg.sender.isLoginUser())
        {
            if (chatTarget.getConversationType() == ConversationType.GROUP)
            {
                compositeCallbackWrapper.add(TalriLiaClient.getInstance().getSingleGroupMsgReadStatus(chatTarget.getGroupType(),
                        chatTarget.getGroupId(), msg.id, new ResultCallback<Integer>()
                        {
                            @Override
                            public void onSuccess(Integer results)
                            {
                                msg.unreadCount = (results == null ? 0 : results);
                                notifyMsgChanged(msg);
                            }

                            @Override
                            public void onError(ErrorMsg errorMsg)
                            {
                                showMessage(errorMsg.getErrorMsg());
                            }
                        }));
            } else if (chatTarget.getConversationType() == ConversationType.PRIVATE)
            {
                if (!chatTarget.isLoginUser()) msg.unreadCount = 1;
                notifyMsgChanged(msg);
            }
        } else if (msg.messageType == 11) // receive nudge, shake the funcLayout panel
        {
            Animation shake = AnimationUtils.loadAnimation(mContext, R.anim.et_shake);
            funcLayout.startAnimation(shake);
        }
    }

    /**
     * Repaints the row holding msg, located by indexOf in messageList.
     */
    private void notifyMsgChanged(UIMessage msg)
    {
        int index = messageList.indexOf(msg);
        notifyItemChanged(index);
    }

    /**
     * Shared by the notify and scroll helpers, the read-mark batching and the revoke-edit expiry.
     * It is assigned in onViewCreated, so none of these may run earlier.
     */
    private Handler mHandler;

    /**
     * Adapter updates are posted to the handler so they run on its thread in call order, whatever
     * thread calls this.
     */
    public void notifyItemChanged(final int index)
    {
        mHandler.post(new Runnable()
        {
            @Override
            public void run()
            {
                mAdapter.notifyItemChanged(index);
            }
        });
    }

    public void notifyDataSetChanged()
    {
        mHandler.post(new Runnable()
        {
            @Override
            public void run()
            {
                mAdapter.notifyDataSetChanged();
            }
        });
    }

    // region  Adapter Ui Listener
    @Override
    public void onAvatarClick(View avatar, UIMessage msg)
    {
        if (mConversationBehaviorListener != null)
        {
            mConversationBehaviorListener.onAvatarClick(avatar, msg);
        }
    }

    /**
     * A long press on a sender with the login user's cid inserts an @ mention of that user and
     * consumes the event; other senders fall through.
     */
    @Override
    public boolean onAvatarLongClick(View view, UIMessage message)
    {
        UserInfo userInfo = message.sender;
        if (TextUtils.equals(userInfo.getCid(), SharedPreferencesUtil.getLoginCid()))
        {
            etInput.insertAtTarget(Collections.singletonList(AtTarget.getAtUserTarget(userInfo.getCid(), userInfo.getUid(), userInfo.getName())), true);
            return true;
        }
        return false;
    }

    @Override
    public void onReadStatusClick(View view, UIMessage message)
    {
        if (chatTarget.getConversationType() == ConversationType.GROUP && getActivity() != null)
            TalriLia.startGroupMsgReadStatus(getActivity(), chatTarget.getGroupType(), chatTarget.getGroupId(), message.id);
    }

    @Override
    public void onMessageClick(View view, UIMessage message)
    {
        if (mConversationBehaviorListener != null)
        {
            mConversationBehaviorListener.onMessageClick(view, message);
        }
    }

    /**
     * Builds the gallery from every messageType 2 item in list order, newest first, and passes the
     * clicked item's position within it. Items without a fileId preview their local file; the
     * others use the large-image URL. If the clicked message is not found, index stays 0.
     */
    @Override
    public void onImageClick(View view, UIMessage message)
    {
        if (mConversationBehaviorListener != null)
        {
            List<Uri> previewSet = new ArrayList<>();
            int index = 0;
            for (int i = 0; i < messageList.size(); i++)
            {
                UIMessage item = messageList.get(i);
                if (item.messageType == 2)
                {
                    if (TextUtils.equals(item.id, message.id))
                    {
                        index = previewSet.size();
                    }
                    previewSet.add(TextUtils.isEmpty(item.fileId) ? item.file : Uri.parse(TalriLiaClient.getFileUrlGenerator().getImageLargeUrl(item.fileId)));
                }
            }
            mConversationBehaviorListener.onImageClick(view, previewSet, index);
        }
    }

    @Override
    public void onVideoClick(View view, UIMessage message)
    {
        if (mConversationBehaviorListener != null)
        {
            mConversationBehaviorListener.onVideoClick(view, message);
        }
    }

    @Override
    public void onMessageResend(View view, UIMessage message)
    {
        resendMessage(message);
    }

    @Override
    public void onReplyContentClick(View view, UIMessage message)
    {
        UIReplyMessage replyMessage = message.replyMessage;
        if (replyMessage != null)
        {
            jumpToAtMeMsg(replyMessage.id);
        }
    }

    /**
     * Refills the input with a revoked message's original text. When it has @ links, the text is
     * rebuilt piece by piece so each mention becomes an @ target again.
     */
    @Override
    public void onRevokeMsgReEdit(View view, UIMessage message)
    {
        UIRevokedMessage revokedMessage = revokedMsgMap.get(message.id);
        if (revokedMessage != null)
        {
            String content = revokedMessage.content;
            List<AtLink> atLinkList = revokedMessage.atLinkList;
            int start = 0;
            if (atLinkList == null || atLinkList.isEmpty())
            {
                etInput.setText(revokedMessage.content);
            } else
            {
                // Walks links in stored order: text before each link is appended, the link's
                // target is inserted, and the cursor moves to link.end. For example, "hi @Ann ok"
                // with a link spanning 3 to 7 appends "hi ", inserts Ann, then appends " ok".
                for (AtLink link : atLinkList)
                {
                    if (start < link.start)
                    {
                        etInput.append(content.substring(start, link.start));
                    }
                    start = link.end;
                    etInput.insertAtTarget(Collections.singletonList(link.atTarget), true);
                }
                if (start < content.length())
                {
                    etInput.append(content.substring(start));
                }
            }
            if (!TextUtils.isEmpty(etInput.getText()))
            {
                etInput.setSelection(etInput.getText().length());
            }
            // Remembered so the next text send discards this revoked record and ends its edit
            // option.
            reEditedRevokedMsgId = revokedMessage.id;
        }
    }

    /**
     * Resends a message, reusing the shown item matched by oldId, and moves it to the top once the
     * send makes progress.
     */
    private void resendMessage(UIMessage message)
    {
        compositeCallbackWrapper.add(TalriLiaClient.getInstance().resendMessage(chatTarget, message, new SendMessageCallback()
        {
            @Override
            public void onMessageAction(MessageAction action, UIMessage message)
            {
                final MessageListAdapter.MessageListItem item = new MessageListAdapter.MessageListItem(message);
                switch (action.status)
                {
                    case success:
                    case progress:
                        broadcastSendMessage(message);
                        message.setMessageAction(action);
                        for (int i = 0; i < messageList.size(); i++)
                        {
                            UIMessage msg = messageList.get(i);
                            if (message.oldId.equals(msg.oldId))
                            {
                                // The item is removed and re-added at index 0 so the resent
                                // message becomes the newest. Its time divider is recomputed
                                // against the new newest item.
                                messageList.remove(i);
                                message.showTime = messageList.isEmpty() || Math.abs(message.time - messageList.get(0).time) > SHOW_TIME_LIMIT;
                                messageList.add(0, item);
                                notifyDataSetChanged();
                                scrollToStart(false);
                                break;
                            }
                        }
                        break;
                    case failed:
                        for (int i = 0; i < messageList.size(); i++)
                        {
                            UIMessage msg = messageList.get(i);
                            if (message.oldId.equals(msg.oldId))
                            {
                                msg.failedMsg = true;
                                notifyItemChanged(i);
                                break;
                            }
                        }
                        break;
                }
            }

            @Override
            public void onError(ErrorMsg errorMsg)
            {
                showMessage(errorMsg.getErrorMsg());
            }
        }));
    }

    // endregion

    // region FunctionLayout Display Listener
    @Override
    public void onBeKickOutTeam()
    {

    }

    /**
     * When the function panel opens, the list jumps to the newest message so it stays visible
     * above the panel.
     */
    @Override
    public void OnFuncPop(int height)
    {
        scrollToStart();
    }

    @Override
    public void OnFuncClose()
    {

    }

    /**
     * Loads the next older page only when no remote load is running, the user has actually
     * scrolled, and the last page has not been reached.
     */
    @Override
    public void onUpFetch()
    {
        WLog.d(TAG, "onUpFetch... dataLoading: " + dataLoading + ", hasScrolled: " + hasScrolled + ", hasGetLastPage: " + hasGetLastPage);
        if (!dataLoading && hasScrolled && !hasGetLastPage)
        {
            getMessageList(false);
        }
    }

    @Override
    public void onGalleryClick()
    {
        // TO DO NOTHING.
    }

    /**
     * @ picking works only in groups with a registered provider; the chosen targets are inserted
     * into the input.
     */
    @Override
    public void onAtSomeone()
    {
        ConversationType conversationType = chatTarget.getConversationType();
        if (userInfoAtTargetProvider != null && conversationType == ConversationType.GROUP)
        {
            userInfoAtTargetProvider.getAtTarget(chatTarget, new Provider<List<AtTarget>>()
            {
                @Override
                public void onReturn(List<AtTarget> atTarget)
                {
                    ConversationFragment.this.etInput.insertAtTarget(atTarget, false);
                }

                @Override
                public void onCancel()
                {

                }
            });
        }
    }

    /**
     * When the input resizes, for example by growing to more lines, the list jumps back to the
     * newest message.
     */
    @Override
    public void onSizeChanged(int w, int h, int oldw, int oldh)
    {
        scrollToStart();
    }

    @Override
    public void onKicked(BeForceLogoutInfo info)
    {

    }

    // endregion

    public void scrollToStart()
    {
        scrollToStart(true);
    }

    /**
     * Both modes jump straight to index 0. true posts the jump to the next handler turn; false
     * waits 600 ms, which the attached-send path uses.
     */
    public void scrollToStart(boolean smooth)
    {
        if (smooth)
        {
            mHandler.post(new Runnable()
            {
                @Override
                public void run()
                {
                    messageListView.scrollToPosition(0);
                }
            });
        } else
        {
            mHandler.postDelayed(new Runnable()
            {
                @Override
                public void run()
                {
                    messageListView.scrollToPosition(0);
                }
            }, 600);
        }
    }

    /**
     * Jumps to the oldest loaded item, which the reversed layout puts at the top.
     */
    public void scrollToEnd()
    {
        mHandler.post(new Runnable()
        {
            @Override
            public void run()
            {
                messageListView.scrollToPosition(messageList.size() - 1);
            }
        });
    }

    // region keyboard event callbacks

    @Override
    public void onStartRecord()
    {
        // 开始录音时停止播放
        if (AudioPlayManager.getInstance().getPlayingUri() != null) AudioPlayManager.getInstance().stopPlay();
    }

    @Override
    public void onFinishRecord(String audioPath, long duration)
    {
        // The duration is converted from milliseconds to seconds by integer division, so 5999 ms
        // is sent as 5.
        sendMessage(MsgObject.getVoiceObject(new File(audioPath), duration / 1000L));
    }

    @Override
    public void onSendClick()
    {
        sendTextMessage();
        clearInputText();
    }

    /**
     * Sends the input as a text message, using the reformatted text plus targets when @ mentions
     * exist. An empty input only shows an alert. A pending reply or quote is attached and then
     * cleared from both fields and the keyboard.
     */
    private void sendTextMessage()
    {
        if (TextUtils.isEmpty(etInput.getText()))
        {
            showMessage(R.string.et_input_empty_alert);
            return;
        }
        List<AtTarget> atTargetList = etInput.getAtTargetList();
        MsgObject msg;
        if (atTargetList.isEmpty())
        {
            msg = MsgObject.getTextObject(etInput.getText().toString());
        } else
        {
            msg = MsgObject.getTextObjectWithAus(etInput.getReformatAtText(), atTargetList);
        }
        if (mReplyTarget != null)
        {
            if (mReplyType == 1)
            {
                msg.setReplyMsg(mReplyTarget);
            } else if (mReplyType == 2)
            {
                msg.setRefMsg(mReplyTarget);
            }
            mReplyTarget = null;
            mReplyType = 0;
            funcLayout.clearReplyTarget();
        }
        sendMessage(msg);
        // A send that follows a revoked-message re-edit also discards the old revoked record.
        if (!TextUtils.isEmpty(reEditedRevokedMsgId))
        {
            revokeMsgReEdited();
        }
    }

    /**
     * Deletes the stored original and ends its edit option at once, since a delay of -1 posts the
     * refresh immediately.
     */
    private void revokeMsgReEdited()
    {
        // 废弃原始的已撤回消息
        TalriLiaClient.getInstance().deleteRevokedMsgById(reEditedRevokedMsgId);
        revokedMsgMap.remove(reEditedRevokedMsgId);
        sendRefreshRevokedEditableMsg(reEditedRevokedMsgId, -1);
        reEditedRevokedMsgId = null;
    }

    public void sendImageMessage(String path)
    {
        sendMessage(MsgObject.getImgObject(new File(path)));
    }

    public void sendVideoMessage(String path)
    {
        sendMessage(MsgObject.getVideoObject(new File(path)));
    }

    /**
     * Up to SDK M the file is shared as a file URI. Newer versions go through FileProvider with an
     * authority built from the package name plus a resource suffix. A missing provider
     * configuration becomes a RuntimeException.
     */
    private Uri getUriFromFile(File file)
    {
        Uri uri;
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.M)
        {
            uri = Uri.fromFile(file);
        } else
        {
            try
            {
                String authority = mContext.getPackageName() + getString(R.string.et_authorities_file_provider);
                uri = FileProvider.getUriForFile(mContext, authority, file);
            } catch (Exception e)
            {
                e.printStackTrace();
                throw new RuntimeException("Please check IMKit Manifest FileProvider config.");
            }
        }
        return uri;
    }

    /**
     * Grants read and write access on uri to every activity that can handle the intent, so the
     * crop app can read the photo and write its output.
     */
    private void grantUriPermission(Intent intent, Uri uri)
    {
        List<ResolveInfo> resInfoList = mContext.getPackageManager()
                .queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
        for (ResolveInfo resolveInfo : resInfoList)
        {
            String packageName = resolveInfo.activityInfo.packageName;
            mContext.grantUriPermission(packageName, uri, Intent.FLAG_GRANT_WRITE_URI_PERMISSION
                    | Intent.FLAG_GRANT_READ_URI_PERMISSION);
        }
    }

    /**
     * Names the file after the current time in milliseconds inside the app cache directory; the
     * file is not created here.
     */
    private File generateTempFile(String suffix)
    {
        String fileName = System.currentTimeMillis() + suffix;
        File file = new File(AppUtils.getCacheDirectory(getContext()), fileName);
        return file;
    }

    // endregion

    // region Quick Button Selector Option Alert

    @Override
    public void onMediaSend(List<String> mediaEntryList)
    {
        // Each path is routed by file type; paths that are neither image nor video are skipped.
        for (String media : mediaEntryList)
        {
            if (MediaFile.isImageFileType(media))
            {
                sendImageMessage(media);
            } else if (MediaFile.isVideoFileType(media))
            {
                sendVideoMessage(media);
            }
        }
    }

    @Override
    public void onMediaClick(String path, View view)
    {
        if (mConversationBehaviorListener != null)
        {
            mConversationBehaviorListener.onQuickMediaClick(path, view);
        }
    }
    // endregion

    // region Reply Message

    @Override
    public void onReplyTargetClear()
    {
        // Mirrors the keyboard's cleared reply bar, so the next text send carries no reply or
        // quote.
        mReplyTarget = null;
        mReplyType = 0;
    }
    // endregion

    /**
     * *************************** Context Menu ***************************
     */

    @Override
    public boolean onContextItemSelected(MenuItem item)
    {
        // The message is the one the adapter recorded when the context menu opened. The menu ids
        // follow the labels noted in each case.
        int position = mAdapter.getContextMenuIndex();
        final UIMessage message = messageList.get(position);
        switch (item.getItemId())
        {
            case 0: // 撤回
                revokeMessage(message);
                break;
            case 1: // 复制
                boolean result = SystemUtils.copyToClipboard(getContext(), message.content);
                showMessage(result ? R.string.et_copy_success : R.string.et_copy_failed);
                break;
            case 3: // 重发
                resendMessage(message);
                break;
            case 4: // 回复
                // Replies are only offered in groups; quotes work in any chat.
                if (chatTarget.getConversationType() == ConversationType.GROUP) insertReplyMessage(message);
                break;
            case 5: // 引用
                insertRefMessage(message);
                break;
            case 2: // 转发
                // The listener may take over forwarding by returning true. Otherwise the provider
                // picks the targets and forwardMessage sends to them.
                if (mConversationBehaviorListener != null && mConversationBehaviorListener.beforeMessageForward(chatTarget, message))
                    return true;
                if (chatTargetProvider != null)
                {
                    chatTargetProvider.getForwardChatTarget(chatTarget, new Provider<List<ChatTarget>>()
                    {
                        @Override
                        public void onReturn(List<ChatTarget> chatTargets)
                        {
                            forwardMessage(message, chatTargets);
                        }

                        @Override
                        public void onCancel()
                        {

                        }
                    });
                }
                break;
        }
        return true;
    }

    /**
     * Sends a copy of message to each target separately. Every successful send shows a toast and
     * asks the conversation list to refresh, so forwarding to three chats shows three toasts. An
     * empty or null target list does nothing.
     */
    private void forwardMessage(final UIMessage message, List<ChatTarget> targetList)
    {
        if (targetList == null || targetList.isEmpty()) return;
        if (mConversationBehaviorListener != null)
        {
            mConversationBehaviorListener.onMessageForward(message, targetList);
        }
        for (final ChatTarget target : targetList)
        {
            compositeCallbackWrapper.add(TalriLiaClient.getInstance().sendMessage(target, MsgObject.getMsgObjectFromUI(message),
                    new SendMessageCallback()
                    {
                        @Override
                        public void onMessageAction(MessageAction action, UIMessage message)
                        {
                            if (action.status == MessageAction.MessageStatus.success)
                            {
                                showMessage(R.string.et_forward_success);
                                mContext.sendBroadcast(new Intent("com.zalmevel.teams.ACTION_REFRESH_CONVERSATION_LIST"));
                            }
                        }

                        @Override
                        public void onError(ErrorMsg errorMsg)
                        {
                            showMessage(errorMsg.getErrorMsg());
                        }
                    }));
        }
    }

    /**
     * Only the login user's own messages can be revoked, and only within 120000 ms, that is two
     * minutes, of sending; later attempts show a limit message. Messages from others are silently
     * ignored.
     */
    private void revokeMessage(final UIMessage message)
    {
        if (message.sender.isLoginUser())
        {
            if (System.currentTimeMillis() - message.time < 120000L)
            {
                // 如果撤回的消息是文字消息
                if (message.messageType == 1)
                {
                    // For messageType 1, the original is saved before the server call, and its
                    // re-edit option is scheduled to end 200 s after the revoke.
                    message.revokedEditable = true;
                    // 即时保存撤销消息
                    saveRevokedMessage(message);
                    // 设置编辑控件消失时间
                    sendRefreshRevokedEditableMsg(message.id, 200000L);
                }
                compositeCallbackWrapper.add(TalriLiaClient.getInstance().revokeMessage(chatTarget, message, new com.zalmevel.teams.imlib.callback.Callback()
                {
                    @Override
                    public void onSuccess()
                    {
                        // On success, the item's content becomes the revoked notice and its type
                        // becomes 10. The change is then broadcast and reported to the listener.
                        for (int i = 0; i < messageList.size(); i++)
                        {
                            UIMessage item = messageList.get(i);
                            if (TextUtils.equals(item.id, message.id))
                            {
                                item.content = ResourcesUtils.getString(R.string.et_someone_withdraw_msg, ResourcesUtils.getString(R.string.et_p_revoke));
                                item.messageType = 10;
                                notifyItemChanged(i);
                                broadcastSendMessage(item);
                                if (mConversationBehaviorListener != null)
                                {
                                    mConversationBehaviorListener.onMessageRevoke(item);
                                }
                                break;
                            }
                        }
                    }

                    @Override
                    public void onError(ErrorMsg errorMsg)
                    {
                        showMessage(errorMsg.getErrorMsg());
                    }
                }));
            } else
            {
                showMessage(R.string.et_revoke_limit);
            }
        }
    }

    /**
     * Stores the original both through the client and in revokedMsgMap, keeping content and @
     * links so onRevokeMsgReEdit can rebuild mentions.
     */
    private void saveRevokedMessage(UIMessage message)
    {
        TalriLiaClient.getInstance().saveRevokedMessage(chatTarget, message);
        UIRevokedMessage revokedMsg = new UIRevokedMessage();
        revokedMsg.id = message.id;
        revokedMsg.content = message.content;
        revokedMsg.atLinkList = message.atLinkList;
        revokedMsg.revokeTime = System.currentTimeMillis();
        revokedMsgMap.put(message.id, revokedMsg);
    }

    /**
     * Schedules the end of a message's re-edit option. A positive delay waits that many
     * milliseconds; zero or less runs on the next handler turn.
     */
    private void sendRefreshRevokedEditableMsg(String msgId, long delay)
    {
        Message msg = Message.obtain();
        msg.what = MSG_REFRESH_REVOKE_EDITABLE;
        msg.obj = msgId;
        if (delay > 0)
        {
            mHandler.sendMessageDelayed(msg, delay);
        } else
        {
            mHandler.sendMessage(msg);
        }
    }

    /**
     * Clears the editable flag on the first item with msgId and repaints it. It already runs on
     * the handler, so it notifies the adapter directly.
     */
    private void refreshRevokeEditable(String msgId)
    {
        for (int i = 0; i < messageList.size(); i++)
        {
            UIMessage item = messageList.get(i);
            if (TextUtils.equals(msgId, item.id))
            {
                item.revokedEditable = false;
                mAdapter.notifyItemChanged(i);
                break;
            }
        }
    }

    /**
     * Reply and quote share mReplyTarget; only mReplyType (1 or 2) tells them apart when sending
     * and saving drafts.
     */
    private void insertReplyMessage(UIMessage message)
    {
        mReplyTarget = message;
        mReplyType = 1;
        funcLayout.insertReplyMessage(message);
    }

    private void insertRefMessage(UIMessage message)
    {
        mReplyTarget = message;
        mReplyType = 2;
        funcLayout.insertRefMessage(message);
    }

    // region startActivityForResult Callback
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK)
        {
            // A capture result carries the media path and a type: 1 is a photo, which goes through
            // cropping, and 2 is a video, which is sent as is. Missing paths and files that do not
            // exist are ignored.
            if (requestCode == REQUEST_CODE_CAPTURE)
            {
                String path = data.getStringExtra("EXTRA_MEDIA_PATH");
                int type = data.getIntExtra("EXTRA_MEDIA_TYPE", -1);
                if (!TextUtils.isEmpty(path))
                {
                    File media = new File(path);
                    if (media.exists())
                    {
                        if (type == 1)
                        {
                            mTakePictureUri = getUriFromFile(media);
                            tempCropOutputFile = generateTempFile(".jpg");
                            tempCropOutputUri = getUriFromFile(tempCropOutputFile);
                            Intent intent = new Intent("com.android.camera.action.CROP");
                            intent.setDataAndType(mTakePictureUri, "image/*");
                            intent.putExtra("crop", "true");
                            intent.putExtra(MediaStore.EXTRA_OUTPUT, tempCropOutputUri);
                            intent.putExtra("scale", true);
                            intent.putExtra("return-data", true);
                            intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
                            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                            grantUriPermission(intent, mTakePictureUri);
                            grantUriPermission(intent, tempCropOutputUri);
                            // If no app handles the crop intent, the uncropped photo is sent
                            // directly.
                            if (intent.resolveActivity(mContext.getPackageManager()) != null)
                            {
                                // A failed launch is retried once with FLAG_ACTIVITY_NEW_TASK
                                // added; a second failure is not caught.
                                try
                                {
                                    startActivityForResult(intent, REQUEST_CODE_CROP);
                                } catch (Exception e)
                                {
                                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                    startActivityForResult(intent, REQUEST_CODE_CROP);
                                }
                            } else
                            {
                                sendImageMessage(path);
                            }
                        } else if (type == 2)
                        {
                            sendVideoMessage(path);
                        }
                    }
                }
            } else if (requestCode == REQUEST_CODE_CROP)
            {
                // The crop app wrote into tempCropOutputFile, which was set when the crop was
                // launched.
                sendImageMessage(tempCropOutputFile.getPath());
            }
        }
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key)
    {
        // Any key starting with this prefix re-applies the current group's setting, since keys are
        // stored per group.
        if (key.startsWith("KEY_SHOW_GROUP_MEMBER_NAME"))
        {
            mAdapter.hideSenderName(!SharedPreferencesUtil.isGroupMemberNameVisible(chatTarget.getGroupId()));
        }
    }

    // endregion

    @Override
    public void onDestroyView()
    {
        super.onDestroyView();
        // The receiver and the listeners were registered in onViewCreated and must be released
        // here, or they would keep calling into the dead view.
        mContext.unregisterReceiver(mReceiver);
        messageListView.setAdapter(null);
        messageListView.removeOnScrollListener(scrollListener);
        funcLayout.removeOnKeyBoardListener(this);
        // The draft, including a pending reply or quote, is stored and broadcast only when
        // initFragment set up a chat target.
        String draft = etInput.getText().toString();
        if (chatTarget != null)
        {
            TalriLiaClient.getInstance().updateSessionDraft(draft, mReplyTarget, mReplyType, chatTarget);
            sendDraftUpdateReceiver(draft, mReplyTarget);
        }
        TalriLiaClient.unregisterOnReceiveMessageListener(mOnMessageReceivedListener);
        TalriLiaClient.unregisterConnectionStatusListener(this);
        SharedPreferencesUtil.getSharedPreferences().unregisterOnSharedPreferenceChangeListener(this);
    }

    /**
     * Lets other screens, such as the conversation list, show the new draft without reloading it.
     */
    private void sendDraftUpdateReceiver(String draft, UIMessage replyTarget)
    {
        Intent intent = new Intent("com.zalmevel.teams.ACTION_CONVERSATION_DRAFT_UPDATE");
        intent.putExtra("EXTRA_DRAFT", draft); // 草稿文字
        intent.putExtra("EXTRA_REPLY_TARGET", replyTarget); // 草稿消息
        intent.putExtra("EXTRA_REPLY_TYPE", mReplyType); // 草稿消息类型
        intent.putExtra("com.zalmevel.teams.EXTRA_CHAT_TARGET", chatTarget); // 会话对象
        mContext.sendBroadcast(intent);
    }

    /**
     * Handles app-wide events: group exit disables input, history clear empties the list,
     * group-info changes refetch group info, and sent messages from elsewhere are inserted as
     * received.
     */
    private BroadcastReceiver mReceiver = new BroadcastReceiver()
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            if ("com.zalmevel.teams.ACTION_EXIT_CHAT_GROUP".equals(intent.getAction()))
            {
                ChatTarget groupMsgTarget = intent.getParcelableExtra("com.zalmevel.teams.EXTRA_CHAT_TARGET");
                // Exit and group-info events apply only when their chat target matches this one.
                if (chatTarget.equals(groupMsgTarget))
                {
                    funcLayout.setInputEnable(false);
                }
            } else if ("com.zalmevel.teams.ACTION_CLEAR_CHAT_HISTORY".equals(intent.getAction()))
            {
                // History is cleared for any chat, since this event carries no chat target that is
                // checked.
                messageList.clear();
                notifyDataSetChanged();
            } else if ("com.zalmevel.teams.ACTION_GROUP_INFO_CHANGED".equals(intent.getAction()))
            {
                ChatTarget groupMsgTarget = intent.getParcelableExtra("com.zalmevel.teams.EXTRA_CHAT_TARGET");
                //当前群的信息变更时，重新获取群信息
                if (groupMsgTarget != null && groupMsgTarget.equals(chatTarget))
                {
                    getGroupInfo();
                }
            } else if ("com.zalmevel.teams.ACTION_SEND_MESSAGE".equals(intent.getAction()))
            {
                // Messages this fragment broadcast itself carry EXTRA_IGNORE true and are skipped;
                // others go through the normal receive path with their own target check.
                UIMessage receivedMessage = intent.getParcelableExtra("com.zalmevel.teams.EXTRA_UI_MESSAGE");
                ChatTarget target = intent.getParcelableExtra("com.zalmevel.teams.EXTRA_CHAT_TARGET");
                // 判断是否是广播触发的消息接收事件
                if (!intent.getBooleanExtra("com.zalmevel.teams.EXTRA_IGNORE", false))
                {
                    ConversationFragment.this.onMessageReceived(receivedMessage, target);
                }
            }
        }
    };

    // region ConnectionStatusListener
    private ConnectionStatus lastConnectStatus;

    /**
     * Acts only on a transition into CONNECTED from a state other than CONNECTED or COLLECTING.
     * For example, DISCONNECTED to CONNECTED triggers, while COLLECTING to CONNECTED does not.
     */
    @Override
    public void onChanged(ConnectionStatus status)
    {
        if (lastConnectStatus != ConnectionStatus.COLLECTING
                && lastConnectStatus != ConnectionStatus.CONNECTED && status == ConnectionStatus.CONNECTED)
        {
            WLog.d(TAG, "connection status changed... NO CONNECTED ----> CONNECTED");
            // 当消息列表的数据不足5条的时候,直接请求第一页消息记录,以保证后续无论有无离线消息都能正常拉取
            if (messageList.size() < 5)
            {
                // With fewer than five items, the first page is reloaded. The dedupe id is reset
                // so the same start id is not rejected.
                loadingStartMsgId = null;
                getMessageList(true);
            } else onIMConnected();
        }
        lastConnectStatus = status;
    }

    /**
     * After a reconnect with a longer list, this checks the conversation list for this chat.
     * Unread messages show the hint and arm jumpDisconnectedMessages, and the chat is marked read.
     */
    private void onIMConnected()
    {
        compositeCallbackWrapper.add(TalriLiaClient.getInstance().getConversationList(new ResultCallback<List<ConversationItem>>()
        {
            @Override
            public void onSuccess(List<ConversationItem> results)
            {
                for (ConversationItem item : results)
                {
                    if (chatTarget.equals(item.chatTarget))
                    {
                        TalriLiaClient.getInstance().setConversationReadStatus(chatTarget, true);
                        if (item.unreadCount > 0)
                        {
                            newMsgView.setVisibility(View.VISIBLE);
                            jumpDisconnectedMessages = true;
                        }
                        break;
                    }
                }
            }

            @Override
            public void onError(ErrorMsg errorMsg)
            {

            }
        }));
    }

    // endregion

    // region Message Handler
    private static class MessageHandler extends Handler
    {
        /**
         * Holds the fragment weakly so queued messages, some delayed up to 200 s, do not hold a
         * strong reference to it. Once the fragment is gone, they do nothing.
         */
        WeakReference<ConversationFragment> reference;

        MessageHandler(ConversationFragment fragment)
        {
            reference = new WeakReference<>(fragment);
        }

        @Override
        public void handleMessage(final Message msg)
        {
            switch (msg.what)
            {
                case MSG_MARK_READ:
                    // Removes other queued flushes so a batch is sent once, even when several
                    // delayed calls were queued.
                    removeMessages(MSG_MARK_READ);
                    if (reference.get() != null)
                    {
                        reference.get().markMessagesRead();
                    }
                    break;
                // msg.obj is the id of the message whose re-edit option has expired.
                case MSG_REFRESH_REVOKE_EDITABLE:
                    if (reference.get() != null)
                    {
                        String msgId = (String) msg.obj;
                        reference.get().refreshRevokeEditable(msgId);
                    }
            }
        }
    }
    // endregion

    private static final int MSG_MARK_READ = 0x1, MSG_REFRESH_REVOKE_EDITABLE = 0x2;
    /**
     * Delay in milliseconds before a small batch of read marks is flushed.
     */
    private static final int DELAY_TIME = 2000;
    /**
     * Two minutes in milliseconds; a larger gap between adjacent messages shows a time divider.
     */
    private static final int SHOW_TIME_LIMIT = 2 * 60 * 1000;
}
