/*
 * Renders vote card messages whose JSON extra carries "msg_id", "sharetype", "voteDeadline" and
 * "iconid". When "sharetype" is "vote", bindView fills in the card and labels it from a status
 * cached in a local file named by msg_id. This uses the same "0" (deleted) and "3" (finished)
 * codes that VoteInfomationMsgProvider caches. Sent messages show read counts fetched through
 * MessageUtils, and received ones report their own read state. A tap on the item shows a toast, a
 * long press opens the options dialog, and a tap on the read status opens read details for
 * discussion conversations.
 */
package com.talrilia.imkit.widget.provider;

import android.content.Context;
import android.content.Intent;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.zalmevel.platform.util.ActivityUtil;
import com.zalmevel.platform.util.StringUtil;
import com.talrilia.common.ObjectToFile;
import com.talrilia.imageloader.core.ImageLoader;
import com.talrilia.imkit.RongContext;
import com.talrilia.imkit.activity.MsgReadDetailActivity;
import com.talrilia.imkit.model.ProviderTag;
import com.talrilia.imkit.model.UIMessage;
import com.talrilia.imkit.utils.AndroidEmoji;
import com.talrilia.imkit.widget.MessageItemLongClickAction;
import com.talrilia.imkit.widget.MessageItemLongClickActionManager;
import com.talrilia.imkit.widget.OptionsPopupDialog;
import com.talrilia.message.VoteMessage;

import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;

import java.io.File;
import java.util.List;

import org.json.JSONObject;

import weaver.fw.com.librarydemo.MessageUtils;
import weaver.fw.com.util.LanguageUtil;
import weaver.fw.com.weaverlibrary.R;

/**
 * 投票消息的MessageProvider类,包含各种投票消息类型的信息加载及信息显示
 */
@ProviderTag(messageContent = VoteMessage.class)
public class VoteMessageProvider extends IContainerItemProvider.MessageProvider<VoteMessage> {
    /**
     * Set by newView and used by every later method for strings, toasts and activity starts.
     */
    private Context context;
    /**
     * Overwritten by each newView; bindView uses the holder from the view's tag instead.
     */
    private ViewHolder holder;
    private Gson gson = new Gson();

    /**
     * Holds the card's views, stored as the inflated view's tag.
     */
    class ViewHolder {
        LinearLayout rl_vote_parent;
        ImageView iv_vote_icon;
        TextView custom_vote_msg;
        TextView tv_deadline_time;//截止时间
        TextView tv_vote_detail_msg;//查看详细信息
        TextView tv_readstatus;//已读未读状态
        RelativeLayout rl_vote_read_detail;//已读未读父layout布局
    }

    @Override
    public View newView(Context context, ViewGroup group) {
        this.context = context;
        View view = LayoutInflater.from(context).inflate(R.layout.vote_message_layout, null);
        holder = new ViewHolder();
        holder.rl_vote_read_detail = (RelativeLayout) view.findViewById(R.id.rl_vote_read_detail);
        holder.tv_readstatus = (TextView) view.findViewById(R.id.tv_readstatus);
        holder.rl_vote_parent = (LinearLayout) view.findViewById(R.id.rl_vote_parent);
        holder.tv_deadline_time = (TextView) view.findViewById(R.id.tv_deadline_time);
        holder.iv_vote_icon = (ImageView) view.findViewById(R.id.iv_vote_icon);
        holder.custom_vote_msg = (TextView) view.findViewById(R.id.custom_vote_msg);
        holder.tv_vote_detail_msg = (TextView) view.findViewById(R.id.tv_vote_detail_msg);
        view.setTag(holder);
        return view;
    }

    @Override
    public View bindView(View view, int i, final VoteMessage content, final UIMessage voteMsg) {
        // The view must come from newView, since the tag is cast to ViewHolder.
        ViewHolder holder = (ViewHolder) view.getTag();
        String extra = content.getExtra();
        String contenTstr = content.getContent();
        String sharetype = null;
        String uuid = null;
        String deadline_time = null;
        String iconurl = null;
        JSONObject jsonObject = null;
        try {
            jsonObject = new JSONObject(extra);
            uuid = ActivityUtil.getDataFromJson(jsonObject, "msg_id");
            sharetype = ActivityUtil.getDataFromJson(jsonObject, "sharetype");
            deadline_time = ActivityUtil.getDataFromJson(jsonObject, "voteDeadline");
            iconurl = ActivityUtil.getDataFromJson(jsonObject, "iconid");
        } catch (Exception e) {
            e.printStackTrace();
        }
        final String uuidNew = uuid;
        // An extra that is not JSON gets a plain bubble with content.toString(), styled by
        // direction, and the method returns before any read-status handling.
        if (jsonObject == null) {
            holder.rl_vote_parent.setVisibility(View.VISIBLE);
            if (voteMsg.getMessageDirection() == Message.MessageDirection.SEND) {
                holder.rl_vote_parent.setBackgroundResource(R.drawable.common_right);
            } else {
                holder.rl_vote_parent.setBackgroundResource(R.drawable.common_left);
            }
            holder.custom_vote_msg.setText(content.toString());
            return holder.rl_vote_parent;
        }
        if (!TextUtils.isEmpty(sharetype) && sharetype.equals("vote")) {
            holder.tv_deadline_time.setText(LanguageUtil.getText(context, "vote_close_time") + ":" + deadline_time);
            holder.custom_vote_msg.setText(contenTstr);
            // The icon is fetched by media id from the full service URL, which keeps its
            // "/client.do" part.
            String icon_url = RongContext.getInstance().getCurrentServiceUrl() + "/api/media/get?media_id=" + iconurl;
            ImageLoader.getInstance().displayImage(icon_url, holder.iv_vote_icon);
            //读取本地数据，判断是否已经删除该投票以及是否结束
            String status = null;
            try {
                // The msg_id becomes a file name only when it has no path parts; a read failure
                // leaves status null.
                if (isPlainFileName(uuidNew)) {
                    status = (String) ObjectToFile.readObject(uuidNew);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            // "0" gives the deleted label and "3" gives the finished label. Any other cached
            // value, or none at all, shows the plain detail label.
            if (StringUtil.isNotEmpty(status)) {
                if ("0".equals(status)) {
                    holder.tv_vote_detail_msg.setText(LanguageUtil.getText(context, "vote_has_delete"));
                } else if ("3".equals(status)) {
                    holder.tv_vote_detail_msg.setText(LanguageUtil.getText(context, "vote_has_over"));
                } else {
                    holder.tv_vote_detail_msg.setText(LanguageUtil.getText(context, "vote_detail"));
                }
            } else {
                holder.tv_vote_detail_msg.setText(LanguageUtil.getText(context, "vote_detail"));
            }
        }
        View parentView = null;
        try {
            // Takes the ancestor four levels up. If the row is shallower, the exception is caught,
            // parentView stays null, and every visibility change on it is skipped.
            parentView = (View) view.getParent().getParent().getParent().getParent();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // 已读未读
        String current_msg_UserId = RongContext.getInstance().sharedPreferences.getString("current_msg_userId", "");
        // Sent messages get the right-hand vote background and show read status, except in the
        // cases below.
        if (voteMsg.getMessageDirection() == Message.MessageDirection.SEND) {// 发送的消息,显示已读或者未读状态
            if (sharetype.equals("vote")) {
                holder.rl_vote_parent.setBackgroundResource(R.drawable.toupiao_right);
            }
            if (parentView != null) parentView.setVisibility(View.VISIBLE);
            holder.tv_readstatus.setVisibility(View.VISIBLE);
            // The status is hidden for a message to the current user.
            if (voteMsg.getTargetId().equalsIgnoreCase(current_msg_UserId)) {//发送的是给我自己的消息
                holder.tv_readstatus.setVisibility(View.GONE);
            } else {
                // Read counts are fetched and shown only once the message is SENT; pending or
                // failed sends hide the status.
                if (voteMsg.getSentStatus() == Message.SentStatus.SENT) {
                    holder.tv_readstatus.setVisibility(View.VISIBLE);
                    MessageUtils.setSendMsgReadStatus(context, holder.tv_readstatus, uuidNew, voteMsg, extra, content);//主动获取已读未读数
                } else {
                    holder.tv_readstatus.setVisibility(View.GONE);
                }
            }
        } else {
            // Received messages never show read status. When the sender is the current user, the
            // ancestor stays hidden and the method returns before the click listener is attached.
            holder.tv_readstatus.setVisibility(View.GONE);//接收的消息,一直隐藏
            if (parentView != null) parentView.setVisibility(View.GONE);
            if (voteMsg.getSenderUserId().equals(current_msg_UserId)) {//自己发送的投票消息,隐藏相应头像
                if (parentView != null) parentView.setVisibility(View.GONE);
                return holder.rl_vote_parent;
            }
            if (parentView != null) parentView.setVisibility(View.VISIBLE);
            if (sharetype.equals("vote")) {
                holder.rl_vote_parent.setBackgroundResource(R.drawable.toupiao_left);
            }
            // Other received votes get the left-hand background and have their read state checked
            // by MessageUtils.
            MessageUtils.checkReciveMsgReadStatus(uuidNew, voteMsg, content);
        }
        // Attached on every path that reaches here, so the read-status tap always uses this bind's
        // id and message.
        holder.tv_readstatus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onReadStatusClick(uuidNew, voteMsg);
            }
        });
        return holder.rl_vote_parent;
    }

    /**
     * Same name check as in VoteInfomationMsgProvider: true only for a single file name that is
     * not "." or "..".
     */
    private static boolean isPlainFileName(String name) {
        return name != null && new File(name).getName().equals(name) && !".".equals(name) && !"..".equals(name);
    }

    private void setOnVoteMessageClickListener(VoteMessage content, UIMessage message, String sharetype, TextView tv_vote_detail_msg) {
        // Shows a fixed short toast and does nothing else.
        Toast.makeText(context, "新版本暂不支持打开投票消息", Toast.LENGTH_SHORT).show();
    }

    private void setOnMessageLongClickListener(String extra, final View v, VoteMessage content, final UIMessage message) {
        // The tapped index is used directly as a position in this list, so the dialog must list
        // the actions in the same order.
        final List<MessageItemLongClickAction> messageItemLongClickActions = MessageItemLongClickActionManager.getInstance().getMessageItemLongClickActions(message);
        OptionsPopupDialog.newInstance(context).setOptionsPopupDialogListener(new OptionsPopupDialog.OnOptionsItemClickedListener() {
            @Override
            public void onOptionsItemClicked(int which) {
                MessageItemLongClickAction messageItemLongClickAction = messageItemLongClickActions.get(which);
                messageItemLongClickAction.listener.onMessageItemLongClick(context, v, message);
            }
        }).showNew(v, message);
    }

    @Override
    public Spannable getContentSummary(VoteMessage data) {
        String content_new = "";
        String contenTstr = null;
        String sharetype = null;
        if (data != null && data.getContent() != null) {
            String extra = data.getExtra();
            JSONObject jsonObject = null;
            try {
                jsonObject = new JSONObject(extra);
                contenTstr = data.getContent();
                sharetype = ActivityUtil.getDataFromJson(jsonObject, "sharetype");
            } catch (Exception e) {
                e.printStackTrace();
            }
            if ("vote".equals(sharetype)) {
                content_new = "[" + LanguageUtil.getText(RongContext.getInstance(), "tou_piao") + "] ";
            }
            final String content1 = content_new;
            return new SpannableString(AndroidEmoji.ensure(content1 + contenTstr));
        }
        return null;
    }

    @Override
    public Spannable getReplayContent(VoteMessage data) {
        // The reply preview always carries the vote label, with no space after the bracket.
        String contenTstr = data.getContent();
        return new SpannableString(AndroidEmoji.ensure("[" + LanguageUtil.getText(RongContext.getInstance(), "tou_piao") + "]" + contenTstr));
    }

    @Override
    public Spannable getOfflineContentSummary(String... strings) {
        // Uses only the first argument, so at least one string is needed.
        return new SpannableString(strings[0]);
    }

    @Override
    public void onItemClick(View view, int position, VoteMessage content, final UIMessage message) {
        String extra = content.getExtra();
        String contenTstr = content.getContent();
        String sharetype = null;
        try {
            extra = content.getExtra();
            JSONObject jsonObject = new JSONObject(extra);
            sharetype = ActivityUtil.getDataFromJson(jsonObject, "sharetype");
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (!TextUtils.isEmpty(sharetype) && sharetype.equals("vote")) {
            setOnVoteMessageClickListener(content, message, contenTstr, null);
        }
    }

    @Override
    public void onItemLongClick(View view, int position, VoteMessage content, final UIMessage message) {
        String extra = content.getExtra();
        String sharetype = null;
        try {
            extra = content.getExtra();
            JSONObject jsonObject = new JSONObject(extra);
            sharetype = ActivityUtil.getDataFromJson(jsonObject, "sharetype");
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (!TextUtils.isEmpty(sharetype) && sharetype.equals("vote")) {
            setOnMessageLongClickListener(extra, view, content, message);
        }
    }

    /**
     * Opens the read detail screen with the message UUID and target id, but only for discussion
     * conversations; other conversation types ignore the tap.
     */
    public void onReadStatusClick(String uuid, final UIMessage data) {
        Conversation.ConversationType convType = data.getConversationType();
        if (convType == Conversation.ConversationType.DISCUSSION) {
            Intent readDetailIntent = new Intent();
            try {
                readDetailIntent.putExtra("Msg_Only_UUID", uuid);
                readDetailIntent.putExtra("targetId", data.getTargetId());
                readDetailIntent.setClass(context, MsgReadDetailActivity.class);
                context.startActivity(readDetailIntent);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
