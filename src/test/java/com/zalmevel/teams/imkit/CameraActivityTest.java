/*
 * Drives CameraActivity from a host's launch call with request code 7. One test takes a picture,
 * follows the preview intent and returns from it, then reads the camera's result. The other sends
 * a press that is cancelled and checks that nothing follows. touch dispatches a single MotionEvent
 * at (10, 10) and then moves the main looper's clock forward in 100 ms steps for the given time.
 */
package com.zalmevel.teams.imkit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.zalmevel.teams.im.ettalk.EtTalkApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.time.Duration;

/**
 * The kit's camera screen: a picture taken (the dark frame of the camera stand-in) is saved and
 * shown in the quick preview; accepting it returns its path to the caller.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = EtTalkApplication.class)
public class CameraActivityTest {

    @Test
    public void takenPictureIsPreviewedAndReturned() {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        // launch only records the intent on the host's shadow; the camera is built from that
        // intent, so it sees the same extras.
        CameraActivity.launch(host, 7);
        Intent intent = shadowOf(host).getNextStartedActivity();

        CameraActivity camera = Robolectric.buildActivity(CameraActivity.class, intent).setup().get();
        // takePictures is called directly, not through the button. It must save a non-empty file
        // and start QuickPreviewActivity with that file's path in EXTRA_PATH.
        camera.takePictures();
        Intent preview = shadowOf(camera).getNextStartedActivity();
        assertEquals(QuickPreviewActivity.class.getName(), preview.getComponent().getClassName());
        String path = preview.getStringExtra(QuickPreviewActivity.EXTRA_PATH);
        assertTrue(new File(path).length() > 0);

        // Building the preview from the same intent checks that it can open with that path.
        assertNotNull(Robolectric.buildActivity(QuickPreviewActivity.class, preview).setup().get());
        // Returning RESULT_OK from the preview must make the camera finish with the same path
        // under EXTRA_MEDIA_PATH.
        shadowOf(camera).receiveResult(preview, Activity.RESULT_OK, new Intent());
        assertTrue(camera.isFinishing());
        assertEquals(path, shadowOf(camera).getResultIntent().getStringExtra(CameraActivity.EXTRA_MEDIA_PATH));
    }

    /** A press that a parent view takes over (the touch is cancelled) records nothing. */
    @Test
    public void aPressTakenOverByAParentRecordsNothing() throws Exception {
        // Granted so that the outcome of the press does not rest on a missing permission.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        CameraActivity.launch(host, 7);
        CameraActivity camera = Robolectric.buildActivity(CameraActivity.class, shadowOf(host).getNextStartedActivity()).setup().visible().get();
        View button = camera.findViewById(R.id.et_animate_btn);

        // A down, then a cancel two seconds of looper time later: a long hold ended by cancel must
        // show no toast and start no activity.
        touch(button, MotionEvent.ACTION_DOWN, 100);
        touch(button, MotionEvent.ACTION_CANCEL, 2000);
        assertNull(ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(camera).getNextStartedActivity());
    }

    /** Sends the touch, then lets the given milliseconds pass. */
    private static void touch(View view, int action, long thenMillis) throws Exception {
        // Down time and event time are both the current uptime, with meta state 0, so each event
        // stands alone.
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, 10, 10, 0));
        // For 2000 ms this runs 20 steps; each sleeps 5 ms of real time and advances the looper
        // 100 ms, so delayed messages due in that window run. A value from 1 to 100 still runs one
        // step, and 0 runs none.
        for (long passed = 0; passed < thenMillis; passed += 100) {
            Thread.sleep(5);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
    }
}
