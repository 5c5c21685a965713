package weaver.fw.com.scanning;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import weaver.fw.com.weaverlibrary.R;

import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ScanResultActivityTest {
    @Test
    public void showsTheScannedTextWhenTheServerGaveNoAction() {
        Activity scanner = Robolectric.buildActivity(Activity.class).setup().get();
        ScanResultActivity.startActivity(scanner, null, "WIFI:S:office;;");
        Intent started = shadowOf(scanner).getNextStartedActivity();

        ScanResultActivity activity = Robolectric.buildActivity(ScanResultActivity.class, started).setup().get();
        assertEquals("Scan result", ((TextView) activity.findViewById(R.id.tv_scan_result_title)).getText().toString());
        assertEquals("WIFI:S:office;;", ((TextView) activity.findViewById(R.id.tv_scan_result)).getText().toString());
        assertEquals(View.GONE, activity.findViewById(R.id.tv_scan_result_msg).getVisibility());
    }
}
