/*
 * Drives the hand-signature pads through their managers: the offline SignManageActivity leads to
 * AddSignActivity, and the online SDKOSignManageActivity leads to WSAddSignActivity. Each pad test
 * starts from the manager's add tile, takes the intent it starts and builds the pad from it. It
 * then feeds a synthetic stroke through the pad's HandWriterView. The checks read the pad's stroke
 * list and the controls that respond to writing; one test instead checks that the offline
 * manager's selection survives a pause.
 */
package com.nj.wellsign.sdk.core.addsign;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Environment;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;

import com.nj.wellsign.sdk.core.R;
import com.nj.wellsign.sdk.core.Util.AppConfig;
import com.nj.wellsign.sdk.core.Util.ContextHelper;
import com.nj.wellsign.sdk.quill.HandWriterView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.util.concurrent.TimeUnit;

/** The pads ask for landscape (no orientation stored yet), so they run in it. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "land")
public class SignPadScreensTest {

    /** Starts the manager as WSPDFView.insertSign does, taps the add tile and returns the intent it starts. */
    private static Intent addTileIntent(Class<? extends android.app.Activity> manager) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), manager);
        intent.putExtra("extra_file_id", "file-1");
        android.app.Activity activity = Robolectric.buildActivity(manager, intent).setup().get();
        // Position 0 of the sign grid is the add tile.
        GridView grid = activity.findViewById(R.id.gv_sign);
        grid.performItemClick(null, 0, 0);
        return shadowOf(activity).getNextStartedActivity();
    }

    /** Writes one stroke across the pad, once the pad has set up its page after layout. */
    private static void write(HandWriterView pad) {
        // Half a second of main-looper time lets the pad finish setting up its page after layout,
        // before any touches arrive.
        ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
        long t = SystemClock.uptimeMillis();
        // A single gesture starts at (100, 300). Ten moves, 10 ms apart, each go 20 px right and 5
        // px down, reaching (300, 350) at 100 ms. The up at 120 ms ends the gesture there, giving
        // exactly one stroke.
        pad.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 300, 0));
        for (int i = 1; i <= 10; i++) {
            pad.dispatchTouchEvent(MotionEvent.obtain(t, t + 10 * i, MotionEvent.ACTION_MOVE, 100 + 20 * i, 300 + 5 * i, 0));
        }
        pad.dispatchTouchEvent(MotionEvent.obtain(t, t + 120, MotionEvent.ACTION_UP, 300, 350, 0));
    }

    @Test
    public void offlineManagerOpensThePadAndAStrokeHidesTheHint() {
        Intent pad = addTileIntent(SignManageActivity.class);
        assertEquals(AddSignActivity.class.getName(), pad.getComponent().getClassName());

        AddSignActivity activity = Robolectric.buildActivity(AddSignActivity.class, pad).setup().get();
        HandWriterView writer = activity.findViewById(R.id.addsign_handwriteview);
        View hint = activity.findViewById(R.id.ll_zhezhao);
        // The hint overlay is shown before anything is written.
        assertEquals(View.VISIBLE, hint.getVisibility());

        write(writer);

        assertEquals(1, writer.getPage().strokes.size());
        assertEquals(View.GONE, hint.getVisibility());
        // The stroke hides the hint and enables the clear button.
        assertTrue(activity.findViewById(R.id.tv_addsign_clear).isEnabled());
    }

    @Test
    @Config(qualifiers = "port")
    public void offlinePadInPortraitTakesAStroke() {
        // Stored before the pad starts so that it opens in portrait, matching the port qualifier.
        ContextHelper.putBoolean(RuntimeEnvironment.getApplication(), "sign_mode_vertical", true);
        AddSignActivity activity = Robolectric.buildActivity(AddSignActivity.class, addTileIntent(SignManageActivity.class)).setup().get();
        HandWriterView writer = activity.findViewById(R.id.addsign_handwriteview);
        write(writer);
        assertEquals(1, writer.getPage().strokes.size());
    }

    @Test
    @Config(qualifiers = "port")
    public void onlinePadInPortraitTakesAStroke() {
        ContextHelper.putBoolean(RuntimeEnvironment.getApplication(), "sign_mode_vertical", true);
        WSAddSignActivity activity = Robolectric.buildActivity(WSAddSignActivity.class, addTileIntent(SDKOSignManageActivity.class)).setup().get();
        HandWriterView writer = activity.findViewById(R.id.addsign_handwriteview);
        write(writer);
        assertEquals(1, writer.getPage().strokes.size());
    }

    @Test
    public void offlineManagerKeepsItsManageSelectionWhenItComesBack() throws Exception {
        // With no user the manager lists <external storage>/wellsign/addsigndata.
        AppConfig.signUser = null;
        File dir = new File(Environment.getExternalStorageDirectory(), "wellsign/addsigndata");
        dir.mkdirs();
        File sign = new File(dir, "a.png");
        sign.createNewFile();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SignManageActivity.class);
        ActivityController<SignManageActivity> controller = Robolectric.buildActivity(SignManageActivity.class, intent).setup();
        SignManageActivity activity = controller.get();
        // Manage mode first, then position 1, which holds a.png, the only sign after the add tile.
        activity.findViewById(R.id.tv_right).performClick();
        ((GridView) activity.findViewById(R.id.gv_sign)).performItemClick(null, 1, 1);

        // The selection must survive a pause and resume, or the delete below would have nothing to
        // remove.
        controller.pause().resume();
        // Delete, then confirm the dialog; idling the looper runs any work it posted.
        activity.findViewById(R.id.tv_delete).performClick();
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();

        // The file is gone only if the selection survived.
        assertFalse(sign.exists());
    }

    @Test
    public void onlineManagerOpensThePadWhereUndoTakesBackTheStroke() {
        Intent pad = addTileIntent(SDKOSignManageActivity.class);
        // The online manager's add tile opens the online pad.
        assertEquals(WSAddSignActivity.class.getName(), pad.getComponent().getClassName());

        WSAddSignActivity activity = Robolectric.buildActivity(WSAddSignActivity.class, pad).setup().get();
        HandWriterView writer = activity.findViewById(R.id.addsign_handwriteview);
        write(writer);
        assertEquals(1, writer.getPage().strokes.size());

        // Undo takes back the single stroke, leaving none.
        activity.findViewById(R.id.tv_undo).performClick();
        assertEquals(0, writer.getPage().strokes.size());
    }
}
