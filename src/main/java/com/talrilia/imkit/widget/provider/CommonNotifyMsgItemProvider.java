package com.talrilia.imkit.widget.provider;

import com.talrilia.imkit.model.ProviderTag;
import com.talrilia.message.CommonNotifyMsg;

/**
 * Shows a notice message as a line of grey text in the middle of the list.
 */
@ProviderTag(messageContent = CommonNotifyMsg.class, showPortrait = false, showProgress = false, showWarning = false, centerInHorizontal = true, showSummaryWithName = false)
public class CommonNotifyMsgItemProvider extends GreyTextMessageProvider<CommonNotifyMsg> {

    @Override
    protected String summaryOf(CommonNotifyMsg data) {
        return data.getContent();
    }
}
