package weaver.fw.com;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.util.HashSet;
import java.util.Set;

import server.ReplacementServer;
import weaver.fw.com.weaverlibrary.R;

/**
 * The program's own screens draw what they hold: from the start (server replacement, login as
 * alice) the login screen, the main tabs (with their menu icons, entries, people and pages),
 * settings and the screens it opens show their rows with words at a readable height, not squeezed
 * to nothing by a view that takes the whole screen, nor drawn in the colour behind them.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp")
public class AppScreensShowTest {

    private ReplacementServer server;

    @After
    public void stop() {
        if (server != null) {
            server.stop();
        }
    }

    @Test
    public void mainTabsSettingsAndTheScreensItOpensShowTheirRows() throws Exception {
        server = Journey.startServer();
        LoginActivity login = Journey.toLogin(server);
        // the language link shows (its words stand out), and the copyright stays below the form
        assertShows(login, R.id.login_multiLanguage_text);
        assertTrue(colours(login.findViewById(R.id.login_multiLanguage_text)) > 1);
        assertTrue(top(login, R.id.tev_login_foot) >= top(login, R.id.rel_login_root) + login.findViewById(R.id.rel_login_root).getHeight());
        MainActivity main = (MainActivity) Journey.submitLogin(login, "alice", "alice123");
        ViewGroup tabs = (ViewGroup) main.findViewById(R.id.main_tab_bar);

        // the messages tab's menu icons stand out on its head bar, and its first entry opens
        assertTrue(colours(main.findViewById(R.id.create)) > 1 && colours(main.findViewById(R.id.cener_image)) > 1);
        main.findViewById(R.id.rl_cener_image).performClick();
        assertTrue(Journey.followTo(main, SelectHrmActivity.class) instanceof SelectHrmActivity);

        tabs.getChildAt(1).performClick();
        Journey.idle(20);
        assertShows(main, R.id.all_people);
        View list = main.findViewById(R.id.recycler_fragment_app);
        for (int entry : new int[]{R.id.phone_contact_text, R.id.my_group_text, R.id.my_focus_text, R.id.tv_recycler_contaces_organization,
                R.id.tv_recycler_contaces_department, R.id.tv_recycler_contaces_sub, R.id.subordinate_text}) {
            assertShows(list.findViewById(entry));
        }
        main.findViewById(R.id.all_people).performClick();
        Activity people = Journey.followTo(main, ContactsAllPersonActivity.class);
        Journey.idle(10);
        assertTrue(Journey.texts(people.getWindow().getDecorView()).contains("Sales"));
        people.finish();

        tabs.getChildAt(2).performClick();
        Journey.idle(20);
        assertTrue(Journey.clickText(main.getSupportFragmentManager().findFragmentByTag("2").getView(), "Notices"));
        Activity page = Journey.followTo(main, com.zalmevel.platform.WebViewActivity.class);
        assertTrue(Journey.texts(page.getWindow().getDecorView()).contains("Notices"));
        page.finish();
        tabs.getChildAt(3).performClick();
        Journey.idle(10);
        assertShows(main, R.id.tev_setting_mobile);

        main.findViewById(R.id.ll_myfragment_setting).performClick();
        Activity settings = Journey.followTo(main, SettingActivity.class);
        assertShows(settings, R.id.tv_title);
        assertShows(settings, R.id.tev_switch_account);
        View eteams = settings.findViewById(R.id.eteams);
        assertTrue(eteams.isShown() && eteams.getHeight() >= dp(settings, 40));

        settings.findViewById(R.id.ll_gesture_pass).performClick();
        Activity lock = Journey.followTo(settings, PatternLockActivity.class);
        assertShows(lock, R.id.tev_set_picture);
        assertShows(lock, R.id.tv_numberpick2);

        settings.findViewById(R.id.ll_switch_account).performClick();
        Activity accounts = Journey.followTo(settings, SwitchAccountActivity.class);
        assertShows(accounts, R.id.change_count);
        assertShows(accounts, R.id.user_name);
    }

    /** The view is on screen, at least 16 dp high and shows words. */
    private static void assertShows(Activity activity, int id) {
        View view = activity.findViewById(id);
        assertTrue(activity.getResources().getResourceEntryName(id) + " is not on " + activity.getClass().getSimpleName(), view != null);
        assertShows(view);
    }

    private static void assertShows(View view) {
        String name = view.getResources().getResourceEntryName(view.getId());
        assertTrue(name + " is not shown", view.isShown());
        assertTrue(name + " is " + view.getHeight() + " px high", view.getHeight() >= dp(view, 16));
        assertTrue(name + " has no words", ((TextView) view).getText().toString().trim().length() > 0);
    }

    /** How many colours the window shows where the view is (1: nothing stands out). */
    private static int colours(View view) {
        View decor = view.getRootView();
        Bitmap drawn = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(drawn));
        int[] at = new int[2];
        view.getLocationInWindow(at);
        Set<Integer> seen = new HashSet<>();
        for (int x = at[0]; x < at[0] + view.getWidth(); x++) {
            for (int y = at[1]; y < at[1] + view.getHeight(); y++) {
                seen.add(drawn.getPixel(x, y));
            }
        }
        return seen.size();
    }

    private static int top(Activity activity, int id) {
        int[] at = new int[2];
        activity.findViewById(id).getLocationInWindow(at);
        return at[1];
    }

    private static int dp(Activity activity, int dp) {
        return dp(activity.getWindow().getDecorView(), dp);
    }

    private static int dp(View view, int dp) {
        return Math.round(dp * view.getResources().getDisplayMetrics().density);
    }
}
