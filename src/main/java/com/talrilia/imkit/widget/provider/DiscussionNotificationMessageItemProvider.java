package com.talrilia.imkit.widget.provider;

import com.talrilia.imkit.model.ProviderTag;
import com.talrilia.message.DiscussionNotificationMessage;

/**
 * Shows a notice of a change to a discussion (who did it, what changed) as a line of grey text.
 */
@ProviderTag(messageContent = DiscussionNotificationMessage.class, showPortrait = false, showProgress = false, showWarning = false, centerInHorizontal = true, showSummaryWithName = false)
public class DiscussionNotificationMessageItemProvider extends GreyTextMessageProvider<DiscussionNotificationMessage> {

    @Override
    protected String summaryOf(DiscussionNotificationMessage data) {
        return (data.getOperator() == null ? "" : data.getOperator() + " ") + (data.getExtension() == null ? "" : data.getExtension());
    }
}
