/*
 * Checks how a conversation row's list summary is built from its latest message through the
 * registered templates. With the templates registered and user ann cached as "Ann", a UniteMessage
 * gives "Ann: " followed by the provider's "[Chat record]Q3 plan". An
 * InformationNotificationMessage from the same sender shows only its own text. Both registration
 * and caching happen before any UIConversation.obtain call.
 */
package com.talrilia.imkit.model;

import static org.junit.Assert.assertEquals;

import com.talrilia.imkit.RongContext;
import com.talrilia.imkit.userInfoCache.RongUserInfoManager;
import com.talrilia.imkit.widget.provider.InfoNotificationMsgItemProvider;
import com.talrilia.imkit.widget.provider.UniteMessageItemProvider;
import com.talrilia.message.InformationNotificationMessage;
import com.talrilia.message.UniteMessage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.UserInfo;

@RunWith(RobolectricTestRunner.class)
public class UIConversationTest {

    @Test
    public void theListSummaryComesFromTheProviderAndNamesTheSenderOnlyWhereItsTagSaysSo() {
        RongContext.init(RuntimeEnvironment.getApplication());
        RongContext.getInstance().registerMessageTemplate(new InfoNotificationMsgItemProvider());
        RongContext.getInstance().registerMessageTemplate(new UniteMessageItemProvider());
        // Maps sender id ann to display name Ann, which is where the "Ann: " prefix in the first
        // expected summary comes from.
        RongUserInfoManager.getInstance().putUserInfoInCache(new UserInfo("ann", "Ann", null));

        Conversation group = Conversation.obtain(Conversation.ConversationType.DISCUSSION, "g1", "Team");
        // The sender id is set on the conversation, not on the message, and both summaries below
        // are built for this same sender.
        group.setSenderUserId("ann");
        UniteMessage unite = new UniteMessage();
        unite.setContent("Q3 plan");
        group.setLatestMessage(unite);
        UIConversation row = UIConversation.obtain(group, false);
        assertEquals("Ann: [Chat record]Q3 plan", row.buildConversationContent(row).toString());

        InformationNotificationMessage notice = InformationNotificationMessage.obtain("Ann withdrew a message");
        group.setLatestMessage(notice);
        // A new row is obtained from the updated conversation rather than rebuilding the summary
        // on the earlier row.
        row = UIConversation.obtain(group, false);
        assertEquals("Ann withdrew a message", row.buildConversationContent(row).toString());
    }
}
