/*
 * Drives the app end to end under Robolectric against a replacement server that starts on
 * XmppConnection.PORT before each test and stops after it. Each test logs in through Journey and
 * moves from screen to screen with taps and Journey.followTo, then checks the texts that show.
 * Some tests also read the server's stored JSON file, or the packets that Smack clients for users
 * 1002 and 1003 receive. The bob and carol fields are set only by the tests that need those
 * clients, and the teardown passes them to Journey.stop whether or not they were set.
 */
package weaver.fw.com;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.talrilia.imkit.model.UIMessage;
import com.talrilia.message.TextMessage;

import com.talrilia.voice.VideoChatViewActivity;
import com.talrilia.voice.VoiceChatViewActivity;
import com.zalmevel.platform.xmpp.XmppClient;
import com.zalmevel.platform.xmpp.XmppConnection;
import com.zalmevel.platform.xmpp.iq.GetBiDaMessageCountIQ;
import com.zalmevel.platform.xmpp.iq.JsonQueryIQ;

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
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;

import io.rong.imlib.model.Conversation;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import server.ReplacementServer;
import weaver.fw.com.fragment.MessageCollectFragment;
import weaver.fw.com.util.LanguageUtil;
import weaver.fw.com.weaverlibrary.R;

/**
 * alice's groups, contacts, collections, Ding and calls from the server's data: from the
 * program's start (Journey), with the server replacement; bob and carol are Smack clients.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class DataJourneyTest {

    /**
     * A new server per test, because startServer runs before every test; one test reads its store
     * file to check what the server kept.
     */
    private ReplacementServer server;
    /**
     * Smack client logged in as 1002. It stays null unless a test opens it, because JUnit builds a
     * fresh instance for each test.
     */
    private XMPPTCPConnection bob;
    private XMPPTCPConnection carol;

    /**
     * Uses the same fixed port every time, so the previous test's server must already be stopped;
     * the teardown below does that.
     */
    @Before
    public void startServer() throws Exception {
        server = Journey.startServer(XmppConnection.PORT);
    }

    /**
     * Runs even when the test fails, so the server and any Smack connections a test opened are
     * closed before the next test binds the same port.
     */
    @After
    public void stopServer() throws Exception {
        Journey.stop(server, bob, carol);
    }

    /**
     * Logs in as alice and idles ten steps, so each test starts from a main screen that has had
     * time to handle its first work.
     */
    private MainActivity logIn() throws Exception {
        MainActivity main = Journey.logIn(server, "alice", "alice123");
        Journey.idle(10);
        return main;
    }

    /** A user's tap: only on what shows. */
    private static void tap(View view) {
        // performClick would fire on a hidden view too, so this check makes a tap fail the test
        // unless the view is shown. The failure message names the view by its resource entry name.
        assertTrue(view.getResources().getResourceEntryName(view.getId()) + " does not show", view.isShown());
        view.performClick();
    }

    /**
     * Clicks the index-th child of the tab bar, then looks up the fragment tagged with that index
     * as a string. This relies on MainActivity tagging each tab's fragment with its position.
     * These tests use 0 for messages, 1 for contacts and 3 for the personal tab.
     */
    private static View tab(MainActivity main, int index) throws Exception {
        ((ViewGroup) main.findViewById(R.id.main_tab_bar)).getChildAt(index).performClick();
        Journey.idle(10);
        return main.getSupportFragmentManager().findFragmentByTag(String.valueOf(index)).getView();
    }

    /**
     * Reads texts only from the activity's own decor view; dialogs are read through ShadowDialog
     * instead.
     */
    private static List<String> texts(Activity activity) {
        return Journey.texts(activity.getWindow().getDecorView());
    }

    /** Ticks people in a list of colleagues, scrolling to each as a user does; then OK. */
    private static void pick(Activity colleagues, String... names) throws Exception {
        // Finds the list by walking up the parent chain from each touchable view, and keeps the
        // first RecyclerView it meets. If no touchable view sits inside one, list stays null and
        // each name gets only the direct click.
        RecyclerView list = null;
        for (View v : colleagues.getWindow().getDecorView().getTouchables()) {
            for (View p = v; p != null && list == null; p = p.getParent() instanceof View ? (View) p.getParent() : null) {
                if (p instanceof RecyclerView) {
                    list = (RecyclerView) p;
                }
            }
        }
        // A RecyclerView only lays out rows near the screen, so a name that can't be clicked is
        // retried after scrolling to each position in turn. Example: a row at position 12 is found
        // on the pass that scrolls to 12, and the loop stops there.
        for (String name : names) {
            boolean clicked = Journey.clickText(colleagues.getWindow().getDecorView(), name);
            for (int i = 0; !clicked && list != null && i < list.getAdapter().getItemCount(); i++) {
                list.scrollToPosition(i);
                Journey.idle(2);
                clicked = Journey.clickText(colleagues.getWindow().getDecorView(), name);
            }
            assertTrue("no row " + name, clicked);
            Journey.idle(5);
        }
        // right_text is the picker's OK. It is tapped once, after every name is ticked, so all
        // picks leave together.
        tap(colleagues.findViewById(R.id.right_text));
        Journey.idle(10);
    }

    /** The contacts tab's "All people", in a picker (SelectHrmActivity): picks the people and comes back with them. */
    private static void pickInSelectHrm(Activity select, String... names) throws Exception {
        // The collection of the picks must finish before returnResult, which hands the colleagues
        // screen's result back to the picker that opened it.
        assertTrue(Journey.clickText(select.getWindow().getDecorView(), "All people"));
        Activity colleagues = Journey.followTo(select, ContactsAllPersonActivity.class);
        Journey.idle(20);
        Journey.shot(colleagues, "h20-pick-people");
        pick(colleagues, names);
        Journey.returnResult(colleagues, select);
    }

    @Test
    public void contactsMyGroupsAndG1sMembersAndManager() throws Exception {
        // The contacts tab is index 1. Each of the six fixed entries must be among its texts, and
        // the failure message lists what did show.
        MainActivity main = logIn();
        View contacts = tab(main, 1);
        Journey.shot(main, "h20-contacts");
        List<String> entries = Journey.texts(contacts);
        for (String entry : new String[]{"Phone contacts", "My groups", "Following", "All people", "Organisation", "My department"}) {
            assertTrue(entry + " in " + entries, entries.contains(entry));
        }

        // my_group opens the user's group list. The server data holds the two groups checked
        // below.
        tap(contacts.findViewById(R.id.my_group));
        Activity groups = Journey.followTo(main, MyConversationListActivity.class);
        Journey.idle(20);
        Journey.shot(groups, "h20-my-groups");
        assertTrue(texts(groups).contains("Project Team"));
        assertTrue(texts(groups).contains("Sales Lunch"));

        assertTrue(Journey.clickText(groups.getWindow().getDecorView(), "Project Team"));
        Activity chat = Journey.followTo(groups, ConversationActivity.class);
        Journey.idle(10);
        Journey.shot(chat, "h20-g1-chat");
        assertTrue(chat instanceof ConversationActivity);
        assertTrue(texts(chat).contains("Project Team"));

        // iv_right on a group chat opens its settings, which load the member names from the
        // server; hence the longer idle.
        tap(chat.findViewById(R.id.iv_right));
        Activity settings = Journey.followTo(chat, ConversationSetActivity.class);
        Journey.idle(30);
        Journey.shot(settings, "h20-g1-settings");
        // The message is the full text list, so a failure shows which names were missing.
        assertTrue(texts(settings).toString(), texts(settings).containsAll(java.util.Arrays.asList("Alice Wang", "Bob Li", "Carol Zhao")));
        assertTrue("the flag row shows (group_tag)", settings.findViewById(R.id.rl_group_tip).getVisibility() == View.VISIBLE);

        tap(settings.findViewById(R.id.rl_members));
        Activity members = Journey.followTo(settings, ShowDiscussionMemberActivity.class);
        Journey.idle(30);
        Journey.shot(members, "h20-g1-members");
        assertTrue(texts(members).toString(), texts(members).containsAll(java.util.Arrays.asList("Alice Wang", "Bob Li", "Carol Zhao")));
        // Closes the member list so that the next tap acts on the settings screen again.
        members.finish();

        tap(settings.findViewById(R.id.tv_group_manager));
        Activity management = Journey.followTo(settings, DiscussionManagerActivity.class);
        Journey.idle(10);
        Journey.shot(management, "h20-g1-management");
        tap(management.findViewById(R.id.tv_set_group_manager));
        Activity setManager = Journey.followTo(management, SetDiscussionManagerActivity.class);
        Journey.idle(30);
        Journey.shot(setManager, "h20-g1-set-manager");
        // Ticks one member as manager. tv_chose_all then confirms the pick, and the screen
        // finishing shows the choice was accepted.
        assertTrue(Journey.clickText(setManager.getWindow().getDecorView(), "Bob Li"));
        Journey.idle(5);
        Journey.shot(setManager, "h20-g1-manager-picked");
        tap(setManager.findViewById(R.id.tv_chose_all));
        Journey.idle(20);
        assertTrue(setManager.isFinishing());

        // the server keeps bob as g1's manager
        String data = new String(java.nio.file.Files.readAllBytes(server.getStore().getFile()), java.nio.charset.StandardCharsets.UTF_8);
        // g1 is expected first in the groups array, and its managers must be exactly ["1002"], the
        // id that bob's Smack client logs in with.
        JSONObject g1 = new JSONObject(data).getJSONArray("groups").getJSONObject(0);
        assertEquals("g1", g1.getString("id"));
        assertEquals("[\"1002\"]", g1.getJSONArray("managers").toString());
    }

    @Test
    public void aDiscussionMadeFromTheMessagesMenuReachesBobAndCarol() throws Exception {
        // Both Smack clients must receive the first message sent in the new discussion. This
        // proves the discussion was created with both of them as members.
        MainActivity main = logIn();
        bob = Journey.smack("1002", "bob123");
        carol = Journey.smack("1003", "carol123");
        // Collectors only gather packets that arrive after they exist, so they are created before
        // any step that sends.
        PacketCollector bobsInbox = bob.createPacketCollector(new MessageTypeFilter(Message.Type.chat));
        PacketCollector carolsInbox = carol.createPacketCollector(new MessageTypeFilter(Message.Type.chat));

        View messages = tab(main, 0);
        Journey.shot(main, "h20-messages-menu");
        // the menu's first item: "Start group chat"
        tap(messages.findViewById(R.id.rl_cener_image));
        Activity select = Journey.followTo(main, SelectHrmActivity.class);
        Journey.idle(10);
        // Picks two people through the contacts picker. The picker then finishes, and its result
        // is passed to main, which answers by opening the discussion-creation screen.
        pickInSelectHrm(select, "Bob Li", "Carol Zhao");
        assertTrue(select.isFinishing());
        Journey.returnResult(select, main);
        Activity create = Journey.followTo(main, CreateDiscussionActivity.class);
        Journey.idle(10);
        Journey.shot(create, "h20-create-discussion");
        // Checks the joined text rather than single entries, since the name may share a text view
        // with others.
        assertTrue(texts(create).toString(), texts(create).toString().contains("Bob Li"));
        assertTrue(Journey.clickText(create.getWindow().getDecorView(), "Create"));
        Activity discussion = Journey.followTo(create, ConversationActivity.class);
        Journey.idle(10);
        Journey.shot(discussion, "h20-discussion");

        ((EditText) discussion.findViewById(android.R.id.edit)).setText("Welcome to our discussion");
        discussion.findViewById(android.R.id.button1).performClick();
        Journey.idle(10);
        // nextResult waits up to 5000 ms and gives null on timeout, hence assertNotNull. The body
        // is JSON, and its content field must carry the sent text unchanged.
        for (PacketCollector inbox : new PacketCollector[]{bobsInbox, carolsInbox}) {
            Message got = (Message) inbox.nextResult(5000);
            assertNotNull(got);
            assertEquals("Welcome to our discussion", new JSONObject(got.getBody()).getString("content"));
        }
    }

    @Test
    public void aCollectedMessageShowsInTheCollections() throws Exception {
        MainActivity main = logIn();
        // Sends a message, then long-presses it to get the message menu and chooses Favorite. That
        // should store it among the collections.
        Activity chat = Journey.openGroup(main, "Sales Lunch");
        ((EditText) chat.findViewById(android.R.id.edit)).setText("Table for two at noon");
        chat.findViewById(android.R.id.button1).performClick();
        Journey.idle(20);
        View menu = Journey.longPress(chat, "Table for two at noon");
        assertTrue(Journey.texts(menu).toString(), Journey.clickText(menu, "Favorite"));
        Journey.idle(20);
        chat.finish();

        // Index 3 is the personal tab, and message_collect on it opens the collections screen.
        View mine = tab(main, 3);
        tap(mine.findViewById(R.id.message_collect));
        Activity collections = Journey.followTo(main, com.talrilia.imkit.activity.MessageCollectActivity.class);
        Journey.idle(30);
        Journey.shot(collections, "h20-collections");
        assertTrue(texts(collections).toString(), texts(collections).toString().contains("Table for two at noon"));
        // held long, the row asks to delete it and opens nothing
        View row = ((RecyclerView) collections.findViewById(R.id.listview)).getChildAt(0);
        // Both events share the down time, so they form one gesture. The up event comes after a
        // wait longer than the platform's long-press timeout.
        long down = android.os.SystemClock.uptimeMillis();
        row.dispatchTouchEvent(android.view.MotionEvent.obtain(down, down, android.view.MotionEvent.ACTION_DOWN, 5, 5, 0));
        // The idle count is the long-press timeout divided by 100, plus two steps to spare.
        Journey.idle(android.view.ViewConfiguration.getLongPressTimeout() / 100 + 2);
        row.dispatchTouchEvent(android.view.MotionEvent.obtain(down, android.os.SystemClock.uptimeMillis(), android.view.MotionEvent.ACTION_UP, 5, 5, 0));
        Journey.idle(5);
        // The latest dialog must carry the text for key is_delete. No activity may have been
        // started, so the long press did not also open the row.
        assertTrue(Journey.texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains(LanguageUtil.getText(collections, "is_delete")));
        assertEquals(null, shadowOf(collections).getNextStartedActivity());
    }

    @Test
    public void aCollectionsSearchOfTwoPagesListsEachFindOnce() throws Exception {
        logIn();
        // Saves 21 collections as user 1002, with distinct UIds budget-0 to budget-20. A page
        // listed twice would push the count above 21; a page never loaded would leave it below.
        for (int i = 0; i < 21; i++) {
            io.rong.imlib.model.Message message = io.rong.imlib.model.Message.obtain("1002",
                    Conversation.ConversationType.PRIVATE, TextMessage.obtain("Budget note " + i));
            message.setObjectName("RC:TxtMsg");
            message.setUId("budget-" + i);
            message.setSenderUserId("1002");
            XmppClient.getInstance().saveCollectMessage(UIMessage.obtain(message), "1002", null);
        }
        Journey.idle(20);
        // Hosts the fragment in a plain FragmentActivity with a search_key argument, so it
        // searches from the start without going through the app's screens.
        Bundle arguments = new Bundle();
        arguments.putString("search_key", "Budget note");
        MessageCollectFragment collections = new MessageCollectFragment();
        collections.setArguments(arguments);
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().visible().get();
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, collections).commitNow();
        Journey.idle(20);
        // scrolled to its end, the list loads the second page
        RecyclerView list = collections.getView().findViewById(R.id.listview);
        // Scrolling to the last item is what asks for the next page. The exact total then shows
        // that each find appears once.
        list.scrollToPosition(list.getAdapter().getItemCount() - 1);
        Journey.idle(20);
        assertEquals(21, ((BaseQuickAdapter<?, ?>) list.getAdapter()).getData().size());
    }

    @Test
    public void aDingToBobAndCarolIsConfirmedByBobAndListsCarolUnconfirmed() throws Exception {
        MainActivity main = logIn();
        View messages = tab(main, 0);
        // the menu's second item: Ding
        tap(messages.findViewById(R.id.rel_right));
        Activity dings = Journey.followTo(main, DingActivity.class);
        Journey.idle(20);
        // The last child of the head layout opens a new Ding.
        ViewGroup head = dings.findViewById(R.id.head_layout);
        head.getChildAt(head.getChildCount() - 1).performClick();
        Activity add = Journey.followTo(dings, AddDingWorkActivity.class);
        Journey.idle(10);
        ((EditText) add.findViewById(R.id.ding_add_content)).setText("Quarterly figures by Friday");
        // ding_receive_relay opens the receiver picker. The picked people come back into the new
        // Ding through returnResult.
        tap(add.findViewById(R.id.ding_receive_relay));
        Activity select = Journey.followTo(add, SelectHrmActivity.class);
        Journey.idle(10);
        pickInSelectHrm(select, "Bob Li", "Carol Zhao");
        Journey.returnResult(select, add);
        Journey.shot(add, "h20-ding-new");
        // tv_right sends the Ding. Bob's client connects only after this, so the Ding must already
        // be on the server.
        tap(add.findViewById(R.id.tv_right));
        Journey.idle(20);

        // bob's program confirms it (getBiDaMessageCount: his Ding list, then "confirm")
        bob = Journey.smack("1002", "bob123");
        // Asks for bob's received Dings, ten per page. The new Ding is expected first; its id
        // feeds the confirm request.
        Map<String, String> list = new HashMap<>();
        list.put("method", "getDingList");
        list.put("sendOrReceive", "receive");
        list.put("pageSize", "10");
        JSONObject received = ask(bob, list);
        String dingId = received.getJSONArray("dingList").getJSONObject(0).getString("dingId");
        assertEquals("Quarterly figures by Friday", received.getJSONArray("dingList").getJSONObject(0).getString("content"));
        Map<String, String> confirm = new HashMap<>();
        confirm.put("method", "confirm");
        confirm.put("dingId", dingId);
        // confirmCount is a string in the answer, and after bob's one confirmation it must be "1".
        assertEquals("1", ask(bob, confirm).getString("confirmCount"));

        // Finishes the old list and opens a new one, so the list loads again and reflects bob's
        // confirmation.
        dings.finish();
        tap(messages.findViewById(R.id.rel_right));
        Activity listed = Journey.followTo(main, DingActivity.class);
        Journey.idle(20);
        Journey.shot(listed, "h20-ding-list");
        assertTrue(texts(listed).toString(), texts(listed).contains("Quarterly figures by Friday"));
        // Carol has not confirmed, so the entry reads "1 unconfirmed". Its detail must list both
        // receivers.
        assertTrue(Journey.clickText(listed.getWindow().getDecorView(), "1 unconfirmed"));
        Activity detail = Journey.followTo(listed, DingSureDetailActivity.class);
        Journey.idle(20);
        Journey.shot(detail, "h20-ding-confirmations");
        List<String> shown = texts(detail);
        assertTrue(shown.toString(), shown.contains("Carol Zhao"));
        assertTrue(shown.toString(), shown.contains("Bob Li"));
    }

    @Test
    public void bobsReplyToHisOwnDingShowsInTheOpenDetail() throws Exception {
        // Logs in as bob instead of alice, so the Ding in the list is his own.
        MainActivity main = Journey.logIn(server, "bob", "bob123");
        Journey.idle(10);
        tap(tab(main, 0).findViewById(R.id.rel_right));
        Activity dings = Journey.followTo(main, DingActivity.class);
        Journey.idle(20);
        // Clicks the text under key page_to_deatil to open the first Ding's detail.
        assertTrue(Journey.clickText(Journey.root(dings), LanguageUtil.getText(dings, "page_to_deatil")));
        Activity detail = Journey.followTo(dings, DingDetailActivity.class);
        Journey.idle(20);
        tap(detail.findViewById(R.id.bottom_layout));
        Activity edit = Journey.followTo(detail, DingReplyEditActivity.class);
        ((EditText) edit.findViewById(R.id.input_edittext)).setText("I will chase it myself");
        // The detail screen stays open under the editor. The reply must show there after saving,
        // without reopening the detail.
        edit.findViewById(R.id.iv_save).performClick();
        Journey.idle(30);
        Journey.shot(detail, "h20-ding-own-reply");
        assertTrue(texts(detail).toString(), texts(detail).contains("I will chase it myself"));
    }

    /** Sends a getBiDaMessageCount IQ over a user's Smack client and returns the answer's JSON. */
    private static JSONObject ask(XMPPTCPConnection connection, Map<String, String> request) throws Exception {
        // The IQ goes out as SET. The collector filters on its packet id and is created before
        // sending, so the answer can't arrive unseen.
        GetBiDaMessageCountIQ iq = new GetBiDaMessageCountIQ(request);
        iq.setType(IQ.Type.SET);
        PacketCollector answers = connection.createPacketCollector(new PacketIDFilter(iq.getPacketID()));
        connection.sendPacket(iq);
        // Waits up to 5000 ms. cancel removes the collector from the connection, so it stops
        // collecting after this one answer.
        IQ answer = (IQ) answers.nextResult(5000);
        answers.cancel();
        assertNotNull(answer);
        // The answer's child element XML is parsed as a JSON object, so a Result whose content
        // isn't JSON fails here.
        return new JSONObject(((JsonQueryIQ.Result) answer).getChildElementXML().toString());
    }

    @Test
    public void aVoiceAndAVideoCallToBobOpenTheirScreensAndEndPlainly() throws Exception {
        MainActivity main = logIn();
        // An extra 40 idle steps after login, before the contacts tab is used.
        Journey.idle(40);
        View contacts = tab(main, 1);
        // my_subordinate_layout opens a people list in which bob's row is clicked to open his
        // card.
        tap(contacts.findViewById(R.id.my_subordinate_layout));
        Activity subordinates = Journey.followTo(main, ContactsAllPersonActivity.class);
        Journey.idle(10);
        assertTrue(Journey.clickText(subordinates.getWindow().getDecorView(), "Bob Li"));
        Activity card = Journey.followTo(subordinates, PersonCardActivity.class);
        Journey.idle(10);
        // the device: the user allows the microphone, and the ring tone plays
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        // Every media source reports a duration of 3,600,000 ms, one hour, with no preparation
        // delay, so the ring tone can be prepared and keeps playing through the call.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(3_600_000, 0));
        tap(card.findViewById(R.id.call_phone_img));
        Journey.idle(5);
        // Tapping the call icon opens a dialog offering voice or video. The latest dialog is the
        // one just opened.
        Dialog choices = ShadowDialog.getLatestDialog();
        Journey.shot(choices.getWindow().getDecorView(), "h20-call-choices");
        assertTrue(Journey.clickText(choices.getWindow().getDecorView(), "Voice call"));
        Activity call = Journey.followTo(card, VoiceChatViewActivity.class);
        Journey.idle(20);
        Journey.shot(call, "h20-voice-call");
        assertTrue(call instanceof VoiceChatViewActivity);
        assertTrue(texts(call).toString(), texts(call).contains("Bob Li"));
        // Hang up must finish the call screen; the card screen stays underneath for the video
        // call.
        assertTrue(Journey.clickText(call.getWindow().getDecorView(), "Hang up"));
        Journey.idle(10);
        assertTrue(call.isFinishing());

        // The microphone grant from before still holds; the camera grant is added before choosing
        // the video call.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        tap(card.findViewById(R.id.call_phone_img));
        Journey.idle(5);
        assertTrue(Journey.clickText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "Video call"));
        Activity video = Journey.followTo(card, VideoChatViewActivity.class);
        Journey.idle(20);
        Journey.shot(video, "h20-video-call");
        assertTrue(video instanceof VideoChatViewActivity);
        assertTrue(texts(video).toString(), texts(video).contains("Bob Li"));
    }
}
