/*
 * Renders chat messages that carry a FileMessage in one of two forms. The first is a document card
 * with an icon, name, formatted size and online preview and edit links. The second is a sized
 * video thumbnail with a duration label, used when the app config enables video thumbnails and the
 * message's JSON extra has thumbnail "1". newView inflates one layout holding both forms and
 * stores a ViewHolder as the view's tag; bindView reads that tag, parses the extra for fileSize,
 * msg_id, fileid and thumbnail fields, shows one container by message direction, and wires click
 * and long-click listeners. Taps go through localFilePreClick's permission checks into
 * setMessageItemOnClick, which toggles selection in multi-select mode or opens a viewer chosen by
 * file extension. The shared context field is set in newView, and the click handlers and thumbnail
 * loading rely on it.
 */
package com.talrilia.imkit.widget.provider;

import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.text.Spannable;
import android.text.SpannableString;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.graphics.drawable.DrawableCompat;

import com.blankj.utilcode.util.SizeUtils;
import com.bumptech.glide.Glide;
import com.zalmevel.platform.util.ActivityUtil;
import com.zalmevel.platform.util.StringUtil;
import com.talrilia.imkit.RongContext;
import com.talrilia.imkit.activity.FileDownLoadActivity;
import com.talrilia.imkit.activity.MsgReadDetailActivity;
import com.talrilia.imkit.activity.PicturePagerActivity;
import com.talrilia.imkit.activity.VideoPlayerActivity;
import com.talrilia.imkit.model.ProviderTag;
import com.talrilia.imkit.model.UIMessage;
import com.talrilia.imkit.userInfoCache.RongUserInfoManager;
import com.talrilia.imkit.utils.ReplyMessageUtil;
import com.talrilia.imkit.widget.MessageItemLongClickAction;
import com.talrilia.imkit.widget.MessageItemLongClickActionManager;
import com.talrilia.imkit.widget.OptionsPopupDialog;
import com.talrilia.imkit.widget.SquareProgress;
import com.talrilia.message.FileMessage;
import com.talrilia.message.ImageMessage;

import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;
import io.rong.imlib.model.UserInfo;

import java.math.BigDecimal;
import java.net.URLEncoder;
import java.util.List;

import org.apache.commons.lang3.math.NumberUtils;
import org.json.JSONException;
import org.json.JSONObject;

import weaver.fw.com.WeaverApplication;
import weaver.fw.com.librarydemo.MessageUtils;
import weaver.fw.com.util.LanguageUtil;
import weaver.fw.com.weaverlibrary.R;

/**
 * 文件消息
 */
@ProviderTag(messageContent = FileMessage.class)
public class FileMessageItemProvider extends IContainerItemProvider.MessageProvider<FileMessage> {
    /**
     * Written by newView and onReplyContentClick and read by every listener, toast, Glide load and
     * dp conversion, so all rows bound by this provider use the context from the most recent of
     * those calls.
     */
    private Context context;
    //文件
    private ViewHolder holder;
    /**
     * Fallback thumbnail size in pixels (70dp wide, 150dp tall), applied when the size string is
     * missing or malformed, or when it scales to a zero side.
     */
    private static final int DEFAULT_VIDEO_W = SizeUtils.dp2px(70);
    private static final int DEFAULT_VIDEO_H = SizeUtils.dp2px(150);

    /**
     * Inflates the text-style reply layout and stores a ReplyViewHolder as its tag, which
     * bindReplyView casts back, so both methods depend on this layout's tv_name and
     * tv_replycontent ids.
     */
    @Override
    public View replyView(Context context, ViewGroup parent) {
        View view = LayoutInflater.from(context).inflate(R.layout.reply_txt_layout, null);
        ReplyViewHolder replyViewHolder = new ReplyViewHolder();
        replyViewHolder.tv_name = (TextView) view.findViewById(R.id.tv_name);
        replyViewHolder.tv_replycontent = (TextView) view.findViewById(R.id.tv_replycontent);
        view.setTag(replyViewHolder);
        return view;
    }

    @Override
    public void bindReplyView(View view, FileMessage content, Message inMessage, String senderId, Message.MessageDirection messageDirection, UIMessage uiMessage) {
        ReplyViewHolder replyViewHolder = (ReplyViewHolder) view.getTag();
        // The name comes from the cached user info of the quoted message's sender; when it is not
        // cached, tv_name keeps whatever text the view already had.
        UserInfo rydUserInfo = RongUserInfoManager.getInstance().getUserInfo(inMessage.getSenderUserId());
        if (rydUserInfo != null) {
            replyViewHolder.tv_name.setText(rydUserInfo.getName() + ":");
        }
        // Reply text is the localized "file" label in brackets followed by the file name from
        // getContent.
        replyViewHolder.tv_replycontent.setText("[" + LanguageUtil.getText(view.getContext(), "file") + "]" + content.getContent());
        ReplyMessageUtil.setReplyTextViewColor(messageDirection, senderId, replyViewHolder.tv_name, replyViewHolder.tv_replycontent);
    }

    @Override
    public void onReplyContentClick(View view, FileMessage file, Message inMessage) {
        try {
            // A malformed extra throws here, and the catch then skips the whole click, so nothing
            // opens for such a message.
            JSONObject jsonObject = new JSONObject(file.getExtra());
            // Updates the shared context so toasts and activity launches in localFilePreClick use
            // this reply view's context.
            context = view.getContext();
            ActivityUtil.getDataFromJson(jsonObject, "fileid");
            String obt_fileUrl = ActivityUtil.getFileExtension(file.getContent());
            // localFilePreClick expects a UIMessage, so the raw message is wrapped before taking
            // the same permission-checked path as a tap in the list.
            UIMessage uiMessage = UIMessage.obtain(inMessage);
            localFilePreClick(obt_fileUrl, file, uiMessage);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public View newView(Context context, ViewGroup group) {
        // Stored before any binding, because bindView's listeners and getThumbnailSize read this
        // field rather than a parameter.
        this.context = context;
        View view = LayoutInflater.from(context).inflate(R.layout.attachment_download_msg_layout, null);
        ViewHolder holder = new ViewHolder();
        // parent is the document card; lel_preview holds the online preview and edit links, and
        // lel_download is the tap area that opens the file.
        holder.parent = view.findViewById(R.id.rl_parent);
        holder.lel_preview = view.findViewById(R.id.lel_preview);
        holder.lel_download = view.findViewById(R.id.lel_download);
        holder.tev_online_pre = (TextView) view.findViewById(R.id.tev_pre);
        holder.tev_online_edit = (TextView) view.findViewById(R.id.tev_edit);
        holder.iv_doc_icon = (ImageView) view.findViewById(R.id.iv_doc_icon);
        holder.doc_title = (TextView) view.findViewById(R.id.doc_title);
        holder.tv_doc_size = (TextView) view.findViewById(R.id.tv_doc_size);
        holder.tv_download_status = (TextView) view.findViewById(R.id.tv_download_status);
        holder.ll_doc_content = (LinearLayout) view.findViewById(R.id.ll_doc_content);
        holder.tv_readstatus = (TextView) view.findViewById(R.id.tv_readstatus);
        holder.squareProgress = (SquareProgress) view.findViewById(R.id.squareProgress);

        // The video container lives in the same layout as the document card, and bindView toggles
        // which one is visible on every bind.
        holder.videoParent = (RelativeLayout) view.findViewById(R.id.video_parent);
        holder.videoContent = (FrameLayout) view.findViewById(R.id.video_content);
        holder.videoImg = (ImageView) view.findViewById(R.id.video_img);
        holder.videoProgress = (SquareProgress) view.findViewById(R.id.video_progress);
        holder.videoTime = (TextView) view.findViewById(R.id.video_time);

        // bindView casts this tag back to ViewHolder, so any view passed to bindView must come
        // from this newView.
        view.setTag(holder);
        this.holder = holder;

        return view;
    }


    /**
     * @param itemView 消息列表项
     * @param positon  列表下表
     * @param fileMsg  消息实体
     * @param uiMsg    ui消息实体（融云）
     */
    @Override
    public View bindView(View itemView, int positon, FileMessage fileMsg, UIMessage uiMsg) {
        // Views are recycled, so every branch below sets visibility explicitly for both
        // containers, the read status and the progress bars instead of relying on earlier state.
        ViewHolder viewHolder = (ViewHolder) itemView.getTag();

        String fileUrl = fileMsg.getContent();  //文件名
        String extra = fileMsg.getExtra();
        String targetId = uiMsg.getTargetId();
        // Stays 0 unless thumbnail mode is on and the extra says thumbnail "1".
        long duration = 0;


        UIMessage uiMessage = uiMsg;

        View v_parent = null;
        // All fields default to null; if parsing fails they stay null, so thumbnail is not "1" and
        // the document card is shown with a size of 0.
        String fileId = null, fileSize = null, msgId = null, thumbnail = null, thumbnailId = null, thumbnailSize = null;

        try {
            // Climbs four parents from the item view to the outer row view, which the RECEIVE
            // branch later shows or hides.
            v_parent = (View) ((View) itemView.getParent().getParent()).getParent().getParent();

            JSONObject jsonObject = new JSONObject(extra);

            //文件大小
            fileSize = ActivityUtil.getDataFromJson(jsonObject, "fileSize");
            //消息唯一标识
            msgId = ActivityUtil.getDataFromJson(jsonObject, "msg_id");
            //获取fileId
            fileId = ActivityUtil.getDataFromJson(jsonObject, "fileid");

            // Thumbnail fields are read only when the config flag is on; otherwise thumbnail stays
            // null and the document card is used.
            if (isUseVideoThumbnail()) {
                thumbnail = ActivityUtil.getDataFromJson(jsonObject, "thumbnail");

                if ("1".equals(thumbnail)) {
                    thumbnailId = ActivityUtil.getDataFromJson(jsonObject, "thumbnailId");
                    thumbnailSize = ActivityUtil.getDataFromJson(jsonObject, "thumbnailSize");
                    String tmpDuration = ActivityUtil.getDataFromJson(jsonObject, "duration");

                    // The duration may be stored as text or as a number, so each reader is tried
                    // in turn until one gives a non-zero value; for example "75" parses to 75 at
                    // once, while text that does not parse gives 0 and falls through to the long
                    // and then the integer reader.
                    duration = NumberUtils.toLong(tmpDuration, 0);
                    if (duration == 0) {
                        duration = ActivityUtil.getLongDataFromJson(jsonObject, "duration");
                    }
                    if (duration == 0) {
                        duration = ActivityUtil.getIntegerDataFromJson(jsonObject, "duration");
                    }
                }
            }
        } catch (Exception e1) {
            e1.printStackTrace();
        }

        // The extension taken from the file name drives the icon, the preview and edit flags, and
        // which viewer setMessageItemOnClick opens.
        String fileType = ActivityUtil.getFileExtension(fileUrl);

        // Current user id from shared preferences, defaulting to an empty string; it is compared
        // with the target id when sending and with the sender id when receiving.
        String userId = RongContext.getInstance().sharedPreferences.getString("current_msg_userId", "");
        Bitmap videoThumb = null;

        if (fileMsg != null) {
            // A locally held bitmap, if any, is shown first, and initVideoView may later replace
            // it with the remote thumbnail.
            videoThumb = fileMsg.getVideoThumb();
        }
        Message.MessageDirection messageDirection = uiMessage.getMessageDirection();

        View v;
        //判断消息方向
        if (messageDirection == Message.MessageDirection.SEND) {
            //自己发送的消息
            viewHolder.tv_readstatus.setVisibility(View.VISIBLE);

            // Exactly one of videoParent and parent is made visible, and v records it as the view
            // this method returns.
            if ("1".equals(thumbnail)) {
                initVideoView(thumbnailId, thumbnailSize, duration, viewHolder, videoThumb);
                viewHolder.parent.setVisibility(View.GONE);
                viewHolder.videoParent.setVisibility(View.VISIBLE);

                v = viewHolder.videoParent;
            } else {
                viewHolder.videoParent.setVisibility(View.GONE);
                viewHolder.parent.setVisibility(View.VISIBLE);

                v = viewHolder.parent;

                //解析消息中附加信息，知道文件url、大小、类型、名称
                initFileView(fileSize, fileUrl, fileType, viewHolder.tv_doc_size, viewHolder.doc_title, viewHolder.iv_doc_icon);

                // Sets the right-side bubble and then tints it white; setMessageViewBackground
                // mutates the drawable so the tint does not change other views sharing the same
                // background resource.
                viewHolder.parent.setBackgroundResource(R.drawable.common_right);
                setMessageViewBackground(viewHolder.parent, "#ffffff");
            }

            // A target id equal to the current user's id means a chat with oneself, where read
            // status is hidden.
            if (targetId.equalsIgnoreCase(userId)) {
                //接收方为自己 不显示已读未读
                viewHolder.tv_readstatus.setVisibility(View.GONE);
            } else if (uiMessage.getSentStatus() == Message.SentStatus.SENT && !uiMessage.isUniteStyle()) {
                //发送成功 且不是融合视屏聊天 消息显示已读未读
                viewHolder.tv_readstatus.setVisibility(View.VISIBLE);
                MessageUtils.setSendMsgReadStatus(context, viewHolder.tv_readstatus, msgId, uiMessage, extra, fileMsg);
            } else {
                viewHolder.tv_readstatus.setVisibility(View.GONE);
            }
        } else if (messageDirection == Message.MessageDirection.RECEIVE) {
            //别人发过来的消息
            viewHolder.tv_readstatus.setVisibility(View.GONE);

            if ("1".equals(thumbnail)) {
                initVideoView(thumbnailId, thumbnailSize, duration, viewHolder, videoThumb);
                viewHolder.videoParent.setVisibility(View.VISIBLE);
                viewHolder.parent.setVisibility(View.GONE);
                v = viewHolder.videoParent;
            } else {
                viewHolder.videoParent.setVisibility(View.GONE);
                viewHolder.parent.setVisibility(View.VISIBLE);

                v = viewHolder.parent;
                initFileView(fileSize, fileUrl, fileType, viewHolder.tv_doc_size, viewHolder.doc_title, viewHolder.iv_doc_icon);

                // Received messages use the left-side bubble, tinted white the same way as sent
                // ones.
                viewHolder.parent.setBackgroundResource(R.drawable.common_left);
                setMessageViewBackground(viewHolder.parent, "#ffffff");
            }

            // When the sender id matches the current user on a non-unite message, the whole outer
            // row is hidden and the method returns early, so the progress bars and listeners below
            // are not updated for that row.
            if (uiMessage.getSenderUserId().equals(userId) && !uiMessage.isUniteStyle()) {
                //消息发送者为自己 且不为融合视屏聊天
                v_parent.setVisibility(View.GONE);
                return v;
            } else {
                // Otherwise the row is shown, and non-unite messages check and send their read
                // receipt.
                v_parent.setVisibility(View.VISIBLE);
                if (!uiMessage.isUniteStyle()) {
                    //发送消息回执，回执是已读、未读等
                    MessageUtils.checkReciveMsgReadStatus(msgId, uiMessage, fileMsg);
                }
            }
        } else {
            v = null;
        }


        // Progress bars show only while the message is SENDING and below 100; both bars get the
        // same value because only one container is visible at a time.
        int progress = uiMessage.getProgress();
        Message.SentStatus sentStatus = uiMessage.getSentStatus();
        if (Message.SentStatus.SENDING.equals(sentStatus) && progress < 100) {
            if (progress == 0) {
                viewHolder.squareProgress.setProgress(0);
                viewHolder.videoProgress.setProgress(0);
            } else {
                viewHolder.squareProgress.setProgress(progress);
                viewHolder.videoProgress.setProgress(progress);
            }
            viewHolder.squareProgress.setVisibility(View.VISIBLE);
            viewHolder.videoProgress.setVisibility(View.VISIBLE);
        } else {
            viewHolder.squareProgress.setVisibility(View.GONE);
            viewHolder.videoProgress.setVisibility(View.GONE);
        }

        // Effectively final copies let the anonymous listeners capture this bind's message id and
        // file id.
        String finalUuid = msgId;
        // Listeners are reattached on every bind so a recycled view acts on its current message
        // instead of the previous one.
        viewHolder.tv_readstatus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //跳转到已读未读
                onReadStatusClick(finalUuid, uiMessage);
            }
        });


        // Both flags are looked up by file extension; lel_preview is hidden only when neither
        // preview nor edit applies.
        boolean isCanRead = RongContext.getInstance().isCanFilePre(fileType);  //可预览
        boolean isCanEdit = RongContext.getInstance().isCanFileEdit(fileType);

        viewHolder.tev_online_pre.setVisibility(isCanRead ? View.VISIBLE : View.GONE);
        viewHolder.tev_online_edit.setVisibility(isCanEdit ? View.VISIBLE : View.GONE);
        if (isCanRead || isCanEdit) {
            viewHolder.lel_preview.setVisibility(View.VISIBLE);
        } else {
            viewHolder.lel_preview.setVisibility(View.GONE);
        }
        viewHolder.tev_online_pre.setText(LanguageUtil.getText(context, "online_preview"));
        viewHolder.tev_online_edit.setText(LanguageUtil.getText(context, "online_edit"));


        String finalFileId = fileId;
        viewHolder.tev_online_pre.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the online preview for this file id within the message's conversation type
                // and target.
                MessageUtils.onlineFilePre(context, finalFileId, uiMessage.getConversationType(), uiMessage.getTargetId());
            }
        });

        viewHolder.tev_online_edit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MessageUtils.onlineFileEdit(context, finalFileId, uiMessage.getConversationType(), uiMessage.getTargetId(), true);
            }
        });

        //下载
        viewHolder.lel_download.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The download area and the video thumbnail both go through the same permission
                // checks in localFilePreClick.
                localFilePreClick(fileType, fileMsg, uiMessage);
            }
        });

        viewHolder.videoContent.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                localFilePreClick(fileType, fileMsg, uiMessage);
            }
        });

        // Returning true consumes the long press, so the normal click listener on the same view
        // does not also fire.
        viewHolder.lel_preview.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                messageLongClick(itemView, uiMessage.getTargetId(), uiMessage, fileMsg, fileMsg.getExtra(), fileMsg.getContent());
                return true;
            }
        });

        viewHolder.lel_download.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                messageLongClick(itemView, uiMessage.getTargetId(), uiMessage, fileMsg, fileMsg.getExtra(), fileMsg.getContent());
                return true;
            }
        });

        viewHolder.videoContent.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                messageLongClick(itemView, uiMessage.getTargetId(), uiMessage, fileMsg, fileMsg.getExtra(), fileMsg.getContent());
                return true;
            }
        });
        // The visible container for this message; the else branch above sets null for directions
        // other than SEND and RECEIVE.
        return v;
    }

    /**
     * Two checks come first: file receiving must be enabled and the extension must pass
     * getChatFileReceiveLimitType, or a "forbid_download_document" toast is shown. A previewable
     * type with the forbid-download-preview flag set also gets the toast. Anything else goes to
     * setMessageItemOnClick, with getFilepath passed as its uuid argument. Exceptions are logged
     * and the tap does nothing.
     */
    private void localFilePreClick(String fileType, FileMessage fileMsg, UIMessage uiMessage) {
        try {
            if (RongContext.getInstance().isChatFileReceive() && RongContext.getInstance().getChatFileReceiveLimitType(fileType)) {
                if (RongContext.getInstance().isCanFilePre(fileType)
                        && RongContext.getInstance().isForbid_download_preview()) {
                    ActivityUtil.DisplayShortToast(context, LanguageUtil.getText(context, "forbid_download_document"));
                } else {
                    setMessageItemOnClick(fileMsg.getExtra(), fileType, fileMsg.getContent(), fileMsg.getFilepath(), uiMessage);
                }
            } else {
                ActivityUtil.DisplayShortToast(context, LanguageUtil.getText(context, "forbid_download_document"));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 初始化文件视图
     */
    private void initFileView(String fileSize, String fileUrl, String fileType, TextView tv_doc_size, TextView doc_title, ImageView iv_doc_icon) {
        // NumberUtils.toLong gives 0 for a null or non-numeric size, which is then formatted for
        // display.
        tv_doc_size.setText(MessageUtils.formetFileSize(NumberUtils.toLong(fileSize)));
        doc_title.setText(fileUrl);
        // Maps the extension to a drawable resource id for the document icon.
        int id = ActivityUtil.getResoureID(fileType); //获取文件资源id
        iv_doc_icon.setImageResource(id);
    }

    /**
     * Parses "width,height" and scales it so the longer side is 150dp and the aspect ratio is
     * kept. A null string, a missing second value, a zero width (divide by zero) or a non-numeric
     * part throws, and the catch returns the default 70dp by 150dp size.
     */
    private int[] getThumbnailSize(String thumbnailSize) {
        int[] size = new int[2];
        try {
            String[] splits = thumbnailSize.split(",");
            BigDecimal defaultSize = new BigDecimal(ActivityUtil.dip2px(context, 150));
            BigDecimal heightBig = new BigDecimal(splits[1]);
            BigDecimal widthBig = new BigDecimal(splits[0]);
            // The ratio is height over width rounded to two decimals, for example "720,1280" gives
            // 1.78 and "1280,720" gives 0.56.
            BigDecimal ratio = heightBig.divide(widthBig, 2, BigDecimal.ROUND_HALF_UP);
            BigDecimal tmpHeight = defaultSize;
            BigDecimal tmpWidth = defaultSize;
            // Portrait keeps the height at the default and divides the width by the ratio; at 3x
            // density that is 450 / 1.78 = 252.81, truncated to 252 pixels wide. Landscape and
            // square keep the width and multiply the height, for example 450 * 0.56 = 252.
            if (heightBig.intValue() > widthBig.intValue()) {
                tmpHeight = defaultSize;
                tmpWidth = defaultSize.divide(ratio, 2, BigDecimal.ROUND_HALF_UP);
            } else {
                tmpHeight = defaultSize.multiply(ratio);
                tmpWidth = defaultSize;
            }
            int toWidth = tmpWidth.intValue();
            int toHeight = tmpHeight.intValue();
            // A zero height gives a ratio of 0 and so a zero height here, which also falls back to
            // the defaults.
            if (toWidth <= 0 || toHeight <= 0) {
                size[0] = DEFAULT_VIDEO_W;
                size[1] = DEFAULT_VIDEO_H;
            } else {
                size[0] = toWidth;
                size[1] = toHeight;
            }
        } catch (Exception e) {
            //异常
            size[0] = DEFAULT_VIDEO_W;
            size[1] = DEFAULT_VIDEO_H;
            e.printStackTrace();
        }

        return size;
    }

    /**
     * Sizes the image view from the thumbnail size, shows a local bitmap or a placeholder, then
     * loads the remote thumbnail when an id is present.
     */
    private void initVideoView(String thumbnailId, String thumbnailSize, long duration, ViewHolder viewHolder, Bitmap videoThumb) {
        //设置image view尺寸

        int[] s = getThumbnailSize(thumbnailSize);

        ViewGroup.LayoutParams vp = viewHolder.videoImg.getLayoutParams();
        if (s.length >= 2) {
            vp.width = s[0];
            vp.height = s[1];
        } else {
            vp.width = DEFAULT_VIDEO_W;
            vp.height = DEFAULT_VIDEO_H;
        }
        // The layout params are set back on the view so the new width and height take effect on
        // the next layout pass.
        viewHolder.videoImg.setLayoutParams(vp);


        // An image is always set before loading, so a recycled view does not keep the previous
        // row's picture while Glide fetches.
        if (videoThumb != null) {
            viewHolder.videoImg.setImageBitmap(videoThumb);
        } else {
            viewHolder.videoImg.setImageResource(R.drawable.video_holder);
        }


        if (StringUtil.isNotEmpty(thumbnailId)) {
            try {
                // A duration of 0 passes this check but getDurationDisplay returns an empty string
                // for it, so the label is visible but blank.
                if (duration >= 0) {
                    viewHolder.videoTime.setVisibility(View.VISIBLE);
                    viewHolder.videoTime.setText(getDurationDisplay(duration));
                } else {
                    viewHolder.videoTime.setVisibility(View.GONE);
                }

                // The thumbnail is fetched from the current service URL's media endpoint by its
                // media id.
                String url = RongContext.getInstance().getCurrentServiceUrl() + "/api/media/get?media_id=" + thumbnailId;

                // Glide replaces the placeholder once the image loads, and the request is tied to
                // the shared context.
                Glide.with(context)
                        .load(url)
                        .into(viewHolder.videoImg);
            } catch (Exception e) {
                // Any exception thrown while building or starting the request leaves the
                // placeholder in place.
                viewHolder.videoImg.setImageResource(R.drawable.video_holder);
            }
        }
    }

    /**
     * Formats seconds as mm:ss below one hour and hh:mm:ss from one hour up. For example 75 gives
     * "01:15" and 3725 gives "01:02:05" (1 hour, 125 % 60... that is 2 minutes, 5 seconds). Zero
     * or negative input gives an empty string.
     */
    public static String getDurationDisplay(long secondsParam) {
        if (secondsParam <= 0) {
            return "";
        }
        long second = secondsParam % 60;
        String s = pad(second);
        if (secondsParam < 3600) {
            long minutes = secondsParam / 60;
            String m = pad(minutes);
            return String.format("%s:%s", m, s);
        } else {
            long hours = secondsParam / 3600;
            String h = pad(hours);
            long minutes = (secondsParam % 3600) / 60;
            String m = pad(minutes);
            return String.format("%s:%s:%s", h, m, s);
        }
    }

    /**
     * Zero-pads values 0 to 9 to two digits; values of 10 or more are returned as they are, so 100
     * hours prints "100".
     */
    public static String pad(long dd) {
        if (dd >= 10) {
            return String.valueOf(dd);
        } else {
            return "0" + dd;
        }
    }

    /**
     * 展示时的文字
     */
    @Override
    public Spannable getContentSummary(FileMessage data) {
        // Conversation summary: the localized "file_tip" label in brackets followed by the file
        // name.
        return new SpannableString("[" + LanguageUtil.getText(RongContext.getInstance(), "file_tip") + "]" + data.getContent());
    }

    /**
     * 推送时的文字
     */
    @Override
    public Spannable getOfflineContentSummary(String... params) {
        // params[0] is appended after the label and params[1] is the sender id; the result looks
        // like "Name:[label]report.pdf", and null is returned when the sender is not in the
        // user-info cache.
        String objectName = params[0];
        String senderId = params[1];
        UserInfo rydUserInfo = RongUserInfoManager.getInstance().getUserInfo(senderId);
        if (rydUserInfo != null) {
            String name = rydUserInfo.getName();
            Spannable spannable = new SpannableString(name + ":[" + LanguageUtil.getText(RongContext.getInstance(), "file_tip") + "]" + objectName);
            return spannable;
        }
        return null;
    }

    @Override
    public Spannable getReplayContent(FileMessage data) {
        // Same text as getContentSummary.
        Spannable spannable = new SpannableString("[" + LanguageUtil.getText(RongContext.getInstance(), "file_tip") + "]" + data.getContent());
        return spannable;
    }

    @Override
    public void onItemClick(View view, int position, FileMessage content, UIMessage message) {

    }

    /**
     * Holds the views of both forms from one inflated layout; parent through squareProgress belong
     * to the document card and the video fields to the thumbnail container.
     */
    class ViewHolder {
        View parent, lel_preview, lel_download;
        TextView tev_online_pre, tev_online_edit;
        ImageView iv_doc_icon;
        TextView doc_title;
        TextView tv_doc_size;
        TextView tv_download_status;
        LinearLayout ll_doc_content;
        TextView tv_readstatus; //已读未读
        SquareProgress squareProgress;

        //融合
        RelativeLayout videoParent;
        FrameLayout videoContent;
        ImageView videoImg;
        SquareProgress videoProgress;
        TextView videoTime;
    }

    /**
     * Cached views of the reply layout, filled by replyView and read by bindReplyView.
     */
    class ReplyViewHolder {
        TextView tv_name;
        TextView tv_replycontent;
    }

    /**
     * 长按消息回调
     */
    @Override
    public void onItemLongClick(View itemView, int position, FileMessage fileMsg, UIMessage uiMessage) {
        // Uses the same menu logic as the long-press listeners that bindView attaches to the inner
        // views.
        messageLongClick(itemView, uiMessage.getTargetId(), uiMessage, fileMsg, fileMsg.getExtra(), fileMsg.getContent());

    }

    /**
     * 跳转已读未读详情
     *
     * @param msgId
     * @param uiMessage
     */
    public void onReadStatusClick(String msgId, UIMessage uiMessage) {
        // Only DISCUSSION conversations open the read-detail screen, passing the message id and
        // target; taps in other conversation types do nothing.
        if (uiMessage.getConversationType() == Conversation.ConversationType.DISCUSSION) {
            Intent intent = new Intent();
            try {
                intent.putExtra("Msg_Only_UUID", msgId);
                intent.putExtra("targetId", uiMessage.getTargetId());
                intent.setClass(context, MsgReadDetailActivity.class);
                context.startActivity(intent);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private void messageLongClick(final View itemView, String targetId, final UIMessage uiMessage,
                                  final FileMessage fileMsg, String extra, String fileUrl) {
        // A target id without the "private_" prefix shows the standard long-press menu, unless
        // multi-select mode or unite style suppresses it; a prefixed id is handed to
        // setMiliaoMessageLongClick.
        if (!targetId.startsWith("private_")) {
            try {
                // If the adapter lookup throws, the error is logged and the menu is still shown.
                if (RongContext.getInstance().getMessageListAdapter().isShowCheckbox()) {
                    return;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            if (uiMessage.isUniteStyle()) {
                return;
            }
            // The action list is fetched once when the menu opens, and the tapped index which is
            // used directly against this list.
            final List<MessageItemLongClickAction> messageItemLongClickActions = MessageItemLongClickActionManager.getInstance().getMessageItemLongClickActions(uiMessage);
            OptionsPopupDialog.newInstance(itemView.getContext()).setOptionsPopupDialogListener(new OptionsPopupDialog.OnOptionsItemClickedListener() {
                @Override
                public void onOptionsItemClicked(int which) {
                    messageItemLongClickActions.get(which).listener.onMessageItemLongClick(itemView.getContext(), itemView, uiMessage);
                }
            }).showNew(itemView, uiMessage);
        } else {
            setMiliaoMessageLongClick(uiMessage, fileMsg, extra);
        }
    }

    private void setMiliaoMessageLongClick(UIMessage uiMessage, FileMessage fileMsg, String extra) {

    }

    private void setMessageItemOnClick(String extra, String fileType, String fileUrl, String uuid, UIMessage message) {
        //展示复选框的时候 文件的点击事件
        boolean isShowCheckbox = false;
        try {
            // In multi-select mode a tap toggles the message's selection instead of opening the
            // file.
            isShowCheckbox = RongContext.getInstance().getMessageListAdapter().isShowCheckbox();
            if (isShowCheckbox) {
                // The model flag is flipped first, so it stays changed even if updating the
                // checkbox view throws.
                boolean newValue = !message.isChecked();
                message.setChecked(newValue);
                try {
                    message.checkBoxView.setChecked(newValue);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        //获取文件的消息唯一uuid值
        JSONObject jsonObject = null;
        // If the extra fails to parse, these ids stay null and are still passed to the download
        // URL and the intents below.
        String fileId = null, msgId = null, receiverids = null;
        try {
            jsonObject = new JSONObject(extra);
            //文件id
            fileId = ActivityUtil.getDataFromJson(jsonObject, "fileid");
            //消息id
            msgId = ActivityUtil.getDataFromJson(jsonObject, "msg_id");
            //如果是群聊获取receiverids
            receiverids = ActivityUtil.getDataFromJson(jsonObject, "receiverids");
        } catch (Exception e) {
            e.printStackTrace();
        }

        // The download URL is built from the file id and the conversation target.
        String fileUrl2 = ActivityUtil.initDownloadFileUrl(fileId, message.getTargetId());

        Intent intent = new Intent(context, FileDownLoadActivity.class);
        // CLEAR_TOP finishes any activities above an existing FileDownLoadActivity in the task, so
        // that instance receives the new file instead of a second copy being stacked.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

        if (WeaverApplication.config != null && WeaverApplication.config.openMessageOfficeFileByWPSPro) {
            intent.putExtra("openMessageOfficeFileByWPSPro", true);
        }

        // URLEncoder.encode with no charset uses the platform default encoding, so a file name
        // like "my file.pdf" is sent as "my+file.pdf".
        intent.putExtra("filename", URLEncoder.encode(fileUrl));
        intent.putExtra("url", fileUrl2);
        intent.putExtra("fileid", fileId);
        intent.putExtra("isFromMessageFile", true);

        // The viewer is chosen by extension. "pdf" is compared case-sensitively and adds a pdfname
        // extra. Video types build a fresh intent, so the flag and extras set above are not
        // carried over. Image types open the picture pager. All other types open the plain
        // download intent.
        if (fileType.equals("pdf")) {
            intent.putExtra("pdfname", fileUrl);
            intent.putExtra("isOnlyReadMode", false);
            context.startActivity(intent);
        } else if (fileType.equalsIgnoreCase("mp4") || fileType.equalsIgnoreCase("avi") || fileType.equalsIgnoreCase("3gp")) {
            intent = new Intent(context, VideoPlayerActivity.class);
            //视频链接
            intent.putExtra("url", fileUrl2);
            intent.putExtra("videoType", fileType);

            intent.putExtra("msg_id", msgId);

            intent.putExtra("video_name", fileUrl);
            // uuid carries getFilepath from localFilePreClick and is passed as the local video
            // path only when it is not empty.
            if (StringUtil.isNotEmpty(uuid)) {
                intent.putExtra("video_path", uuid);
            }
            context.startActivity(intent);
        } else if (fileType.equalsIgnoreCase("jpg") || fileType.equalsIgnoreCase("png") || fileType.equalsIgnoreCase("gif") || fileType.equalsIgnoreCase("jpeg")) {
            //图片显示用的是 发送的是图片的实体  所以这里需要转换一下
            ImageMessage file1 = new ImageMessage();
            file1.setLocalUri(Uri.parse(fileUrl2));

            try {
                JSONObject extraJson = new JSONObject();
                extraJson.put("msg_id", msgId);
                extraJson.put("imgUrl", fileId);
                extraJson.put("receiverids", receiverids);
                file1.setExtra(extraJson.toString());
            } catch (JSONException e) {
                e.printStackTrace();
            }

            Message message1 = new Message();
            message1.setContent(file1);
            message1.setConversationType(message.getConversationType());
            message1.setSentTime(message.getSentTime());
            message1.setTargetId(message.getTargetId() + "_");

            Intent intent1 = new Intent(context, PicturePagerActivity.class);
            intent1.putExtra("message", message1);
            intent1.putExtra("needSetThumUri", true);
            context.startActivity(intent1);
        } else {
            context.startActivity(intent);
        }

    }

    /**
     * Mutates the background so tinting does not affect other views sharing the drawable's state,
     * then applies the tint. API 16 and above use setBackground and older versions use
     * setBackgroundDrawable. A view without a background throws here, and the catch leaves it
     * unchanged.
     */
    private void setMessageViewBackground(View view, String color) {
        try {
            Drawable background = view.getBackground();
            Drawable mutateDrawable = background.mutate();
            if (Build.VERSION.SDK_INT >= 16) {
                view.setBackground(tintDrawable(mutateDrawable, ColorStateList.valueOf(Color.parseColor(color))));
            } else {
                view.setBackgroundDrawable(tintDrawable(mutateDrawable, ColorStateList.valueOf(Color.parseColor(color))));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns true only when the app config exists and its video_thumbnail flag is set.
     */
    private boolean isUseVideoThumbnail() {
        if (WeaverApplication.config != null && WeaverApplication.config.video_thumbnail) {
            return true;
        }
        return false;
    }

    /**
     * DrawableCompat.wrap makes tinting work on older API levels as well, and callers must use the
     * returned wrapped drawable instead of the original for the tint to show.
     */
    public static Drawable tintDrawable(Drawable drawable, ColorStateList colors) {
        final Drawable wrappedDrawable = DrawableCompat.wrap(drawable);
        DrawableCompat.setTintList(wrappedDrawable, colors);
        return wrappedDrawable;
    }
}
