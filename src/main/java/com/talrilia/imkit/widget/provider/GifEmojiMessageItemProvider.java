/*
 * Shows an animated emoji message by having Glide load its content into the picture view as a GIF.
 * Every non-null message gets the same localized summary, whatever its content.
 */
package com.talrilia.imkit.widget.provider;

import android.text.Spannable;
import android.text.SpannableString;

import com.bumptech.glide.Glide;
import com.talrilia.imkit.RongContext;
import com.talrilia.imkit.model.ProviderTag;
import com.talrilia.imkit.widget.AsyncImageView;
import com.talrilia.message.GifEmojiMessage;

import weaver.fw.com.util.LanguageUtil;

/**
 * Shows an animated emoji message: the animation.
 */
@ProviderTag(messageContent = GifEmojiMessage.class)
public class GifEmojiMessageItemProvider extends PictureMessageItemProvider<GifEmojiMessage> {

    @Override
    protected void setPicture(AsyncImageView image, GifEmojiMessage content) {
        // With null content no load starts, so the view keeps whatever it already held.
        if (content.getContent() != null) {
            Glide.with(image.getContext()).asGif().load(content.getContent()).into(image);
        }
    }

    @Override
    public Spannable getContentSummary(GifEmojiMessage data) {
        if (data == null) {
            return new SpannableString("");
        }
        // The summary is looked up under a fixed key; a missing entry gives an empty summary, not
        // null.
        String summary = LanguageUtil.getText(RongContext.getInstance(), "rc_message_content_emoji");
        return new SpannableString(summary == null ? "" : summary);
    }
}
