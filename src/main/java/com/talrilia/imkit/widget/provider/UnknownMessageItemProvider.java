package com.talrilia.imkit.widget.provider;

import com.talrilia.imkit.RongContext;
import com.talrilia.imkit.model.ProviderTag;
import io.rong.imlib.model.UnknownMessage;
import weaver.fw.com.util.LanguageUtil;

/**
 * Shows a message of a type this program does not know, as a line saying so.
 */
@ProviderTag(messageContent = UnknownMessage.class, showPortrait = false, showProgress = false, showWarning = false, centerInHorizontal = true, showSummaryWithName = false)
public class UnknownMessageItemProvider extends GreyTextMessageProvider<UnknownMessage> {

    @Override
    protected String summaryOf(UnknownMessage data) {
        return LanguageUtil.getText(RongContext.getInstance(), "rc_message_unknown");
    }
}
