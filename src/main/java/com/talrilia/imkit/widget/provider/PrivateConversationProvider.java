package com.talrilia.imkit.widget.provider;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Handler;
import android.os.HandlerThread;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.example.base.TextFontUtil;
import com.zalmevel.platform.util.Constants;
import com.zalmevel.platform.util.StringUtil;
import com.talrilia.imkit.RongContext;
import com.talrilia.imkit.RongIM;
import com.talrilia.imkit.model.ConversationKey;
import com.talrilia.imkit.model.ConversationProviderTag;
import com.talrilia.imkit.model.Event;
import com.talrilia.imkit.model.ProviderTag;
import com.talrilia.imkit.model.UIConversation;
import com.talrilia.imkit.userInfoCache.RongUserInfoManager;
import com.talrilia.imkit.utils.AndroidEmoji;
import com.talrilia.imkit.utils.RongDateUtils;
import com.talrilia.imkit.widget.AsyncImageView;
import com.talrilia.message.BiDaNotificationMessage;
import com.talrilia.message.CommonNotifyMsg;
import com.talrilia.message.InformationNotificationMessage;
import com.talrilia.message.OfflineMessage;
import com.talrilia.message.ShakeMessage;
import com.talrilia.message.TextMessage;
import com.talrilia.message.VoIpMessage;

import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;
import io.rong.imlib.model.MessageContent;
import io.rong.imlib.model.UnknownMessage;
import io.rong.imlib.model.UserInfo;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONObject;

import weaver.fw.com.librarydemo.MessageUtils;
import weaver.fw.com.util.LanguageUtil;
import weaver.fw.com.weaverlibrary.R;

@ConversationProviderTag(conversationType = "private", portraitPosition = 1)
public class PrivateConversationProvider implements IContainerItemProvider.ConversationProvider<UIConversation> {

    /**
     * Read-status lookups are posted to this handler's own thread, so bindView never makes the
     * request on the UI thread.
     */
    private final Handler mWorkHandler;

    /**
     * Ids with a read-status request in flight. An id is added when the request is posted and
     * removed on success or on error, so a later bind may ask again.
     */
    private final ArrayList<String> cacheMessageIds = new ArrayList<>();

    public PrivateConversationProvider() {
        HandlerThread mWorkThread = new HandlerThread("private_conversation_provider");
        mWorkThread.start();
        mWorkHandler = new Handler(mWorkThread.getLooper());
    }

    class ViewHolder {
        TextView title;
        TextView time;
        TextView content;
        ImageView notificationBlockImage;
        View work_condition;
        AsyncImageView iv_emoji;
        TextView add_work;
    }


    @Override
    public View newView(Context context, ViewGroup group) {
        View view = LayoutInflater.from(context).inflate(R.layout.rc_item_base_private_conversation, null);
        ViewHolder holder = new ViewHolder();
        holder.title = (TextView) view.findViewById(R.id.rc_conversation_title);
        holder.time = (TextView) view.findViewById(R.id.rc_conversation_time);
        holder.content = (TextView) view.findViewById(R.id.rc_conversation_content);
        holder.notificationBlockImage = (ImageView) view.findViewById(R.id.rc_conversation_msg_block);
        holder.work_condition = view.findViewById(R.id.work_condition);
        holder.iv_emoji = view.findViewById(R.id.iv_emoji);
        holder.add_work = view.findViewById(R.id.add_work);
        // bindView casts the tag back to ViewHolder, so every view passed to bindView must come
        // from newView.
        view.setTag(holder);

        return view;
    }

    @Override
    public void bindView(View view, int position, UIConversation conversation) {
        final ViewHolder holder = (ViewHolder) view.getTag();

        // A recycled row is cleared so a null conversation shows no stale text.
        if (conversation == null) {
            holder.title.setText(null);
            holder.time.setText(null);
            holder.content.setText(null);
            holder.work_condition.setVisibility(View.GONE);
        } else {
            // Reads from the user cache only. With no cached user, the work-status line is hidden
            // for this bind.
            conversation.currUserInfo = RongUserInfoManager.getInstance().getUserInfoByCache(conversation.getConversationTargetId());

            if (conversation.currUserInfo == null) {
                holder.work_condition.setVisibility(View.GONE);
            } else {
                if (StringUtil.isNotEmpty(conversation.currUserInfo.work_cond_txt)) {
                    holder.work_condition.setVisibility(View.VISIBLE);

                    // An icon starting with "http" is loaded as an image, with a drawable
                    // fallback. Any other icon is treated as text and placed before the status
                    // text.
                    if (conversation.currUserInfo.work_cond_icon.startsWith("http")) {
                        holder.iv_emoji.setVisibility(View.VISIBLE);
                        holder.add_work.setText(conversation.currUserInfo.work_cond_txt);
                        holder.iv_emoji.setAvatar(conversation.currUserInfo.work_cond_icon, R.drawable.u263a);
                    } else {
                        holder.iv_emoji.setVisibility(View.GONE);
                        if (StringUtil.isEmpty(conversation.currUserInfo.work_cond_icon)) {
                            // An empty icon is replaced by the default and written back into the
                            // cached UserInfo, so later binds reuse it.
                            conversation.currUserInfo.work_cond_icon = MessageUtils.getDefaultWorkStatusEmoji(0x1F600);
                        }
                        holder.add_work.setText(conversation.currUserInfo.work_cond_icon + " " + conversation.currUserInfo.work_cond_txt);
                    }
                } else {
                    holder.work_condition.setVisibility(View.GONE);
                }
            }

            holder.title.setText(conversation.getUIConversationTitle());

            // A time of 0 means no timestamp. INVISIBLE keeps the view's space, so the row layout
            // does not shift.
            if (0 == conversation.getUIConversationTime()) {
                holder.time.setVisibility(View.INVISIBLE);
            } else {
                holder.time.setVisibility(View.VISIBLE);

                String date = RongDateUtils.getConversationListFormatDate(new Date(conversation.getUIConversationTime()));
                holder.time.setText(date);
            }
            // A draft takes precedence over the last message and is shown after a coloured draft
            // label. For a reply draft, only the label is shown.
            if (!TextUtils.isEmpty(conversation.getDraft())) {
                Spannable.Factory spannableFactory = Spannable.Factory.getInstance();
                SpannableStringBuilder builder = new SpannableStringBuilder();
                Spannable spannable = spannableFactory.newSpannable(LanguageUtil.getText(view.getContext(), "rc_message_content_draft"));
                spannable.setSpan(new ForegroundColorSpan(view.getContext().getResources().getColor(R.color.rc_draft_color)), 0, spannable.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                builder.append(spannable)
                        .append(" ")
                        .append(conversation.getDraft());

                AndroidEmoji.ensure(builder);
                holder.content.setText(builder);
            } else if (!TextUtils.isEmpty(conversation.getReplayDraft())) {
                Spannable.Factory spannableFactory = Spannable.Factory.getInstance();
                SpannableStringBuilder builder = new SpannableStringBuilder();
                Spannable spannable = spannableFactory.newSpannable(LanguageUtil.getText(view.getContext(), "rc_message_content_draft"));
                spannable.setSpan(new ForegroundColorSpan(view.getContext().getResources().getColor(R.color.rc_draft_color)), 0, spannable.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                builder.append(spannable)
                        .append(" ");

                AndroidEmoji.ensure(builder);
                holder.content.setText(builder);
            } else {
                Spannable con = conversation.getConversationContent();

                if (con != null
                        && (con != null && !StringUtil.isEmpty(con.toString()))) {


                    // 单聊列表，对文字消息的处理
                    if (conversation.getMessageContent() instanceof TextMessage) {
                        try {
                            AndroidEmoji.ensure(con);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    // 加已读未读状态提示
                    showPrivateChatReadStatusView(holder.content, con, conversation);
                } else {
                    // Empty content for a CommonNotifyMsg falls back to the summary from its
                    // message template.
                    if (conversation.getMessageContent() instanceof CommonNotifyMsg) {
                        CommonNotifyMsg notifyMsg = (CommonNotifyMsg) conversation.getMessageContent();
                        Spannable summary = RongContext.getInstance().getMessageTemplate(notifyMsg.getClass()).getContentSummary(conversation.getMessageContent());
                        holder.content.setText(summary);
                    } else {
                        holder.content.setText(null);
                    }
                }
            }

            ProviderTag tag;
            if (RongContext.getInstance() != null && conversation.getMessageContent() != null) {
                tag = RongContext.getInstance().getMessageProviderTag(conversation.getMessageContent().getClass());
            } else {
                tag = null;
            }
            // The sending or failed icon applies only to the current user's own messages whose
            // provider tag has showWarning set. A non-empty draft leaves d null, so no icon is set
            // here.
            if (conversation.getSentStatus() != null
                    && (conversation.getSentStatus() == Message.SentStatus.FAILED
                    || conversation.getSentStatus() == Message.SentStatus.SENDING)
                    && tag != null && tag.showWarning()
                    && conversation.getConversationSenderId() != null
                    && conversation.getConversationSenderId().equals(RongIM.getInstance().getCurrentUserId())) {
                // The failure icon's width is used as square bounds for whichever icon is drawn.
                int right = BitmapFactory.decodeResource(view.getResources(), R.drawable.rc_conversation_list_msg_send_failure).getWidth();

                Drawable d = null;
                if (conversation.getSentStatus() == Message.SentStatus.FAILED && TextUtils.isEmpty(conversation.getDraft())) {
                    d = view.getContext().getResources().getDrawable(R.drawable.rc_conversation_list_msg_send_failure);
                } else if (conversation.getSentStatus() == Message.SentStatus.SENDING && TextUtils.isEmpty(conversation.getDraft())) {
                    d = view.getContext().getResources().getDrawable(R.drawable.rc_conversation_list_msg_sending);
                }

                if (d != null) {
                    d.setBounds(0, 0, right, right);
                    holder.content.setCompoundDrawablePadding(10);
                    holder.content.setCompoundDrawables(d, null, null, null);
                }
            } else {
                holder.content.setCompoundDrawables(null, null, null, null);
            }

            // The notification status is read from the cache only; a missing entry counts as not
            // do-not-disturb.
            ConversationKey key = ConversationKey.obtain(conversation.getConversationTargetId(), conversation.getConversationType());
            Conversation.ConversationNotificationStatus notificationStatus = null;

            notificationStatus = RongContext.getInstance().getConversationNotifyStatusFromCache(key);

            // Under do-not-disturb, the unread count is put before the content as "[count]". A
            // forceBlockNotifyCache entry of false hides the block icon and skips the count. A
            // true entry, a missing entry or an exception shows both.
            if (notificationStatus != null && notificationStatus.equals(Conversation.ConversationNotificationStatus.DO_NOT_DISTURB)) {
                holder.notificationBlockImage.setVisibility(View.VISIBLE);
                try {
                    if (RongContext.getInstance().forceBlockNotifyCache.containsKey(conversation.getConversationTargetId())) {
                        if (!RongContext.getInstance().forceBlockNotifyCache.get(conversation.getConversationTargetId())) {
                            holder.notificationBlockImage.setVisibility(View.GONE);
                        } else {
                            holder.notificationBlockImage.setVisibility(View.VISIBLE);

                            if (conversation.getUnReadMessageCount() > 0) {
                                // This must run after the content text is set above, because it
                                // prepends to the current text.
                                holder.content.setText("[" + String.format(LanguageUtil.getText(view.getContext(), "conversation_chat_count"), conversation.getUnReadMessageCount()) + "]" + holder.content.getText());
                            }
                        }
                    } else {
                        holder.notificationBlockImage.setVisibility(View.VISIBLE);
                        if (conversation.getUnReadMessageCount() > 0) {
                            holder.content.setText("[" + String.format(LanguageUtil.getText(view.getContext(), "conversation_chat_count"), conversation.getUnReadMessageCount()) + "]" + holder.content.getText());
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    holder.notificationBlockImage.setVisibility(View.VISIBLE);
                    if (conversation.getUnReadMessageCount() > 0) {
                        holder.content.setText("[" + String.format(LanguageUtil.getText(view.getContext(), "conversation_chat_count"), conversation.getUnReadMessageCount()) + "]" + holder.content.getText());
                    }
                }

            } else {
                holder.notificationBlockImage.setVisibility(View.GONE);
            }

            // Fonts are set last, on every bind, for both populated rows.
            TextFontUtil.setText16Font(holder.title);
            TextFontUtil.setText14Font(holder.time, holder.content, holder.add_work);

        }
    }

    /**
     * Always returns null.
     */
    public Spannable getSummary(UIConversation data) {
        return null;
    }

    @Override
    public String getTitle(String userId) {
        // Returns null for an empty id, and the bare id when the user is not cached. replace
        // removes every "private_" in the id, not only the leading one.
        String name = null;
        if (StringUtil.isNotEmpty(userId)) {
            if (userId.startsWith("private_")) {
                userId = userId.replace("private_", "");
            }
            name = userId;
            if (RongUserInfoManager.getInstance().getUserInfo(userId) != null) {
                UserInfo userInfo = RongUserInfoManager.getInstance().getUserInfo(userId);
                name = userInfo.getName();

                if (StringUtil.isNotEmpty(userInfo.work_cond_txt)) {
                    Log.e("!!!!!", userInfo.work_cond_txt);
                }
            }
        }
        return name;
    }

    @Override
    public Uri getPortraitUri(String userId) {
        // userId must be non-null. Returns null when the user is not found.
        if (userId.startsWith("private_")) {
            userId = userId.replace("private_", "");
        }
        return RongUserInfoManager.getInstance().getUserInfo(userId) == null ? null : RongUserInfoManager.getInstance().getUserInfo(userId).getPortraitUri();
    }


    /**
     * Sets the row text to the given content. It adds a read or unread label in front only when
     * every guard below passes; every early return shows the content unchanged.
     */
    private void showPrivateChatReadStatusView(final TextView textView, Spannable spannable, final UIConversation conversation) {

        final String conversationTargetId = conversation.getConversationTargetId();

        MessageContent messageContent = conversation.getMessageContent();

        if (messageContent == null) {
            textView.setText(spannable);
            return;
        }

        // No label while this conversation is the one stored as "current_msg_userId".
        if (conversationTargetId.equalsIgnoreCase(RongContext.getInstance().sharedPreferences.getString("current_msg_userId", ""))) {
            textView.setText(spannable);
            return;
        }

        if (!Constants.read_state) {
            textView.setText(spannable);
            return;
        }

        // Only messages whose send status is SENT can get a label.
        if (conversation.getSentStatus() != Message.SentStatus.SENT) {
            textView.setText(spannable);
            return;
        }

        if (conversationTargetId.startsWith("a_")) {
            textView.setText(spannable);
            return;
        }

        if (conversationTargetId.endsWith("|ding")) {
            textView.setText(spannable);
            return;
        }

        if (conversationTargetId.startsWith("group_notice|")) {
            textView.setText(spannable);
            return;
        }

        if (conversationTargetId.startsWith("s_")) {
            textView.setText(spannable);
            return;
        }

        // Shake, information, VoIP, BiDa and unknown messages never get a label. An OfflineMessage
        // is skipped only for the three object names listed; other offline messages go on to the
        // label logic.
        if (messageContent instanceof ShakeMessage || messageContent instanceof InformationNotificationMessage || messageContent instanceof VoIpMessage || messageContent instanceof BiDaNotificationMessage || messageContent instanceof UnknownMessage || messageContent instanceof OfflineMessage) {
            if (messageContent instanceof OfflineMessage) {
                OfflineMessage offlineMessage = (OfflineMessage) messageContent;
                if ("FW:CustomMsg".equals(offlineMessage.getObjectName()) || "RC:InfoNtf".equals(offlineMessage.getObjectName()) || "FW:VoIPMsg".equals(offlineMessage.getObjectName())) {
                    textView.setText(spannable);
                    return;
                }
            } else {
                textView.setText(spannable);
                return;
            }
        }

        if (spannable == null) {
            textView.setText(spannable);
            return;
        }

        // Content that already starts with the conversation title and a colon is shown unchanged.
        if (spannable.toString().startsWith(conversation.getUIConversationTitle() + ":")) {
            textView.setText(spannable);
            return;
        }

        // The message id comes from the uuid, otherwise from "msg_id" in the JSON returned by a
        // getExtra method found by reflection. If there is no such method, the extra is not JSON,
        // or there is no key, the id stays empty and no label is shown.
        String tmp_msg_id = "";
        if (StringUtil.isNotEmpty(messageContent.getUuid())) {
            tmp_msg_id = messageContent.getUuid();
        } else {
            Method method = null;
            try {
                method = messageContent.getClass().getMethod("getExtra");
                if (method != null) {
                    String extra = (String) method.invoke(messageContent);
                    JSONObject extraJson = new JSONObject(extra);
                    tmp_msg_id = MessageUtils.getDataFromJson(extraJson, "msg_id");
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        final String msg_id = tmp_msg_id;
        if (StringUtil.isNotEmpty(msg_id)) {
            try {
                // A stored "1" means read. Any other non-empty value means unread. An empty value
                // means the status is still unknown.
                final String value = MessageUtils.getMMKV_value(msg_id);
                if (StringUtil.isNotEmpty(value)) {
                    if (value.equals("1")) {
                        // 已读
                        StringBuilder sb = new StringBuilder();
                        sb.append("[" + LanguageUtil.getText(textView.getContext(), "msg_has_read") + "]");
                        sb.append(spannable);
                        textView.setText(sb);
                        return;
                    } else {
                        // 未读
                        SpannableStringBuilder stringBuilder = new SpannableStringBuilder("[" + LanguageUtil.getText(textView.getContext(), "doc_unread") + "]");
                        // The span is set before the content is appended, so only the unread label
                        // is coloured blue.
                        ForegroundColorSpan blueSpan = new ForegroundColorSpan(Color.parseColor("#008CEE"));
                        stringBuilder.setSpan(blueSpan, 0, stringBuilder.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                        stringBuilder.append(spannable);
                        textView.setText(stringBuilder);
                        return;
                    }
                } else {
                    // Status not stored yet. Show the plain content now and request the status
                    // once per id. When the request ends either way, a refresh event for this
                    // conversation lets a later bind find the stored value.
                    if (cacheMessageIds != null && !cacheMessageIds.contains(msg_id)) {
                        textView.setText(spannable);
                        final String finalMsg_id = msg_id;
                        mWorkHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                cacheMessageIds.add(finalMsg_id);

                                List<String> tempList = new ArrayList<>();
                                tempList.add(finalMsg_id);
                                MessageUtils.getConversationLastMessageReadStatus(tempList, new RongIMClient.ResultCallback<Object>() {
                                    @Override
                                    public void onSuccess(Object o) {
                                        cacheMessageIds.remove(finalMsg_id);

                                        RongContext.getInstance().getEventBus().post(new Event.refreshConversationUnreadEvent(conversationTargetId, Conversation.ConversationType.PRIVATE));
                                    }

                                    @Override
                                    public void onError(RongIMClient.ErrorCode errorCode) {
                                        cacheMessageIds.remove(finalMsg_id);

                                        RongContext.getInstance().getEventBus().post(new Event.refreshConversationUnreadEvent(conversationTargetId, Conversation.ConversationType.PRIVATE));
                                    }
                                });
                            }
                        });
                        return;
                    } else {
                        textView.setText(spannable);
                        return;
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                textView.setText(spannable);
                return;
            }
        } else {
            textView.setText(spannable);
            return;
        }

    }

}
