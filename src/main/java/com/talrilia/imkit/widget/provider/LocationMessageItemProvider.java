/*
 * Renders a location message in the picture-row layout of its base class. setPicture loads the
 * message's image URI into the row's AsyncImageView. getContentSummary builds the caption shown
 * under the picture, which the base class also returns as the reply text.
 */
package com.talrilia.imkit.widget.provider;

import android.text.Spannable;
import android.text.SpannableString;

import com.talrilia.imkit.RongContext;
import com.talrilia.imkit.model.ProviderTag;
import com.talrilia.imkit.widget.AsyncImageView;
import com.talrilia.message.LocationMessage;

import weaver.fw.com.util.LanguageUtil;

/**
 * Shows a location message: the map picture and the place.
 */
@ProviderTag(messageContent = LocationMessage.class)
public class LocationMessageItemProvider extends PictureMessageItemProvider<LocationMessage> {

    @Override
    protected void setPicture(AsyncImageView image, LocationMessage content) {
        // A null URI is passed on as a null string instead of throwing from toString().
        image.setAvatar(content.getImgUri() == null ? null : content.getImgUri().toString(), 0);
    }

    @Override
    public Spannable getContentSummary(LocationMessage data) {
        if (data == null) {
            return new SpannableString("");
        }
        // The localized location label comes first, then the POI text; a null POI adds nothing.
        String summary = LanguageUtil.getText(RongContext.getInstance(), "rc_message_content_location") + (data.getPoi() == null ? "" : data.getPoi());
        return new SpannableString(summary == null ? "" : summary);
    }
}
