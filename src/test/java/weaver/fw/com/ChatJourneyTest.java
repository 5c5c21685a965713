/*
 * Drives a logged-in user through the program's chat screens against a local replacement server,
 * while a second user is played by a Smack XMPP client whose packet collector receives what the
 * program sends. Each test starts the server before it runs and stops the server and the Smack
 * connection after it. A test must call bobLogsIn before it waits on the inbox, because that call
 * creates both the connection and the collector. The helpers walk from the main screen to the
 * conversation, type and send text, and parse each received message body as JSON so its objectName
 * and content can be checked. The tests cover text and picture sending, a reply, the chat's
 * search, a Turkish default locale, a group chat and a notification while the program is in the
 * background.
 */
package weaver.fw.com;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;

import com.talrilia.imkit.activity.ConversationSetSearchActivity;

import com.zalmevel.platform.xmpp.XmppConnection;

import androidx.test.platform.app.InstrumentationRegistry;
import androidx.test.runner.lifecycle.ActivityLifecycleMonitor;
import androidx.test.runner.lifecycle.ActivityLifecycleMonitorRegistry;
import androidx.test.runner.lifecycle.Stage;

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

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import server.ReplacementServer;
import weaver.fw.com.util.LanguageUtil;
import weaver.fw.com.weaverlibrary.R;

/**
 * A chat between alice, in the program from its start, and bob, over XMPP with a Smack client,
 * on the server replacement.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ChatJourneyTest {

    /**
     * Created before each test by startServer and handed to Journey.stop after it.
     */
    private ReplacementServer server;
    /**
     * Set by bobLogsIn, which every test calls. It is stopped together with the server after each
     * test.
     */
    private XMPPTCPConnection bob;

    @Before
    public void startServer() throws Exception {
        // Uses the port constant of the program's own XmppConnection, so the replacement server
        // listens on that connection's port.
        server = Journey.startServer(XmppConnection.PORT);
    }

    @After
    public void stopServer() throws Exception {
        // Runs after every test, whether it passed or failed, so neither the server nor bob's
        // connection leaks into the next test.
        Journey.stop(server, bob);
    }

    /** Bob's Smack client, logged in with the IM id the program gives users ("id|device id"), and its inbox. */
    private PacketCollector bobLogsIn(Context context) throws Exception {
        // The id and password are the ones the replacement server is started with. Alice's
        // messages are then addressed to this user.
        bob = Journey.smack("1002", "bob123");
        // The filter keeps only chat-type messages. A Smack collector sees only packets that
        // arrive after it is created, so it must exist before alice sends anything.
        return bob.createPacketCollector(new MessageTypeFilter(Message.Type.chat));
    }

    private void bobWritesToAlice(String text) throws Exception {
        // Builds the same JSON shape the tests read back from alice's messages: objectName
        // RC:TxtMsg plus the text as content, sent to user 1001.
        Journey.send(bob, "1001", new JSONObject().put("objectName", "RC:TxtMsg").put("content", text));
    }

    private static JSONObject body(PacketCollector inbox) throws Exception {
        // nextResult blocks for up to 5000 ms and returns null on a timeout. The assert turns that
        // null into a readable failure.
        Message message = (Message) inbox.nextResult(5000);
        assertNotNull("bob received nothing", message);
        // The XMPP body is itself a JSON object. Callers read its objectName and content fields.
        return new JSONObject(message.getBody());
    }

    /** Alice opens bob's card from her subordinates in the contacts tab and taps "send message". */
    static Activity openChatWithBob(MainActivity main) throws Exception {
        ((ViewGroup) main.findViewById(R.id.main_tab_bar)).getChildAt(1).performClick();
        Journey.idle(10);
        // Each tap is followed by Journey.followTo with the expected activity class and an idle.
        // The next tap is made on the screen that call returns.
        main.findViewById(R.id.my_subordinate_layout).performClick();
        Activity subordinates = Journey.followTo(main, ContactsAllPersonActivity.class);
        Journey.idle(10);
        // clickText reports whether a view with that text was found and clicked, so a missing
        // contact fails here rather than at a later step.
        assertTrue(Journey.clickText(subordinates.getWindow().getDecorView(), "Bob Li"));
        Activity card = Journey.followTo(subordinates, PersonCardActivity.class);
        Journey.idle(10);
        card.findViewById(R.id.send_msg_img).performClick();
        Activity chat = Journey.followTo(card, ConversationActivity.class);
        Journey.idle(10);
        // Returns the conversation screen, which callers type into and check.
        return chat;
    }

    private static void type(Activity chat, String text) throws Exception {
        ((EditText) chat.findViewById(android.R.id.edit)).setText(text);
        // android.R.id.button1 is the send button next to the input. The idle after it gives the
        // send a turn before the caller checks bob's inbox.
        chat.findViewById(android.R.id.button1).performClick();
        Journey.idle(5);
    }

    @Test
    public void aliceAndBobChat() throws Exception {
        // Logs alice in against the replacement server and returns the main screen it opens.
        MainActivity main = Journey.logIn(server, "alice", "alice123");
        Journey.idle(10);
        Activity chat = openChatWithBob(main);
        // If the screen is not a conversation, the failure message names the activity that was
        // actually opened.
        assertTrue(String.valueOf(chat), chat instanceof ConversationActivity);
        assertFalse(chat.isFinishing());
        // Bob logs in after the chat is open but before anything is typed, so his collector sees
        // both texts.
        PacketCollector inbox = bobLogsIn(chat);

        type(chat, "Hello Bob");
        // Each body call takes the next message from the collector in arrival order, so the first
        // text must arrive before the second.
        assertEquals("Hello Bob", body(inbox).getString("content"));
        type(chat, "Lunch at noon?");
        assertEquals("Lunch at noon?", body(inbox).getString("content"));

        // a picture from the album: the system's picker answers with the file the user chose
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        chat.findViewById(R.id.new_input_photo).performClick();
        Journey.idle(5);
        // The photo button shows a popup window. Its select_pic entry starts the system picker for
        // a result, and the shadow hands back that picker intent.
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.select_pic).performClick();
        Intent picker = shadowOf(chat).getNextStartedActivityForResult().intent;
        // A 40×30 blue PNG in the cache directory plays the chosen picture. Its width of 40 is
        // what the decoded copy on bob's side is checked against.
        File picture = new File(chat.getCacheDir(), "beach.png");
        Bitmap bitmap = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.BLUE);
        try (FileOutputStream out = new FileOutputStream(picture)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // Answers the picker request with RESULT_OK and a file URI of type image/png, as the
        // system picker would.
        shadowOf(chat).receiveResult(picker, Activity.RESULT_OK, new Intent().setDataAndType(Uri.fromFile(picture), "image/png"));
        JSONObject sent = body(inbox);
        assertEquals("RC:ImgMsg", sent.getString("objectName"));
        // The content of an RC:ImgMsg is the picture's bytes in Base64. Decoding them and checking
        // a width of 40 shows bob got the chosen picture.
        byte[] data = android.util.Base64.decode(sent.getString("content"), android.util.Base64.DEFAULT);
        assertEquals(40, android.graphics.BitmapFactory.decodeByteArray(data, 0, data.length).getWidth());

        bobWritesToAlice("Sure, see you at noon");
        // Journey.until returns the screen's texts. Bob's reply must be among them, which shows
        // the message was received and shown.
        assertTrue(Journey.until(chat, "Sure, see you at noon").contains("Sure, see you at noon"));
        Journey.shot(chat, "chat-with-bob");

        // the chat's search finds what alice wrote
        chat.findViewById(R.id.iv_right).performClick();
        // The right-hand title button opens the chat settings. The search row is found by the
        // localized text LanguageUtil gives for "search", so the step does not depend on the
        // display language.
        Activity settings = Journey.followTo(chat, ConversationSetActivity.class);
        assertTrue(Journey.clickRow(settings.getWindow().getDecorView(), LanguageUtil.getText(settings, "search")));
        Activity search = Journey.followTo(settings, ConversationSetSearchActivity.class);
        ((EditText) search.findViewById(R.id.condition_text)).setText("Lunch");
        // Of the two texts alice sent, only "Lunch at noon?" contains "Lunch". So her name must
        // appear exactly once, as the sender of one hit.
        assertEquals(1, java.util.Collections.frequency(Journey.until(search, "Alice Wang"), "Alice Wang"));
        Journey.shot(search, "chat-search");

        // back in the messages tab, bob's answer shows under his name
        chat.findViewById(R.id.iv_back).performClick();
        ((ViewGroup) main.findViewById(R.id.main_tab_bar)).getChildAt(0).performClick();
        // Tab index 0 is the messages tab. Its list must pair bob's name with his reply.
        List<String> messages = Journey.until(main, "Sure, see you at noon");
        assertTrue(messages.toString(), messages.contains("Bob Li") && messages.contains("Sure, see you at noon"));
        Journey.shot(main, "chat-messages-tab");
    }

    /** Alice types on while the chat's search still loads: the search shows what she typed last. */
    @Test
    public void theChatSearchShowsTheKeyTypedWhileItLoaded() throws Exception {
        MainActivity main = Journey.logIn(server, "alice", "alice123");
        Journey.idle(10);
        Activity chat = openChatWithBob(main);
        // Bob logs in so alice's messages have a receiver, but his collector is not read in this
        // test.
        bobLogsIn(chat);
        type(chat, "Hello Bob");
        type(chat, "Lunch at noon?");
        chat.findViewById(R.id.iv_right).performClick();
        Activity settings = Journey.followTo(chat, ConversationSetActivity.class);
        assertTrue(Journey.clickRow(settings.getWindow().getDecorView(), LanguageUtil.getText(settings, "search")));
        Activity search = Journey.followTo(settings, ConversationSetSearchActivity.class);
        EditText key = (EditText) search.findViewById(R.id.condition_text);
        key.setText("Lunch");
        // the search for "Lunch" is under way when "Hello" is typed
        Thread.sleep(2000);
        // The second key replaces the first while the first search is still running.
        key.setText("Hello");
        List<String> shown = Journey.until(search, "Hello Bob");
        // Texts for "Hello" must show and "Lunch at noon?" must not. An answer that arrives late
        // for the first key must not overwrite the results for the second.
        assertTrue(shown.toString(), shown.contains("Hello Bob") && !shown.contains("Lunch at noon?"));
    }

    /** On a phone set to Turkish, bob's chat opens as a private chat: his name on top, its settings button. */
    @Test
    public void inTurkishAlicesTextStillReachesBob() throws Exception {
        MainActivity main = Journey.logIn(server, "alice", "alice123");
        Journey.idle(10);
        // Here bob logs in before the chat is opened.
        PacketCollector inbox = bobLogsIn(main);
        // The old default is kept so the finally block can restore it. Otherwise later tests in
        // the same JVM would run in Turkish.
        java.util.Locale before = java.util.Locale.getDefault();
        java.util.Locale.setDefault(new java.util.Locale("tr", "TR"));
        try {
            Activity chat = openChatWithBob(main);
            type(chat, "Merhaba Bob");
            Journey.shot(chat, "chat-in-turkish");
            assertEquals("Merhaba Bob", body(inbox).getString("content"));
            // The title shows bob's name, and the right-hand settings button is visible.
            assertEquals("Bob Li", ((android.widget.TextView) chat.findViewById(R.id.tv_group_title)).getText().toString());
            assertEquals(View.VISIBLE, chat.findViewById(R.id.iv_right).getVisibility());
        } finally {
            // Restored even when an assertion fails.
            java.util.Locale.setDefault(before);
        }
    }

    @Test
    public void aTextInGroupG1ReachesBob() throws Exception {
        MainActivity main = Journey.logIn(server, "alice", "alice123");
        Journey.idle(10);
        PacketCollector inbox = bobLogsIn(main);
        // Opens the group chat by its displayed name. The assertions below show its group id is
        // g1.
        Activity chat = Journey.openGroup(main, "Project Team");
        Journey.idle(10);
        type(chat, "Meeting moved to 3pm");
        // The raw message is read here instead of through body(), because its sender address is
        // checked too.
        Message got = (Message) inbox.nextResult(5000);
        assertNotNull(got);
        // The sender must start with alice's id 1001 and end with the group domain and resource
        // g1. The failure message shows the actual sender.
        assertTrue(got.getFrom(), got.getFrom().startsWith("1001|") && got.getFrom().endsWith("@group.127.0.0.1/g1"));
        assertEquals("Meeting moved to 3pm", new JSONObject(got.getBody()).getString("content"));
        Journey.shot(chat, "chat-group");
    }

    @Test
    public void inTheBackgroundBobsMessageIsNotifiedAndItsTapOpensTheProgram() throws Exception {
        MainActivity main = Journey.logIn(server, "alice", "alice123");
        Journey.idle(10);
        bobLogsIn(main);
        // alice leaves the program (home): its screens stop
        ActivityLifecycleMonitor screens = ActivityLifecycleMonitorRegistry.getInstance();
        // Simulates pressing home. Resumed screens are paused and then stopped, and paused or
        // started screens are only stopped, so every screen ends up stopped.
        for (Stage stage : new Stage[]{Stage.RESUMED, Stage.PAUSED, Stage.STARTED}) {
            // The stage list is copied, because stopping a screen moves it to another stage while
            // the loop is still iterating.
            for (Activity screen : new ArrayList<>(screens.getActivitiesInStage(stage))) {
                if (stage == Stage.RESUMED) InstrumentationRegistry.getInstrumentation().callActivityOnPause(screen);
                InstrumentationRegistry.getInstrumentation().callActivityOnStop(screen);
            }
        }
        bobWritesToAlice("Are you free at noon?");
        NotificationManager notifications = (NotificationManager) main.getSystemService(Context.NOTIFICATION_SERVICE);
        // Polls at most 100 idle rounds and stops as soon as a notification is posted.
        for (int i = 0; i < 100 && shadowOf(notifications).getAllNotifications().isEmpty(); i++) {
            Journey.idle(1);
        }
        List<Notification> posted = shadowOf(notifications).getAllNotifications();
        // Exactly one notification must be posted for the one message.
        assertEquals(1, posted.size());
        Notification notification = posted.get(0);
        assertEquals("Are you free at noon?", notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        FrameLayout shade = new FrameLayout(main);
        // Rebuilds the notification's expanded view into a FrameLayout so it can be rendered like
        // the notification shade.
        shade.addView(Notification.Builder.recoverBuilder(main, notification).createBigContentView().apply(main, shade));
        // Measured exactly 480 wide and at most 160 high, then laid out at that measured size.
        // Without layout the view would have no size to draw.
        shade.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(160, View.MeasureSpec.AT_MOST));
        shade.layout(0, 0, shade.getMeasuredWidth(), shade.getMeasuredHeight());
        Journey.shot(shade, "chat-notification");

        // Fires the notification's tap intent. The next started activity must be MainActivity.
        notification.contentIntent.send();
        Journey.idle(5);
        Intent opened = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), opened.getComponent().getClassName());
        // the messages tab has bob's message under his name, which the program's contacts gave
        ((ViewGroup) main.findViewById(R.id.main_tab_bar)).getChildAt(0).performClick();
        // Bob's name in the list comes from the program's contacts, not from the message itself.
        List<String> messages = Journey.until(main, "Bob Li");
        assertTrue(messages.toString(), messages.contains("Bob Li") && messages.contains("Are you free at noon?"));
        Journey.shot(main, "chat-messages-after-notification");
    }
}
