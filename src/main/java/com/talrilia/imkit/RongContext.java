/*
 * Process-wide ContextWrapper around the application context that the messaging kit's screens
 * share. init builds it and getInstance hands it out. The constructor opens the kit's preferences,
 * makes the event bus and the message counter, and installs the text and voice input providers
 * plus a four-entry "+" panel for private and discussion conversations. After that it serves as a
 * registry of message and conversation providers keyed by their annotation tags. It also holds
 * caches filled from RongIMClient or by other screens, and setters for the listeners and adapters
 * that screens install. clearTimerData empties what one login cached but keeps providers and
 * listeners in place.
 */
package com.talrilia.imkit;

import android.content.Context;
import android.content.ContextWrapper;
import android.content.SharedPreferences;

import com.talrilia.eventbus.EventBus;
import com.talrilia.imkit.model.ConversationKey;
import com.talrilia.imkit.model.ConversationProviderTag;
import com.talrilia.imkit.model.ProviderTag;
import com.talrilia.imkit.model.UIConversation;
import com.talrilia.imkit.notification.MessageCounter;
import com.talrilia.imkit.widget.provider.IContainerItemProvider;
import com.talrilia.imkit.widget.provider.InputProvider;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Discussion;
import io.rong.imlib.model.Message;
import io.rong.imlib.model.MessageContent;
import io.rong.imlib.model.UserInfo;
import weaver.fw.com.WeaverApplication;

/**
 * The kit's context: the application context with the kit's preferences, its event bus, the
 * registered message and conversation providers, and the caches that the screens share (the
 * conversations, discussions, notification states, the messages picked for forwarding).
 */
public class RongContext extends ContextWrapper {
    /**
     * Replaced only by init, and read and written without locking.
     */
    private static RongContext sContext;

    /** The kit's preferences; RongIM.disconnectionXmpp clears them. */
    public SharedPreferences sharedPreferences;
    /** The conversations last read for the list. */
    public List<Conversation> conversationCacheData = new CopyOnWriteArrayList<>();
    /** Set when the cache of @ messages is to be read again. */
    public boolean shouldUpDataAtMessageCache = true;
    /** The notification state of conversations, by target id. */
    public NotificationCache mNotificationCache = new NotificationCache();
    /** Withdrawn messages, by message id. */
    public Map<String, Map<String, String>> withdrawCache = new ConcurrentHashMap<>();
    /** Conversations whose notifications the server forces off (true) or on (false). */
    public Map<String, Boolean> forceBlockNotifyCache = new ConcurrentHashMap<>();
    /** Ids of messages being sent whose media was compressed first. */
    public CopyOnWriteArrayList<String> CacheMessageId = new CopyOnWriteArrayList<>();
    /** The conversation that the list scrolled to last. */
    public String currentFocusConversationId;
    /** Set when the message database could not be opened. */
    public boolean DbIsNull;

    private final EventBus mBus;
    /**
     * A single worker thread, so tasks passed to executorBackground run one at a time in the order
     * they were submitted.
     */
    private final ExecutorService mExecutor = Executors.newSingleThreadExecutor();
    /**
     * Filled by registerMessageTemplate. A later provider for the same MessageContent class
     * replaces the earlier one. These registry maps are plain HashMaps with no locking, unlike the
     * ConcurrentHashMap caches further down.
     */
    private final Map<Class<? extends MessageContent>, IContainerItemProvider.MessageProvider> mTemplateMap = new HashMap<>();
    private final Map<Class<? extends MessageContent>, ProviderTag> mProviderTagMap = new HashMap<>();
    /**
     * Keyed by the conversationType string taken from each provider's ConversationProviderTag.
     */
    private final Map<String, IContainerItemProvider.ConversationProvider> mConversationProviderMap = new HashMap<>();
    private final Map<String, ConversationProviderTag> mConversationTagMap = new HashMap<>();
    /**
     * A type with no entry reads as false in getConversationGatherState.
     */
    private final Map<String, Boolean> mConversationGatherState = new HashMap<>();
    /**
     * Filled lazily by getConversationNotifyStatusFromCache. Lookups hit only if ConversationKey's
     * equals and hashCode match keys built for the same conversation.
     */
    private final Map<ConversationKey, Conversation.ConversationNotificationStatus> mNotifyStatusCache = new ConcurrentHashMap<>();
    private final Map<String, Integer> mUnreadCountCache = new ConcurrentHashMap<>();
    private final Map<String, Discussion> mDiscussInfoCache = new ConcurrentHashMap<>();
    private final Map<String, Boolean> mGroupNoTalkCache = new ConcurrentHashMap<>();
    private final Map<String, Boolean> mDisableGroupMsgReadCache = new ConcurrentHashMap<>();
    private final Map<String, Long> mSyncDiscussionMemberCache = new ConcurrentHashMap<>();
    /**
     * A plain ArrayList that getResendSelectCons hands out directly, so every caller shares and
     * may change this same list.
     */
    private final ArrayList<UIConversation> mResendSelectCons = new ArrayList<>();
    private final List<UIConversation> mUIConversations = new CopyOnWriteArrayList<>();
    /**
     * Never null: setCheckedMessages turns null into an empty list, and clearTimerData swaps in a
     * fresh one.
     */
    private List<Message> mCheckedMessages = new ArrayList<>();
    /**
     * The "+" panel entries per conversation type, in insertion order. All four methods that touch
     * this map are synchronized on this object.
     */
    private final Map<Conversation.ConversationType, List<InputProvider.ExtendProvider>> mExtendProviderMap = new HashMap<>();
    private InputProvider.MainInputProvider mPrimaryProvider;
    private InputProvider.MainInputProvider mSecondaryProvider;
    private MessageCounter mCounterLogic;
    private UserInfo mCurrentUserInfo;
    private boolean mUserInfoAttached;
    private boolean mSearchMode;
    private long mClickMessageSentTime;
    private String mCurrentTargetId;
    private String mResendFilePath;
    /**
     * Kept as the raw string; isEnableRedpacket interprets it on each call.
     */
    private String mEnableRedpacket;
    /**
     * Lazily loaded copy of the "appKey" preference.
     */
    private String mAppKey;

    /** The notification states shown in the list, by target id. */
    public static class NotificationCache {
        /**
         * Emptied by clearTimerData together with the other caches.
         */
        public final Map<String, Conversation.ConversationNotificationStatus> map = new ConcurrentHashMap<>();
    }

    protected RongContext(Context base) {
        super(base);
        // A private preferences file; ryudid and appKey are read from it below.
        sharedPreferences = getSharedPreferences("RongKitPrefs", Context.MODE_PRIVATE);
        mBus = EventBus.newDefault();
        // The preferences and the bus are set before the counter and the providers are built,
        // because each of them receives this context.
        mCounterLogic = new MessageCounter(this);
        setPrimaryInputProvider(new com.talrilia.imkit.widget.provider.TextInputProvider(this));
        // getVoiceInputProvider creates and caches the voice provider, so the secondary provider
        // and later getVoiceInputProvider calls share one instance.
        setSecondaryInputProvider(getVoiceInputProvider());
        // The "+" panel of private chats and groups: pictures, files, location, drawing.
        InputProvider.ExtendProvider[] extend = {new com.talrilia.imkit.widget.provider.ImageInputProvider(this),
                new com.talrilia.imkit.widget.provider.FileInputProvider(this), new com.talrilia.imkit.widget.provider.LocationInputProvider(this),
                new com.talrilia.imkit.widget.provider.PenPaintInputProvider(this)};
        // PRIVATE and DISCUSSION receive the same four provider objects, so any state a provider
        // keeps is shared by both panels.
        addInputExtentionProvider(Conversation.ConversationType.PRIVATE, extend);
        addInputExtentionProvider(Conversation.ConversationType.DISCUSSION, extend);
    }

    public static void init(Context context) {
        Context app = context.getApplicationContext();
        // Compares by reference. A call with the same application context keeps the existing
        // instance and all its caches; a different one builds a fresh instance with empty caches
        // and registries.
        if (sContext == null || sContext.getBaseContext() != app) {
            sContext = new RongContext(app);
        }
    }

    public static RongContext getInstance() {
        // Null until init has run.
        return sContext;
    }

    /** The device id of this login, which the messaging server knows the user by. */
    public static String getRyudid() {
        // Empty both before init and when no "ryudid" has been saved.
        return sContext == null ? "" : sContext.sharedPreferences.getString("ryudid", "");
    }

    /** Whether the message store holds any conversation. */
    public static boolean hasMsg() {
        // Returns false before init without touching RongIMClient. Otherwise it fetches the full
        // conversation list only to test whether it is empty.
        return sContext != null && !io.rong.imlib.RongIMClient.getInstance().getConversationList().isEmpty();
    }

    /**
     * Static, so it outlives any one screen; it holds at most one menu.
     */
    private static android.widget.PopupWindow sDropMenu;

    /** The drop-down menu of a message that is showing, which dissmissDropMenu closes. */
    public static void setDropMenu(android.widget.PopupWindow menu) {
        sDropMenu = menu;
    }

    public static void dissmissDropMenu() {
        android.widget.PopupWindow menu = sDropMenu;
        // The field is cleared before dismissing, so a repeated or re-entrant call finds null and
        // does nothing.
        sDropMenu = null;
        if (menu != null && menu.isShowing()) {
            menu.dismiss();
        }
    }

    public EventBus getEventBus() {
        return mBus;
    }

    public void executorBackground(Runnable runnable) {
        // A long task here delays every task queued after it.
        mExecutor.execute(runnable);
    }

    public MessageCounter getMessageCounterLogic() {
        return mCounterLogic;
    }

    /** The address of the program's server, without the mobile service's "/emp". */
    public String getCurrentServiceUrl() {
        // Empty string while WeaverApplication.application is not set.
        return WeaverApplication.application == null ? "" : WeaverApplication.application.getServerAddressNoEmp();
    }

    public void saveAppKey(String appKey) {
        mAppKey = appKey;
        // The cached field changes at once, while apply writes the preference asynchronously.
        sharedPreferences.edit().putString("appKey", appKey).apply();
    }

    public String getAppKey() {
        // A null result is not kept, so the preference is read again on each call until a key is
        // saved.
        if (mAppKey == null) mAppKey = sharedPreferences.getString("appKey", null);
        return mAppKey;
    }

    // ---- providers -----------------------------------------------------------------------

    public void registerMessageTemplate(IContainerItemProvider.MessageProvider provider) {
        // The provider's class, not the instance, must carry @ProviderTag. Its messageContent
        // class keys both maps, so a type's template and tag always come from the same
        // registration.
        ProviderTag tag = provider.getClass().getAnnotation(ProviderTag.class);
        if (tag == null) {
            throw new IllegalArgumentException("ProviderTag not def MessageContent type");
        }
        mTemplateMap.put(tag.messageContent(), provider);
        mProviderTagMap.put(tag.messageContent(), tag);
    }

    /**
     * The lookup uses the exact class, so a subclass of a registered content type finds no
     * provider and returns null.
     */
    public IContainerItemProvider.MessageProvider getMessageTemplate(Class<? extends MessageContent> type) {
        return mTemplateMap.get(type);
    }

    public ProviderTag getMessageProviderTag(Class<? extends MessageContent> type) {
        return mProviderTagMap.get(type);
    }

    public void registerConversationTemplate(IContainerItemProvider.ConversationProvider provider) {
        // As for message providers, a class without the annotation is rejected before either map
        // changes.
        ConversationProviderTag tag = provider.getClass().getAnnotation(ConversationProviderTag.class);
        if (tag == null) {
            throw new IllegalArgumentException("The conversation provider has no ConversationProviderTag");
        }
        // Registering a conversation type again replaces both its provider and its tag.
        mConversationProviderMap.put(tag.conversationType(), provider);
        mConversationTagMap.put(tag.conversationType(), tag);
    }

    public IContainerItemProvider.ConversationProvider getConversationTemplate(String conversationType) {
        return mConversationProviderMap.get(conversationType);
    }

    public ConversationProviderTag getConversationProviderTag(String conversationType) {
        return mConversationTagMap.get(conversationType);
    }

    public void setConversationGatherState(String conversationType, boolean state) {
        mConversationGatherState.put(conversationType, state);
    }

    public boolean getConversationGatherState(String conversationType) {
        Boolean state = mConversationGatherState.get(conversationType);
        // Unknown types read as false; the null check comes before unboxing.
        return state != null && state;
    }

    // ---- the input bar --------------------------------------------------------------------

    public void setPrimaryInputProvider(InputProvider.MainInputProvider provider) {
        mPrimaryProvider = provider;
    }

    /** The provider of the conversation's input bar (the text box). */
    public InputProvider.MainInputProvider getPrimaryInputProvider() {
        return mPrimaryProvider;
    }

    public void setSecondaryInputProvider(InputProvider.MainInputProvider provider) {
        mSecondaryProvider = provider;
    }

    public InputProvider.MainInputProvider getSecondaryInputProvider() {
        return mSecondaryProvider;
    }

    /** The "+" panel's entries for conversations of type. */
    public synchronized List<InputProvider.ExtendProvider> getRegisteredExtendProviderList(Conversation.ConversationType type) {
        List<InputProvider.ExtendProvider> list = mExtendProviderMap.get(type);
        // Returns a copy, so callers can iterate or edit it outside the lock without changing the
        // registry. An unknown type gives a new empty list.
        return list == null ? new ArrayList<InputProvider.ExtendProvider>() : new ArrayList<>(list);
    }

    public synchronized void addInputExtentionProvider(Conversation.ConversationType type, InputProvider.ExtendProvider... providers) {
        List<InputProvider.ExtendProvider> list = mExtendProviderMap.get(type);
        if (list == null) {
            list = new ArrayList<>();
            mExtendProviderMap.put(type, list);
        }
        for (InputProvider.ExtendProvider provider : providers) {
            // contains uses the providers' equals, so adding the same provider twice keeps one
            // entry at its first position.
            if (!list.contains(provider)) list.add(provider);
        }
    }

    public synchronized void resetInputExtentionProvider(Conversation.ConversationType type, InputProvider.ExtendProvider[] providers) {
        // Dropping the list first makes the given providers the whole panel, in the given order.
        // The nested call takes the same lock again, which Java's reentrant monitors allow.
        mExtendProviderMap.remove(type);
        addInputExtentionProvider(type, providers);
    }

    /** Takes the entries of the given kind off the panel of conversations of type. */
    public synchronized void removeInputExtentionProvider(Conversation.ConversationType type, Class<? extends InputProvider.ExtendProvider> kind) {
        List<InputProvider.ExtendProvider> list = mExtendProviderMap.get(type);
        if (list == null) return;
        java.util.Iterator<InputProvider.ExtendProvider> it = list.iterator();
        while (it.hasNext()) {
            // isInstance also matches subclasses of kind, so their entries are removed as well.
            if (kind.isInstance(it.next())) it.remove();
        }
    }

    // ---- users -----------------------------------------------------------------------------

    public void setCurrentUserInfo(UserInfo userInfo) {
        mCurrentUserInfo = userInfo;
    }

    public UserInfo getCurrentUserInfo() {
        return mCurrentUserInfo;
    }

    public void setUserInfoAttachedState(boolean state) {
        mUserInfoAttached = state;
    }

    public boolean getUserInfoAttachedState() {
        return mUserInfoAttached;
    }

    // ---- caches ----------------------------------------------------------------------------

    /** The conversation's notification status: the cached one, else the stored one (notify when none is stored). */
    public Conversation.ConversationNotificationStatus getConversationNotifyStatusFromCache(ConversationKey key) {
        if (key == null) {
            return null;
        }
        Conversation.ConversationNotificationStatus status = mNotifyStatusCache.get(key);
        // On a miss, the status is read once from RongIMClient and kept. Later changes in the
        // store stay unseen until setConversationNotifyStatusToCache overwrites the entry or
        // clearTimerData empties the cache.
        if (status == null) {
            Conversation stored = io.rong.imlib.RongIMClient.getInstance().getConversation(key.getType(), key.getTargetId());
            // A conversation missing from the store, or one with no status, caches NOTIFY.
            status = stored == null || stored.getNotificationStatus() == null
                    ? Conversation.ConversationNotificationStatus.NOTIFY : stored.getNotificationStatus();
            mNotifyStatusCache.put(key, status);
        }
        return status;
    }

    public void setConversationNotifyStatusToCache(ConversationKey key, Conversation.ConversationNotificationStatus status) {
        // Nulls are ignored, since ConcurrentHashMap rejects null keys and values.
        if (key != null && status != null) {
            mNotifyStatusCache.put(key, status);
        }
    }

    public void putCacheUnreadCount(String targetId, int count) {
        mUnreadCountCache.put(targetId, count);
    }

    public Map<String, Discussion> getCacheDiscussInfo() {
        // Returns the live map, so callers read and write the cache directly; the other cache
        // getters below do the same.
        return mDiscussInfoCache;
    }

    /** Whether members may not talk in a group, by target id. */
    public Map<String, Boolean> getCacheGroupNoTalk() {
        return mGroupNoTalkCache;
    }

    /** Whether a group shows who read its messages, by target id. */
    public Map<String, Boolean> getCacheDisableGroupMsgRead() {
        return mDisableGroupMsgReadCache;
    }

    /** When the members of each discussion were last fetched in this session, by target id. */
    public Map<String, Long> getCacheSyncDiscussionMember() {
        return mSyncDiscussionMemberCache;
    }

    public void freshConversationsCacheData() {
        // Unlike clearTimerData, this clears only the conversation list and the @ flag and leaves
        // every other cache alone.
        conversationCacheData.clear();
        shouldUpDataAtMessageCache = true;
    }

    /** Picks the conversation; false when it was picked already. */
    public boolean addUICon(UIConversation uiConversation) {
        // A pick is identified by its target id alone, so two conversations with the same target
        // id count as one pick.
        for (UIConversation c : mResendSelectCons) {
            if (c.getConversationTargetId().equals(uiConversation.getConversationTargetId())) {
                return false;
            }
        }
        mResendSelectCons.add(uiConversation);
        return true;
    }

    public void removeUICon(UIConversation uiConversation) {
        // Removes every entry with a matching target id; nothing happens when none matches.
        java.util.Iterator<UIConversation> it = mResendSelectCons.iterator();
        while (it.hasNext()) {
            if (it.next().getConversationTargetId().equals(uiConversation.getConversationTargetId())) {
                it.remove();
            }
        }
    }

    /** The conversations picked to forward messages to. */
    public ArrayList<UIConversation> getResendSelectCons() {
        // The live list, not a copy, so addUICon's duplicate check does not cover edits made
        // through it.
        return mResendSelectCons;
    }

    public void clearResendSelectCons() {
        mResendSelectCons.clear();
    }

    /** The picked conversation with this target, or null. */
    public UIConversation getExistConversation(String targetId) {
        // Returns the first match in pick order.
        for (UIConversation c : mResendSelectCons) {
            if (c.getConversationTargetId().equals(targetId)) {
                return c;
            }
        }
        return null;
    }

    public List<Message> getCheckedMessages() {
        return mCheckedMessages;
    }

    public void setCheckedMessages(List<Message> messages) {
        // Keeps the caller's own list rather than a copy.
        mCheckedMessages = messages == null ? new ArrayList<Message>() : messages;
    }

    public String getResend_file_path() {
        return mResendFilePath;
    }

    public void setResend_file_path(String path) {
        mResendFilePath = path;
    }

    // ---- the conversation screen -------------------------------------------------------------

    public void setCurrentTargetId(String targetId) {
        mCurrentTargetId = targetId;
    }

    /** The target of the conversation on screen, or null. */
    public String getCurrentTargetId() {
        return mCurrentTargetId;
    }

    public void setSearchMode(boolean searchMode) {
        mSearchMode = searchMode;
    }

    public boolean isSearchMode() {
        return mSearchMode;
    }

    public void setClickMessageSenttimeforSearchMode(long sentTime) {
        mClickMessageSentTime = sentTime;
    }

    public long getClickMessageSenttimeforSearchMode() {
        return mClickMessageSentTime;
    }

    /** Whether red packets are on, as the server's contacts settings say ("1" or "true"). */
    public void setEnableRedpacket(String enable) {
        mEnableRedpacket = enable;
    }

    public boolean isEnableRedpacket() {
        // The literal comes first in each comparison, so an unset value reads as false. For
        // example "TRUE" and "1" enable red packets, but "yes" does not.
        return "1".equals(mEnableRedpacket) || "true".equalsIgnoreCase(mEnableRedpacket);
    }

    // ---- what the user may do with messages and files -----------------------------------------

    public boolean isChatPhoto() {
        // Returns a constant. The checks below that take an extension also ignore it, so every
        // file type gets the same answer.
        return true;
    }

    public boolean isChatFile() {
        return true;
    }

    public boolean isChatFileReceive() {
        return true;
    }

    public boolean isCanFilePre(String extension) {
        return true;
    }

    public boolean isCanFileEdit(String extension) {
        return false;
    }

    public boolean isForbid_download_preview() {
        return false;
    }

    public boolean getChatFileReceiveLimitType(String extension) {
        return true;
    }

    /** -1: no limit on the group size for which read states are shown. */
    public int getReadStateLimit() {
        return -1;
    }

    public boolean isOpenCheckBill() {
        return false;
    }

    public boolean isCheckBill(Object message) {
        // Ignores its argument and follows isOpenCheckBill, so the answer is the same for every
        // message.
        return isOpenCheckBill();
    }

    /** Whether talking in the message's group is forbidden. */
    public boolean isDisableWordsOrNoChatPermiss(Object message) {
        // Accepts a Message or a UIMessage. Any other object, or a missing target id, reads as not
        // forbidden.
        String targetId = null;
        if (message instanceof Message) {
            targetId = ((Message) message).getTargetId();
        } else if (message instanceof com.talrilia.imkit.model.UIMessage) {
            targetId = ((com.talrilia.imkit.model.UIMessage) message).getTargetId();
        }
        // Only an explicit true in the no-talk cache forbids talking; a missing or false entry
        // allows it.
        return targetId != null && Boolean.TRUE.equals(mGroupNoTalkCache.get(targetId));
    }

    // ---- listeners and the screens that register themselves ----------------------------------

    private com.talrilia.imkit.widget.adapter.ConversationListAdapter mConversationListAdapter;
    private com.talrilia.imkit.widget.adapter.MessageListAdapter mMessageListAdapter;
    private RongIM.ConversationBehaviorListener mConversationBehaviorListener;
    private RongIM.ConversationListBehaviorListener mConversationListBehaviorListener;
    private RongIM.OnSendMessageListener mOnSendMessageListener;
    private RongIM.RequestPermissionsListener mRequestPermissionsListener;
    private RongIM.LocationProvider mLocationProvider;
    private RongIM.UserInfoProvider mUserInfoProvider;
    private boolean mCacheUserInfo;
    private RongIM.CreateGroupSettingListener mCreateGroupSettingListener;
    private com.talrilia.imkit.widget.provider.VoiceInputProvider mVoiceInputProvider;
    private com.talrilia.imkit.widget.UnreadDragCircle mCircle;

    /** The conversation list's adapter, which registers itself when it is made. */
    public void setConversationListAdapter(com.talrilia.imkit.widget.adapter.ConversationListAdapter adapter) {
        mConversationListAdapter = adapter;
    }

    public com.talrilia.imkit.widget.adapter.ConversationListAdapter getConversationListAdapter() {
        return mConversationListAdapter;
    }

    /** The adapter of the message list on screen. */
    public void setMessageListAdapter(com.talrilia.imkit.widget.adapter.MessageListAdapter adapter) {
        mMessageListAdapter = adapter;
    }

    public com.talrilia.imkit.widget.adapter.MessageListAdapter getMessageListAdapter() {
        return mMessageListAdapter;
    }

    public void setConversationBehaviorListener(RongIM.ConversationBehaviorListener listener) {
        mConversationBehaviorListener = listener;
    }

    public RongIM.ConversationBehaviorListener getConversationBehaviorListener() {
        return mConversationBehaviorListener;
    }

    public void setConversationListBehaviorListener(RongIM.ConversationListBehaviorListener listener) {
        mConversationListBehaviorListener = listener;
    }

    public RongIM.ConversationListBehaviorListener getConversationListBehaviorListener() {
        return mConversationListBehaviorListener;
    }

    public void setOnSendMessageListener(RongIM.OnSendMessageListener listener) {
        mOnSendMessageListener = listener;
    }

    public RongIM.OnSendMessageListener getOnSendMessageListener() {
        return mOnSendMessageListener;
    }

    public void setRequestPermissionListener(RongIM.RequestPermissionsListener listener) {
        mRequestPermissionsListener = listener;
    }

    public RongIM.RequestPermissionsListener getRequestPermissionListener() {
        return mRequestPermissionsListener;
    }

    public void setLocationProvider(RongIM.LocationProvider provider) {
        mLocationProvider = provider;
    }

    public RongIM.LocationProvider getLocationProvider() {
        return mLocationProvider;
    }

    /** The app's source of users the kit does not know; isCacheUserInfo keeps what it answers. */
    public void setGetUserInfoProvider(RongIM.UserInfoProvider provider, boolean isCacheUserInfo) {
        mUserInfoProvider = provider;
        mCacheUserInfo = isCacheUserInfo;
    }

    public RongIM.UserInfoProvider getUserInfoProvider() {
        return mUserInfoProvider;
    }

    public boolean isCacheUserInfo() {
        return mCacheUserInfo;
    }

    /** The screen that answers the add and remove member clicks of the group creation. */
    public void setmCreateGroupSettingListener(RongIM.CreateGroupSettingListener listener) {
        mCreateGroupSettingListener = listener;
    }

    public RongIM.CreateGroupSettingListener getmCreateGroupSettingListener() {
        return mCreateGroupSettingListener;
    }

    /** The voice side of the input bar, which holds the longest recording. */
    public synchronized com.talrilia.imkit.widget.provider.VoiceInputProvider getVoiceInputProvider() {
        // Created on the first call and reused afterwards; the lock ensures only one instance is
        // ever built.
        if (mVoiceInputProvider == null) {
            mVoiceInputProvider = new com.talrilia.imkit.widget.provider.VoiceInputProvider(this);
        }
        return mVoiceInputProvider;
    }

    /** The circle that follows the finger when an unread badge is dragged away. */
    public com.talrilia.imkit.widget.UnreadDragCircle getCircle() {
        // Built with this context on the first call and reused afterwards.
        if (mCircle == null) {
            mCircle = new com.talrilia.imkit.widget.UnreadDragCircle(this);
        }
        return mCircle;
    }

    /** Drops what this login kept: the cached conversations, counts, states and picks. */
    public void clearTimerData() {
        // Keeps providers, listeners, adapters, preferences, the current user, the current target,
        // the resend path and the app key, so the next login reuses them.
        conversationCacheData.clear();
        shouldUpDataAtMessageCache = true;
        mNotificationCache.map.clear();
        withdrawCache.clear();
        forceBlockNotifyCache.clear();
        CacheMessageId.clear();
        mNotifyStatusCache.clear();
        mUnreadCountCache.clear();
        mDiscussInfoCache.clear();
        mGroupNoTalkCache.clear();
        mDisableGroupMsgReadCache.clear();
        mSyncDiscussionMemberCache.clear();
        mResendSelectCons.clear();
        mUIConversations.clear();
        // A new list rather than clear(), so a list handed out by getCheckedMessages or passed to
        // setCheckedMessages keeps its contents for whoever holds it.
        mCheckedMessages = new ArrayList<>();
        currentFocusConversationId = null;
    }
}
