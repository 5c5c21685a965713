package com.talrilia.imkit.widget.provider;

import android.content.Context;
import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableString;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.talrilia.imkit.RongContext;
import com.talrilia.imkit.model.ProviderTag;
import com.talrilia.imkit.model.UIMessage;
import com.talrilia.imkit.widget.AsyncImageView;
import com.talrilia.message.GifEmojiMessage;

import weaver.fw.com.util.LanguageUtil;

/**
 * Shows an animated emoji message: the animation.
 */
@ProviderTag(messageContent = GifEmojiMessage.class)
public class GifEmojiMessageItemProvider extends IContainerItemProvider.MessageProvider<GifEmojiMessage> {

    @Override
    public View newView(Context context, ViewGroup group) {
        LinearLayout row = new LinearLayout(context);
        row.setOrientation(LinearLayout.VERTICAL);
        AsyncImageView image = new AsyncImageView(context);
        int size = (int) (120 * context.getResources().getDisplayMetrics().density);
        row.addView(image, new LinearLayout.LayoutParams(size, size));
        TextView text = new TextView(context);
        text.setTextColor(Color.BLACK);
        row.addView(text);
        return row;
    }

    @Override
    public View bindView(View v, int position, GifEmojiMessage content, UIMessage message) {
        LinearLayout row = (LinearLayout) v;
        AsyncImageView image = (AsyncImageView) row.getChildAt(0);
        if (content.getContent() != null) {
            Glide.with(v.getContext()).asGif().load(content.getContent()).into(image);
        }
        ((TextView) row.getChildAt(1)).setText(getContentSummary(content));
        return v;
    }

    @Override
    public Spannable getContentSummary(GifEmojiMessage data) {
        if (data == null) {
            return new SpannableString("");
        }
        String summary = LanguageUtil.getText(RongContext.getInstance(), "rc_message_content_emoji");
        return new SpannableString(summary == null ? "" : summary);
    }

    @Override
    public Spannable getReplayContent(GifEmojiMessage data) {
        return getContentSummary(data);
    }

    /** The summary of a message of this type that came while offline: its text (s[0]). */
    @Override
    public Spannable getOfflineContentSummary(String... s) {
        return new SpannableString(s != null && s.length > 0 && s[0] != null ? s[0] : "");
    }

    @Override
    public void onItemClick(View view, int position, GifEmojiMessage content, UIMessage message) {
    }

    @Override
    public void onItemLongClick(View view, int position, GifEmojiMessage content, UIMessage message) {
    }
}
