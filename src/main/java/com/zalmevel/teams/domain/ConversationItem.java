/*
 * Row model for a conversation list. A row is a chat entry identified by chatTarget, or a fixed
 * entry carrying ExtraItemInfo from newFixedInTopItem or newFixedInBottomItem. compareTo sets the
 * list order, mixing fixed and chat entries by fixed type, pin flag, unread count, session type
 * and update time. equals matches chat entries by chatTarget and fixed entries by mcType.
 * draftChanged updates the draft fields and bumps updateTime only when something differs.
 */
package com.zalmevel.teams.domain;

import android.net.Uri;
import android.text.TextUtils;
import android.view.View;

import com.zalmevel.teams.utils.CommonUtils;

public class ConversationItem implements Comparable<ConversationItem> {
    /**
     * 标识
     */
    public ChatTarget chatTarget;

    public String id;

    /**
     * 所有消息最新时间
     */
    public long updateTime;
    /**
     * 头像uri
     */
    public Uri image;
    /**
     * 显示名字
     */
    public String title;
    /**
     * 显示内容
     */
    public String subTitle;

    public int sessionType;

    /**
     * 草稿
     */
    public String draft;

    /**
     * 草稿的回复目标
     */
    public UIMessage draftReplyTarget;

    /**
     * 草稿回复类型
     */
    public int draftReplyType;

    /**
     * 是否消息免打扰
     */
    public boolean disturb;

    /**
     * 是否显示未读点
     */
    public boolean showUnreadPoint;

    /**
     * 是否置顶
     */
    public boolean top;

    /**
     * 未读数
     */
    public int unreadCount;
    /**
     * 本地固定项的附加信息
     */
    public ExtraItemInfo extraItemInfo;
    /**
     * 提及消息类型
     */
    public int remindType;
    /**
     * 提及消息消息ID
     */
    public String remindMsgId;

    /**
     * A fixed item against a chat item goes first if it is fixedInTop, pinned or unread; otherwise
     * it goes after. Between two fixed items, fixedInTop comes before fixedInBottom. With the same
     * type, pinned comes before unpinned, then unread before read, then CommonUtils.compare on
     * updateTime decides, then ascending order. Example: two unpinned, read fixedInTop items with
     * equal times and orders 2 and 5 give 2 - 5 = -3, so order 2 sorts first.
     */
    @Override
    public int compareTo(ConversationItem conversationItem) {
        if (extraItemInfo != null) {
            if (conversationItem.extraItemInfo == null) {
                if (extraItemInfo.fixedType == FixedType.fixedInTop) {
                    return -1;
                } else if (top || unreadCount > 0) {
                    return -1;
                } else {
                    return 1;
                }
            } else {
                int ret;
                if (extraItemInfo.fixedType == conversationItem.extraItemInfo.fixedType) {
                    if (top != conversationItem.top) {
                        ret = top ? -1 : 1;
                    } else if ((unreadCount > 0 && conversationItem.unreadCount > 0)
                            || (unreadCount <= 0 && conversationItem.unreadCount <= 0)) {
                        // updateTime is passed as this then other here, the reverse of the
                        // chat-item comparison below.
                        ret = CommonUtils.compare(
                                updateTime,
                                conversationItem.updateTime);
                        if (ret == 0) {
                            ret = extraItemInfo.order
                                    - conversationItem.extraItemInfo.order;
                        }
                    } else {
                        ret = unreadCount > 0 ? -1 : 1;
                    }
                } else {
                    // The ordinal difference places fixedInTop (0) before fixedInBottom (1).
                    ret = extraItemInfo.fixedType.ordinal()
                            - conversationItem.extraItemInfo.fixedType
                            .ordinal();
                }
                return ret;
            }
        } else {
            // Mirror of the first branch: this chat item goes after a fixed item that is
            // fixedInTop, pinned or unread, and before any other fixed item.
            if (conversationItem.extraItemInfo != null) {
                if (conversationItem.extraItemInfo.fixedType == FixedType.fixedInTop
                        || conversationItem.top || conversationItem.unreadCount > 0) {
                    return 1;
                } else {
                    return -1;
                }
            }

            int ret;
            if (this.top == conversationItem.top) {
                // sessionType 为 3 的会话排在前面
                if (sessionType == 3 && conversationItem.sessionType != 3) {
                    ret = -1;
                } else if (conversationItem.sessionType == 3 && sessionType != 3) {
                    ret = 1;
                } else {
                    // The arguments are other then this, reversed from the fixed-item branch, so
                    // the two branches order updateTime in opposite directions.
                    ret = CommonUtils.compare(conversationItem.updateTime, updateTime);
                }
            } else {
                ret = top ? -1 : 1;
            }
            return ret;
        }
    }

    @Override
    public int hashCode() {
        return chatTarget.hashCode();
    }

    /**
     * Two items are equal when their chatTargets are equal. Failing that, if this item has
     * ExtraItemInfo, the items are equal when the other also has one with the same mcType. A null
     * chatTarget here skips straight to the mcType test.
     */
    @Override
    public boolean equals(Object obj) {
        if (obj instanceof ConversationItem) {
            if (chatTarget != null && chatTarget.equals(((ConversationItem) obj).chatTarget)) {
                return true;
            } else if (extraItemInfo != null) {
                return ((ConversationItem) obj).extraItemInfo != null && extraItemInfo.mcType == ((ConversationItem) obj).extraItemInfo.mcType;
            }
        }
        return false;
    }

    /**
     * Null and empty drafts are treated alike, and this.draft is set to "" even when nothing
     * changes. A change means different text, a reply target added or removed, or, with an
     * existing target, a different target id or reply type. On a change, the three draft fields
     * are replaced and updateTime becomes the current time, which compareTo then uses.
     */
    public boolean draftChanged(String draft, UIMessage replyTarget, int draftReplyType) {
        if (this.draft == null) {
            this.draft = "";
        }
        if (draft == null) {
            draft = "";
        }
        if (!TextUtils.equals(this.draft, draft) || (this.draftReplyTarget == null && replyTarget != null)
                || (this.draftReplyTarget != null && replyTarget == null) || (this.draftReplyTarget != null && (!TextUtils.equals(this.draftReplyTarget.id, replyTarget.id) || this.draftReplyType != draftReplyType))) {
            this.draft = draft;
            this.draftReplyTarget = replyTarget;
            this.draftReplyType = draftReplyType;
            updateTime = System.currentTimeMillis();
            return true;
        }
        return false;
    }

    public enum FixedType {
        fixedInTop, fixedInBottom
    }

    /**
     * The item is marked disturb and showUnreadPoint and has no chatTarget. mcType later lets
     * equals match it, and order breaks ties among fixed items.
     */
    public static ConversationItem newFixedInTopItem(int mcType, Uri image, String title,
                                                     String subTitle,
                                                     int order, View.OnClickListener clickListener) {
        ConversationItem conversationItem = new ConversationItem();
        conversationItem.image = image;
        conversationItem.title = title;
        conversationItem.subTitle = subTitle;
        conversationItem.disturb = true;
        ExtraItemInfo extraItemInfo = new ExtraItemInfo();
        extraItemInfo.clickListener = clickListener;
        extraItemInfo.order = order;
        extraItemInfo.mcType = mcType;
        extraItemInfo.fixedType = FixedType.fixedInTop;
        conversationItem.extraItemInfo = extraItemInfo;
        conversationItem.showUnreadPoint = true;
        return conversationItem;
    }

    /**
     * Same setup as newFixedInTopItem, plus needTop and a status listener. fixedType is
     * fixedInBottom, so the item sorts after every fixedInTop item.
     */
    public static ConversationItem newFixedInBottomItem(int mcType, Uri image, String title,
                                                        String subTitle,
                                                        int order, boolean needTop, OnStatusChangeListener listener, View.OnClickListener clickListener) {
        ConversationItem conversationItem = new ConversationItem();
        conversationItem.image = image;
        conversationItem.title = title;
        conversationItem.subTitle = subTitle;
        conversationItem.disturb = true;
        ExtraItemInfo extraItemInfo = new ExtraItemInfo();
        extraItemInfo.clickListener = clickListener;
        extraItemInfo.order = order;
        extraItemInfo.mcType = mcType;
        extraItemInfo.needTop = needTop;
        extraItemInfo.onStatusChangeListener = listener;
        extraItemInfo.fixedType = FixedType.fixedInBottom;
        conversationItem.extraItemInfo = extraItemInfo;
        conversationItem.showUnreadPoint = true;
        return conversationItem;
    }

    /**
     * Extra data for fixed items: fixedType and order drive compareTo, and mcType drives equals.
     */
    public static class ExtraItemInfo {
        public FixedType fixedType;
        public int order;
        public int mcType;
        public boolean needTop;
        public View.OnClickListener clickListener;
        public OnStatusChangeListener onStatusChangeListener;
    }

    /**
     * The listener methods have empty defaults, so callers override only the ones they need.
     */
    public static class OnStatusChangeListener {
        public void onTopChange(boolean top) {
        }

        public void onUnreadCountChange(ConversationItem item, int count) {
        }
    }
}
