/*
 * Runs group-management journeys from login, each starting the server with XMPP through logIn. The
 * management helper walks from a group's chat to its settings and on to DiscussionManagerActivity.
 * Some tests drive that screen in the program and read the result back from the reopened screen or
 * the server's data file. The other tests put one side on a Smack client: alice's client sends the
 * program's own IQs while bob's program reacts, or alice acts in the program while bob's client
 * collects the RC:DizNtf notices. The server and that client live in fields that the @After method
 * stops.
 */
package weaver.fw.com;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.talrilia.imkit.RongContext;
import com.talrilia.imkit.activity.SetSeeHistoryCountActivity;
import com.zalmevel.platform.xmpp.XmppConnection;
import com.zalmevel.platform.xmpp.iq.ChangeGroupIconIQ;
import com.zalmevel.platform.xmpp.iq.DeleteGroupManagerIQ;
import com.zalmevel.platform.xmpp.iq.DisbandGroupIQ;
import com.zalmevel.platform.xmpp.iq.SetDisableMsgReadIQ;
import com.zalmevel.platform.xmpp.iq.SetDisableWordsIQ;
import com.zalmevel.platform.xmpp.iq.SetGroupManagerIQ;

import org.jivesoftware.smack.PacketCollector;
import org.jivesoftware.smack.filter.MessageTypeFilter;
import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.tcp.XMPPTCPConnection;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.util.Collections;
import java.util.List;

import server.ReplacementServer;
import weaver.fw.com.librarydemo.MessageUtils;
import weaver.fw.com.util.WeaverUtil;
import weaver.fw.com.weaverlibrary.R;

/**
 * A group's management by its owner from the program's start: the history count that new members
 * see, the member limit, and the changes (mute, read receipts, managers, picture, disband) that
 * reach the members' programs as the server's group notices.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class GroupAdminJourneyTest {

    /**
     * Set by logIn and by the tests that open a Smack client; other stays null where none is
     * opened.
     */
    private ReplacementServer server;
    private XMPPTCPConnection other;

    @After
    public void stopServer() throws Exception {
        Journey.stop(server, other);
    }

    /** Starts the replacement with XMPP and logs the user in. */
    private MainActivity logIn(String user, String password) throws Exception {
        // Assigns the server field, so it must run before anything that reads server, such as g1()
        // or serverUrl.
        server = Journey.startServer(XmppConnection.PORT);
        return Journey.logIn(server, user, password);
    }

    /** The group's chat, its settings, Group management. */
    private static Activity management(MainActivity main, String group) throws Exception {
        // openGroup opens the named group's chat, and settingsOf opens that chat's settings
        // screen.
        ConversationSetActivity settings = Journey.settingsOf(Journey.openGroup(main, group));
        settings.findViewById(R.id.tv_group_manager).performClick();
        Activity manager = Journey.followTo(settings, DiscussionManagerActivity.class);
        // Gives the management screen time to load the group's settings before its texts are read.
        Journey.idle(5);
        return manager;
    }

    /**
     * Reads a TextView's current text; the cast fails if the id belongs to another kind of view.
     */
    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void theHistoryCountPickedShowsAgainAndTheSwitchTurnsItOff() throws Exception {
        MainActivity main = logIn("alice", "alice123");
        Activity manager = management(main, "Project Team");
        // With no count set, the tip reports that new members see all history.
        assertEquals("New members can see all history", text(manager, R.id.tv_msg_count_tip));
        manager.findViewById(R.id.rl_set_seeCount).performClick();
        Activity picker = Journey.followTo(manager, SetSeeHistoryCountActivity.class);
        Journey.shot(picker, "group-history-picker");
        // The picker's rows are plain text, and the "20" row is found and clicked by its label.
        assertTrue(Journey.clickRow(picker.getWindow().getDecorView(), "20"));
        // The picker's result goes back to the management screen, which is expected to update its
        // tip once idled.
        Journey.returnResult(picker, manager);
        Journey.idle(10);
        assertEquals("New members can see the last 20 messages", text(manager, R.id.tv_msg_count_tip));

        // opened again from the chat: the settings ask the server anew
        manager = management(main, "Project Team");
        assertEquals("New members can see the last 20 messages", text(manager, R.id.tv_msg_count_tip));
        Journey.shotAt(manager, R.id.rl_set_seeCount, "group-history-count-20");
        // The checkbox turns the history limit off; the screen is then reopened so the unchecked
        // box and hidden row come from the server, not from this activity.
        manager.findViewById(R.id.rc_checkbox4).performClick();
        Journey.idle(10);
        manager = management(main, "Project Team");
        assertFalse(((CheckBox) manager.findViewById(R.id.rc_checkbox4)).isChecked());
        assertEquals(View.GONE, manager.findViewById(R.id.rl_set_seeCount).getVisibility());
        Journey.shotAt(manager, R.id.rc_checkbox4, "group-history-off");
        // turned on again: the first count
        manager.findViewById(R.id.rc_checkbox4).performClick();
        Journey.idle(10);
        // The 20 picked earlier is not restored; the tip falls back to 10.
        assertEquals("New members can see the last 10 messages", text(manager, R.id.tv_msg_count_tip));
    }

    @Test
    public void theMemberLimitShowsTheGroupsAndTheOneSet() throws Exception {
        MainActivity main = logIn("alice", "alice123");
        Activity manager = management(main, "Project Team");
        // 500 is the group's limit before any change.
        assertEquals("500", text(manager, R.id.tv_member_number));
        Journey.shot(manager, "group-member-limit-500");
        manager.findViewById(R.id.rl_member_amount).performClick();
        Activity amount = Journey.followTo(manager, SetGroupAmountActivity.class);
        ((EditText) amount.findViewById(R.id.et_group_amount)).setText("200");
        amount.findViewById(R.id.tv_group_amount_save).performClick();
        // The save request is given time to finish before the result is returned to the management
        // screen.
        Journey.idle(10);
        Journey.returnResult(amount, manager);
        assertEquals("200", text(manager, R.id.tv_member_number));
        // Reopening asks the server again, so the 200 shown here was stored, not just set on the
        // old screen.
        manager = management(main, "Project Team");
        assertEquals("200", text(manager, R.id.tv_member_number));
        Journey.shot(manager, "group-member-limit-200");
    }

    /** The owner (alice, on her client, sending the program's own IQs) changes g1; bob's program follows. */
    @Test
    public void bobsProgramFollowsTheOwnersChanges() throws Exception {
        // Bob uses the program, and alice, the group's owner, uses a Smack client as user 1001.
        MainActivity main = logIn("bob", "bob123");
        other = Journey.smack("1001", "alice123");
        // Group manager IQs name a member by user id and device id joined with "|", for example
        // "1002|" followed by bob's device id.
        String bob = "1002|" + WeaverUtil.getDeviceId(main);
        // Alice's text in g1 gives bob's conversation list a "Project Team" row to open.
        Journey.send(other, "g1", new JSONObject().put("objectName", "RC:TxtMsg").put("content", "Plans for Monday"));
        Journey.tab(main, 0);
        Journey.until(main, "Project Team");
        Journey.shot(main, "group-bobs-list-default-picture");
        assertTrue(Journey.clickText(main.getWindow().getDecorView(), "Project Team"));
        Activity chat = Journey.followTo(main, ConversationActivity.class);
        Journey.idle(20);

        // Each send() marks the IQ as SET and idles; until() then waits for the muted banner to
        // appear in bob's chat.
        send(new SetDisableWordsIQ("g1", "true"));
        assertTrue(Journey.until(chat, "Everyone is muted").toString(), Journey.texts(chat.getWindow().getDecorView()).contains("Everyone is muted"));
        Journey.shot(chat, "group-muted-for-bob");
        // Making bob a manager hides the mute banner for him, and removing him brings it back.
        send(new SetGroupManagerIQ("g1", Collections.singletonList(bob)));
        Journey.idle(20);
        assertFalse(Journey.texts(chat.getWindow().getDecorView()).contains("Everyone is muted"));
        send(new DeleteGroupManagerIQ("g1", Collections.singletonList(bob)));
        assertTrue(Journey.until(chat, "Everyone is muted").contains("Everyone is muted"));
        send(new SetDisableMsgReadIQ("g1", "true"));
        // alice's program uploads the picture she picked, as ConversationSetActivity does, and sends its media id
        okhttp3.RequestBody picture = new okhttp3.MultipartBody.Builder().setType(okhttp3.MultipartBody.FORM).addFormDataPart("media", "team.png",
                okhttp3.RequestBody.create(okhttp3.MediaType.parse("image/png"), Journey.picture("Pictures/", "team.png", Color.RED))).build();
        // The upload's JSON answer carries the media id that the icon IQ sends on.
        String mediaId = new JSONObject(new okhttp3.OkHttpClient().newCall(new okhttp3.Request.Builder().post(picture)
                .url(Journey.serverUrl(server) + "/api/media/upload?type=image&from=group").build()).execute().body().string()).getString("media_id");
        send(new ChangeGroupIconIQ("g1", mediaId));
        Journey.idle(20);
        // The read-status switch shows up in the IMKit context's cache keyed by group id, and the
        // new picture's id shows up in the file data kept for g1.
        assertEquals(Boolean.TRUE, RongContext.getInstance().getCacheDisableGroupMsgRead().get("g1"));
        assertEquals(mediaId, MessageUtils.getGroupIconFromFileData("g1"));
        // each change shows in the chat as the line that says it
        List<String> shown = Journey.texts(chat.getWindow().getDecorView());
        // One notice line is expected for each of the five IQs sent above: mute, make manager,
        // remove manager, read status off and picture change.
        for (String line : new String[]{"Alice Wang muted all members", "Alice Wang made Bob Li a group manager",
                "Alice Wang removed Bob Li from the group managers", "Alice Wang turned off the read status",
                "Alice Wang changed the group picture"}) {
            assertTrue(line + " not in " + shown, shown.contains(line));
        }
        Journey.shot(chat, "group-notices-for-bob");

        // Closing the chat returns to the list, whose Project Team row should now show the last
        // notice.
        chat.finish();
        Journey.idle(5);
        assertTrue(Journey.texts(main.getWindow().getDecorView()).contains("Project Team"));
        assertTrue(Journey.texts(main.getWindow().getDecorView()).contains("Alice Wang changed the group picture"));
        // the row draws the group's picture from the server (red), not the default group portrait
        View row = Journey.find(main.getWindow().getDecorView(), "Project Team");
        Drawable icon = ((ImageView) row.findViewById(R.id.rc_left)).getDrawable();
        // Only pixel (0, 0) is checked; red there means the row draws the uploaded picture.
        assertTrue("the row shows " + icon, icon instanceof BitmapDrawable && ((BitmapDrawable) icon).getBitmap().getPixel(0, 0) == Color.RED);
        Journey.shot(main, "group-bobs-list-before-disband");
        send(new DisbandGroupIQ("g1"));
        // Polls for up to 100 idle rounds and stops as soon as the disbanded group's row is gone.
        for (int i = 0; i < 100 && Journey.texts(main.getWindow().getDecorView()).contains("Project Team"); i++) {
            Journey.idle(1);
        }
        assertFalse(Journey.texts(main.getWindow().getDecorView()).contains("Project Team"));
        Journey.shot(main, "group-disbanded-bobs-list");
    }

    /** The other way: alice mutes and disbands g2 in her program's Group management; bob's client gets the notices. */
    @Test
    public void theOwnersMuteAndDisbandReachTheMembers() throws Exception {
        // Here alice uses the program, and bob's Smack client collects the notices.
        MainActivity main = logIn("alice", "alice123");
        other = Journey.smack("1002", "bob123");
        // Created before the management screen is used, so no notice is missed.
        PacketCollector inbox = other.createPacketCollector(new MessageTypeFilter(Message.Type.chat));
        Activity manager = management(main, "Sales Lunch");
        Journey.shot(manager, "group-management-owner");
        assertTrue(Journey.texts(manager.getWindow().getDecorView()).contains("Mute all members"));
        // Muting all members should reach bob as a notice of type 13 with extension "true".
        manager.findViewById(R.id.cb_group_talk).performClick();
        assertEquals("13|true", notice(inbox));
        assertTrue(Journey.clickText(manager.getWindow().getDecorView(), "Disband group"));
        Journey.idle(5);
        // "Yes" in the latest dialog confirms the disband, which bob receives as type 10 with
        // extension "deleteGroup".
        assertTrue(Journey.clickText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "Yes"));
        assertEquals("10|deleteGroup", notice(inbox));
        Journey.idle(10);
        assertTrue(manager.isFinishing());
    }

    /** g1 as the data file keeps it now. */
    private JSONObject g1() throws Exception {
        // Reads the whole data file and takes the first "groups" entry, which this test data holds
        // as g1.
        String data = new String(java.nio.file.Files.readAllBytes(server.getStore().getFile()), java.nio.charset.StandardCharsets.UTF_8);
        return new JSONObject(data).getJSONArray("groups").getJSONObject(0);
    }

    /** The owner picks bob, then finds carol by a search and picks her too: both become managers. */
    @Test
    public void managersPickedBeforeAndAfterASearchAreAllSet() throws Exception {
        MainActivity main = logIn("alice", "alice123");
        Activity manager = management(main, "Project Team");
        manager.findViewById(R.id.tv_set_group_manager).performClick();
        Activity pick = Journey.followTo(manager, SetDiscussionManagerActivity.class);
        Journey.idle(20);
        assertTrue(Journey.clickText(pick.getWindow().getDecorView(), "Bob Li"));
        ((EditText) pick.findViewById(R.id.condition_text)).setText("Carol");
        Journey.idle(2);
        assertTrue(Journey.clickText(pick.getWindow().getDecorView(), "Carol Zhao"));
        Journey.shot(pick, "managers-picked-after-search");
        // Submits every pick; Bob's pick must survive the search that was typed afterwards for
        // both to be sent.
        pick.findViewById(R.id.tv_chose_all).performClick();
        Journey.idle(20);
        assertTrue(pick.isFinishing());
        String managers = g1().getJSONArray("managers").toString();
        // Only checks that both user ids appear somewhere in the managers array's text, so extra
        // managers or their order do not matter.
        assertTrue(managers, managers.contains("1002") && managers.contains("1003"));
    }

    /**
     * The program's group IQs are sets, so the type is set before other's connection sends it.
     */
    private void send(IQ iq) throws Exception {
        iq.setType(IQ.Type.SET);
        other.sendPacket(iq);
        Journey.idle(10);
    }

    /** The next group notice on bob's client: "type|extension". */
    private static String notice(PacketCollector inbox) throws Exception {
        // Tries up to 20 rounds of one idle plus a 500 ms wait and skips chats that are not group
        // notices. It returns "no notice" when none comes, so assertEquals reports that text
        // rather than failing on a null.
        for (int i = 0; i < 20; i++) {
            Journey.idle(1);
            Message m = (Message) inbox.nextResult(500);
            // Messages with no body are passed over before their text is searched.
            if (m != null && m.getBody() != null && m.getBody().contains("RC:DizNtf")) {
                JSONObject body = new JSONObject(m.getBody());
                return body.getInt("type") + "|" + body.getString("extension");
            }
        }
        return "no notice";
    }
}
