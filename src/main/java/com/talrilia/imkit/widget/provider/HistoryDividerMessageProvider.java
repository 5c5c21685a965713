package com.talrilia.imkit.widget.provider;

import com.talrilia.imkit.model.ProviderTag;
import com.talrilia.message.HistoryDividerMessage;

/**
 * Shows the line that parts the earlier messages from the new ones.
 */
@ProviderTag(messageContent = HistoryDividerMessage.class, showPortrait = false, showProgress = false, showWarning = false, centerInHorizontal = true, showSummaryWithName = false)
public class HistoryDividerMessageProvider extends GreyTextMessageProvider<HistoryDividerMessage> {

    @Override
    protected String summaryOf(HistoryDividerMessage data) {
        return data.getContent();
    }
}
