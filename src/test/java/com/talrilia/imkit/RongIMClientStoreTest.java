/*
 * Runs the IM kit and client together under Robolectric with no message server. Before each test,
 * setUp initialises the kit context, then the client, then connects. Sends are stored locally and
 * reported failed through the callback once the main looper is idled. A received message raises
 * the kit's unread counter until its conversation is marked read. Text drafts are kept per
 * conversation. The kit's event bus calls onEventMainThread on registered subscribers only for the
 * event type that method takes.
 */
package com.talrilia.imkit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.os.Looper;

import com.talrilia.imkit.model.ConversationTypeFilter;
import com.talrilia.imkit.model.Event;
import com.talrilia.imkit.model.UIConversation;
import com.talrilia.imkit.notification.MessageCounter;
import com.talrilia.message.TextMessage;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;

import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class RongIMClientStoreTest {
    /**
     * Collects what the bus hands to Subscriber. JUnit makes a new test instance for each test
     * method, so the list starts empty every time.
     */
    private final List<Object> seen = new ArrayList<>();

    /** A subscriber of the kit's event bus, as the screens are. */
    public class Subscriber {
        /**
         * The bus finds this handler by its name and parameter type, so only
         * MessageSentStatusEvent posts land here.
         */
        public void onEventMainThread(Event.MessageSentStatusEvent event) {
            seen.add(event);
        }
    }

    @Before
    public void setUp() {
        RongContext.init(RuntimeEnvironment.getApplication());
        RongIMClient.init(RuntimeEnvironment.getApplication(), "test");
        RongIMClient.connect("me", null);
    }

    @Test
    public void aMessageSentWithoutTheMessageServerIsStoredAndReportedFailed() {
        final Integer[] failedId = new Integer[1];
        Message message = RongIMClient.getInstance().sendMessage(Conversation.ConversationType.PRIVATE, "bob", TextMessage.obtain("hi"), null, null,
                new RongIMClient.SendMessageCallback() {
                    @Override
                    public void onSuccess(Integer messageId) {
                    }

                    @Override
                    public void onError(Integer messageId, RongIMClient.ErrorCode errorCode) {
                        failedId[0] = messageId;
                    }
                });
        // The callback arrives through the main looper, so idling it is what makes onError run
        // before the assertions.
        shadowOf(Looper.getMainLooper()).idle();

        // onError receives the same id as the returned message, which ties the failure to the
        // stored row.
        assertEquals(Integer.valueOf(message.getMessageId()), failedId[0]);
        List<Message> stored = RongIMClient.getInstance().getLatestMessages(Conversation.ConversationType.PRIVATE, "bob", 10);
        assertEquals(1, stored.size());
        assertEquals(Message.SentStatus.FAILED, stored.get(0).getSentStatus());
        assertEquals("hi", ((TextMessage) stored.get(0).getContent()).getContent());

        // The row built from the stored conversation shows the failed message's text, so a failed
        // send still becomes the conversation's latest content.
        UIConversation row = UIConversation.obtain(RongIMClient.getInstance().getConversation(Conversation.ConversationType.PRIVATE, "bob"), false);
        assertEquals("hi", row.getConversationContent().toString());
    }

    @Test
    public void aReceivedMessageCountsInTheKitsUnreadCounterUntilRead() {
        final int[] unread = {-1};
        MessageCounter counter = RongContext.getInstance().getMessageCounterLogic();
        // The counter is filtered to the discussion type that the received message below uses.
        counter.registerMessageCounter(new MessageCounter.Counter(ConversationTypeFilter.obtain(Conversation.ConversationType.DISCUSSION)) {
            @Override
            public void onMessageIncreased(int count) {
                unread[0] = count;
            }
        });

        Message in = Message.obtain("group1", Conversation.ConversationType.DISCUSSION, TextMessage.obtain("news"));
        in.setSenderUserId("ann");
        RongIMClient.getInstance().receiveMessage(in);
        // The counter is told of the stored message by hand, and the recount reaches
        // onMessageIncreased only after the looper is idled.
        counter.onMessageChanged(in);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, unread[0]);

        RongIMClient.getInstance().clearMessagesUnreadStatus(Conversation.ConversationType.DISCUSSION, "group1");
        // After the unread flags are cleared, the same message is passed again. The recount drops
        // from 1 to 0, matching the client's total.
        counter.onMessageChanged(in);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, unread[0]);
        assertEquals(0, RongIMClient.getInstance().getTotalUnreadCount());
    }

    @Test
    public void draftsAreKeptPerConversationAndClearedWhenEmpty() {
        RongIMClient client = RongIMClient.getInstance();
        client.saveTextMessageDraft(Conversation.ConversationType.PRIVATE, "bob", "half a thought");
        assertEquals("half a thought", client.getTextMessageDraft(Conversation.ConversationType.PRIVATE, "bob"));
        assertNull(client.getTextMessageDraft(Conversation.ConversationType.PRIVATE, "carol"));
        // Saving empty text removes the draft, so the getter returns null, just as for a
        // conversation that never had one.
        client.saveTextMessageDraft(Conversation.ConversationType.PRIVATE, "bob", "");
        assertNull(client.getTextMessageDraft(Conversation.ConversationType.PRIVATE, "bob"));
    }

    @Test
    public void theKitsEventBusDeliversEventsToOnEventMainThreadUntilUnregistered() {
        Subscriber subscriber = new Subscriber();
        RongContext.getInstance().getEventBus().register(subscriber);
        Event.MessageSentStatusEvent event = new Event.MessageSentStatusEvent(3, Message.SentStatus.FAILED);
        RongContext.getInstance().getEventBus().post(event);
        // A String has no matching handler on Subscriber, so it is dropped and never reaches seen.
        RongContext.getInstance().getEventBus().post("not for it");
        RongContext.getInstance().getEventBus().unregister(subscriber);
        // Posted after unregister, so it is not delivered and seen keeps only the first post.
        RongContext.getInstance().getEventBus().post(event);
        assertEquals(1, seen.size());
        assertNotNull(seen.get(0));
    }
}
