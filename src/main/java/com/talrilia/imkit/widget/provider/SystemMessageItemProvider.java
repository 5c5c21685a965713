package com.talrilia.imkit.widget.provider;

import com.talrilia.imkit.model.ProviderTag;
import com.talrilia.message.OfflineMessage;

/**
 * Shows a system message (one kept while the user was offline, "FW:OfflineMsg") as a line of grey
 * text in the middle of the list.
 */
@ProviderTag(messageContent = OfflineMessage.class, showPortrait = false, showProgress = false, showWarning = false, centerInHorizontal = true, showSummaryWithName = false)
public class SystemMessageItemProvider extends GreyTextMessageProvider<OfflineMessage> {

    @Override
    protected String summaryOf(OfflineMessage data) {
        return data.getContent();
    }
}
