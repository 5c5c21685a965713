/*
 * Opens the fingerprint screen the way a host does, through startFingerActivityForResult, then
 * builds the captured intent into the activity. No fingerprint hardware is set up here, so the
 * screen must finish at once with RESULT_OK, finger_status "0" and the support_finger_remind
 * toast.
 */
package com.jaldera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import weaver.fw.com.util.LanguageUtil;

@RunWith(RobolectricTestRunner.class)
public class FingerPrintActivityTest {

    @Test
    public void withoutFingerprintHardwareTheLockScreenIsToldFingerprintIsOff() {
        // as the pattern lock settings open it
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        FingerPrintActivity.startFingerActivityForResult(host, 11);
        // The intent is taken from the host's shadow, so any extras the launcher adds reach the
        // activity under test.
        Intent intent = shadowOf(host).getNextStartedActivity();
        FingerPrintActivity activity = Robolectric.buildActivity(FingerPrintActivity.class, intent).setup().get();
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertEquals("0", shadowOf(activity).getResultIntent().getStringExtra("finger_status"));
        assertEquals(LanguageUtil.getText(activity, "support_finger_remind"), ShadowToast.getTextOfLatestToast());
    }
}
