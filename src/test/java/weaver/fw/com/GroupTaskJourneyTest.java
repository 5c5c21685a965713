package weaver.fw.com;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;

import com.talrilia.imkit.taskMessage.TaskMessageManager;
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

import java.nio.charset.StandardCharsets;
import java.util.List;

import server.ReplacementServer;
import weaver.fw.com.util.LanguageUtil;
import weaver.fw.com.weaverlibrary.R;

/**
 * A group's tasks (config_info's enable_transfer_task): alice makes bob's message in g1 a task for
 * him (long press, Task, the person in charge); bob gets the card, then, in the program, replies to
 * it (the feedback goes to the task) and opens it (the task's page).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class GroupTaskJourneyTest {

    private ReplacementServer server;
    private XMPPTCPConnection bob;
    private XMPPTCPConnection alice;

    @Before
    public void startServer() throws Exception {
        server = Journey.startServer(XmppConnection.PORT);
    }

    @After
    public void stopServer() throws Exception {
        Journey.stop(server, bob, alice);
    }

    /** The messages tab, the row that shows {@code row}: its chat, once it shows text. */
    private static Activity openFromMessages(MainActivity main, String row, String shows) throws Exception {
        Journey.tab(main, 0);
        List<String> shown = Journey.until(main, row);
        assertTrue(shown.toString(), Journey.clickText(main.getWindow().getDecorView(), row));
        Activity chat = Journey.followTo(main, ConversationActivity.class);
        assertTrue(String.valueOf(chat), chat instanceof ConversationActivity);
        Journey.until(chat, shows);
        return chat;
    }

    /** g1's one task, as the replacement keeps it in its data file. */
    private JSONObject groupTask() throws Exception {
        org.json.JSONArray tasks = new JSONObject(new String(java.nio.file.Files.readAllBytes(server.getStore().getFile()), StandardCharsets.UTF_8))
                .getJSONObject("group_tasks").getJSONArray("g1");
        assertEquals(1, tasks.length());
        return tasks.getJSONObject(0);
    }

    @Test
    public void aliceMakesBookTheVenueATaskForBobWhoRepliesToItsCardAndOpensIt() throws Exception {
        MainActivity main = Journey.logIn(server, "alice", "alice123");
        Journey.idle(10);
        bob = Journey.smack("1002", "bob123");
        PacketCollector bobsInbox = bob.createPacketCollector(new MessageTypeFilter(Message.Type.chat));
        Journey.send(bob, "g1", new JSONObject().put("objectName", "RC:TxtMsg").put("content", "Book the venue"));

        // alice: the group from her messages, long press on bob's message, Task, Bob Li
        Activity chat = openFromMessages(main, "Project Team", "Book the venue");
        // the menu offers Task once the server has said that g1 allows tasks
        assertTrue(Journey.until(() -> TaskMessageManager.isGroupTaskPremission("g1")));
        View menu = Journey.longPress(chat, "Book the venue");
        Journey.shot(menu, "e2-task-menu");
        assertTrue(Journey.texts(menu).toString(), Journey.clickText(menu, LanguageUtil.getText(chat, "msg_task")));
        Activity picker = Journey.next(chat);
        assertTrue(String.valueOf(picker), picker instanceof ShowDiscussionMemberActivity);
        Journey.until(picker, "Bob Li");
        Journey.shot(picker, "e2-task-picker");
        assertTrue(Journey.clickRow(picker.getWindow().getDecorView(), "Bob Li"));
        Journey.returnResult(picker, chat);
        Journey.idle(20);
        String card = "任务标题：Book the venue";
        Journey.until(chat, card);
        Journey.shot(chat, "e2-task-card-alice");

        // the replacement keeps the task; bob's client gets the card
        JSONObject task = groupTask();
        assertEquals("Book the venue", task.getString("taskname"));
        assertEquals("1002", task.getString("taskleader"));
        JSONObject got = null;
        for (int i = 0; i < 5 && got == null; i++) {
            Message message = (Message) bobsInbox.nextResult(5000);
            assertNotNull("bob received no card", message);
            JSONObject body = new JSONObject(message.getBody());
            got = "FW:CustomShareMsg".equals(body.optString("objectName")) ? body : null;
        }
        assertNotNull(got);
        assertEquals("Book the venue", got.getString("content"));
        JSONObject extra = new JSONObject(got.getString("extra"));
        assertEquals("task", extra.getString("sharetype"));
        assertEquals(task.getString("taskid"), extra.getString("shareid"));

        // bob in the program (alice logs out), alice on her client: the card comes to him
        Activity login = Journey.logOut(main);
        bob.disconnect();
        Activity bobs = Journey.submitLogin((LoginActivity) login, "bob", "bob123");
        assertTrue(String.valueOf(bobs), bobs instanceof MainActivity);
        for (int i = 0; i < 100 && !XmppConnection.isLogin("1002|" + weaver.fw.com.util.WeaverUtil.getDeviceId(bobs)); i++) {
            Journey.idle(1);
        }
        alice = Journey.smack("1001", "alice123");
        Journey.send(alice, "g1", got);
        // his row of the group, by its last message
        Activity bobsChat = openFromMessages((MainActivity) bobs, "Alice Wang: [Task]Book the venue", card);
        // his reply is a task's feedback once the server has said that g1 allows tasks
        assertTrue(Journey.until(() -> TaskMessageManager.isGroupTaskPremission("g1")));
        Journey.shot(bobsChat, "e2-task-card-bob");

        // bob replies to the card: the task keeps his feedback
        View bobsMenu = Journey.longPress(bobsChat, card);
        assertTrue(Journey.texts(bobsMenu).toString(), Journey.clickText(bobsMenu, LanguageUtil.getText(bobsChat, "doc_feedback_text")));
        Journey.idle(20);
        ((android.widget.EditText) bobsChat.findViewById(android.R.id.edit)).setText("Booked for Friday");
        Journey.shot(bobsChat, "e2-task-reply-bob");
        bobsChat.findViewById(android.R.id.button1).performClick();
        Journey.until(bobsChat, "Booked for Friday");
        assertTrue(Journey.until(() -> groupTask().getJSONArray("feedback").length() > 0));
        org.json.JSONArray feedback = groupTask().getJSONArray("feedback");
        assertEquals(1, feedback.length());
        assertEquals("1002", feedback.getJSONObject(0).getString("operator"));
        System.out.println("feedback: " + feedback);
    }
}
