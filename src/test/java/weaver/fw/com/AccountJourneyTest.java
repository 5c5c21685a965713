/*
 * Robolectric tests that drive the app's screens against a ReplacementServer, covering login
 * refusal and success, login without privacy terms, setting and checking an unlock pattern, the
 * work tab's web page, switching the display language, and a second user logging in on the same
 * phone. Each test gets a fresh server before it starts, and the server is stopped after it ends.
 * Some tests stop that server and put another in the same field, so the after-step stops whichever
 * one the field holds last. Screens that are opened for a result get that result handed back by
 * hand through shadowOf(...).receiveResult.
 */
package weaver.fw.com;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.TextView;

import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import server.ReplacementServer;
import weaver.fw.com.util.LanguageUtil;
import weaver.fw.com.weaverlibrary.R;

/** The start and the account jobs, from the launcher, with the server replacement. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AccountJourneyTest {

    private ReplacementServer server;

    @Before
    public void startServer() throws Exception {
        server = Journey.startServer();
    }

    @After
    public void stopServer() {
        // Stops the last server assigned, including one a test started in place of the first.
        server.stop();
        // the chosen language's texts are kept in a static map, which outlives the test
        LanguageUtil.getMultiLanguageHashMap().clear();
    }

    @Test
    public void aWrongPasswordIsRefusedAndTheRightOneOpensTheMainScreen() throws Exception {
        LoginActivity login = Journey.toLogin(server);
        // With a wrong password, submitLogin is expected to give null, meaning no new screen
        // opened. The refusal is read from the latest toast.
        assertNull(Journey.submitLogin(login, "alice", "wrong"));
        assertEquals("wrong password", ShadowToast.getTextOfLatestToast());
        Journey.shot(login, "login-refused");
        // The same login screen is reused for the right password. String.valueOf puts whatever
        // came back into the failure message when it is not a MainActivity.
        Activity main = Journey.submitLogin(login, "alice", "alice123");
        assertTrue(String.valueOf(main), main instanceof MainActivity);
        // Lets the main screen's pending work run before its texts are printed and it is captured.
        Journey.idle(20);
        System.out.println("main: " + Journey.texts(main.getWindow().getDecorView()));
        Journey.shot(main, "main-alice");
    }

    /** Settings that name no privacy terms show no agreement bar, and ask for no agreement at login. */
    @Test
    public void aServerWithoutPrivacyTermsLetsTheUserLogIn() throws Exception {
        // Builds a copy of the default data with settings.privacy_info removed and writes it to a
        // temp file. getJSONObject throws if "settings" is absent.
        java.nio.file.Path plain = java.nio.file.Files.createTempFile("data-plain-", ".json");
        org.json.JSONObject data = new org.json.JSONObject(new String(java.nio.file.Files.readAllBytes(ReplacementServer.defaultDataFile()), "UTF-8"));
        data.getJSONObject("settings").remove("privacy_info");
        java.nio.file.Files.write(plain, data.toString().getBytes("UTF-8"));
        // The old server is stopped before the field is reassigned; afterwards @After can only
        // reach the new one.
        server.stop();
        server = new ReplacementServer(plain);
        server.start(0, 0);
        LoginActivity login = Journey.toLogin(server);
        Journey.shot(login, "login-no-privacy-terms");
        Activity main = Journey.submitLogin(login, "alice", "alice123");
        assertTrue(String.valueOf(main), main instanceof MainActivity);
    }

    @Test
    public void aSetPatternIsAskedOnTheNextStartAndOnReturn() throws Exception {
        MainActivity main = Journey.logIn(server, "alice", "alice123");
        Activity settings = Journey.settings(main);
        // Settings, then the gesture entry, then the lock screen, whose switch starts the
        // pattern-setting screen for a result.
        settings.findViewById(R.id.ll_gesture_pass).performClick();
        Activity lock = Journey.next(settings);
        lock.findViewById(R.id.switch_button).performClick();
        // Peek, rather than get, leaves the started entry queued. Its intent is kept so the result
        // can be delivered back at the receiveResult step.
        Intent asked = shadowOf(lock).peekNextStartedActivityForResult().intent;
        Activity set = Journey.next(lock);
        // The same five-dot pattern is drawn twice on the setting screen.
        PatternScreensTest.draw(set, 0, 1, 2, 5, 8);
        PatternScreensTest.draw(set, 0, 1, 2, 5, 8);
        // Robolectric does not route the finished screen's result back by itself, so its code and
        // intent are handed to the lock screen here.
        shadowOf(lock).receiveResult(asked, shadowOf(set).getResultCode(), shadowOf(set).getResultIntent());

        // start again: the check shows over the main screen
        Activity welcome = Journey.launch();
        // A fresh start is followed until a MainActivity appears; the pattern check is then
        // expected as the next screen over it.
        Activity again = Journey.followTo(welcome, MainActivity.class);
        assertTrue(String.valueOf(again), again instanceof MainActivity);
        Activity check = Journey.next(again);
        assertTrue(String.valueOf(check), check instanceof CheckPatternViewActivity);
        // A wrong four-dot pattern must leave the check open and show the remaining-tries tip.
        PatternScreensTest.draw(check, 2, 5, 8, 7);
        assertEquals("Wrong pattern, 4 tries left", ((TextView) check.findViewById(R.id.tv_pattern_tip)).getText().toString());
        Journey.shot(check, "pattern-check");
        assertFalse(check.isFinishing());
        // The pattern that was set finishes the check, and nothing further is started after it.
        PatternScreensTest.draw(check, 0, 1, 2, 5, 8);
        assertTrue(check.isFinishing());
        assertNull(Journey.next(check));
        Journey.shot(again, "main-after-pattern");

        // leave and come back: asked again
        Journey.leaveAndReturn(again);
        // Pausing and resuming the main screen must start the check again.
        assertTrue(Journey.next(again) instanceof CheckPatternViewActivity);
    }

    @Test
    public void theWorkTabsTileOpensItsPage() throws Exception {
        MainActivity main = Journey.logIn(server, "alice", "alice123");
        ((ViewGroup) main.findViewById(R.id.main_tab_bar)).getChildAt(2).performClick();
        Journey.idle(20);
        Journey.shot(main, "work");
        // clickText reports whether it found and clicked a view showing "Notices".
        assertTrue(Journey.clickText(main.findViewById(R.id.recycler_fragment_app), "Notices"));
        Activity page = Journey.followTo(main, com.zalmevel.platform.WebViewActivity.class);
        // The latest toast is added to the failure message, so any error the app showed instead of
        // opening the page is visible.
        assertTrue(String.valueOf(page) + " " + ShadowToast.getTextOfLatestToast(), page instanceof com.zalmevel.platform.WebViewActivity);
        Journey.idle(10);
        // the page's fragment (WebViewFragment): its title bar, then the web view
        android.webkit.WebView web = (android.webkit.WebView) ((ViewGroup) ((ViewGroup) page.findViewById(R.id.fragment_layout)).getChildAt(0)).getChildAt(1);
        // The tile is expected to load the server's base URL followed by /agent/home?agentid=a1.
        assertEquals(Journey.serverUrl(server) + "/agent/home?agentid=a1", shadowOf(web).getLastLoadedUrl());
        Journey.shot(page, "notices-page");
    }

    @Test
    public void theLanguageScreenListsTheServedLanguagesAndLoadsTheChosenOne() throws Exception {
        LoginActivity login = Journey.toLogin(server);
        Journey.shot(login, "login");
        login.findViewById(R.id.login_multiLanguage_text).performClick();
        // Kept so the language screen's result can be delivered back to login at the receiveResult
        // step.
        Intent asked = shadowOf(login).peekNextStartedActivityForResult().intent;
        Activity languages = Journey.next(login);
        Journey.idle(20);
        System.out.println("languages: " + Journey.texts(languages.getWindow().getDecorView()));
        Journey.shot(languages, "languages");
        // the rows as the list's adapter gives them (the program's own), whatever the layout leaves them of room
        ExpandableListView list = (ExpandableListView) languages.findViewById(R.id.ab_language_switch_listview);
        // Reads rows from the adapter rather than from laid-out views. getChildView with a null
        // convertView builds each row fresh, so rows the layout clips are still read.
        android.widget.ExpandableListAdapter rows = list.getExpandableListAdapter();
        StringBuilder names = new StringBuilder();
        int chinese = -1;
        for (int i = 0; i < rows.getChildrenCount(0); i++) {
            TextView name = (TextView) rows.getChildView(0, i, false, null, list).findViewById(R.id.tv_language_name);
            names.append(name.getText()).append(';');
            // Records the index of the row named 简体中文; it stays -1 if none matches. For the
            // expected "English;简体中文;", chinese ends as 1.
            chinese = "简体中文".contentEquals(name.getText()) ? i : chinese;
        }
        assertEquals("English;简体中文;", names.toString());
        // performItemClick needs the flat position. Child 1 of group 0 is packed, then converted
        // to its flat index.
        int flat = list.getFlatListPosition(ExpandableListView.getPackedPositionForChild(0, chinese));
        list.performItemClick(rows.getChildView(0, chinese, false, null, list), flat, chinese);
        Journey.idle(20);
        assertTrue(languages.isFinishing());
        // Hands the language screen's result back, as a real device would when it finishes.
        shadowOf(login).receiveResult(asked, shadowOf(languages).getResultCode(), shadowOf(languages).getResultIntent());
        Journey.idle(5);
        // The login button's text in the chosen language shows that the served texts were loaded
        // into the static map cleared in @After.
        assertEquals("登录", ((TextView) login.findViewById(R.id.btn_login)).getText().toString());
        System.out.println("login in zh_CN: " + Journey.texts(login.getWindow().getDecorView()));
        Journey.shot(login, "login-zh");
    }

    /** alice chats and logs out; bob logs in on the same phone and sees his own chats only. */
    @Test
    public void bobLoggingInAfterAliceSeesHisOwnChatsOnly() throws Exception {
        server.stop();
        // Restarted on the XmppConnection port so that the app's chat connection and the Smack
        // clients reach it.
        server = Journey.startServer(com.zalmevel.platform.xmpp.XmppConnection.PORT);
        org.jivesoftware.smack.tcp.XMPPTCPConnection carol = Journey.smack("1003", "carol123");
        // Stays null if the test fails before alice connects, and is passed to Journey.stop in
        // that state.
        org.jivesoftware.smack.tcp.XMPPTCPConnection alice = null;
        try {
            // alice writes bob; carol writes alice, and in g1
            MainActivity main = Journey.logIn(server, "alice", "alice123");
            // The device id is taken while alice is logged in. Bob's session on the same phone is
            // later checked as "1002|" plus this id.
            String device = weaver.fw.com.util.WeaverUtil.getDeviceId(main);
            Activity chat = ChatJourneyTest.openChatWithBob(main);
            ((android.widget.EditText) chat.findViewById(android.R.id.edit)).setText("Hello Bob");
            chat.findViewById(android.R.id.button1).performClick();
            Journey.until(chat, "Hello Bob");
            // Carol writes alice directly with a text that bob must never see, then writes the g1
            // group that both belong to.
            Journey.send(carol, "1001", Journey.message("RC:TxtMsg", "Only for Alice"));
            Journey.send(carol, "g1", Journey.message("RC:TxtMsg", "Agenda is out"));
            chat.finish();
            Journey.tab(main, 0);
            Journey.until(main, "Carol Zhao: Agenda is out");
            Journey.shot(main, "h5-alices-list");

            // alice logs out, bob logs in on the same phone; alice (on her computer) and carol write to him
            Activity bobs = Journey.submitLogin((LoginActivity) Journey.logOut(main), "bob", "bob123");
            assertTrue(String.valueOf(bobs), bobs instanceof MainActivity);
            // Waits until bob's session on this device is logged in before alice and carol write
            // to him.
            Journey.until(() -> com.zalmevel.platform.xmpp.XmppConnection.isLogin("1002|" + device));
            // The third argument opens alice's second connection as a separate "pc" client.
            alice = Journey.smack("1001", "alice123", "pc");
            Journey.send(alice, "1002", Journey.message("RC:TxtMsg", "See you at 3"));
            Journey.send(carol, "g1", Journey.message("RC:TxtMsg", "Room 2 booked"));
            Journey.until(bobs, "Carol Zhao: Room 2 booked");
            List<String> shown = Journey.until(bobs, "See you at 3");
            Journey.shot(bobs, "h5-bobs-list");
            // Bob's list must hold the group and alice's row, but none of alice's own chats or
            // messages.
            assertTrue(shown.toString(), shown.contains("Project Team") && shown.contains("Alice Wang"));
            assertFalse(shown.toString(), shown.contains("Only for Alice") || shown.contains("Hello Bob") || shown.contains("Bob Li"));
        } finally {
            // Closes both Smack clients whether the test passed or not; the server is stopped by
            // @After.
            Journey.stop(null, carol, alice);
        }
    }
}
