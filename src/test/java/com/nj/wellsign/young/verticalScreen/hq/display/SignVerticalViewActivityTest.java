/*
 * Runs the vertical signing screen under Robolectric through a Host subclass that supplies the
 * root layout and turns camera and file-provider setup into no-ops. One test checks that the
 * screen builds the document view and a handwriting overlay that takes touches, and that without a
 * licence the open callback never fires. Another checks that LastCall delivers a value given while
 * its callback for the previous value is still running. The third checks that a destroyed Display
 * is not told of idleness.
 */
package com.nj.wellsign.young.verticalScreen.hq.display;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.nj.wellsign.young.verticalScreen.hq.LastCall;
import com.nj.wellsign.young.verticalScreen.hq.doc.viewer.HQ_OverlayView;
import com.nj.wellsign.young.verticalScreen.hq.manager.App;
import com.nj.wellsign.young.wellsignsdk.R;
import com.nj.wellsign.young.wellsignsdk.entrance.WellSign;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * The vertical signing screen, through a host that gives it its layout as the program's host
 * (WellSignVerticalActivity) does.
 */
@RunWith(RobolectricTestRunner.class)
public class SignVerticalViewActivityTest {

    public static class Host extends SignVerticalViewActivity {
        /**
         * Stays null until the open callback runs, so null shows it never ran.
         */
        Boolean opened;

        @Override
        protected void getCameraFunction() {
        }

        @Override
        protected void releaseCameraFunction() {
        }

        @Override
        protected void initContentView(Bundle savedInstanceState) {
            // The layout is attached at match-parent size, which the overlay's non-zero size check
            // relies on once the activity is visible.
            setHqContentView(R.layout.ws_vertical_pdfview_root, new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
        }

        @Override
        protected void initFileProvider() {
        }

        void open(String path) throws Exception {
            openHQFile(path, 2, (success, errorCode) -> opened = success);
        }
    }

    /**
     * The screen sets up the document view and its handwriting layer, which takes touches; without
     * a licence no document opens.
     */
    @Test
    public void withoutALicenceNoDocumentOpens() throws Exception {
        File pdf = new File(RuntimeEnvironment.getApplication().getCacheDir(), "doc.pdf");
        try (FileOutputStream out = new FileOutputStream(pdf)) {
            out.write("%PDF-1.4\n1 0 obj << /Type /Page /MediaBox [0 0 595 842] >> endobj\n%%EOF\n".getBytes("ISO-8859-1"));
        }
        // visible() attaches the window so views are measured and laid out before the overlay's
        // size is checked.
        Host host = Robolectric.buildActivity(Host.class).setup().visible().get();
        ShadowLooper.idleMainLooper();
        assertNotNull(host.findViewById(R.id.read_docview_ly));
        HQ_OverlayView overlay = (HQ_OverlayView) ((Display) App.instance().getRead()).getMainFrame().getOverlayView();
        assertNotNull(overlay.getBook());
        assertTrue(overlay.getWidth() > 0 && overlay.getHeight() > 0);
        long now = SystemClock.uptimeMillis();
        overlay.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 50, 50, 0));
        // A single touch-down leaves the book with one page.
        assertEquals(1, overlay.getBook().pagesSize());

        host.open(pdf.getPath());
        ShadowLooper.idleMainLooper();
        assertFalse(WellSign.isPermissionGranted());
        // Neither success nor failure reached the callback.
        assertNull(host.opened);
    }

    /** A page chosen while the callback for the page before is still running is delivered too. */
    @Test
    public void aValueCalledDuringTheCallbackIsDeliveredToo() throws Exception {
        // A copy-on-write list lets the test thread read while the callback may be adding.
        final List<Object> delivered = new CopyOnWriteArrayList<>();
        final CountDownLatch called = new CountDownLatch(1);
        final CountDownLatch next = new CountDownLatch(1);
        // The callback records the value and then waits up to 300 ms on next, so the second call
        // arrives while the first is still inside it.
        LastCall lastCall = new LastCall(value -> {
            delivered.add(value);
            called.countDown();
            try {
                next.await(300, TimeUnit.MILLISECONDS);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }, 5);

        lastCall.call(1);
        // Waiting for the first delivery makes sure call(2) lands during the callback, not before
        // it.
        called.await(2, TimeUnit.SECONDS);
        lastCall.call(2);
        next.countDown();
        // Polls for about one second at most for the second delivery.
        for (int i = 0; i < 100 && delivered.size() < 2; i++) {
            Thread.sleep(10);
        }

        assertEquals(Arrays.asList(1, 2), delivered);
    }

    /** A reader whose screen is destroyed is no longer told that the reader went idle. */
    @Test
    public void aReaderWhoseScreenIsDestroyedIsNoLongerToldOfIdleness() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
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
        display.onDestroy(activity);

        // Here the idle notice is sent straight from the event manager rather than through its
        // timer.
        App.instance().getEventManager().onIdleForALongTime();
        assertEquals(0, idleCalls[0]);
    }
}
