/*
 * Walks through the floating entry that SuspensionManager puts on a screen for a shrunk web page.
 * setData stores the page, onResume and showSuspension put the entry up, and onPause takes it
 * down. A click on the entry starts WebViewActivity with the page's url and an isfromSus flag.
 * Because the manager is a singleton, tearDown removes the entry after each test.
 */
package com.zalmevel.platform.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SuspensionManagerTest {

    @After
    public void tearDown() {
        // This runs even when a test fails midway, so a shown entry does not reach the next test
        // through the shared instance.
        SuspensionManager.getInstance().remobeSuspension();
    }

    @Test
    public void theFloatingEntryReopensTheShrunkPageAndGoesAwayWhenRemoved() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        SuspensionManager manager = SuspensionManager.getInstance();
        manager.setData("https://example.invalid/app", "#000000", "https://example.invalid", "Approvals", null, "7", "c1");
        // onResume comes before showSuspension, the same order used again after onPause below.
        manager.onResume();
        manager.showSuspension(activity.getApplication(), activity);
        assertTrue(manager.isShowing());

        // The page's own screen hides the entry while it is open.
        manager.onPause();
        assertFalse(manager.isShowing());
        manager.onResume();
        manager.showSuspension(activity.getApplication(), activity);

        // The entry is taken to be the last child of the activity's content view, and it is
        // clicked there.
        android.view.ViewGroup content = activity.findViewById(android.R.id.content);
        content.getChildAt(content.getChildCount() - 1).performClick();
        Intent opened = shadowOf(activity).getNextStartedActivity();
        assertEquals("com.zalmevel.platform.WebViewActivity", opened.getComponent().getClassName());
        assertEquals("https://example.invalid/app", opened.getStringExtra("url"));
        assertTrue(opened.getBooleanExtra("isfromSus", false));

        manager.remobeSuspension();
        assertFalse(manager.isShowing());
    }
}
