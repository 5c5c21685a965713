/*
 * Hosts the kit's conversation list and conversation fragments in a bare AppCompatActivity and
 * checks what their adapters hold. Each test starts the kit with its own store name through start
 * and seeds incoming private messages through received. It then attaches the fragment with host
 * and reads the adapter counts. The tests cover a re-read of the list after a receive event, a
 * sent message joining the conversation, leaving selection mode, and a recreated activity bringing
 * back its fragment with the same messages.
 */
package com.talrilia.imkit.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.net.Uri;
import android.os.Looper;

import androidx.appcompat.app.AppCompatActivity;

import com.talrilia.imkit.RongContext;
import com.talrilia.imkit.RongIM;
import com.talrilia.imkit.model.Event;
import com.talrilia.message.TextMessage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;


import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;

/** The kit's conversation list, conversation and group creation as the app's screens host them. */
@RunWith(RobolectricTestRunner.class)
public class ConversationFragmentsTest {

    /**
     * commitNow attaches the fragment synchronously, so its views exist when this returns.
     * Draining the main looper then runs whatever the fragment posted while attaching, so
     * assertions see loaded data.
     */
    private static AppCompatActivity host(androidx.fragment.app.Fragment fragment) {
        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    /**
     * Message.obtain sets the target id, so the sender id is set separately to mark the message as
     * coming from the same user. The message passed through the client's receiveMessage is what
     * this returns.
     */
    private static Message received(String from, String text) {
        Message message = Message.obtain(from, Conversation.ConversationType.PRIVATE, TextMessage.obtain(text));
        message.setSenderUserId(from);
        return RongIMClient.getInstance().receiveMessage(message);
    }

    /**
     * Each test passes a different store name: list, chat and again.
     */
    private static void start(String store) {
        RongIM.init(RuntimeEnvironment.getApplication(), store);
    }

    @Test
    public void conversationListShowsTheStoredConversationsAndReadsThemAgainWhenAMessageArrives() {
        start("list");
        received("bob", "lunch?");
        ConversationListFragment fragment = new ConversationListFragment();
        // With these query flags the list still shows bob's private conversation as exactly one
        // item.
        fragment.setUri(Uri.parse("rong://weaver.fw.com/conversationlist?private=false&discussion=false"));
        host(fragment);
        assertEquals(1, fragment.getAdapter().getItemCount());
        assertFalse(fragment.hasException);

        received("carol", "report done");
        // Storing carol's message alone is not what the count checks. Posting the receive event on
        // the kit's event bus and then idling is what makes the adapter go from 1 item (bob) to 2
        // items (bob, carol).
        RongContext.getInstance().getEventBus().post(new Event.OnReceiveMessageEvent(null, 0));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, fragment.getAdapter().getItemCount());
    }

    @Test
    public void conversationShowsItsMessagesTakesASentOneAndBackClosesThePicking() {
        start("chat");
        received("bob", "hi");
        received("bob", "are you there?");
        ConversationFragment fragment = new ConversationFragment();
        fragment.setUri(Uri.parse("rong://weaver.fw.com/conversation/private?targetId=bob&title=Bob"));
        host(fragment);
        assertEquals(2, fragment.getMessageListAdapter().getCount());
        assertEquals("bob", fragment.getMessageListAdapter().getItem(0).getTargetId());

        // Null push content, push data and callback. After idling, the sent message is the third
        // row, so the count goes from 2 to 3.
        RongIM.getInstance().sendMessage(Message.obtain("bob", Conversation.ConversationType.PRIVATE,
                TextMessage.obtain("yes")), null, null, (RongIMClient.SendMessageCallback) null);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(3, fragment.getMessageListAdapter().getCount());

        // Showing checkboxes and checking index 2, the message just sent, puts the fragment into
        // selection mode. hideMoreSelectLayout must turn that off and leave no checked messages.
        fragment.getMessageListAdapter().setShowCheckbox(true);
        fragment.getMessageListAdapter().getItem(2).setChecked(true);
        assertTrue(fragment.isRcextensionShow());
        fragment.hideMoreSelectLayout();
        assertFalse(fragment.isRcextensionShow());
        assertTrue(fragment.getMessageListAdapter().getCheckedMessage().isEmpty());
    }

    @Test
    public void conversationMadeAgainWithItsScreenShowsItsMessagesAgain() {
        start("again");
        received("bob", "hi");
        ConversationFragment fragment = new ConversationFragment();
        fragment.setUri(Uri.parse("rong://weaver.fw.com/conversation/private?targetId=bob&title=Bob"));
        ActivityController<AppCompatActivity> screen = Robolectric.buildActivity(AppCompatActivity.class).setup();
        screen.get().getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        shadowOf(Looper.getMainLooper()).idle();

        // recreate destroys and rebuilds the activity, so the old fragment reference is dropped.
        // The restored fragment is looked up by its container id, and it must be attached with
        // bob's one message again.
        screen.recreate();
        shadowOf(Looper.getMainLooper()).idle();
        ConversationFragment again = (ConversationFragment) screen.get().getSupportFragmentManager().findFragmentById(android.R.id.content);
        assertTrue(again.getMessageListView().isAttachedToWindow());
        assertEquals(1, again.getMessageListAdapter().getCount());
    }
}
