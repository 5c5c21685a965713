/*
 * Renders chat messages whose content is a CustomShareMessage, a shared item described by a JSON
 * "extra" string. newView and replyView inflate layouts and store a holder as the view's tag, and
 * bindView and bindReplyView read that tag back, so each bind must receive a view made by its
 * matching factory. bindView parses the extra to choose a type header (custom name, icon and color
 * first, then a built-in sharetype), an optional description and image, and read-status handling.
 * The same type rules feed the text summaries used for replies, conversation lists and offline
 * notices. The shared context field, set in newView or onReplyContentClick, is used by binding,
 * summaries and click handling.
 */
package com.talrilia.imkit.widget;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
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

import com.zalmevel.platform.util.ActivityUtil;
import com.zalmevel.platform.util.FuncUtil;
import com.zalmevel.platform.util.GlideUtil;
import com.zalmevel.platform.util.StringUtil;
import com.talrilia.imkit.RongContext;
import com.talrilia.imkit.activity.MsgReadDetailActivity;
import com.talrilia.imkit.model.ProviderTag;
import com.talrilia.imkit.model.UIMessage;
import com.talrilia.imkit.userInfoCache.RongUserInfoManager;
import com.talrilia.imkit.utils.ReplyMessageUtil;
import com.talrilia.imkit.widget.provider.IContainerItemProvider;
import com.talrilia.message.CustomShareMessage;

import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;
import io.rong.imlib.model.UserInfo;

import java.util.List;

import org.json.JSONObject;

import weaver.fw.com.WeaverApplication;
import weaver.fw.com.librarydemo.MessageUtils;
import weaver.fw.com.util.DrawableTintUtil;
import weaver.fw.com.util.LanguageUtil;
import weaver.fw.com.util.PictureUrlUtil;
import weaver.fw.com.weaverlibrary.R;

/**
 * The annotation names CustomShareMessage as the content class this provider is registered for.
 */
@ProviderTag(messageContent = CustomShareMessage.class)
public class CustomShareMsgProvider extends IContainerItemProvider.MessageProvider<CustomShareMessage> {

    /**
     * Assigned in newView and onReplyContentClick and then used for localized text, image loading,
     * Toasts and starting activities. It holds whichever context was assigned last and is null
     * until one of those two methods has run.
     */
    private Context context;

    @Override
    public View replyView(Context context, ViewGroup group) {
        // Inflating with a null root means the layout's root layout_* attributes are not applied
        // until the caller attaches the view.
        View view = LayoutInflater.from(context).inflate(R.layout.custom_reply_layout, null);
        // The holder is kept as the view's tag so bindReplyView can reach the two text views
        // without looking them up again.
        ReplyViewHolder holder = new ReplyViewHolder();
        holder.tv_name = (TextView) view.findViewById(R.id.tv_name);
        holder.tv_replycontent = (TextView) view.findViewById(R.id.tv_replycontent);
        view.setTag(holder);
        return view;
    }

    @Override
    public void bindReplyView(View view, CustomShareMessage message, Message msg, String msgUUID, Message.MessageDirection msgDirection, UIMessage uiMessage) {
        // The tag must be the ReplyViewHolder set in replyView; any other view fails the cast.
        ReplyViewHolder holder = (ReplyViewHolder) view.getTag();
        // The sender's display name comes from the user-info cache, keyed by the sender id of the
        // raw message.
        UserInfo userInfo = RongUserInfoManager.getInstance().getUserInfo(msg.getSenderUserId());
        if (userInfo != null) {
            // Without cached user info, tv_name is cleared so a recycled view shows no stale name.
            holder.tv_name.setText(userInfo.getName() + ":");
        } else {
            holder.tv_name.setText("");
        }

        // The reply preview uses the same text as the conversation summary, for example
        // "[label]title" when the extra names a type.
        holder.tv_replycontent.setText(getContentSummary(message));

        // Text colors are delegated and depend on the message direction and msgUUID.
        ReplyMessageUtil.setReplyTextViewColor(msgDirection, msgUUID, holder.tv_name, holder.tv_replycontent);
    }

    @Override
    public void onReplyContentClick(View view, CustomShareMessage message, Message msg) {
        // Storing the view's context first matters because the click path shows Toasts with it and
        // casts it to Activity.
        context = view.getContext();
        // UIMessage.obtain wraps the raw message so the normal item-click path can run; position 0
        // is passed because a reply preview has no list position.
        onItemClick(view, 0, message, UIMessage.obtain(msg));
    }

    @Override
    public View newView(Context context, ViewGroup group) {
        this.context = context;
        View view = LayoutInflater.from(context).inflate(R.layout.custom_flow_msg_layout, null);
        // The holder is stored both in the field and as the tag; bindView reads the tag, so the
        // field only reflects the most recently created view.
        holder = new ViewHolder();
        holder.parent = view.findViewById(R.id.rl_parent);
        holder.lel_content = (LinearLayout) view.findViewById(R.id.lel_content);
        holder.tv_readstatus = (TextView) view.findViewById(R.id.tv_readstatus);
        holder.tv_msg_type = (TextView) view.findViewById(R.id.tv_msg_type);
        holder.message = (TextView) view.findViewById(R.id.custom_flow_msg);
        holder.rl_read_detail = (RelativeLayout) view.findViewById(R.id.rl_read_detail);
        holder.tv_detail_msg = (TextView) view.findViewById(R.id.tv_detail_msg);
        holder.ll_task_content = (LinearLayout) view.findViewById(R.id.ll_task_content);
        holder.task_title = (TextView) view.findViewById(R.id.task_title);
        holder.task_time = (TextView) view.findViewById(R.id.task_time);
        holder.task_create = (TextView) view.findViewById(R.id.task_create);
        holder.line = (ImageView) view.findViewById(R.id.line);
        holder.lel_type_root = view.findViewById(R.id.lel_type_root);
        holder.img_show = (ImageView) view.findViewById(R.id.img_show);
        holder.tev_msg_desc = (TextView) view.findViewById(R.id.tev_msg_desc);
        holder.img_vote = (ImageView) view.findViewById(R.id.img_vote);
        view.setTag(holder);
        return view;
    }

    /**
     * Last holder created by newView; bindView declares its own local holder taken from the view's
     * tag instead.
     */
    private ViewHolder holder;

    /**
     * View references looked up once in newView and reused on every bind of the same recycled
     * view.
     */
    class ViewHolder {

        View parent;
        View lel_type_root;
        LinearLayout lel_content;
        TextView message;

        TextView tv_detail_msg;
        TextView tv_readstatus;
        TextView tv_msg_type;
        LinearLayout ll_task_content;
        TextView task_title;
        TextView task_time;
        TextView task_create;
        ImageView line;
        RelativeLayout rl_read_detail;
        ImageView img_show;
        ImageView img_vote;
        TextView  tev_msg_desc;
    }

    @Override
    public View bindView(View v, int i, CustomShareMessage content, final UIMessage message) {
        final ViewHolder holder = (ViewHolder) v.getTag();
        View parent;
        try {
            // Walks four levels up from the item view to reach an outer row whose visibility is
            // changed later. If any level is null or not a View, the exception is caught and
            // parent stays null, and every later visibility call on parent is skipped.
            parent = (View) v.getParent().getParent().getParent().getParent();
        } catch (Exception e) {
            e.printStackTrace();
            parent = null;
        }


        // The extra is expected to be a JSON object. If it is null or not valid JSON, the
        // constructor throws, json stays null and every field keeps its default; if a later read
        // throws, fields read before it keep their values.
        String extra = content.getExtra();
        JSONObject json = null;
        String msg_id = null;
        String sharetype = null;
        String sharetypename = null;
        String sharetypeicon = null;
        String sharetypebgcolor = null; //tip顶部类型背景色
        String showImage = "";
        String desc = null; // 描述
        int show_sender = 1;    //默认展示发送人
        try {
            json = new JSONObject(extra);
            msg_id = ActivityUtil.getDataFromJson(json, "msg_id");
            sharetype = ActivityUtil.getDataFromJson(json, "sharetype");
            sharetypename = ActivityUtil.getDataFromJson(json, "sharetypename");
            // show_sender is only overwritten when the key exists, so an extra without it keeps
            // the direction-based bubble.
            if(json.has("show_sender")) show_sender = ActivityUtil.getIntegerDataFromJson(json, "show_sender");
            sharetypeicon = ActivityUtil.getDataFromJson(json, "sharetypeicon");
            sharetypebgcolor = ActivityUtil.getDataFromJson(json, "sharetypebgcolor");
            desc =  ActivityUtil.getDataFromJson(json, "desc");
            // optString yields "" when the key is absent, so showImage is never null here.
            showImage = json.optString("showimage","");
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Without parsed JSON only a plain text bubble is drawn: a left or right background by
        // direction, or a centered one when show_sender is not 1, and the header and read status
        // are left untouched.
        if(json==null){ //json==null只展示文字
            if(show_sender == 1){
                if (message.getMessageDirection() == Message.MessageDirection.SEND) {
                    //居右的阴影背景
                    holder.parent.setBackgroundResource(R.drawable.common_right);
                } else {
                    //居左的阴影背景
                    holder.parent.setBackgroundResource(R.drawable.common_left);
                }
            }else{
                holder.parent.setBackgroundResource(R.drawable.bg_center_type);
            }
            holder.message.setText(content.toString());
            return null;
        }

        // A non-empty "btntxt" replaces the localized "check_detail" label of the detail row.
        String offset_txt = json.optString("btntxt", "");
        if(holder.tv_detail_msg != null){
            if(!TextUtils.isEmpty(offset_txt)){
                holder.tv_detail_msg.setText(offset_txt);
            }else{
                holder.tv_detail_msg.setText(LanguageUtil.getText(context,"check_detail"));
            }
        }
        final String targetId = message.getTargetId();
        // The description is hidden when empty so a recycled view does not keep an earlier
        // message's text.
        if(!TextUtils.isEmpty(desc)){
            holder.tev_msg_desc.setVisibility(View.VISIBLE);
            holder.tev_msg_desc.setText(desc);
        }else{
            holder.tev_msg_desc.setVisibility(View.GONE);
        }

        // A "showimage" value starting with "http" (https included) is loaded as is; any other
        // value is resolved against the current service URL before loading.
        if(!TextUtils.isEmpty(showImage)){
            holder.img_vote.setVisibility(View.VISIBLE);
            String iconUrl = showImage;
            if(!showImage.startsWith("http"))iconUrl = PictureUrlUtil.initShowIconUrl(showImage, RongContext.getInstance()
                    .getCurrentServiceUrl());
            GlideUtil.getInstance().load(context, holder.img_vote, iconUrl, -1);
        }else{
            holder.img_vote.setVisibility(View.GONE);
        }

        //如果有自定义消息类型，直接使用
        if (StringUtil.isNotEmpty(sharetypename) || TextUtils.isEmpty(sharetype)) {
            holder.message.setVisibility(View.VISIBLE);
            holder.ll_task_content.setVisibility(View.GONE);
            holder.line.setVisibility(View.VISIBLE);
            holder.rl_read_detail.setVisibility(View.VISIBLE);
            holder.tv_msg_type.setText(sharetypename);
            holder.message.setText(content.getContent());
            holder.tv_msg_type.setPadding(0, 0, 0, 0);
        } else {
            // Every branch sets the visibility of message, task block, line and detail row
            // explicitly, because a recycled view may carry the layout of a different type.
            if (!TextUtils.isEmpty(sharetype) && sharetype.equals("doc")) {
                holder.message.setVisibility(View.VISIBLE);
                holder.ll_task_content.setVisibility(View.GONE);
                holder.line.setVisibility(View.VISIBLE);
                holder.rl_read_detail.setVisibility(View.VISIBLE);
                holder.tv_msg_type.setText(LanguageUtil.getText(context, "document"));
                holder.message.setText(content.getContent());
                holder.tv_msg_type.setPadding(0, 0, 0, 0);
            } else if (!TextUtils.isEmpty(sharetype) && sharetype.equals("workflow")) {
                holder.message.setVisibility(View.VISIBLE);
                holder.ll_task_content.setVisibility(View.GONE);
                holder.line.setVisibility(View.VISIBLE);
                holder.rl_read_detail.setVisibility(View.VISIBLE);
                holder.tv_msg_type.setText(LanguageUtil.getText(context, "flow"));
                holder.message.setText(content.getContent());
                holder.tv_msg_type.setPadding(0, 0, 0, 0);
            } else if (!TextUtils.isEmpty(sharetype) && sharetype.equals("task")) {

                // Tasks replace the single text line with a block of title, creation time taken
                // from the message's sent time, and creator name resolved from the sender id.
                holder.message.setVisibility(View.GONE);
                holder.ll_task_content.setVisibility(View.VISIBLE);
                holder.line.setVisibility(View.GONE);
                holder.rl_read_detail.setVisibility(View.GONE);

                String tmp = message.getSenderUserId();

                holder.tv_msg_type.setText(LanguageUtil.getText(context, "msg_task"));
                holder.task_title.setText("任务标题：" + content.getContent());
                holder.task_time.setText(LanguageUtil.getText(context, "creation_time") + "：" + MessageUtils.getformatData("" + message.getSentTime()) + "");
                holder.task_create.setText(LanguageUtil.getText(context, "creator") + "：" + "" + ActivityUtil.getUserNameByRYID(tmp));
                holder.tv_msg_type.setPadding(0, 0, 0, 0);
            } else if (!TextUtils.isEmpty(sharetype) && sharetype.equals("pdoc") || !TextUtils.isEmpty(sharetype) && sharetype.equals("folder")) {
                holder.message.setVisibility(View.VISIBLE);
                holder.ll_task_content.setVisibility(View.GONE);
                holder.line.setVisibility(View.VISIBLE);
                holder.rl_read_detail.setVisibility(View.VISIBLE);
                if (sharetype.equals("pdoc")) {
                    holder.tv_msg_type.setText(LanguageUtil.getText(context, "cloud_file"));
                } else {
                    holder.tv_msg_type.setText(LanguageUtil.getText(context, "cloud_floder"));
                }
                holder.tv_msg_type.setPadding(0, 0, 0, 0);
                holder.message.setText(content.getContent());
            } else if (!TextUtils.isEmpty(sharetype) && sharetype.equals("crm")) {
                holder.message.setVisibility(View.VISIBLE);
                holder.ll_task_content.setVisibility(View.GONE);
                holder.line.setVisibility(View.VISIBLE);
                holder.rl_read_detail.setVisibility(View.VISIBLE);
                holder.tv_msg_type.setText(LanguageUtil.getText(context, "customer_card"));
                // Only crm gets a left padding of 10; the other branches reset padding to 0 so a
                // recycled crm view does not keep it.
                holder.tv_msg_type.setPadding(10, 0, 0, 0);
                holder.message.setText(content.getContent());
            } else if (!TextUtils.isEmpty(sharetype) && sharetype.equals("workplan")) {
                holder.message.setVisibility(View.VISIBLE);
                holder.ll_task_content.setVisibility(View.GONE);
                holder.line.setVisibility(View.VISIBLE);
                holder.rl_read_detail.setVisibility(View.VISIBLE);
                holder.tv_msg_type.setText(LanguageUtil.getText(context, "schedule"));
                holder.message.setText(content.getContent());
                holder.tv_msg_type.setPadding(0, 0, 0, 0);
            } else if (!TextUtils.isEmpty(sharetype) && sharetype.equals("meeting")) {
                holder.message.setVisibility(View.VISIBLE);
                holder.ll_task_content.setVisibility(View.GONE);
                holder.line.setVisibility(View.VISIBLE);
                holder.rl_read_detail.setVisibility(View.VISIBLE);
                holder.tv_msg_type.setText(LanguageUtil.getText(context, "meeting"));
                holder.message.setText(content.getContent());
                holder.tv_msg_type.setPadding(0, 0, 0, 0);
            } else {
                // Any other sharetype, "voting" included, gets the generic share label here.
                holder.message.setVisibility(View.VISIBLE);
                holder.ll_task_content.setVisibility(View.GONE);
                holder.line.setVisibility(View.VISIBLE);
                holder.rl_read_detail.setVisibility(View.VISIBLE);
                holder.tv_msg_type.setText(LanguageUtil.getText(context, "doc_share_text"));
                holder.message.setText(content.getContent());
                holder.tv_msg_type.setPadding(0, 0, 0, 0);
            }
        }
        // A final copy is needed so the read-status click listener below can capture the message
        // id.
        final String finalUUID = msg_id;
        // The stored current user id defaults to "" when the preference is missing, so the
        // comparisons below then fail to match any real id.
        String currentUserId = RongContext.getInstance().sharedPreferences.getString("current_msg_userId", "");

        // For sent messages the header uses the same rule as the label: custom header when a type
        // name exists or sharetype is empty, otherwise the built-in one for sharetype.
        if (message.getMessageDirection() == Message.MessageDirection.SEND) {
            holder.tv_readstatus.setVisibility(View.VISIBLE);
            if(StringUtil.isNotEmpty(sharetypename)||TextUtils.isEmpty(sharetype)) {
                setTopNewTypeBg(holder.lel_type_root, holder.tv_msg_type, holder.img_show, sharetypename, sharetypeicon, sharetypebgcolor,sharetype);
            }else{
                setTopTypeBg(holder.lel_type_root, holder.img_show, sharetype);
            }
            if (parent != null) parent.setVisibility(View.VISIBLE);
            // When the conversation target equals the stored current user id (ignoring case), no
            // read status is shown.
            if (targetId.equalsIgnoreCase(currentUserId)) {
                holder.tv_readstatus.setVisibility(View.GONE);
            } else {
                // Read status is only shown once the message is SENT and not in unite style; the
                // text itself is filled in by MessageUtils from the message id and extra.
                if (message.getSentStatus() == Message.SentStatus.SENT) {
                    if (!message.isUniteStyle()) {
                        holder.tv_readstatus.setVisibility(View.VISIBLE);
                        MessageUtils.setSendMsgReadStatus(context, holder.tv_readstatus, msg_id, message, extra, content);
                    } else {
                        holder.tv_readstatus.setVisibility(View.GONE);
                    }
                } else{
                    holder.tv_readstatus.setVisibility(View.GONE);
                }
            }
        } else {
            // For received messages the custom header is used only when a type name exists, so an
            // empty sharetype falls through to setTopTypeBg and its default icon and color.
            if (message.getMessageDirection() == Message.MessageDirection.RECEIVE) {
                holder.tv_readstatus.setVisibility(View.GONE);
                if (parent != null) parent.setVisibility(View.GONE);
                // A received message is shown if it came from someone other than the stored
                // current user or uses unite style; otherwise its row is hidden and binding stops
                // with null.
                if (!message.getSenderUserId().equals(currentUserId) || message.isUniteStyle()) {
                    if (parent != null) parent.setVisibility(View.VISIBLE);
                    if(StringUtil.isNotEmpty(sharetypename) ) {
                        setTopNewTypeBg(holder.lel_type_root, holder.tv_msg_type, holder.img_show, sharetypename, sharetypeicon, sharetypebgcolor,sharetype);
                    }else {
                        setTopTypeBg(holder.lel_type_root, holder.img_show, sharetype);
                    }
                    // Receipt checking runs only for messages not in unite style.
                    if (!message.isUniteStyle())
                        MessageUtils.checkReciveMsgReadStatus(msg_id, message, content);
                } else {
                    if (parent != null) parent.setVisibility(View.GONE);
                    return null;
                }
            }
        }
        /**
         * 对多人会话增加点击执行方法，查询现在共有多少人查看
         */
        holder.tv_readstatus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onReadStatusClick(finalUUID, message);
            }
        });
        return holder.parent;
    }

    /**
     * 设置消息顶部类型背景
     * @param lel_type_root
     * @param img_show
     * @param sharetype
     */
    private void setTopNewTypeBg(View lel_type_root, TextView tv_sharetypename, ImageView img_show, String sharetypename,String sharetypeicon,String sharetypebgcolor,String sharetype) {
        // sharetypebgcolor must be a color Color.parseColor accepts, such as "#RRGGBB" or
        // "#AARRGGBB". Anything else is treated as if no custom color were given.
        boolean needTint = true;
        // needTint records whether a custom color was applied; when it ends false the last line
        // restores the sharetype's default background. Example: "#12" makes parseColor throw
        // IllegalArgumentException, so the tint is cleared and the default color is used.
        if(!TextUtils.isEmpty(sharetypebgcolor)){
            try {
                DrawableTintUtil.tintListDrawable(ColorStateList.valueOf(Color.parseColor(sharetypebgcolor)),lel_type_root);
            } catch (IllegalArgumentException e) {
                DrawableTintUtil.unTintListDrawable(lel_type_root);
                needTint = false;
            }
        }else{
            DrawableTintUtil.unTintListDrawable(lel_type_root);
            needTint = false;
        }
        // This hides the header when no name is given, but when needTint is false the final
        // setTopTypeBg call runs afterwards and makes the header visible again.
        if (!TextUtils.isEmpty(sharetypename)) {
            lel_type_root.setVisibility(View.VISIBLE);
            tv_sharetypename.setText(sharetypename);
        } else{
            lel_type_root.setVisibility(View.GONE);
        }

        // The icon URL is built from sharetypeicon and the server address. If it comes back empty,
        // setTopTypeBg is called with a null header so only the built-in icon for sharetype is
        // set; wf_share is the image passed to the loader alongside the URL.
        String iconUrl = PictureUrlUtil.initShowIconUrl(sharetypeicon, WeaverApplication.application.getServerAddress());
        if (!TextUtils.isEmpty(iconUrl)) {
            GlideUtil.getInstance().load(context, img_show, iconUrl, R.drawable.wf_share);
        } else {
            setTopTypeBg(null, img_show, sharetype);
        }
        // The icon is shown in every case, either loaded from the URL or taken from the built-in
        // table.
        img_show.setVisibility(View.VISIBLE);

        // Passing a null ImageView here resets only the background, so an icon already loaded from
        // the URL is not replaced.
        if (!needTint) setTopTypeBg(lel_type_root, null, sharetype);
    }


    /**
     * 设置消息顶部类型背景
     * @param lel_type_root
     * @param img_show
     * @param sharetype
     */
    private void setTopTypeBg(View lel_type_root,ImageView img_show,String sharetype){
        // Maps sharetype to a built-in icon and header color; unknown types and null fall to
        // share_default with the same blue as pdoc and folder. Either view may be null, letting
        // callers update just the icon or just the background.
        int drawResId  = R.drawable.doc_share;
        String drawBgColor = "#F14A2D";

        if ("doc".equals(sharetype)){
            drawResId = R.drawable.doc_share;
            drawBgColor = "#F14A2D";
        } else if ("workflow".equals(sharetype)){
            drawResId = R.drawable.wf_share;
            drawBgColor = "#007ADE";
        } else if ("task".equals(sharetype)){
            drawResId = R.drawable.task_share;
            drawBgColor = "#007ADE";
        } else if ("pdoc".equals(sharetype) || "folder".equals(sharetype)){
            drawResId = R.drawable.cloud_file;
            drawBgColor = "#ff3696F4";
        } else if ("crm".equals(sharetype)){
            drawResId = R.drawable.crm_share;
            drawBgColor = "#96358A";
        } else if ("workplan".equals(sharetype)){
            drawResId = R.drawable.workplan;
            drawBgColor = "#6D3CF7";
        } else if ("meeting".equals(sharetype)){
            drawResId = R.drawable.meeting;
            drawBgColor = "#F14A2D";
        } else if ("voting".equals(sharetype)){
            drawResId = R.drawable.vote_share;
            drawBgColor = "#007ADE";
        } else {
            drawResId = R.drawable.share_default;
            drawBgColor =  "#ff3696F4";
        }
        if (img_show != null) {
            img_show.setVisibility(View.VISIBLE);
            img_show.setImageResource(drawResId);
        }
        if (lel_type_root != null) {
            // Any previous tint is cleared before the background is set, so a custom color from an
            // earlier bind cannot cover the default color.
            DrawableTintUtil.unTintListDrawable(lel_type_root);
            lel_type_root.setVisibility(View.VISIBLE);
            // setColor runs on the resulting background, so bg_custom_share_top must inflate to a
            // GradientDrawable or the cast fails.
            lel_type_root.setBackgroundResource(R.drawable.bg_custom_share_top);
            ((GradientDrawable)lel_type_root.getBackground()).setColor(Color.parseColor(drawBgColor));
        }
    }

    // 秘聊消息的长按不做处理
    private void setMiliaoMessageLongClick(String content,CustomShareMessage shareMessage, UIMessage uiMessage) {
    }

    /**
     * Opens the shared item when the bubble is clicked. An extra with "isEncrpty" equal to "1"
     * whose message is still sending or failed only shows a Toast. Otherwise the parsed JSON, the
     * service URL, the direction tag ("shareMy" for received, "myShare" for sent), target id and
     * sender go to FuncUtil.opemH5Msg. Any exception, including a context that is not an Activity,
     * is caught and printed.
     */
    private void setOnMessageClickListener(CustomShareMessage content, UIMessage message, String realFileId) {
        try {
            Intent intent = new Intent();
            String extra = content.getExtra();
            JSONObject object = null;
            String shareid = null;
            String msgid = null;
            String sharetype = null;
            String isEncpty = null; //是否加密消息
            // On a parse failure object and isEncpty stay null, so the encrypted check does not
            // apply and a null JSON object is passed on.
            try {
                String jsonStr = extra;
                object = new JSONObject(jsonStr);
                shareid = ActivityUtil.getDataFromJson(object, "shareid");
                msgid = content.getContent();
                sharetype = ActivityUtil.getDataFromJson(object, "sharetype");
                isEncpty = ActivityUtil.getDataFromJson(object, "isEncrpty");
            } catch (Exception e) {
                e.printStackTrace();
            }
            //对加密消息进行预处理
            if("1".equals(isEncpty) && (message.getSentStatus() == Message.SentStatus.FAILED||message.getSentStatus() == Message.SentStatus.SENDING)){
                if(message.getSentStatus() == Message.SentStatus.FAILED){
                    Toast.makeText(context, context.getString(R.string.send_err_unopen), Toast.LENGTH_SHORT).show();
                }else if(message.getSentStatus() == Message.SentStatus.SENDING) {
                    Toast.makeText(context, context.getString(R.string.send_ing_unopen), Toast.LENGTH_SHORT).show();
                }
                return;
            }
            String from = "";
            if (message.getMessageDirection() == Message.MessageDirection.RECEIVE) { //接收到的消息
                from = "shareMy";
            } else { //发出去的消息
                from = "myShare";
            }
            String sender = message.getSenderUserId();
            FuncUtil.opemH5Msg(realFileId, (Activity) context, RongContext.getInstance().getCurrentServiceUrl(), object, from, message.getTargetId(), sender, "");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Long press: targets starting with "private_" go to setMiliaoMessageLongClick, whose body is
     * empty, so nothing happens for them; other targets get an options popup built from the
     * actions registered for this message.
     */
    private void setOnMessageLongClickListener(final View view, final String content, CustomShareMessage shareMessage, final UIMessage uiMessage) {
        String targetId = uiMessage.getTargetId();
        if (targetId.startsWith("private_")) {
            setMiliaoMessageLongClick(content, shareMessage, uiMessage);
        } else {
            final List<MessageItemLongClickAction> messageItemLongClickActions =
                    MessageItemLongClickActionManager.getInstance().getMessageItemLongClickActions(uiMessage);
            OptionsPopupDialog.newInstance(view.getContext()).setOptionsPopupDialogListener(new OptionsPopupDialog.OnOptionsItemClickedListener() {
                @Override
                public void onOptionsItemClicked(int which) {
                    // The index of the chosen option selects from the action list fetched before
                    // the popup opened, so the popup's items must follow the same order as that
                    // list.
                    messageItemLongClickActions.get(which).listener.onMessageItemLongClick(view.getContext(), view, uiMessage);
                }
            }).showNew(view, uiMessage);
        }
    }


    /**
     * Builds "[label]content" text for conversation lists and replies. A null message gives only
     * the generic share label, and an empty extra or invalid JSON gives only the content.
     */
    @Override
    public Spannable getContentSummary(CustomShareMessage content) {
        if (content == null)
            return new SpannableString("[" + LanguageUtil.getText(context, "doc_share_text") + "]");
        String extra = content.getExtra();
        if(StringUtil.isNotEmpty(extra)){
            String content2 = content.getContent();
            try {
                JSONObject jsonObject = new JSONObject(extra);
                String sharetypename = ActivityUtil.getDataFromJson(jsonObject, "sharetypename");
                // A custom type name wins over sharetype, mirroring bindView.
                if(StringUtil.isNotEmpty(sharetypename) ){
                    return new SpannableString("["+sharetypename+"]" + content2);
                } else {
                    String sharetype = ActivityUtil.getDataFromJson(jsonObject, "sharetype");
                    if(StringUtil.isNotEmpty(sharetype) ){
                        StringBuilder contentText = new StringBuilder();
                        contentText.append("[");
                        // Labels differ slightly from bindView: crm uses "customer" instead of
                        // "customer_card", and voting has its own label here. Example: sharetype
                        // "crm" with content "Acme" gives "[customer]Acme" with the localized
                        // word.
                        if ("doc".equals(sharetype)){
                            contentText.append(LanguageUtil.getText(context, "document"));
                        } else if ("workflow".equals(sharetype)){
                            contentText.append(LanguageUtil.getText(context, "flow"));
                        } else if ("task".equals(sharetype)){
                            contentText.append(LanguageUtil.getText(context, "msg_task"));
                        } else if ("pdoc".equals(sharetype) || "folder".equals(sharetype)){
                            contentText.append(LanguageUtil.getText(context, "cloud_file"));
                        } else if ("crm".equals(sharetype)){
                            contentText.append(LanguageUtil.getText(context, "customer"));
                        } else if ("workplan".equals(sharetype)){
                            contentText.append(LanguageUtil.getText(context, "schedule"));
                        } else if ("meeting".equals(sharetype)){
                            contentText.append(LanguageUtil.getText(context, "meeting"));
                        } else if ("voting".equals(sharetype)){
                            contentText.append(LanguageUtil.getText(context, "tou_piao"));
                        } else {
                            // An unrecognized sharetype drops the bracket and returns the content
                            // alone.
                            return new SpannableString(content2);
                        }
                        return new SpannableString(contentText.append("]" + content2));
                    } else
                    return new SpannableString(content2);
                }
            } catch (Exception e){
                e.printStackTrace();
                return new SpannableString(content.getContent());
            }

        } else {
            return new SpannableString(content.getContent());
        }
    }

    /**
     * Arguments by position: [0] content, [1] sender user id, [2] custom type name, [3] sharetype;
     * at least two are required. It returns null when the sender is not in the user cache.
     * Example: ("Q3 report","u1","","doc") with cached name "Ann" gives "Ann:[document]Q3 report".
     */
    @Override
    public Spannable getOfflineContentSummary(String... content) {
        String sender = "";
        UserInfo userInfo = RongUserInfoManager.getInstance().getUserInfo(content[1]);
        if (userInfo == null) {
            return null;
        }
        sender = userInfo.getName();
        String extra = null;//拓展字段
        String sharetypename = null; //自定义类型名
        String sharetype = null;//默认类型名


        String content2 = content[0];
        if (content.length > 2) {
            extra = content[2];
            // The third argument is used directly as the custom type name and, when non-empty,
            // wins over sharetype.
            sharetypename = extra;
            if (StringUtil.isNotEmpty(sharetypename)) {
                if (StringUtil.isNotEmpty(sender))
                    return new SpannableString(sender + ":[" + sharetypename + "]" + content2);
                else
                    return new SpannableString("[" + sharetypename + "]" + content2);
            }
        }
        StringBuilder contentText = new StringBuilder();
        // A sharetype is only read when four or more arguments are passed; with fewer, only the
        // content is returned.
        if (content.length >= 4) {
            sharetype = content[3];

            if (StringUtil.isNotEmpty(sharetype)) {
                contentText.append("[");
                if ("doc".equals(sharetype)){
                    contentText.append(LanguageUtil.getText(context, "document"));
                } else if ("workflow".equals(sharetype)){
                    contentText.append(LanguageUtil.getText(context, "flow"));
                } else if ("task".equals(sharetype)){
                    contentText.append(LanguageUtil.getText(context, "msg_task"));
                } else if ("pdoc".equals(sharetype) || "folder".equals(sharetype)){
                    contentText.append(LanguageUtil.getText(context, "cloud_file"));
                } else if ("crm".equals(sharetype)){
                    contentText.append(LanguageUtil.getText(context, "customer"));
                } else if ("workplan".equals(sharetype)){
                    contentText.append(LanguageUtil.getText(context, "schedule"));
                } else if ("meeting".equals(sharetype)){
                    contentText.append(LanguageUtil.getText(context, "meeting"));
                } else if ("voting".equals(sharetype)){
                    contentText.append(LanguageUtil.getText(context, "tou_piao"));
                } else {
                    // Unknown sharetypes return the content without the sender prefix or a
                    // bracket.
                    return new SpannableString(content2);
                }
                if (StringUtil.isNotEmpty(sender))
                    return new SpannableString(sender + ":" + contentText.append("]" + content2));
                else
                    return new SpannableString(contentText.append("]" + content2));

            } else
                return new SpannableString(content2);

        } else {
            return new SpannableString(content2);
        }

    }

    @Override
    public Spannable getReplayContent(CustomShareMessage content) {
        // Reply text is the same as the conversation summary.
        return getContentSummary(content);
    }

    @Override
    public void onItemClick(View view, int position, CustomShareMessage content, UIMessage data) {
        // The message content is passed on as the file id of the shared item.
        String realFileId = content.getContent();
        setOnMessageClickListener(content, data, realFileId);
    }

    @Override
    public void onItemLongClick(View view, int position, CustomShareMessage content, UIMessage data) {
        // The raw extra string is what the long-press handler receives as its content argument.
        String extra = content.getExtra();
        setOnMessageLongClickListener(view, extra, content, data);
    }

    /**
     * Only discussion conversations open MsgReadDetailActivity, passing the message id as
     * "Msg_Only_UUID" and the target id; clicks in other conversation types do nothing, and
     * failures to start the activity are caught and printed.
     */
    public void onReadStatusClick(final String msgId, final UIMessage message) {
        final Conversation.ConversationType type = message.getConversationType();
        if (type == Conversation.ConversationType.DISCUSSION) {
            Intent intent = new Intent();
            try {
                intent.putExtra("Msg_Only_UUID", msgId);
                intent.putExtra("targetId", message.getTargetId());
                intent.setClass(context, MsgReadDetailActivity.class);
                context.startActivity(intent);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Holds the sender-name and content views of a reply preview built by replyView.
     */
    class ReplyViewHolder {
        TextView tv_name, tv_replycontent;
    }

}
