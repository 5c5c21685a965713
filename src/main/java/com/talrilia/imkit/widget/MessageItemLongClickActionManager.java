/*
 * Keeps, as one shared instance, the actions offered when a chat message is long-pressed. There
 * are two lists: a main list and a shorter combined list. Each entry pairs a title and icon with a
 * click listener and a showFilter predicate. init must run before any add or remove call, because
 * it creates both lists and fills them with the built-in entries; other code may then add,
 * reposition or remove entries. For a given UIMessage, the getters return only the entries whose
 * filter accepts it, and the main list is then sorted by descending priority. The withdraw entry
 * hands off to withDrawMessage, and the static JSON helpers at the end turn missing, null or
 * "null" values into empty strings.
 */
package com.talrilia.imkit.widget;

import android.app.Activity;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;

import com.blankj.utilcode.util.ActivityUtils;
import com.ecology.view.task.Callback;
import com.ecology.view.task.EMobileTask;
import com.zalmevel.platform.OkHttp.OkHttpHelper;
import com.zalmevel.platform.WebViewActivity;
import com.zalmevel.platform.sqlite.MessageDatabaseManager;
import com.zalmevel.platform.util.ActivityUtil;
import com.zalmevel.platform.util.Constants;
import com.zalmevel.platform.util.ResponseTimeUtil;
import com.zalmevel.platform.util.StringUtil;
import com.zalmevel.platform.xmpp.OnMessageSendStatueCallBack;
import com.zalmevel.platform.xmpp.XmppClient;
import com.zalmevel.platform.xmpp.XmppConnection;
import com.talrilia.imkit.AudioPlayManager;
import com.talrilia.imkit.RongContext;
import com.talrilia.imkit.RongIM;
import com.talrilia.imkit.activity.MessageSearchActivity;
import com.talrilia.imkit.activity.ResendListActivity;
import com.talrilia.imkit.activity.VoiceToTextActivity;
import com.talrilia.imkit.model.Event;
import com.talrilia.imkit.model.UIMessage;
import com.talrilia.imkit.taskMessage.TaskMessageManager;
import com.talrilia.imkit.userInfoCache.RongUserInfoManager;
import com.talrilia.imkit.utils.AndroidEmoji;
import com.talrilia.imkit.widget.provider.VoiceMessageItemProvider;
import com.talrilia.message.CommonNotifyMsg;
import com.talrilia.message.CustomShareMessage;
import com.talrilia.message.CustomShareNotifyMessage;
import com.talrilia.message.DiscussionNotificationMessage;
import com.talrilia.message.ExtensionMessage;
import com.talrilia.message.FileMessage;
import com.talrilia.message.ImageMessage;
import com.talrilia.message.InformationNotificationMessage;
import com.talrilia.message.NoticeMessage;
import com.talrilia.message.ShakeMessage;
import com.talrilia.message.TextMessage;
import com.talrilia.message.VoiceMessage;
import com.talrilia.message.VoteInfomationNotifyMessage;
import com.talrilia.message.VoteMessage;

import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Discussion;
import io.rong.imlib.model.Message;
import io.rong.imlib.model.MessageContent;
import io.rong.imlib.model.UnknownMessage;
import io.rong.imlib.model.UserInfo;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import org.apache.commons.lang3.math.NumberUtils;
import org.json.JSONException;
import org.json.JSONObject;

import weaver.fw.com.AddDingWorkActivity;
import weaver.fw.com.ConversationActivity;
import weaver.fw.com.Rx2Utils.AppCommonCallback;
import weaver.fw.com.Rx2Utils.AppRxTask;
import weaver.fw.com.Rx2Utils.RxThreadUtils;
import weaver.fw.com.ShowDiscussionMemberActivity;
import weaver.fw.com.WeaverApplication;
import weaver.fw.com.librarydemo.MessageUtils;
import weaver.fw.com.request.base.BaseObserver;
import weaver.fw.com.util.LanguageUtil;
import weaver.fw.com.weaverlibrary.R;

/**
 * Built only through Holder, so every caller shares the same two lists and the same reply,
 * multi-select and title state for the life of the process.
 */
public class MessageItemLongClickActionManager {
    /**
     * Main menu list: null until init, then filled by initCommonMessageItemLongClickActions, and
     * changed in place by the add, remove and clear methods below.
     */
    private List<MessageItemLongClickAction> messageItemLongClickActions;
    /**
     * Combined-menu list, created by init and holding only the copy entry from
     * initUniteMessageItemLongClickActions unless addUniteMessageItemLongClickAction appends more.
     */
    private List<MessageItemLongClickAction> uniteMessageItenLongClickActions;


    /**
     * Read by the favorite entry and passed to saveCollectMessage as the title. Because the
     * instance is shared, it keeps whatever value was last assigned until a caller sets it again.
     */
    public String ConversationTitle;

    /**
     * The reply entry currently registered, kept so that registering a new one can first remove
     * the old one instead of leaving both in the list.
     */
    MessageItemLongClickAction replyItemAction;
    /**
     * Same role as replyItemAction, for the multi-select entry registered through
     * addMoreChoseItemLongClickAction.
     */
    MessageItemLongClickAction moreChoseItemAction;

    /**
     * Safe to call repeatedly: each list is created and filled only while it is still null, so a
     * second call neither duplicates the built-in entries nor discards entries added later.
     */
    public void init() {
        if (messageItemLongClickActions == null) {
            messageItemLongClickActions = new ArrayList<>();
            initCommonMessageItemLongClickActions();
        }
        if (uniteMessageItenLongClickActions == null) {
            uniteMessageItenLongClickActions = new ArrayList<>();
            initUniteMessageItemLongClickActions();
        }
    }

    /**
     * 移除服务器下发的菜单项（带图标媒体id的项）
     */
    public void clearServerAction() {
        // The null check lets this run before init. Removal goes through the iterator because
        // removing from the list inside a for-each loop would throw
        // ConcurrentModificationException.
        if (messageItemLongClickActions != null) {
            Iterator<MessageItemLongClickAction> iterator = messageItemLongClickActions.iterator();
            while (iterator.hasNext()) {
                MessageItemLongClickAction next = iterator.next();
                // Entries built in this class set only a resource icon through iconResId, so only
                // entries carrying a non-empty icon media id are dropped here.
                if (!TextUtils.isEmpty(next.getIconMediaId())) {
                    iterator.remove();
                }
            }
        }
    }

    /**
     * Returns the shared instance without calling init; callers still need init before touching
     * the lists.
     */
    public static MessageItemLongClickActionManager getInstance() {
        return Holder.instance;
    }

    /**
     * Holder idiom: the instance is created the first time getInstance reads this field, and the
     * JVM's class-initialisation lock makes that creation happen once even under concurrent first
     * calls.
     */
    private static class Holder {
        static MessageItemLongClickActionManager instance = new MessageItemLongClickActionManager();
    }

    /**
     * Private so that Holder.instance is the only instance.
     */
    private MessageItemLongClickActionManager() {

    }

    /**
     * Returns the live list itself, not a copy, so changes made by the caller alter the menu for
     * every later lookup; it is null before init.
     */
    public List<MessageItemLongClickAction> getMessageItemLongClickActions() {
        return messageItemLongClickActions;
    }

    /**
     * An index of -1 means "append", so a new entry goes to the end, and an entry already present
     * is moved to the end.
     */
    public void addMessageItemLongClickAction(MessageItemLongClickAction messageItemLongClickAction) {
        addMessageItemLongClickAction(messageItemLongClickAction, -1);
    }

    /**
     * Removes the previously registered reply entry, if any, before appending the new one, so at
     * most one reply entry registered this way is in the list at a time.
     */
    public void addReplyItemLongClickAction(MessageItemLongClickAction messageItemLongClickAction) {
        if (replyItemAction != null) removeMessageItemLongClickAction(replyItemAction);
        replyItemAction = messageItemLongClickAction;
        addMessageItemLongClickAction(messageItemLongClickAction, -1);
    }

    /**
     * Mirrors addReplyItemLongClickAction for the multi-select entry, swapping out the old one
     * tracked in the moreChoseItemAction field.
     */
    public void addMoreChoseItemLongClickAction(MessageItemLongClickAction moreChoseItemAction) {
        if (this.moreChoseItemAction != null) removeMessageItemLongClickAction(this.moreChoseItemAction);
        this.moreChoseItemAction = moreChoseItemAction;
        addMessageItemLongClickAction(moreChoseItemAction, -1);
    }


    /**
     * Ensures the entry appears once: any existing copy, matched by equals, is removed before
     * insertion. Example: with [A, B, C], re-adding A at index 2 removes it to give [B, C] and
     * then inserts to give [B, C, A]. An index larger than the list size after removal throws
     * IndexOutOfBoundsException.
     */
    public void addMessageItemLongClickAction(MessageItemLongClickAction messageItemLongClickAction, int index) {
        if (messageItemLongClickActions.contains(messageItemLongClickAction)) {
            messageItemLongClickActions.remove(messageItemLongClickAction);
        }
        // Any negative index appends, not just -1.
        if (index < 0) {
            messageItemLongClickActions.add(messageItemLongClickAction);
        } else {
            messageItemLongClickActions.add(index, messageItemLongClickAction);
        }
    }

    /**
     * Like the main-list add, but it always appends, so re-adding an existing entry moves it to
     * the end of the combined list.
     */
    public void addUniteMessageItemLongClickAction(MessageItemLongClickAction messageItemLongClickAction) {
        if (uniteMessageItenLongClickActions.contains(messageItemLongClickAction)) {
            uniteMessageItenLongClickActions.remove(messageItemLongClickAction);
        }
        uniteMessageItenLongClickActions.add(messageItemLongClickAction);
    }

    /**
     * Removes the first entry equal to the argument; if it is absent, the list is left unchanged.
     */
    public void removeMessageItemLongClickAction(MessageItemLongClickAction messageItemLongClickAction) {
        messageItemLongClickActions.remove(messageItemLongClickAction);
    }

    /**
     * Removes from the main list, not the combined list, every entry whose title for this context
     * matches the localized "more_select" text, ignoring case.
     */
    public void  removeMessageLongClickUniteItem(Context context) {
        try {
            Iterator<MessageItemLongClickAction> iterator = messageItemLongClickActions.iterator();
            while (iterator.hasNext()) {
                MessageItemLongClickAction messageItemLongClickAction = iterator.next();
                String title = messageItemLongClickAction.getTitle(context);
                // Matching is by displayed title, so the outcome depends on the current language
                // text; an entry whose getTitle returns null simply does not match.
                if (LanguageUtil.getText(context, "more_select").equalsIgnoreCase(title)) {
                    iterator.remove();
                }
            }
        } catch (Exception e) {
            // Any exception, such as a null list before init, is only logged; entries already
            // removed before the failure stay removed.
            e.printStackTrace();
        }
    }

    /**
     * Builds a new list each call, so sorting never reorders the stored list and callers may
     * change the result freely.
     */
    public List<MessageItemLongClickAction> getMessageItemLongClickActions(UIMessage message) {
        List<MessageItemLongClickAction> messageItemLongClickActions = new ArrayList<>();
        // Each entry's filter decides visibility for this particular message; the built-in filters
        // below look at content type, send status and global switches.
        for (MessageItemLongClickAction messageItemLongClickAction : this.messageItemLongClickActions) {
            if (messageItemLongClickAction.filter(message)) {
                messageItemLongClickActions.add(messageItemLongClickAction);
            }
        }
        // 重新排序
        Collections.sort(messageItemLongClickActions, new Comparator<MessageItemLongClickAction>() {
            @Override
            public int compare(MessageItemLongClickAction messageItemLongClickAction, MessageItemLongClickAction t1) {
                // Subtracting the first argument's priority from the second's sorts higher
                // priorities first. Collections.sort is stable, so entries with equal priority
                // keep their insertion order; for example, priorities 0, 5, 0 come out as 5, 0, 0
                // with the two zeros in their original order.
                return t1.priority - messageItemLongClickAction.priority;
            }
        });
        return messageItemLongClickActions;
    }

    /**
     * Same filtering as the main getter but with no priority sort, so combined-menu entries keep
     * insertion order.
     */
    public List<MessageItemLongClickAction> getUniteMessageItemLongClickActions(UIMessage message) {
        List<MessageItemLongClickAction> messageItemLongClickActions = new ArrayList<>();
        for (MessageItemLongClickAction messageItemLongClickAction : this.uniteMessageItenLongClickActions) {
            if (messageItemLongClickAction.filter(message)) {
                messageItemLongClickActions.add(messageItemLongClickAction);
            }
        }
        return messageItemLongClickActions;
    }

    /**
     * Returns false only when the share extra parses as JSON and its canforward value is exactly
     * "0". A missing key, any other value, or an extra that fails to parse all leave the default
     * true.
     */
    private boolean customShareMessageCanResend(CustomShareMessage customShareMessage) {
        boolean r = true;
        String extra = customShareMessage.getExtra();
        try {
            // A null or malformed extra throws here; the catch below keeps r as true.
            JSONObject jsonObject = new JSONObject(extra);
            String canforward = MessageUtils.getDataFromJson(jsonObject, "canforward");
            if ("0".equals(canforward)) {
                r = false;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return r;
    }

    /**
     * Performs the recall of one message. It builds the notice text and a JSON extra, marks the
     * local record withdrawn, caches the recalled text for text and scheduled messages, then sends
     * a notification message to the conversation. msgId is the message's udid chosen by the
     * caller. isGroupManagerUser adds the manager fields to the extra.
     */
    private void withDrawMessage(Context context, UIMessage message, String msgId, boolean isGroupManagerUser) { // 撤回消息
        String formatContent;
        try {
            // Sender ids are compared by the prefix "<current userId>|", so a message counts as
            // the user's own when its sender id begins with their id followed by a bar.
            if (message.getSenderUserId().startsWith(WeaverApplication.config.contacts.userId + "|")) {// 自己
                formatContent = WeaverApplication.config.contacts.userName + " " + LanguageUtil.getText(WeaverApplication.application, "someone_withdrew_message");
            } else {
                // For someone else's message, the sender's name comes only from the user-info
                // cache; on a cache miss, the same generic text as for one's own message is used.
                UserInfo userInfo = RongUserInfoManager.getInstance().getUserInfoByCache(message.getSenderUserId());
                if (userInfo != null)
                    formatContent = WeaverApplication.config.contacts.userName + " 撤回了" + userInfo.getName() + "一条消息";
                else
                    formatContent = WeaverApplication.config.contacts.userName + " " + LanguageUtil.getText(WeaverApplication.application, "someone_withdrew_message");
            }
        } catch (Exception e) {
            e.printStackTrace();
            // Reached when building the text throws, for example when the shared config is not
            // set; a generic localized notice is used instead.
            formatContent = LanguageUtil.getText(context, "withdrew_message");
        }

        // The notice is an information notification whose extra, built below, carries the ids that
        // receivers and the local database use.
        InformationNotificationMessage withDrawMessage = InformationNotificationMessage.obtain(formatContent);
        // setJsonStr's output is parsed and extended. If parsing or adding fields fails, the
        // unmodified string from setJsonStr is still used as the extra.
        String setJsonStr = ActivityUtil.setJsonStr(msgId);
        try {
            JSONObject jsonObject = new JSONObject(setJsonStr);
            // Records who performed the recall, which may differ from the sender when a group
            // manager recalls another member's message.
            jsonObject.put("withdrawUserId", WeaverApplication.config.contacts.userId);
            // Only in the manager case do the isGroupManager flag and the real sender id go into
            // the extra, with the sender id reduced by getRealUserId.
            if (isGroupManagerUser) {
                jsonObject.put("isGroupManager", "1");
                jsonObject.put("withdrawFromUserId", MessageUtils.getRealUserId(message.getSenderUserId()));
            }
            setJsonStr = jsonObject.toString();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // For scheduled-notify content, the extra also carries the ding id read from
        // content.para.ding.id.
        if (message.getContent() instanceof CommonNotifyMsg) {
            try {
                String content = ((CommonNotifyMsg) message.getContent()).getContent();

                JSONObject jsonObject = new JSONObject(content);
                JSONObject para = ActivityUtil.getJSONFromJson(jsonObject, "para");
                JSONObject ding = ActivityUtil.getJSONFromJson(para, "ding");

                // getDataFromJson returns an empty string rather than null when the key is
                // missing, so ding_id is written even if the path is absent.
                String notice_id = ActivityUtil.getDataFromJson(ding, "id");

                // Starts from setJsonStr, which at this point already holds withdrawUserId and any
                // manager fields, so those are kept in the final extra.
                jsonObject = new JSONObject(setJsonStr);
                jsonObject.put("ding_id", notice_id);

                withDrawMessage.setExtra(jsonObject.toString());
            } catch (Exception e) {
                e.printStackTrace();
                // If the content is not valid JSON, the notice falls back to the base extra
                // without ding_id.
                withDrawMessage.setExtra(setJsonStr);
            }
        } else if (message.getContent() instanceof NoticeMessage) {
            try {
                //保存通知撤回消息的notice_id
                JSONObject jsonObject = new JSONObject(setJsonStr);
                // A parse failure here or on the next line skips adding notice_id but still sets
                // the base extra below.
                String extra = ((NoticeMessage) message.getContent()).getExtra();
                String notice_id = MessageUtils.getDataFromJson(new JSONObject(extra), "notice_id");
                jsonObject.put("notice_id", notice_id);
                setJsonStr = jsonObject.toString();
            } catch (Exception e) {
                e.printStackTrace();
            }
            // The extra is set after the try block, so it is applied whether or not notice_id
            // could be added.
            withDrawMessage.setExtra(setJsonStr);
        } else {
            withDrawMessage.setExtra(setJsonStr);
        }

        // The local record is marked withdrawn before anything is sent, so the local change is
        // made even if the send below fails.
        MessageDatabaseManager.getInstance().updateMessageForWithDraw(false, withDrawMessage, msgId, message.getTargetId());
        // Only the sender's own text messages go into withdrawCache, keyed by msgId, with a
        // one-entry map from the current time in milliseconds to the original text.
        if (message.getContent() instanceof TextMessage) {
            if (message.getMessageDirection() == Message.MessageDirection.SEND) {
                String content = ((TextMessage) message.getContent()).getContent();
                Map map = new HashMap();
                // The timestamp key records when the text was cached; each recall replaces any
                // earlier cache entry for the same msgId.
                map.put(System.currentTimeMillis(), content);
                RongContext.getInstance().withdrawCache.put(msgId, map);
            }
        } else if (message.getContent() instanceof CommonNotifyMsg) {//撤回定时消息
            try {
                String content = ((CommonNotifyMsg) message.getContent()).getContent();
                JSONObject jsonObject = new JSONObject(content);
                JSONObject para = ActivityUtil.getJSONFromJson(jsonObject, "para");
                JSONObject ding = ActivityUtil.getJSONFromJson(para, "ding");
                // A missing path yields an empty string, so an empty text is cached rather than
                // nothing.
                String notice_id = ActivityUtil.getDataFromJson(ding, "content");
                Map map = new HashMap();
                map.put(System.currentTimeMillis(), notice_id);
                RongContext.getInstance().withdrawCache.put(msgId, map);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }


        // A final alias so the anonymous callback can capture the message.
        final UIMessage tempMessage = message;
        // Sends the notice through sendMessageNotShowAndInsert. onError assumes context is an
        // Activity, since it casts it to post a toast on the UI thread; onSuccess posts
        // OnRefreshMessageListEvent with both the notice and the original message so the list can
        // swap one for the other.
        RongIM.getInstance().sendMessageNotShowAndInsert(tempMessage.getConversationType(), tempMessage.getTargetId(), withDrawMessage, new RongIMClient.SendMessageCallback() {
            @Override
            public void onError(Integer integer, RongIMClient.ErrorCode errorCode) {
                ((Activity) context).runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        ActivityUtil.DisplayToast(context, LanguageUtil.getText(context, "withdraw_err"));
                    }
                });
            }

            @Override
            public void onSuccess(Integer integer) {
                //撤回成功之后，去更新消息界面
                RongContext.getInstance().getEventBus().post(new Event.OnRefreshMessageListEvent(withDrawMessage, tempMessage));
            }
        });
    }

    /**
     * Callback for a combined-menu click: it receives the clicked view, an int type code, the
     * message content, and the UIMessage that wraps it.
     */
    public interface uniteMessageItemLongClickListener {
        void uniteMessageItemLongClickListener(View v, int type, MessageContent messageContent, UIMessage uiMessage);
    }

    /****
     * 初始化消息的长按菜单项
     */
    private void initUniteMessageItemLongClickActions() {
        // The only built-in combined-menu entry: copy for plain text messages, hidden when the
        // config's msg_no_copy switch is on.
        MessageItemLongClickAction messageItemLongClickAction = new MessageItemLongClickAction
                .Builder()
                .title("rc_dialog_item_message_copy")
                .iconResId(R.drawable.options_copy)
                .actionListener(new MessageItemLongClickAction.MessageItemLongClickListener() {
                    @Override
                    public boolean onMessageItemLongClick(Context context, View view, final UIMessage message) {
                        // The clipboard is fetched from the context passed at click time, not from
                        // a stored context.
                        ClipboardManager clipboard = (ClipboardManager) context
                                .getSystemService(Context.CLIPBOARD_SERVICE);
                        MessageContent content = message.getContent();
                        if (content instanceof TextMessage) {
                            final TextMessage textMessage = (TextMessage) content;
                            clipboard.setText(textMessage.getContent());//复制消息
                            ActivityUtil.shwoToastWithTextSize(LanguageUtil.getText(WeaverApplication.application, "copy_success"));
                            return true;
                        }
                        // Non-text content copies nothing; the filter below already hides this
                        // entry for such messages.
                        return false;
                    }
                })
                .showFilter(new MessageItemLongClickAction.Filter() {
                    @Override
                    public boolean filter(UIMessage message) {
                        // A null config counts as "copy allowed", so before config loads, every
                        // text message offers copy.
                        if (WeaverApplication.config != null && WeaverApplication.config.msg_no_copy) {
                            return false;
                        } else {
                            MessageContent content = message.getContent();
                            if (content instanceof TextMessage) {
                                return true;
                            }
                            return false;
                        }

                    }
                }).build();
        addUniteMessageItemLongClickAction(messageItemLongClickAction);
    }

    /****
     * 初始化消息的长按菜单项
     */
    private void initCommonMessageItemLongClickActions() {
        // Main copy entry. Unlike the combined one, it also handles notice messages and
        // scheduled-notify messages, copying the ding text nested in their JSON.
        MessageItemLongClickAction messageItemLongClickAction = new MessageItemLongClickAction
                .Builder()
                .title("copy")
                .iconResId(R.drawable.options_copy)
                .actionListener(new MessageItemLongClickAction.MessageItemLongClickListener() {
                    @Override
                    public boolean onMessageItemLongClick(Context context, View view, final UIMessage message) {
                        ClipboardManager clipboard = (ClipboardManager) context
                                .getSystemService(Context.CLIPBOARD_SERVICE);
                        MessageContent content = message.getContent();
                        // Plain text copies its content as is.
                        if (content instanceof TextMessage) {
                            final TextMessage textMessage = (TextMessage) content;
                            clipboard.setText(textMessage.getContent());//复制消息
                            ActivityUtil.shwoToastWithTextSize(LanguageUtil.getText(WeaverApplication.application, "copy_success"));
                            return true;
                        } else if (content instanceof NoticeMessage) {//ding消息复制
                            NoticeMessage dingMessage = (NoticeMessage) content;
                            clipboard.setText(dingMessage.getContent());//复制消息
                            ActivityUtil.shwoToastWithTextSize(LanguageUtil.getText(WeaverApplication.application, "copy_success"));
                            return true;
                        } else if (content instanceof CommonNotifyMsg) {//ding消息复制
                            CommonNotifyMsg dingMessage = (CommonNotifyMsg) content;
                            try {
                                String msgContent = dingMessage.getContent();
                                JSONObject jsonObject = new JSONObject(msgContent);
                                // optString returns a nested object as its JSON text, which is why
                                // each level is parsed again with new JSONObject. A missing key
                                // gives "", and the next parse then throws JSONException.
                                String para = jsonObject.optString("para");
                                JSONObject paraJson = new JSONObject(para);
                                String ding = paraJson.optString("ding");
                                JSONObject dingJson = new JSONObject(ding);
                                String copyContent = dingJson.optString("content");
                                clipboard.setText(copyContent);//复制消息
                                ActivityUtil.shwoToastWithTextSize(LanguageUtil.getText(WeaverApplication.application, "copy_success"));
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            // Returns true even when parsing failed and nothing was copied; the
                            // failure is only logged.
                            return true;
                        }
                        return false;
                    }
                })
                .showFilter(new MessageItemLongClickAction.Filter() {
                    @Override
                    public boolean filter(UIMessage message) {
                        // The same msg_no_copy switch as the combined copy entry hides all three
                        // content types at once.
                        if (WeaverApplication.config != null && WeaverApplication.config.msg_no_copy) {
                            return false;
                        } else {
                            MessageContent content = message.getContent();
                            // Must stay in step with the types handled by the listener above; any
                            // other type would show the entry but copy nothing.
                            if (content instanceof TextMessage
                                    || content instanceof CommonNotifyMsg
                                    || content instanceof NoticeMessage) {
                                return true;
                            }
                            return false;
                        }

                    }
                }).build();
        // Each built-in entry is appended in order, which is also the display order among entries
        // with equal priority.
        addMessageItemLongClickAction(messageItemLongClickAction);

        /******************************消息转发***********************************/
        messageItemLongClickAction = new MessageItemLongClickAction
                .Builder()
                .title("forwarding")
                .iconResId(R.drawable.options_resend)
                .actionListener(new MessageItemLongClickAction.MessageItemLongClickListener() {
                    // Opens ResendListActivity with the conversation target id and the content to
                    // forward. Any failure is logged and the method still returns true.
                    @Override
                    public boolean onMessageItemLongClick(Context context, View view, UIMessage message) {
                        try {
                            Intent intent = new Intent();
                            intent.setClass(context, ResendListActivity.class);
                            // The extra key is spelled disscussTargetid, and ResendListActivity
                            // must read it under that exact name.
                            intent.putExtra("disscussTargetid", message.getTargetId());
                            MessageContent msgContent = message.getContent();
                            // Scheduled-notify messages are forwarded as a plain TextMessage
                            // holding ding.content. If that JSON cannot be read, the original
                            // content is forwarded unchanged.
                            if (msgContent instanceof CommonNotifyMsg) {//如果是烧过来的定时消息  转一个纯文本过去
                                try {
                                    CommonNotifyMsg textMessage = (CommonNotifyMsg) msgContent;
                                    String notifyContent = textMessage.getContent();
                                    JSONObject msgJson = new JSONObject(notifyContent);
                                    JSONObject paraJson = ActivityUtil.getJSONFromJson(msgJson, "para");
                                    JSONObject dingJson = ActivityUtil.getJSONFromJson(paraJson, "ding");
                                    String realContent = ActivityUtil.getDataFromJson(dingJson, "content");
                                    msgContent = new TextMessage(realContent);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            } else if (msgContent instanceof TextMessage) {
                                TextMessage textMessage = (TextMessage) msgContent;
                                if (MessageUtils.isDingReplayMessage(textMessage)) {
                                    // Ding-reply texts are rebuilt as a new TextMessage from their
                                    // content string alone.
                                    msgContent = new TextMessage(textMessage.getContent());
                                }
                            }
                            // The content is passed as an intent extra, so the receiving activity
                            // gets the converted message, not the stored one.
                            intent.putExtra("content_msg", msgContent);
                            context.startActivity(intent);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        return true;
                    }
                })
                .showFilter(new MessageItemLongClickAction.Filter() {
                    @Override
                    public boolean filter(UIMessage message) {
                        MessageContent content = message.getContent();
                        // Failed sends and all listed system, vote, extension, shake and unknown
                        // types are excluded before the type-specific rules below.
                        if (message.getSentStatus() == Message.SentStatus.FAILED//发送失败的消息无法转发
                                || content instanceof VoteMessage || content instanceof ExtensionMessage
                                || content instanceof ShakeMessage || content instanceof UnknownMessage
                                || content instanceof DiscussionNotificationMessage || content instanceof InformationNotificationMessage) {
                            return false;
                        }
                        // Shared content follows its canforward flag, and images follow the
                        // isChatPhoto setting; every other remaining type may be forwarded.
                        if (content instanceof CustomShareMessage) {
                            return customShareMessageCanResend((CustomShareMessage) content);
                        } else if (content instanceof ImageMessage) {
                            return RongContext.getInstance().isChatPhoto();
                        }
                        return true;
                    }
                }).build();
        addMessageItemLongClickAction(messageItemLongClickAction);

        // Favorite entry: shows a loading dialog, flags encrypted-chat messages, then saves
        // through saveCollectMessage using the shared ConversationTitle.
        messageItemLongClickAction = new MessageItemLongClickAction
                .Builder()
                .title("do_favorite1")
                .iconResId(R.drawable.options_collect)
                .actionListener(new MessageItemLongClickAction.MessageItemLongClickListener() {
                    @Override
                    public boolean onMessageItemLongClick(Context context, View view, UIMessage message) {
                        // Stays null if the dialog cannot be created or shown; both callbacks
                        // check for null before dismissing.
                        Dialog finalProcessing = null;
                        try {
                            finalProcessing = ActivityUtil.createLoadingDialog(context, LanguageUtil.getText(context, "processing"));
                            finalProcessing.show();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        // Only a ConversationActivity can report an encrypted real target; from
                        // any other context the message is saved without the encryption flag.
                        if (context instanceof ConversationActivity) {
                            if (StringUtil.isNotEmpty(((ConversationActivity) context).getEncrpty_realTarget_id())) {//检测是否是密聊消息
                                message.setEncrptyType(true);
                            }
                        }
                        // Final copy of the dialog reference so the anonymous callback can capture
                        // it.
                        final Dialog dog = finalProcessing;
                        // Success and failure each show a toast and close the dialog. The result
                        // of this listener is true before the save completes.
                        XmppClient.getInstance().saveCollectMessage(message, ConversationTitle, new OnMessageSendStatueCallBack() {
                            @Override
                            public void onScuccess(String msgId, Object data) {
                                ActivityUtil.DisplayToast(context, LanguageUtil.getText(context, "doc_favorite_success"));
                                if (dog != null) {
                                    dog.dismiss();
                                }
                            }

                            @Override
                            public void onFailed(String msgId, Object data) {
                                ActivityUtil.DisplayToast(context, LanguageUtil.getText(context, "collection_falied"));
                                if (dog != null) {
                                    dog.dismiss();
                                }
                            }
                        });
                        return true;
                    }
                })
                .showFilter(new MessageItemLongClickAction.Filter() {
                    @Override
                    public boolean filter(UIMessage message) {
                        // Gated first by the global msg_favorite switch; when it is off, nothing
                        // else is checked.
                        if (!Constants.msg_favorite) return false;//没有收藏的配置项--不显示

                        MessageContent content = message.getContent();
                        // When text copying is disabled, text messages cannot be saved as
                        // favorites either, so the text cannot leave the chat that way.
                        if (WeaverApplication.config != null && WeaverApplication.config.msg_no_copy && content instanceof TextMessage) {//文本消息不让复制时，就不允许收藏
                            return false;
                        }
                        if (content instanceof TextMessage) {
                            TextMessage textMessage = (TextMessage) content;
                            // Ding-reply texts are excluded before the general type list below.
                            if (MessageUtils.isDingReplayMessage(textMessage)) {//滴答消息
                                return false;
                            }
                        }

                        // Failed sends, scheduled-notify messages and every notification,
                        // extension, shake or unknown type are excluded; shared content then
                        // follows canforward.
                        if (message.getSentStatus() == Message.SentStatus.FAILED//发送失败的消息无法收藏
                                || content instanceof CommonNotifyMsg
                                || content instanceof ExtensionMessage
                                || content instanceof ShakeMessage
                                || content instanceof VoteInfomationNotifyMessage
                                || content instanceof UnknownMessage
                                || content instanceof DiscussionNotificationMessage
                                || content instanceof InformationNotificationMessage
                                || content instanceof CustomShareNotifyMessage) {
                            return false;
                        }
                        if (content instanceof CustomShareMessage) {
                            return customShareMessageCanResend((CustomShareMessage) content);
                        }
                        return true;
                    }
                }).build();
        addMessageItemLongClickAction(messageItemLongClickAction);
        // Voice-to-text entry: opens VoiceToTextActivity, and if a received voice message was
        // still unheard, marks it listened just as playback would.
        messageItemLongClickAction = new MessageItemLongClickAction
                .Builder()
                .title("voice_2_txt")
                .iconResId(R.drawable.options_voice_2_text)
                .actionListener(new MessageItemLongClickAction.MessageItemLongClickListener() {
                    @Override
                    public boolean onMessageItemLongClick(Context context, View view, final UIMessage message) {
                        Intent intent = new Intent(context, VoiceToTextActivity.class);
                        // The cast relies on the filter below, which shows this entry only for
                        // VoiceMessage content.
                        VoiceMessage voiceMessage = (VoiceMessage) message.getContent();
                        intent.putExtra("voice_uri", voiceMessage.getUri()); //语音的地址
                        String tempExtra = voiceMessage.getExtra();
                        String msgId = null;
                        try {
                            // msg_id comes from the voice extra. If the extra is missing or
                            // invalid, msgId stays null and is still passed to the activity and to
                            // the status updates below.
                            JSONObject jsonObject = new JSONObject(tempExtra);
                            msgId = ActivityUtil.getDataFromJson(jsonObject, "msg_id");
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        // The activity receives both the voice Uri and msg_id.
                        intent.putExtra("msg_id", msgId);    //语音缓存的名字

                        context.startActivity(intent);
                        //处理语音消息已读未读的逻辑
                        UIMessage item = message;
                        String msg_id = msgId;
                        // Only received messages not yet listened to are updated, so opening
                        // voice-to-text again on the same message does nothing more.
                        if (item.getMessageDirection() == Message.MessageDirection.RECEIVE
                                && !item.getReceivedStatus().isListened()) {
                            // The in-memory status is changed first so that the same object is
                            // what setMessageReceivedStatus stores below.
                            item.getReceivedStatus().setListened();
                            String vTemp = msg_id;
                            MessageUtils.checkReciveMsgReadStatus(vTemp, message, voiceMessage);
                            // A local message id of 0 means there is no local row id, so the
                            // status is saved by msg_id and target id instead.
                            if (item.getMessageId() != 0) {
                                RongIM.getInstance().setMessageReceivedStatus(item.getMessageId(), item.getReceivedStatus(), item.getMessageDirection(), vTemp, null);
                            } else {
                                // Hides the unread dot on the clicked row; the view's tag must be
                                // a VoiceMessageItemProvider.ViewHolder or this cast throws.
                                RongIM.getInstance().setMessageReceivedStatus(vTemp, item.getTargetId(), item.getReceivedStatus(), item.getMessageDirection(), null);
                            }
                            ((VoiceMessageItemProvider.ViewHolder) view.getTag()).unread.setVisibility(View.GONE);

                            // Posts MessageListenedEvent on the event bus with the conversation
                            // type, target id and local message id.
                            RongContext.getInstance()
                                    .getEventBus()
                                    .post(new Event
                                            .MessageListenedEvent(item.getConversationType(), item.getTargetId(), item.getMessageId()));
                        }
                        return true;
                    }
                })
                .showFilter(new MessageItemLongClickAction.Filter() {
                    @Override
                    public boolean filter(UIMessage message) {
                        MessageContent content = message.getContent();
                        // Failed voice sends are hidden because they have no server copy.
                        if (message.getSentStatus() == Message.SentStatus.FAILED) {//发送失败的消息不显示
                            return false;
                        }
                        if (content instanceof VoiceMessage) {
                            return true;
                        }
                        return false;
                    }
                }).build();
        addMessageItemLongClickAction(messageItemLongClickAction);


        /******************************消息转发任务***********************************/
        messageItemLongClickAction = new MessageItemLongClickAction
                .Builder()
                .title("msg_task")
                .iconResId(R.drawable.task_icon)
                .actionListener(new MessageItemLongClickAction.MessageItemLongClickListener() {
                    // Opens the member picker as a single-choice screen, prefilled with a task
                    // name taken from the message; the result comes back to the calling activity
                    // with request code 103.
                    @Override
                    public boolean onMessageItemLongClick(Context context, View view, final UIMessage message) {
                        Intent intent = new Intent(context, ShowDiscussionMemberActivity.class);
                        intent.putExtra("isSingle", true);
                        intent.putExtra("targetId", message.getTargetId());
                        // The task name comes from TaskMessageManager.fileterTaskName applied to
                        // this message.
                        intent.putExtra("taskName", TaskMessageManager.fileterTaskName(message));
                        ((Activity) context).startActivityForResult(intent, 103);
                        // Returns false, unlike the other entries here, which return true after
                        // acting.
                        return false;
                    }
                })
                .showFilter(new MessageItemLongClickAction.Filter() {
                    @Override
                    public boolean filter(UIMessage message) {
                        // Whether the entry shows is decided entirely by
                        // TaskMessageManager.fileterTask.
                        return TaskMessageManager.fileterTask(message);
                    }
                }).build();
        addMessageItemLongClickAction(messageItemLongClickAction);

        /******************************消息转发滴答***********************************/
        messageItemLongClickAction = new MessageItemLongClickAction
                .Builder()
                .title("peg")
                .iconResId(R.drawable.options_bida)
                .actionListener(new MessageItemLongClickAction.MessageItemLongClickListener() {
                    // Ding entry: turns one of the user's own sent texts into a ding item through
                    // AddDingWorkActivity, with the result returned under request code 101.
                    @Override
                    public boolean onMessageItemLongClick(Context context, View view, final UIMessage message) {
                        // The cast is safe because the filter only accepts TextMessage content.
                        String content = ((TextMessage) message.getContent()).getContent();
                        // Texts over 500 characters are rejected with a toast; exactly 500
                        // characters passes.
                        if (StringUtil.isNotEmpty(content) && content.length() > 500) {
                            // The localized limit message contains the number 300, which is
                            // replaced by 500 so the toast shows the limit this check applies.
                            ActivityUtil.DisplayToast(context, LanguageUtil.getText(context, "phase_max_text_num").replace("300", "500"));
                            return true;
                        }
                        Intent intent = new Intent(context, AddDingWorkActivity.class);
                        intent.putExtra("message", message.getContent());
                        // local_id is the local message id turned into a string by concatenation,
                        // so 0 becomes "0".
                        intent.putExtra("local_id", "" + message.getMessageId());
                        ((Activity) context).startActivityForResult(intent, 101);
                        return true;
                    }
                })
                .showFilter(new MessageItemLongClickAction.Filter() {
                    @Override
                    public boolean filter(UIMessage message) {
                        // Users who are greyed out or lack chat permission get no ding entry.
                        if (RongContext.getInstance().isDisableWordsOrNoChatPermiss(message)) {//如果是置灰用户 无作为
                            return false;
                        }
                        // Conversations whose target id begins with FILE_ASSIST_ID are excluded.
                        if (StringUtil.isNotEmpty(message.getTargetId()) && message.getTargetId().startsWith(MessageSearchActivity.FILE_ASSIST_ID)) {//文档小助手消息不能转为滴答
                            return false;
                        }
                        MessageContent content = message.getContent();
                        if (message.getSentStatus() == Message.SentStatus.FAILED) {//发送失败的消息无法转发
                            return false;
                        }
                        // Only text the current user sent qualifies; received texts fall through
                        // to false.
                        if (content instanceof TextMessage
                                && message.getMessageDirection() == Message.MessageDirection.SEND) {
                            TextMessage textMessage = (TextMessage) content;
                            if (MessageUtils.isDingReplayMessage(textMessage)) {//滴答消息
                                return false;
                            }
                            // A text that isEmoji reports as emoji is excluded, as are ding
                            // replies.
                            if (AndroidEmoji.isEmoji(textMessage.getContent())) {
                                return false;
                            }
                            // Even a qualifying text needs the global ding_chat switch; when it is
                            // off, the method ends with false.
                            if (Constants.ding_chat) {
                                return true;
                            }
                        }
                        return false;
                    }
                }).build();
        addMessageItemLongClickAction(messageItemLongClickAction);
        // Withdraw entry: checks manager rights off the click path and then calls withDrawMessage;
        // the filter limits it to recent own messages, or any message for discussion managers.
        messageItemLongClickAction = new MessageItemLongClickAction
                .Builder()
                .title("with_draw")
                .iconResId(R.drawable.options_with_draw)
                .actionListener(new MessageItemLongClickAction.MessageItemLongClickListener() {
                    @Override
                    public boolean onMessageItemLongClick(final Context context, View view, final UIMessage message) {
                        // The udid identifies the message to the server; without one there is
                        // nothing to recall, and the listener returns false.
                        String msgId = MessageUtils.getMessageUdid(message.getContent());

                        if (StringUtil.isNotEmpty(msgId)) {
                            // The work runs inside the Callable passed to doAsync with a
                            // processing message; the success and error callbacks are empty, so
                            // all feedback comes from withDrawMessage itself.
                            EMobileTask.doAsync(context,
                                    null,
                                    context.getString(R.string.processing),
                                    new Callable<Boolean>() {
                                        @Override
                                        public Boolean call() throws Exception {
                                            // Manager mode applies only when the switch is on, the
                                            // conversation is a discussion, and the message
                                            // belongs to someone else, so recalling one's own
                                            // message never adds the manager fields.
                                            boolean isGroupManagerUser = false;
                                            if (WeaverApplication.config.manager_enable_revoke_msg
                                                    && message.getConversationType() == Conversation.ConversationType.DISCUSSION
                                                    && !MessageUtils.isCurrentUser(message.getSenderUserId())) {
                                                // Rights are read from the cached discussion info;
                                                // if the discussion is not cached, the recall
                                                // proceeds as an ordinary one.
                                                Discussion discussion = RongContext.getInstance().getCacheDiscussInfo().get(message.getTargetId());
                                                if (discussion != null) {
                                                    if (MessageUtils.isCurrentUser(discussion.getCreatorId()) || MessageUtils.isManagerUser(discussion.getAdmins())) {
                                                        isGroupManagerUser = true;
                                                    }
                                                }
                                            }
                                            withDrawMessage(context, message, msgId, isGroupManagerUser);
                                            // The Boolean result is unused, so null is returned.
                                            return null;
                                        }
                                    }, new Callback<Boolean>() {
                                        @Override
                                        public void onCallback(Boolean msg) {
                                        }
                                    }, new Callback<Exception>() {
                                        @Override
                                        public void onCallback(Exception e) {
                                        }
                                    }, true, true);

                            return true;
                        } else {
                            return false;
                        }
                    }
                })
                .showFilter(new MessageItemLongClickAction.Filter() {
                    @Override
                    public boolean filter(UIMessage message) {
                        // Greyed-out users or users without chat permission cannot recall.
                        if (RongContext.getInstance().isDisableWordsOrNoChatPermiss(message)) {//如果是置灰用户 无作为
                            return false;
                        }
                        MessageContent content = message.getContent();
                        if (message.getSentStatus() == Message.SentStatus.FAILED//发送失败的消息无法撤销
                                || content instanceof ShakeMessage
                                || content instanceof ExtensionMessage
                                || content instanceof VoteMessage) {
                            return false;
                        }
                        // Ding replies can never be recalled, even by managers, because this check
                        // comes before the manager rule.
                        if (content instanceof TextMessage) {//滴答消息不能撤回
                            TextMessage textMessage = (TextMessage) content;
                            if (MessageUtils.isDingReplayMessage(textMessage)) {
                                return false;
                            }
                        }
                        // A creator or admin of a cached discussion may recall any message there,
                        // sent or received, with no time limit.
                        if (WeaverApplication.config.manager_enable_revoke_msg) {//管理员可以撤回消息
                            if (message.getConversationType() == Conversation.ConversationType.DISCUSSION) {
                                Discussion discussion = RongContext.getInstance().getCacheDiscussInfo().get(message.getTargetId());
                                if (discussion != null) {
                                    if (MessageUtils.isCurrentUser(discussion.getCreatorId()) || MessageUtils.isManagerUser(discussion.getAdmins())) {
                                        return true;
                                    }
                                }
                            }
                        }

                        // Apart from the manager rule above, only messages the user sent can be
                        // recalled.
                        if (message.getMessageDirection() == Message.MessageDirection.SEND) {
                            String revoke_limit = Constants.revoke_limit;
                            // A revoke_limit of "-1" means no time limit and skips the connection
                            // check as well.
                            if ("-1".equals(revoke_limit)) {
                                return true;
                            }
                            // The time check needs a live connection, because the server clock is
                            // used instead of the device clock; while offline, the entry is
                            // hidden.
                            if (XmppConnection.isConnected() && XmppConnection.getConnection() != null) {
                                // Elapsed time in milliseconds is server time minus the message's
                                // sent time.
                                long currentServerTime = ResponseTimeUtil.getServerTimeStamp();
                                long sentTime = message.getSentTime();
                                long offset = currentServerTime - sentTime;
                                // revoke_limit is in seconds. For "120", messages up to 120000 ms
                                // old qualify: one sent 90 s ago passes, one sent 150 s ago does
                                // not. A non-numeric limit becomes 0 through NumberUtils.toLong.
                                if (offset <= (NumberUtils.toLong(revoke_limit) * 1000)) {
                                    return true;
                                }
                            }
                        }
                        return false;
                    }
                }).build();
        addMessageItemLongClickAction(messageItemLongClickAction);

        // Delete entry: stops the message's audio if it is playing, deletes it locally by udid and
        // reports the deletion as a conversation operation.
        messageItemLongClickAction = new MessageItemLongClickAction
                .Builder()
                .title("delete")
                .iconResId(R.drawable.options_delete)
                .actionListener(new MessageItemLongClickAction.MessageItemLongClickListener() {
                    @Override
                    public boolean onMessageItemLongClick(Context context, View view, UIMessage message) {
                        /*----------停止正在播放的音频-----------*/
                        if (message.getMessage().getContent() instanceof VoiceMessage) {
                            // Playback stops only when the playing Uri equals this message's Uri,
                            // so deleting a different voice message leaves the current audio
                            // playing.
                            Uri uri = ((VoiceMessage) message.getMessage().getContent()).getUri();
                            Uri playingUri = AudioPlayManager.getInstance().getPlayingUri();
                            if (playingUri != null && playingUri.equals(uri)) {
                                AudioPlayManager.getInstance().stopPlay();
                            }
                        }
                        // Deletion is keyed by the udid, not the local row id; with an empty udid
                        // neither call below is made, yet the listener still returns true.
                        String msgId = MessageUtils.getMessageUdid(message.getContent());

                        if (StringUtil.isNotEmpty(msgId)) {
                            // Deletes this single udid from the target's conversation, with no
                            // callback.
                            RongIM.getInstance().deleteMessages(message.getTargetId(), new String[]{msgId}, null);
                            // Sends a "delmsg" operation for the same target and udid.
                            MessageUtils.sendConversationOperation(message.getTargetId(), "delmsg", msgId);
                        }

                        // The return value does not depend on whether anything was deleted.
                        return true;
                    }
                })
                .showFilter(new MessageItemLongClickAction.Filter() {
                    @Override
                    public boolean filter(UIMessage message) {
                        // The global del_msg switch hides deletion entirely when it is off.
                        if (!Constants.del_msg) return false;//没有删除消息的配置项--不显示
                        MessageContent content = message.getContent();
                        // System notices (discussion, information and vote notifications) cannot
                        // be deleted; every other type may be.
                        return !(content instanceof DiscussionNotificationMessage
                                || content instanceof InformationNotificationMessage
                                || content instanceof VoteInfomationNotifyMessage);
                    }
                }).build();
        addMessageItemLongClickAction(messageItemLongClickAction);


        //票据识别
        messageItemLongClickAction = new MessageItemLongClickAction
                .Builder()
                .title("bill_identify")
                .iconResId(R.drawable.options_bill_identify)
                .actionListener(new MessageItemLongClickAction.MessageItemLongClickListener() {
                    // Bill-check entry: finds the file id of a file or image message, asks the
                    // server's checkbill endpoint about it, then opens the returned page or shows
                    // the error.
                    @Override
                    public boolean onMessageItemLongClick(final Context context, View view, UIMessage message) {
                        // Only file and image messages supply an extra; any other type leaves
                        // extra null.
                        MessageContent messageContent = message.getContent();
                        String extra = null;
                        String fileid = null;
                        if (messageContent instanceof FileMessage) {
                            extra = ((FileMessage) messageContent).getExtra();
                        } else if (messageContent instanceof ImageMessage) {
                            extra = ((ImageMessage) messageContent).getExtra();
                        }

                        // The id comes from the extra's fileid field, or from imgUrl when fileid
                        // is empty.
                        try {
                            JSONObject jsonObject = new JSONObject(extra);
                            fileid = ActivityUtil.getDataFromJson(jsonObject, "fileid");
                            // optString with a default of "" means an image without imgUrl gives
                            // an empty id.
                            if (TextUtils.isEmpty(fileid))
                                fileid = jsonObject.optString("imgUrl", "");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        // A final copy so the background work can capture the id.
                        final String finalFileId = fileid;
                        // The request is built and made inside doWork; the JSON result goes to the
                        // BaseObserver below, which is created with a loading text.
                        AppRxTask.doWork(new AppCommonCallback<JSONObject>() {
                                    @Override
                                    public JSONObject doWork() throws Exception {
                                        // The id is URL-encoded as UTF-8 into media_ids on the
                                        // server address returned by getServerAddressNoEmp.
                                        String unReadUrl = WeaverApplication.application.getServerAddressNoEmp() + "/emp/api/media/checkbill?em_client_type=3&media_ids=" + URLEncoder.encode(String.valueOf(finalFileId), "UTF-8");
                                        return OkHttpHelper.getInstance(ActivityUtils.getTopActivity()).getAndGetJson(unReadUrl);
                                    }
                                })
                                .compose(RxThreadUtils.observableToMain())
                                .subscribe(new BaseObserver<JSONObject>(ActivityUtils.getTopActivity(), LanguageUtil.getText(context, "load_ing")) {
                                    // Only errcode "0" with a non-empty tourl opens a WebView;
                                    // errcode "0" without a URL does nothing, and a null response
                                    // shows nothing.
                                    @Override
                                    public void onSuccess(JSONObject jsonObject) {
                                        if (jsonObject != null) {
                                            String getErrCode = ActivityUtil.getDataFromJson(jsonObject, "errcode");
                                            if ("0".equals(getErrCode)) {
                                                // The page is opened in WebViewActivity on the top
                                                // activity, using getServerAddress as its base.
                                                String finalGetUrl = ActivityUtil.getDataFromJson(jsonObject, "tourl");
                                                if (!TextUtils.isEmpty(finalGetUrl)) {
                                                    WebViewActivity.startActivity(ActivityUtils.getTopActivity(), WeaverApplication.application.getServerAddress(), finalGetUrl, true);
                                                }
                                            } else {
                                                // Any non-zero errcode shows the server's errmsg, or
                                                // the localized check_bill_fail text when errmsg is
                                                // empty.
                                                String errMsg = ActivityUtil.getDataFromJson(jsonObject, "errmsg");
                                                //提示错误信息
                                                ActivityUtil.DisplayShortToast(ActivityUtils.getTopActivity(), TextUtils.isEmpty(errMsg) ? LanguageUtil.getText(ActivityUtils.getTopActivity(), "check_bill_fail") : errMsg);
                                            }
                                        }
                                    }

                                    // Request or parse failures all show the same localized
                                    // check_bill_fail toast.
                                    @Override
                                    public void onFail(Throwable e) {
                                        ActivityUtil.DisplayShortToast(ActivityUtils.getTopActivity(), LanguageUtil.getText(ActivityUtils.getTopActivity(), "check_bill_fail"));
                                    }
                                });

                        // Returns true right away; the result arrives later through the observer.
                        return true;
                    }
                })
                .showFilter(new MessageItemLongClickAction.Filter() {
                    @Override
                    public boolean filter(UIMessage message) {
                        // Whether the entry shows is decided by isCheckBill.
                        return RongContext.getInstance().isCheckBill(message);
                    }
                }).build();
        // The last built-in entry appended to the main list.
        addMessageItemLongClickAction(messageItemLongClickAction);
    }

    /**
     * Returns null when jsonStr cannot be parsed, but "" when it parses and the key is missing or
     * null, so callers can tell bad JSON from an absent value.
     */
    public static String getStringFromJsonStr(String jsonStr, String key) {
        try {
            JSONObject jsonObject = new JSONObject(jsonStr);
            return getDataFromJson(jsonObject, key);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Passes the value through getString and also maps the literal text "null" to "". For example,
     * {"a":"null"} and {"a":null} both give "", and a missing key also gives "".
     */
    public static String getDataFromJson(JSONObject jsonObject, String jsonkey) {
        try {
            String datastr = getString(jsonObject, jsonkey);
            // Catches string values that are literally the text null, which isNull in getString
            // does not treat as null.
            if ("null".equals(datastr)) {
                return "";
            }
            return datastr;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * A null object, a missing key and a JSON null all give "". Other values are coerced to text
     * by getString, so {"n":5} yields "5".
     */
    public static String getString(JSONObject jsonObject, String jsonkey) {
        if (jsonObject == null) {
            return "";
        }

        try {
            // isNull is true both when the key is absent and when it maps to JSON null, which
            // keeps getString below from throwing for a missing key.
            if (jsonObject.isNull(jsonkey)) {
                return "";
            }
            // Non-string values such as numbers or booleans come back as their string form rather
            // than raising an error.
            return jsonObject.getString(jsonkey);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return "";
    }
}
