package com.talrilia.imkit.widget.provider;

import com.talrilia.imkit.model.ProviderTag;
import com.talrilia.imkit.userInfoCache.RongUserInfoManager;
import com.talrilia.message.DiscussionNotificationMessage;

/**
 * Shows a notice of a change to a discussion (who did it, by name where known, what changed) as a line of grey text.
 */
@ProviderTag(messageContent = DiscussionNotificationMessage.class, showPortrait = false, showProgress = false, showWarning = false, centerInHorizontal = true, showSummaryWithName = false)
public class DiscussionNotificationMessageItemProvider extends GreyTextMessageProvider<DiscussionNotificationMessage> {

    @Override
    protected String summaryOf(DiscussionNotificationMessage data) {
        io.rong.imlib.model.UserInfo operator = RongUserInfoManager.getInstance().getUserInfo(data.getOperator());
        String who = operator != null && operator.getName() != null ? operator.getName() : data.getOperator();
        return (who == null ? "" : who + " ") + (data.getExtension() == null ? "" : data.getExtension());
    }
}
