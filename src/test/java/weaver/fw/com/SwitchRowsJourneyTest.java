package weaver.fw.com;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.zalmevel.platform.WebViewActivity;
import com.zalmevel.platform.xmpp.XmppConnection;

import org.jivesoftware.smack.tcp.XMPPTCPConnection;
import org.json.JSONArray;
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

import java.io.File;
import java.nio.file.Files;
import java.util.List;

import server.ReplacementServer;
import weaver.fw.com.util.LanguageUtil;
import weaver.fw.com.weaverlibrary.R;

/**
 * Alice, from the program's start on the server replacement, reaches the jobs that the settings
 * answer's switches turn on: Settings' do not disturb page and log upload, a chat's report page,
 * the messages tab's filter tabs and the contacts tab's frequent contacts.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SwitchRowsJourneyTest {

    private ReplacementServer server;
    private XMPPTCPConnection bob;

    @After
    public void stop() throws Exception {
        Journey.stop(server, bob);
    }

    /** Starts the replacement (XMPP on xmppPort, 0: none) and logs alice in. */
    private MainActivity logIn(int xmppPort) throws Exception {
        server = Journey.startServer(xmppPort);
        MainActivity main = Journey.logIn(server, "alice", "alice123");
        Journey.idle(10);
        return main;
    }

    private JSONObject data() throws Exception {
        return new JSONObject(new String(Files.readAllBytes(server.getStore().getFile()), "UTF-8"));
    }

    /** The address that the web view screen loaded. */
    private static String loaded(Activity page) throws Exception {
        WebView web = (WebView) ((ViewGroup) ((ViewGroup) page.findViewById(R.id.fragment_layout)).getChildAt(0)).getChildAt(1);
        return shadowOf(web).getLastLoadedUrl();
    }

    /** The web view screen that opens from screen (drawn to shot) loaded the replacement's path, whose page has the heading. */
    private void opensPage(Activity screen, String shot, String path, String heading) throws Exception {
        Activity page = Journey.followTo(screen, WebViewActivity.class);
        assertTrue(String.valueOf(page), page instanceof WebViewActivity);
        Journey.idle(5);
        Journey.shot(page, shot);
        String address = "http://" + Journey.address(server) + path;
        assertEquals(address, loaded(page));
        try (java.io.InputStream in = new java.net.URL(address).openStream()) {
            assertTrue(new String(in.readAllBytes(), "UTF-8").contains("<h1>" + heading + "</h1>"));
        }
    }

    @Test
    public void theDoNotDisturbRowOfSettingsOpensTheServersPage() throws Exception {
        MainActivity main = logIn(0);
        Activity settings = Journey.settings(main);
        Journey.shot(settings, "d1-settings-rows");
        assertTrue(Journey.texts(settings.getWindow().getDecorView()).toString(),
                Journey.clickText(settings.getWindow().getDecorView(), "Do not disturb"));
        opensPage(settings, "d1-disturb-page", "/client/disturb", "Do not disturb");
    }

    @Test
    public void theUploadLogRowUploadsTheLogAndTheServerKeepsTheReport() throws Exception {
        // a phone whose shared storage holds a log of the program's (LogUtils writes them under weaverlogcat7)
        File sdcard = ShadowEnvironment.addExternalDir(android.os.Environment.getExternalStorageDirectory().getPath());
        File logs = new File(sdcard, "weaverlogcat7/scan");
        logs.mkdirs();
        Files.write(new File(logs, "request-2026-12-16-09-00-00.log").toPath(), "mQrResult: http://example.test".getBytes("UTF-8"));
        // as on a new phone, the program has no access to all files until the user allows it on the system's page
        android.app.Application app = RuntimeEnvironment.getApplication();
        shadowOf(app.getSystemService(android.app.AppOpsManager.class)).setMode(android.app.AppOpsManager.OPSTR_MANAGE_EXTERNAL_STORAGE,
                app.getApplicationInfo().uid, app.getPackageName(), android.app.AppOpsManager.MODE_DEFAULT);
        MainActivity main = logIn(0);
        Activity settings = Journey.settings(main);
        // without that access only "Turn on logging" shows; its dialog leads to the system's page
        assertTrue(Journey.clickText(settings.getWindow().getDecorView(), "Turn on logging"));
        Journey.idle(2);
        assertTrue(Journey.clickText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), LanguageUtil.getText(settings, "rc_dialog_ok")));
        Intent system = shadowOf(settings).getNextStartedActivityForResult().intent;
        assertEquals("android.settings.MANAGE_APP_ALL_FILES_ACCESS_PERMISSION", system.getAction());
        // there the user allows it, and comes back
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.MANAGE_EXTERNAL_STORAGE);
        shadowOf(settings).receiveResult(system, Activity.RESULT_OK, null);
        Journey.idle(2);
        Journey.shotAt(settings, R.id.ll_upload_log, "d1-settings-log-rows");
        assertTrue(Journey.texts(settings.getWindow().getDecorView()).toString(),
                Journey.clickText(settings.getWindow().getDecorView(), "Upload log"));
        Journey.idle(2);
        assertTrue(Journey.clickText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), LanguageUtil.getText(settings, "sure")));
        for (int i = 0; i < 100 && !"Upload log success".equals(ShadowToast.getTextOfLatestToast()); i++) {
            Journey.idle(1);
        }
        assertEquals("Upload log success", ShadowToast.getTextOfLatestToast());
        JSONArray reports = data().getJSONArray("log_reports");
        assertEquals(1, reports.length());
        JSONObject report = reports.getJSONObject(0);
        assertEquals("1001", report.getString("baseUserId"));
        assertEquals("1001", report.getString("user"));
        // the file it names is the zip of the phone's logs
        JSONArray media = data().getJSONArray("media");
        JSONObject zip = media.getJSONObject(media.length() - 1);
        assertEquals(report.getString("logFileId"), zip.getString("id"));
        try (java.util.zip.ZipInputStream in = new java.util.zip.ZipInputStream(
                new java.io.ByteArrayInputStream(java.util.Base64.getDecoder().decode(zip.getString("content"))))) {
            List<String> names = new java.util.ArrayList<>();
            for (java.util.zip.ZipEntry e = in.getNextEntry(); e != null; e = in.getNextEntry()) {
                names.add(e.getName());
            }
            assertTrue(names.toString(), names.contains("weaverlogcat7/scan/request-2026-12-16-09-00-00.log"));
        }
    }

    @Test
    public void theReportRowOfAChatsSettingsOpensTheReportPage() throws Exception {
        MainActivity main = logIn(0);
        View contacts = Journey.tab(main, 1);
        List<String> shown = frequent(main, "Bob Li");
        assertTrue(shown.toString(), Journey.clickText(contacts, "Bob Li"));
        Activity card = Journey.followTo(main, PersonCardActivity.class);
        Journey.idle(5);
        card.findViewById(R.id.send_msg_img).performClick();
        Activity chat = Journey.followTo(card, ConversationActivity.class);
        assertTrue(String.valueOf(chat), chat instanceof ConversationActivity);
        Activity chatSettings = Journey.settingsOf(chat);
        Journey.shotAt(chatSettings, R.id.rel_chat_report_link, "d1-chat-settings-report-row");
        assertTrue(Journey.texts(chatSettings.getWindow().getDecorView()).toString(),
                Journey.clickText(chatSettings.getWindow().getDecorView(), LanguageUtil.getText(chatSettings, "chat_report")));
        opensPage(chatSettings, "d1-report-page", "/client/report?from=chat&lang=en", "Report a chat");
    }

    @Test
    public void theFilterTabsOfTheMessagesTabShowPrivateChatsOrGroups() throws Exception {
        MainActivity main = logIn(XmppConnection.PORT);
        bob = Journey.smack("1002", "bob123");
        Journey.send(bob, "1001", new JSONObject().put("objectName", "RC:TxtMsg").put("content", "Lunch at noon?"));
        Journey.send(bob, "g1", new JSONObject().put("objectName", "RC:TxtMsg").put("content", "Stand-up moved to 10"));
        View messages = Journey.tab(main, 0);
        Journey.until(main, "Lunch at noon?");
        List<String> shown = Journey.until(main, "Bob Li: Stand-up moved to 10");
        assertTrue(shown.toString(), shown.contains("Lunch at noon?") && shown.contains("Project Team"));

        assertTrue(Journey.clickText(messages, "Private"));
        Journey.idle(5);
        shown = Journey.texts(messages);
        Journey.shot(main, "d1-messages-filter-private");
        assertTrue(shown.toString(), shown.contains("Lunch at noon?") && !shown.contains("Project Team"));

        assertTrue(Journey.clickText(messages, "Groups"));
        Journey.idle(5);
        shown = Journey.texts(messages);
        Journey.shot(main, "d1-messages-filter-groups");
        assertTrue(shown.toString(), !shown.contains("Lunch at noon?") && shown.contains("Project Team"));

        // the chosen tab again: all of them
        assertTrue(Journey.clickText(messages, "Groups"));
        Journey.idle(5);
        shown = Journey.texts(messages);
        assertTrue(shown.toString(), shown.contains("Lunch at noon?") && shown.contains("Project Team"));
    }

    @Test
    public void frequentContactsListBobTakeCarolWrittenToAndLetBobGoWhenDeleted() throws Exception {
        MainActivity main = logIn(0);
        View contacts = Journey.tab(main, 1);
        List<String> shown = frequent(main, "Bob Li");
        Journey.shot(main, "d1-contacts-frequent");
        assertTrue(shown.toString(), shown.contains("Frequent contacts") && shown.contains("Bob Li"));

        // alice writes to carol from her card: carol becomes a frequent contact
        contacts.findViewById(R.id.my_subordinate_layout).performClick();
        Activity subordinates = Journey.followTo(main, ContactsAllPersonActivity.class);
        Journey.idle(10);
        assertTrue(Journey.clickText(subordinates.getWindow().getDecorView(), "Carol Zhao"));
        Activity card = Journey.followTo(subordinates, PersonCardActivity.class);
        Journey.idle(5);
        card.findViewById(R.id.send_msg_img).performClick();
        Journey.followTo(card, ConversationActivity.class).finish();
        card.finish();
        subordinates.finish();
        assertEquals("[\"1002\",\"1003\"]", data().getJSONObject("contacts").getJSONArray("1001").toString());
        Journey.leaveAndReturn(main);
        shown = frequent(main, "Carol Zhao");
        Journey.shot(main, "d1-contacts-frequent-carol");
        assertTrue(shown.toString(), shown.contains("Bob Li") && shown.contains("Carol Zhao"));

        // a long press on bob's row: delete
        View row = Journey.find(contacts, "Bob Li");
        while (!row.isLongClickable()) {
            row = (View) row.getParent();
        }
        holdAndLift(row);
        assertEquals(null, Journey.next(main)); // the press only asks to delete: no card opens
        assertTrue(Journey.clickText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), main.getString(R.string.delete)));
        Journey.idle(10);
        shown = Journey.texts(contacts);
        Journey.shot(main, "d1-contacts-frequent-bob-deleted");
        assertFalse(shown.toString(), shown.contains("Bob Li"));
        assertTrue(shown.toString(), shown.contains("Carol Zhao"));
        assertEquals("[\"1003\"]", data().getJSONObject("contacts").getJSONArray("1001").toString());
    }

    @Test
    public void bobWithoutFrequentContactsFindsCarolThereOnceHeWritesToHer() throws Exception {
        server = Journey.startServer(0);
        MainActivity main = Journey.logIn(server, "bob", "bob123");
        Journey.idle(10);
        View contacts = Journey.tab(main, 1);
        contacts.findViewById(R.id.recycler_fragment_app).findViewById(R.id.search_layout).performClick();
        android.widget.EditText search = (android.widget.EditText) contacts.findViewById(R.id.condition_text);
        search.setText("Carol");
        search.onEditorAction(android.view.inputmethod.EditorInfo.IME_ACTION_SEARCH);
        Journey.until(main, "Carol Zhao");
        assertTrue(Journey.clickText(contacts.findViewById(R.id.search_recyclerview), "Carol Zhao"));
        Activity card = Journey.followTo(main, PersonCardActivity.class);
        Journey.idle(5);
        card.findViewById(R.id.send_msg_img).performClick();
        Journey.followTo(card, ConversationActivity.class).finish();
        card.finish();
        contacts.findViewById(R.id.serach_cancel).performClick();
        assertEquals("[\"1003\"]", data().getJSONObject("contacts").getJSONArray("1002").toString());
        Journey.leaveAndReturn(main);
        List<String> shown = frequent(main, "Carol Zhao");
        Journey.shot(main, "contacts-frequent-first");
        assertTrue(shown.toString(), shown.contains("Carol Zhao"));
    }

    /** A finger held on the view past the long press time, then lifted. */
    private static void holdAndLift(View view) throws Exception {
        long down = android.os.SystemClock.uptimeMillis();
        view.dispatchTouchEvent(android.view.MotionEvent.obtain(down, down, android.view.MotionEvent.ACTION_DOWN, 5, 5, 0));
        Journey.idle(android.view.ViewConfiguration.getLongPressTimeout() / 100 + 2);
        view.dispatchTouchEvent(android.view.MotionEvent.obtain(down, android.os.SystemClock.uptimeMillis(), android.view.MotionEvent.ACTION_UP, 5, 5, 0));
        Journey.idle(2);
    }

    /** The user scrolls the contacts tab down to its frequent contacts, until one shows text; returns the texts. */
    private static List<String> frequent(MainActivity main, String text) throws Exception {
        androidx.recyclerview.widget.RecyclerView list = main.findViewById(R.id.recycler_fragment_app);
        for (int i = 0; i < 50 && !Journey.texts(list).contains(text); i++) {
            list.scrollToPosition(list.getAdapter().getItemCount() - 1);
            Journey.idle(2);
        }
        return Journey.texts(list);
    }
}
