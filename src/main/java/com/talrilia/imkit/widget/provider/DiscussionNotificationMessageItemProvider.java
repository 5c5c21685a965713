package com.talrilia.imkit.widget.provider;

import com.talrilia.imkit.RongContext;
import com.talrilia.imkit.model.ProviderTag;
import com.talrilia.imkit.userInfoCache.RongUserInfoManager;
import com.talrilia.message.DiscussionNotificationMessage;

import weaver.fw.com.util.LanguageUtil;

/**
 * Shows a notice of a change to a discussion (who did it, by name where known, what changed) as a line of grey text.
 */
@ProviderTag(messageContent = DiscussionNotificationMessage.class, showPortrait = false, showProgress = false, showWarning = false, centerInHorizontal = true, showSummaryWithName = false)
public class DiscussionNotificationMessageItemProvider extends GreyTextMessageProvider<DiscussionNotificationMessage> {

    @Override
    protected String summaryOf(DiscussionNotificationMessage data) {
        String who = nameOf(data.getOperator());
        String extension = data.getExtension() == null ? "" : data.getExtension();
        // the text of each type that MessageService stores, with the extension as it carries it
        // (ids of users, a name, or "true"/"false"); other types show the extension as it is
        String key;
        switch (data.getType()) {
            case 1: key = "kit_ntf_added"; extension = namesOf(extension); break;
            case 2: key = "kit_ntf_removed"; extension = namesOf(extension); break;
            case 3: key = "kit_ntf_renamed"; break;
            case 4: key = "kit_ntf_left"; break;
            case 6: key = "kit_ntf_owner"; extension = namesOf(extension); break;
            case 7: key = "kit_ntf_picture"; break;
            case 8: key = "kit_ntf_managers_added"; extension = namesOf(extension); break;
            case 9: key = "kit_ntf_managers_removed"; extension = namesOf(extension); break;
            case 12: key = "true".equals(extension) ? "kit_ntf_read_status_off" : "kit_ntf_read_status_on"; break;
            case 13: key = "true".equals(extension) ? "kit_ntf_all_muted" : "kit_ntf_all_unmuted"; break;
            default: return (who == null ? "" : who + " ") + extension;
        }
        return String.format(LanguageUtil.getText(RongContext.getInstance(), key), who == null ? "" : who, extension);
    }

    private static String nameOf(String userId) {
        io.rong.imlib.model.UserInfo user = RongUserInfoManager.getInstance().getUserInfo(userId);
        return user != null && user.getName() != null ? user.getName() : userId;
    }

    /** The names of the users whose ids the extension lists, split by ",". */
    private static String namesOf(String ids) {
        StringBuilder names = new StringBuilder();
        for (String id : ids.split(",")) {
            names.append(names.length() == 0 ? "" : ", ").append(nameOf(id));
        }
        return names.toString();
    }
}
