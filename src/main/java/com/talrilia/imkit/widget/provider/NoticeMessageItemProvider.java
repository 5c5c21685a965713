/*
 * Draws notice messages in a conversation and their quoted-reply previews. newView inflates the
 * layout and caches its views in a ViewHolder; bindView reads "msg_id" from the message's JSON
 * extra and uses it for read status. For sent messages it shows or hides the read-status label;
 * for received ones it asks MessageUtils to check read state. It also wires four gestures:
 * read-status tap, double tap for full content, long press for the option menu, and http links to
 * the in-app browser. The context saved in newView is shared by bindView and every click handler,
 * so a view must be created before it is bound.
 */
package com.talrilia.imkit.widget.provider;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.method.LinkMovementMethod;
import android.text.util.Linkify;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zalmevel.platform.WebViewActivity;
import com.zalmevel.platform.util.ActivityUtil;
import com.zalmevel.platform.util.StringUtil;
import com.talrilia.imkit.RongContext;
import com.talrilia.imkit.activity.MsgReadDetailActivity;
import com.talrilia.imkit.activity.ShowLargeContentActivity;
import com.talrilia.imkit.model.ProviderTag;
import com.talrilia.imkit.model.UIMessage;
import com.talrilia.imkit.userInfoCache.RongUserInfoManager;
import com.talrilia.imkit.utils.ReplyMessageUtil;
import com.talrilia.imkit.widget.ILinkClickListener;
import com.talrilia.imkit.widget.LinkTextViewMovementMethod;
import com.talrilia.imkit.widget.MessageItemLongClickAction;
import com.talrilia.imkit.widget.MessageItemLongClickActionManager;
import com.talrilia.imkit.widget.OptionsPopupDialog;
import com.talrilia.message.NoticeMessage;

import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;
import io.rong.imlib.model.UserInfo;

import java.util.List;

import org.json.JSONObject;

import weaver.fw.com.librarydemo.MessageUtils;
import weaver.fw.com.util.LanguageUtil;
import weaver.fw.com.weaverlibrary.R;

/**
 * Registers this provider for NoticeMessage content.
 */
@ProviderTag(messageContent = NoticeMessage.class)
public class NoticeMessageItemProvider extends IContainerItemProvider.MessageProvider<NoticeMessage> {

    /**
     * Captured in newView and reused by bindView, the click handlers and onReadStatusClick.
     */
    private Context context;

    @Override
    public View replyView(Context context, ViewGroup parent) {
        View view = LayoutInflater.from(context).inflate(R.layout.reply_txt_layout, null);
        ReplyViewHolder holder = new ReplyViewHolder();
        holder.tv_name = (TextView) view.findViewById(R.id.tv_name);
        holder.tv_replycontent = (TextView) view.findViewById(R.id.tv_replycontent);
        view.setTag(holder);
        return view;
    }

    @Override
    public void bindReplyView(View v, NoticeMessage data, Message message, String targetId, Message.MessageDirection messageDirection, UIMessage uiMessage) {
        ReplyViewHolder holder = (ReplyViewHolder) v.getTag();
        String userId = message.getSenderUserId();
        UserInfo userInfo = RongUserInfoManager.getInstance().getUserInfo(userId);
        // An uncached sender leaves the name blank rather than showing a raw id.
        if (userInfo != null) {
            holder.tv_name.setText(userInfo.getName() + ":");
        } else {
            holder.tv_name.setText("");
        }
        // Reply previews reuse the list summary, so they carry the same localized notice tag.
        holder.tv_replycontent.setText(getContentSummary(data));
        ReplyMessageUtil.setReplyTextViewColor(messageDirection, targetId, holder.tv_name, holder.tv_replycontent);
    }

    class ViewHolder {
        TextView message;
        TextView tv_readstatus;
        View parent;
        TextView tv_notice_tip;
    }

    @Override
    public View newView(Context context, ViewGroup group) {
        this.context = context;
        View view = LayoutInflater.from(context).inflate(R.layout.rc_notice_msg, null);
        ViewHolder holder = new ViewHolder();
        holder.parent = view.findViewById(R.id.parent);
        holder.message = (TextView) view.findViewById(R.id.tv_ding_txt);
        // Auto-linking covers web links, e-mail addresses, phone numbers and map addresses.
        holder.message.setAutoLinkMask(Linkify.ALL);
        holder.tv_readstatus = (TextView) view.findViewById(R.id.tv_readstatus);
        // This default movement method is replaced on every bind by the LinkTextViewMovementMethod
        // set in bindView.
        holder.message.setMovementMethod(LinkMovementMethod.getInstance());
        holder.tv_notice_tip = (TextView) view.findViewById(R.id.tv_notice_tip);
        view.setTag(holder);
        return view;
    }

    @Override
    public View bindView(final View v,final int position,final NoticeMessage content,final UIMessage data) {
        final ViewHolder holder = (ViewHolder) v.getTag();
        String msgOnlyUUID = null;
        final String finalUuid;
        try {
            // A null or non-JSON extra throws here; the catch leaves finalUuid null, and null is
            // still passed to the read-status helpers.
            JSONObject jsonObject = new JSONObject(content.getExtra());
            msgOnlyUUID = ActivityUtil.getDataFromJson(jsonObject,"msg_id");
        }catch (Exception e){
            e.printStackTrace();
        }
        finalUuid = msgOnlyUUID;
        SharedPreferences sharedPreferences = RongContext.getInstance().sharedPreferences;
        String currentUserId = sharedPreferences.getString("current_msg_userId","");
        holder.tv_notice_tip.setText(LanguageUtil.getText(context,"discussion_notice"));
        // Sent messages: the label is hidden when the target is the current user itself, and shown
        // only once the message is SENT outside unite style; any other state hides it.
        if (data.getMessageDirection() == Message.MessageDirection.SEND){
            holder.tv_readstatus.setVisibility(View.VISIBLE);
            if(data.getTargetId().equalsIgnoreCase(currentUserId)) {
                holder.tv_readstatus.setVisibility(View.GONE);
            }else if(data.getSentStatus() == Message.SentStatus.SENT && !data.isUniteStyle()) {
                holder.tv_readstatus.setVisibility(View.VISIBLE);
                MessageUtils.setSendMsgReadStatus(context, holder.tv_readstatus,finalUuid,data,content.getExtra(),content);
            }else {
                holder.tv_readstatus.setVisibility(View.GONE);
            }
        }else {
            // Received messages never show the label; outside unite style, MessageUtils is handed
            // the id to check read state.
            holder.tv_readstatus.setVisibility(View.GONE);
            if(!data.isUniteStyle()) {
                MessageUtils.checkReciveMsgReadStatus(finalUuid, data, content);
            }
        }
        // The listener is set in every state, but a hidden label cannot be tapped, and
        // onReadStatusClick acts only for discussions.
        holder.tv_readstatus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onReadStatusClick(finalUuid,data);
            }
        });
        holder.message.setOnClickListener(new View.OnClickListener() {
            int count = 0;    //计数器
            int firClick = 0; //第一次点击的时间
            int secClick = 0; //第二次点击的时间
            @Override
            public void onClick(View v) {
                // Every second tap resets all three fields whether or not it qualifies, so taps
                // pair up: taps at 0 ms and 600 ms open the full text, while 0 ms and 1500 ms do
                // nothing and the third tap starts a new pair.
                count++;
                if(count ==1){
                    firClick = (int) System.currentTimeMillis();//记录第一次点击的时间
                }else if(count ==2){
                    secClick = (int) System.currentTimeMillis();//记录第二次点击的时间
                    if(secClick - firClick < 1000){//判断二次点击时间间隔是否在1秒内
                        count = 0;
                        firClick = 0;
                        secClick = 0;
                        Intent intent = new Intent(context, ShowLargeContentActivity.class);
                        intent.putExtra("content", content.getContent());
                        // Full content comes from the NoticeMessage itself, not from the text
                        // shown in the bubble.
                        context.startActivity(intent);
                    }else{
                        count = 0;
                        firClick = 0;
                        secClick = 0;
                    }
                }
            }
        });
        holder.message.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                // Returning false in both branches means the long press is never consumed;
                // unite-style items simply get no menu.
                if(data.isUniteStyle()) {
                    return false;
                }
                onItemLongClick(v,position,content,data);
                return false;
            }
        });
        // The bubble shows the UIMessage's text content, not content.getContent() used for the
        // full-content view.
        holder.message.setText(data.getTextMessageContent());;
        holder.message.setMovementMethod(new LinkTextViewMovementMethod(new ILinkClickListener() {
            @Override
            public boolean onLinkClick(String link) {
                if (StringUtil.isNotEmpty(link)) {
                    String lowerUrl = link.toLowerCase();
                    // Only links whose lowercase form starts with "http" open WebViewActivity and
                    // are consumed; any other link returns false and is left to default handling.
                    if (lowerUrl.startsWith("http") || lowerUrl.startsWith("https")) {
                        Intent intent = new Intent(v.getContext(), WebViewActivity.class);
                        intent.putExtra("url", link);
                        intent.putExtra("targetId",data.getTargetId());
                        intent.putExtra("title", LanguageUtil.getText(v.getContext(),"details"));
                        v.getContext().startActivity(intent);
                        return true;
                    }
                }
                return false;
            }
        }));
        return holder.parent;
    }

    @Override
    public void onItemClick(View view, int position, NoticeMessage content, UIMessage message) {
    }

    @Override
    public void onReplyContentClick(View view, NoticeMessage content, Message message) {

    }

    @Override
    public Spannable getContentSummary(NoticeMessage data) {
        // The tag comes from the localized "notice" text; if that lookup throws, a fixed literal
        // tag is used instead, e.g. "[tag]Meeting at 3".
        String summary = null;
        try {
            summary = "[" + LanguageUtil.getText(RongContext.getInstance(),"notice") + "]"+data.getContent();
        }catch (Exception e){
            e.printStackTrace();
            summary = "[公告]"+ data.getContent();
        }

        return new SpannableString(summary);
    }

    @Override
    public Spannable getOfflineContentSummary(String... origin) {
        // origin must hold content at index 0 and the sender id at index 1; fewer elements throw
        // ArrayIndexOutOfBoundsException.
        String content = origin[0];
        String fromUserId = origin[1];
        UserInfo userInfo = RongUserInfoManager.getInstance().getUserInfo(fromUserId);
        if (userInfo != null){
            String name = userInfo.getName() + ":";
            String summary = name + "[" + LanguageUtil.getText(RongContext.getInstance(),"notice") + "]" + content;
            return new SpannableString(summary);
        }
        // With no cached user the method returns null instead of a summary without a name.
        return null;
    }
    @Override
    public Spannable getReplayContent(NoticeMessage data) {

        return getContentSummary(data);
    }
    @Override
    public void onItemLongClick(final View v, int position, NoticeMessage content, final UIMessage message) {
        // The action list is fetched once per long press, and the dialog's selected index is used
        // directly as a position in this list.
        final List<MessageItemLongClickAction> messageItemLongClickActions = MessageItemLongClickActionManager.getInstance().getMessageItemLongClickActions(message);
        OptionsPopupDialog.newInstance(v.getContext()).setOptionsPopupDialogListener(new OptionsPopupDialog.OnOptionsItemClickedListener() {
            @Override
            public void onOptionsItemClicked(int which) {
                messageItemLongClickActions.get(which).listener.onMessageItemLongClick(v.getContext(), v, message);
            }
        }).showNew(v,message);
    }

    public void onReadStatusClick(String onlyId,UIMessage data){
        // Only discussions open the read-detail page; other conversation types ignore the tap.
        if(data.getConversationType() == Conversation.ConversationType.DISCUSSION){
            Intent intent = new Intent();
            try {
                intent.putExtra("Msg_Only_UUID", onlyId);
                intent.putExtra("targetId", data.getTargetId());
                intent.setClass(context, MsgReadDetailActivity.class);
                context.startActivity(intent);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    class ReplyViewHolder {
        TextView tv_name;
        TextView tv_replycontent;
    }
}
