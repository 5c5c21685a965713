/*
 * Renders link-card messages as a bubble with an icon, a title and a description, and handles
 * their reply preview, summaries, taps and long presses. newView and replyView each cache child
 * views in a holder kept as the view tag, and bindView and bindReplyView read those holders back.
 * bindView reads the link, icon source and message id from the JSON extra, decides whether the
 * read-status label is shown, picks the icon source, and splits the content into a title and a
 * description. The context field is set only in newView and is later used for image loading, read
 * status and starting activities, so newView must run before binding or clicks.
 */
package com.talrilia.imkit.widget.provider;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestOptions;
import com.zalmevel.platform.util.ActivityUtil;
import com.zalmevel.platform.util.StringUtil;
import com.talrilia.imkit.RongContext;
import com.talrilia.imkit.activity.MsgReadDetailActivity;
import com.talrilia.imkit.model.ProviderTag;
import com.talrilia.imkit.model.UIMessage;
import com.talrilia.imkit.userInfoCache.RongUserInfoManager;
import com.talrilia.imkit.utils.ReplyMessageUtil;
import com.talrilia.imkit.widget.MessageItemLongClickAction;
import com.talrilia.imkit.widget.MessageItemLongClickActionManager;
import com.talrilia.imkit.widget.OptionsPopupDialog;
import com.talrilia.message.NewRichContentMessage;

import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;
import io.rong.imlib.model.UserInfo;

import java.util.List;

import org.json.JSONObject;

import weaver.fw.com.librarydemo.MessageUtils;
import weaver.fw.com.util.LanguageUtil;
import weaver.fw.com.weaverlibrary.R;

@ProviderTag(messageContent = NewRichContentMessage.class)
public class NewRichContentMessageProvider extends IContainerItemProvider.MessageProvider<NewRichContentMessage> {

    /**
     * Has one icon view per side. bindView shows the icon on the message's side and hides the
     * other.
     */
    class ViewHolder {
        ImageView rich_icon_right;
        ImageView rich_icon_left;
        TextView rich_title;
        LinearLayout rl_parent;
        TextView tv_readstatus;
        TextView tv_describtion;

    }

    /**
     * Holds the sender-name and content views of the quoted-reply layout built by replyView.
     */
    class ReplyViewHolder {
        TextView tv_name;
        TextView tv_replycontent;
    }

    /**
     * Set only in newView. It is used by Glide, read-status handling, onItemClick and
     * onReadStatusClick.
     */
    private Context context;

    @Override
    public View replyView(Context ctx, ViewGroup group) {
        View view = LayoutInflater.from(ctx).inflate(R.layout.reply_txt_layout, null);

        ReplyViewHolder mViewHolder = new ReplyViewHolder();
        mViewHolder.tv_name = (TextView) view.findViewById(R.id.tv_name);
        mViewHolder.tv_replycontent = (TextView) view.findViewById(R.id.tv_replycontent);
        view.setTag(mViewHolder);
        return view;
    }

    @Override
    public void bindReplyView(View v, NewRichContentMessage content, Message message, String mTargetId, Message.MessageDirection messageDirection, UIMessage item) {
        ReplyViewHolder mViewHolder = (ReplyViewHolder) v.getTag();
        // Shows "name:" when the sender's user info is cached. Otherwise the name label is
        // blanked, so a recycled reply view does not keep the previous name.
        UserInfo userInfo = RongUserInfoManager.getInstance().getUserInfo(message.getSenderUserId());
        if (userInfo != null) {
            mViewHolder.tv_name.setText(userInfo.getName() + ":");
        } else {
            mViewHolder.tv_name.setText("");
        }
        // Reuses the list summary, for example the localized link label in brackets followed by
        // the title.
        mViewHolder.tv_replycontent.setText(getContentSummary(content));
        ReplyMessageUtil.setReplyTextViewColor(messageDirection, mTargetId, mViewHolder.tv_name, mViewHolder.tv_replycontent);
    }

    @Override
    public void onReplyContentClick(View view, NewRichContentMessage content, Message message) {
        // Treats a tap on a quoted reply like a tap on the message itself. Position 0 is passed
        // because the quote has no list position.
        onItemClick(view, 0, content, UIMessage.obtain(message));
    }

    @Override
    public View newView(Context context, ViewGroup group) {
        View view = LayoutInflater.from(context).inflate(R.layout.rich_msg_item, null);
        this.context = context;

        ViewHolder holder = new ViewHolder();
        holder.rich_title = (TextView) view.findViewById(R.id.rich_title);
        holder.rich_icon_left = (ImageView) view.findViewById(R.id.rich_icon_left);
        holder.rich_icon_right = (ImageView) view.findViewById(R.id.rich_icon_right);
        holder.rl_parent = (LinearLayout) view.findViewById(R.id.rl_parent);
        holder.tv_readstatus = (TextView) view.findViewById(R.id.tv_readstatus);
        holder.tv_describtion = (TextView) view.findViewById(R.id.tv_describtion);
        view.setTag(holder);

        return view;
    }

    @Override
    public View bindView(View v, int position, NewRichContentMessage content, final UIMessage uiMessage) {
        ViewHolder holder = (ViewHolder) v.getTag();
        String title = content.getContent();
        String extra = content.getExtra();
        String icon_left_url = null;
        String icon_base_64 = null;
        String url = null;
        String uuid = null;
        // Any key that is missing, or a failed parse, leaves its variable null. bindView then
        // falls back to the default icon and default description.
        if (StringUtil.isNotEmpty(extra)) {
            try {
                JSONObject jsonObject = new JSONObject(extra);
                url = ActivityUtil.getDataFromJson(jsonObject, "url");
                icon_left_url = ActivityUtil.getDataFromJson(jsonObject, "imageurl");
                icon_base_64 = ActivityUtil.getDataFromJson(jsonObject, "image");
                uuid = ActivityUtil.getDataFromJson(jsonObject, "msg_id");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // The stored id defaults to an empty string when it has not been saved.
        String currentUserId = RongContext.getInstance().sharedPreferences.getString("current_msg_userId", "");

        if (uiMessage.getMessageDirection() == Message.MessageDirection.SEND) {
            holder.tv_readstatus.setVisibility(View.VISIBLE);

            // Messages whose target matches the stored id (case ignored) never show read status.
            // Otherwise the label appears only after a successful send on non-unite-style rows;
            // failed or pending messages hide it.
            if (uiMessage.getTargetId().equalsIgnoreCase(currentUserId)) {
                holder.tv_readstatus.setVisibility(View.GONE);
            } else if (uiMessage.getSentStatus() == Message.SentStatus.SENT
                    && !uiMessage.isUniteStyle()) {
                holder.tv_readstatus.setVisibility(View.VISIBLE);

                MessageUtils.setSendMsgReadStatus(context, holder.tv_readstatus, uuid, uiMessage, extra, content);
            } else {
                holder.tv_readstatus.setVisibility(View.GONE);
            }
        } else {
            holder.tv_readstatus.setVisibility(View.GONE);

            // Unite-style rows skip the receive-side read-status check.
            if (!uiMessage.isUniteStyle()) {
                MessageUtils.checkReciveMsgReadStatus(uuid, uiMessage, content);
            }
        }

        // Chooses the icon source. If only imageurl is set, it is loaded with Glide. If only image
        // (Base64) is set, it is decoded directly. If both or neither are set, the default link
        // icon is shown. For example, both keys present leads to the default icon.
        if (StringUtil.isEmpty(icon_base_64) && StringUtil.isNotEmpty(icon_left_url)) {
            if (uiMessage.getMessageDirection() == Message.MessageDirection.SEND) {
                holder.rich_icon_right.setVisibility(View.VISIBLE);
                holder.rich_icon_left.setVisibility(View.GONE);
                RequestOptions options = new RequestOptions();
                int error_pic = R.drawable.low_link_icon;
                // The image is centre-cropped first and then given a 10-pixel corner radius. The
                // same default icon serves as placeholder while loading and as the error image.
                options.transforms(new CenterCrop(), new RoundedCorners(10))
                        .error(error_pic)
                        .placeholder(error_pic);

                Glide.with(context).load(icon_left_url).apply(options).into(holder.rich_icon_right);
            } else {
                holder.rich_icon_left.setVisibility(View.VISIBLE);
                holder.rich_icon_right.setVisibility(View.GONE);
                RequestOptions options = new RequestOptions();
                int error_pic = R.drawable.low_link_icon;
                options.transforms(new CenterCrop(), new RoundedCorners(10))
                        .error(error_pic)
                        .placeholder(error_pic);
                Glide.with(context).load(icon_left_url).apply(options).into(holder.rich_icon_left);
            }
        } else if (StringUtil.isNotEmpty(icon_base_64) && StringUtil.isEmpty(icon_left_url)) {
            byte[] bytes = Base64.decode(icon_base_64, Base64.DEFAULT);
            // BitmapFactory returns null for bytes it cannot decode, which leaves the icon empty.
            Bitmap bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
            if (uiMessage.getMessageDirection() == Message.MessageDirection.SEND) {
                holder.rich_icon_right.setVisibility(View.VISIBLE);
                holder.rich_icon_left.setVisibility(View.GONE);
                holder.rich_icon_right.setImageBitmap(bitmap);
            } else {
                holder.rich_icon_left.setVisibility(View.VISIBLE);
                holder.rich_icon_right.setVisibility(View.GONE);
                holder.rich_icon_left.setImageBitmap(bitmap);
            }
        } else {
            if (uiMessage.getMessageDirection() == Message.MessageDirection.SEND) {
                holder.rich_icon_right.setVisibility(View.VISIBLE);
                holder.rich_icon_left.setVisibility(View.GONE);
                holder.rich_icon_right.setImageResource(R.drawable.low_link_icon);
            } else {
                holder.rich_icon_left.setVisibility(View.VISIBLE);
                holder.rich_icon_right.setVisibility(View.GONE);
                holder.rich_icon_left.setImageResource(R.drawable.low_link_icon);
            }

        }

        // Content such as "Title……Details" becomes the title "Title……" and the description
        // "Details". For "Title……", split drops the trailing empty part, so the array has one
        // element and the fixed default description is used.
        if (title.contains("……")) {
            String arr[] = title.split("……");
            holder.rich_title.setText(arr[0] + "……");
            if (arr.length >= 2) {
                holder.tv_describtion.setText(arr[1]);
            } else {
                holder.tv_describtion.setText("我给你分享了一个链接，快来看看吧");
            }
        } else {
            holder.rich_title.setText(content.getContent());
            // Without the separator, the whole content becomes the title and the link URL becomes
            // the description, or the default text when there is no URL.
            if (StringUtil.isEmpty(url)) {
                holder.tv_describtion.setText("我给你分享了一个链接，快来看看吧");
            } else {
                holder.tv_describtion.setText(url);
            }
        }

        // Both directions use the same dark text and the left-style bubble, unlike the
        // direction-based icon placement.
        holder.rich_title.setTextColor(Color.parseColor("#333333"));
        holder.tv_describtion.setTextColor(Color.parseColor("#333333"));
        holder.rl_parent.setBackgroundResource(R.drawable.common_left);

        // The anonymous listener needs an effectively final copy of uuid.
        final String finalUuid = uuid;
        holder.tv_readstatus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onReadStatusClick(finalUuid, uiMessage);
            }
        });
        // Returns the bubble container, not the root inflated in newView.
        return holder.rl_parent;
    }

    @Override
    public Spannable getContentSummary(NewRichContentMessage data) {
        // Uses the localized link label in brackets, or the literal fallback label if the lookup
        // throws. The content is appended with no separator, for example "[label]Title".
        String cur = "";
        try {
            cur = "[" + LanguageUtil.getText(RongContext.getInstance(), "collect_link") + "]";
        } catch (Exception ex) {
            ex.printStackTrace();
            cur = "[链接]";
        }

        if (!TextUtils.isEmpty(data.getContent())) {
            cur += data.getContent();
        }
        return new SpannableString(cur);
    }

    @Override
    public Spannable getOfflineContentSummary(String... insetParam) {
        // The sender id comes from the second argument. The result is "name:[label]", or null when
        // no user info is cached for that sender.
        String inset = insetParam[0];
        String senderUserId = insetParam[1];
        UserInfo userInfo = RongUserInfoManager.getInstance().getUserInfo(senderUserId);
        if (userInfo != null) {
            String name = userInfo.getName();
            String a = name + ":[" + LanguageUtil.getText(RongContext.getInstance(), "collect_link") + "]";
            return new SpannableString(a);
        } else {
            return null;
        }
    }

    @Override
    public Spannable getReplayContent(NewRichContentMessage message) {
        // The reply content is a fresh SpannableString copy of the list summary.
        return new SpannableString(getContentSummary(message));
    }

    @Override
    public void onItemClick(View view, int position, NewRichContentMessage content, UIMessage data) {
        // Opens the extra's url with an ACTION_VIEW intent. Nothing happens when the extra is
        // empty, when ActivityUtil.isExistIntentCanResponse returns false, or when parsing throws.
        String extra = content.getExtra();
        if (StringUtil.isNotEmpty(extra)) {
            try {
                Uri uri = Uri.parse(ActivityUtil.getDataFromJson(new JSONObject(extra), "url"));
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                if (!ActivityUtil.isExistIntentCanResponse(intent, context)) {
                    return;
                }
                context.startActivity(intent);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onItemLongClick(View view, int position, NewRichContentMessage content, final UIMessage uiMessage) {
        // The action list is fetched once per long press. The dialog's chosen index is used
        // directly as a position in this list.
        final List<MessageItemLongClickAction> messageItemLongClickActions = MessageItemLongClickActionManager.getInstance().getMessageItemLongClickActions(uiMessage);

        OptionsPopupDialog.newInstance(view.getContext()).setOptionsPopupDialogListener(new OptionsPopupDialog.OnOptionsItemClickedListener() {
            @Override
            public void onOptionsItemClicked(int which) {
                messageItemLongClickActions.get(which).listener.onMessageItemLongClick(view.getContext(), view, uiMessage);
            }
        }).showNew(view, uiMessage);
    }

    /**
     * 阅读状态点击
     */
    public void onReadStatusClick(String uuid, final UIMessage uiMessage) {
        // Only discussion conversations open the read-detail screen. It receives the message id
        // under "Msg_Only_UUID" and the conversation target under "targetId".
        if (uiMessage.getConversationType() != Conversation.ConversationType.DISCUSSION) {
            return;
        } else {
            Intent intent = new Intent();

            try {
                intent.putExtra("Msg_Only_UUID", uuid);
                intent.putExtra("targetId", uiMessage.getTargetId());
                intent.setClass(context, MsgReadDetailActivity.class);
                context.startActivity(intent);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }
}
