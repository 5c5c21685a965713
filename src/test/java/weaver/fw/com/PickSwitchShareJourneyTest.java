package weaver.fw.com;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.provider.OpenableColumns;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;

import com.talrilia.imkit.activity.ResendListActivity;
import com.talrilia.imkit.activity.SelectPictureActivity;
import com.zalmevel.platform.xmpp.XmppConnection;

import org.jivesoftware.smack.PacketCollector;
import org.jivesoftware.smack.filter.MessageTypeFilter;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.tcp.XMPPTCPConnection;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;

import server.ReplacementServer;
import weaver.fw.com.util.LanguageUtil;
import weaver.fw.com.weaverlibrary.R;

/**
 * From the program's start: a second album pick in a chat with bob,
 * Me → Settings → Switch account to bob's earlier account, and a file that another app shares
 * into a chat (logged in, and again after logging out).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PickSwitchShareJourneyTest {

    private ReplacementServer server;
    private XMPPTCPConnection bob;

    @After
    public void stop() throws Exception {
        Journey.stop(server, bob);
    }

    /** bob writes to alice, and she opens his chat from her messages tab. */
    private Activity chatWithBob(MainActivity main) throws Exception {
        Journey.send(bob, "1001", new JSONObject().put("objectName", "RC:TxtMsg").put("content", "Send me the pictures"));
        Journey.tab(main, 0);
        Journey.until(main, "Send me the pictures");
        assertTrue(Journey.clickText(Journey.root(main), "Bob Li"));
        Activity chat = Journey.followTo(main, ConversationActivity.class);
        assertTrue(String.valueOf(chat), chat instanceof ConversationActivity);
        Journey.idle(20);
        return chat;
    }

    /**
     * What bob receives while the program works: the bodies of his chat messages, waited for
     * until there are at least {@code expected} (600 rounds of Journey.idle at most), and 30
     * rounds longer, so that one too many would show.
     */
    private static List<JSONObject> received(PacketCollector inbox, int expected) throws Exception {
        List<JSONObject> got = new java.util.ArrayList<>();
        for (int round = 0, after = 0; round < 600 && after < 30; round++) {
            Journey.idle(1);
            for (Message m = (Message) inbox.pollResult(); m != null; m = (Message) inbox.pollResult()) {
                got.add(new JSONObject(m.getBody()));
            }
            after += got.size() >= expected ? 1 : 0;
        }
        return got;
    }

    /**
     * The user's album pick in the chat: + → Pictures → Album → "Camera (4)", where the pictures
     * at the positions are ticked (the screen is drawn to shot) and OK pressed; the albums
     * screen's result goes back to the chat. Returns what the screen
     * showed before any tick: OK's text and the number of pictures in the strip.
     */
    private static String pick(Activity chat, String shot, int... positions) throws Exception {
        Activity albums = Journey.openAlbums(chat);
        assertTrue(Journey.clickRow(Journey.root(albums), "Camera (4)"));
        Activity select = Journey.followTo(albums, SelectPictureActivity.class);
        Journey.idle(20);
        View ok = select.findViewById(R.id.blog_image_grid_tv_ok);
        String before = Journey.texts(ok).get(0) + ", strip " + ((ViewGroup) select.findViewById(R.id.blog_image_grid_ll_selectedLayout)).getChildCount();
        Journey.shot(select, shot + "-opens");
        GridView grid = select.findViewById(R.id.blog_image_grid_gridview);
        for (int position : positions) {
            grid.getChildAt(position).findViewById(R.id.image).performClick();
        }
        Journey.idle(10);
        Journey.shot(select, shot);
        assertEquals(LanguageUtil.getText(select, "sure") + "(" + positions.length + ")", Journey.texts(ok).get(0));
        ok.performClick();
        Journey.idle(5);
        assertTrue(select.isFinishing());
        Journey.returnResult(albums, chat);
        Journey.idle(10);
        return before;
    }

    @org.junit.Before
    public void graphics() {
        // Robolectric's native graphics set up their NIO buffer classes on first use: made here, on
        // the main thread, so that two of the program's threads never race to make it
        android.graphics.Bitmap.createBitmap(1, 1, android.graphics.Bitmap.Config.ARGB_8888).copyPixelsToBuffer(java.nio.ByteBuffer.allocate(4));
    }

    @Test
    public void aSecondAlbumPickStartsWithNothingTickedAndSendsOnlyTheNewPictures() throws Exception {
        // the phone: four pictures in its album "Camera", which the user lets the program read
        Journey.album("Camera", 0x2E7D32, 0x1565C0, 0xC62828, 0xF9A825);
        server = Journey.startServer(XmppConnection.PORT);
        MainActivity main = Journey.logIn(server, "alice", "alice123");
        Journey.idle(20);
        bob = Journey.smack("1002", "bob123");
        PacketCollector inbox = bob.createPacketCollector(new MessageTypeFilter(Message.Type.chat));
        Activity chat = chatWithBob(main);

        String sure = LanguageUtil.getText(chat, "sure");
        assertEquals(sure + ", strip 0", pick(chat, "h35-album-first-pick", 0, 1));
        List<JSONObject> first = received(inbox, 2);
        assertEquals(first.toString(), 2, first.size());
        // the second pick starts with nothing ticked ("OK" without a count, an empty strip) and sends only its own two
        assertEquals(sure + ", strip 0", pick(chat, "h35-album-second-pick", 2, 3));
        List<JSONObject> second = received(inbox, 2);
        assertEquals(second.toString(), 2, second.size());
        assertEquals("RC:ImgMsg", second.get(0).getString("objectName"));
        Journey.shot(chat, "h35-chat-four-pictures");
    }

    @Test
    public void switchAccountGoesOnToTheLoginWithTheAccountsName() throws Exception {
        server = Journey.startServer();
        // bob used the phone first; he logs out and alice logs in
        MainActivity bobs = Journey.logIn(server, "bob", "bob123");
        Activity login = Journey.logOut(bobs);
        Activity main = Journey.submitLogin((LoginActivity) login, "alice", "alice123");
        assertTrue(String.valueOf(main), main instanceof MainActivity);

        // Me → Settings → Switch account → bob's row → "Switch?" → OK
        Activity settings = Journey.settings((MainActivity) main);
        settings.findViewById(R.id.ll_switch_account).performClick();
        Activity accounts = Journey.followTo(settings, SwitchAccountActivity.class);
        Journey.until(accounts, "bob");
        Journey.shot(accounts, "h35-switch-accounts");
        assertTrue(Journey.texts(Journey.root(accounts)).toString(), Journey.clickRow(Journey.root(accounts), "bob"));
        Journey.idle(5);
        assertTrue(Journey.clickText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), LanguageUtil.getText(accounts, "sure")));
        Activity serverScreen = Journey.followTo(accounts, ServerActivity.class);
        assertTrue(String.valueOf(serverScreen), serverScreen instanceof ServerActivity);
        // no second OK: the server screen checks the account's address and goes on by itself
        Activity next = Journey.followTo(serverScreen, LoginActivity.class);
        assertTrue(String.valueOf(next), next instanceof LoginActivity);
        Journey.idle(20);
        Journey.shot(next, "h35-switch-login");
        assertEquals("bob", ((EditText) next.findViewById(R.id.et_username)).getText().toString());
        Activity bobsAgain = Journey.submitLogin((LoginActivity) next, "bob", "bob123");
        assertTrue(String.valueOf(bobsAgain), bobsAgain instanceof MainActivity);
        assertEquals("1002", WeaverApplication.application.getBaseUserId());
    }

    /** The "Notes" app's provider: its file minutes.txt, with its name and size. */
    public static class NotesProvider extends ContentProvider {
        private File file() throws java.io.IOException {
            File file = new File(getContext().getCacheDir(), "notes-app/minutes.txt");
            if (!file.exists()) {
                file.getParentFile().mkdirs();
                try (FileOutputStream out = new FileOutputStream(file)) {
                    out.write("Minutes of the Monday meeting".getBytes("UTF-8"));
                }
            }
            return file;
        }
        public boolean onCreate() { return true; }
        public Cursor query(Uri uri, String[] columns, String selection, String[] args, String order) {
            MatrixCursor cursor = new MatrixCursor(new String[]{OpenableColumns.DISPLAY_NAME, OpenableColumns.SIZE});
            try {
                cursor.addRow(new Object[]{file().getName(), file().length()});
            } catch (java.io.IOException e) {
                throw new IllegalStateException(e);
            }
            return cursor;
        }
        public ParcelFileDescriptor openFile(Uri uri, String mode) throws java.io.FileNotFoundException {
            try {
                return ParcelFileDescriptor.open(file(), ParcelFileDescriptor.MODE_READ_ONLY);
            } catch (java.io.IOException e) {
                throw new java.io.FileNotFoundException(e.getMessage());
            }
        }
        public String getType(Uri uri) { return "text/plain"; }
        public Uri insert(Uri uri, ContentValues values) { return null; }
        public int delete(Uri uri, String selection, String[] args) { return 0; }
        public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
    }

    /** Another app ("Notes") shares its file with the phone's share sheet, where the user picks the program. */
    private static Activity shareFromNotes(Uri file) throws Exception {
        Intent send = new Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_STREAM, file)
                .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_ACTIVITY_NEW_TASK);
        android.content.pm.ActivityInfo taker = null;
        for (ResolveInfo offered : RuntimeEnvironment.getApplication().getPackageManager().queryIntentActivities(send, 0)) {
            if (offered.activityInfo.exported && offered.activityInfo.name.equals(ResendListActivity.class.getName())) {
                taker = offered.activityInfo;
            }
        }
        assertTrue("the share sheet offers no screen of the program", taker != null);
        send.setClassName(taker.packageName, taker.name);
        Activity screen = Robolectric.buildActivity(ResendListActivity.class, send).setup().visible().get();
        Journey.idle(20);
        return screen;
    }

    /** In the share picker: bob's row of the recent chats. */
    private static void bobsRow(Activity picker, String shot) throws Exception {
        Journey.until(picker, "Bob Li");
        Journey.shot(picker, shot);
        assertTrue(Journey.texts(Journey.root(picker)).toString(), Journey.clickRow(Journey.root(picker), "Bob Li"));
        Journey.idle(20);
    }

    /**
     * In the share picker: Create a new chat → All people → Bob Li → OK; each screen's result
     * goes back to the one that asked, as Android hands it.
     */
    private static void newChatWithBob(Activity picker, String shot) throws Exception {
        Journey.shot(picker, shot);
        picker.findViewById(R.id.tv_new_private_conversation).performClick();
        Journey.idle(5);
        Activity select = Journey.next(picker);
        Journey.idle(20);
        assertTrue(Journey.texts(Journey.root(select)).toString(), Journey.clickText(Journey.root(select), "All people"));
        Journey.idle(5);
        Activity people = Journey.next(select);
        Journey.idle(20);
        assertTrue(Journey.texts(Journey.root(people)).toString(), Journey.clickText(Journey.root(people), "Bob Li"));
        Journey.idle(10);
        Journey.shot(people, shot + "-people");
        people.findViewById(R.id.right_text).performClick();
        Journey.idle(5);
        Journey.returnResult(people, select);
        Journey.returnResult(select, picker);
        Journey.idle(10);
    }

    /** In the share picker, with bob chosen: OK, then Send on the "send to" dialog. */
    private static void send(Activity picker, String shot) throws Exception {
        Journey.shot(picker, shot + "-bob-chosen");
        picker.findViewById(R.id.right_text).performClick();
        Journey.idle(10);
        View dialog = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        Journey.shot(dialog, shot + "-send-to");
        assertTrue(Journey.texts(dialog).toString(), Journey.clickText(dialog, LanguageUtil.getText(picker, "send")));
        Journey.idle(20);
    }

    @Test
    public void aFileSharedByAnotherAppReachesBobLoggedInAndLoggedOut() throws Exception {
        // the other app's file, offered through its own content provider
        android.content.pm.ProviderInfo notes = new android.content.pm.ProviderInfo();
        notes.authority = "com.example.notes.files";
        notes.packageName = "com.example.notes";
        notes.exported = true;
        Robolectric.buildContentProvider(NotesProvider.class).create(notes);
        // the phone's shared storage, which Robolectric's device lacks until it is added
        org.robolectric.shadows.ShadowEnvironment.addExternalDir("emulated/0");
        Uri shared = Uri.parse("content://com.example.notes.files/docs/minutes.txt");
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);

        server = Journey.startServer(XmppConnection.PORT);
        MainActivity main = Journey.logIn(server, "alice", "alice123");
        Journey.idle(20);
        bob = Journey.smack("1002", "bob123");
        PacketCollector inbox = bob.createPacketCollector(new MessageTypeFilter(Message.Type.chat));
        chatWithBob(main).finish();

        // logged in: the share opens the chat picker at once
        Activity picker = shareFromNotes(shared);
        assertTrue(String.valueOf(picker), picker instanceof ResendListActivity);
        bobsRow(picker, "h35-share-picker");
        send(picker, "h35-share-picker");
        List<JSONObject> got = received(inbox, 1);
        assertEquals(got.toString(), 1, got.size());
        assertEquals("FW:attachmentMsg", got.get(0).getString("objectName"));
        assertEquals("minutes.txt", got.get(0).getString("content"));

        // alice logs out, and the program is closed; the next share goes through the login first
        Journey.logOut(main).finish();
        com.zalmevel.platform.AppClose.getInstance().closeAll();
        Activity welcome = Journey.next(shareFromNotes(shared));
        assertTrue(String.valueOf(welcome), welcome instanceof WelcomeActivity);
        Activity login = Journey.followTo(welcome, LoginActivity.class);
        assertTrue(String.valueOf(login), login instanceof LoginActivity);
        Journey.idle(20);
        Journey.shot(login, "h35-share-login");
        Activity again = Journey.submitLogin((LoginActivity) login, "alice", "alice123");
        assertTrue(again + ", toast: " + org.robolectric.shadows.ShadowToast.getTextOfLatestToast(), again instanceof MainActivity);
        Activity picker2 = Journey.followTo(again, ResendListActivity.class);
        assertTrue(String.valueOf(picker2), picker2 instanceof ResendListActivity);
        // the login began afresh: no recent chats, so bob is chosen as a new chat
        newChatWithBob(picker2, "h35-share-picker-after-login");
        send(picker2, "h35-share-picker-after-login");
        got = received(inbox, 1);
        assertEquals("the file shared before the login: " + got, 1, got.size());
        assertEquals("minutes.txt", got.get(0).getString("content"));
        Activity chat = chatWithBob((MainActivity) again);
        Journey.shot(chat, "h35-chat-shared-file");
        assertTrue(Journey.texts(Journey.root(chat)).toString(), Journey.texts(Journey.root(chat)).contains("minutes.txt"));
    }
}

