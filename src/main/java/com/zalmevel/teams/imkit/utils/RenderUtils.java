/*
 * Applies mention styling to a SpannableString. Each AtLink range gets either a click-handling
 * span or a plain foreground color span, with the color chosen per link by the LinkColorProvider.
 * Clicks are forwarded to the message content listener registered with TalriLia.
 */
package com.zalmevel.teams.imkit.utils;

import android.content.Context;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.View;

import com.zalmevel.teams.domain.AtLink;
import com.zalmevel.teams.imkit.TalriLia;
import com.zalmevel.teams.imkit.listener.MessageContentListener;
import com.zalmevel.teams.imkit.provider.LinkColorProvider;

import java.util.List;

public class RenderUtils {

    /**
     * The start and end of every AtLink must lie within ss, or setSpan throws. Overlapping links
     * each receive their own span.
     */
    public static void renderReadableAtLink(Context context, SpannableString ss,
                                            List<AtLink> atLinkList, LinkColorProvider linkColor) {
        if (atLinkList == null || atLinkList.isEmpty())
            return;

        for (AtLink atLink : atLinkList) {
            // Targets of type "1" are clickable, others are only colored
            if ("1".equals(atLink.atTarget.type)) {
                ss.setSpan(new ClickableSpan() {
                    @Override
                    public void onClick(View view) {
                        // The listener is looked up on each click rather than captured, so one
                        // registered after rendering still receives the click. With none
                        // registered, the click does nothing.
                        MessageContentListener listener = TalriLia.getMessageContentListener();
                        if (listener != null) {
                            listener.onAtTargetClick(context, atLink.atTarget);
                        }
                    }

                    @Override
                    public void updateDrawState(TextPaint ds) {
                        // linkColor must be set before calling super, because the base
                        // ClickableSpan applies ds.linkColor as the text color.
                        ds.linkColor = linkColor.getLinkColor(atLink);
                        super.updateDrawState(ds);
                    }
                }, atLink.start, atLink.end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            } else {
                ss.setSpan(new ForegroundColorSpan(linkColor.getLinkColor(atLink)),
                        atLink.start, atLink.end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }
    }
}
