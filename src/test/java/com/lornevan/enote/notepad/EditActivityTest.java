/*
 * Opens the notepad editor on a book directory under Robolectric. The first test follows it
 * through choosing a page, the delayed audio guide, the recorder's states and saving a recording
 * beside the page. The second repeats the editor and a draft writer activity at three portrait
 * widths, saving screenshots through Journey. At each width, assertFits checks the tool bar and
 * the free-mode key row, and the more menu must open the page browser. Advancing the main looper
 * moves time forward wherever the code posts delayed work.
 */
package com.lornevan.enote.notepad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.lornevan.enote.notepad.logic.model.PageModel;
import com.lornevan.enote.notepad.ui.guide.AudioMsgGuide;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import weaver.fw.com.Journey;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class EditActivityTest {

    @Test
    public void opensTheAskedPageOfTheBookWithItsSavedAnalysisAndShowsTheAudioGuide() throws Exception {
        File book = new File(RuntimeEnvironment.getApplication().getFilesDir(), "notes/work");
        new File(book, ".analysis").mkdirs();
        // Created out of order, with 10 next to 2. A plain string sort would put 10.enote second,
        // so the checks that page 2 is 2.enote, shown as 2/3, need numeric order.
        for (String name : new String[] { "10.enote", "2.enote", "1.enote" }) {
            new File(book, name).createNewFile();
        }
        // Page 2's saved analysis sits in the hidden .analysis folder, under the page number with
        // a .txt suffix.
        FileOutputStream out = new FileOutputStream(new File(book, ".analysis/2.txt"));
        out.write("会议".getBytes("UTF-8"));
        out.close();

        Intent intent = new Intent(RuntimeEnvironment.getApplication(), EditActivity.class)
                .setData(Uri.fromFile(book)).putExtra("page_number", 2);
        EditActivity activity = Robolectric.buildActivity(EditActivity.class, intent).setup().get();
        assertEquals("2/3", ((TextView) activity.findViewById(R.id.page_number)).getText().toString());
        // The book name shown is the directory's own name.
        assertEquals("work", ((TextView) activity.findViewById(R.id.book_name)).getText().toString());
        assertEquals(new File(book, "2.enote").getPath(), PageModel.curentPageInfo().getPagePath());
        assertEquals("会议", PageModel.curentPageInfo().getAnalysisResult());

        // The wizard shows the audio guide two seconds after the editor opens.
        shadowOf(Looper.getMainLooper()).idleFor(2100, TimeUnit.MILLISECONDS);
        Dialog guide = ShadowDialog.getLatestDialog();
        assertTrue(guide instanceof AudioMsgGuide);
        assertTrue(guide.isShowing());
        // Clicking never must store 0 under audio_version_msg in the wizard preferences; the
        // default of -1 makes a missing key fail the check.
        guide.findViewById(R.id.never).performClick();
        assertEquals(0, activity.getSharedPreferences("wizard", 0).getInt("audio_version_msg", -1));

        // The audio button opens the recorder of the page, which has no recording yet.
        activity.findViewById(R.id.audio_status).performClick();
        // Up to 500 rounds of a real 10 ms sleep plus 10 ms of looper time, about five seconds of
        // each, give the recorder time to show its start view; the loop stops early once it is
        // visible.
        for (int i = 0; i < 500 && activity.findViewById(R.id.start_record_view).getVisibility() != View.VISIBLE; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idleFor(10, TimeUnit.MILLISECONDS);
        }
        assertEquals(View.VISIBLE, activity.findViewById(R.id.start_record_view).getVisibility());
        // Start, pause, and then stop-again move the recorder through the in_record, again_record
        // and finish_record views in that order.
        activity.findViewById(R.id.start_record).performClick();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.in_record_view).getVisibility());
        activity.findViewById(R.id.pause_record).performClick();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.again_record_view).getVisibility());

        // Stopping saves the recording beside the page.
        File[] recordings = new File(com.lornevan.enote.notepad.app.PathDef.TEMP_PATH).listFiles();
        // Each temp file whose name starts with record_ gets a short header before stopping, so
        // the save step has content to move; if none exists, nothing is written.
        for (File f : recordings) {
            if (f.getName().startsWith("record_")) {
                FileOutputStream rec = new FileOutputStream(f);
                rec.write(new byte[] { '#', '!', 'A', 'M', 'R', '\n' });
                rec.close();
            }
        }
        activity.findViewById(R.id.stop_again_record).performClick();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.finish_record_view).getVisibility());
        // The saved recording goes to .recorder/2/record.amr inside the book, under the page
        // number.
        assertTrue(new File(book, ".recorder/2/record.amr").isFile());
    }

    /**
     * Portrait at 320, 360 and 411 dp: every control of the editor's tool bar and of the drafts'
     * free-mode key row has room for its word, and the page browser opens from the more menu.
     */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void toolRowsFitPhoneWidthsAndTheMoreMenuOpensThePageBrowser() throws Exception {
        File book = new File(RuntimeEnvironment.getApplication().getFilesDir(), "notes/plan");
        book.mkdirs();
        // A single empty page in the book is enough to open the editor.
        new File(book, "1.enote").createNewFile();
        for (int dp : new int[] {320, 360, 411}) {
            // The qualifiers switch the screen to this width, 640 dp high and portrait, before a
            // new activity is built, so each round lays out at that width.
            RuntimeEnvironment.setQualifiers("w" + dp + "dp-h640dp-port");
            Intent intent = new Intent(RuntimeEnvironment.getApplication(), EditActivity.class).setData(Uri.fromFile(book));
            EditActivity activity = Robolectric.buildActivity(EditActivity.class, intent).setup().visible().get();
            shadowOf(Looper.getMainLooper()).idle();
            Journey.shot(activity, "enote-toolbar-" + dp);
            assertFits(activity.findViewById(R.id.page_action_bar), R.id.outline_switcher, R.id.bar_default_mode, R.id.bar_text_mode,
                    R.id.bar_undo_write, R.id.bar_redo_write, R.id.bar_insert, R.id.bar_more, R.id.bar_browser_all_page);
            // The more menu is found by its visible text; the entry that opens the page browser is
            // then searched for in the newest popup's content view.
            assertTrue(Journey.clickText(activity.getWindow().getDecorView(), "更多"));
            View menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
            assertTrue(Journey.clickText(menu, "浏览全部页"));
            shadowOf(Looper.getMainLooper()).idle();
            Journey.shot(activity, "enote-browser-" + dp);
            assertTrue(activity.findViewById(R.id.pages_browser_bar).isShown());

            // A draft writer is built in the same round, so its free-mode key row is measured at
            // the same width.
            Activity writer = Robolectric.buildActivity(com.elnovex.enote.draft.ENoteWriterActivity.class).setup().visible().get();
            View page = ((com.elnovex.enote.draft.input.EnoteInputEditor) writer.findViewById(R.id.enote_input_editor)).getEnoteEditor();
            long t = android.os.SystemClock.uptimeMillis();
            // A down and an up at 40,40, 50 ms apart, make a tap on the page; the test expects it
            // to raise a popup holding the input-mode switch.
            page.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t, android.view.MotionEvent.ACTION_DOWN, 40, 40, 0));
            page.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + 50, android.view.MotionEvent.ACTION_UP, 40, 40, 0));
            shadowOf(Looper.getMainLooper()).idle();
            shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
                    .findViewById(R.id.switch_input_mode_btn).performClick(); // the hand window's switch to free mode
            // One second of looper time lets the switch to free mode finish before the key row is
            // measured.
            shadowOf(Looper.getMainLooper()).idleFor(1, TimeUnit.SECONDS);
            Journey.shot(writer, "enote-freekeys-" + dp);
            assertFits(writer.findViewById(R.id.free_mode_control_view), R.id.switch_window_input_mode_btn, R.id.symbol_btn,
                    R.id.keyboard_btn, R.id.comma_btn, R.id.period_btn, R.id.question_mark_btn, R.id.space_btn, R.id.back_btn, R.id.enter_btn);
        }
    }

    /** Each control lies inside the row, is shown and its word fits its width. */
    private static void assertFits(View row, int... ids) {
        // Screen coordinates are compared: the control's left edge must be at or right of the
        // row's, and its right edge at or left of the row's.
        int[] rowAt = new int[2];
        row.getLocationOnScreen(rowAt);
        for (int id : ids) {
            TextView control = (TextView) row.findViewById(id);
            int[] at = new int[2];
            control.getLocationOnScreen(at);
            // The text is measured with the control's own paint and compared with the width left
            // after total padding, which includes compound drawables; for example, a 60 px control
            // with 8 px on each side leaves 44 px for its word.
            float word = control.getPaint().measureText(control.getText().toString());
            int room = control.getWidth() - control.getTotalPaddingLeft() - control.getTotalPaddingRight();
            String name = control.getResources().getResourceEntryName(id);
            assertTrue(name + " shown", control.isShown() && control.isClickable());
            assertTrue(name + " inside the row", at[0] >= rowAt[0] && at[0] + control.getWidth() <= rowAt[0] + row.getWidth());
            assertTrue(name + " word fits: " + word + " in " + room, word <= room);
        }
    }
}
