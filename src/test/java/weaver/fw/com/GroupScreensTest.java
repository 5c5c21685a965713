/*
 * Drives two group screens under Robolectric with the server address pointing at a loopback port
 * where nothing listens, and checks what each shows when its network call fails. The QR code test
 * starts its screen through a host activity's recorded intent and polls for the failure text. The
 * member limit test checks the range toast first, then the failed save.
 */
package weaver.fw.com;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import weaver.fw.com.weaverlibrary.R;

/** The group screens that the group settings open, with a server where nothing listens. */
@RunWith(RobolectricTestRunner.class)
public class GroupScreensTest {

    @Test
    public void theGroupQrCodeSaysSoWhenTheServerCantBeReached() throws Exception {
        WeaverApplication.application.setServerAddress("http://127.0.0.1:9/emp");
        android.app.Activity host = Robolectric.buildActivity(android.app.Activity.class).setup().get();
        GroupQrCodeActivity.startActivity(host, "g1", "Project Team");
        // The screen is built with the intent that startActivity recorded on the host, so the
        // extras "g1" and "Project Team" reach it.
        GroupQrCodeActivity activity = Robolectric.buildActivity(GroupQrCodeActivity.class, shadowOf(host).getNextStartedActivity()).setup().get();
        TextView tip = (TextView) activity.findViewById(R.id.tv_qr_tip);
        // The failure arrives from background work onto the paused main looper, so this polls at
        // most 200 rounds of a 20 ms sleep plus an idle, about 4 s.
        for (int i = 0; i < 200 && !"The group QR code could not be loaded".equals(tip.getText().toString()); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals("Project Team", ((TextView) activity.findViewById(R.id.tv_group_name)).getText().toString());
        assertEquals("The group QR code could not be loaded", tip.getText().toString());
    }

    @Test
    public void theMemberLimitIsCheckedAndNeedsTheMessageServer() {
        android.app.Activity host = Robolectric.buildActivity(android.app.Activity.class).setup().get();
        SetGroupAmountActivity activity = Robolectric.buildActivity(SetGroupAmountActivity.class,
                SetGroupAmountActivity.getIntent(host, "g1", 200)).setup().get();
        EditText amount = (EditText) activity.findViewById(R.id.et_group_amount);
        assertEquals("200", amount.getText().toString());
        // 1 is below the range 2 to 500 that the expected toast names.
        amount.setText("1");
        activity.findViewById(R.id.tv_group_amount_save).performClick();
        assertEquals("Enter a number from 2 to 500", ShadowToast.getTextOfLatestToast());
        amount.setText("50");
        activity.findViewById(R.id.tv_group_amount_save).performClick();
        // Runs the posted work so the failed save's toast is shown before it is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Setting failed", ShadowToast.getTextOfLatestToast());
        // A failed save leaves the screen open.
        assertFalse(activity.isFinishing());
    }
}
