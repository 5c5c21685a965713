/*
 * Tests the PDF view and its display under Robolectric. A WSPDFView placed in an activity exposes
 * its document viewer as its first child, yet it refuses to open a file while no licence has been
 * accepted. A Display that has been destroyed gets no idle notice when the shared event manager's
 * interaction timer runs out.
 */
package com.nj.wellsign.sdk.verticalScreen.hq.display;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertNotNull;

import android.app.Activity;
import android.widget.FrameLayout;

import com.nj.wellsign.sdk.core.entrance.WellSign;
import com.nj.wellsign.sdk.verticalScreen.hq.doc.viewer.DV_DocViewer;
import com.nj.wellsign.sdk.verticalScreen.hq.manager.App;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class WSPDFViewTest {

    @Test
    public void theViewShowsTheViewerButTheLockedLibraryOpensNoFile() throws Exception {
        // As WellSignActivity sets it up: the signer, then the view in its screen.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        WellSign.setHqSignerInfo("1001", "alice", "");
        WSPDFView view = new WSPDFView(activity);
        activity.setContentView(view);
        DV_DocViewer viewer = (DV_DocViewer) view.mRead.getDocViewer();
        assertNotNull(viewer.getOverlayView());
        assertEquals(viewer, view.getChildAt(0));

        File pdf = File.createTempFile("doc", ".pdf");
        try (FileOutputStream out = new FileOutputStream(pdf)) {
            // Just enough bytes to form a one-page PDF.
            out.write("%PDF-1.4\n1 0 obj << /Type /Page /MediaBox [0 0 612 792] >> endobj\n%%EOF".getBytes("US-ASCII"));
        }
        // Seeded as success with code 0, so the checks below prove the callback ran and reported
        // failure.
        final int[] answer = new int[]{1, 0};
        view.openOfflineFile(pdf.getPath(), "", 2, (success, code) -> {
            answer[0] = success ? 1 : 0;
            answer[1] = code;
        });
        // No licence key has been accepted, so the file is refused before it is opened.
        assertEquals(0, answer[0]);
        assertEquals(-5, answer[1]);
        // The viewer holds no document after the refusal.
        assertNull(viewer.getDocument());
    }

    @Test
    public void aReaderWhoseScreenIsDestroyedIsNoLongerToldOfIdleness() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // The App singleton is given a context before the Display is created and initialised.
        App.instance().setApplicationContext(activity);
        final int[] idleCalls = new int[1];
        Display display = new Display(new FrameLayout(activity)) {
            @Override
            public void onIdleForALongTime() {
                idleCalls[0]++;
            }
        };
        display.onCreate(activity, null);
        display.init();
        // Destroying right after init is what the zero count below depends on.
        display.onDestroy(activity);

        App.instance().getEventManager().triggerInteractTimer();
        // Advancing the main looper by eleven minutes runs any idle timeout scheduled within that
        // span.
        ShadowLooper.idleMainLooper(11, TimeUnit.MINUTES);
        assertEquals(0, idleCalls[0]);
    }
}
