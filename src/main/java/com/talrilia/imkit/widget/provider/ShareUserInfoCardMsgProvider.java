/*
 * Shows a shared contact card in chat: the card's text, an avatar or two-character initials, the
 * person's position and, for sent messages, a read-status label. newView inflates the card and
 * stores a ViewHolder in its tag. bindView parses hrmCardid and msg_id from the message extra,
 * fills the avatar through initViewContent, sets read-status visibility by message direction, and
 * starts an async position lookup. Positions come from a key-value cache or, on a miss, from an
 * HTTP call on an io thread; the result arrives on the main thread and is dropped if the row has
 * since been rebound. Reply previews, summaries and taps use the same extra. The context field set
 * in newView is reused by the lookup, the tap handlers and the read-status calls.
 */
package com.talrilia.imkit.widget.provider;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.Spannable;
import android.text.SpannableString;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zalmevel.platform.OkHttp.OkHttpHelper;
import com.zalmevel.platform.sqlite.SQLTransaction;
import com.zalmevel.platform.util.ActivityUtil;
import com.zalmevel.platform.util.StringUtil;
import com.talrilia.imkit.RongContext;
import com.talrilia.imkit.activity.MsgReadDetailActivity;
import com.talrilia.imkit.model.ProviderTag;
import com.talrilia.imkit.model.UIMessage;
import com.talrilia.imkit.userInfoCache.RongUserInfoManager;
import com.talrilia.imkit.utils.ReplyMessageUtil;
import com.talrilia.imkit.widget.AsyncImageView;
import com.talrilia.imkit.widget.MessageItemLongClickAction;
import com.talrilia.imkit.widget.MessageItemLongClickActionManager;
import com.talrilia.imkit.widget.OptionsPopupDialog;
import com.talrilia.message.ShareUserInfoCardMsg;

import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;
import io.rong.imlib.model.UserInfo;

import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

import weaver.fw.com.librarydemo.MessageUtils;
import weaver.fw.com.util.LanguageUtil;
import weaver.fw.com.weaverlibrary.R;

/**
 * Registers this provider for ShareUserInfoCardMsg and overrides no tag flags.
 */
@ProviderTag(messageContent = ShareUserInfoCardMsg.class)
public class ShareUserInfoCardMsgProvider extends IContainerItemProvider.MessageProvider<ShareUserInfoCardMsg> {

    /**
     * Views of the reply preview row, stored in that row's tag by replyView.
     */
    class ReplyViewHolder {
        TextView tv_name;
        TextView tv_replycontent;
    }

    @Override
    public View replyView(Context context, ViewGroup viewGroup) {
        View view = LayoutInflater.from(context).inflate(R.layout.reply_txt_layout, null);
        ReplyViewHolder viewHolder = new ReplyViewHolder();
        viewHolder.tv_name = (TextView) view.findViewById(R.id.tv_name);
        viewHolder.tv_replycontent = (TextView) view.findViewById(R.id.tv_replycontent);
        view.setTag(viewHolder);
        return view;
    }

    @Override
    public void bindReplyView(View view, ShareUserInfoCardMsg shareUserInfoCardMsg, Message replyMessage, String replyName, Message.MessageDirection replyMsgDirection, UIMessage uiReplyMessage) {
        ReplyViewHolder viewHolder = (ReplyViewHolder) view.getTag();
        // With no user info the name view is cleared.
        UserInfo userInfo = RongUserInfoManager.getInstance().getUserInfo(replyMessage.getSenderUserId());
        if (userInfo != null) {
            viewHolder.tv_name.setText(userInfo.getName() + ":");
        } else {
            viewHolder.tv_name.setText("");
        }
        // The reply text is the same bracketed card label plus content that getContentSummary
        // builds.
        viewHolder.tv_replycontent.setText(getContentSummary(shareUserInfoCardMsg));
        // Runs after both texts are set and hands both views to ReplyMessageUtil to color them by
        // reply direction and replyName.
        ReplyMessageUtil.setReplyTextViewColor(replyMsgDirection, replyName, viewHolder.tv_name, viewHolder.tv_replycontent);
    }

    @Override
    public void onReplyContentClick(View view, ShareUserInfoCardMsg shareUserInfoCardMsg, Message replyMessage) {
        // Wraps the quoted message so a tap on the preview takes the same path as a tap on the
        // card; position 0 is passed because onItemClick reads only the extra.
        UIMessage uiMessage = UIMessage.obtain(replyMessage);
        onItemClick(view, 0, shareUserInfoCardMsg, uiMessage);
    }

    /**
     * Views of the card row; parent is the root that bindView returns, and round_text shows the
     * initials when no avatar is used.
     */
    class ViewHolder {
        View parent;
        TextView tv_ding_txt;
        TextView tv_readstatus;
        TextView round_text;
        AsyncImageView ri_headicon;
        TextView tv_position;
    }

    /**
     * Set by newView and read by the position request, onItemClick, onReadStatusClick and the
     * MessageUtils read-status calls, so these all depend on newView having run.
     */
    private Context context;

    /**
     * Most recently created holder; bindView works from the tag of the view it is given.
     */
    private ViewHolder holder;

    @Override
    public View newView(Context context, ViewGroup viewGroup) {
        this.context = context;
        View view = LayoutInflater.from(context).inflate(R.layout.share_user_msg_layout, null);
        holder = new ViewHolder();
        holder.parent = view.findViewById(R.id.parent);
        holder.ri_headicon = (AsyncImageView) view.findViewById(R.id.ri_headicon);
        holder.tv_ding_txt = (TextView) view.findViewById(R.id.tv_ding_txt);
        holder.tv_readstatus = (TextView) view.findViewById(R.id.tv_readstatus);
        holder.round_text = (TextView) view.findViewById(R.id.round_text);
        holder.tv_position = (TextView) view.findViewById(R.id.tv_position);
        view.setTag(holder);
        return view;
    }

    @Override
    public View bindView(View view, int i, ShareUserInfoCardMsg shareUserInfoCardMsg, UIMessage uiMessage) {
        ViewHolder viewHolder = (ViewHolder) view.getTag();
        // The card text serves as the label and as the source of the initials.
        String text = shareUserInfoCardMsg.getContent();
        String strExtra = shareUserInfoCardMsg.getExtra();

        String targetId = uiMessage.getTargetId();

        String uuid, hrmCardId;
        View parent = null;
        try {
            // Climbs four levels to the ancestor view whose visibility is toggled by direction
            // below.
            parent = (View) view.getParent().getParent().getParent().getParent();
            JSONObject object = new JSONObject(strExtra);
            hrmCardId = ActivityUtil.getDataFromJson(object, "hrmCardid");
            uuid = ActivityUtil.getDataFromJson(object, "msg_id");
        } catch (JSONException e) {
            e.printStackTrace();
            if (uiMessage.getMessageDirection() == Message.MessageDirection.SEND) {
                viewHolder.parent.setBackgroundResource(R.drawable.common_right);
            } else {
                viewHolder.parent.setBackgroundResource(R.drawable.common_left);
            }
            viewHolder.round_text.setVisibility(View.GONE);
            return viewHolder.parent;
        }
        // Stored current_msg_userId, empty if absent; it is compared with the target id for sent
        // cards and with the sender id for received ones.
        String current_msg_userId = RongContext.getInstance().sharedPreferences.getString("current_msg_userId", "");
        //头像和头像名称
        initViewContent(hrmCardId, text, viewHolder.ri_headicon, viewHolder.round_text);

        // Captured by the read-label click listener below.
        final String finalMsgUUid = uuid;
        if (uiMessage.getMessageDirection() == Message.MessageDirection.SEND) {
            viewHolder.tv_readstatus.setVisibility(View.VISIBLE);
            viewHolder.tv_ding_txt.setText(text);
            parent.setVisibility(View.VISIBLE);
            // For a sent card whose target equals the stored id, no read label appears. Otherwise
            // the label shows only for SENT messages outside unite style, and MessageUtils fills
            // it from the uuid and the extra.
            if (targetId.equalsIgnoreCase(current_msg_userId)) {
                viewHolder.tv_readstatus.setVisibility(View.GONE);
            } else if ((uiMessage.getSentStatus() == Message.SentStatus.SENT)&&!uiMessage.isUniteStyle()) {
                viewHolder.tv_readstatus.setVisibility(View.VISIBLE);
                MessageUtils.setSendMsgReadStatus(context, viewHolder.tv_readstatus, uuid, uiMessage, strExtra, shareUserInfoCardMsg);
            } else {
                viewHolder.tv_readstatus.setVisibility(View.GONE);
            }
        } else {
            // Received cards start hidden. When the sender matches the stored id outside unite
            // style, the method returns early with the ancestor hidden, which skips the click
            // listener and the position lookup.
            viewHolder.tv_readstatus.setVisibility(View.GONE);
            parent.setVisibility(View.GONE);
            if (uiMessage.getSenderUserId().equals(current_msg_userId)&&!uiMessage.isUniteStyle()) {//发送者是当前会话用户时不显示卡片
                parent.setVisibility(View.GONE);
                return viewHolder.parent;
            } else {
                parent.setVisibility(View.VISIBLE);
                viewHolder.tv_ding_txt.setText(text);
                // The receive-side read check runs only outside unite style.
                if(!uiMessage.isUniteStyle()) {
                    MessageUtils.checkReciveMsgReadStatus(finalMsgUUid, uiMessage, shareUserInfoCardMsg);
                }
            }
        }

        // The listener is replaced on each bind, so a click always uses this message's uuid.
        viewHolder.tv_readstatus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onReadStatusClick(finalMsgUUid, uiMessage);
            }
        });

        showUserPositionView(viewHolder.tv_position, hrmCardId);
        return viewHolder.parent;
    }

    /**
     *显示用户职位信息
     */
    private void showUserPositionView(TextView tv_position, String userId) {
        // The tag records which card the view now shows; onNext compares against it before
        // writing.
        tv_position.setTag(userId);
        // The work runs on Schedulers.io and the result is observed on the Android main thread, so
        // the network call stays off the UI thread while the view updates happen on it.
        Observable.create(new Observable.OnSubscribe<String>() {
            @Override
            public void call(Subscriber<? super String> subscriber) {
                String userPosition = null;
                try {
                    // Cache first: a non-empty cached position skips the network.
                    userPosition = MessageUtils.getMMKV_value(userId);
                    if(StringUtil.isEmpty(userPosition)) {
                        // Example: with service URL S and id 42, the request is
                        // S/api/baseuser/get?id=42.
                        String url = RongContext.getInstance().getCurrentServiceUrl() + "/api/baseuser/get" + "?id=" + userId;
                        JSONObject jsonObject = OkHttpHelper.getInstance(context).getAndGetJson(url);
                        String errcode = ActivityUtil.getDataFromJson(jsonObject, "errcode");
                        // Only errcode "0" is accepted; the position comes from the first userlist
                        // entry whose tenant_id equals main_tenant_id.
                        if ("0".equals(errcode)) {
                            String main_tenant_id = ActivityUtil.getDataFromJson(jsonObject, "main_tenant_id");
                            JSONArray userlist = ActivityUtil.getArrDataFromJson(jsonObject, "userlist");
                            if (userlist != null && userlist.length() > 0) {
                                for (int i = 0; i < userlist.length(); i++) {
                                    JSONObject appUserInfo = userlist.getJSONObject(i);
                                    String tenant_id = ActivityUtil.getDataFromJson(appUserInfo, "tenant_id");
                                    if (tenant_id.equals(main_tenant_id)) {
                                        userPosition = ActivityUtil.getDataFromJson(appUserInfo, "position");
                                        break;
                                    }
                                }
                            }
                            // Only non-empty positions are cached, so a miss tries the network
                            // again on the next bind.
                            if(StringUtil.isNotEmpty(userPosition))
                                MessageUtils.setMMKV_data(userId, userPosition);
                        }
                    }
                } catch(Exception e) {
                    // Errors are logged, and the emit below still runs with whatever was found so
                    // far.
                    e.printStackTrace();
                }
                // Emits a single value; null or empty hides the position view.
                subscriber.onNext(userPosition);
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Subscriber<String>() {
            @Override
            public void onCompleted() {}
            @Override
            public void onError(Throwable e) {}
            @Override
            public void onNext(String userPosition) {
                // The row was rebound to another card; that bind delivers its own position.
                if (tv_position.getTag() != userId) {
                    return;
                }
                if(StringUtil.isNotEmpty(userPosition)) {
                    tv_position.setVisibility(View.VISIBLE);
                    tv_position.setText(userPosition);
                } else {
                    tv_position.setVisibility(View.GONE);
                }
                this.onCompleted();
            }
        });
    }

    /**
     * 显示名片用户的头像，没有头像时显示名称的后两个字
     */
    private void initViewContent(String hrmCardId, String text, AsyncImageView ri_headicon, TextView tv_name) {
        // A local database record is tried first. Without one, the cached user info keyed by
        // hrmCardId + "|" + ryudid decides between portrait and initials.
        try {
            Map<String, String> storedTalkFriendInfo = SQLTransaction.getInstance().queryUserInfoByID(hrmCardId);
            if (storedTalkFriendInfo != null) {
                String user_avatar = storedTalkFriendInfo.get("user_avatar");
                // user_avatar must be JSON; if not, the outer catch falls back to the initials.
                JSONObject avatar = new JSONObject(user_avatar);
                String media_id = ActivityUtil.getDataFromJson(avatar, "media_id");//头像媒体id
                String url = RongContext.getInstance().getCurrentServiceUrl() + "/api/media/get" + "?media_id=" + media_id;
                // An empty media_id shows the initials; otherwise the avatar loads from the media
                // URL and the initials are hidden.
                if (StringUtil.isEmpty(media_id)) {
                    ri_headicon.setImageResource(R.drawable.widget_dface_loading);
                    ri_headicon.setVisibility(View.GONE);
                    tv_name.setText(text.length() > 2 ? text.substring(text.length() - 2, text.length()) : text);
                    tv_name.setVisibility(View.VISIBLE);
                } else {
                    tv_name.setVisibility(View.GONE);
                    ri_headicon.setVisibility(View.VISIBLE);
                    ri_headicon.setAvatar(Uri.parse(url));
                }
            } else {
                try {
                    String senderUserId = hrmCardId;
                    String ryudid = RongContext.getInstance().sharedPreferences.getString("ryudid", "");
                    UserInfo userInfo = RongUserInfoManager.getInstance().getUserInfo(senderUserId + "|" + ryudid);
                    if (userInfo != null) {
                        ri_headicon.setVisibility(View.GONE);
                        tv_name.setVisibility(View.VISIBLE);
                        // The portrait is used only when its string form is non-empty; every other
                        // branch below shows the last two characters of the text.
                        Uri portraitUri = userInfo.getPortraitUri();
                        if (portraitUri != null) {
                            ri_headicon.setVisibility(View.GONE);
                            tv_name.setVisibility(View.VISIBLE);
                            //图片不为空则显示图片
                            String serviceUrl = portraitUri.toString();
                            if (StringUtil.isNotEmpty(serviceUrl)) {
                                ri_headicon.setAvatar(portraitUri);
                                tv_name.setVisibility(View.GONE);
                                ri_headicon.setVisibility(View.VISIBLE);
                            } else {
                                ri_headicon.setVisibility(View.GONE);
                                tv_name.setVisibility(View.VISIBLE);

                                if (text.length() > 2) {
                                    text = text.substring(text.length() - 2, text.length());
                                }
                                tv_name.setText(text);
                            }
                        } else {
                            ri_headicon.setVisibility(View.GONE);
                            tv_name.setVisibility(View.VISIBLE);

                            if (text.length() > 2) {
                                text = text.substring(text.length() - 2, text.length());
                            }
                            tv_name.setText(text);
                        }
                    } else {
                        ri_headicon.setVisibility(View.GONE);
                        tv_name.setVisibility(View.VISIBLE);

                        if (text.length() > 2) {
                            text = text.substring(text.length() - 2, text.length());
                        }
                        tv_name.setText(text);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    ri_headicon.setVisibility(View.GONE);
                    tv_name.setVisibility(View.VISIBLE);

                    if (text.length() > 2) {
                        text = text.substring(text.length() - 2, text.length());
                    }
                    tv_name.setText(text);
                }
            }
        } catch (Exception e) {
            // This handler also covers a malformed user_avatar and checks text for null before
            // taking the last two characters.
            e.printStackTrace();
            ri_headicon.setVisibility(View.GONE);
            tv_name.setVisibility(View.VISIBLE);
            tv_name.setText(text != null && text.length() > 2 ? text.substring(text.length() - 2) : text);
        }
    }

    @Override
    public Spannable getContentSummary(ShareUserInfoCardMsg shareUserInfoCardMsg) {
        // The prefix is the localized user_info_card label in brackets, giving "[label]content";
        // without a message or content, only the bracketed label is returned.
        if (shareUserInfoCardMsg != null && shareUserInfoCardMsg.getContent() != null) {
            try {
                return new SpannableString("[" + LanguageUtil.getText(RongContext.getInstance(),"user_info_card") + "]" + shareUserInfoCardMsg.getContent());
            } catch (Exception e) {
                e.printStackTrace();
                return new SpannableString("[" + LanguageUtil.getText(RongContext.getInstance(),"user_info_card") + "]" + shareUserInfoCardMsg.getContent());
            }
        } else {
            try {
                return new SpannableString("[" + LanguageUtil.getText(RongContext.getInstance(),"user_info_card") + "]");
            } catch (Exception e) {
                e.printStackTrace();
                return new SpannableString("[" + LanguageUtil.getText(RongContext.getInstance(),"user_info_card") + "]");
            }
        }


    }

    @Override
    public Spannable getReplayContent(ShareUserInfoCardMsg shareUserInfoCardMsg) {
        // Reply content is identical to the conversation summary.
        return getContentSummary(shareUserInfoCardMsg);
    }

    @Override
    public Spannable getOfflineContentSummary(String... contents) {
        // Requires at least two entries: contents[0] is the card text and contents[1] the id whose
        // name prefixes it; null is returned when that user info is missing.
        String text = contents[0];
        String receiverId = contents[1];
        UserInfo userInfo = RongUserInfoManager.getInstance().getUserInfo(receiverId);
        Spannable spannable = null;
        if (userInfo != null) {
            String name = userInfo.getName();
            spannable = new SpannableString(name + ":" + "[" + LanguageUtil.getText(RongContext.getInstance(),"user_info_card") + "]" + text);
        }
        return spannable;
    }

    @Override
    public void onItemClick(View view, int i, ShareUserInfoCardMsg shareUserInfoCardMsg, UIMessage uiMessage) {
        // Opens the person named by hrmCardid in the extra; a malformed extra is logged and
        // nothing opens.
        JSONObject object = null;
        try {
            object = new JSONObject(shareUserInfoCardMsg.getExtra());
            String hrmCardId = ActivityUtil.getDataFromJson(object, "hrmCardid");
            MessageUtils.openAppPersonCard(context, hrmCardId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onItemLongClick(View view, int i, ShareUserInfoCardMsg shareUserInfoCardMsg, UIMessage uiMessage) {
        // The options come from the manager for this message, and the clicked index is used
        // directly as an index into this list.
        final List<MessageItemLongClickAction> messageItemLongClickActions = MessageItemLongClickActionManager.getInstance().getMessageItemLongClickActions(uiMessage);
        try {
            OptionsPopupDialog.newInstance(view.getContext()).setOptionsPopupDialogListener(new OptionsPopupDialog.OnOptionsItemClickedListener() {
                @Override
                public void onOptionsItemClicked(int which) {
                    messageItemLongClickActions.get(which).listener.onMessageItemLongClick(view.getContext(), view, uiMessage);
                }
            }).showNew(view, uiMessage);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 消息已读人员
     */
    public void onReadStatusClick(String finalMsgUUid, UIMessage message) {
        // Only discussion conversations open the read-detail screen, passing the message uuid and
        // the target id; for other types the tap does nothing.
        Conversation.ConversationType conversationType = message.getConversationType();
        if (conversationType == Conversation.ConversationType.DISCUSSION) {
            Intent clickIntent = new Intent();
            try {
                clickIntent.putExtra("Msg_Only_UUID", finalMsgUUid); //消息唯一id
                clickIntent.putExtra("targetId", message.getTargetId());
                clickIntent.setClass(context, MsgReadDetailActivity.class);
                context.startActivity(clickIntent);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
