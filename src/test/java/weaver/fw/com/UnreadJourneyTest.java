package weaver.fw.com;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;

import java.util.List;

import com.talrilia.imkit.widget.RoundNumber;
import com.zalmevel.platform.xmpp.XmppConnection;

import org.jivesoftware.smack.tcp.XMPPTCPConnection;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import server.ReplacementServer;
import weaver.fw.com.weaverlibrary.R;

/**
 * The messages list's unread badge and the messages tab's count follow reading: a chat read on the
 * phone, or on alice's computer, loses its badge; messages written while the user was away come at
 * login. bob, carol and alice's computer are Smack clients.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class UnreadJourneyTest {

    private ReplacementServer server;
    private XMPPTCPConnection bob;
    private XMPPTCPConnection pc;
    private XMPPTCPConnection carol;

    @Before
    public void startServer() throws Exception {
        server = Journey.startServer(XmppConnection.PORT);
    }

    @After
    public void stopServer() throws Exception {
        Journey.stop(server, bob, pc, carol);
    }

    /** What a RoundNumber shows: its number, "" where it shows none. */
    private static String number(RoundNumber number) {
        return number == null || !number.isShown() ? "" : number.getMessage();
    }

    /** The unread badge of the list's row that shows title. */
    private static String badge(MainActivity main, String title) {
        View row = Journey.find(Journey.root(main), title);
        while (row != null && row.findViewById(R.id.rc_unread_message) == null) {
            row = (View) row.getParent();
        }
        return number(row == null ? null : (RoundNumber) row.findViewById(R.id.rc_unread_message));
    }

    /** bob writes twice in g1; alice's list shows the row with its badge "2", the messages tab its count "2". */
    private MainActivity aliceGetsBobsMessages(String shot) throws Exception {
        MainActivity main = Journey.logIn(server, "alice", "alice123");
        Journey.idle(10);
        bob = Journey.smack("1002", "bob123");
        Journey.send(bob, "g1", Journey.message("RC:TxtMsg", "Are you there?"));
        Journey.send(bob, "g1", Journey.message("RC:TxtMsg", "The budget is 5k"));
        Journey.tab(main, 0);
        Journey.until(() -> "2".equals(badge(main, "Project Team")) && "2".equals(number(main.main_unread)));
        Journey.shot(main, shot);
        assertEquals(Journey.texts(Journey.root(main)).toString(), "2", badge(main, "Project Team"));
        assertEquals("2", number(main.main_unread));
        return main;
    }

    /** alice opens Project Team from the list, reads, goes back: the row's badge and the tab's count are gone. */
    @Test
    public void aChatReadFromTheListLosesItsBadgeAndTheTabsCount() throws Exception {
        MainActivity main = aliceGetsBobsMessages("unread-badge");
        Activity chat = Journey.openRow(main, "Project Team");
        Journey.until(chat, "The budget is 5k");
        Journey.back(chat);
        Journey.until(() -> badge(main, "Project Team").isEmpty() && number(main.main_unread).isEmpty());
        Journey.shot(main, "unread-read");
        assertEquals("", badge(main, "Project Team"));
        assertEquals(View.GONE, main.main_unread.getVisibility());
    }

    /** alice's computer tells her phone that she read g1 there: the phone's badge goes. */
    @Test
    public void aChatReadOnTheComputerLosesItsBadge() throws Exception {
        pc = Journey.smack("1001", "alice123", "pc");
        MainActivity main = aliceGetsBobsMessages("unread-badge-pc");
        Journey.send(pc, "1001", Journey.message("FW:ClearUnreadCount", "g1"));
        Journey.until(() -> badge(main, "Project Team").isEmpty());
        Journey.shot(main, "unread-read-on-pc");
        assertEquals("", badge(main, "Project Team"));
    }

    /** alice and carol write while bob is away; bob logs in: both rows with their counts, the chats in order; not again at his next login. */
    @Test
    public void messagesWrittenWhileAwayComeAtLoginOnce() throws Exception {
        LoginActivity login = Journey.toLogin(server);
        pc = Journey.smack("1001", "alice123", "pc");
        carol = Journey.smack("1003", "carol123");
        Journey.send(pc, "1002", Journey.message("RC:TxtMsg", "Lunch today?"));
        Journey.send(carol, "g1", Journey.message("RC:TxtMsg", "Standup at ten"));
        Journey.send(carol, "g1", Journey.message("RC:TxtMsg", "Room 4 please"));
        // bob logs in once the replacement has taken alice's message and carol's last
        assertTrue(Journey.until(() -> {
            String data = new String(java.nio.file.Files.readAllBytes(server.getStore().getFile()), java.nio.charset.StandardCharsets.UTF_8);
            return data.contains("Lunch today?") && data.contains("Room 4 please");
        }));
        MainActivity main = (MainActivity) Journey.submitLogin(login, "bob", "bob123");
        Journey.until(() -> "1".equals(badge(main, "Alice Wang")) && "2".equals(badge(main, "Project Team")));
        Journey.shot(main, "offline-list");
        assertEquals(Journey.texts(Journey.root(main)).toString(), "1", badge(main, "Alice Wang"));
        assertEquals("2", badge(main, "Project Team"));
        Activity chat = Journey.openRow(main, "Alice Wang");
        assertTrue(Journey.until(chat, "Lunch today?").contains("Lunch today?"));
        Journey.shot(chat, "offline-alice");
        Journey.back(chat);
        chat = Journey.openRow(main, "Project Team");
        List<String> texts = Journey.until(chat, "Room 4 please");
        Journey.shot(chat, "offline-g1");
        assertTrue(texts.toString(), texts.indexOf("Standup at ten") >= 0 && texts.indexOf("Standup at ten") < texts.indexOf("Room 4 please"));
        Journey.back(chat);
        MainActivity again = (MainActivity) Journey.submitLogin((LoginActivity) Journey.logOut(main), "bob", "bob123");
        Journey.idle(30);
        Journey.shot(again, "offline-again");
        assertEquals("", badge(again, "Alice Wang") + badge(again, "Project Team"));
    }
}
