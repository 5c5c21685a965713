package weaver.fw.com;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.view.View;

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
 * The messages list's unread badge and the messages tab's count follow reading (issue 41, points 1, 3
 * and 4): a chat read on the phone, or on alice's computer, loses its badge. bob and alice's computer are Smack clients.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class UnreadJourneyTest {

    private ReplacementServer server;
    private XMPPTCPConnection bob;
    private XMPPTCPConnection pc;

    @Before
    public void startServer() throws Exception {
        server = Journey.startServer(XmppConnection.PORT);
    }

    @After
    public void stopServer() throws Exception {
        Journey.stop(server, bob, pc);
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

    /** Points 1 and 3: alice opens Project Team from the list, reads, goes back: the row's badge and the tab's count are gone. */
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

    /** Point 4: alice's computer tells her phone that she read g1 there: the phone's badge goes. */
    @Test
    public void aChatReadOnTheComputerLosesItsBadge() throws Exception {
        pc = Journey.smack("1001", "alice123", "pc");
        MainActivity main = aliceGetsBobsMessages("unread-badge-pc");
        Journey.send(pc, "1001", Journey.message("FW:ClearUnreadCount", "g1"));
        Journey.until(() -> badge(main, "Project Team").isEmpty());
        Journey.shot(main, "unread-read-on-pc");
        assertEquals("", badge(main, "Project Team"));
    }
}
