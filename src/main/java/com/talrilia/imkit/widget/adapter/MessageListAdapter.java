/*
 * Turns each UIMessage of a chat list into a reusable row view. newView inflates the row and
 * caches its child views in a ViewHolder stored as the row's tag. bindView reads that holder and
 * asks the provider registered in RongContext for the content's class to draw the message body. It
 * then sets portraits, alignment, send status, sender name, timestamp and the multi-select
 * checkbox, and calls bindViewClickEvent to attach listeners for either multi-select mode or
 * normal mode. The isShowCheckbox flag is read both while binding and inside listeners when they
 * fire, so flipping it changes tap behaviour at once, but row layout only changes when the row is
 * bound again.
 */
package com.talrilia.imkit.widget.adapter;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.blankj.utilcode.util.KeyboardUtils;
import com.zalmevel.platform.util.ActivityUtil;
import com.zalmevel.platform.util.GlideUtil;
import com.zalmevel.platform.util.StringUtil;
import com.talrilia.common.RLog;
import com.talrilia.eventbus.EventBus;
import com.talrilia.imkit.RongContext;
import com.talrilia.imkit.RongMentionManager;
import com.talrilia.imkit.model.Event;
import com.talrilia.imkit.model.ProviderTag;
import com.talrilia.imkit.model.UIMessage;
import com.talrilia.imkit.userInfoCache.RongUserInfoManager;
import com.talrilia.imkit.utils.RongDateUtils;
import com.talrilia.imkit.widget.AsyncImageView;
import com.talrilia.imkit.widget.ProviderContainerView;
import com.talrilia.imkit.widget.RoundText;
import com.talrilia.imkit.widget.provider.IContainerItemProvider;
import com.talrilia.imkit.widget.provider.TextMessageItemProvider;
import com.talrilia.message.BiDaNotificationMessage;
import com.talrilia.message.CommonNotifyMsg;
import com.talrilia.message.CustomShareMessage;
import com.talrilia.message.CustomShareNotifyMessage;
import com.talrilia.message.DiscussionNotificationMessage;
import com.talrilia.message.ESearchMessage;
import com.talrilia.message.ExtensionMessage;
import com.talrilia.message.HistoryDividerMessage;
import com.talrilia.message.InformationNotificationMessage;
import com.talrilia.message.ShakeMessage;
import com.talrilia.message.TextMessage;
import com.talrilia.message.VoIpMessage;
import com.talrilia.message.VoteInfomationNotifyMessage;

import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;
import io.rong.imlib.model.MessageContent;
import io.rong.imlib.model.UnknownMessage;
import io.rong.imlib.model.UserInfo;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONObject;

import weaver.fw.com.ConversationActivity;
import weaver.fw.com.librarydemo.MessageUtils;
import weaver.fw.com.util.WeaverUtil;
import weaver.fw.com.weaverlibrary.R;

/**
 * Rows come from the generic base adapter; getItem and getCount give the UIMessage list that
 * binding, time spacing and getCheckedMessage walk in list order.
 */
public class MessageListAdapter extends BaseAdapter<UIMessage> {
    /**
     * Also used for toasts and strings, and cast by listeners: to ConversationActivity for the
     * encrypted-target checks and to Activity when opening a person card, so a non-Activity
     * context makes a portrait tap throw ClassCastException.
     */
    Context mContext;
    LayoutInflater mInflater;

    /**
     * May stay null; tapping a row's warning icon then does nothing.
     */
    OnItemHandlerListener mOnItemHandlerListener;
    
    /**
     * Receives taps on the warning icon, which bindView shows for sent messages whose status is
     * FAILED, with the row position and the bound UIMessage.
     */
    public interface OnItemHandlerListener {
        void onWarningViewClick(int position, Message data, View v);
    }
    
    public MessageListAdapter(Context context) {
        mContext = context;
        mInflater = LayoutInflater.from(mContext);
    }

    /**
     * Read during bindView and again inside every click and touch listener each time it fires.
     */
    public boolean isShowCheckbox() {
        return isShowCheckbox;
    }

    /**
     * Only stores the flag; rows already on screen keep their checkbox and listener set until they
     * are bound again.
     */
    public void setShowCheckbox(boolean showCheckbox) {
        isShowCheckbox = showCheckbox;
    }

    /**
     * Shared multi-select switch; false by default.
     */
    boolean isShowCheckbox;


    public void setOnItemHandlerListener(OnItemHandlerListener listener) {
        mOnItemHandlerListener = listener;
    }
    
    /**
     * Uses the message id as the stable row id.
     */
    @Override
    public long getItemId(int position) {
        Message message = getItem(position);
        // A null item maps to -1 rather than throwing.
        return message == null ? -1 : message.getMessageId();
    }

    /**
     * Cached child views of one row, created once in newView and fetched from the row tag in
     * bindView and bindViewClickEvent.
     */
    class ViewHolder {
        AsyncImageView leftIconView;
        RoundText head_text_left;
        AsyncImageView rightIconView;
        RoundText head_text_right;
        TextView nameView;
        ProviderContainerView contentView;
        ProgressBar progressBar;
        ImageView warning;
        TextView time;
        ViewGroup layout;
        CheckBox message_check;
        LinearLayout checkboxLayout;
        RelativeLayout includ_head_left;
        RelativeLayout includ_head_right;
        RelativeLayout rl_content_parent;
    }

    @Override
    protected View newView(Context context, int position, ViewGroup group) {
        // The holder set as the tag below is what lets bindView reuse this row for other messages
        // without looking views up again.
        View result = mInflater.inflate(R.layout.rc_item_message, null);
        ViewHolder holder = new ViewHolder();
        holder.leftIconView = (AsyncImageView) findViewById(result, R.id.rc_left);
        holder.rightIconView = (AsyncImageView) findViewById(result, R.id.rc_right);
        holder.nameView = (TextView) findViewById(result, R.id.rc_title);
        holder.contentView = (ProviderContainerView) findViewById(result, R.id.rc_content);
        holder.layout = (ViewGroup) findViewById(result, R.id.rc_layout);
        holder.progressBar = (ProgressBar) findViewById(result, R.id.rc_progress);
        holder.warning = (ImageView) findViewById(result, R.id.rc_warning);
        holder.time = (TextView) findViewById(result, R.id.rc_time);
        holder.head_text_left = (RoundText) findViewById(result, R.id.head_text_left);
        holder.head_text_right = (RoundText) findViewById(result, R.id.head_text_right);
        holder.message_check  = (CheckBox)findViewById(result,R.id.message_check);// 多选框
        holder.checkboxLayout = (LinearLayout)findViewById(result, R.id.ll_message_check);
        holder.includ_head_left = (RelativeLayout) findViewById(result, R.id.includ_head_left);
        holder.includ_head_right = (RelativeLayout) findViewById(result, R.id.includ_head_right);
        holder.rl_content_parent = (RelativeLayout) findViewById(result, R.id.rl_content_parent);
        // Records the time view's visibility as declared in the layout; when it is GONE there,
        // bindView never touches the timestamp, so times stay hidden.
        timeGone = holder.time.getVisibility()== View.GONE;
        result.setTag(holder);
        return result;
    }
    /**
     * Overwritten by every bindView, so it holds the provider view of the most recently bound row,
     * which may not be the row of the message passed to playNextAudioIfNeed.
     */
    View subView;
    /**
     * Replays an item click on the provider for the message's content class, using the last bound
     * provider view; nothing happens before any row is bound or when no provider is registered.
     */
    public void playNextAudioIfNeed(UIMessage data,int pos) {
        IContainerItemProvider.MessageProvider provider = RongContext.getInstance().getMessageTemplate(data.getContent().getClass());
        if (provider != null && subView != null) {
            provider.onItemClick(subView, pos, data.getContent(), data);
        }
    }

    /**
     * The portrait URL is used unless it is empty, equals "default_show_name" or ends with
     * "media_id=". Otherwise a text head is drawn on default_show_color, showing default_show_name
     * or else the last two characters of the name. For example, "Wang Lei" gives "ei", and a name
     * of two characters or fewer is shown whole. With an empty sender id both views keep their
     * previous state; with no cached UserInfo the portrait image is cleared.
     */
    private void showHeadView(UIMessage data, RoundText headText, AsyncImageView avatarView) {
        // An empty sender id leaves both head views exactly as the previous bind left them.
        if (StringUtil.isNotEmpty(data.getSenderUserId())) {
            UserInfo user = RongUserInfoManager.getInstance().getUserInfo(data.getSenderUserId());
            if(user!=null) {
                Uri portraitUri = user.getPortraitUri();
                // Both views are hidden first, then exactly one of them is shown again below.
                if (portraitUri != null) {
                    headText.setVisibility(View.GONE);
                    avatarView.setVisibility(View.GONE);
                    String name = user.getName();
                    if(StringUtil.isNotEmpty(portraitUri.toString()) &&
                            !portraitUri.toString().equals("default_show_name")&&
                                !portraitUri.toString().endsWith("media_id=")){
                        headText.setVisibility(View.GONE);
                        avatarView.setVisibility(View.VISIBLE);
                        String imageUrl = user.getPortraitUri().toString();
                        avatarView.setAvatar(imageUrl, 0);
                    }else{
                        headText.setVisibility(View.VISIBLE);
                        avatarView.setVisibility(View.GONE);
                        headText.setBackgroundColor(user.default_show_color);
                        if(StringUtil.isNotEmpty(user.default_show_name)){
                            headText.setText(user.default_show_name);
                        }else {
                            if (StringUtil.isNotEmpty(name)&&name.length() > 2) {
                                // Keeps the last two characters; substring(length - 2, length) is
                                // only reached when length is above 2.
                                headText.setText(name.substring(name.length() - 2, name.length()));
                            } else {
                                headText.setText(name);
                            }
                        }
                    }
                } else {
                    // No portrait URI at all: always the text head on the user's default colour.
                    headText.setVisibility(View.VISIBLE);
                    avatarView.setVisibility(View.GONE);
                    String name = user.getName();
                    headText.setBackgroundColor(user.default_show_color);
                    if (StringUtil.isNotEmpty(user.default_show_name)) {
                        headText.setText(user.default_show_name);
                    } else {
                        if (StringUtil.isNotEmpty(name) && name.length() > 2) {
                            headText.setText(name.substring(name.length() - 2, name.length()));
                        } else {
                            headText.setText(name);
                        }
                    }
                }
            } else {
                // Cached user missing: only the image is cleared; the text head keeps its earlier
                // visibility and text.
                avatarView.setAvatar(null, 0);
            }
        }
    }

    /**
     * Set from the layout's own default in newView; false until the first row is created.
     */
    private boolean timeGone = false;
    @Override
    protected void bindView(View v, final int position, final UIMessage data) {

        // The tag is always the ViewHolder put there by newView.
        final ViewHolder holder = (ViewHolder) v.getTag();

        // An early return leaves the row showing whatever a previous bind put into it.
        if (RongContext.getInstance() == null || data == null || data.getContent() == null) {
            RLog.e("MessageListAdapter", "Message is null !");
            return;
        }

        Class<? extends MessageContent> msgContentType = data.getContent().getClass();
        // Provider lookup is by the exact runtime class of the content; without one nothing else
        // in the row is updated.
        IContainerItemProvider.MessageProvider rc = RongContext.getInstance().getMessageTemplate(msgContentType);
        if (rc == null) {
            RLog.e("MessageListAdapter", data.getObjectName() + " message provider not found !");
            return;
        }
        if (holder.contentView == null){
            return;
        }
        // The container returns the provider's view for this row; the provider's bindView then
        // fills it and returns the body view that receives click, long-click and touch listeners
        // below, which may be null.
        View view = holder.contentView.inflate(rc);
        // Stored on the UIMessage so provider code can reach this row's checkbox.
        data.checkBoxView = holder.message_check;
        View bodyView = rc.bindView(view, position, data.getContent(), data);
        subView = view;
        /**
         * 处理item layout
         */
        ProviderTag tag = RongContext.getInstance().getMessageProviderTag(data.getContent().getClass());
        // Without a ProviderTag only the provider body is drawn; portraits, alignment, listeners
        // and time are left unchanged, while the checkbox step at the end still runs.
        if (tag == null) {
            RLog.e("MessageListAdapter", "Can not find ProviderTag for " + data.getObjectName());
        } else {

            String msgExtra = "";
            // The extra is read reflectively so any content class with a public getExtra returning
            // a String works; a missing method or a non-String result is caught and msgExtra stays
            // empty.
            try {
                MessageContent messageContent = data.getContent();
                msgExtra = (String)messageContent.getClass().getMethod("getExtra").invoke(messageContent);
            }catch (Exception e){
                e.printStackTrace();
            }
            // Defaults to 1; only a show_sender key in the JSON extra changes it, and a parse
            // error keeps 1. For example an extra of {"show_sender":0} hides both portraits,
            // centres the bubble and hides the sender name.
            int isShowSender=1;

            try {  // 解析show_sender判断是否显示头像 showSender
                if(StringUtil.isNotEmpty(msgExtra)) {
                    JSONObject obj = new JSONObject(msgExtra);
                    if(obj.has("show_sender")){
                        isShowSender= ActivityUtil.getIntegerDataFromJson(obj,"show_sender");
                    }else {
                        isShowSender = 1;
                    }
                }
            }catch (Exception e){
                e.printStackTrace();
            }

            // The direction branches below set icon and name visibility again, so what hide()
            // keeps hidden for certain is the content here and the time further down.
            if(tag.hide()) {
                holder.contentView.setVisibility(View.GONE);
                holder.time.setVisibility(View.GONE);
                holder.nameView.setVisibility(View.GONE);
                holder.leftIconView.setVisibility(View.GONE);
                holder.rightIconView.setVisibility(View.GONE);
            } else {
                holder.contentView.setVisibility(View.VISIBLE);
            }

            // Both branches are needed because a recycled row would otherwise keep the highlighted
            // background of an earlier message.
            if(data.getEvaluated()){
                holder.rl_content_parent.setBackgroundResource(R.drawable.at_msg_item_bg);
            }else{
                holder.rl_content_parent.setBackgroundResource(R.color.transparent);
            }

            // Own messages: portrait on the right, bubble aligned right, send status shown.
            if (data.getMessageDirection() == Message.MessageDirection.SEND) {

                // Any show_sender value other than 1 hides the portrait, so 2 behaves like 0 here.
                if (tag.showPortrait()&&isShowSender==1){
                    holder.rightIconView.setVisibility(View.VISIBLE);
                    holder.leftIconView.setVisibility(View.GONE);
                    holder.head_text_right.setVisibility(View.GONE);
                    holder.head_text_left.setVisibility(View.GONE);
                }else {
                    holder.leftIconView.setVisibility(View.GONE);
                    holder.rightIconView.setVisibility(View.GONE);
                    holder.head_text_right.setVisibility(View.GONE);
                    holder.head_text_left.setVisibility(View.GONE);
                }

                // Centre alignment is used when the provider asks for it or the sender is hidden;
                // the container background is then cleared.
                if (!tag.centerInHorizontal()&&isShowSender==1) {
                    setGravity(holder.layout, Gravity.RIGHT);
                    holder.contentView.containerViewRight();
                    holder.nameView.setGravity(Gravity.RIGHT);
                } else {
                    setGravity(holder.layout, Gravity.CENTER);
                    holder.contentView.containerViewCenter();
                    holder.nameView.setGravity(Gravity.CENTER_HORIZONTAL);
                    holder.contentView.setBackgroundColor(0);
                }

                // SENDING shows the spinner only if the provider allows it; FAILED shows the
                // warning icon; every other status shows neither.
                if (data.getSentStatus() == Message.SentStatus.SENDING) {
                    if (tag.showProgress()) {
                        holder.progressBar.setVisibility(View.VISIBLE);
                    } else {
                        holder.progressBar.setVisibility(View.GONE);
                    }
                    holder.warning.setVisibility(View.GONE);
                } else if (data.getSentStatus() == Message.SentStatus.FAILED) {
                    holder.progressBar.setVisibility(View.GONE);
                    holder.warning.setVisibility(View.VISIBLE);
                } else if (data.getSentStatus() == Message.SentStatus.SENT) {
                    holder.progressBar.setVisibility(View.GONE);
                    holder.warning.setVisibility(View.GONE);
                } else {
                    holder.progressBar.setVisibility(View.GONE);
                    holder.warning.setVisibility(View.GONE);
                }

                holder.nameView.setVisibility(View.GONE);

                // Providers that disable warnings override the FAILED case above.
                if (!tag.showWarning()) {
                    holder.warning.setVisibility(View.GONE);
                }

                holder.includ_head_left.setVisibility(View.GONE);
                // The right portrait wrapper is visible exactly when the right icon is.
                if(holder.rightIconView.getVisibility()== View.VISIBLE){
                    holder.includ_head_right.setVisibility(View.VISIBLE);
                }else{
                    holder.includ_head_right.setVisibility(View.GONE);
                }

                holder.includ_head_left.setVisibility(View.GONE);
            }else {

                // Received messages mirror the send branch on the left, never show progress or
                // warning, and may show the sender name.
                if (tag.showPortrait() && isShowSender == 1){
                    holder.rightIconView.setVisibility(View.GONE);
                    holder.leftIconView.setVisibility(View.VISIBLE);
                    holder.head_text_right.setVisibility(View.GONE);
                    holder.head_text_left.setVisibility(View.GONE);
                }else {
                    holder.leftIconView.setVisibility(View.GONE);
                    holder.rightIconView.setVisibility(View.GONE);
                    holder.head_text_right.setVisibility(View.GONE);
                    holder.head_text_left.setVisibility(View.GONE);
                }

                if (!tag.centerInHorizontal() && isShowSender == 1) {
                    setGravity(holder.layout, Gravity.LEFT);
                    holder.contentView.containerViewLeft();
                    holder.nameView.setGravity(Gravity.LEFT);
                } else {
                    setGravity(holder.layout, Gravity.CENTER);
                    holder.contentView.containerViewCenter();
                    holder.nameView.setGravity(Gravity.CENTER_HORIZONTAL);
                    holder.contentView.setBackgroundColor(0);
                }

                holder.progressBar.setVisibility(View.GONE);
                holder.warning.setVisibility(View.GONE);

                holder.nameView.setVisibility(View.VISIBLE);

                // The name is hidden in private chats and for providers without portraits;
                // otherwise it is also hidden when the hosting ConversationActivity has a
                // non-empty encrypted real target id.
                if (data.getConversationType() == Conversation.ConversationType.PRIVATE || !tag.showPortrait()) {
                    holder.nameView.setVisibility(View.GONE);
                } else {
                    if(this.mContext instanceof ConversationActivity && StringUtil.isNotEmpty(((ConversationActivity) this.mContext).getEncrpty_realTarget_id())) {
                        holder.nameView.setVisibility(View.GONE);
                    }else {
                        holder.nameView.setVisibility(View.VISIBLE);
                        UserInfo userInfo = RongUserInfoManager.getInstance().
                                getUserInfo(data.getSenderUserId());
                        if (userInfo == null) {
                            // Without cached user info the raw sender id is shown instead of a
                            // name.
                            holder.nameView.setText(data.getSenderUserId());
                        } else {
                                holder.nameView.setText(userInfo.getName());
                        }
                    }
                }

                // The left portrait wrapper follows the left icon's visibility; the right one is
                // always hidden for received rows.
                if(holder.leftIconView.getVisibility()== View.VISIBLE){
                    holder.includ_head_left.setVisibility(View.VISIBLE);
                }else{
                    holder.includ_head_left.setVisibility(View.GONE);
                }
                holder.includ_head_right.setVisibility(View.GONE);
            }

            // At most one icon is visible after the branches above, so this picks the side to draw
            // the head on; showHeadView may still swap the image for the text head.
            if(holder.rightIconView.getVisibility()== View.VISIBLE) {
                this.showHeadView(data, holder.head_text_right, holder.rightIconView);
            }else if(holder.leftIconView.getVisibility()== View.VISIBLE){
                // ESearchMessage rows use the automatic image through Glide with the e_search
                // drawable as placeholder, or that drawable alone when no image is set, and never
                // show a name.
                if (data.getContent() instanceof ESearchMessage) {
                    holder.head_text_left.setVisibility(View.GONE);
                    holder.leftIconView.setVisibility(View.VISIBLE);
                    if (!TextUtils.isEmpty(data.getAutomaticImage())) {
                        GlideUtil.getInstance().load(mContext,holder.leftIconView,data.getAutomaticImage(),R.drawable.e_search);
                    } else {
                        holder.leftIconView.setAvatar(null, R.drawable.e_search);
                    }
                    holder.nameView.setVisibility(View.GONE);
                }else {
                    this.showHeadView(data, holder.head_text_left, holder.leftIconView);
                }
            }

            /**
             * 处理item左右点击事件
             */
            bindViewClickEvent(v, view, bodyView, position, data);

            /**
             * 控制时间显示
             */
            if (tag.hide()) {
                holder.time.setVisibility(View.GONE);
            } else if(!timeGone){
                long sentTime = data.getSentTime();
                if (sentTime != 0) {
                    if (position == 0) {
                        String time = RongDateUtils.getConversationFormatDate(new Date(
                            sentTime));
                        holder.time.setText(time);
                        holder.time.setVisibility(View.VISIBLE);
                    } else {
                        UIMessage lastMessage = this.getItem(position - 1);

                        long lastTime = lastMessage.getSentTime();

                        // A negative gap, from items out of time order, fails the check below and
                        // only history messages still show their time.
                        long dur = sentTime - lastTime;

                        if (dur > 60 * 1000) {
                            String time = RongDateUtils.getConversationFormatDate(
                                new Date(sentTime));
                            holder.time.setText(time);
                            holder.time.setVisibility(View.VISIBLE);
                        } else if (data.getIsHistoryMessage()) {
                            String time = RongDateUtils.getConversationFormatDate(
                                new Date(sentTime));
                            holder.time.setText(time);
                            holder.time.setVisibility(View.VISIBLE);
                        } else {
                            holder.time.setVisibility(View.GONE);
                        }
                    }
                } else {
                    holder.time.setVisibility(View.GONE);
                }
            }

            // Applied after every other name rule, and only for a show_sender value of exactly 0.
            if (isShowSender==0&&holder.nameView.getVisibility() ==View.VISIBLE){
                holder.nameView.setVisibility(View.GONE);
            }
        }

        /********************加入多选功能*********************/
        if (isShowCheckbox() && allowShowCheckButton(data.getMessage())) {
            holder.checkboxLayout.setVisibility(View.VISIBLE);
            // The checkbox neither takes focus nor handles clicks itself; taps reach the row
            // listeners, which toggle the message's checked flag and mirror it here.
            holder.message_check.setFocusable(false);
            holder.message_check.setClickable(false);
            holder.message_check.setChecked(data.isChecked());
        } else {
            holder.checkboxLayout.setVisibility(View.GONE);
            // Rows bound outside multi-select, or whose message is not allowed, lose their
            // selection, so getCheckedMessage never reports them after a rebind.
            data.setChecked(false);
        }
    }
    /**
     * 设置gravity属性
     *
     * @param v            视图控件
     * @param gravityValue 属性值
     */
    private final void setGravity(View v, int gravityValue) {
        FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) v
            .getLayoutParams();
        lp.gravity = gravityValue;

    }

    /**
     * 获取被选中的消息
     */
    public List<Message> getCheckedMessage() {
        List<Message> checkedMessage = new ArrayList<>();
        for (int i = 0; i < getCount(); i++) {
            UIMessage message = getItem(i);
            if (message.isChecked()) {
                checkedMessage.add(message.getMessage());
            }
        }
        return checkedMessage;
    }

    /**
     * 根据消息类型，判断是否显示多选框
     */
    public boolean allowShowCheckButton(Message message) {
        if (message != null) {
            MessageContent content = message.getContent();
            if (content != null) {
                if (content instanceof TextMessage&&
                        MessageUtils.isDingReplayMessage((TextMessage)content)) {
                    return false;
                } else if (message.getSentStatus() == Message.SentStatus.FAILED) {
                    return false;
                } else if (content instanceof InformationNotificationMessage) {
                    return false;
                } else if (content instanceof ShakeMessage) {
                    return false;
                } else if (content instanceof ExtensionMessage) {
                    return false;
                } else if (content instanceof DiscussionNotificationMessage) {//讨论组通知消息
                    return false;
                } else if (content instanceof BiDaNotificationMessage) {
                    return false;
                }else if (content instanceof VoIpMessage) {
                    return false;
                }else if (content instanceof VoteInfomationNotifyMessage) {
                    return false;
                }else if (content instanceof CommonNotifyMsg) {
                    return false;
                }else if (content instanceof UnknownMessage) {
                    return false;
                }else if (content instanceof HistoryDividerMessage) {
                    return false;
                }else if (content instanceof CustomShareNotifyMessage) {
                    return false;
                }else if (content instanceof CustomShareMessage) {
                    String msgExtra = ((CustomShareMessage) content).getExtra();
                    try {
                        JSONObject obj = new JSONObject(msgExtra);
                        String canforward = MessageUtils.getDataFromJson(obj, "canforward");
                        if ("0".equals(canforward)){
                            return false;
                        }
                    }catch (Exception e){
                        e.printStackTrace();
                    }
                }
            }
        }
        return true;
    }


    /**
     * Chooses between two listener sets based on the multi-select flag and this message's
     * eligibility at bind time; the listeners re-read the flag when they fire.
     */
    private void bindViewClickEvent(View root, final View viewContainer, final View bodyView, final int position, final UIMessage data) {
     final ViewHolder holder = (ViewHolder) root.getTag();
        // Multi-select tap: toggles the message's checked flag and the row checkbox together, then
        // hides the keyboard and drop menu and posts an InputViewEvent with false; failures in
        // those last three steps are only printed.
        View.OnClickListener leftAndRightViewClickListener = new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (isShowCheckbox()) {
                    boolean isChecked = !data.isChecked();
                    data.setChecked(isChecked);
                    holder.message_check.setChecked(isChecked);
                }
                try {
                    KeyboardUtils.hideSoftInput(v);//点击发送者头像时，隐藏软键盘
                    RongContext.dissmissDropMenu();//点击发送者头像时，隐藏视图
                    EventBus.getDefault().post(Event.InputViewEvent.obtain(false));
                }catch (Exception e){
                    e.printStackTrace();
                }
            }
        };

        // The conversation behaviour listener gets first chance; if it returns true the provider
        // click is skipped. The provider click is otherwise skipped only in multi-select mode for
        // messages that may not be selected. The keyboard and drop menu are hidden in every case.
        View.OnClickListener messageClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (RongContext.getInstance().getConversationBehaviorListener() == null || !RongContext.getInstance().getConversationBehaviorListener().onMessageClick(mContext, v, data)) {
                    try {
                        IContainerItemProvider.MessageProvider messageProvider = RongContext.getInstance().getMessageTemplate(data.getContent().getClass());
                        if (messageProvider != null) {
                            if (!isShowCheckbox() || allowShowCheckButton(data.getMessage())) {
                                messageProvider.onItemClick(viewContainer, position, data.getContent(), data);
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                KeyboardUtils.hideSoftInput(v);//点击消息框时，隐藏软键盘
                RongContext.dissmissDropMenu();//点击消息框时，隐藏视图
            }
        };

        // Checks in order: failed encrypted shares in discussions show a toast, multi-select
        // swallows the press, unite-style rows use the text provider's own handler, then the
        // behaviour listener, then the provider's long click. Every path returns true, so a long
        // press is never followed by a click.
        View.OnLongClickListener messageLongClickListener = new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // Encryption is read from the isEncrpty key of the extra; only the string "1"
                // blocks the long press, and a parse error lets it continue.
                if(data.getSentStatus() == Message.SentStatus.FAILED && data.getConversationType() == Conversation.ConversationType.DISCUSSION && data.getContent() instanceof CustomShareMessage) {
                    CustomShareMessage customMessage = (CustomShareMessage) data.getContent();
                    String isEncrpty = null;
                    try {
                        JSONObject obj = new JSONObject(customMessage.getExtra());
                        isEncrpty = ActivityUtil.getDataFromJson(obj, "isEncrpty");
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    if("1".equals(isEncrpty)){
                        Toast.makeText(mContext,mContext.getString(R.string.send_err_unlong_click),Toast.LENGTH_SHORT).show();
                        return true;
                    }
                }
                //禁用消息长按
                if (isShowCheckbox()) {
                    return true;
                }

                if (data.isUniteStyle()) {
                    if (data.getContent() instanceof TextMessage) {
                        IContainerItemProvider.MessageProvider messageProvider = RongContext.getInstance().getMessageTemplate(data.getContent().getClass());
                        if (messageProvider != null) {
                            // The cast assumes the provider registered for TextMessage is a
                            // TextMessageItemProvider; any exception here is not caught.
                            TextMessageItemProvider mProvider = (TextMessageItemProvider) messageProvider;
                            mProvider.uniteMessageItemLongClickListener(viewContainer, position, data.getContent(), data);
                        }
                    }
                    return true;
                }

                // 外部数据监听回调
                if (RongContext.getInstance().getConversationBehaviorListener() != null
                        && RongContext.getInstance().getConversationBehaviorListener()
                        .onMessageLongClick(mContext, v, data)) {
                    return true;
                }

                try {
                    IContainerItemProvider.MessageProvider messageProvider = RongContext.getInstance().getMessageTemplate(data.getContent().getClass());
                    if (messageProvider != null) {
                        messageProvider.onItemLongClick(viewContainer, position, data.getContent(), data);
                    }
                    return true;
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return true;
            }
        };

        // Portrait tap outside multi-select: ESearchMessage rows ignore it. For other rows a
        // UserInfo is built from the sender id alone when none is cached, the behaviour listener
        // may consume the tap, and otherwise the sender's person card is opened with the current
        // service URL and the name or an empty string.
        View.OnClickListener leftAndRightViewClickListener2 = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(data.getContent() instanceof ESearchMessage) return;
                UserInfo userInfo = null;
                // 设置发送者外部传入的点击事件
                if (!TextUtils.isEmpty(data.getSenderUserId())) {
                    userInfo = RongUserInfoManager.getInstance().
                            getUserInfo(data.getSenderUserId());
                    if (userInfo == null) {
                        userInfo = new UserInfo(data.getSenderUserId(), null, null);
                    }
                }
                if (RongContext.getInstance().getConversationBehaviorListener() != null) {
                    if (!RongContext.getInstance().getConversationBehaviorListener()
                            .onUserPortraitClick(mContext, data.getConversationType(), userInfo)) {
                        WeaverUtil.openPersonCard((Activity) mContext,
                                RongContext.getInstance().getCurrentServiceUrl(),
                                data.getSenderUserId(), null, userInfo != null ? userInfo.getName() : "");
                    }
                } else {
                    WeaverUtil.openPersonCard((Activity) mContext,
                            RongContext.getInstance().getCurrentServiceUrl(),
                            data.getSenderUserId(), null, userInfo != null ? userInfo.getName() : "");
                }
                // Posted on every path that gets past the ESearchMessage check.
                EventBus.getDefault().post(Event.InputViewEvent.obtain(false));
            }
        };

        // Portrait long press: returning true consumes it, false lets it propagate. Without a
        // behaviour listener only received discussion messages mention the sender. With one, the
        // sender is mentioned in any discussion message the listener does not handle.
        View.OnLongClickListener leftAndRightViewLongClickListener = new View.OnLongClickListener() {

            @Override
            public boolean onLongClick(View v) {
                if(data.getSentStatus() == Message.SentStatus.FAILED && data.getConversationType() == Conversation.ConversationType.DISCUSSION && data.getContent() instanceof CustomShareMessage) {
                    CustomShareMessage customMessage = (CustomShareMessage) data.getContent();
                    String isEncrpty = null;
                    try {
                        JSONObject obj = new JSONObject(customMessage.getExtra());
                        isEncrpty = ActivityUtil.getDataFromJson(obj, "isEncrpty");
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    if("1".equals(isEncrpty)){
                        Toast.makeText(mContext,mContext.getString(R.string.send_err_unlong_click),Toast.LENGTH_SHORT).show();
                        return true;
                    }
                }
                //禁用名字的长按事件
                if (data.isUniteStyle()) {
                    return true;
                }

                // In an encrypted discussion, identified by a non-empty real target id on the
                // hosting ConversationActivity, the press is consumed and nothing else happens.
                if (data.getConversationType() == Conversation.ConversationType.DISCUSSION
                        && mContext instanceof ConversationActivity &&
                        StringUtil.isNotEmpty(((ConversationActivity) mContext).getEncrpty_realTarget_id())) {
                    return true;
                }

                if (RongContext.getInstance().getConversationBehaviorListener() == null) {
                    if (data.getMessageDirection() == Message.MessageDirection.RECEIVE && data.getConversationType().equals(Conversation.ConversationType.DISCUSSION)) {
                        // 未设置外部长按事件, 默认插入@
                        RongMentionManager.getInstance().mentionMember(data.getConversationType(), data.getTargetId(), data.getSenderUserId());
                        return true;
                    }
                    return false;
                }
                UserInfo userInfo = null;
                // 设置发送者外部插入@
                if (!TextUtils.isEmpty(data.getSenderUserId())) {
                    userInfo = RongUserInfoManager.getInstance().
                            getUserInfo(data.getSenderUserId());
                    if (userInfo == null) {
                        userInfo = new UserInfo(data.getSenderUserId(), null, null);
                    }
                }
                // 外部长按事件未处理时, 默认插入@
                if (!RongContext.getInstance().getConversationBehaviorListener()
                        .onUserPortraitLongClick(mContext, data.getConversationType(), userInfo)
                        && data.getConversationType().equals(Conversation.ConversationType.DISCUSSION)) {
                    RongMentionManager.getInstance().mentionMember(data.getConversationType(), data.getTargetId(), data.getSenderUserId());
                    return true;
                }
                return false;
            }
        };

        // Consumes ACTION_UP in multi-select mode after toggling the selection, so the body's own
        // click handling never runs and the tap toggles once rather than twice; other actions pass
        // through.
        View.OnTouchListener checkOnTouch = new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                /********************加入多选功能*********************/
                if (isShowCheckbox() && event.getAction() == MotionEvent.ACTION_UP) {
                    boolean isChecked = !data.isChecked();
                    data.setChecked(isChecked);
                    holder.message_check.setChecked(isChecked);
                    return true;
                }

                return false;
            }
        };

        // Multi-select rows: the body, the row itself, both icons and both text heads all toggle
        // selection, and portrait long presses are removed.
        if (isShowCheckbox() && allowShowCheckButton(data.getMessage())) {
            if (bodyView != null) {
                bodyView.setOnClickListener(leftAndRightViewClickListener);
                bodyView.setOnTouchListener(checkOnTouch);
            }
            root.setOnClickListener(leftAndRightViewClickListener);
            holder.rightIconView.setOnClickListener(leftAndRightViewClickListener);
            holder.leftIconView.setOnClickListener(leftAndRightViewClickListener);
            holder.head_text_left.setOnClickListener(leftAndRightViewClickListener);
            holder.head_text_right.setOnClickListener(leftAndRightViewClickListener);
            holder.rightIconView.setOnLongClickListener(null);
            holder.leftIconView.setOnLongClickListener(null);
            holder.head_text_left.setOnLongClickListener(null);
            holder.head_text_right.setOnLongClickListener(null);
        } else {

            // Normal rows: the body gets the message click and long-click listeners and loses the
            // touch listener, and the row itself stops taking clicks so taps on empty space do
            // nothing.
            if (bodyView != null) {
                bodyView.setOnLongClickListener(messageLongClickListener);
                bodyView.setOnClickListener(messageClickListener);
                bodyView.setOnTouchListener(null);
            }
            root.setOnClickListener(null);
            root.setClickable(false);

            // Image and text heads share the same tap and long-press handling, because
            // showHeadView may show either one.
            holder.rightIconView.setOnClickListener(leftAndRightViewClickListener2);
            holder.leftIconView.setOnClickListener(leftAndRightViewClickListener2);

            holder.rightIconView.setOnLongClickListener(leftAndRightViewLongClickListener);
            holder.leftIconView.setOnLongClickListener(leftAndRightViewLongClickListener);
            holder.head_text_left.setOnClickListener(leftAndRightViewClickListener2);
            holder.head_text_right.setOnClickListener(leftAndRightViewClickListener2);
            holder.head_text_left.setOnLongClickListener(leftAndRightViewLongClickListener);
            holder.head_text_right.setOnLongClickListener(leftAndRightViewLongClickListener);
        }

        // Set in both modes; it only forwards to the external handler when one is registered.
        holder.warning.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (mOnItemHandlerListener != null) {
                    mOnItemHandlerListener.onWarningViewClick(position, data, v);
                }
            }
        });
    }
}
