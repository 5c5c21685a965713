/*
 * Drives whole user journeys under Robolectric against a replacement server: login, contacts,
 * profile, settings, security, language and password. Each test starts its own server through the
 * Journey helpers, and most log in through them as the first test account. The tests then click
 * through real activities, waiting on idle steps and on expected text, and take screenshots along
 * the way. Some results are checked in the server's store file, some in intents and toasts, and
 * some by logging in again. The server and an optional raw XMPP client are kept in fields so the
 * After method can stop them whatever a test did.
 */
package weaver.fw.com;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.nio.file.Files;
import java.util.List;

import server.ReplacementServer;
import weaver.fw.com.util.LanguageUtil;
import weaver.fw.com.weaverlibrary.R;

/**
 * Alice, from the program's start on the server replacement: following people, the common
 * groups, a person found by search, and the jobs that the settings answer turns on (my profile,
 * notification settings, fingerprint, modify password).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SettingsJourneyTest {

    /**
     * Set by every test before it logs in; stop() shuts it down after each test.
     */
    private ReplacementServer server;
    /**
     * A second user's raw XMPP connection, opened only by the notifications test; in the other
     * tests it stays null when passed to stop().
     */
    private org.jivesoftware.smack.tcp.XMPPTCPConnection bob;

    @After
    public void stop() throws Exception {
        // Runs after every test, even a failed one, so the server port and any client connection
        // are freed before the next test.
        Journey.stop(server, bob);
    }

    /**
     * Starts a fresh server and logs in the first account; the idle step lets the main screen
     * finish loading before a test clicks on it.
     */
    private MainActivity logIn() throws Exception {
        server = Journey.startServer();
        MainActivity main = Journey.logIn(server, "alice", "alice123");
        Journey.idle(10);
        return main;
    }

    /**
     * Collects the texts shown in the activity's whole window, so the assertions can check labels
     * by exact string.
     */
    private static List<String> texts(Activity activity) {
        return Journey.texts(activity.getWindow().getDecorView());
    }

    /**
     * Reads the server's whole store file as UTF-8 JSON text, so a test can check what the server
     * actually saved.
     */
    private String data() throws Exception {
        return new String(Files.readAllBytes(server.getStore().getFile()), "UTF-8");
    }

    /** Opens the card of a person listed on the screen; returns it once loaded. */
    private static Activity openCard(Activity list, String name) throws Exception {
        // Fails at once if no view on the list shows that name, instead of waiting for a card that
        // never opens.
        assertTrue(Journey.clickText(list.getWindow().getDecorView(), name));
        Activity card = Journey.followTo(list, PersonCardActivity.class);
        Journey.idle(10);
        return card;
    }

    /** Opens the card of a person listed on the screen and taps its follow button; returns the card. */
    private static Activity toggleFollow(Activity list, String name) throws Exception {
        Activity card = openCard(list, name);
        // guangzhu is the card's follow button; one tap follows and a second tap stops following.
        card.findViewById(R.id.guangzhu).performClick();
        Journey.idle(10);
        return card;
    }

    @Test
    public void bobAndCarolFollowedShowUnderFollowingAndAnUnfollowedOneLeavesIt() throws Exception {
        MainActivity main = logIn();
        View contacts = Journey.tab(main, 1);
        contacts.findViewById(R.id.my_subordinate_layout).performClick();
        Activity subordinates = Journey.followTo(main, ContactsAllPersonActivity.class);
        Journey.idle(10);
        // Following from the subordinates list should flip the card's label to "Following" and
        // show the "Followed" toast.
        Activity card = toggleFollow(subordinates, "Bob Li");
        assertTrue(texts(card).toString(), texts(card).contains("Following"));
        assertEquals("Followed", ShadowToast.getTextOfLatestToast());
        Journey.shot(card, "h30-card-following");
        card.finish();
        toggleFollow(subordinates, "Carol Zhao").finish();
        subordinates.finish();

        // my_attention opens the same list activity as the subordinates row, but filled with the
        // people this user follows.
        contacts.findViewById(R.id.my_attention).performClick();
        Activity following = Journey.followTo(main, ContactsAllPersonActivity.class);
        // Waits until the later-followed name appears, so both names should be loaded when it
        // returns.
        List<String> shown = Journey.until(following, "Carol Zhao");
        Journey.shot(following, "h30-following");
        assertTrue(shown.toString(), shown.contains("Bob Li") && shown.contains("Carol Zhao"));
        // her card, opened from the list, says she is followed; a tap stops following her
        card = openCard(following, "Carol Zhao");
        Journey.shot(card, "h30-card-followed");
        assertTrue(texts(card).toString(), texts(card).contains("Following"));
        card.findViewById(R.id.guangzhu).performClick();
        Journey.idle(10);
        // contains compares whole strings, so "Follow" matches only the plain label and not
        // "Following".
        assertTrue(texts(card).toString(), texts(card).contains("Follow"));
        card.finish();
        following.finish();

        // The following list is opened again, not refreshed, to check that the server no longer
        // returns the unfollowed person.
        contacts.findViewById(R.id.my_attention).performClick();
        following = Journey.followTo(main, ContactsAllPersonActivity.class);
        shown = Journey.until(following, "Bob Li");
        Journey.shot(following, "h30-following-after-unfollow");
        assertTrue(shown.toString(), shown.contains("Bob Li") && !shown.contains("Carol Zhao"));
    }

    @Test
    public void theCommonGroupsShowTheGroupsAndMyDepartment() throws Exception {
        MainActivity main = logIn();
        View contacts = Journey.tab(main, 1);
        contacts.findViewById(R.id.common_user_layout).performClick();
        Activity groups = Journey.followTo(main, OrganizationActivity.class);
        // The count in brackets is the group size, and the test expects three members in that
        // group.
        List<String> shown = Journey.until(groups, "Everyone(3)");
        // The latest toast is added to the failure message so that a load error is visible when
        // the spinner is still showing.
        assertFalse(shown + " " + ShadowToast.getTextOfLatestToast(), groups.findViewById(R.id.loading_layout).isShown());
        assertTrue(Journey.clickText(groups.getWindow().getDecorView(), "Everyone(3)"));
        // Clicking the group opens its members in the same activity, so the test waits there for
        // the last member's name.
        shown = Journey.until(groups, "Carol Zhao");
        Journey.shot(groups, "h30-common-groups");
        assertTrue(shown.toString(), shown.containsAll(java.util.Arrays.asList("Alice Wang", "Bob Li", "Carol Zhao")));
    }

    @Test
    public void carolFoundBySearchOpensHerCard() throws Exception {
        MainActivity main = logIn();
        View contacts = Journey.tab(main, 1);
        // The search bar only opens after its layout is tapped; the EditText is then looked up in
        // the contacts view.
        contacts.findViewById(R.id.recycler_fragment_app).findViewById(R.id.search_layout).performClick();
        EditText search = (EditText) contacts.findViewById(R.id.condition_text);
        search.setText("Carol");
        // The search runs on the keyboard's search action, not as each letter is typed.
        search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        List<String> shown = Journey.until(main, "Carol Zhao");
        Journey.shot(main, "h30-search-carol");
        assertTrue(shown.toString(), Journey.clickText(contacts.findViewById(R.id.search_recyclerview), "Carol Zhao"));
        Activity card = Journey.followTo(main, PersonCardActivity.class);
        // Waits for the job title, which only shows once the card's details have loaded.
        shown = Journey.until(card, "Engineer");
        Journey.shot(card, "h30-search-card");
        assertTrue(shown + " " + ShadowToast.getTextOfLatestToast(), shown.contains("Carol Zhao") && shown.contains("Engineer"));
        card.finish();

        // in the people picker of a new group chat she is picked with her id
        Journey.tab(main, 0);
        // rl_cener_image on the messages tab opens the people picker for a new group chat.
        main.findViewById(R.id.rl_cener_image).performClick();
        Activity picker = Journey.followTo(main, SelectHrmActivity.class);
        Journey.idle(10);
        picker.findViewById(R.id.recycler_fragment_app).findViewById(R.id.search_layout).performClick();
        search = (EditText) picker.findViewById(R.id.condition_text);
        search.setText("Carol");
        search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        Journey.until(picker, "Carol Zhao");
        assertTrue(Journey.clickText(picker.findViewById(R.id.search_recyclerview), "Carol Zhao"));
        Journey.idle(10);
        Journey.shot(picker, "h30-search-picker");
        // The picker records choices in a shared map keyed by person id; the key set is printed if
        // the check fails.
        assertTrue(String.valueOf(com.talrilia.imkit.utils.HrmManager.getManager().getData().keySet()),
                com.talrilia.imkit.utils.HrmManager.getManager().getData().containsKey("1003"));
    }

    @Test
    public void myProfilesSexAndNameAreKeptByTheServerAndShownAfterReopening() throws Exception {
        server = Journey.startServer();
        MainActivity main = Journey.logIn(server, "bob", "bob123");
        Journey.idle(10);
        // The fourth tab shows the user's own name, and tapping it opens the profile screen.
        Journey.tab(main, 3).findViewById(R.id.userName).performClick();
        Activity profile = Journey.followTo(main, MyMsgSettingActivity.class);
        Journey.idle(5);
        profile.findViewById(R.id.sex_layout).performClick();
        // The sex row opens a dialog, and ShadowDialog hands back the dialog most recently shown.
        Dialog sex = ShadowDialog.getLatestDialog();
        Journey.idle(1);
        Journey.shot(sex.getWindow().getDecorView(), "h30-profile-sex-dialog");
        ListView choices = (ListView) find(sex.getWindow().getDecorView(), ListView.class);
        // The second choice, at position 1, is picked; it is shown as "Female" when the profile is
        // reopened.
        choices.performItemClick(choices.getChildAt(1), 1, 1);
        Journey.idle(10);
        profile.findViewById(R.id.name_layout).performClick();
        Dialog name = ShadowDialog.getLatestDialog();
        Journey.idle(1);
        ((EditText) find(name.getWindow().getDecorView(), EditText.class)).setText("Bob Lee");
        Journey.shot(name.getWindow().getDecorView(), "h30-profile-name-dialog");
        // button1 is the dialog's positive button, which sends the new name to the server.
        name.getWindow().getDecorView().findViewById(android.R.id.button1).performClick();
        Journey.idle(10);
        // The second entry of the users array is this test's account.
        org.json.JSONObject saved = new org.json.JSONObject(data()).getJSONArray("users").getJSONObject(1);
        // Name and gender are joined into one string so a single assertion shows both saved
        // values.
        assertEquals("Bob Lee 2", saved.getString("name") + " " + saved.getString("gender"));
        profile.finish();

        // Reopening from the main screen reloads the profile, so the texts must come from saved
        // data and not from the old screen.
        main.findViewById(R.id.userName).performClick();
        Activity again = Journey.followTo(main, MyMsgSettingActivity.class);
        Journey.idle(5);
        Journey.shot(again, "h30-profile-reopened");
        assertTrue(texts(again).toString(), texts(again).containsAll(java.util.Arrays.asList("Bob Lee", "Female")));
    }

    /**
     * Depth-first search that returns the first view of the type in pre-order, itself included, or
     * null when none is found; the dialogs here give no ids to look up.
     */
    private static View find(View view, Class<? extends View> type) {
        if (type.isInstance(view)) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    @Test
    public void theNotificationSettingsRowOpensTheSystemsPageAndBobsNextMessageComesWithTheProgramsOffTip() throws Exception {
        // The server listens on the app's real XMPP port so that a plain Smack client can log in
        // next to the app.
        server = Journey.startServer(com.zalmevel.platform.xmpp.XmppConnection.PORT);
        MainActivity main = Journey.logIn(server, "alice", "alice123");
        Journey.idle(10);
        org.jivesoftware.smack.ConnectionConfiguration configuration = new org.jivesoftware.smack.ConnectionConfiguration(
                "127.0.0.1", com.zalmevel.platform.xmpp.XmppConnection.PORT, "127.0.0.1");
        // Encryption is turned off so the raw client can talk to the local server.
        configuration.setSecurityMode(org.jivesoftware.smack.ConnectionConfiguration.SecurityMode.disabled);
        bob = new org.jivesoftware.smack.tcp.XMPPTCPConnection(configuration);
        bob.connect();
        // The user name joins an account id and this device's id with a bar, the same form used
        // for the recipient below.
        bob.login("1002|" + weaver.fw.com.util.WeaverUtil.getDeviceId(main), "bob123", "android");

        Activity settings = Journey.settings(main);
        Journey.shot(settings, "h30-settings-notifications-row");
        assertTrue(Journey.clickText(settings.getWindow().getDecorView(), "Notifications"));
        // The Notifications row does not change any setting itself; it starts the system's app
        // notification page for this package.
        android.content.Intent page = shadowOf(settings).getNextStartedActivity();
        assertEquals(android.provider.Settings.ACTION_APP_NOTIFICATION_SETTINGS, page.getAction());
        assertEquals(main.getPackageName(), page.getStringExtra(android.provider.Settings.EXTRA_APP_PACKAGE));
        // on the system's page the user turns the program's notifications off
        android.app.NotificationManager notifications = (android.app.NotificationManager) main.getSystemService(android.content.Context.NOTIFICATION_SERVICE);
        shadowOf(notifications).setNotificationsEnabled(false);
        // The settings screen goes away and comes back, as after a visit to the system page, so it
        // sees the change on return.
        Journey.leaveAndReturn(settings);
        settings.finish();

        org.jivesoftware.smack.packet.Message message = new org.jivesoftware.smack.packet.Message("1001|" + weaver.fw.com.util.WeaverUtil.getDeviceId(main)
                + "@" + com.zalmevel.platform.xmpp.XmppConnection.SERVER_DOMAIN, org.jivesoftware.smack.packet.Message.Type.chat);
        // The body is the JSON message form the app reads, a type name plus the text content.
        message.setBody(new org.json.JSONObject().put("objectName", "RC:TxtMsg").put("content", "Are you free at noon?").toString());
        bob.sendPacket(message);
        Journey.tab(main, 0);
        List<String> shown = Journey.until(main, "Are you free at noon?");
        Journey.shot(main, "h30-messages-notifications-off");
        // With notifications off, the message list is expected to show the new message and also
        // the tip saying the app's notifications are off.
        assertTrue(shown.toString(), shown.contains("Are you free at noon?") && shown.contains(LanguageUtil.getText(main, "app_notification_desc")));
    }

    @Test
    public void theFingerprintSwitchOfSecurityAsksTheFingerprintCheckWhichRefusesWithoutASensor() throws Exception {
        MainActivity main = logIn();
        Activity settings = Journey.settings(main);
        settings.findViewById(R.id.ll_gesture_pass).performClick();
        Activity security = Journey.followTo(settings, PatternLockActivity.class);
        // The new fingerprint switch must be visible before it is tapped, or the click would say
        // nothing.
        assertTrue(security.findViewById(R.id.fingerprint_layout_new).isShown());
        security.findViewById(R.id.fingerprint_button_new).performClick();
        Journey.idle(2);
        // Robolectric offers no fingerprint sensor, so the check refuses and shows the
        // support-reminder toast.
        assertEquals(LanguageUtil.getText(security, "support_finger_remind"), ShadowToast.getTextOfLatestToast());
        Journey.shot(security, "h30-security-fingerprint");
        security.finish();

        // a language chosen in settings: the program tells that the setting changed
        assertTrue(Journey.clickText(settings.getWindow().getDecorView(), "Language"));
        Activity languages = Journey.followTo(settings, ChangeLanguageFromInternetActivity.class);
        Journey.idle(20);
        android.widget.ExpandableListView list = (android.widget.ExpandableListView) languages.findViewById(R.id.ab_language_switch_listview);
        // performItemClick needs the flat list position, so the group 0, child 1 position is
        // packed and then turned into a flat one.
        int chinese = list.getFlatListPosition(android.widget.ExpandableListView.getPackedPositionForChild(0, 1));
        list.performItemClick(list.getExpandableListAdapter().getChildView(0, 1, false, null, list), chinese, 1);
        Journey.idle(20);
        // Choosing a language shows "Setting changed" after the idle steps let the screen apply
        // the choice.
        assertEquals("Setting changed", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void theLanguageOfTheLoginScreenKeepsTheVersionOfTheTextsItLoads() throws Exception {
        server = Journey.startServer();
        LoginActivity login = Journey.toLogin(server);
        login.findViewById(R.id.login_multiLanguage_text).performClick();
        Activity languages = Journey.followTo(login, ChangeLanguageFromInternetActivity.class);
        Journey.idle(20);
        Journey.shot(languages, "h30-login-languages");
        // Opening the language list from the login screen is expected to store version "1" of the
        // loaded texts.
        assertEquals("1", weaver.fw.com.util.SPUtil.getInstance(languages).getCurrentLanguageVersion());
    }

    @Test
    public void aPasswordChangedUnderMeIsThePasswordOfTheNextLogin() throws Exception {
        MainActivity main = logIn();
        View me = Journey.tab(main, 3);
        Journey.shot(main, "h30-me");
        // The row is found by its localized label, so the test does not depend on the displayed
        // language.
        assertTrue(Journey.clickText(me, LanguageUtil.getText(main, "change_password")));
        Activity change = Journey.followTo(main, ModifyPasswordActivity.class);
        Journey.shot(change, "h30-modify-password");
        ((EditText) change.findViewById(R.id.old_input)).setText("alice123");
        ((EditText) change.findViewById(R.id.first_input)).setText("alice456");
        ((EditText) change.findViewById(R.id.second_input)).setText("alice456");
        change.findViewById(R.id.btn_rtc).performClick();
        Journey.idle(10);
        assertEquals(LanguageUtil.getText(change, "changed_success"), ShadowToast.getTextOfLatestToast());
        // A successful change shows the success toast and closes the screen.
        assertTrue(change.isFinishing());

        LoginActivity login = (LoginActivity) Journey.logOut(main);
        // A refused login returns null; with the old password the server answers with the
        // wrong-password toast.
        assertNull(Journey.submitLogin(login, "alice", "alice123"));
        assertEquals("wrong password", ShadowToast.getTextOfLatestToast());
        // The new password must get through to the main screen, which shows the change reached the
        // server.
        assertTrue(Journey.submitLogin(login, "alice", "alice456") instanceof MainActivity);
    }
}
