/*
 * Runs two journeys from login against a ReplacementServer started through the Journey helpers.
 * Each test stores its server and Smack connections in fields, so the @After method can release
 * them even when an assertion fails partway. The first test goes from Settings to the security
 * screen and flips the face switch. It checks that the liveness screen reports a camera failure
 * and that ending it unchecks the switch. The second test forwards a file that Bob sent to alice
 * on to Carol through the forward list. It then checks Carol's Smack inbox, the server's data file
 * and the media download.
 */
package weaver.fw.com;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AppOpsManager;
import android.view.View;

import com.megvii.livenesslib.CollectionLivenessActivity;
import com.talrilia.imkit.activity.ResendListActivity;
import com.zalmevel.platform.xmpp.XmppConnection;

import org.jivesoftware.smack.PacketCollector;
import org.jivesoftware.smack.filter.MessageTypeFilter;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.tcp.XMPPTCPConnection;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import server.ReplacementServer;
import weaver.fw.com.util.LanguageUtil;
import weaver.fw.com.weaverlibrary.R;

/**
 * From the program's start with the server replacement: Security's face
 * row (from /api/face/library) and its switch; a file forwarded from alice's chat with Bob to
 * Carol (the forward's /api/media/share, then the message to Carol's Smack client).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class FaceShareJourneyTest {

    /**
     * Assigned inside the tests; the face test never sets bob or carol, so those two stay null for
     * stop().
     */
    private ReplacementServer server;
    private XMPPTCPConnection bob;
    private XMPPTCPConnection carol;

    @After
    public void stop() throws Exception {
        // All three fields are handed over whatever the test reached, so a test that failed early
        // still stops what it started.
        Journey.stop(server, bob, carol);
    }

    @Test
    public void securityShowsTheFaceRowAndItsSwitchOpensTheLivenessCheckWhichFindsNoCamera() throws Exception {
        // No XMPP port is passed here, unlike the forwarding test, which needs the Smack clients
        // to connect.
        server = Journey.startServer();
        MainActivity main = Journey.logIn(server, "alice", "alice123");
        Activity settings = Journey.settings(main);
        // The gesture-password row of Settings leads to PatternLockActivity, which holds the face
        // row checked below.
        settings.findViewById(R.id.ll_gesture_pass).performClick();
        Activity security = Journey.followTo(settings, PatternLockActivity.class);
        // Twenty idle rounds give the face row time to fill in before the screenshot and the
        // isShown check.
        Journey.idle(20);
        Journey.shot(security, "h34-security-face-row");
        assertTrue(security.findViewById(R.id.face_layout).isShown());

        // alice has no face set (the data file's faces_set): the switch opens the face collection
        security.findViewById(R.id.facswitch_button).performClick();
        // The activity is put in the assertion message, so a failure names the screen that
        // actually opened.
        Activity liveness = Journey.followTo(security, CollectionLivenessActivity.class);
        assertTrue(String.valueOf(liveness), liveness instanceof CollectionLivenessActivity);
        Journey.shot(liveness, "h34-face-liveness");
        // Robolectric offers no camera, so the liveness screen's open_cammer_failed toast is
        // expected to be the latest one.
        assertEquals(liveness.getString(R.string.open_cammer_failed), ShadowToast.getTextOfLatestToast());
        // the user leaves it: it ends unsuccessful, and Security turns the switch back off
        androidx.test.platform.app.InstrumentationRegistry.getInstrumentation().callActivityOnPause(liveness);
        Journey.returnResult(liveness, security);
        Journey.shot(security, "h34-security-face-not-set");
        assertFalse(((weaver.fw.com.view.SwitchButton) security.findViewById(R.id.facswitch_button)).isChecked());
        assertEquals(LanguageUtil.getText(security, "not_faseset_tip"), ShadowToast.getTextOfLatestToast());
    }

    /** A user's Smack client writes to alice. */
    @Test
    public void aFileFromBobsChatForwardedToCarolReachesHerAndSheMayFetchIt() throws Exception {
        // Passing XmppConnection.PORT also opens the XMPP listener, which the Smack clients below
        // and the program's own connection use.
        server = Journey.startServer(XmppConnection.PORT);
        MainActivity main = Journey.logIn(server, "alice", "alice123");
        Journey.idle(10);
        // Bob and Carol log in as user ids 1002 and 1003; alice is addressed as 1001 in the sends
        // below.
        bob = Journey.smack("1002", "bob123");
        carol = Journey.smack("1003", "carol123");
        // The collector is made before anything is sent, so no chat-type message reaching Carol is
        // lost; other message types are filtered out.
        PacketCollector carolsInbox = carol.createPacketCollector(new MessageTypeFilter(Message.Type.chat));
        // Carol's text gives alice a conversation with her, which the forward screen later offers
        // as "Carol Zhao".
        Journey.send(carol, "1001", new JSONObject().put("objectName", "RC:TxtMsg").put("content", "Hi Alice"));
        Journey.idle(10);
        // The attachment's "extra" is itself a JSON string, with the file id and size as strings;
        // the checks at the end parse it back out.
        Journey.send(bob, "1001", new JSONObject().put("objectName", "FW:attachmentMsg").put("content", "welcome.txt")
                .put("extra", new JSONObject().put("fileid", "m1").put("fileSize", "31").toString()));
        Journey.tab(main, 0);
        Journey.until(main, "Bob Li");
        assertTrue(Journey.clickText(Journey.root(main), "Bob Li"));
        Activity chat = Journey.followTo(main, ConversationActivity.class);
        Journey.until(chat, "welcome.txt");

        // the phone: an external storage, and the user allows the program all files access
        ShadowEnvironment.addExternalDir("sdcard");
        AppOpsManager appOps = RuntimeEnvironment.getApplication().getSystemService(AppOpsManager.class);
        appOps.setMode(AppOpsManager.OPSTR_MANAGE_EXTERNAL_STORAGE, RuntimeEnvironment.getApplication().getApplicationInfo().uid,
                RuntimeEnvironment.getApplication().getPackageName(), AppOpsManager.MODE_ALLOWED);

        // The helper returns the long-press menu's view, which is searched for the "Forward" label
        // next.
        View menu = Journey.longPress(chat, "welcome.txt");
        // When "Forward" is missing, the menu's texts become the failure message.
        assertTrue(Journey.texts(menu).toString(), Journey.clickText(menu, "Forward"));
        Activity forward = Journey.followTo(chat, ResendListActivity.class);
        Journey.idle(10);
        assertTrue(Journey.texts(Journey.root(forward)).toString(), Journey.clickRow(Journey.root(forward), "Carol Zhao"));
        Journey.idle(20);
        android.widget.ListView chats = (android.widget.ListView) forward.findViewById(R.id.listview);
        // Selecting the last row scrolls the list to its bottom before the screenshot is taken.
        chats.setSelection(chats.getCount() - 1);
        Journey.idle(2);
        Journey.shot(forward, "h34-forward-carol-picked");
        // The title bar's right text submits the picked chat, and the program then shows a
        // confirmation dialog.
        forward.findViewById(R.id.right_text).performClick();
        Journey.idle(10);
        // The confirmation is taken to be the most recent dialog, and its decor view is searched
        // for the localized "send" label.
        View confirm = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        Journey.shot(confirm, "h34-forward-send");
        assertTrue(Journey.texts(confirm).toString(), Journey.clickText(confirm, LanguageUtil.getText(forward, "send")));
        Journey.idle(30);
        assertEquals(LanguageUtil.getText(forward, "send_success"), ShadowToast.getTextOfLatestToast());

        // Carol's inbox is read up to five times, waiting up to 5000 ms each time. A timeout fails
        // the assertNotNull. Non-attachment messages, such as texts, are skipped. If five messages
        // come and none is an attachment, got stays null and the next line throws.
        JSONObject got = null;
        for (int i = 0; i < 5 && got == null; i++) {
            Message message = (Message) carolsInbox.nextResult(5000);
            assertNotNull("carol received nothing", message);
            JSONObject body = new JSONObject(message.getBody());
            got = "FW:attachmentMsg".equals(body.optString("objectName")) ? body : null;
        }
        assertEquals("welcome.txt", got.getString("content"));
        assertEquals("m1", new JSONObject(got.getString("extra")).getString("fileid"));
        // the replacement keeps that carol (and alice) may fetch it, and carol's program fetches it
        JSONObject m1 = new JSONObject(new String(Files.readAllBytes(server.getStore().getFile()), StandardCharsets.UTF_8))
                .getJSONArray("media").getJSONObject(0);
        // The JSON array's string form is compared exactly, so the order of the two user ids
        // matters.
        assertEquals("[\"1003\",\"1001\"]", m1.getJSONArray("shared_users").toString());
        // A plain URL stream fetches m1 as Carol's program would. try-with-resources closes the
        // stream, and InputStream.readAllBytes reads the whole body.
        try (java.io.InputStream in = new java.net.URL(Journey.serverUrl(server) + "/api/media/get?media_id=m1").openStream()) {
            assertEquals("Welcome to the server replacement.", new String(in.readAllBytes(), StandardCharsets.UTF_8));
        }
    }
}
