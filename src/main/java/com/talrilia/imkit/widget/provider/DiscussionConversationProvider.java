/*
 * Fills one discussion-group row of the conversation list. getTitle and getPortraitUri look the
 * group up in RongUserInfoManager, with a localized default name when none is found. newView
 * inflates the row and caches its views in a ViewHolder stored as the tag. bindView fills title,
 * time, an @-mention tip, the content line, a send-status icon, a do-not-disturb marker,
 * group-type icons, fonts and a title width limit. The @-mention map is loaded from a file into
 * the atMessageCache field and reloaded whenever RongContext's shouldUpDataAtMessageCache flag is
 * set, so rows of the same provider share it.
 */
package com.talrilia.imkit.widget.provider;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.blankj.utilcode.util.ScreenUtils;
import com.blankj.utilcode.util.SizeUtils;
import com.example.base.TextFontUtil;
import com.zalmevel.platform.util.StringUtil;
import com.talrilia.common.ObjectToFile;
import com.talrilia.imkit.RongContext;
import com.talrilia.imkit.model.ConversationProviderTag;
import com.talrilia.imkit.model.ProviderTag;
import com.talrilia.imkit.model.UIConversation;
import com.talrilia.imkit.userInfoCache.RongUserInfoManager;
import com.talrilia.imkit.utils.AndroidEmoji;
import com.talrilia.imkit.utils.RongDateUtils;
import com.talrilia.message.TextMessage;

import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;

import java.util.Date;
import java.util.Map;

import weaver.fw.com.util.LanguageUtil;
import weaver.fw.com.util.PictureUrlUtil;
import weaver.fw.com.weaverlibrary.R;

/**
 * 讨论组 会话页面展示 Provider
 */
@ConversationProviderTag(
        conversationType = "discussion",
        portraitPosition = 1
)
public class DiscussionConversationProvider implements IContainerItemProvider.ConversationProvider<UIConversation> {

    /**
     * Caches the row's child views; bindView reads them back from the view's tag.
     */
    class ViewHolder {
        ImageView notificationBlockImage;
        TextView title;
        TextView content;
        TextView time;
        TextView at_tip;
        ImageView img_group_type;
        ImageView iv_encrpty_icon;
    }


    /**
     * 获取讨论组会话标题，无讨论组信息时返回默认名称
     */
    @Override
    public String getTitle(String discussionId) {
        // The group is looked up twice; when there is no info, the localized default discussion
        // name is returned.
        return RongUserInfoManager.getInstance().getDiscussionInfo(discussionId) == null ? LanguageUtil.getText(RongContext.getInstance(),"rc_conversation_list_default_discussion_name") : RongUserInfoManager.getInstance().getDiscussionInfo(discussionId).getName();
    }

    /** The text of the conversation's latest message, as the list shows it. */
    @Override
    public Spannable getSummary(UIConversation data) {
        // Returns the stored content as it is; bindView builds and stores it when it is missing or
        // empty.
        return data.getConversationContent();
    }

    /**
     * 获取讨论组会话头像
     */
    @Override
    public Uri getPortraitUri(String discussionId) {
        // Returns the group's icon URI, or null when there is none.
        return RongUserInfoManager.getInstance().getDiscussionIconUri(discussionId) == null ? null : RongUserInfoManager.getInstance().getDiscussionIconUri(discussionId);
    }

    /**
     * Maps a conversation target id to a value; a non-empty value shows the @ tip for that row. It
     * is loaded lazily and kept across binds.
     */
    private Map<String,String> atMessageCache;
    @Override
    public void bindView(View v, int position, UIConversation data) {
        ViewHolder holder = (ViewHolder) v.getTag();
        // A null conversation clears only the title, time and content; the other views keep what
        // they showed before.
        if (data == null) {
            holder.title.setText(null);
            holder.time.setText(null);
            holder.content.setText(null);
        }else {
            holder.title.setText(data.getUIConversationTitle());
            String time = "";
            // A time of 0 is treated as no time and shows an empty string.
            if (data.getUIConversationTime()!=0) {
                time = RongDateUtils.getConversationListFormatDate(new Date(data.getUIConversationTime()));
            }
            holder.time.setText(time);
            // The tip is hidden first so a recycled row never keeps a stale tip.
            holder.at_tip.setVisibility(View.GONE);
            String draft = data.getDraft();
            String replayDraft = data.getReplayDraft();

            try{
                //如果@消息缓存文件修改过，重新加载一次
                if (RongContext.getInstance().shouldUpDataAtMessageCache || atMessageCache == null) {
                    // If the read throws, the old cache is kept and the flag stays set, so the
                    // next bind tries again. A null result is retried too, because of the null
                    // check above.
                    atMessageCache = (Map<String, String>) ObjectToFile.readObject("at_message_cache");
                    RongContext.getInstance().shouldUpDataAtMessageCache = false;
                }
            } catch (Exception e){
                e.printStackTrace();
            }
            String keys = data.getConversationTargetId();
            if(atMessageCache!=null){
                // Besides showing the tip, this marks the last message content with the at style,
                // and the other branches clear it, so the flag always matches the cache.
                if(StringUtil.isNotEmpty(atMessageCache.get(keys))){
                    holder.at_tip.setVisibility(View.VISIBLE);
                    if(data.getMessageContent() != null){
                        data.getMessageContent().setAtStyle(true);
                    }
                }else{
                    holder.at_tip.setVisibility(View.GONE);
                    if(data.getMessageContent() != null){
                        data.getMessageContent().setAtStyle(false);
                    }
                }
            }else{
                holder.at_tip.setVisibility(View.GONE);
                if(data.getMessageContent() != null){
                    data.getMessageContent().setAtStyle(false);
                }
            }

            // A text draft takes precedence over a reply draft; a reply draft alone shows the
            // draft label followed by a space.
            if (StringUtil.isNotEmpty(draft)||StringUtil.isNotEmpty(replayDraft)) {
                SpannableStringBuilder builder = new SpannableStringBuilder();
                SpannableString draftString = new SpannableString(LanguageUtil.getText(v.getContext(),"rc_message_content_draft"));
                draftString.setSpan(new ForegroundColorSpan(v.getContext().getResources().getColor(R.color.rc_draft_color)),0,draftString.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                if (StringUtil.isNotEmpty(draft)) {
                    // 加密的会话，草稿不显示草稿内容
                    if ("1".equals(data.getEncrptyType()) || "2".equals(data.getEncrptyType())) {
                        builder.append(draftString).append(v.getContext().getString(R.string.click_see_new_msg));
                    } else {
                        builder.append(draftString).append(draft);
                        try {
                            // Converts emoji in the builder in place; a failure is logged and the
                            // text is still shown without conversion.
                            AndroidEmoji.ensure(builder);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }else{
                    // 加密的会话，草稿不显示草稿内容
                    if ("1".equals(data.getEncrptyType()) || "2".equals(data.getEncrptyType())) {
                        builder.append(draftString).append(v.getContext().getString(R.string.click_see_new_msg));
                    } else {
                        builder.append(draftString).append(" ");
                    }
                }
                holder.content.setText(builder);
            }else {
                // 加密的会话，基础消息列表里面不显示具体内容
                if("1".equals(data.getEncrptyType()) || "2".equals(data.getEncrptyType())){
                    holder.content.setText(v.getContext().getString(R.string.click_see_new_msg));
                }else{
                    Spannable spannable =  data.getConversationContent();
                    // Builds the content from the message once and stores it on the conversation,
                    // so later binds and getSummary reuse it.
                    if(spannable == null || (spannable != null && StringUtil.isEmpty(spannable.toString()) )){
                        if(data.getMessageContent() != null){
                            spannable = data.buildConversationContent(data);
                            data.setConversationContent(spannable);
                        }
                    }
                    // Emoji conversion runs only for text messages.
                    if(data.getMessageContent() instanceof TextMessage){
                        try {
                            AndroidEmoji.ensure(spannable);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    holder.content.setText(spannable);
                }
            }

            // 处理发送失败图标
            ProviderTag tag = null;
            // The provider tag of the message's class decides, through showWarning, whether a
            // send-status icon may be shown.
            if(RongContext.getInstance() != null && data.getMessageContent()!=null){
                tag = RongContext.getInstance().getMessageProviderTag(data.getMessageContent().getClass());
            }

            Message.SentStatus sentStatus = data.getSentStatus();
            // The icon appears only for FAILED or SENDING when the tag allows it; otherwise the
            // drawables are cleared so a recycled row loses an old icon.
            if (sentStatus != null && (sentStatus == Message.SentStatus.FAILED || sentStatus == Message.SentStatus.SENDING) &&
                    tag!=null && tag.showWarning()) {
                Drawable drawable = null;
                int iconSize = (int) v.getContext().getResources().getDimension(R.dimen.rc_message_send_status_image_size);
                if (data.getSentStatus() == Message.SentStatus.FAILED) {
                    drawable = v.getContext().getResources().getDrawable(R.drawable.rc_conversation_list_msg_send_failure);
                } else if (data.getSentStatus() == Message.SentStatus.SENDING) {
                    drawable = v.getContext().getResources().getDrawable(R.drawable.rc_conversation_list_msg_sending);
                }

                if (drawable != null) {
                    // setCompoundDrawables draws with the drawable's own bounds, so they must be
                    // set to the icon size first.
                    drawable.setBounds(0, 0, iconSize, iconSize);
                    holder.content.setCompoundDrawablePadding(10);
                    holder.content.setCompoundDrawables(drawable, null, null, null);
                }
            } else {
                holder.content.setCompoundDrawables(null, null, null, null);
            }
            // The notification status comes from the view's tag_first tag; null is treated as not
            // muted.
            Conversation.ConversationNotificationStatus notificationStatus =
                    (Conversation.ConversationNotificationStatus) v.getTag(R.id.tag_first);
            //是否开启免打扰
            if (notificationStatus != null && notificationStatus.equals(Conversation.ConversationNotificationStatus.DO_NOT_DISTURB)) {
                // A gathered conversation hides the mute icon and gets no unread prefix.
                if(data.getConversationGatherState()){
                    holder.notificationBlockImage.setVisibility(View.GONE);
                }else{
                    holder.notificationBlockImage.setVisibility(View.VISIBLE);
                    if(data.getUnReadMessageCount()>0){
                        // Prefixes the content already chosen, draft or message, with the unread
                        // count formatted by the localized "conversation_chat_count" string inside
                        // brackets.
                        holder.content.setText("["+ String.format(LanguageUtil.getText(v.getContext(),"conversation_chat_count"),data.getUnReadMessageCount()) + "]"+ holder.content.getText());
                    }
                }
            } else {
                // INVISIBLE keeps the icon's space so the row layout does not shift.
                holder.notificationBlockImage.setVisibility(View.INVISIBLE);
            }
            // 设置群类型的图标
            PictureUrlUtil.setGroupTypeImg(holder.img_group_type,holder.iv_encrpty_icon,data.getGroupType(),data.getEncrptyType());

            // 添加修改文字font
            TextFontUtil.setText16Font(holder.title);
            TextFontUtil.setText14Font(holder.time, holder.content, holder.at_tip);

            try {
                //群标签显示的情况
                if (holder.img_group_type.getVisibility()== View.VISIBLE) {
                    // Caps the title so time, group icon and title fit the screen. Example: screen
                    // 1080, time 120, icon 60, 83dp = 249 and title 700 sum to 1129, which is more
                    // than 1080, so the title max is 1080-120-60-249 = 651; otherwise the cap is
                    // 210dp.
                    int timeWidth = SizeUtils.getMeasuredWidth(holder.time);
                    int groupIconWidth = SizeUtils.getMeasuredWidth(holder.img_group_type);
                    int titleWidth = SizeUtils.getMeasuredWidth(holder.title);
                    int noTtileWidt = SizeUtils.dp2px(83);
                    int screenWidth = ScreenUtils.getScreenWidth();
                    if (screenWidth < timeWidth + groupIconWidth + titleWidth + noTtileWidt) {
                        holder.title.setMaxWidth(screenWidth - timeWidth - groupIconWidth - noTtileWidt);
                    } else {
                        holder.title.setMaxWidth(SizeUtils.dp2px(210));
                    }
                }else{
                    holder.title.setMaxWidth(SizeUtils.dp2px(210));
                }
            } catch (Exception e){
                e.printStackTrace();
            }
        }
    }

    @Override
    public View newView(Context context, ViewGroup group) {
        // Inflated without a parent; the holder is attached as the tag that bindView reads back.
        View result = LayoutInflater.from(context).inflate(R.layout.rc_item_base_discuss_conversation, null);
        ViewHolder holder = new ViewHolder();
        holder.title = (TextView) result.findViewById(R.id.rc_conversation_title);
        holder.time = (TextView) result.findViewById(R.id.rc_conversation_time);
        holder.content = (TextView) result.findViewById(R.id.rc_conversation_content);
        holder.notificationBlockImage = (ImageView) result.findViewById(R.id.rc_conversation_msg_block);
        holder.at_tip = (TextView) result.findViewById(R.id.rc_conversation_at_tip);
        holder.img_group_type = (ImageView) result.findViewById(R.id.img_group_type);
        holder.iv_encrpty_icon = (ImageView) result.findViewById(R.id.iv_encrpty_icon);
        result.setTag(holder);
        return result;
    }
}
