package com.talrilia.imkit.widget.provider;

import com.talrilia.imkit.model.ProviderTag;
import com.talrilia.message.InformationNotificationMessage;

/**
 * Shows an information notice (such as a withdrawn message) as a line of grey text in the middle of the list.
 */
@ProviderTag(messageContent = InformationNotificationMessage.class, showPortrait = false, showProgress = false, showWarning = false, centerInHorizontal = true, showSummaryWithName = false)
public class InfoNotificationMsgItemProvider extends GreyTextMessageProvider<InformationNotificationMessage> {

    @Override
    protected String summaryOf(InformationNotificationMessage data) {
        return data.getMessage();
    }
}
