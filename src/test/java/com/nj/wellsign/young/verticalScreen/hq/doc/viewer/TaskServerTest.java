/*
 * Robolectric tests of the document viewer's task queue and of its low-memory notices. The first
 * test queues a task that ends with an out-of-memory status and waits for the warning toast. It
 * then queues a second task on the same DV_DocOpt and waits for that task to run. The second test
 * attaches a viewer to an activity, detaches it, re-attaches it, and counts how often its page
 * container hears of low memory.
 */
package com.nj.wellsign.young.verticalScreen.hq.doc.viewer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.ViewGroup;

import com.nj.wellsign.young.verticalScreen.hq.manager.App;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/**
 * The viewer's task scheduler, fed as the page views feed it.
 */
@RunWith(RobolectricTestRunner.class)
public class TaskServerTest {

    /** After a task fails for want of memory (the user is warned), the next task added still runs. */
    @Test
    public void aTaskAddedAfterAnOutOfMemoryFailureRuns() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // This is set before any viewer is built; the event manager used in the second test also
        // comes from this same App instance.
        App.instance().setApplicationContext(activity);
        DV_DocViewer viewer = new DV_DocViewer(activity);
        viewer.mContext = activity;
        DV_DocOpt docOpt = new DV_DocOpt(viewer);
        // This is a one-element array so that the anonymous task below can set the flag and the
        // test can read it.
        final boolean[] ran = {false};
        docOpt.addTask(new DV_Task(docOpt, null, null) {
            @Override
            protected void execute() {
                // Only the status is set and no work is done; the queue's handling of this status
                // is what should raise the warning toast checked below.
                mStatus = STATUS_OOM;
            }
        });
        // Polls up to 100 times, 20 ms apart (about 2 s), and idles the main looper each round so
        // posted work such as the toast can run. The loop stops as soon as any toast exists.
        for (int i = 0; i < 100 && ShadowToast.getLatestToast() == null; i++) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper();
        }
        assertEquals("无可用内存，请保存并退出APP", ShadowToast.getTextOfLatestToast());

        // This task goes to the same DV_DocOpt after the failure, so the check is that the queue
        // still accepts and runs work.
        docOpt.addTask(new DV_Task(docOpt, null, null) {
            @Override
            protected void execute() {
                ran[0] = true;
                mStatus = STATUS_FINISHED;
            }
        });
        for (int i = 0; i < 100 && !ran[0]; i++) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper();
        }
        assertTrue(ran[0]);
    }

    /** A viewer taken off its screen is no longer told of low memory; put back, it is told again. */
    @Test
    public void aViewerOffItsScreenIsNotToldOfLowMemoryUntilPutBack() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        App.instance().setApplicationContext(activity);
        DV_DocViewer viewer = new DV_DocViewer(null, activity);
        final int[] told = {0};
        viewer.mContainer = new DV_PageContainer(activity, viewer) {
            @Override
            protected void onOOMHappended() {
                told[0]++;
            }
        };
        activity.setContentView(viewer);
        ((ViewGroup) viewer.getParent()).removeView(viewer);
        App.instance().getEventManager().onLowMemory();
        assertEquals(0, told[0]);

        // Setting the same viewer as content again re-attaches it, so exactly one notice is
        // expected after the next event.
        activity.setContentView(viewer);
        App.instance().getEventManager().onLowMemory();
        assertEquals(1, told[0]);
    }
}
