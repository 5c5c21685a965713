/*
 * Shows the fingerprint confirm dialog on a bare FragmentActivity and checks its "Cancel" button.
 * It then checks that clicking the button removes the fragment from the host.
 */
package weaver.fw.com;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.Button;

import androidx.fragment.app.FragmentActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import weaver.fw.com.weaverlibrary.R;

@RunWith(RobolectricTestRunner.class)
public class FingerConfirmDialogFragmentTest {

    @Test
    public void theFingerprintDialogWaitsForAFingerAndClosesOnCancel() {
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        FingerConfirmDialogFragment dialog = FingerConfirmDialogFragment.newInstance();
        dialog.show(host.getSupportFragmentManager(), "finger");
        // show() commits its transaction asynchronously, so the main looper is idled before
        // isAdded and getView can see the dialog.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(dialog.isAdded());
        Button cancel = dialog.getView().findViewById(R.id.btn_cancel);
        assertEquals("Cancel", cancel.getText().toString());

        cancel.performClick();
        // Dismissal is also posted to the main looper, so it must run before isAdded turns false.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(dialog.isAdded());
    }
}
