/*
 * End-to-end Robolectric journeys against a replacement server: before each test the server starts
 * on the messaging port, Journey.logIn returns the program's main screen for the first user, and a
 * Smack XMPP client logs in as user 1002 to write to user 1001 and to collect what the program
 * sends back. Each test walks the screens by clicking views and following the activity each click
 * starts, uses the Journey helpers to idle and to read the texts on screen, and saves screenshots
 * under named keys. The messages are JSON bodies whose objectName selects their kind: text,
 * attachment, image or transport signal. The server and the client are stopped after each test.
 */
package weaver.fw.com;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;

import com.talrilia.imkit.activity.ConversationSetFileActivity;
import com.talrilia.imkit.activity.FileDownLoadActivity;
import com.talrilia.imkit.activity.SelectOnePictureActivity;
import com.talrilia.imkit.activity.SelectPictureActivity;
import com.talrilia.voice.VoiceChatViewActivity;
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
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import server.ReplacementServer;
import weaver.fw.com.util.LanguageUtil;
import weaver.fw.com.weaverlibrary.R;

/**
 * alice, in the program from its start, with bob as a Smack client on the server replacement:
 * the program's own broadcasts (a Ding reply, a call's signalling), pictures from the album, a
 * file from a chat's settings, and the favourites' delete question.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MediaJourneyTest {

    private ReplacementServer server;
    /**
     * The second user's connection, used to send into the program and, through packet collectors,
     * to read what the program sends.
     */
    private XMPPTCPConnection bob;
    /**
     * The main screen from the login; the tabs and the message list are reached through it.
     */
    private MainActivity main;

    @Before
    public void startServerAndLogIn() throws Exception {
        // Robolectric's native graphics set up their NIO buffer classes on first use; that first use is
        // made here, on the main thread, so that two of the program's threads never race to make it
        android.graphics.Bitmap.createBitmap(1, 1, android.graphics.Bitmap.Config.ARGB_8888).copyPixelsToBuffer(java.nio.ByteBuffer.allocate(4));
        // Order matters: the server first, then the program's login, idling, and only then the
        // Smack login as the other user.
        server = Journey.startServer(XmppConnection.PORT);
        main = Journey.logIn(server, "alice", "alice123");
        Journey.idle(20);
        bob = Journey.smack("1002", "bob123");
    }

    @After
    public void stopServer() throws Exception {
        // Both are passed so that the client connection is closed together with the server.
        Journey.stop(server, bob);
    }

    /** bob's program writes to alice: a message of the given kind and fields. */
    private void bobSends(JSONObject body) throws Exception {
        // "1001" is the program's logged-in user; the idling after the send gives the program time
        // to receive and handle the message.
        Journey.send(bob, "1001", body);
        Journey.idle(20);
    }

    /** bob's card, from alice's subordinates in the contacts tab. */
    private Activity bobsCard() throws Exception {
        ((ViewGroup) main.findViewById(R.id.main_tab_bar)).getChildAt(1).performClick();
        // Index 1 of the tab bar is the contacts tab; its subordinates row leads to the list where
        // the other user's name is clicked.
        Journey.idle(10);
        main.findViewById(R.id.my_subordinate_layout).performClick();
        Activity subordinates = Journey.followTo(main, ContactsAllPersonActivity.class);
        Journey.idle(10);
        // clickText returns false when no view shows the text, so a missing row fails here instead
        // of on a later screen.
        assertTrue(Journey.clickText(Journey.root(subordinates), "Bob Li"));
        Activity card = Journey.followTo(subordinates, PersonCardActivity.class);
        Journey.idle(10);
        return card;
    }

    private Activity chatWithBob() throws Exception {
        // The chat is opened from the card, so no earlier conversation has to exist.
        Activity card = bobsCard();
        card.findViewById(R.id.send_msg_img).performClick();
        Activity chat = Journey.followTo(card, ConversationActivity.class);
        Journey.idle(20);
        return chat;
    }

    @Test
    public void aliceRepliesToBobsDingAndTheOpenDetailAndListShowItAtOnce() throws Exception {
        ((ViewGroup) main.findViewById(R.id.main_tab_bar)).getChildAt(0).performClick();
        Journey.idle(10);
        // rel_right on the messages fragment, tag "0", opens the ding list.
        main.getSupportFragmentManager().findFragmentByTag("0").getView().findViewById(R.id.rel_right).performClick();
        Activity dings = Journey.followTo(main, DingActivity.class);
        Journey.idle(20);
        // Labels come from the program's localized strings, so the clicks find the same text in
        // any language.
        assertTrue(Journey.clickText(Journey.root(dings), LanguageUtil.getText(dings, "is_confirmed1")));
        Journey.idle(20);
        // The assertion message lists every text on the screen, so a failed click shows what was
        // there instead.
        assertTrue(Journey.texts(Journey.root(dings)).toString(), Journey.clickText(Journey.root(dings), LanguageUtil.getText(dings, "page_to_deatil")));
        Activity detail = Journey.followTo(dings, DingDetailActivity.class);
        Journey.idle(20);
        detail.findViewById(R.id.bottom_layout).performClick();
        Activity edit = Journey.followTo(detail, DingReplyEditActivity.class);
        ((EditText) edit.findViewById(R.id.input_edittext)).setText("The report comes tonight");
        // Saving sends the reply, and 30 idle rounds let the broadcast reach the detail and list
        // screens that are still open underneath.
        edit.findViewById(R.id.iv_save).performClick();
        Journey.idle(30);
        // the detail underneath was told by the broadcast (its result is not handed back here)
        List<String> shown = Journey.texts(Journey.root(detail));
        Journey.shot(detail, "h27-ding-detail-after-reply");
        assertTrue(shown.toString(), shown.contains("The report comes tonight"));
        // The count line joins the localized "total" word, the count, a space and the localized
        // "reply" word: one reply gives total + "1 " + reply.
        assertTrue(shown.toString(), shown.contains(LanguageUtil.getText(detail, "total") + "1 " + LanguageUtil.getText(detail, "reply")));
        detail.findViewById(R.id.iv_back).performClick();
        Journey.idle(10);
        // the list was told too: its row marks the reply when it is drawn again, as the user pulls it down
        View list = dings.findViewById(R.id.list_view);
        // A down at y 10 and an up at y 400 given an event time of 300 is a 390-pixel pull down
        // the list, which redraws its rows.
        list.dispatchTouchEvent(android.view.MotionEvent.obtain(0, 0, android.view.MotionEvent.ACTION_DOWN, 100, 10, 0));
        list.dispatchTouchEvent(android.view.MotionEvent.obtain(0, 300, android.view.MotionEvent.ACTION_UP, 100, 400, 0));
        Journey.idle(30);
        Journey.shot(dings, "h27-ding-list-after-reply");
        assertTrue(Journey.texts(list).toString(), Journey.texts(list).contains("1 " + LanguageUtil.getText(dings, "reply")));
        // The row's reply tag must be shown once the list has been drawn again.
        assertEquals(View.VISIBLE, list.findViewById(R.id.iv_reply_tag).getVisibility());
    }

    @Test
    public void bobRefusesAlicesVoiceCallAndTheOpenCallScreenHearsIt() throws Exception {
        Activity card = bobsCard();
        // the device: the user allows the microphone, and the ring tone plays
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        // Every media source reports a duration of 3,600,000 ms, one hour, with no preparation
        // delay, so the ring tone is still playing when the refusal arrives.
        org.robolectric.shadows.ShadowMediaPlayer.setMediaInfoProvider(source -> new org.robolectric.shadows.ShadowMediaPlayer.MediaInfo(3_600_000, 0));
        card.findViewById(R.id.call_phone_img).performClick();
        Journey.idle(5);
        // The call button opens a dialog, and the voice option is picked from it.
        assertTrue(Journey.clickText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "Voice call"));
        Activity call = Journey.followTo(card, VoiceChatViewActivity.class);
        Journey.idle(20);
        // The call screen must be open and not finishing yet, otherwise the later isFinishing
        // check would prove nothing.
        assertTrue(String.valueOf(call), call instanceof VoiceChatViewActivity && !call.isFinishing());
        // bob's program refuses over the message server (a transport message, msgType 4)
        JSONObject signal = new JSONObject().put("msgType", "4").put("callType", "VOICE").put("message", "refuse");
        // The signal is a JSON string inside extra.content, which is itself a JSON string, and
        // fuser names the sending user 1002.
        bobSends(new JSONObject().put("objectName", "FW:TransportMsg")
                .put("extra", new JSONObject().put("content", signal.toString()).put("fuser", "1002").toString()));
        String busy = LanguageUtil.getText(call, "The_other_side_is_busy");
        // The signal is handled asynchronously, so the toast is polled for up to 100 idle rounds,
        // stopping as soon as the busy text shows.
        for (int i = 0; i < 100 && !busy.equals(ShadowToast.getTextOfLatestToast()); i++) {
            Journey.idle(1);
        }
        Journey.shot(call, "h27-call-refused");
        assertEquals(busy, ShadowToast.getTextOfLatestToast());
        Journey.idle(20);
        // After more idling the call screen must close by itself.
        assertTrue(call.isFinishing());
    }

    @Test
    public void aFileFromBobOpensFromTheChatsFilesAndComesDown() throws Exception {
        // The content field carries the file's name, and extra carries its id and size.
        bobSends(new JSONObject().put("objectName", "FW:attachmentMsg").put("content", "welcome.txt")
                .put("extra", new JSONObject().put("fileid", "m1").put("fileSize", "31").toString()));
        Activity chat = chatWithBob();
        Activity settings = Journey.settingsOf(chat);
        // The files row is found by its localized label on the chat's settings screen.
        assertTrue(Journey.texts(Journey.root(settings)).toString(), Journey.clickRow(Journey.root(settings), LanguageUtil.getText(settings, "file_tip")));
        Activity files = Journey.followTo(settings, ConversationSetFileActivity.class);
        Journey.idle(30);
        Journey.shot(files, "h27-chat-files");
        assertTrue(Journey.texts(Journey.root(files)).toString(), Journey.clickText(Journey.root(files), "welcome.txt"));
        Activity file = Journey.followTo(files, FileDownLoadActivity.class);
        // the replacement's file comes down, and (the reader inside not being chosen in the settings)
        // the program hands it to another app, leaving its name and "open with another app" on the screen
        android.content.Intent viewer = null;
        // Polls up to 300 idle rounds, because the viewer Intent is started only once the file has
        // come down.
        for (int i = 0; i < 300 && viewer == null; i++) {
            Journey.idle(1);
            viewer = shadowOf(file).getNextStartedActivity();
        }
        Journey.shot(file, "h27-file-opened");
        // The viewer is asked to show plain text, and its data URI must be readable through the
        // program's content resolver.
        assertEquals("text/plain", viewer.getType());
        try (java.io.InputStream in = file.getContentResolver().openInputStream(viewer.getData())) {
            // Reading the bytes through that URI shows that the viewer gets the replacement
            // server's file content.
            assertEquals("Welcome to the server replacement.", new String(in.readAllBytes(), "UTF-8"));
        }
        List<String> shown = Journey.texts(Journey.root(file));
        assertTrue(shown.toString(), shown.contains("welcome.txt") && shown.contains(LanguageUtil.getText(file, "opened_by_other_applications")));
    }

    @Test
    public void theFavouritesDeleteDialogAsksItsQuestion() throws Exception {
        // An RC:TxtMsg is a plain text message; it arrives before the chat opens, so it is already
        // in the list to long-press.
        bobSends(new JSONObject().put("objectName", "RC:TxtMsg").put("content", "Minutes of Monday's meeting"));
        Activity chat = chatWithBob();
        // A long press opens the message's menu, and Favorite stores the message.
        assertTrue(Journey.clickText(Journey.longPress(chat, "Minutes of Monday's meeting"), "Favorite"));
        Journey.idle(20);
        // The chat is closed, so the main screen's Me tab, index 3, can be used again.
        chat.finish();
        Journey.tab(main, 3);
        main.findViewById(R.id.message_collect).performClick();
        Activity favourites = Journey.followTo(main, com.talrilia.imkit.activity.MessageCollectActivity.class);
        Journey.idle(30);
        View item = null;
        // When several touchables contain the text, the one listed last is kept.
        for (View v : Journey.root(favourites).getTouchables()) {
            if (Journey.texts(v).contains("Minutes of Monday's meeting")) item = v;
        }
        assertNotNull(Journey.texts(Journey.root(favourites)).toString(), item);
        // A long press on the stored item must bring up the delete question as a dialog.
        item.performLongClick();
        Journey.idle(5);
        Dialog dialog = ShadowDialog.getLatestDialog();
        Journey.shot(dialog.getWindow().getDecorView(), "h27-favourite-delete-dialog");
        List<String> asked = Journey.texts(dialog.getWindow().getDecorView());
        assertTrue(asked.toString(), asked.contains("Delete this favourite?"));
    }

    @Test
    public void theOnePicturePreviewsOriginalMarkAndSendSendTheTickedPictureAsOriginal() throws Exception {
        // the phone: one picture in its album "Camera"; bob listens for alice's chat messages
        Journey.album("Camera", 0x1565C0);
        // The collector is created before the chat opens, so it holds every chat message the
        // program sends from here on.
        PacketCollector inbox = bob.createPacketCollector(new MessageTypeFilter(Message.Type.chat));
        Activity chat = chatWithBob();
        Activity albums = Journey.openAlbums(chat);
        // The album row shows its name with the number of pictures in it.
        assertTrue(Journey.clickRow(Journey.root(albums), "Camera (1)"));
        Activity select = Journey.followTo(albums, SelectPictureActivity.class);
        Journey.idle(20);
        ((GridView) select.findViewById(R.id.blog_image_grid_gridview)).getChildAt(0).findViewById(R.id.image).performClick();
        Journey.idle(5);
        // OK ends the picking screen, and returnResult hands the albums screen's result to the
        // chat as Android would.
        select.findViewById(R.id.blog_image_grid_tv_ok).performClick();
        Journey.idle(5);
        Journey.returnResult(albums, chat);
        Activity preview = Journey.followTo(chat, SelectOnePictureActivity.class);
        assertTrue(String.valueOf(preview), preview instanceof SelectOnePictureActivity);
        Journey.shot(preview, "h42-one-picture-opens");
        // the original mark: ticked by a press (the screen is drawn), then Send
        preview.findViewById(R.id.iv_picture_select).performClick();
        // The press on the mark must set the preview's isChecked flag, checked just below.
        Journey.idle(5);
        Journey.shot(preview, "h42-one-picture-original-ticked");
        assertTrue(((SelectOnePictureActivity) preview).isChecked);
        preview.findViewById(R.id.picture_send).performClick();
        Journey.idle(5);
        Journey.returnResult(preview, chat);
        List<JSONObject> got = new java.util.ArrayList<>();
        // Runs at most 600 rounds; after counts the rounds since the first message arrived, and 30
        // of them are waited so that a second, unexpected message would still be caught.
        for (int round = 0, after = 0; round < 600 && after < 30; round++, after += got.isEmpty() ? 0 : 1) {
            Journey.idle(1);
            // pollResult returns null once the collector is empty, which ends the drain for this
            // round.
            for (Message m = (Message) inbox.pollResult(); m != null; m = (Message) inbox.pollResult()) {
                got.add(new JSONObject(m.getBody()));
            }
        }
        assertEquals(got.toString(), 1, got.size());
        // RC:ImgMsg is the image message kind; exactly one is expected for the one ticked picture.
        assertEquals("RC:ImgMsg", got.get(0).getString("objectName"));
        // as original: the picture goes as it is, not as a made-smaller JPEG copy
        assertTrue(got.toString(), got.get(0).getString("localUri").endsWith("/IMG_0.png"));
    }
}
