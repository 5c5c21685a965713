package com.talrilia.imkit.widget.provider;

import com.talrilia.imkit.model.ProviderTag;
import com.talrilia.message.BiDaNotificationMessage;

/**
 * Shows a notice about a "BiDa" (must-reach) message as a line of grey text.
 */
@ProviderTag(messageContent = BiDaNotificationMessage.class, showPortrait = false, showProgress = false, showWarning = false, centerInHorizontal = true, showSummaryWithName = false)
public class BiDaNotificationMsgItemProvider extends GreyTextMessageProvider<BiDaNotificationMessage> {

    @Override
    protected String summaryOf(BiDaNotificationMessage data) {
        return data.getContent();
    }
}
