/*
 * Robolectric tests of the signature pad activity, started with a random "extra_uuid" as the
 * signature manager starts it. A helper sends single synthetic touch events to the handwriting
 * view, and each test draws strokes through it. The tests then check the clear button, the hint
 * overlay and the page's stroke list, or press save and poll until the activity finishes. The save
 * tests check the toast text and how many PNG files the signature folder holds.
 */
package com.nj.wellsign.young.wellsignsdk.addsign;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.nj.wellsign.young.quill.HandWriterView;
import com.nj.wellsign.young.wellsignsdk.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.UUID;

/**
 * The signing pad, opened as SignManageActivity opens it.
 */
@RunWith(RobolectricTestRunner.class)
public class AddSignActivityTest {

    /**
     * Builds one MotionEvent with its down time and event time both set to now and meta state 0,
     * dispatches it, then recycles it. A stroke is therefore sent as separate down, move and up
     * calls.
     */
    private static void touch(View view, int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        MotionEvent event = MotionEvent.obtain(now, now, action, x, y, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
    }

    /** Writing on the pad takes away the hint and allows clearing; the eraser takes the stroke off again. */
    @Test
    public void writingOnThePadAllowsClearing() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), AddSignActivity.class);
        intent.putExtra("extra_uuid", UUID.randomUUID().toString());
        AddSignActivity activity = Robolectric.buildActivity(AddSignActivity.class, intent).setup().visible().get();
        // Runs main-looper work posted up to one second ahead, so delayed layout or setup work has
        // run before the views are read.
        ShadowLooper.idleMainLooper(1, java.util.concurrent.TimeUnit.SECONDS);

        View clear = activity.findViewById(R.id.tv_addsign_clear);
        View hint = activity.findViewById(R.id.ll_zhezhao);
        // These are the starting states: clear is disabled and the hint is visible while the page
        // holds no stroke.
        assertFalse(clear.isEnabled());
        assertEquals(View.VISIBLE, hint.getVisibility());

        HandWriterView pad = activity.findViewById(R.id.addsign_handwriteview);
        // One stroke of four events: down at (100,100), moves to (140,120) and (180,150), then up.
        // The page should hold one stroke with at least two screen points.
        touch(pad, MotionEvent.ACTION_DOWN, 100, 100);
        touch(pad, MotionEvent.ACTION_MOVE, 140, 120);
        touch(pad, MotionEvent.ACTION_MOVE, 180, 150);
        touch(pad, MotionEvent.ACTION_UP, 180, 150);

        assertTrue(clear.isEnabled());
        assertEquals(View.GONE, hint.getVisibility());
        assertEquals(1, pad.getPage().strokes.size());
        assertTrue(pad.getPage().strokes.getFirst().getScreenPoints().size() >= 2);

        // With the eraser chosen, a tap at (140,120), a point of the first stroke, should remove
        // it. That returns clear and the hint to their starting states.
        activity.findViewById(R.id.tv_addsign_eraser).performClick();
        touch(pad, MotionEvent.ACTION_DOWN, 140, 120);
        touch(pad, MotionEvent.ACTION_UP, 140, 120);
        assertEquals(0, pad.getPage().strokes.size());
        assertFalse(clear.isEnabled());
        assertEquals(View.VISIBLE, hint.getVisibility());
    }

    /** Saving an empty pad saves nothing and says so; a written signature is saved as a picture. */
    @Test
    public void savingNeedsWriting() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), AddSignActivity.class);
        intent.putExtra("extra_uuid", UUID.randomUUID().toString());
        AddSignActivity activity = Robolectric.buildActivity(AddSignActivity.class, intent).setup().visible().get();
        ShadowLooper.idleMainLooper(1, java.util.concurrent.TimeUnit.SECONDS);

        // Saving with no stroke shows a toast and leaves the activity open.
        activity.findViewById(R.id.img_addsign_save).performClick();
        assertEquals("您未书写任何内容", org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());

        HandWriterView pad = activity.findViewById(R.id.addsign_handwriteview);
        touch(pad, MotionEvent.ACTION_DOWN, 100, 100);
        touch(pad, MotionEvent.ACTION_MOVE, 160, 140);
        touch(pad, MotionEvent.ACTION_UP, 160, 140);
        // Existing PNGs are counted first so the check counts only the new file; listFiles returns
        // null when the folder does not exist, which counts as 0.
        java.io.File folder = new java.io.File(com.nj.wellsign.young.wellsignsdk.Util.Constant.addSignPath);
        java.io.File[] before = folder.listFiles((dir, name) -> name.endsWith(".png"));
        int saved = before == null ? 0 : before.length;
        activity.findViewById(R.id.img_addsign_save).performClick();
        // The save ends by finishing the activity after posted work, so the test polls up to 100
        // times at 20 ms.
        for (int i = 0; i < 100 && !activity.isFinishing(); i++) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper();
        }
        assertTrue(activity.isFinishing());
        java.io.File[] pngs = folder.listFiles((dir, name) -> name.endsWith(".png"));
        // A written stroke should add exactly one PNG to the folder.
        assertEquals(saved + 1, pngs.length);
    }

    /** A tap leaves a one-point stroke that has no outline: the save ends with a message. */
    @Test
    public void savingATapEndsWithAMessage() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), AddSignActivity.class);
        intent.putExtra("extra_uuid", UUID.randomUUID().toString());
        AddSignActivity activity = Robolectric.buildActivity(AddSignActivity.class, intent).setup().visible().get();
        ShadowLooper.idleMainLooper(1, java.util.concurrent.TimeUnit.SECONDS);

        HandWriterView pad = activity.findViewById(R.id.addsign_handwriteview);
        // Down and up at the same point with no move gives a stroke of a single point.
        touch(pad, MotionEvent.ACTION_DOWN, 120, 120);
        touch(pad, MotionEvent.ACTION_UP, 120, 120);
        activity.findViewById(R.id.img_addsign_save).performClick();
        for (int i = 0; i < 100 && !activity.isFinishing(); i++) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper();
        }
        assertTrue(activity.isFinishing());
        // Unlike the empty pad, this save still finishes the activity, and the latest toast is the
        // failure message.
        assertEquals("签名保存失败", org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
    }
}
