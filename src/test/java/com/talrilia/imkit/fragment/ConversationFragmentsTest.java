package com.talrilia.imkit.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.talrilia.imkit.RongContext;
import com.talrilia.imkit.RongIM;
import com.talrilia.imkit.model.Event;
import com.talrilia.imkit.utils.HrmManager;
import com.talrilia.message.TextMessage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;
import io.rong.imlib.model.Node;

/** The kit's conversation list, conversation and group creation as the app's screens host them. */
@RunWith(RobolectricTestRunner.class)
public class ConversationFragmentsTest {

    private static AppCompatActivity host(androidx.fragment.app.Fragment fragment) {
        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    private static Message received(String from, String text) {
        Message message = Message.obtain(from, Conversation.ConversationType.PRIVATE, TextMessage.obtain(text));
        message.setSenderUserId(from);
        return RongIMClient.getInstance().receiveMessage(message);
    }

    private static void start(String store) {
        RongIM.init(RuntimeEnvironment.getApplication(), store);
    }

    @Test
    public void conversationListShowsTheStoredConversationsAndReadsThemAgainWhenAMessageArrives() {
        start("list");
        received("bob", "lunch?");
        ConversationListFragment fragment = new ConversationListFragment();
        fragment.setUri(Uri.parse("rong://weaver.fw.com/conversationlist?private=false&discussion=false"));
        host(fragment);
        assertEquals(1, fragment.getAdapter().getItemCount());
        assertFalse(fragment.hasException);

        received("carol", "report done");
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

        RongIM.getInstance().sendMessage(Message.obtain("bob", Conversation.ConversationType.PRIVATE,
                TextMessage.obtain("yes")), null, null, (RongIMClient.SendMessageCallback) null);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(3, fragment.getMessageListAdapter().getCount());

        fragment.getMessageListAdapter().setShowCheckbox(true);
        fragment.getMessageListAdapter().getItem(2).setChecked(true);
        assertTrue(fragment.isRcextensionShow());
        fragment.hideMoreSelectLayout();
        assertFalse(fragment.isRcextensionShow());
        assertTrue(fragment.getMessageListAdapter().getCheckedMessage().isEmpty());
    }

    @Test
    public void groupCreationAsksItsScreenForMembersAndOpensTheNewDiscussion() {
        start("group");
        final List<LinkedHashMap<String, Node>> asked = new ArrayList<>();
        RongContext.getInstance().setmCreateGroupSettingListener(new RongIM.CreateGroupSettingListener() {
            @Override
            public boolean onCreateGroupAddMemberClick(Context context, LinkedHashMap<String, Node> groupNodes) {
                asked.add(groupNodes);
                return true;
            }

            @Override
            public boolean onCreateGroupRemoveMemberClick(Context context, LinkedHashMap<String, Node> groupNodes) {
                return false;
            }
        });
        CreateDiscussionFragment fragment = new CreateDiscussionFragment();
        AppCompatActivity activity = host(fragment);
        List<Button> buttons = new ArrayList<>();
        collect(fragment.getView(), buttons);
        buttons.get(0).performClick();
        assertEquals(1, asked.size());

        Node ann = new Node();
        ann.id = "ann";
        ann.name = "Ann";
        HrmManager.getManager().clear();
        HrmManager.getManager().add("ann", ann);
        fragment.notifyDataFromHrm(null, true);
        assertTrue(text(fragment.getView()).contains("Ann"));

        buttons.get(2).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        android.content.Intent opened = shadowOf(activity).getNextStartedActivity();
        assertEquals("weaver.fw.com.ConversationActivity", opened.getComponent().getClassName());
        assertEquals("ann", opened.getData().getQueryParameter("targetIds"));
        assertTrue(activity.isFinishing());
    }

    private static void collect(View root, List<Button> into) {
        if (root instanceof Button) into.add((Button) root);
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) collect(((ViewGroup) root).getChildAt(i), into);
        }
    }

    private static String text(View root) {
        StringBuilder all = new StringBuilder();
        if (root instanceof TextView) all.append(((TextView) root).getText()).append('\n');
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) all.append(text(((ViewGroup) root).getChildAt(i)));
        }
        return all.toString();
    }
}
