/*
 * Renders link-card chat messages whose content carries a JSON extra with title, url, description
 * and imageurl keys. newView inflates the card layout once and caches its views in a ViewHolder
 * set as the view's tag, which bindView reads back to fill the text and image and to pick a left
 * or right bubble by message direction. A tap parses the same extra again and opens its url
 * through an intent action, and a long press offers a one-item delete dialog. The summary and
 * reply methods return a fixed bracketed label, and the offline summary puts the sender's cached
 * name before a text looked up under collect_link.
 */
package com.talrilia.imkit.widget.provider;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.text.Spannable;
import android.text.SpannableString;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.zalmevel.platform.util.ActivityUtil;
import com.zalmevel.platform.util.StringUtil;
import com.talrilia.imkit.RongIM;
import com.talrilia.imkit.model.ProviderTag;
import com.talrilia.imkit.model.UIMessage;
import com.talrilia.imkit.userInfoCache.RongUserInfoManager;
import com.talrilia.imkit.widget.ArraysDialogFragment;
import com.talrilia.imkit.widget.AsyncImageView;
import com.talrilia.message.LinkMessage;

import io.rong.imlib.model.Message;
import io.rong.imlib.model.UserInfo;

import org.json.JSONObject;

import weaver.fw.com.WeaverApplication;
import weaver.fw.com.librarydemo.MessageUtils;
import weaver.fw.com.util.LanguageUtil;
import weaver.fw.com.weaverlibrary.R;

/**
 * The tag ties this provider to LinkMessage content, so every callback below receives a
 * LinkMessage.
 */
@ProviderTag(messageContent = LinkMessage.class)
public class LinkMessageItemProvider extends IContainerItemProvider.MessageProvider<LinkMessage> {

    @Override
    public View newView(Context context, ViewGroup group) {
        // Inflating with a null root means the layout's own root layout params are not applied
        // from a parent here.
        View view = LayoutInflater.from(context).inflate(R.layout.rc_item_rich_content_message, null);
        ViewHolder holder = new ViewHolder();
        holder.title = ((TextView) view.findViewById(R.id.rc_title));
        holder.content = ((TextView) view.findViewById(R.id.rc_content));
        holder.img = ((AsyncImageView) view.findViewById(R.id.rc_img));
        holder.mLayout = view.findViewById(R.id.rc_layout);
        view.setTag(holder);
        return view;
    }

    @Override
    public void onItemClick(View view, int position, LinkMessage content, UIMessage message) {
        // A null or malformed extra makes the JSONObject constructor throw, and the catch below
        // swallows it, so the tap silently does nothing.
        String info =content.getExtra();

        try {
            JSONObject extra = new JSONObject(info);
            String url = ActivityUtil.getDataFromJson(extra, "url");
            // The activity is resolved only by this action string, so if nothing handles it,
            // startActivity throws and the failure is only printed.
            Intent intent = new Intent("io.rong.imkit.intent.action.webview");
            intent.putExtra("url",url);
            view.getContext().startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onItemLongClick(View view, int position, LinkMessage content, final UIMessage uiMessage) {
        // The sender comes from the message itself first and falls back to the user cache by
        // sender id, and either may give null.
        UserInfo userInfo = null;

        if (uiMessage.getUserInfo() == null){
            userInfo = RongUserInfoManager.getInstance().getUserInfo(uiMessage.getSenderUserId());
        }else{
            userInfo = uiMessage.getUserInfo();
        }
        // A null name is passed on as the dialog title when no user info is found.
        String name = null;
        if (userInfo == null){
            name = null;
        }else{
            name = userInfo.getName();
        }
        Context context = view.getContext();
        ArraysDialogFragment
                .newInstance(
                        name,
                        new String[]{context.getResources().getString(R.string.rc_dialog_item_message_delete)})
                .setArraysDialogItemListener(new ArraysDialogFragment.OnArraysDialogItemListener() {
                    @Override
                    public void OnArraysDialogItemClick(DialogInterface dialog, int which) {
                        if (which == 0){
                            // Deletion needs a non-empty key from MessageUtils; for a message
                            // without one, choosing delete does nothing.
                            String msgKey = MessageUtils.getMessageUdid(uiMessage.getContent());
                            if (StringUtil.isNotEmpty(msgKey)) {
                                // The local delete and the "delmsg" conversation operation both
                                // use the same target id and key, so both sides refer to one
                                // message.
                                RongIM.getInstance().deleteMessages(uiMessage.getTargetId(), new String[]{msgKey}, null);
                                MessageUtils.sendConversationOperation(uiMessage.getTargetId(),"delmsg",msgKey);
                            }
                        }
                    }
                })
                .show(((FragmentActivity) context).getSupportFragmentManager());
    }

    @Override
    public View bindView(View v, int position, LinkMessage content, UIMessage message) {
        // The holder was attached in newView, so this view must have come from newView and not
        // from elsewhere.
        ViewHolder holder = (ViewHolder) v.getTag();
        String info;
        String title = null;
        String url = null;
        String description = null;
        String imageurl = null;
        // All four fields start as null and stay null if parsing fails, so a broken extra yields
        // an empty card rather than an exception.
        try {
            info = content.getExtra();
            JSONObject extra = new JSONObject(info);
            title = ActivityUtil.getDataFromJson(extra,"title");
            url = ActivityUtil.getDataFromJson(extra,"url");
            description = ActivityUtil.getDataFromJson(extra,"description");
            imageurl = ActivityUtil.getDataFromJson(extra,"imageurl");
        } catch (Exception e) {
            e.printStackTrace();
        }
        holder.title.setText(title);
        holder.content.setText(description);
        // share_link_img is passed along with the image url, which may be null.
        holder.img.setAvatar(imageurl, R.drawable.share_link_img);
        // Only SEND gets the right-hand bubble, and every other direction falls to the left
        // background.
        if(message.getMessageDirection()== Message.MessageDirection.SEND){
            holder.mLayout.setBackgroundResource(R.drawable.common_right);
        }else{
            holder.mLayout.setBackgroundResource(R.drawable.common_left);
        }
        return v;
    }

    @Override
    public Spannable getContentSummary(LinkMessage data) {
        return new SpannableString("[链接]");
    }


    @Override
    public Spannable getReplayContent(LinkMessage data) {
        return new SpannableString("[链接]");
    }


    @Override
    public Spannable getOfflineContentSummary(String... args) {
        // Callers must pass at least two arguments, with the sender id second; fewer throws an
        // index exception.
        UserInfo userInfo = RongUserInfoManager.getInstance().getUserInfo(args[1]);
        Spannable text = null;
        // With no cached user the method returns null, not an empty summary.
        if(userInfo!=null){
            text = new SpannableString(userInfo.getName() + ":[" + LanguageUtil.getText(WeaverApplication.application,"collect_link") + "]");
        }
        return text;
    }

    /**
     * Holds the four views found once in newView so that bindView can reuse them without repeated
     * lookups.
     */
    class ViewHolder {
        TextView title;
        TextView content;
        AsyncImageView img;
        RelativeLayout mLayout;
    }
}
