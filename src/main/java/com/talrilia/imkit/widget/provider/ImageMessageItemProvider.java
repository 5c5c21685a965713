/*
 * Renders image messages as chat rows and as reply previews, and handles taps and long presses on
 * them. The global settings block_image_text and block_image_url pick the mode at each entry
 * point. When both are empty, the thumbnail is loaded from the current service URL by the
 * thumbnailId in the message extra, sized from its "size" value; otherwise a fixed text or fixed
 * image replaces it, and taps and long presses open nothing. newView inflates a row and stores a
 * ViewHolder as its tag, which bindView reads back; replyView and bindReplyView do the same with a
 * ReplyViewHolder. bindView also drives the read-status label, whose taps go to onReadStatusClick
 * using the context saved by the latest newView.
 */
package com.talrilia.imkit.widget.provider;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.text.Spannable;
import android.text.SpannableString;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.Target;
import com.zalmevel.platform.util.ActivityUtil;
import com.zalmevel.platform.util.StringUtil;
import com.talrilia.imkit.RongContext;
import com.talrilia.imkit.activity.MsgReadDetailActivity;
import com.talrilia.imkit.activity.PicturePagerActivity;
import com.talrilia.imkit.model.ProviderTag;
import com.talrilia.imkit.model.UIMessage;
import com.talrilia.imkit.userInfoCache.RongUserInfoManager;
import com.talrilia.imkit.utils.ReplyMessageUtil;
import com.talrilia.imkit.widget.AsyncImageView;
import com.talrilia.imkit.widget.MessageItemLongClickAction;
import com.talrilia.imkit.widget.MessageItemLongClickActionManager;
import com.talrilia.imkit.widget.OptionsPopupDialog;
import com.talrilia.message.ImageMessage;

import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;
import io.rong.imlib.model.UserInfo;

import java.util.List;

import org.json.JSONObject;

import weaver.fw.com.WeaverApplication;
import weaver.fw.com.librarydemo.MessageUtils;
import weaver.fw.com.util.LanguageUtil;
import weaver.fw.com.weaverlibrary.R;

/**
 * Registered for ImageMessage content; the chat row itself shows upload progress through the
 * rc_msg label in bindView.
 */
@ProviderTag(messageContent = ImageMessage.class, showProgress = false)
public class ImageMessageItemProvider extends IContainerItemProvider.MessageProvider<ImageMessage> {

    /**
     * Set in newView and used by bindView and onReadStatusClick, so it holds the context of the
     * most recent newView call.
     */
    private Context context;

    /**
     * Views of one chat row, looked up once in newView and stored as the row's tag so bindView can
     * reuse them without findViewById.
     */
    class ViewHolder {
        RelativeLayout fl_image_content;
        TextView message;
        AsyncImageView img;
        TextView tv_readstatus;
    }

    /**
     * Inflates with a null root, so no parent layout params are applied here; bindReplyView casts
     * the tag back to ReplyViewHolder, so the tag must be set before the view is returned.
     */
    @Override
    public View replyView(Context context, ViewGroup parent) {
        View view = LayoutInflater.from(context).inflate(R.layout.img_reply_layout, null);

        ReplyViewHolder holder = new ReplyViewHolder();
        holder.title = (TextView) view.findViewById(R.id.title);//发信人昵称
        holder.tv_no_picture = (TextView) view.findViewById(R.id.tv_no_picture);//阻止图片时显示的文字
        holder.reply_img = (AsyncImageView) view.findViewById(R.id.reply_img);//图片
        view.setTag(holder);

        return view;
    }

    /**
     * Fills a reply preview: sender name with a trailing colon, then either a scaled thumbnail, a
     * local thumbnail, a broken-image placeholder, or the block text or image.
     */
    @Override
    public void bindReplyView(View view, ImageMessage imageMessage, Message message, String titleTextColor, Message.MessageDirection messageDirection, UIMessage uiMessage) {
        ReplyViewHolder holder = (ReplyViewHolder) view.getTag();
        UserInfo userInfo = RongUserInfoManager.getInstance().getUserInfo(message.getSenderUserId());
        Context context = view.getContext();
        if (userInfo != null) {
            holder.title.setText(userInfo.getName() + ":");
        } else {
            holder.title.setText("");
        }
        ReplyMessageUtil.setReplyTextViewColor(messageDirection, titleTextColor, holder.title);
        // Both values stay null when the extra cannot be parsed, and a null thumbnailId sends
        // control to the local-thumbnail branch.
        String thumbnailId = null;
        String originSize = null;
        try {
            JSONObject jsonExtraObject = new JSONObject(imageMessage.getExtra());
            thumbnailId = ActivityUtil.getDataFromJson(jsonExtraObject, "thumbnailId");
            originSize = ActivityUtil.getDataFromJson(jsonExtraObject, "size");
        } catch (Exception e) {
            e.printStackTrace();
        }
       // Normal display only when both block settings are empty; if either is set, a block branch
       // replaces the image.
       if (StringUtil.isEmpty(WeaverApplication.config.block_image_text) && StringUtil.isEmpty(WeaverApplication.config.block_image_url)) {//空的
            if (StringUtil.isNotEmpty(thumbnailId)) {
                try {
                    // The size value is read as "width,height"; a missing size makes split throw,
                    // which the outer catch prints, so no load starts.
                    String[] wh = originSize.split(",");
                    String imgUrl = RongContext.getInstance().getCurrentServiceUrl() + "/api/media/get?media_id=" + thumbnailId;
                    ViewGroup.LayoutParams lp = holder.reply_img.getLayoutParams();
                    try {
                        int dp210 = ActivityUtil.dip2px(context, 210);
                        int dp50 = ActivityUtil.dip2px(context, 50);
                        double h = Double.parseDouble(wh[1]);//图片高度
                        double w = Double.parseDouble(wh[0]);//图片宽度
                        // Fits the image into a box of dp50 high by dp210 wide while keeping its
                        // aspect ratio. With dp50 = 50 and dp210 = 210: 100x100 becomes 50x50, and
                        // 420 wide by 40 high becomes 210x20. Sizes already inside the box keep
                        // their values.
                        if (h > dp50 && w <= dp210) {//高度大于50，但是宽度小于等于210
                            w = (int) (dp50 / (h / w));
                            h = dp50;
                        } else if (h <= dp50 && w > dp210) {//高度小于等于50，但是宽度大于210
                            h = (int) (dp210 * (h / w));
                            w = dp210;
                        } else if (h > dp50 && w > dp210) {//高度和宽度均大于
                            double v = h / w;//算出高宽比
                            w = (int) (dp50 / v);
                            if (w > dp210) {
                                h = (int) (dp210 * v);
                                w = dp210;
                            } else {
                                h = dp50;
                            }
                        }
                        // The casts truncate toward zero, so a computed 33.3 becomes 33 pixels.
                        lp.height = (int) (h);
                        lp.width = (int) (w);
                        holder.reply_img.setLayoutParams(lp);
                    } catch (Exception e) {
                        e.printStackTrace();
                        // Falls back to the unscaled size from the extra; if parsing was what
                        // failed, it fails again here and the outer catch skips the load.
                        lp.height = (int) Double.parseDouble(wh[1]);
                        lp.width = (int) Double.parseDouble(wh[0]);
                        holder.reply_img.setLayoutParams(lp);
                    }
                    // On a failed load the listener shrinks the view to 140x100 and shows the
                    // broken image instead of leaving the thumbnail-sized box empty.
                    Glide.with(context).load(imgUrl).listener(new RequestListener<Drawable>() {
                        @Override
                        public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                            try {
                                ViewGroup.LayoutParams lp = holder.reply_img.getLayoutParams();
                                lp.height = 100;
                                lp.width = 140;
                                holder.reply_img.setLayoutParams(lp);
                                holder.reply_img.setAvatar(null, R.drawable.broken_image);
                            } catch (Exception e1) {
                                e1.printStackTrace();
                            }
                            // Returning false lets Glide go on with its own failure handling for
                            // the target.
                            return false;
                        }

                        @Override
                        public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                            // Returning false lets Glide place the loaded drawable into reply_img
                            // as usual.
                            return false;
                        }
                    }).into(holder.reply_img);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                // With no server thumbnail, the thumbnail URI on the message is used; without one,
                // a 140x100 broken-image placeholder is shown.
                if (imageMessage.getThumUri() != null) {
                    holder.reply_img.setResource(imageMessage.getThumUri());
                } else {
                    try {
                        ViewGroup.LayoutParams lp = holder.reply_img.getLayoutParams();
                        lp.height = 100;
                        lp.width = 140;
                        holder.reply_img.setLayoutParams(lp);
                        holder.reply_img.setAvatar(null, R.drawable.broken_image);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        } else {
            // Block text wins over block URL when both are set: the text label is shown and the
            // image view hidden.
            if (StringUtil.isNotEmpty(WeaverApplication.config.block_image_text)) {//阻止功能
                holder.tv_no_picture.setMinHeight(40);
                holder.tv_no_picture.setTextSize(18);
                holder.tv_no_picture.setTextColor(Color.parseColor("#000000"));
                holder.tv_no_picture.setText(WeaverApplication.config.block_image_text);
                holder.tv_no_picture.setVisibility(View.VISIBLE);
                holder.reply_img.setVisibility(View.GONE);
            } else if (StringUtil.isNotEmpty(WeaverApplication.config.block_image_url)) {//阻止功能
                // The block image always gets a fixed 300x200 box, with the broken image as
                // placeholder and error drawable.
                ViewGroup.LayoutParams lp = holder.reply_img.getLayoutParams();
                lp.height = 200;
                lp.width = 300;
                holder.reply_img.setLayoutParams(lp);
                RequestOptions options = new RequestOptions()
                        .placeholder(R.drawable.broken_image)
                        .error(R.drawable.broken_image);
                // Glide rejects a finishing or destroyed Activity, so the load is skipped then.
                // This uses the context of the reply view itself.
                if (!(context instanceof Activity) || !isDestroy((Activity) context)) {
                    Glide.with(context).load(WeaverApplication.config.block_image_url).apply(options).into(holder.reply_img);
                }
            }
        }
    }

    @Override
    public void onReplyContentClick(View reply, ImageMessage data, Message message) {
        // Opens the picture pager only in normal mode; in either block mode the tap does nothing.
        if (StringUtil.isEmpty(WeaverApplication.config.block_image_text) && StringUtil.isEmpty(WeaverApplication.config.block_image_url)) {//默认，阻止功能没有开启
            Intent intent = new Intent(reply.getContext(), PicturePagerActivity.class);
            intent.putExtra("message", message);
            reply.getContext().startActivity(intent);
        }
    }

    /**
     * Views of one reply preview, stored as the tag by replyView and read back by bindReplyView.
     */
    class ReplyViewHolder {
        TextView title;
        AsyncImageView reply_img;
        TextView tv_no_picture;
    }

    @Override
    public View newView(Context context, ViewGroup group) {
        // Kept for bindView and onReadStatusClick, so those use the context of the most recent
        // newView rather than the bound view's own.
        this.context = context;
        View view = null;
        ViewHolder holder = new ViewHolder();
        // All three branches inflate the same layout and bind the same four views, and their
        // conditions together cover every combination of the two settings, so view is set on each
        // path.
        if (StringUtil.isEmpty(WeaverApplication.config.block_image_text) && StringUtil.isEmpty(WeaverApplication.config.block_image_url)) {//默认，阻止功能没有开启
            view = LayoutInflater.from(context).inflate(R.layout.rc_item_image_message, null);
            holder.message = (TextView) view.findViewById(R.id.rc_msg);//消息发送进度
            holder.img = (AsyncImageView) view.findViewById(R.id.rc_img);//消息图片
            holder.tv_readstatus = (TextView) view.findViewById(R.id.tv_readstatus);
            holder.fl_image_content = (RelativeLayout) view.findViewById(R.id.fl_image_content);
        } else if (StringUtil.isNotEmpty(WeaverApplication.config.block_image_url)) {//阻止功能
            view = LayoutInflater.from(context).inflate(R.layout.rc_item_image_message, null);
            holder.message = (TextView) view.findViewById(R.id.rc_msg);//消息发送进度
            holder.img = (AsyncImageView) view.findViewById(R.id.rc_img);//消息图片
            holder.tv_readstatus = (TextView) view.findViewById(R.id.tv_readstatus);
            holder.fl_image_content = (RelativeLayout) view.findViewById(R.id.fl_image_content);
        } else if (StringUtil.isNotEmpty(WeaverApplication.config.block_image_text)) {//阻止功能
            view = LayoutInflater.from(context).inflate(R.layout.rc_item_image_message, null);
            holder.message = (TextView) view.findViewById(R.id.rc_msg);//消息发送进度
            holder.img = (AsyncImageView) view.findViewById(R.id.rc_img);//消息图片
            holder.tv_readstatus = (TextView) view.findViewById(R.id.tv_readstatus);
            holder.fl_image_content = (RelativeLayout) view.findViewById(R.id.fl_image_content);
        }
        if (view != null) {
            view.setTag(holder);
        }

        return view;
    }

    /**
     * True for a null, finishing or destroyed Activity; isDestroyed exists only from API 17, so on
     * older versions only finishing is checked.
     */
    public static boolean isDestroy(Activity mActivity) {
        if (mActivity == null || mActivity.isFinishing() || (Build.VERSION.SDK_INT >= 17 && mActivity.isDestroyed())) {
            return true;
        } else {
            return false;
        }
    }

    @Override
    public View bindView(View v, int position, ImageMessage content, UIMessage message) {
        ViewHolder holder = (ViewHolder) v.getTag();
        if (StringUtil.isEmpty(WeaverApplication.config.block_image_text) && StringUtil.isEmpty(WeaverApplication.config.block_image_url)) {//默认，阻止功能没有开启
            // The current user id comes from shared preferences and defaults to the empty string,
            // so the self-message checks below compare against it.
            final String currentUserId = RongContext.getInstance().sharedPreferences.getString("current_msg_userId", "");
            String targetUserId = message.getTargetId();
            View view = null;
            String uuid = null;
            String thumbnailId = null;
            String originSize = null;
            try {
                // Takes the row's fourth ancestor so its visibility can follow the read-status
                // rules; if an ancestor is missing the cast or call throws, view stays null, and
                // every later use checks for null.
                view = (View) v.getParent().getParent().getParent().getParent();
                JSONObject jsonExtraObject = new JSONObject(content.getExtra());
                uuid = ActivityUtil.getDataFromJson(jsonExtraObject, "msg_id");
                thumbnailId = ActivityUtil.getDataFromJson(jsonExtraObject, "thumbnailId");
                originSize = ActivityUtil.getDataFromJson(jsonExtraObject, "size");
            } catch (Exception e) {
                e.printStackTrace();
            }

            if (message.getMessageDirection() == Message.MessageDirection.SEND) {//查看自己发出去的消息的已读和未读
                holder.tv_readstatus.setVisibility(View.VISIBLE);
                if (view != null) view.setVisibility(View.VISIBLE);
                // For sent messages, the label shows only when the target is not the current user,
                // the message is SENT, and it is not in unite style.
                if (targetUserId.equalsIgnoreCase(currentUserId)) {//自己给自己发消息，不显示已读未读
                    holder.tv_readstatus.setVisibility(View.GONE);
                } else {
                    if (message.getSentStatus() == Message.SentStatus.SENT && !message.isUniteStyle()) {//消息发送成功
                        holder.tv_readstatus.setVisibility(View.VISIBLE);
                        MessageUtils.setSendMsgReadStatus(context, holder.tv_readstatus, uuid, message, content.getExtra(),content);
                    } else {
                        holder.tv_readstatus.setVisibility(View.GONE);
                    }
                }
            } else {//查看别人发过来的消息未读状态
                holder.tv_readstatus.setVisibility(View.GONE);
                if (view != null) view.setVisibility(View.GONE);
                // Received messages keep the ancestor visible when the sender is someone else or
                // the message is in unite style. Only the non-unite case is handed to
                // MessageUtils.checkReciveMsgReadStatus.
                if (!currentUserId.equals(message.getSenderUserId()) || message.isUniteStyle()) {//不是自己给自己发消息
                    if (view != null) view.setVisibility(View.VISIBLE);
                    if (!message.isUniteStyle()) {
                        MessageUtils.checkReciveMsgReadStatus(uuid, message,content);
                    }
                } else {//自己给自己发消息
                    if (view != null) view.setVisibility(View.GONE);
                    // A self-sent message seen as received returns here, before any thumbnail
                    // loading, progress text or click listener is set.
                    return holder.fl_image_content;
                }
            }

            if (StringUtil.isNotEmpty(thumbnailId)) {
                try {
                    String[] wh = originSize.split(",");
                    String imgUrl = RongContext.getInstance().getCurrentServiceUrl() + "/api/media/get?media_id=" + thumbnailId;
                    ViewGroup.LayoutParams lp = holder.img.getLayoutParams();
                    try {
                        int dp210 = ActivityUtil.dip2px(context, 210);
                        double h = Double.parseDouble(wh[1]);//图片高度
                        double w = Double.parseDouble(wh[0]);//图片宽度
                        // Scales only when a side reaches dp210, fitting the longer side to dp210.
                        // With dp210 = 210: 300 wide by 420 high gives ratio 1.4, so 150x210; 630
                        // wide by 100 high gives 210x33. A ratio of exactly 1 takes the else
                        // branch, giving 210x210.
                        if (h >= dp210 || w >= dp210) {
                            double ratio = h / w;//算出高宽比
                            if (ratio > 1) {
                                h = dp210;
                                w = dp210 / ratio;
                            } else {
                                w = dp210;
                                h = dp210 * ratio;
                            }
                        }
                        lp.height = (int) (h);
                        lp.width = (int) (w);
                        holder.img.setLayoutParams(lp);
                    } catch (Exception e) {
                        e.printStackTrace();
                        lp.height = (int) Double.parseDouble(wh[1]);
                        lp.width = (int) Double.parseDouble(wh[0]);
                        holder.img.setLayoutParams(lp);
                    }
                    RequestOptions options = new RequestOptions()
                            .placeholder(R.drawable.broken_image)
                            .error(R.drawable.broken_image);
                    // Glide uses the provider's saved context here, not the row's own context.
                    Glide.with(context).load(imgUrl).apply(options).into(holder.img);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                if (content.getThumUri() != null) {
                    holder.img.setResource(content.getThumUri());
                } else {
                    try {
                        ViewGroup.LayoutParams lp = holder.img.getLayoutParams();
                        lp.height = 100;
                        lp.width = 140;
                        holder.img.setLayoutParams(lp);
                        holder.img.setAvatar(null, R.drawable.broken_image);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
            int progress = message.getProgress();
            Message.SentStatus sentStatus = message.getSentStatus();

            // Progress shows only while SENDING and below 100: zero shows the waiting text, other
            // values show a percentage such as "45%"; any other state hides the label.
            if (Message.SentStatus.SENDING.equals(sentStatus) && progress < 100) {
                if (progress == 0) {
                    holder.message.setText("等待中");//等待发送
                } else {
                    holder.message.setText(progress + "%");
                }
                holder.message.setVisibility(View.VISIBLE);
            } else {
                holder.message.setVisibility(View.GONE);
            }
            // The anonymous listener needs an effectively final copy, since uuid is assigned
            // inside the try block. The listener is replaced on every bind, so a recycled row
            // points at its current message.
            final String finalUuid = uuid;
            holder.tv_readstatus.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onReadStatusClick(finalUuid, message);
                }
            });
        } else {
            // Block text reuses the progress label to show the text and hides the image, so no
            // thumbnail or read status is bound in this mode.
            if (StringUtil.isNotEmpty(WeaverApplication.config.block_image_text)) {//阻止功能
                Log.e("ImageMessageItemProvider", "bindview3");
                holder.message.setMinHeight(40);
                holder.message.setTextSize(18);
                holder.message.setTextColor(Color.parseColor("#000000"));
                holder.message.setText(WeaverApplication.config.block_image_text);
                holder.img.setVisibility(View.GONE);
            } else if (StringUtil.isNotEmpty(WeaverApplication.config.block_image_url)) {//阻止功能
                // Block image mode gives every row a fixed 300x200 box loaded from the configured
                // URL, with no destroyed-Activity check, unlike the reply preview.
                ViewGroup.LayoutParams lp = holder.img.getLayoutParams();
                lp.height = 200;
                lp.width = 300;
                holder.img.setLayoutParams(lp);
                RequestOptions options = new RequestOptions()
                        .placeholder(R.drawable.broken_image)
                        .error(R.drawable.broken_image);
                Glide.with(context).load(WeaverApplication.config.block_image_url).apply(options).into(holder.img);
            }
        }
        return holder.fl_image_content;
    }

    /**
     * Builds the long-press menu from the actions registered for this message.
     */
    private void setImageLongClick(final View v, final UIMessage message, final ImageMessage content) {
        final List<MessageItemLongClickAction> messageItemLongClickActions = MessageItemLongClickActionManager.getInstance().getMessageItemLongClickActions(message);
        OptionsPopupDialog.newInstance(v.getContext()).setOptionsPopupDialogListener(new OptionsPopupDialog.OnOptionsItemClickedListener() {
            @Override
            public void onOptionsItemClicked(int which) {
                // The chosen index goes straight into the actions list, so the dialog's items must
                // appear in that list's order.
                messageItemLongClickActions.get(which).listener.onMessageItemLongClick(v.getContext(), v, message);
            }
        }).showNew(v, message);
    }


    @Override
    public Spannable getContentSummary(ImageMessage data) {
        // The summary is the same localized "rc_message_content_image" text for every image,
        // whatever its content.
        return new SpannableString(LanguageUtil.getText(RongContext.getInstance(), "rc_message_content_image"));
    }

    @Override
    public Spannable getReplayContent(ImageMessage messageContent) {
        // Reply text reuses the plain summary, so both stay the same string.
        return getContentSummary(messageContent);
    }

    @Override
    public Spannable getOfflineContentSummary(String... reference_rong) {
        try {
            // The second argument is used as the sender's user id. With fewer than two arguments
            // the array access throws, is printed, and null is returned, the same as for an
            // unknown user.
            UserInfo user = RongUserInfoManager.getInstance().getUserInfo(reference_rong[1]);
            if (user != null) {
                return new SpannableString(user.getName() + ":" + LanguageUtil.getText(RongContext.getInstance(), "rc_message_content_image"));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    @Override
    public void onItemClick(View view, int position, ImageMessage content, UIMessage message) {
        // A null content is ignored before the block check, so no pager opens for it.
        if (content == null) {
            return;
        }
        if (StringUtil.isEmpty(WeaverApplication.config.block_image_text) && StringUtil.isEmpty(WeaverApplication.config.block_image_url)) {//默认，阻止功能没有开启
            Intent intent = new Intent(view.getContext(), PicturePagerActivity.class);
            // Passes the underlying Message and show_all = true, unlike the reply-tap path, which
            // sends only the message.
            intent.putExtra("message", message.getMessage());
            intent.putExtra("show_all", true);
            view.getContext().startActivity(intent);
        }
    }

    @Override
    public void onItemLongClick(final View view, int position, final ImageMessage content, UIMessage uiMessage) {
        // Long-press menus are offered only in normal mode; in either block mode the long press is
        // ignored.
        if (StringUtil.isEmpty(WeaverApplication.config.block_image_text) && StringUtil.isEmpty(WeaverApplication.config.block_image_url)) {
            setImageLongClick(view, uiMessage, content);
        }
    }

    /**
     * 查看消息已读未读详情
     *
     * @param uuid       消息的id
     * @param uiMessage  消息的数据
     */
    public void onReadStatusClick(String uuid, UIMessage uiMessage) {
        // Only DISCUSSION conversations open the read-detail screen; for other types a tap on the
        // label does nothing. Failures when starting the activity are printed, not rethrown.
        if (uiMessage.getConversationType() == Conversation.ConversationType.DISCUSSION) {//群聊状态的消息已读，单聊不显示查看已读详情
            Intent i = new Intent();
            try {
                i.putExtra("Msg_Only_UUID", uuid);
                i.putExtra("targetId", uiMessage.getTargetId());
                i.setClass(context, MsgReadDetailActivity.class);
                context.startActivity(i);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
