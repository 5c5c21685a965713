/*
 * Builds and holds the data of one conversation-list row. obtain copies the fields of an SDK
 * Conversation and fills a missing title or portrait from RongUserInfoManager's cache for private
 * and discussion conversations. It then renders the latest message's summary through
 * buildConversationContent, which looks up the content's provider and ProviderTag in RongContext.
 * obtain leaves the row's own marks at their defaults; callers fill them through the setters. The
 * task permission lives in a one-element array so that two rows can share it through
 * keepTransferTaskTag.
 */
package com.talrilia.imkit.model;

import android.net.Uri;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;

import com.talrilia.imkit.RongContext;
import com.talrilia.imkit.userInfoCache.RongUserInfoManager;
import com.talrilia.imkit.widget.provider.IContainerItemProvider;

import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Discussion;
import io.rong.imlib.model.Message;
import io.rong.imlib.model.MessageContent;
import io.rong.imlib.model.UserInfo;

/**
 * A conversation as a row of the conversation list: its target, title, portrait, the latest
 * message and its summary, the unread count, the drafts and the row's own marks (selected, top,
 * encrypted group, task permission).
 */
public class UIConversation {
    private String conversationTargetId;
    private Conversation.ConversationType conversationType;
    private String uiConversationTitle;
    private Uri iconUrl;
    private MessageContent messageContent;
    private Spannable conversationContent;
    private String conversationSenderId;
    private long uiConversationTime;
    private int unReadMessageCount;
    private Message.SentStatus sentStatus;
    private int latestMessageId;
    private String draft;
    private String replayDraft;
    private boolean isTop;
    private boolean isforceTop;
    private boolean select;
    private boolean conversationGatherState;
    private String encrptyType;
    private String secretGroupTargetId;
    private String groupType;
    /** The group's task permission (TaskMessageManager), shared with the row that a row read again replaces. */
    private String[] transferTaskTag = new String[1];
    private Conversation.ConversationNotificationStatus notificationStatus;
    /** The user of a private conversation, from the user cache. */
    public UserInfo currUserInfo;

    /**
     * gatherState is stored as given, and every other value is copied from conversation, which
     * must not be null. The summary is built last because buildConversationContent reads the
     * message content, type and sender set above.
     */
    public static UIConversation obtain(Conversation conversation, boolean gatherState) {
        UIConversation ui = new UIConversation();
        ui.conversationTargetId = conversation.getTargetId();
        ui.conversationType = conversation.getConversationType();
        ui.conversationGatherState = gatherState;
        ui.messageContent = conversation.getLatestMessage();
        ui.latestMessageId = conversation.getLatestMessageId();
        ui.conversationSenderId = conversation.getSenderUserId();
        // The row's time is the later of the sent and received times. For example, sent 1000 and
        // received 1500 give 1500.
        ui.uiConversationTime = Math.max(conversation.getSentTime(), conversation.getReceivedTime());
        ui.unReadMessageCount = conversation.getUnreadMessageCount();
        ui.sentStatus = conversation.getSentStatus();
        ui.draft = conversation.getDraft();
        ui.isTop = conversation.isTop();
        ui.notificationStatus = conversation.getNotificationStatus();
        ui.uiConversationTitle = conversation.getConversationTitle();
        // A null portrait address leaves iconUrl null, which lets the private and discussion
        // branches below supply one from the cache.
        if (conversation.getPortraitUrl() != null) {
            ui.iconUrl = Uri.parse(conversation.getPortraitUrl());
        }
        // Only private and discussion conversations get cache fallbacks. Any other type keeps
        // exactly the title and portrait the Conversation carried.
        if (ui.conversationType == Conversation.ConversationType.PRIVATE) {
            UserInfo user = RongUserInfoManager.getInstance().getUserInfo(ui.conversationTargetId);
            if (user != null) {
                ui.currUserInfo = user;
                // The cached user only fills gaps, so a title or portrait the Conversation already
                // had is kept. currUserInfo is set whenever the cache has the user.
                if (TextUtils.isEmpty(ui.uiConversationTitle)) ui.uiConversationTitle = user.getName();
                if (ui.iconUrl == null) ui.iconUrl = user.getPortraitUri();
            }
        } else if (ui.conversationType == Conversation.ConversationType.DISCUSSION) {
            // The discussion name is used only when the conversation has no title of its own.
            Discussion discussion = RongUserInfoManager.getInstance().getDiscussionInfo(ui.conversationTargetId);
            if (discussion != null && TextUtils.isEmpty(ui.uiConversationTitle)) {
                ui.uiConversationTitle = discussion.getName();
            }
            // Unlike the name, the discussion icon is looked up whether or not a Discussion was
            // found, but only when no portrait is set yet.
            if (ui.iconUrl == null) ui.iconUrl = RongUserInfoManager.getInstance().getDiscussionIconUri(ui.conversationTargetId);
        }
        ui.conversationContent = ui.buildConversationContent(ui);
        return ui;
    }

    /**
     * The latest message's summary as the row shows it: the provider's summary of the content,
     * after the sender's name when the provider says so and the conversation is not private.
     */
    public Spannable buildConversationContent(UIConversation uiConversation) {
        SpannableStringBuilder builder = new SpannableStringBuilder();
        MessageContent content = uiConversation.getMessageContent();
        // With no content, no RongContext, or (below) no provider registered for the content's
        // class, the row gets an empty summary rather than null.
        if (content == null || RongContext.getInstance() == null) {
            return builder;
        }
        IContainerItemProvider.MessageProvider provider = RongContext.getInstance().getMessageTemplate(content.getClass());
        if (provider == null) {
            return builder;
        }
        ProviderTag tag = RongContext.getInstance().getMessageProviderTag(content.getClass());
        // The sender's name goes first only when a tag exists and asks for it, the conversation is
        // not private, and a sender id is known. For example, a group message from a cached user
        // named Ann whose summary is "hi" yields "Ann: hi", while the same message in a private
        // conversation yields "hi".
        if (tag != null && tag.showSummaryWithName() && uiConversation.getConversationType() != Conversation.ConversationType.PRIVATE
                && uiConversation.getConversationSenderId() != null) {
            UserInfo sender = RongUserInfoManager.getInstance().getUserInfo(uiConversation.getConversationSenderId());
            if (sender != null && sender.getName() != null) {
                builder.append(sender.getName()).append(": ");
            }
        }
        // A null summary from the provider appends nothing, so the result keeps any name already
        // added.
        Spannable summary = provider.getContentSummary(content);
        if (summary != null) {
            builder.append(summary);
        }
        return builder;
    }

    public String getConversationTargetId() { return conversationTargetId; }
    public void setConversationTargetId(String conversationTargetId) { this.conversationTargetId = conversationTargetId; }
    public Conversation.ConversationType getConversationType() { return conversationType; }
    public void setConversationType(Conversation.ConversationType conversationType) { this.conversationType = conversationType; }
    public String getUIConversationTitle() { return uiConversationTitle; }
    public void setUIConversationTitle(String title) { this.uiConversationTitle = title; }
    public Uri getIconUrl() { return iconUrl; }
    public void setIconUrl(Uri iconUrl) { this.iconUrl = iconUrl; }
    public MessageContent getMessageContent() { return messageContent; }
    public void setMessageContent(MessageContent messageContent) { this.messageContent = messageContent; }
    public Spannable getConversationContent() { return conversationContent; }
    public void setConversationContent(Spannable conversationContent) { this.conversationContent = conversationContent; }
    public String getConversationSenderId() { return conversationSenderId; }
    public void setConversationSenderId(String conversationSenderId) { this.conversationSenderId = conversationSenderId; }
    public long getUIConversationTime() { return uiConversationTime; }
    public void setUIConversationTime(long time) { this.uiConversationTime = time; }
    public int getUnReadMessageCount() { return unReadMessageCount; }
    public void setUnReadMessageCount(int unReadMessageCount) { this.unReadMessageCount = unReadMessageCount; }
    public Message.SentStatus getSentStatus() { return sentStatus; }
    public void setSentStatus(Message.SentStatus sentStatus) { this.sentStatus = sentStatus; }
    public int getLatestMessageId() { return latestMessageId; }
    public void setLatestMessageId(int latestMessageId) { this.latestMessageId = latestMessageId; }
    public String getDraft() { return draft; }
    public void setDraft(String draft) { this.draft = draft; }
    /**
     * obtain never sets replayDraft, select, isforceTop, encrptyType, secretGroupTargetId or
     * groupType. They stay null or false until a caller sets them.
     */
    public String getReplayDraft() { return replayDraft; }
    public void setReplayDraft(String replayDraft) { this.replayDraft = replayDraft; }
    public boolean isTop() { return isTop; }
    public void setTop(boolean top) { isTop = top; }
    /**
     * isforceTop is a flag separate from isTop; obtain copies only isTop from the Conversation.
     */
    public boolean isIsforceTop() { return isforceTop; }
    public void setIsforceTop(boolean isforceTop) { this.isforceTop = isforceTop; }
    public boolean isSelect() { return select; }
    public void setSelect(boolean select) { this.select = select; }
    /**
     * The gather state is whatever obtain's caller passed, not a value read from the Conversation.
     */
    public boolean getConversationGatherState() { return conversationGatherState; }
    public void setConversationGatherState(boolean state) { this.conversationGatherState = state; }
    public String getEncrptyType() { return encrptyType; }
    public void setEncrptyType(String encrptyType) { this.encrptyType = encrptyType; }
    public String getSecretGroupTargetId() { return secretGroupTargetId; }
    public void setSecretGroupTargetId(String secretGroupTargetId) { this.secretGroupTargetId = secretGroupTargetId; }
    public String getGroupType() { return groupType; }
    public void setGroupType(String groupType) { this.groupType = groupType; }
    /**
     * The tag is read from and written into slot 0 of the array rather than replacing the field.
     * Once keepTransferTaskTag links two rows, a value set through either row is seen by both.
     */
    public String getTransferTaskTag() { return transferTaskTag[0]; }
    /**
     * Writing changes the value for every row sharing the array; an unshared row changes only
     * itself.
     */
    public void setTransferTaskTag(String transferTaskTag) { this.transferTaskTag[0] = transferTaskTag; }
    /** Shares the task permission of the row this one replaces, so that an answer still on its way reaches this one. */
    public void keepTransferTaskTag(UIConversation replaced) { this.transferTaskTag = replaced.transferTaskTag; }
    public Conversation.ConversationNotificationStatus getNotificationStatus() { return notificationStatus; }
    public void setNotificationStatus(Conversation.ConversationNotificationStatus status) { this.notificationStatus = status; }
}
