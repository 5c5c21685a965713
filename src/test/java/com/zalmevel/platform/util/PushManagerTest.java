/*
 * Exercises the PushManager singleton against Robolectric's shadow NotificationManager and
 * activity lifecycle. The first test posts two messages and expects them to share one notification
 * that shows the newer text; cleanPush then removes it. The second test registers an activity and
 * follows isRunningInFront through start, resume, pause and stop.
 */
package com.zalmevel.platform.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class PushManagerTest {

    @Test
    public void postsAMessageNotificationThatCleanPushRemoves() {
        Context context = RuntimeEnvironment.getApplication();
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        PushManager.getInstance().pushMessage(context, "Ann: hello", null);
        PushManager.getInstance().pushMessage(context, "Ann: are you there?", null);

        // Two posts leave one notification, so the second replaces the first rather than stacking,
        // and its extras hold the later text.
        assertEquals(1, shadowOf(manager).size());
        Notification notification = shadowOf(manager).getAllNotifications().get(0);
        assertEquals("Ann: are you there?", notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());

        PushManager.getInstance().cleanPush(context);
        assertEquals(0, shadowOf(manager).size());
    }

    @Test
    public void followsWhetherAScreenIsInFront() {
        ActivityController<Activity> controller = Robolectric.buildActivity(Activity.class).create();
        // Registering after create but before start and resume lets the flag follow those later
        // callbacks.
        PushManager.getInstance().register(controller.get());
        controller.start().resume();
        assertTrue(PushManager.getInstance().isRunningInFront);
        // After pause and stop no registered screen is in front, so the flag is back to false.
        controller.pause().stop();
        assertFalse(PushManager.getInstance().isRunningInFront);
    }
}
