/*
 * Covers the web fingerprint screen across hardware and config states. fingerprintHardware
 * prepares shared application state first. With no setup, the screen finishes with finger_status
 * "0". With hardware set up and a print enrolled, the screen behaves in one of three ways. By
 * default it stays open and shows the key-preparation failure toast. When asked to use a print, it
 * finishes with finger_use "0". With the application config cleared, it still opens.
 */
package com.jaldera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.hardware.fingerprint.FingerprintManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowFingerprintManager;
import org.robolectric.shadows.ShadowToast;

import weaver.fw.com.WeaverApplication;
import weaver.fw.com.bean.Config;
import weaver.fw.com.bean.Contacts;
import weaver.fw.com.util.LanguageUtil;

@RunWith(RobolectricTestRunner.class)
public class FingerPrintWebActivityTest {

    /**
     * Creates preferences when none exist, sets an empty contact card on the global config, and
     * makes the shadow fingerprint manager report hardware with one or zero enrolled prints.
     */
    private static void fingerprintHardware(boolean enrolled) {
        Context context = RuntimeEnvironment.getApplication();
        // Preferences are created only when absent, so an instance set elsewhere is kept.
        if (WeaverApplication.mPref == null) {
            WeaverApplication.mPref = context.getSharedPreferences("test", Context.MODE_PRIVATE);
        }
        // signed in: the user's contact card is known (no avatar set)
        WeaverApplication.config.contacts = new Contacts();
        FingerprintManager manager = (FingerprintManager) context.getSystemService(Context.FINGERPRINT_SERVICE);
        ShadowFingerprintManager shadow = Shadow.extract(manager);
        shadow.setIsHardwareDetected(true);
        // enrolled picks one or zero registered prints; every test here passes true.
        shadow.setDefaultFingerprints(enrolled ? 1 : 0);
    }

    @Test
    public void withoutFingerprintHardwareTheScreenReportsFingerprintOff() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), FingerPrintWebActivity.class);
        // Only create() runs, and that is enough for the screen to decide to finish.
        FingerPrintWebActivity activity = Robolectric.buildActivity(FingerPrintWebActivity.class, intent).create().get();
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertEquals("0", shadowOf(activity).getResultIntent().getStringExtra("finger_status"));
    }

    @Test
    public void turningOnNeedsTheFingerprintServerWhichIsUnreachable() {
        fingerprintHardware(true);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), FingerPrintWebActivity.class);
        ActivityController<FingerPrintWebActivity> controller = Robolectric.buildActivity(FingerPrintWebActivity.class, intent).setup();
        FingerPrintWebActivity activity = controller.get();
        // The screen must stay open, and the latest toast must be the app_auth_key_prepare_failed
        // text.
        assertFalse(activity.isFinishing());
        assertEquals(LanguageUtil.getText(activity, "app_auth_key_prepare_failed"), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void usingAFingerprintWithNoKeyPreparedReportsNoMatch() {
        fingerprintHardware(true);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), FingerPrintWebActivity.class);
        // useStatus "1" asks to use a print; with no key prepared, the screen finishes with
        // finger_use "0".
        intent.putExtra("useStatus", "1");
        intent.putExtra("isGoToLogin", "1");
        FingerPrintWebActivity activity = Robolectric.buildActivity(FingerPrintWebActivity.class, intent).setup().get();
        assertTrue(activity.isFinishing());
        assertEquals("0", shadowOf(activity).getResultIntent().getStringExtra("finger_use"));
    }

    @Test
    public void theScreenOpensBeforeTheApplicationConfigIsLoaded() {
        fingerprintHardware(true);
        Config config = WeaverApplication.config;
        // The global config is nulled for the build and restored in finally, so a failed assertion
        // cannot leave later tests without it.
        WeaverApplication.config = null;
        try {
            Intent intent = new Intent(RuntimeEnvironment.getApplication(), FingerPrintWebActivity.class);
            FingerPrintWebActivity activity = Robolectric.buildActivity(FingerPrintWebActivity.class, intent).setup().get();
            assertFalse(activity.isFinishing());
        } finally {
            WeaverApplication.config = config;
        }
    }
}
