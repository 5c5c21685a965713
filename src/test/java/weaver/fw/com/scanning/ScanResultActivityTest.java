/*
 * Two Robolectric checks of the scanning screens. ScanResultActivity, started without a server
 * action, shows the raw scanned text. ScanningActivity keeps the scan mode picked in its menu for
 * its next launch.
 */
package weaver.fw.com.scanning;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

import weaver.fw.com.weaverlibrary.R;

import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ScanResultActivityTest {
    @Test
    public void showsTheScannedTextWhenTheServerGaveNoAction() {
        Activity scanner = Robolectric.buildActivity(Activity.class).setup().get();
        // null stands where a server action would go, so the screen falls back to the scanned text
        // itself.
        ScanResultActivity.startActivity(scanner, null, "WIFI:S:office;;");
        // Robolectric records started intents instead of launching them; this intent, with its
        // extras, is then used to build the result screen.
        Intent started = shadowOf(scanner).getNextStartedActivity();

        ScanResultActivity activity = Robolectric.buildActivity(ScanResultActivity.class, started).setup().get();
        assertEquals("Scan result", ((TextView) activity.findViewById(R.id.tv_scan_result_title)).getText().toString());
        assertEquals("WIFI:S:office;;", ((TextView) activity.findViewById(R.id.tv_scan_result)).getText().toString());
        assertEquals(View.GONE, activity.findViewById(R.id.tv_scan_result_msg).getVisibility());
    }

    @Test
    public void theScanModeChosenInTheScannersMenuIsTheOneItOpensWithNextTime() {
        ScanningActivity scanner = Robolectric.buildActivity(ScanningActivity.class).setup().get();
        // Runs 200 ms of delayed main-looper work posted during setup before the menu is opened.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        scanner.findViewById(R.id.tv_right).performClick();
        // The menu is a PopupWindow, found through the application's shadow; a tap on its ZBar row
        // is expected to close the scanner.
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
                .findViewById(R.id.rel_zbar).performClick();
        assertTrue(scanner.isFinishing());

        // A fresh scanner shows ZBAR in its right-hand label, so the choice was kept somewhere
        // other than the finished activity.
        ScanningActivity again = Robolectric.buildActivity(ScanningActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        assertEquals(ScanningActivity.ZBAR, ((TextView) again.findViewById(R.id.tv_right)).getText().toString());
    }
}
