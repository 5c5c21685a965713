/*
 * Robolectric tests that open the program's screens one at a time after a simulated login, pointed
 * at a loopback address where nothing answers, except one test that starts its own small HTTP
 * server. Before each test, logIn writes the user, the server address and a preference into
 * WeaverApplication's static state, and the screens read that shared state when they are built.
 * Screens that another screen normally starts are started from a bare host activity, and the
 * Intent its shadow recorded is replayed into Robolectric's builder. Each test then runs the main
 * looper so queued work finishes, and checks views, fragments or toasts.
 */
package weaver.fw.com;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;
import com.talrilia.imkit.widget.RightPointView;
import com.zalmevel.platform.bean.BiDaInfo;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.time.Duration;

import weaver.fw.com.bean.Contacts;
import weaver.fw.com.bean.Menu;
import weaver.fw.com.scanning.ScanningActivity;
import weaver.fw.com.util.LanguageUtil;
import weaver.fw.com.weaverlibrary.R;

/** The main screen's tabs and the screens they open, after a login, with a server where nothing listens. */
@RunWith(RobolectricTestRunner.class)
public class MainScreensTest {

    /**
     * Used both by the login state and by most intents; the one test that needs a real reply swaps
     * in its own server's port and keeps the same /emp path.
     */
    private static final String SERVER = "http://127.0.0.1:9/emp";

    /**
     * Runs before every test, so each screen finds a logged-in user whatever order the tests run
     * in.
     */
    @Before
    public void loggedIn() {
        logIn();
    }

    /** What the login screen keeps after a successful login; the other screen tests start from it too. */
    static void logIn() {
        // the program's start loads StringUtil (and its handler) on the main thread
        com.zalmevel.platform.util.StringUtil.isEmpty("");
        // userId and the base user id set below are both "1", so the contacts record and the
        // application agree on who is logged in.
        Contacts contacts = new Contacts();
        contacts.userId = "1";
        contacts.userName = "Ann";
        contacts.server = SERVER;
        // The address goes both into the application and into the contacts record, so a screen
        // that reads either one reaches the same unanswering server.
        WeaverApplication.application.setServerAddress(SERVER);
        WeaverApplication.application.setBaseUserId("1");
        WeaverApplication.config.contacts = contacts;
        // without a message token the main screen does not connect the messaging service
        WeaverApplication.config.msg_token = null;
        // commit writes synchronously, unlike apply, so the flag is already false in the
        // preferences when the first activity is built.
        WeaverApplication.mPref.edit().putBoolean("isLogOut", false).commit();
    }

    /**
     * Static enter and startActivityForResult helpers need a Context; this activity's shadow
     * records the Intent they start, and the tests build the target screen from that Intent.
     */
    private static Activity host() {
        return Robolectric.buildActivity(Activity.class).setup().get();
    }

    @Test
    public void eachTabOpensAndTheContactsTabShowsItsTitle() {
        // visible() attaches the window so clicks and fragment views behave as on a device; the
        // extras are the ones the login screen hands over.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class,
                new Intent().putExtra("server", SERVER).putExtra("isFromLoginActivity", true)).setup().visible().get();
        ViewGroup bar = (ViewGroup) activity.findViewById(R.id.main_tab_bar);
        // Clicks the tabs from last to first and runs 500 ms of main-looper time after each click,
        // so delayed work posted by one switch has run before the next tab is pressed.
        for (int i = bar.getChildCount() - 1; i >= 0; i--) {
            bar.getChildAt(i).performClick();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        }
        // Goes back to the second tab; its fragment's tag "1" is the tab's index in the bar, the
        // same rule the permission test uses with String.valueOf.
        bar.getChildAt(1).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        View contacts = activity.getSupportFragmentManager().findFragmentByTag("1").getView();
        // The contacts fragment's header must repeat the tab label exactly, so both texts come
        // from the same localized string.
        assertEquals(((TextView) bar.getChildAt(1)).getText().toString(),
                ((TextView) contacts.findViewById(R.id.tv_title)).getText().toString());
    }

    @Test
    public void choosingGroupMembersShowsTheContactsWithTheConfirmBar() {
        // selectedType "2" together with a title is the group-member mode; the two visibility
        // checks below pin down what that mode shows.
        Intent intent = new Intent(host(), SelectHrmActivity.class).putExtra("selectedType", "2")
                .putExtra("server", SERVER).putExtra("title", "New group");
        SelectHrmActivity activity = Robolectric.buildActivity(SelectHrmActivity.class, intent).setup().get();
        // Runs the main looper until its queue is empty, so visibility changes posted after
        // onCreate are applied before they are read.
        shadowOf(Looper.getMainLooper()).idle();
        // In this mode the confirm bar at the bottom is shown and the includ_head view is hidden.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.address_bottom_layout).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.includ_head).getVisibility());
    }

    @Test
    public void aPortalShowsItsMenuTitle() {
        // Only top_title is set, and the assertion expects exactly that text in the screen's title
        // bar.
        Menu menu = new Menu();
        menu.top_title = "Portal";
        Activity host = host();
        // enter starts the portal screen from the host; building from the recorded Intent gives
        // the screen exactly the extras enter put in.
        PortalDetailActivity.enter(host, menu, SERVER, "f1", false);
        PortalDetailActivity activity = Robolectric.buildActivity(PortalDetailActivity.class,
                shadowOf(host).getNextStartedActivity()).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Portal", ((TextView) activity.findViewById(R.id.tv_title)).getText().toString());
    }

    @Test
    public void aPortalOutOfReachShowsNoGroupsOfAnotherPortal() throws Exception {
        // Port 0 lets the system pick a free port, read back later through getAddress; a backlog
        // of 0 means the system default.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            // Every path answers with a single category, so a screen that loads this page draws
            // exactly one group.
            byte[] page = "{\"errcode\":\"0\",\"categorylist\":[{\"category_name\":\"Sales\",\"isshowtitle\":\"1\"}]}".getBytes();
            exchange.sendResponseHeaders(200, page.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(page);
            }
        });
        server.start();
        try {
            // Portal f1 on the reachable server must draw the one category from the JSON above.
            assertEquals(1, portalGroups("http://127.0.0.1:" + server.getAddress().getPort() + "/emp", "f1").getChildCount());
        } finally {
            // stop(0) closes the server without waiting, and finally frees the port even if the
            // assertion fails.
            server.stop(0);
        }
        // Portal f2 gets no answer, so it must draw no groups; a group left over from f1's load
        // would make the count 1.
        assertEquals(0, portalGroups(SERVER, "f2").getChildCount());
    }

    @Test
    public void aPortalsPermissionRequestThatIsInterruptedSaysThePermissionIsMissing() {
        Activity host = host();
        // An empty Menu is enough here, because only the permission result is exercised.
        PortalDetailActivity.enter(host, new Menu(), SERVER, "f1", false);
        PortalDetailActivity activity = Robolectric.buildActivity(PortalDetailActivity.class,
                shadowOf(host).getNextStartedActivity()).setup().get();
        // an interrupted request comes back with empty arrays
        activity.getSupportFragmentManager().findFragmentById(R.id.fragment_host).onRequestPermissionsResult(102, new String[0], new int[0]);
        // The expected text is looked up through LanguageUtil in the same way as the screen does,
        // so the check holds in any language.
        assertEquals(LanguageUtil.getText(activity, "no_permiss_tip"), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void theTabsPermissionRequestsThatAreInterruptedSayThePermissionIsMissing() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class,
                new Intent().putExtra("server", SERVER).putExtra("isFromLoginActivity", true)).setup().visible().get();
        ViewGroup bar = (ViewGroup) activity.findViewById(R.id.main_tab_bar);
        // the messages tab asks for the contacts (102), me for the camera (8888)
        for (int[] tabAndCode : new int[][]{{0, 102}, {3, 8888}}) {
            // Each pair is a tab index and the request code its fragment passes; the fragment is
            // found with the index as its tag.
            bar.getChildAt(tabAndCode[0]).performClick();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
            // Clears the previous tab's toast, so the assertion can only pass on a toast raised by
            // this tab's permission result.
            ShadowToast.reset();
            activity.getSupportFragmentManager().findFragmentByTag(String.valueOf(tabAndCode[0]))
                    .onRequestPermissionsResult(tabAndCode[1], new String[0], new int[0]);
            assertEquals(LanguageUtil.getText(activity, "no_permiss_tip"), ShadowToast.getTextOfLatestToast());
        }
    }

    /** Opens portal {@code funcId} of {@code server} and returns its groups once it has loaded. */
    private static ViewGroup portalGroups(String server, String funcId) throws InterruptedException {
        Activity host = host();
        PortalDetailActivity.enter(host, new Menu(), server, funcId, false);
        PortalDetailActivity activity = Robolectric.buildActivity(PortalDetailActivity.class,
                shadowOf(host).getNextStartedActivity()).setup().get();
        // Polls at most 500 times with a 10 ms real sleep, about five seconds in all: the HTTP
        // reply arrives on another thread, so real time must pass and the main looper must be
        // idled to deliver it, and the loop ends as soon as the loading layout is hidden.
        for (int i = 0; i < 500 && activity.findViewById(R.id.loading_layout).getVisibility() == View.VISIBLE; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // The srollview container holds one child per group drawn, so its child count is the group
        // count the tests compare.
        return activity.findViewById(R.id.srollview);
    }

    @Test
    public void thePersonCardOpensWithItsMenuDots() {
        // baseUserId "2" is not the logged-in user "1", so the card belongs to another person.
        PersonCardActivity activity = Robolectric.buildActivity(PersonCardActivity.class,
                new Intent().putExtra("baseUserId", "2")).setup().get();
        // isPointMode tells whether the right-hand RightPointView button is drawn in its dots
        // form.
        assertTrue(((RightPointView) activity.findViewById(R.id.btn_rtc)).isPointMode());
    }

    @Test
    public void aScreenTalksToTheServerItsCallerPasses() {
        // The path differs from SERVER, so the equality shows that the field came from the Intent
        // and not from the address logIn stored.
        MyQrCodeActivity activity = Robolectric.buildActivity(MyQrCodeActivity.class,
                new Intent().putExtra("server", "http://127.0.0.1:9/other")).setup().get();
        assertEquals("http://127.0.0.1:9/other", activity.server);
    }

    @Test
    public void aDingOpensWithItsReplies() {
        // Only the ding id and the sender are set; sender "1" is the logged-in user.
        BiDaInfo ding = new BiDaInfo();
        ding.setDingId("d1");
        ding.setSendId("1");
        DingDetailActivity activity = Robolectric.buildActivity(DingDetailActivity.class,
                new Intent().putExtra("Replay_item", ding)).setup().get();
        // The replies list has to exist once the screen is built from a ding with no other fields
        // set.
        assertNotNull(activity.findViewById(R.id.list_view));
    }

    @Test
    public void theScannerPutsItsCaptureViewInItsFrame() {
        ScanningActivity activity = Robolectric.buildActivity(ScanningActivity.class,
                ScanningActivity.getQRResultIntent(host())).setup().get();
        // 200 ms of main-looper time lets the posted fragment transaction commit before the
        // container is queried.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        assertNotNull(activity.getSupportFragmentManager().findFragmentById(R.id.fl_my_container));
    }
}
