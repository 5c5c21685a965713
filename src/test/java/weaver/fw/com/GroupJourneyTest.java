/*
 * Runs group and private chat settings journeys for alice in the program, with a server that has
 * XMPP and is started before each test. Bob uses a Smack client created by bobLogsIn. He writes
 * texts, sends a rename IQ and asks the server for a group's record with GetGroupMembersIQ, which
 * gives tests the server's view to check. The first test pins, mutes and clears a group, sends the
 * program to the background and relaunches it, and checks notifications and list order. The others
 * rename, transfer and leave groups, or have bob rename one while alice's list and chat follow.
 */
package weaver.fw.com;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Switch;

import com.talrilia.imkit.activity.DiscussionTitleActivity;
import com.zalmevel.platform.xmpp.XmppConnection;
import com.zalmevel.platform.xmpp.iq.ChangeGroupNameIQ;
import com.zalmevel.platform.xmpp.iq.GetGroupMembersIQ;
import com.zalmevel.platform.xmpp.iq.JsonQueryIQ;

import androidx.test.platform.app.InstrumentationRegistry;
import androidx.test.runner.lifecycle.ActivityLifecycleMonitorRegistry;
import androidx.test.runner.lifecycle.Stage;

import org.jivesoftware.smack.PacketCollector;
import org.jivesoftware.smack.filter.MessageTypeFilter;
import org.jivesoftware.smack.filter.PacketIDFilter;
import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.tcp.XMPPTCPConnection;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import server.ReplacementServer;
import weaver.fw.com.util.LanguageUtil;
import weaver.fw.com.util.WeaverUtil;
import weaver.fw.com.weaverlibrary.R;

/**
 * A group's settings used by alice from the program's start (pin, mute, clear, rename, transfer,
 * leave), with bob on a Smack client reading what the server replacement keeps.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class GroupJourneyTest {

    private ReplacementServer server;
    private XMPPTCPConnection bob;

    @Before
    public void startServer() throws Exception {
        // Every test gets a fresh server with its XMPP port open.
        server = Journey.startServer(XmppConnection.PORT);
    }

    @After
    public void stopServer() throws Exception {
        Journey.stop(server, bob);
    }

    private void bobLogsIn(Context context) throws Exception {
        // Bob logs in as 1002, and the connection is kept for the @After method to stop.
        bob = Journey.smack("1002", "bob123");
    }

    /** Bob writes a text to alice (to "1001|udid") or to a group (to "g1@group"). */
    private void bobWrites(String to, String text) throws Exception {
        // Ids starting with "g" get the "group." subdomain: "g1" goes to g1@group.<domain>, while
        // "1001|udid" goes to 1001|udid@<domain>.
        Message message = new Message(to + "@" + (to.startsWith("g") ? "group." : "") + XmppConnection.SERVER_DOMAIN, Message.Type.chat);
        // The body is the JSON text message form the program reads, with objectName RC:TxtMsg.
        message.setBody(new JSONObject().put("objectName", "RC:TxtMsg").put("content", text).toString());
        bob.sendPacket(message);
    }

    /** The group as the server answers bob (getGroupMembers). */
    private JSONObject groupForBob(String groupId) throws Exception {
        GetGroupMembersIQ ask = new GetGroupMembersIQ(groupId);
        // The collector is keyed to the query's packet id and made before sending, so the matching
        // answer cannot arrive unseen.
        PacketCollector answer = bob.createPacketCollector(new PacketIDFilter(ask.getPacketID()));
        bob.sendPacket(ask);
        // nextResultOrThrow fails the test on a timeout or an error reply; the result's child
        // element is parsed as the group's JSON record.
        return new JSONObject(((JsonQueryIQ.Result) answer.nextResultOrThrow()).getChildElementXML().toString());
    }

    private static boolean checked(Activity settings, int id) {
        return ((Switch) settings.findViewById(id)).isChecked();
    }

    @Test
    public void aPinnedMutedAndClearedGroupChatStaysSo() throws Exception {
        MainActivity main = Journey.logIn(server, "alice", "alice123");
        Journey.idle(10);
        bobLogsIn(main);
        // Alice's private address is her user id and device id joined with "|".
        String alice = "1001|" + WeaverUtil.getDeviceId(main);
        Activity chat = Journey.openGroup(main, "Project Team");
        ((EditText) chat.findViewById(android.R.id.edit)).setText("Agenda at 10");
        chat.findViewById(android.R.id.button1).performClick();
        Journey.idle(20);
        bobWrites(alice, "Hi Alice");
        Journey.idle(30);

        ConversationSetActivity settings = Journey.settingsOf(chat);
        View rows = settings.getWindow().getDecorView();
        // Both pin and mute start off for this group.
        assertFalse(checked(settings, R.id.sw_to_top) || checked(settings, R.id.sw_set_conver));
        assertTrue(Journey.clickText(rows, "Pin this chat"));
        assertTrue(Journey.clickText(rows, "Mute notifications"));
        assertTrue(Journey.clickText(rows, "Clear chat history"));
        Journey.idle(10);
        assertTrue(checked(settings, R.id.sw_to_top) && checked(settings, R.id.sw_set_conver));
        Journey.shotAt(settings, R.id.ll_clear_message, "group-settings-pinned-muted");
        settings.finish();
        Journey.idle(5);
        // Clearing the history removes alice's own "Agenda at 10" from the open chat.
        assertFalse(Journey.texts(chat.getWindow().getDecorView()).contains("Agenda at 10"));
        Journey.shot(chat, "group-chat-cleared");

        // alice leaves the program (home); bob writes in the muted group, then to alice alone
        for (Stage stage : new Stage[]{Stage.RESUMED, Stage.PAUSED, Stage.STARTED}) {
            for (Activity screen : new ArrayList<>(ActivityLifecycleMonitorRegistry.getInstance().getActivitiesInStage(stage))) {
                if (stage == Stage.RESUMED) InstrumentationRegistry.getInstrumentation().callActivityOnPause(screen);
                InstrumentationRegistry.getInstrumentation().callActivityOnStop(screen);
            }
        }
        // The group is muted, so this text should post no notification, but the private text that
        // follows should.
        bobWrites("g1", "Lunch today?");
        Journey.idle(30);
        bobWrites(alice, "Are you there?");
        NotificationManager notifications = (NotificationManager) main.getSystemService(Context.NOTIFICATION_SERVICE);
        // Waits up to 100 idle rounds for the first notification, then 20 more, so a late group
        // notification would also be counted by the check that exactly one exists.
        for (int i = 0; i < 100 && shadowOf(notifications).getAllNotifications().isEmpty(); i++) {
            Journey.idle(1);
        }
        Journey.idle(20);
        List<Notification> posted = shadowOf(notifications).getAllNotifications();
        assertEquals(1, posted.size());
        assertEquals("Are you there?", posted.get(0).extras.getCharSequence(Notification.EXTRA_TEXT).toString());

        // the program opened again: the pinned group heads the list, its history stays cleared
        Activity start = Journey.launch();
        main = (MainActivity) Journey.followTo(start, MainActivity.class);
        Journey.idle(20);
        ((ViewGroup) main.findViewById(R.id.main_tab_bar)).getChildAt(0).performClick();
        Journey.idle(20);
        List<String> list = Journey.texts(main.getWindow().getDecorView());
        // The pinned group must come before Bob Li's chat in the list's texts.
        assertTrue(list.toString(), list.contains("Bob Li") && list.indexOf("Project Team") < list.indexOf("Bob Li"));
        Journey.shot(main, "group-pinned-heads-the-list");
        // the private chat's settings clear its history too
        assertTrue(Journey.clickText(main.getWindow().getDecorView(), "Bob Li"));
        Activity withBob = Journey.followTo(main, ConversationActivity.class);
        assertTrue(Journey.texts(withBob.getWindow().getDecorView()).contains("Are you there?"));
        settings = Journey.settingsOf(withBob);
        assertTrue(Journey.clickText(settings.getWindow().getDecorView(), "Clear chat history"));
        Journey.idle(5);
        Journey.shot(settings, "private-settings");
        settings.finish();
        assertFalse(Journey.texts(withBob.getWindow().getDecorView()).contains("Are you there?"));
        chat = Journey.openGroup(main, "Project Team");
        List<String> texts = Journey.texts(chat.getWindow().getDecorView());
        // After the relaunch, the group shows Bob's later message but still not the cleared one.
        assertTrue(texts.toString(), texts.contains("Lunch today?") && !texts.contains("Agenda at 10"));
        settings = Journey.settingsOf(chat);
        assertTrue(checked(settings, R.id.sw_to_top) && checked(settings, R.id.sw_set_conver));
        Journey.shotAt(settings, R.id.ll_clear_message, "group-settings-after-restart");
    }

    @Test
    public void aliceRenamesG1ThenHandsG2ToBobAndLeavesIt() throws Exception {
        MainActivity main = Journey.logIn(server, "alice", "alice123");
        Journey.idle(10);
        bobLogsIn(main);
        ConversationSetActivity settings = Journey.settingsOf(Journey.openGroup(main, "Project Team"));
        settings.findViewById(R.id.rl_dis_title).performClick();
        Activity rename = Journey.followTo(settings, DiscussionTitleActivity.class);
        // The name field has no id of its own, so it is taken as the first child of the content
        // view's first child.
        EditText name = (EditText) ((ViewGroup) ((ViewGroup) rename.findViewById(android.R.id.content)).getChildAt(0)).getChildAt(0);
        // A name of only spaces must be refused with the discussion_title_empty toast, leaving the
        // screen open and the server's name unchanged.
        name.setText("  ");
        assertTrue(Journey.clickText(rename.getWindow().getDecorView(), LanguageUtil.getText(rename, "save")));
        Journey.idle(10);
        assertEquals(LanguageUtil.getText(rename, "discussion_title_empty"), ShadowToast.getTextOfLatestToast());
        assertFalse(rename.isFinishing());
        assertEquals("Project Team", groupForBob("g1").getString("groupName"));
        name.setText("Project Phoenix");
        Journey.shot(rename, "group-rename");
        // Made right before saving, so only messages that follow the rename are collected.
        PacketCollector bobsInbox = bob.createPacketCollector(new MessageTypeFilter(Message.Type.chat));
        assertTrue(Journey.clickText(rename.getWindow().getDecorView(), LanguageUtil.getText(rename, "save")));
        Journey.idle(20);
        // bob's client gets the server's group notice: type 3, the new name, from "1001|udid@group.DOMAIN/g1"
        Message notice = (Message) bobsInbox.nextResult(5000);
        JSONObject body = new JSONObject(notice.getBody());
        // The three fields are joined into one string, so a failure shows them all at once.
        assertEquals(body.toString(), "RC:DizNtf|3|Project Phoenix", body.getString("objectName") + "|" + body.getInt("type") + "|" + body.getString("extension"));
        // The notice comes from the group service, with the group id as the resource part of the
        // sender.
        assertTrue(notice.getFrom(), notice.getFrom().endsWith("@group." + XmppConnection.SERVER_DOMAIN + "/g1"));
        Journey.returnResult(rename, settings);
        assertEquals("Project Phoenix", groupForBob("g1").getString("groupName"));
        assertTrue(Journey.texts(settings.getWindow().getDecorView()).contains("Project Phoenix"));
        Journey.shot(settings, "group-renamed");

        // g2: group management, transfer to bob, then leave
        settings = Journey.settingsOf(Journey.openGroup(main, "Sales Lunch"));
        settings.findViewById(R.id.tv_group_manager).performClick();
        Activity manager = Journey.followTo(settings, DiscussionManagerActivity.class);
        manager.findViewById(R.id.tv_change_admin).performClick();
        Activity members = Journey.followTo(manager, ShowDiscussionMemberActivity.class);
        Journey.until(members, "Bob Li");
        Journey.shot(members, "group-transfer-members");
        assertTrue(Journey.clickRow(members.getWindow().getDecorView(), "Bob Li"));
        Journey.idle(5);
        // The confirm dialog asks before ownership passes to Bob.
        assertTrue(Journey.clickText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), LanguageUtil.getText(members, "button_confirm")));
        Journey.idle(20);
        Journey.returnResult(members, manager);
        Journey.returnResult(manager, settings);
        JSONObject g2 = groupForBob("g2");
        // Admins are stored as "id|device"; the pipe is escaped for the split's regular
        // expression, and only the id part is compared.
        assertEquals(g2.toString(), "1002", g2.getJSONArray("admins").getString(0).split("\\|")[0]);

        // The "quite_discussion" label leaves the group, and the following dialog's "sure"
        // confirms it.
        assertTrue(Journey.clickText(settings.getWindow().getDecorView(), LanguageUtil.getText(settings, "quite_discussion")));
        Journey.idle(5);
        assertTrue(Journey.clickText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), LanguageUtil.getText(settings, "sure")));
        Journey.idle(20);
        assertTrue(settings.isFinishing());
        g2 = groupForBob("g2");
        // After leaving, alice's id 1001 must be gone from the group's members as the server
        // reports them.
        assertFalse(g2.toString(), g2.getJSONArray("members").toString().contains("1001"));
    }

    @Test
    public void bobRenamesG1AndAlicesListAndChatShowIt() throws Exception {
        MainActivity main = Journey.logIn(server, "alice", "alice123");
        Journey.idle(10);
        bobLogsIn(main);
        ((ViewGroup) main.findViewById(R.id.main_tab_bar)).getChildAt(0).performClick();
        Journey.idle(10);
        // the IQ the program sends for a rename (XmppClient.changeGroupName), from bob's client
        ChangeGroupNameIQ rename = new ChangeGroupNameIQ("g1", "Project Apollo");
        rename.setType(IQ.Type.SET);
        bob.sendPacket(rename);
        // Waits until alice's list shows the new name pushed by the server.
        Journey.until(main, "Project Apollo");
        Journey.shot(main, "group-renamed-by-bob-list");
        assertTrue(Journey.texts(main.getWindow().getDecorView()).toString(), Journey.clickText(main.getWindow().getDecorView(), "Project Apollo"));
        Activity chat = Journey.followTo(main, ConversationActivity.class);
        Journey.idle(10);
        List<String> shown = Journey.texts(chat.getWindow().getDecorView());
        Journey.shot(chat, "group-renamed-by-bob-chat");
        // the title, and the notice row (who renamed it, the new name)
        assertTrue(shown.toString(), shown.get(1).startsWith("Project Apollo") && shown.contains("Bob Li changed the group name to Project Apollo"));
    }

}
