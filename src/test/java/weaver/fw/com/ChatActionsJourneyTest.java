/*
 * Tests what alice does with messages in her chat with bob, who is a Smack client connected to a
 * ReplacementServer on the XMPP port. chatWithBob logs alice in, connects bob and opens a
 * collector for his chat-type messages, sends bob's first message, and opens the chat once its
 * text shows. bobGets must therefore come after chatWithBob, because it reads that collector.
 * Message bodies are JSON objects told apart by their objectName field, and the @After step stops
 * the server and bob's connection together.
 */
package weaver.fw.com;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationListener;
import com.zalmevel.platform.ColorPickActivity;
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
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.util.Collections;
import java.util.List;

import server.ReplacementServer;
import weaver.fw.com.util.LanguageUtil;
import weaver.fw.com.weaverlibrary.R;

/**
 * What alice does with the messages of her chat with bob (a Smack client on the server
 * replacement): reply, bubble colour, withdraw, delete, bob's voice, a location.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ChatActionsJourneyTest {

    /**
     * Shared between the helpers and the tests. chatWithBob or a test sets main and bob; bobsInbox
     * is only created by chatWithBob.
     */
    private ReplacementServer server;
    private XMPPTCPConnection bob;
    private PacketCollector bobsInbox;
    private MainActivity main;

    @Before
    public void startServer() throws Exception {
        // Each test gets its own server on the XMPP port.
        server = Journey.startServer(XmppConnection.PORT);
    }

    @After
    public void stopServer() throws Exception {
        // Stops the server and bob's connection in one call.
        Journey.stop(server, bob);
    }

    /** Alice logs in; bob logs in and writes to her; she opens his chat from her messages tab. */
    private Activity chatWithBob(JSONObject bobsFirstMessage, String shows) throws Exception {
        // Alice is logged in and idle before bob connects and writes to her.
        main = Journey.logIn(server, "alice", "alice123");
        Journey.idle(10);
        bob = Journey.smack("1002", "bob123");
        // The collector only gathers packets that arrive after it is created, so it is opened
        // before bob's first send.
        bobsInbox = bob.createPacketCollector(new MessageTypeFilter(Message.Type.chat));
        Journey.send(bob, "1001", bobsFirstMessage);
        Journey.tab(main, 0);
        // Waits until the messages tab's list shows the expected text, then opens bob's row and
        // waits for the same text in the chat.
        Journey.until(main, shows);
        Activity chat = Journey.openRow(main, "Bob Li");
        assertTrue(String.valueOf(chat), chat instanceof ConversationActivity);
        Journey.until(chat, shows);
        return chat;
    }

    /** What bob got next (a receipt or notice aside, the message of the given type). */
    private JSONObject bobGets(String objectName) throws Exception {
        // Takes up to five messages, each waited for up to 5 s, and skips any whose objectName
        // differs, such as receipts. For example, a receipt followed by an RC:TxtMsg returns the
        // second. Each message read is gone from the collector, so consecutive calls read in
        // arrival order.
        for (int i = 0; i < 5; i++) {
            Message message = (Message) bobsInbox.nextResult(5000);
            // A timeout gives null, which fails the test at once instead of retrying.
            assertNotNull("bob received nothing", message);
            JSONObject body = new JSONObject(message.getBody());
            if (objectName.equals(body.optString("objectName"))) {
                return body;
            }
        }
        throw new AssertionError("bob received no " + objectName);
    }

    private static void type(Activity chat, String text) throws Exception {
        ((EditText) chat.findViewById(android.R.id.edit)).setText(text);
        // Sets the text, presses send, and lets the send run.
        chat.findViewById(android.R.id.button1).performClick();
        Journey.idle(10);
    }

    /** Presses the bubble long and taps the action of the menu that shows. */
    private static void longPressAndPick(Activity chat, String text, String action) throws Exception {
        // longPress gives the menu view that appears. The assertion's message lists the menu's
        // texts if the action is missing.
        View menu = Journey.longPress(chat, text);
        assertTrue(Journey.texts(menu).toString(), Journey.clickText(menu, action));
        Journey.idle(20);
    }

    @Test
    public void aReplyInTheColourAlicePickedCarriesItsQuote() throws Exception {
        Activity chat = chatWithBob(Journey.message("RC:TxtMsg", "Can you send the agenda?"), "Can you send the agenda?");

        // the chat's settings: bubble colour, the picker's green swatch
        chat.findViewById(R.id.iv_right).performClick();
        Activity settings = Journey.followTo(chat, ConversationSetActivity.class);
        settings.findViewById(R.id.color_picker_layout).performClick();
        Intent asked = shadowOf(settings).getNextStartedActivityForResult().intent;
        Activity picker = Journey.next(settings);
        assertTrue(String.valueOf(picker), picker instanceof ColorPickActivity);
        ViewGroup grid = (ViewGroup) ((ViewGroup) picker.findViewById(android.R.id.content)).getChildAt(0);
        ((ViewGroup) grid.getChildAt(0)).getChildAt(1).performClick();
        // Hands the picker's result back to the settings screen; settings and then the chat are
        // paused and resumed before the reply.
        shadowOf(settings).receiveResult(asked, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        Journey.leaveAndReturn(settings);
        settings.onBackPressed();
        Journey.leaveAndReturn(chat);

        longPressAndPick(chat, "Can you send the agenda?", "Reply");
        // Reply must put bob's quoted text, prefixed with his name, on the chat screen.
        assertTrue(Journey.texts(chat.getWindow().getDecorView()).toString(), Journey.until(chat, "Bob Li: Can you send the agenda?").contains("Bob Li: Can you send the agenda?"));
        type(chat, "Here it is");
        JSONObject got = bobGets("RC:TxtMsg");
        assertEquals("Here it is", got.getString("content"));
        JSONObject extra = new JSONObject(got.getString("extra"));
        // The picked swatch reaches bob as extra.bubblecolor #9BE39B.
        assertEquals(got.toString(), "#9BE39B", extra.getString("bubblecolor"));
        assertFalse(got.toString(), got.optString("reply_message_id").isEmpty());
        // The reply id must be present at the top level and repeated as extra.reply_msg_id.
        assertEquals(got.getString("reply_message_id"), extra.getString("reply_msg_id"));
        // alice's bubble: the quote above her answer
        List<String> shown = Journey.until(chat, "Here it is");
        // Twice: bob's own bubble and the quote shown above alice's answer.
        assertEquals(shown.toString(), 2, Collections.frequency(shown, "Can you send the agenda?"));
        Journey.shot(chat, "h29a-reply-green");
    }

    @Test
    public void aWithdrawnMessageGivesWayToItsNoticeAndADeletedOneLeaves() throws Exception {
        Activity chat = chatWithBob(Journey.message("RC:TxtMsg", "Are you coming?"), "Are you coming?");
        type(chat, "Lunch at noon?");
        type(chat, "Wrong chat, sorry");
        // Bob's copies of both texts are read in order, so later reads start after them.
        bobGets("RC:TxtMsg");
        bobGets("RC:TxtMsg");

        // Menu labels come from LanguageUtil, so they match whatever language is loaded.
        longPressAndPick(chat, "Wrong chat, sorry", LanguageUtil.getText(chat, "with_draw"));
        // bobGets fails unless an RC:InfoNtf arrives within its tries.
        assertEquals("RC:InfoNtf", bobGets("RC:InfoNtf").getString("objectName"));
        // The notice text alice sees is her name followed by the withdrawal text.
        String notice = "Alice Wang " + LanguageUtil.getText(chat, "someone_withdrew_message");
        List<String> shown = Journey.until(chat, notice);
        assertTrue(shown.toString(), shown.contains(notice) && !shown.contains("Wrong chat, sorry"));

        longPressAndPick(chat, "Are you coming?", LanguageUtil.getText(chat, "delete"));
        shown = Journey.texts(chat.getWindow().getDecorView());
        // Delete removes the message from alice's chat; bob is not read for it.
        assertFalse(shown.toString(), shown.contains("Are you coming?"));
        Journey.shot(chat, "h29a-withdrawn-deleted");

        // the chat opened again
        chat.findViewById(R.id.iv_back).performClick();
        Journey.idle(10);
        assertTrue(Journey.clickText(main.getWindow().getDecorView(), "Bob Li"));
        Activity again = Journey.followTo(main, ConversationActivity.class);
        shown = Journey.until(again, "Lunch at noon?");
        // After reopening, the reloaded history keeps the notice and neither removed message.
        assertTrue(shown.toString(), shown.contains(notice) && !shown.contains("Wrong chat, sorry") && !shown.contains("Are you coming?"));
        Journey.shot(again, "h29a-withdrawn-reopened");
    }

    @Test
    public void bobsWithdrawnMessageGivesWayToItsNotice() throws Exception {
        JSONObject text = Journey.message("RC:TxtMsg", "See you at 3");
        Activity chat = chatWithBob(text, "See you at 3");
        // bob withdraws it as the program's own withdraw sends it (MessageItemLongClickActionManager.withDrawMessage, XmppClient)
        com.talrilia.message.InformationNotificationMessage withdrawn = com.talrilia.message.InformationNotificationMessage.obtain("Bob Li " + LanguageUtil.getText(chat, "someone_withdrew_message"));
        // The extra is built from the withdrawn message's uuid, read with getString, which throws
        // if message() gave none. withdrawUserId 1002 names bob as the one who withdrew.
        withdrawn.setExtra(new JSONObject(com.zalmevel.platform.util.ActivityUtil.setJsonStr(text.getString("uuid"))).put("withdrawUserId", "1002").toString());
        // The encoded notice is parsed into JSON and given the objectName and sendTime the other
        // messages carry.
        Journey.send(bob, "1001", new JSONObject(new String(withdrawn.encode())).put("objectName", "RC:InfoNtf").put("sendTime", System.currentTimeMillis()));
        List<String> shown = Journey.until(chat, withdrawn.getMessage());
        Journey.shot(chat, "h29-bob-withdrew");
        assertTrue(shown.toString(), shown.contains(withdrawn.getMessage()) && !shown.contains("See you at 3"));
        chat.findViewById(R.id.iv_back).performClick();
        Journey.idle(10);
        assertTrue(Journey.clickText(main.getWindow().getDecorView(), "Bob Li"));
        shown = Journey.until(Journey.followTo(main, ConversationActivity.class), withdrawn.getMessage());
        // After reopening, the notice must appear exactly once, not once per load.
        assertEquals(shown.toString(), 1, Collections.frequency(shown, withdrawn.getMessage()));
        assertFalse(shown.toString(), shown.contains("See you at 3"));
    }

    @Test
    public void bobsVoicePlaysOnATapAndALocationSentOnceShowsOnce() throws Exception {
        byte[] audio = "#!AMR\n bob's three seconds".getBytes(java.nio.charset.StandardCharsets.UTF_8);
        // The audio bytes travel Base64-encoded without line breaks. A duration of 3 makes the
        // bubble read 3".
        JSONObject voice = Journey.message("RC:VcMsg", android.util.Base64.encodeToString(audio, android.util.Base64.NO_WRAP)).put("duration", 3);
        Activity chat = chatWithBob(voice, "3\"");
        // the phone's player knows any sound file (3 s)
        org.robolectric.shadows.ShadowMediaPlayer.setMediaInfoProvider(source -> new org.robolectric.shadows.ShadowMediaPlayer.MediaInfo(3000, 0));
        assertTrue(Journey.bubble(chat, "3\"").performClick());
        Journey.idle(5);
        android.net.Uri playing = com.talrilia.imkit.AudioPlayManager.getInstance().getPlayingUri();
        assertNotNull("nothing plays", playing);
        // The file being played must hold exactly the bytes bob sent.
        assertTrue(java.util.Arrays.equals(audio, java.nio.file.Files.readAllBytes(new java.io.File(playing.getPath()).toPath())));
        Journey.shot(chat, "h29a-voice-from-bob");

        // More, Location: the map picker's send answers the place, the chat sends it
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.ACCESS_FINE_LOCATION);
        assertTrue(Journey.clickText(chat.getWindow().getDecorView(), "More"));
        Journey.idle(5);
        assertTrue(Journey.texts(chat.getWindow().getDecorView()).toString(), Journey.clickText(chat.getWindow().getDecorView(), "Location"));
        // Kept so the map screen's result can be delivered back to the chat at the receiveResult
        // step.
        Intent asked = shadowOf(chat).getNextStartedActivityForResult().intent;
        Activity map = Journey.next(chat);
        Journey.idle(10);
        AMapLocation fix = new AMapLocation("gps");  // the phone's position, as its location device reports it
        fix.setLatitude(31.23);
        fix.setLongitude(121.47);
        ((AMapLocationListener) map).onLocationChanged(fix);
        Journey.idle(5);
        map.findViewById(R.id.btn_rtc).performClick();
        Journey.idle(10);
        // The map screen's result is handed back; the chat then sends it, and bob must get an
        // RC:LBSMsg.
        shadowOf(chat).receiveResult(asked, shadowOf(map).getResultCode(), shadowOf(map).getResultIntent());
        Journey.idle(20);
        assertEquals("RC:LBSMsg", bobGets("RC:LBSMsg").getString("objectName"));
        Journey.clickText(chat.getWindow().getDecorView(), "More");
        Journey.idle(10);
        List<String> shown = Journey.texts(chat.getWindow().getDecorView());
        Journey.shot(chat, "h29a-location-once");
        // After More is tapped again, the location text must appear once: one message for one
        // send.
        assertEquals(shown.toString(), 1, Collections.frequency(shown, LanguageUtil.getText(chat, "rc_message_content_location")));
    }

    /** alice (g1's owner) withdraws bob's message; back on her list, the group's row shows the chat's notice. */
    @Test
    public void theListRowShowsTheNoticeOfAWithdrawnMessage() throws Exception {
        main = Journey.logIn(server, "alice", "alice123");
        Journey.idle(10);
        bob = Journey.smack("1002", "bob123");
        // The group flow opens no collector, so bobGets is not used here.
        Journey.send(bob, "g1", Journey.message("RC:TxtMsg", "The budget is 5k"));
        Journey.tab(main, 0);
        Journey.until(main, "Bob Li: The budget is 5k");
        Activity chat = Journey.openRow(main, "Project Team");
        Journey.until(chat, "The budget is 5k");
        longPressAndPick(chat, "The budget is 5k", LanguageUtil.getText(chat, "with_draw"));
        String notice = null;
        // Keeps the last text starting with "Alice Wang "; it stays null if none shows, which
        // fails the next assertion.
        for (String text : Journey.texts(Journey.root(chat))) {
            if (text.startsWith("Alice Wang ")) notice = text;
        }
        assertNotNull(Journey.texts(Journey.root(chat)).toString(), notice);

        Journey.back(chat);
        List<String> shown = Journey.until(main, notice);
        Journey.shot(main, "h41-list-withdrawn");
        // The group's row must show the notice in place of bob's withdrawn text.
        assertTrue(shown.toString(), shown.contains(notice) && !shown.contains("Bob Li: The budget is 5k"));
    }

    /** alice deletes her own last message to bob; his row shows his message again. */
    @Test
    public void theListRowShowsTheMessageBeforeADeletedOne() throws Exception {
        Activity chat = chatWithBob(Journey.message("RC:TxtMsg", "Are you coming?"), "Are you coming?");
        type(chat, "Lunch at noon?");
        bobGets("RC:TxtMsg");
        // Waits until the list behind the chat shows alice's latest text before it is deleted.
        // Only then does the later check show the row going back to bob's message.
        assertTrue(Journey.texts(Journey.root(main)).toString(), Journey.until(() -> Journey.texts(Journey.root(main)).toString().contains("Lunch at noon?")));
        longPressAndPick(chat, "Lunch at noon?", LanguageUtil.getText(chat, "delete"));

        Journey.back(chat);
        List<String> shown = Journey.until(main, "Are you coming?");
        Journey.shot(main, "h41-list-deleted");
        // Checked against the joined texts, so no row may contain the deleted text anywhere.
        assertTrue(shown.toString(), shown.contains("Are you coming?") && !shown.toString().contains("Lunch at noon?"));
    }
}
