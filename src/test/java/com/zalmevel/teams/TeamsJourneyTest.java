/*
 * Runs the teams demo end to end under Robolectric. Each test starts at the demo's launcher and
 * logs in against a ReplacementServer that is started per test, and startDemo points the demo's
 * HTTP client at that server. Screens are opened by resolving each started intent through the
 * package manager and building the resolved activity, so navigation follows the manifest. Engine
 * refusals surface as a toast, which the tests read. idle() lets background threads and the main
 * looper move on between steps, and the loops poll for a result for a bounded number of rounds.
 */
package com.zalmevel.teams;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Color;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.zalmevel.teams.constant.SearchTypeEnum;
import com.zalmevel.teams.domain.ChatTarget;
import com.zalmevel.teams.im.ettalk.ConversationListActivity;
import com.zalmevel.teams.im.ettalk.EtTalkApplication;
import com.zalmevel.teams.im.ettalk.KitPageActivity;
import com.zalmevel.teams.im.ettalk.OtherLoginClientActivity;
import com.zalmevel.teams.im.ettalk.R;
import com.zalmevel.teams.im.ettalk.network.RetrofitHelper;
import com.zalmevel.teams.im.ettalk.utils.SharePreferenceUtils;
import com.zalmevel.teams.imkit.TalriLia;
import com.zalmevel.teams.imkit.fragment.SearchChatHistoryFragment;
import com.zalmevel.teams.imkit.fragment.SearchImTypeFragment;
import com.zalmevel.teams.imkit.keyboard.FunctionalKeyboard;
import com.zalmevel.teams.imlib.ipc.WeaverService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import server.ReplacementServer;
import weaver.fw.com.Journey;

/**
 * The teams demo (im.ettalk) from its own launcher: log in on the server replacement, then the
 * kit's screens as TalriLia opens them. The native IM engine can't load here, so the engine's
 * calls are refused (-1009).
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = EtTalkApplication.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class TeamsJourneyTest {

    private Application app;
    private ReplacementServer server;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // Android's part: binding the declared IM service gives the binder of its onBind.
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, WeaverService.class),
                Robolectric.buildService(WeaverService.class).create().get().onBind(new Intent(app, WeaverService.class)));
        server = new ReplacementServer(ReplacementServer.defaultDataFile());
        // Port 0 for both lets the server choose its ports; startDemo reads the HTTP one back
        // through getHttpPort.
        server.start(0, 0);
    }

    @After
    public void tearDown() {
        // Runs after every test, failed or not, so each test's server is stopped.
        server.stop();
    }

    @Test
    public void aTextSentInTheDemosChatShowsTheEnginesRefusal() throws Exception {
        Activity chat = loggedInGroupChat();
        assertEquals("IM 引擎不可用", ShadowToast.getTextOfLatestToast());
        // The sent text stays in the chat even though the engine refused it.
        assertTrue(Journey.texts(chat.getWindow().getDecorView()).contains("hello teams"));
        // the refused message is marked failed, without a read flag
        assertEquals(View.VISIBLE, chat.findViewById(R.id.et_iv_failed_msg).getVisibility());
        assertEquals(View.GONE, chat.findViewById(R.id.et_tv_read_flag).getVisibility());
        Journey.shot(chat, "teams-chat-send");
    }

    @Test
    public void aForwardThatTheEngineRefusesSaysSo() throws Exception {
        Activity chat = loggedInGroupChat();
        // The send already raised the same toast, so the record is cleared to show that this toast
        // comes from the forward.
        ShadowToast.reset();
        // The long press opens the message menu as a dialog, which is then read from Robolectric's
        // latest dialog.
        Journey.bubble(chat, "hello teams").performLongClick();
        idle();
        Journey.shot(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "teams-message-menu");
        // The true return is asserted so that a missing row fails here and not at the toast check.
        assertTrue(Journey.clickRow(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "转发"));
        idle();
        assertEquals("IM 引擎不可用", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void theChatHistorysSearchMenuOpensTheSearchWithTheChat() throws Exception {
        Activity chat = startDemoAndOpen(ChatTarget.getGroupMsgTarget(0, "g1"));
        // Each step clicks a menu item or view, then follows the intent that click started; follow
        // fails when nothing was started.
        shadowOf(chat).clickMenuItem(R.id.menu_group_info);
        Activity info = follow(chat);
        info.findViewById(R.id.et_chat_history).performClick();
        Activity history = follow(info);
        shadowOf(history).clickMenuItem(R.id.menu_search);
        Activity page = follow(history);
        assertTrue(page instanceof KitPageActivity);
        // The search page receives the group as a query parameter of the intent's data URI.
        assertEquals("g1", page.getIntent().getData().getQueryParameter("group"));
        assertTrue(shownFragment(page) instanceof SearchChatHistoryFragment);
        assertTrue(Journey.texts(page.getWindow().getDecorView()).contains("搜索消息记录"));
        Journey.shot(page, "teams-search-chat-history");
    }

    @Test
    public void theSearchOfOneTypeOpensWithTheKeywordAndTellsTheEnginesRefusal() throws Exception {
        // Only the launcher is opened, with no login before this search.
        startDemo();
        ShadowToast.reset();
        // TalriLia starts the page from the application context, so the intent is read from the
        // application's shadow rather than an activity's.
        TalriLia.startSearchImType(app, "alice", SearchTypeEnum.people.type);
        Activity page = open(shadowOf(app).getNextStartedActivity());
        assertTrue(shownFragment(page) instanceof SearchImTypeFragment);
        // the refused search ends its loading and says why
        List<String> shown = Journey.texts(page.getWindow().getDecorView());
        assertTrue(shown.toString(), shown.contains("暂无数据") && !shown.contains("正在加载…"));
        assertEquals("IM 引擎不可用", ShadowToast.getTextOfLatestToast());
        // the user taps the toolbar's search icon: the box holds the link's keyword
        SearchView search = (SearchView) ((androidx.appcompat.widget.Toolbar) page.findViewById(R.id.toolbar))
                .getMenu().findItem(R.id.et_menu_search).getActionView();
        search.findViewById(androidx.appcompat.R.id.search_button).performClick();
        idle();
        // Once expanded, the box holds the keyword that was passed to startSearchImType.
        assertEquals("alice", search.getQuery().toString());
        Journey.shot(page, "teams-search-im-type");
    }

    @Test
    public void aSingleChatInfosAddButtonPicksFromTheTeamsUsers() throws Exception {
        logIn();
        // The single-chat target uses the tenant id that login stored in preferences, so logIn
        // must come first.
        Activity chat = startDemoAndOpen(ChatTarget.getSingleMsgTarget(SharePreferenceUtils.getCid(), "1002"));
        shadowOf(chat).clickMenuItem(R.id.menu_group_info);
        Activity info = follow(chat);
        info.findViewById(R.id.et_start_group_chat).performClick();
        Activity picker = follow(info);
        // The picker loads its users from the server in the background, so this polls up to 50
        // idle rounds for one expected name before checking the full set.
        for (int i = 0; i < 50 && !Journey.texts(picker.getWindow().getDecorView()).contains("Bob Li"); i++) {
            idle();
        }
        List<String> shown = Journey.texts(picker.getWindow().getDecorView());
        assertTrue(shown.toString(), shown.containsAll(Arrays.asList("选择人员", "Alice Wang", "Bob Li", "Carol Zhao")));
        Journey.shot(picker, "teams-pick-user");
    }

    @Test
    public void aSingleChatInfosPickOfAllUsersStartsTheGroup() throws Exception {
        logIn();
        Activity chat = startDemoAndOpen(ChatTarget.getSingleMsgTarget(SharePreferenceUtils.getCid(), "1002"));
        shadowOf(chat).clickMenuItem(R.id.menu_group_info);
        Activity info = follow(chat);
        info.findViewById(R.id.et_start_group_chat).performClick();
        // peek leaves the intent queued for follow, and this copy is kept to deliver the picker's
        // result to info below.
        Intent pick = shadowOf(info).peekNextStartedActivity();
        Activity picker = follow(info);
        for (int i = 0; i < 50 && !Journey.texts(picker.getWindow().getDecorView()).contains("Bob Li"); i++) {
            idle();
        }
        ShadowToast.reset();
        assertTrue(Journey.clickText(picker.getWindow().getDecorView(), "选择全部人员"));
        // The picker's result code and intent are handed to info by hand, as the reply to the pick
        // intent.
        shadowOf(info).receiveResult(pick, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        idle();
        // the group's people are asked of the engine, which refuses here
        assertEquals("IM 引擎不可用", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void theTenantSwitchListsTheTenantsAndKeepsTheChange() throws Exception {
        // launch is given the finished login screen and starts the conversation list from it.
        ConversationListActivity.launch(logIn());
        Activity list = open(shadowOf(app).getNextStartedActivity());
        shadowOf(list).clickMenuItem(R.id.change_tenant);
        Activity tenants = follow(list);
        assertTrue(Journey.texts(tenants.getWindow().getDecorView()).containsAll(Arrays.asList("切换团队", "Demo Company", "Demo Branch")));
        Journey.shot(tenants, "teams-tenant-switch");
        assertTrue(Journey.clickText(tenants.getWindow().getDecorView(), "Demo Branch"));
        // The tenant change finishes the screen only after background work, so up to 20 idle
        // rounds are allowed for it.
        for (int i = 0; i < 20 && !tenants.isFinishing(); i++) {
            idle();
        }
        assertTrue(tenants.isFinishing());
        // The chosen tenant's id is already in preferences when the screen finishes.
        assertEquals("corp2", SharePreferenceUtils.getCid());
        // a new start: the next login is in the tenant changed to, and the list marks it current
        logIn();
        assertEquals("corp2", SharePreferenceUtils.getCid());
        shadowOf(list).clickMenuItem(R.id.change_tenant);
        Activity again = follow(list);
        // The current tenant is drawn in black and the other one in a different colour.
        assertEquals(Color.BLACK, textView(again, "Demo Branch").getCurrentTextColor());
        assertFalse(Color.BLACK == textView(again, "Demo Company").getCurrentTextColor());
    }

    @Test
    public void theTeamsScreensShowTheTitlesTheirCodeSets() throws Exception {
        ConversationListActivity.launch(logIn());
        Activity list = open(shadowOf(app).getNextStartedActivity());
        list.findViewById(R.id.fab).performClick();
        Activity navigation = follow(list);
        assertTrue(Journey.clickText(navigation.getWindow().getDecorView(), "群组列表"));
        Activity groups = follow(navigation);
        assertEquals("所有群组", ((Toolbar) groups.findViewById(R.id.toolbar)).getTitle());
        Journey.shot(groups, "teams-title-chat-groups");

        Activity chat = startDemoAndOpen(ChatTarget.getGroupMsgTarget(0, "g1"));
        shadowOf(chat).clickMenuItem(R.id.menu_group_info);
        Activity info = follow(chat);
        info.findViewById(R.id.et_group_member).performClick();
        Activity members = follow(info);
        assertEquals("群组成员", ((Toolbar) members.findViewById(R.id.toolbar)).getTitle());
        Journey.shot(members, "teams-title-group-members");

        // nothing in the demo opens it: its manifest entry
        Activity other = open(new Intent(app, OtherLoginClientActivity.class));
        assertEquals("其他端登陆", ((Toolbar) other.findViewById(R.id.toolbar)).getTitle());
        Journey.shot(other, "teams-title-other-login");
    }

    // ---------------------------------------------------------------- the user's way

    private static TextView textView(Activity activity, String text) {
        ArrayList<View> found = new ArrayList<>();
        activity.getWindow().getDecorView().findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
        assertFalse("no " + text, found.isEmpty());
        return (TextView) found.get(0);
    }

    /** The demo's launcher (the screen that the manifest marks with the demo's category). */
    private Activity startDemo() throws Exception {
        // Matching the demo's own category inside this package picks the demo's login screen out
        // of the app's entry points.
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory("com.zalmevel.teams.im.ettalk.category.DEMO_LAUNCHER")
                .setPackage(app.getPackageName());
        Activity login = open(main);
        // the demo's api address, pointed at this machine (its own choices are fixed hosts)
        RetrofitHelper.setHOST("http://" + ReplacementServer.HOST + ":" + server.getHttpPort() + "/emp/");
        return login;
    }

    private Activity startDemoAndOpen(ChatTarget target) throws Exception {
        // Only the launcher is opened here, for its host setting; the conversation is then started
        // through TalriLia.
        startDemo();
        TalriLia.startConversation(app, target);
        return open(shadowOf(app).getNextStartedActivity());
    }

    /**
     * Logs in on the demo's launcher as alice (on the server replacement), opens the group g1 and
     * sends "hello teams" from its keyboard.
     */
    private Activity loggedInGroupChat() throws Exception {
        logIn();
        Activity chat = startDemoAndOpen(ChatTarget.getGroupMsgTarget(0, "g1"));
        // The record is cleared before sending so the check below counts only toasts raised by the
        // send.
        ShadowToast.reset();
        FunctionalKeyboard keyboard = chat.findViewById(R.id.et_keyboard);
        keyboard.getMessageInput().setText("hello teams");
        keyboard.findViewById(R.id.et_kb_send).performClick();
        idle();
        assertFalse(ShadowToast.shownToastCount() == 0);
        return chat;
    }

    /** Logs in on the demo's launcher as alice (on the server replacement); returns the login screen. */
    private Activity logIn() throws Exception {
        Activity login = startDemo();
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        ((EditText) login.findViewById(R.id.account)).setText("alice");
        ((EditText) login.findViewById(R.id.password)).setText("alice123");
        assertTrue(Journey.clickText(login.getWindow().getDecorView(), "登录"));
        // Login counts as done when the launcher finishes. Each idle round takes about 200 ms of
        // real time, so 100 rounds allow roughly 20 s.
        for (int i = 0; i < 100 && !login.isFinishing(); i++) {
            idle();
        }
        // The failure message carries the latest toast, so a refused login shows its reason.
        assertTrue("login did not end: " + ShadowToast.getTextOfLatestToast(), login.isFinishing());
        return login;
    }

    private Activity follow(Activity from) throws Exception {
        // Takes the next intent that the screen started and removes it from the shadow's queue.
        Intent next = shadowOf(from).getNextStartedActivity();
        assertNotNull("nothing started from " + from.getClass().getSimpleName(), next);
        return open(next);
    }

    /**
     * Resolves the intent as the system would and loads the resolved class by name. The activity
     * is built through setup and visible with that intent, so its getIntent returns it.
     */
    private Activity open(Intent intent) throws Exception {
        ResolveInfo info = app.getPackageManager().resolveActivity(intent, 0);
        // A null resolution means no manifest entry matches the intent.
        assertNotNull("no screen for " + intent, info);
        @SuppressWarnings("unchecked")
        Class<? extends Activity> screen = (Class<? extends Activity>) Class.forName(info.activityInfo.name);
        Activity activity = Robolectric.buildActivity(screen, intent).setup().visible().get();
        idle();
        return activity;
    }

    private static Fragment shownFragment(Activity activity) {
        // The kit's pages host their content in fragment_layout, so the fragment found there is
        // the page shown.
        return ((FragmentActivity) activity).getSupportFragmentManager().findFragmentById(R.id.fragment_layout);
    }

    /**
     * Each of the ten rounds sleeps 20 ms of real time so other threads can work, then runs
     * main-looper tasks due within the next 100 ms. One call therefore spans about 200 ms of wall
     * time and 1 s of looper time.
     */
    private static void idle() throws Exception {
        for (int i = 0; i < 10; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
    }
}
