/*
 * Checks, one screen at a time under Robolectric, that each settings screen stores its choice
 * where the rest of the app reads it. Most tests read the shared preferences of WeaverApplication
 * under a key that starts with the current server-and-user string, so each value is scoped to one
 * account on one server. The about screen gets its input from intent extras instead and is checked
 * through the text it shows and the intent it starts.
 */
package weaver.fw.com;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.zalmevel.platform.util.ActivityUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import weaver.fw.com.bean.PrivacyInfo;
import weaver.fw.com.util.TextFontUtil;
import weaver.fw.com.weaverlibrary.R;

/** The settings screens that SettingActivity and the security screen open. */
@RunWith(RobolectricTestRunner.class)
public class SettingScreensTest {

    @Test
    public void enterSendIsKeptForTheInputBar() {
        MessageSetActivity activity = Robolectric.buildActivity(MessageSetActivity.class).setup().get();
        ((CheckBox) activity.findViewById(R.id.cb_enter_send)).performClick();
        // The default passed here is false, so the assertion holds only if the click stored true
        // under the account-prefixed key.
        assertTrue(WeaverApplication.mPref.getBoolean(ActivityUtil.getServerAndUserString() + "enter_send", false));
    }

    @Test
    public void theChosenTextSizeIsKeptAndClearingAllDataSetsTheStandardAgain() {
        SetTextSizeActivity activity = Robolectric.buildActivity(SetTextSizeActivity.class).setup().get();
        ((RadioGroup) activity.findViewById(R.id.rg_text_size)).check(R.id.rb_text_size_3);
        // Checking the third radio button is expected to set the shared font index to 3 at once,
        // with no confirm step.
        assertEquals(3, TextFontUtil.getCurrentIndex());
        // A false argument is expected to put the index back to 1, which the test treats as the
        // standard size.
        SetTextSizeActivity.setIndex(false);
        assertEquals(1, TextFontUtil.getCurrentIndex());
    }

    @Test
    public void aboutShowsTheServerVersionAndThePrivacyNoticeThatOpensItsLink() {
        PrivacyInfo privacy = new PrivacyInfo();
        privacy.enable_about = "1";
        privacy.about_txt = "Privacy";
        // The port-9 loopback address is never opened here; the test only checks that the exact
        // string is passed on in the started intent.
        privacy.about_link = "http://127.0.0.1:9/privacy";
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SettingAboutActivity.class)
                .putExtra("server_version", "7.0").putExtra("privacyInfo", privacy);
        SettingAboutActivity activity = Robolectric.buildActivity(SettingAboutActivity.class, intent).setup().get();
        // The label puts the server_version extra after a fixed prefix, so "7.0" becomes "Server
        // version 7.0".
        assertEquals("Server version 7.0", ((TextView) activity.findViewById(R.id.tv_server_version)).getText().toString());
        activity.findViewById(R.id.tv_about_privacy).performClick();
        // The privacy notice does not open the link itself; it starts another activity with the
        // link in its "url" extra.
        assertEquals(privacy.about_link, shadowOf(activity).getNextStartedActivity().getStringExtra("url"));
    }

    @Test
    public void browserAndVideoChoicesAreKept() {
        BrowserSelectActivity browser = Robolectric.buildActivity(BrowserSelectActivity.class).setup().get();
        ((RadioGroup) browser.findViewById(R.id.rg_browser)).check(R.id.rb_browser_system);
        // Checking the system-browser radio stores "1", while the fallback of "0" shows the test
        // fails if nothing was written.
        assertEquals("1", WeaverApplication.mPref.getString(ActivityUtil.getServerAndUserString() + "browser_select", "0"));
        VideoSetActivity video = Robolectric.buildActivity(VideoSetActivity.class).setup().get();
        ((CheckBox) video.findViewById(R.id.cb_video_online)).performClick();
        // The fallback is true, so reading false proves the click wrote the opposite value.
        assertEquals(false, WeaverApplication.mPref.getBoolean(ActivityUtil.getServerAndUserString() + "video_play_online", true));
    }

    @Test
    public void withNoFingerprintEnrolledTheFingerprintLoginStaysOn() {
        // The flag is stored before the activity starts so the screen opens with fingerprint login
        // already on.
        WeaverApplication.mPref.edit().putBoolean(ActivityUtil.getServerAndUserString() + "isOpenNewFinger", true).commit();
        FingerLoginActivity activity = Robolectric.buildActivity(FingerLoginActivity.class).setup().get();
        // Robolectric has no enrolled fingerprint, yet the screen is expected to return OK with
        // spe_status "1", keep the flag true and show its tip.
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertEquals("1", shadowOf(activity).getResultIntent().getStringExtra("spe_status"));
        assertTrue(WeaverApplication.mPref.getBoolean(ActivityUtil.getServerAndUserString() + "isOpenNewFinger", false));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.tv_finger_tip).getVisibility());
    }
}
