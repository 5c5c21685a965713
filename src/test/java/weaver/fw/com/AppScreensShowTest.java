package weaver.fw.com;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import server.ReplacementServer;
import weaver.fw.com.weaverlibrary.R;

/**
 * The program's own screens draw what they hold: from the start (server replacement, login as
 * alice) the main tabs, settings and the screens it opens show their rows with words at a readable
 * height, not squeezed to nothing by a view that takes the whole screen.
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
        MainActivity main = Journey.logIn(server, "alice", "alice123");
        ViewGroup tabs = (ViewGroup) main.findViewById(R.id.main_tab_bar);
        tabs.getChildAt(1).performClick();
        Journey.idle(20);
        assertShows(main, R.id.all_people);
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
        String name = activity.getResources().getResourceEntryName(id);
        assertTrue(name + " is not shown on " + activity.getClass().getSimpleName(), view != null && view.isShown());
        assertTrue(name + " is " + view.getHeight() + " px high", view.getHeight() >= dp(activity, 16));
        assertTrue(name + " has no words", ((TextView) view).getText().toString().trim().length() > 0);
    }

    private static int dp(Activity activity, int dp) {
        return Math.round(dp * activity.getResources().getDisplayMetrics().density);
    }
}
