package com.talrilia.imkit.widget;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.talrilia.imkit.userInfoCache.RongUserInfoManager;

import io.rong.imlib.model.Discussion;
import io.rong.imlib.model.UserInfo;

/**
 * The box that asks before a collected item is sent to a chat: the chat (portrait, name, group
 * and encryption marks), a preview of the item (its text, picture or animation, which may be
 * tapped to open it) and the send and cancel buttons. Use as
 * {@code new CollectMutilDialog(context).builder()}.
 */
public class CollectMutilDialog {
    /** Told when the preview is tapped. */
    public interface setContentClickListener {
        void click();
    }

    private final Context context;
    private Dialog dialog;
    private AsyncImageView chatIcon;
    private TextView chatTitle;
    private TextView groupTypeIcon;
    private ImageView encrptyIcon;
    private TextView title;
    private TextView txtShow;
    private AsyncImageView imageShow;
    private LinearLayout preview;
    private Button posBtn;
    private Button negBtn;
    private setContentClickListener listener;
    private boolean contentClickEnable;

    public CollectMutilDialog(Context context) {
        this.context = context;
    }

    private int dp(int value) {
        return DialogBox.dp(context, value);
    }

    public CollectMutilDialog builder() {
        LinearLayout root = DialogBox.box(context, 280);

        title = new TextView(context);
        title.setTextColor(Color.BLACK);
        title.setTextSize(17);
        title.setVisibility(View.GONE);
        root.addView(title);

        LinearLayout chat = new LinearLayout(context);
        chat.setGravity(Gravity.CENTER_VERTICAL);
        chatIcon = new AsyncImageView(context);
        chatIcon.setCircle(true);
        chat.addView(chatIcon, new LinearLayout.LayoutParams(dp(36), dp(36)));
        chatTitle = new TextView(context);
        chatTitle.setTextColor(Color.BLACK);
        chatTitle.setPadding(dp(8), 0, dp(4), 0);
        chatTitle.setSingleLine(true);
        chat.addView(chatTitle);
        groupTypeIcon = new TextView(context);
        groupTypeIcon.setVisibility(View.GONE);
        chat.addView(groupTypeIcon);
        encrptyIcon = new ImageView(context);
        encrptyIcon.setImageResource(android.R.drawable.ic_lock_lock);
        encrptyIcon.setVisibility(View.GONE);
        chat.addView(encrptyIcon, new LinearLayout.LayoutParams(dp(16), dp(16)));
        root.addView(chat);

        preview = new LinearLayout(context);
        preview.setOrientation(LinearLayout.VERTICAL);
        preview.setBackgroundColor(Color.parseColor("#F5F5F5"));
        preview.setPadding(dp(8), dp(8), dp(8), dp(8));
        txtShow = new TextView(context);
        txtShow.setTextColor(Color.DKGRAY);
        txtShow.setMaxLines(3);
        txtShow.setEllipsize(TextUtils.TruncateAt.END);
        txtShow.setVisibility(View.GONE);
        preview.addView(txtShow);
        imageShow = new AsyncImageView(context);
        imageShow.setVisibility(View.GONE);
        preview.addView(imageShow, new LinearLayout.LayoutParams(dp(120), dp(120)));
        preview.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (contentClickEnable && listener != null) listener.click();
            }
        });
        LinearLayout.LayoutParams previewParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        previewParams.topMargin = dp(12);
        root.addView(preview, previewParams);

        LinearLayout buttons = new LinearLayout(context);
        buttons.setGravity(Gravity.END);
        negBtn = DialogBox.button(context);
        negBtn.setText(android.R.string.cancel);
        negBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        buttons.addView(negBtn);
        posBtn = DialogBox.button(context);
        posBtn.setTextColor(Color.parseColor("#4997d9"));
        posBtn.setVisibility(View.GONE);
        buttons.addView(posBtn);
        root.addView(buttons);

        dialog = DialogBox.dialog(context, root);
        return this;
    }

    public CollectMutilDialog setTitle(String text) {
        title.setText(text);
        title.setVisibility(TextUtils.isEmpty(text) ? View.GONE : View.VISIBLE);
        return this;
    }

    public CollectMutilDialog setCancelable(boolean cancel) {
        dialog.setCancelable(cancel);
        return this;
    }

    public void setContentClickEnable() {
        contentClickEnable = true;
    }

    public void setListener(setContentClickListener listener) {
        this.listener = listener;
    }

    public void setChatTitle(String text) {
        chatTitle.setText(text);
    }

    /** The portrait of the chat with targetId: the user's, or the group's when it has one. */
    public void setDialogIcon(String targetId) {
        UserInfo user = RongUserInfoManager.getInstance().getUserInfo(targetId);
        if (user != null && user.getPortraitUri() != null) {
            chatIcon.setAvatar(user.getPortraitUri());
            return;
        }
        android.net.Uri icon = RongUserInfoManager.getInstance().getDiscussionIconUri(targetId);
        if (icon != null) chatIcon.setAvatar(icon);
    }

    /** Shows the kind of the group with targetId when it is not a plain group. */
    public void setGroupTypeIcon(String targetId) {
        Discussion discussion = RongUserInfoManager.getInstance().getDiscussionInfo(targetId);
        if (discussion != null && !"0".equals(discussion.getGroupType()) && !TextUtils.isEmpty(discussion.getGroupType())) {
            groupTypeIcon.setText(discussion.getGroupType());
            groupTypeIcon.setVisibility(View.VISIBLE);
        } else {
            groupTypeIcon.setVisibility(View.GONE);
        }
    }

    public void setEncrptyIconShow(int visibility) {
        encrptyIcon.setVisibility(visibility);
    }

    public void setTxtShow(String text) {
        txtShow.setText(text);
        txtShow.setVisibility(View.VISIBLE);
        imageShow.setVisibility(View.GONE);
    }

    public void setImageShowCorner(String url) {
        imageShow.setCornerRadius(dp(6));
        imageShow.setAvatar(url, 0);
        imageShow.setVisibility(View.VISIBLE);
        txtShow.setVisibility(View.GONE);
    }

    public void setGifShow(String url) {
        imageShow.setVisibility(View.VISIBLE);
        txtShow.setVisibility(View.GONE);
        try {
            Glide.with(context).asGif().load(url).into(imageShow);
        } catch (IllegalArgumentException e) {
            imageShow.setVisibility(View.GONE);
        }
    }

    public CollectMutilDialog setPositiveButton(String text, View.OnClickListener listener) {
        DialogBox.bind(dialog, posBtn, text, listener);
        return this;
    }

    public CollectMutilDialog setNegativeButton(String text, View.OnClickListener listener) {
        DialogBox.bind(dialog, negBtn, text, listener);
        return this;
    }

    public void show() {
        dialog.show();
    }

    public void dismiss() {
        if (dialog != null) dialog.dismiss();
    }
}
