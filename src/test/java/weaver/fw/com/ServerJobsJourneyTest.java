/*
 * Each test starts the app against a fresh replacement server and follows one user path through
 * its screens, then asserts on toasts, visible texts and the JSON file the server keeps. The
 * helpers below type into fields, switch tabs, read the latest toast and read that stored file.
 * State outside the test is reset at both ends: the message utilities' user data before, the
 * multi-language map after. One test restarts the server on the same HTTP port with a changed data
 * file, replacing the field's value.
 */
package weaver.fw.com;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.zalmevel.platform.xmpp.XmppConnection;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import server.ReplacementServer;
import weaver.fw.com.util.LanguageUtil;
import weaver.fw.com.weaverlibrary.R;

/**
 * The jobs that end in the server replacement's answers to the paths we chose (README): register
 * and reset password, quick phrases, sensitive words, the black list, the main tasks and the
 * update check; from the program's start (Journey), with the replacement.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ServerJobsJourneyTest {

    /**
     * The update test replaces this value mid-test, so stopServer always stops the server that is
     * current at the end.
     */
    private ReplacementServer server;

    @Before
    public void startServer() throws Exception {
        // as in a new process: the blocked words are not fetched yet (an earlier test's run left its flag)
        weaver.fw.com.librarydemo.MessageUtils.clearUserInfoData();
        // The server listens on the port constant the app's XMPP layer uses, so the app's message
        // login reaches it.
        server = Journey.startServer(XmppConnection.PORT);
    }

    @After
    public void stopServer() {
        server.stop();
        // The map is reached through a static call and outlives this test; clearing it keeps one
        // test's texts out of the next.
        LanguageUtil.getMultiLanguageHashMap().clear();
    }

    /**
     * The decor view is the top of the window's view tree, so text searches and clicks from it
     * cover the whole screen.
     */
    private static View root(Activity activity) {
        return activity.getWindow().getDecorView();
    }

    private static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    /** Fills the register screen and presses OK; returns the toast that answers. */
    private static String submitRegister(Activity screen, String mobile, String password, String again) throws Exception {
        type(screen, R.id.et_register_mobile, mobile);
        type(screen, R.id.et_register_code, "123456");
        type(screen, R.id.et_register_password, password);
        type(screen, R.id.et_register_password_again, again);
        // The toast shown before the click is kept so that the wait below can tell a new answer
        // from an old toast with the same text.
        android.widget.Toast before = ShadowToast.getLatestToast();
        screen.findViewById(R.id.btn_register_submit).performClick();
        Journey.until(() -> ShadowToast.getLatestToast() != before);
        return ShadowToast.getTextOfLatestToast();
    }

    private static View tab(MainActivity main, int index) throws Exception {
        ((ViewGroup) main.findViewById(R.id.main_tab_bar)).getChildAt(index).performClick();
        Journey.idle(10);
        // Fragments are tagged with their tab index as a string, so tab 3 is found under the tag
        // "3"; its view is returned for searching.
        return main.getSupportFragmentManager().findFragmentByTag(String.valueOf(index)).getView();
    }

    /** The latest toast's words (a toast of the program's toast library shows them in its view). */
    private static String told() {
        android.widget.Toast toast = ShadowToast.getLatestToast();
        // A plain toast carries its text in the shadow. A toast with its own view shows its words
        // there instead, so they are joined with spaces.
        return toast == null || toast.getView() == null ? ShadowToast.getTextOfLatestToast() : String.join(" ", Journey.texts(toast.getView()));
    }

    private static String served(ReplacementServer server) throws Exception {
        // The file holds the server's stored state, which lets a test check what reached the
        // server rather than only what the screen shows.
        return new String(Files.readAllBytes(server.getStore().getFile()), StandardCharsets.UTF_8);
    }

    @Test
    public void aResetPasswordAndARegisteredUserAreTheOnesTheNextLoginTakes() throws Exception {
        LoginActivity login = Journey.toLogin(server);
        assertTrue(Journey.clickText(root(login), "Forgot password"));
        Activity reset = Journey.followTo(login, RegisterActivity.class);
        // The mismatch is checked before anything is sent; the same screen stays open for the
        // second try with matching passwords.
        assertEquals("The two passwords differ", submitRegister(reset, "13800000002", "bob456", "bob457"));
        Journey.shot(reset, "h26-reset-mismatch");
        assertEquals("Done", submitRegister(reset, "13800000002", "bob456", "bob456"));
        assertTrue(reset.isFinishing());

        assertTrue(Journey.clickText(root(login), "Register"));
        Activity register = Journey.followTo(login, RegisterActivity.class);
        type(register, R.id.et_register_mobile, "13900000005");
        register.findViewById(R.id.btn_register_get_code).performClick();
        Journey.idle(10);
        // The code request answers with its own toast; the code that submitRegister types is
        // fixed.
        assertEquals("The code was sent", ShadowToast.getTextOfLatestToast());
        Journey.shot(register, "h26-register");
        assertEquals("Done", submitRegister(register, "13900000005", "new123", "new123"));

        Activity main = Journey.submitLogin(login, "13900000005", "new123");
        assertTrue(String.valueOf(main), main instanceof MainActivity);
        Journey.idle(30);
        // the program's message server login of the new user (its IM id: "1005|device")
        String imId = com.talrilia.imkit.RongContext.getInstance().sharedPreferences.getString("current_msg_userId", "");
        // The new user's IM id starts with the user id the server assigned, 1005, and the XMPP
        // layer must report that id logged in.
        assertTrue(imId, imId.startsWith("1005") && XmppConnection.isLogin(imId));
        Journey.shot(main, "h26-registered-main");

        tab((MainActivity) main, 3);
        main.findViewById(R.id.ll_myfragment_setting).performClick();
        Activity settings = Journey.followTo(main, SettingActivity.class);
        settings.findViewById(R.id.logout_layout).performClick();
        Journey.idle(2);
        assertTrue(Journey.clickText(ShadowDialog.getLatestDialog().getWindow().getDecorView(),
                LanguageUtil.getText(settings, "exit_account")));
        login = (LoginActivity) Journey.followTo(settings, LoginActivity.class);
        // After the reset, the old password must give no main screen and a "wrong password" toast,
        // while the new one, bob456, must open the main screen.
        assertNull(Journey.submitLogin(login, "bob", "bob123"));
        assertEquals("wrong password", ShadowToast.getTextOfLatestToast());
        assertTrue(Journey.submitLogin(login, "bob", "bob456") instanceof MainActivity);
    }

    /** The phrase panel of the chat's input, opened by its phrase button. */
    private static java.util.List<String> phrasePanel(Activity chat) throws Exception {
        View panel = chat.findViewById(R.id.rc_list);
        // The phrase button is pressed only when the list is missing or hidden, so a panel that is
        // already open is read as it stands.
        if (panel == null || !panel.isShown()) {
            chat.findViewById(R.id.new_input_phase).performClick();
            Journey.idle(20);
        }
        return Journey.texts(chat.findViewById(R.id.rc_list));
    }

    /** Writes a phrase on the editor that the manager's add button or row opens, saves, and goes back. */
    private static void writePhrase(Activity manager, String phrase) throws Exception {
        Activity edit = Journey.followTo(manager, com.talrilia.imkit.activity.AddOrEditPhaseActivity.class);
        Journey.idle(10);
        // The editor's field has no id used here; it is found as the second child of the content's
        // first child, so a change in that layout breaks this lookup.
        EditText field = (EditText) ((ViewGroup) ((ViewGroup) edit.findViewById(android.R.id.content)).getChildAt(0)).getChildAt(1);
        field.setText(phrase);
        Journey.shot(edit, "h26-phrase-edit");
        assertTrue(Journey.clickText(root(edit), "Save"));
        Journey.idle(20);
        assertTrue(edit.isFinishing());
        // The editor's result is handed back to the manager so the manager's list shows the saved
        // phrase.
        Journey.returnResult(edit, manager);
    }

    @Test
    public void twoPhrasesShowInTheChatAfterANewStartAndAnEditAndADeleteToo() throws Exception {
        Activity chat = Journey.openGroup(Journey.logIn(server, "alice", "alice123"), "Project Team");
        // A user with no saved phrases starts with an empty panel.
        assertTrue(phrasePanel(chat).isEmpty());
        assertTrue(Journey.clickText(root(chat), "Manage phrases"));
        Activity manager = Journey.followTo(chat, com.talrilia.imkit.activity.ManagerPhaseActivity.class);
        for (String phrase : new String[]{"On my way", "See you at noon"}) {
            assertTrue(Journey.clickText(root(manager), "Enter a phrase"));
            writePhrase(manager, phrase);
        }
        Journey.shot(manager, "h26-phrase-manager");
        manager.onBackPressed();
        Journey.returnResult(manager, chat);
        // The panel lists the phrases in the order they were saved.
        assertEquals("[On my way, See you at noon]", phrasePanel(chat).toString());

        // a new start: the server keeps them
        chat = Journey.openGroup((MainActivity) Journey.followTo(Journey.launch(), MainActivity.class), "Project Team");
        // After a fresh launch the same two phrases show, so they come from the server and not
        // from the screen's memory.
        assertEquals("[On my way, See you at noon]", phrasePanel(chat).toString());
        Journey.shot(chat, "h26-phrase-panel");
        assertTrue(Journey.clickText(root(chat), "Manage phrases"));
        manager = Journey.followTo(chat, com.talrilia.imkit.activity.ManagerPhaseActivity.class);
        Journey.idle(20);
        // The list is found by position, as the fourth child of the content's first child.
        android.widget.ListView list = (android.widget.ListView) ((ViewGroup) ((ViewGroup) manager.findViewById(android.R.id.content)).getChildAt(0)).getChildAt(3);
        // Clicking row 0 opens the editor for "On my way", and the new text replaces it.
        list.performItemClick(list.getChildAt(0), 0, 0);
        writePhrase(manager, "On my way, 5 minutes");
        // A long click on row 1 removes "See you at noon", as the single phrase left in the final
        // panel shows.
        list.getOnItemLongClickListener().onItemLongClick(list, list.getChildAt(1), 1, 1);
        Journey.idle(20);
        Journey.shot(manager, "h26-phrase-manager-after");
        manager.onBackPressed();
        Journey.returnResult(manager, chat);
        assertEquals("[On my way, 5 minutes]", phrasePanel(chat).toString());
    }

    @Test
    public void aTextWithABlockedWordStaysInTheInputWithAToast() throws Exception {
        Activity chat = Journey.openGroup(Journey.logIn(server, "alice", "alice123"), "Project Team");
        EditText input = (EditText) chat.findViewById(android.R.id.edit);
        input.setText("Hello team");
        chat.findViewById(android.R.id.button1).performClick();
        // The first text must reach the server, because the final check compares the stored file
        // against both texts.
        Journey.idle(20);
        input.setText("The confidential figures");
        chat.findViewById(android.R.id.button1).performClick();
        Journey.idle(10);
        assertEquals("The message contains a blocked word: confidential", ShadowToast.getTextOfLatestToast());
        // A blocked text is kept in the input, so the user can change it rather than retype it.
        assertEquals("The confidential figures", input.getText().toString());
        Journey.shot(chat, "h26-sensitive");
        // it did not go out: the server has only the first
        assertTrue(served(server).contains("Hello team") && !served(server).contains("The confidential figures"));
    }

    @Test
    public void theUpdateCheckSaysNewestThenOffersTheNewerVersionAndAboutShowsTheVersion() throws Exception {
        MainActivity main = Journey.logIn(server, "alice", "alice123");
        tab(main, 3);
        main.findViewById(R.id.ll_myfragment_setting).performClick();
        Activity settings = Journey.followTo(main, SettingActivity.class);
        settings.findViewById(R.id.ll_update).performClick();
        Journey.idle(20);
        assertEquals("This is the newest version", ShadowToast.getTextOfLatestToast());
        settings.findViewById(R.id.ll_about).performClick();
        Activity about = Journey.followTo(settings, SettingAboutActivity.class);
        Journey.shot(about, "h26-about");
        assertTrue(Journey.texts(root(about)).toString(), Journey.texts(root(about)).contains("Version 1.0.0"));

        // the data file names a newer version: the replacement started from it, at the same address
        java.nio.file.Path newer = Files.createTempFile("data-newer-", ".json");
        // The replace matches this exact spacing of the version entry; if the data file wrote it
        // differently, nothing would change and the prompt check would fail.
        Files.write(newer, new String(Files.readAllBytes(ReplacementServer.defaultDataFile()), StandardCharsets.UTF_8)
                .replace("\"version\": \"1.0.0\"", "\"version\": \"1.1.0\"").getBytes(StandardCharsets.UTF_8));
        // The new server reuses the old HTTP port, so the address the app already holds reaches it
        // without a new setup.
        int port = server.getHttpPort();
        server.stop();
        server = new ReplacementServer(newer);
        server.start(port, 0);
        settings.findViewById(R.id.ll_update).performClick();
        Journey.idle(20);
        androidx.fragment.app.DialogFragment prompt = (androidx.fragment.app.DialogFragment)
                ((androidx.fragment.app.FragmentActivity) settings).getSupportFragmentManager().findFragmentByTag("jayne");
        assertTrue(String.valueOf(prompt), prompt != null && prompt.getDialog().isShowing());
        Journey.shot(prompt.getDialog().getWindow().getDecorView(), "h26-update-prompt");
    }

    @Test
    public void daveWhoHasAliceOnHisBlackListIsNotTakenForAGroupChatOrAForward() throws Exception {
        MainActivity main = Journey.logIn(server, "alice", "alice123");
        // a group chat: the messages menu's "Start group chat", the organisation, Sales, Dave
        tab(main, 0).findViewById(R.id.rl_cener_image).performClick();
        Activity pick = Journey.followTo(main, SelectHrmActivity.class);
        Journey.idle(10);
        assertTrue(Journey.clickText(root(pick), "Organisation"));
        Activity organisation = Journey.followTo(pick, OrganizationActivity.class);
        Journey.idle(20);
        // Departments show their member count in the label, so the click needs the full text
        // "Sales(2)".
        assertTrue(Journey.texts(root(organisation)).toString(), Journey.clickText(root(organisation), "Sales(2)"));
        Journey.idle(20);
        assertTrue(Journey.texts(root(organisation)).toString(), Journey.clickText(root(organisation), "Dave Chen"));
        Journey.idle(20);
        Journey.shot(organisation, "h26-blacklist-group-picked");
        // The confirm button is matched by its whole label, counts included, so a different
        // selection needs a different text here.
        assertTrue(Journey.clickText(root(organisation), "OK(2/500)"));
        Journey.idle(20);
        Journey.shot(organisation, "h26-blacklist-group");
        // dave is taken out ("filtered out the people who black-listed you"); with no one left the screen stays
        assertEquals("已为您自动过滤添加到黑名单的人员", told());
        // 1004 is dave's user id, the same key his task reports use below. The chosen people must
        // not include him, and the screen stays open because no one is left to start a chat with.
        assertTrue(!com.talrilia.imkit.utils.HrmManager.getManager().getData().containsKey("1004") && !organisation.isFinishing());
        // Both picking screens are closed so that the group chat opens from the main screen.
        organisation.finish();
        pick.finish();

        // a forward of a message of the chat
        Activity chat = Journey.openGroup(main, "Project Team");
        ((EditText) chat.findViewById(android.R.id.edit)).setText("Minutes of today");
        chat.findViewById(android.R.id.button1).performClick();
        Journey.idle(20);
        View menu = Journey.longPress(chat, "Minutes of today");
        assertTrue(Journey.texts(menu).toString(), Journey.clickText(menu, "Forward"));
        Activity forward = Journey.followTo(chat, com.talrilia.imkit.activity.ResendListActivity.class);
        Journey.idle(10);
        forward.findViewById(R.id.tv_new_private_conversation).performClick();
        Activity select = Journey.followTo(forward, SelectHrmActivity.class);
        Journey.idle(10);
        assertTrue(Journey.clickText(root(select), "All people"));
        Activity people = Journey.followTo(select, ContactsAllPersonActivity.class);
        Journey.idle(20);
        for (View v : root(people).getTouchables()) {
            if (v.getParent() instanceof androidx.recyclerview.widget.RecyclerView) {
                androidx.recyclerview.widget.RecyclerView list = (androidx.recyclerview.widget.RecyclerView) v.getParent();
                // A RecyclerView lays out only the rows near what is visible, so the list scrolls
                // to its last item to bring Dave's row into the view tree before the click.
                list.scrollToPosition(list.getAdapter().getItemCount() - 1);
                break;
            }
        }
        Journey.idle(5);
        assertTrue(Journey.texts(root(people)).toString(), Journey.clickText(root(people), "Dave Chen"));
        Journey.idle(20);
        Journey.shot(people, "h26-blacklist-forward");
        assertEquals("Dave Chen put you on the black list", told());
        assertTrue(com.talrilia.imkit.utils.HrmManager.getManager().getData().toString(),
                !com.talrilia.imkit.utils.HrmManager.getManager().getData().containsKey("1004"));
    }

    @Test
    public void davesMainTasksReportToTheServerWhenHeSendsAMessage() throws Exception {
        android.app.Application app = org.robolectric.RuntimeEnvironment.getApplication();
        // the phone's location: allowed and on, a fix comes from GPS
        shadowOf(app).grantPermissions(android.Manifest.permission.ACCESS_FINE_LOCATION, android.Manifest.permission.ACCESS_COARSE_LOCATION);
        android.location.LocationManager gps = (android.location.LocationManager) app.getSystemService(android.content.Context.LOCATION_SERVICE);
        shadowOf(gps).setProviderEnabled(android.location.LocationManager.GPS_PROVIDER, true);
        MainActivity main = Journey.logIn(server, "dave", "dave123");
        tab(main, 1);
        main.findViewById(R.id.all_people).performClick();
        Activity people = Journey.followTo(main, ContactsAllPersonActivity.class);
        Journey.idle(20);
        assertTrue(Journey.clickText(root(people), "Alice Wang"));
        Activity card = Journey.followTo(people, PersonCardActivity.class);
        Journey.idle(10);
        card.findViewById(R.id.send_msg_img).performClick();
        Activity chat = Journey.followTo(card, ConversationActivity.class);
        Journey.idle(10);
        ((EditText) chat.findViewById(android.R.id.edit)).setText("Leaving the depot now");
        chat.findViewById(android.R.id.button1).performClick();
        Journey.idle(10);
        android.location.Location fix = new android.location.Location(android.location.LocationManager.GPS_PROVIDER);
        fix.setLatitude(31.23);
        fix.setLongitude(121.47);
        // Stamping the fix with the current time makes it a recent fix.
        fix.setTime(System.currentTimeMillis());
        // the fix reaches the chat screen's location requests (the tasks ask through it)
        shadowOf((android.location.LocationManager) chat.getSystemService(android.content.Context.LOCATION_SERVICE)).simulateLocation(fix);
        Journey.idle(30);
        Journey.shot(chat, "h26-tasks-chat");
        // The server stores reports per user id, so dave's reports are the array under "1004".
        String reports = new JSONObject(served(server)).getJSONObject("task_reports").getJSONArray("1004").toString();
        System.out.println("dave's task reports: " + reports);
        // JSONArray.toString writes no spaces, so each task is matched as a compact "task":"name"
        // substring.
        for (String task : new String[]{"\"task\":\"active\"", "\"task\":\"location\"", "\"task\":\"attendance\""}) {
            assertTrue(task + " in " + reports, reports.contains(task));
        }
    }

    @Test
    public void aTaskWindowOverMidnightHoldsTheEarlyMorningButNotNoon() throws Exception {
        // HH:mm parses to times on the same day, so 22:00 to 06:00 has its end before its start.
        // 02:00 falls before 06:00 and counts as inside the window; 12:00 falls between 06:00 and
        // 22:00 and counts as outside.
        java.text.SimpleDateFormat hm = new java.text.SimpleDateFormat("HH:mm");
        // the window 22:00 to 06:00, as a task's time setting gives it
        assertTrue(weaver.fw.com.task.TaskInfoUtil.belongCalendar(hm.parse("02:00"), hm.parse("22:00"), hm.parse("06:00")));
        assertTrue(!weaver.fw.com.task.TaskInfoUtil.belongCalendar(hm.parse("12:00"), hm.parse("22:00"), hm.parse("06:00")));
    }
}
