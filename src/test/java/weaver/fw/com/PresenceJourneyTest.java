package weaver.fw.com;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.EditText;

import com.talrilia.imkit.activity.MessageSearchActivity;
import com.talrilia.imkit.activity.ShowPCLoginMessageActivity;
import com.zalmevel.platform.xmpp.XmppConnection;

import org.jivesoftware.smack.PacketCollector;
import org.jivesoftware.smack.filter.MessageTypeFilter;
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

import java.util.List;

import server.ReplacementServer;
import weaver.fw.com.util.LanguageUtil;
import weaver.fw.com.weaverlibrary.R;

/**
 * What the server's switches and the user's presence show: people's
 * online state, the user's own computer, a manager's withdraw, "@all", the log-out row on Me and
 * the search while typing. Other people and alice's computer are Smack clients of the replacement.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PresenceJourneyTest {

    private ReplacementServer server;
    private XMPPTCPConnection bob;
    private XMPPTCPConnection other;

    @Before
    public void startServer() throws Exception {
        server = Journey.startServer(XmppConnection.PORT);
    }

    @After
    public void stopServer() throws Exception {
        Journey.stop(server, bob, other);
    }

    /** A text as the program sends it (its id as uuid and as the extra's msg_id), to a user ("1001") or a group ("g1"). */
    private static JSONObject writes(XMPPTCPConnection from, String to, String text) throws Exception {
        JSONObject body = Journey.message("RC:TxtMsg", text);
        Journey.send(from, to, body);
        return body;
    }

    /** The next message of the given objectName that the client gets. */
    private static JSONObject gets(PacketCollector inbox, String objectName) throws Exception {
        for (int i = 0; i < 8; i++) {
            Message message = (Message) inbox.nextResult(5000);
            assertNotNull("nothing received", message);
            JSONObject body = new JSONObject(message.getBody());
            if (objectName.equals(body.optString("objectName"))) {
                return body;
            }
        }
        throw new AssertionError("no " + objectName);
    }

    /** alice logs in; bob writes her text, and her messages tab shows his row. */
    private MainActivity aliceGetsFromBob(String text) throws Exception {
        MainActivity main = Journey.logIn(server, "alice", "alice123");
        Journey.idle(10);
        bob = Journey.smack("1002", "bob123");
        writes(bob, "1001", text);
        Journey.tab(main, 0);
        Journey.until(main, "Bob Li");
        return main;
    }

    private static Activity openFromList(MainActivity main, String name) throws Exception {
        Journey.until(main, name);
        assertTrue(Journey.texts(main.getWindow().getDecorView()).toString(), Journey.clickText(main.getWindow().getDecorView(), name));
        Activity chat = Journey.followTo(main, ConversationActivity.class);
        assertTrue(String.valueOf(chat), chat instanceof ConversationActivity);
        return chat;
    }

    /** bob's chat, opened from alice's list, says whether he is connected. */
    @Test
    public void bobsChatFromTheListShowsWhetherHeIsOnline() throws Exception {
        MainActivity main = aliceGetsFromBob("Are you in today?");
        Activity chat = openFromList(main, "Bob Li");
        String online = LanguageUtil.getText(chat, "user_status_mobile_online");
        List<String> shown = Journey.until(chat, online);
        Journey.shot(chat, "d2-online-bob");
        assertTrue(shown.toString(), shown.contains(online));

        bob.disconnect();
        Journey.idle(10);
        chat.findViewById(R.id.iv_back).performClick();
        Journey.idle(10);
        chat = openFromList(main, "Bob Li");
        String offline = LanguageUtil.getText(chat, "user_status_offline");
        shown = Journey.until(chat, offline);
        Journey.shot(chat, "d2-offline-bob");
        assertTrue(shown.toString(), shown.contains(offline));
    }

    /** alice, connected only from her computer, reads in bob's chat as online on the PC. */
    @Test
    public void alicesChatSaysSheIsOnlineOnHerComputer() throws Exception {
        MainActivity main = Journey.logIn(server, "bob", "bob123");
        Journey.idle(10);
        other = Journey.smack("1001", "alice123", "pc");
        writes(other, "1002", "At my desk");
        Journey.tab(main, 0);
        Activity chat = openFromList(main, "Alice Wang");
        String pc = LanguageUtil.getText(chat, "user_status_pc_online");
        List<String> shown = Journey.until(chat, pc);
        Journey.shot(chat, "i45-pc-online-alice");
        assertTrue(shown.toString(), shown.contains(pc));
    }

    /**
     * alice's computer is online when she logs in on the phone; the list's banner opens its
     * screen, which switches the phone's notifications and logs the computer out; it comes again.
     */
    @Test
    public void alicesComputerShowsOnTheListAndIsLoggedOutFromItsScreen() throws Exception {
        other = Journey.smack("1001", "alice123", "pc");
        // the banner heads the list's first row
        MainActivity main = aliceGetsFromBob("Lunch?");
        String banner = LanguageUtil.getText(main, "pc_login_message");
        List<String> shown = Journey.until(main, banner);
        Journey.shot(main, "d2-pc-banner");
        assertTrue(shown.toString(), shown.contains(banner));

        assertTrue(Journey.clickText(main.getWindow().getDecorView(), banner));
        Activity pc = Journey.followTo(main, ShowPCLoginMessageActivity.class);
        assertTrue(String.valueOf(pc), pc instanceof ShowPCLoginMessageActivity);
        Journey.shot(pc, "d2-pc-screen");
        // the phone's notifications while the computer is on: off, as the banner then says
        Journey.clickText(pc.getWindow().getDecorView(), LanguageUtil.getText(pc, "pc_login_has_notify"));
        Journey.idle(5);
        String quiet = LanguageUtil.getText(pc, "pc_login_has_close_notify");
        assertTrue(Journey.texts(main.getWindow().getDecorView()).toString(), Journey.texts(main.getWindow().getDecorView()).contains(quiet));

        assertTrue(Journey.clickText(pc.getWindow().getDecorView(), LanguageUtil.getText(pc, "pc_logout")));
        // the server ends the computer's session; its going offline reaches the phone
        for (int i = 0; i < 250 && (Journey.texts(main.getWindow().getDecorView()).contains(quiet) || !pc.isFinishing()); i++) {
            Journey.idle(1);
        }
        // what the computer writes now reaches no one
        PacketCollector bobs = bob.createPacketCollector(new MessageTypeFilter(Message.Type.chat));
        try {
            writes(other, "1002", "Still here?");
        } catch (org.jivesoftware.smack.SmackException.NotConnectedException closed) {
            // the connection knows it is closed
        }
        assertEquals(null, bobs.nextResult(3000));
        assertTrue(pc.isFinishing());
        shown = Journey.texts(main.getWindow().getDecorView());
        Journey.shot(main, "d2-pc-logged-out");
        assertFalse(shown.toString(), shown.contains(quiet) || shown.contains(banner));

        // the computer logs in again while the phone is on
        other.disconnect();
        other = Journey.smack("1001", "alice123", "pc");
        shown = Journey.until(main, quiet);
        assertTrue(shown.toString(), shown.contains(quiet));
    }

    /** pc_group_can_recall_all_message: alice (g1's owner) withdraws bob's message; carol gets the notice. */
    @Test
    public void aGroupsOwnerWithdrawsAMembersMessageForEveryone() throws Exception {
        MainActivity main = Journey.logIn(server, "alice", "alice123");
        Journey.idle(10);
        bob = Journey.smack("1002", "bob123");
        other = Journey.smack("1003", "carol123");
        PacketCollector carols = other.createPacketCollector(new MessageTypeFilter(Message.Type.chat));
        JSONObject sent = writes(bob, "g1", "The budget is 5k");
        gets(carols, "RC:TxtMsg");
        Journey.tab(main, 0);
        Activity chat = openFromList(main, "Project Team");
        Journey.until(chat, "The budget is 5k");
        View menu = Journey.longPress(chat, "The budget is 5k");
        Journey.shot(menu, "d2-manager-menu");
        assertTrue(Journey.texts(menu).toString(), Journey.clickText(menu, LanguageUtil.getText(chat, "with_draw")));
        Journey.idle(20);

        JSONObject notice = gets(carols, "RC:InfoNtf");
        JSONObject extra = new JSONObject(notice.getString("extra"));
        assertEquals(notice.toString(), "1", extra.optString("isGroupManager"));
        assertEquals(notice.toString(), "1002", extra.optString("withdrawFromUserId"));
        assertTrue(notice.toString(), extra.toString().contains(sent.getString("uuid")));
        List<String> shown = Journey.texts(chat.getWindow().getDecorView());
        Journey.shot(chat, "d2-manager-withdrew");
        assertFalse(shown.toString(), shown.contains("The budget is 5k"));
    }

    /** msg_group_atall: bob (a member of g1, no manager) picks "@all"; alice gets the mention. */
    @Test
    public void aMemberMentionsEveryoneOfTheGroup() throws Exception {
        MainActivity main = Journey.logIn(server, "bob", "bob123");
        Journey.idle(10);
        other = Journey.smack("1001", "alice123");
        PacketCollector alices = other.createPacketCollector(new MessageTypeFilter(Message.Type.chat));
        writes(other, "g1", "Who joins the review?");
        Journey.tab(main, 0);
        Activity chat = openFromList(main, "Project Team");
        EditText input = chat.findViewById(android.R.id.edit);
        input.append("@");
        Activity picker = Journey.followTo(chat, ShowDiscussionMemberActivity.class);
        assertTrue(String.valueOf(picker), picker instanceof ShowDiscussionMemberActivity);
        String all = picker.getString(R.string.all_person);
        List<String> shown = Journey.until(picker, all);
        Journey.shot(picker, "d2-at-all-picker");
        assertTrue(shown.toString(), shown.contains(all));
        assertTrue(Journey.clickRow(picker.getWindow().getDecorView(), all));
        Journey.idle(5);
        assertTrue(picker.isFinishing());
        input.append("the review is at 3");
        chat.findViewById(android.R.id.button1).performClick();
        Journey.idle(10);

        JSONObject got = gets(alices, "RC:TxtMsg");
        for (int i = 0; i < 3 && got.optString("content").startsWith("Who joins"); i++) {
            got = gets(alices, "RC:TxtMsg");
        }
        Journey.shot(chat, "d2-at-all-sent");
        assertTrue(got.toString(), got.optString("content").contains("the review is at 3"));
        assertEquals(got.toString(), "msg_at_all", new JSONObject(got.getString("extra")).optString("msg_at_userid"));
    }

    /** showLogoutInMyFragment: Me shows a log-out row, which leads to the login screen. */
    @Test
    public void meShowsALogOutRow() throws Exception {
        MainActivity main = Journey.logIn(server, "alice", "alice123");
        Journey.tab(main, 3);
        String logOut = LanguageUtil.getText(main, "exit_account");
        View row = main.findViewById(R.id.exit);
        row.requestRectangleOnScreen(new android.graphics.Rect(0, 0, row.getWidth(), row.getHeight()), true);
        Journey.idle(2);
        List<String> shown = Journey.texts(main.getWindow().getDecorView());
        Journey.shot(main, "d2-me-logout");
        assertTrue(shown.toString(), row.getVisibility() == View.VISIBLE && shown.contains(logOut));
        row.performClick();
        Journey.idle(2);
        assertTrue(Journey.clickText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), logOut));
        Activity login = Journey.followTo(main, LoginActivity.class);
        assertTrue(String.valueOf(login), login instanceof LoginActivity);
    }

    /** msg_auto_search: the messages tab's search finds people while the user types. */
    @Test
    public void theSearchFindsWhileTyping() throws Exception {
        // the search field heads the list's first row
        MainActivity main = aliceGetsFromBob("Lunch?");
        for (View v : main.getWindow().getDecorView().getTouchables()) {
            if (v.getId() == R.id.condition_text) {
                v.performClick();
                break;
            }
        }
        Activity search = Journey.followTo(main, MessageSearchActivity.class);
        assertTrue(String.valueOf(search), search instanceof MessageSearchActivity);
        ((EditText) search.findViewById(R.id.condition_text)).setText("Bob");
        List<String> shown = Journey.until(search, "Bob Li");
        Journey.shot(search, "d2-search-typing");
        assertTrue(shown.toString(), shown.contains("Bob Li"));
    }
}
