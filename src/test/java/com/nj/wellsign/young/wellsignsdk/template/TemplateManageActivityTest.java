/*
 * Robolectric tests of the template picker, started with "filepath" naming the note file to fill.
 * Each test writes a one-page PDF named meeting.pdf into ROOT_PATH/<package>/note and builds the
 * picker. It then polls until the grid has an adapter, because the adapter appears only after
 * setup. The tests check the listed name, that confirming without a choice keeps the screen open,
 * and that a choice survives a pause and resume that replaces the adapter.
 */
package com.nj.wellsign.young.wellsignsdk.template;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.Intent;
import android.widget.GridView;

import com.nj.wellsign.young.wellsignsdk.R;
import com.nj.wellsign.young.wellsignsdk.Util.Constant;
import com.nj.wellsign.young.wellsignsdk.adapter.TemplateManageAdapter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The template picker, opened by its host with the note file to fill ("filepath").
 */
@RunWith(RobolectricTestRunner.class)
public class TemplateManageActivityTest {

    /** The templates of the note folder are shown by name. */
    @Test
    public void listsTheNoteTemplates() throws Exception {
        // The note folder sits under ROOT_PATH in a folder named after the app's package; mkdirs
        // does nothing if it already exists.
        File folder = new File(Constant.ROOT_PATH + "/" + RuntimeEnvironment.getApplication().getPackageName() + "/note");
        folder.mkdirs();
        try (FileOutputStream out = new FileOutputStream(new File(folder, "meeting.pdf"))) {
            // A minimal one-page PDF, written as ISO-8859-1 so that each character is one byte.
            out.write("%PDF-1.4\n1 0 obj << /Type /Page /MediaBox [0 0 595 842] >> endobj\n%%EOF\n".getBytes("ISO-8859-1"));
        }
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), TemplateManageActivity.class);
        // The target file sits in the cache and need not exist.
        intent.putExtra("filepath", new File(RuntimeEnvironment.getApplication().getCacheDir(), "new.pdf").getPath());
        TemplateManageActivity activity = Robolectric.buildActivity(TemplateManageActivity.class, intent).setup().get();
        GridView grid = activity.findViewById(R.id.gv_template);
        // Polls up to 100 times at 20 ms (about 2 s), idling the main looper each round, until the
        // grid gets an adapter.
        for (int i = 0; i < 100 && grid.getAdapter() == null; i++) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper();
        }

        assertEquals(1, grid.getAdapter().getCount());
        android.view.View item = grid.getAdapter().getView(0, null, grid);
        // The shown name drops the ".pdf" extension: meeting.pdf is listed as "meeting".
        assertEquals("meeting", ((android.widget.TextView) item.findViewById(R.id.tv_template_name)).getText().toString());
    }

    /**
     * Tapping "确定" before a template is chosen leaves the screen open; a choice made before
     * leaving is still marked on the grid after coming back.
     */
    @Test
    public void theChoiceIsNeededAndKeptOnReturn() throws Exception {
        File folder = new File(Constant.ROOT_PATH + "/" + RuntimeEnvironment.getApplication().getPackageName() + "/note");
        folder.mkdirs();
        try (FileOutputStream out = new FileOutputStream(new File(folder, "meeting.pdf"))) {
            out.write("%PDF-1.4\n1 0 obj << /Type /Page /MediaBox [0 0 595 842] >> endobj\n%%EOF\n".getBytes("ISO-8859-1"));
        }
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), TemplateManageActivity.class);
        intent.putExtra("filepath", new File(RuntimeEnvironment.getApplication().getCacheDir(), "new.pdf").getPath());
        ActivityController<TemplateManageActivity> controller = Robolectric.buildActivity(TemplateManageActivity.class, intent).setup();
        TemplateManageActivity activity = controller.get();
        GridView grid = activity.findViewById(R.id.gv_template);
        waitForAdapter(grid, null);

        // Confirming before any template is chosen must not finish the activity.
        activity.findViewById(R.id.tv_right).performClick();
        assertFalse(activity.isFinishing());

        // The item is tapped through a view built by the adapter, because the grid may not have
        // laid out its children yet.
        grid.performItemClick(grid.getAdapter().getView(0, null, grid), 0, 0);
        // The current adapter is kept so the wait after resume can tell the reloaded adapter from
        // the old one.
        android.widget.ListAdapter before = grid.getAdapter();
        controller.pause().resume();
        waitForAdapter(grid, before);
        // The new adapter still marks position 0, the template chosen before the pause.
        assertEquals(0, ((TemplateManageAdapter) grid.getAdapter()).getSelectPosition());
    }

    /**
     * Polls up to 100 times at 20 ms until the grid has an adapter that is not the old one.
     * Passing null as the old adapter waits for any adapter at all.
     */
    private static void waitForAdapter(GridView grid, Object old) throws InterruptedException {
        for (int i = 0; i < 100 && (grid.getAdapter() == null || grid.getAdapter() == old); i++) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper();
        }
    }
}
