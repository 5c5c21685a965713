/*
 * Builds the main screen and several contact, work-status and portal screens after a login, then
 * checks titles, texts, visibility and the intents they start. The server URL points at a port
 * where nothing answers, so only what the screens show locally is checked.
 */
package weaver.fw.com;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import weaver.fw.com.bean.Contacts;
import weaver.fw.com.bean.Menu;
import weaver.fw.com.util.LanguageUtil;
import weaver.fw.com.weaverlibrary.R;

/** The contacts, work and mine tabs, a portal and the contact screens, after a login, with a server where nothing listens. */
@RunWith(RobolectricTestRunner.class)
public class ContactsScreensTest {

    /**
     * Passed to each screen as its server. One test checks that it is forwarded unchanged in a
     * started intent.
     */
    private static final String SERVER = "http://127.0.0.1:9/emp";

    @Before
    public void logIn() {
        // Reuses MainScreensTest's login before each test, so the screens find a logged-in user.
        MainScreensTest.logIn();
    }

    private static Activity host() {
        // A plain activity to start screens from, so the intents they would start can be read
        // through its shadow.
        return Robolectric.buildActivity(Activity.class).setup().get();
    }

    /** Opens the main screen as the login does, taps tab {@code index} and returns its fragment's view. */
    private static View tab(MainActivity activity, int index) {
        ((ViewGroup) activity.findViewById(R.id.main_tab_bar)).getChildAt(index).performClick();
        // Idling the main looper lets the tab's fragment transaction commit before the fragment is
        // looked up.
        shadowOf(Looper.getMainLooper()).idle();
        // Fragments are tagged with their tab index as a string: 1 for contacts, 2 for work and 3
        // for mine.
        return activity.getSupportFragmentManager().findFragmentByTag(String.valueOf(index)).getView();
    }

    private static MainActivity main() {
        // The extras match what the login hands over: the server and the flag that the screen
        // comes from the login.
        return Robolectric.buildActivity(MainActivity.class,
                new Intent().putExtra("server", SERVER).putExtra("isFromLoginActivity", true)).setup().visible().get();
    }

    @Test
    public void theContactsSearchOffersACancel() {
        MainActivity activity = main();
        View contacts = tab(activity, 1);
        // The cancel text must equal the localized "cancel", not a fixed string.
        assertEquals(LanguageUtil.getText(activity, "cancel"),
                ((TextView) contacts.findViewById(R.id.serach_cancel)).getText().toString());
    }

    @Test
    public void theWorkTabShowsItsTitleInWhite() {
        MainActivity activity = main();
        TextView title = (TextView) tab(activity, 2).findViewById(R.id.tv_title);
        assertEquals(LanguageUtil.getText(activity, "work"), title.getText().toString());
        // The work tab's title must be drawn in white.
        assertEquals(Color.WHITE, title.getCurrentTextColor());
    }

    @Test
    public void tappingTheWorkStatusOnTheMineTabOpensItsSetting() {
        MainActivity activity = main();
        // On the mine tab, the rl_add_work row opens the work-status setting.
        tab(activity, 3).findViewById(R.id.rl_add_work).performClick();
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(WorkStatusSetActivity.class.getName(), started.getComponent().getClassName());
        // The started screen receives the same server URL the main screen was given.
        assertEquals(SERVER, started.getStringExtra("server"));
    }

    @Test
    public void aPortalDraggedFromTheAppsHidesItsHeader() {
        Menu menu = new Menu();
        menu.top_title = "Portal";
        Activity host = host();
        // Starts the portal with the last flag set to true. With it, the hosted fragment's header
        // is hidden.
        PortalDetailActivity.enter(host, menu, SERVER, "f1", true);
        PortalDetailActivity activity = Robolectric.buildActivity(PortalDetailActivity.class,
                shadowOf(host).getNextStartedActivity()).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        // The portal is a fragment inside fragment_host, so the header is looked up in that
        // fragment's view.
        View portal = activity.getSupportFragmentManager().findFragmentById(R.id.fragment_host).getView();
        assertEquals(View.GONE, portal.findViewById(R.id.head_layout).getVisibility());
    }

    @Test
    public void myColleaguesShowTheirTitle() {
        // Opens the colleagues list outside selection mode, with the title given as companyName.
        Intent intent = new Intent(host(), ContactsAllPersonActivity.class).putExtra("menu", new Menu())
                .putExtra("server", SERVER).putExtra("corpid", "c1").putExtra("isOrganization", false)
                .putExtra("companyName", "My colleagues").putExtra("isSelectedMode", false)
                .putExtra("totalNum", 0).putExtra("maxSelect", 500).putExtra("selectedType", "0");
        ContactsAllPersonActivity activity = Robolectric.buildActivity(ContactsAllPersonActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("My colleagues", ((TextView) activity.findViewById(R.id.tv_title)).getText().toString());
    }

    @Test
    public void theCommonGroupShowsItsTitle() {
        Intent intent = new Intent(host(), OrganizationActivity.class).putExtra("menu", new Menu())
                .putExtra("server", SERVER).putExtra("corpid", "c1").putExtra("companyName", "Common")
                .putExtra("isCommonUse", true).putExtra("isSelectedMode", true).putExtra("isSingleMode", false)
                .putExtra("maxSelect", 500).putExtra("selectedType", "2");
        OrganizationActivity activity = Robolectric.buildActivity(OrganizationActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        // With isCommonUse set, the title is the companyName extra.
        assertEquals("Common", ((TextView) activity.findViewById(R.id.tv_title)).getText().toString());
    }

    @Test
    public void theWorkStatusScreenShowsItsTitleAndHint() {
        WorkStatusSetActivity activity = Robolectric.buildActivity(WorkStatusSetActivity.class,
                new Intent().putExtra("server", SERVER)).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        // Both strings come from LanguageUtil under these keys, so the test holds in any display
        // language.
        assertEquals(LanguageUtil.getText(activity, "work_statue1"),
                ((TextView) activity.findViewById(R.id.tv_title)).getText().toString());
        assertEquals(LanguageUtil.getText(activity, "tev_status_hint"),
                ((TextView) activity.findViewById(R.id.tev_status_hint)).getText().toString());
    }
}
