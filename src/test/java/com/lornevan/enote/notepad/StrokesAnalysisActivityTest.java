/*
 * Runs the strokes analysis screen over a one-page book set up by hand. PageModel is opened on one
 * page, GDef is pointed at the book, and a 40 by 40 bitmap is placed in
 * PageContentImage.page_bitmap. Each test does this before building the activity. The tests check
 * four things: the saved analysis appears once loading ends; an edit reaches the analyzer and is
 * saved with the page; save and pause before the analysis starts change nothing; and holding
 * backspace keeps deleting until the touch is cancelled.
 */
package com.lornevan.enote.notepad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;

import com.lornevan.enote.notepad.app.GDef;
import com.lornevan.enote.notepad.editor.strokes_analysis.PageContentImage;
import com.lornevan.enote.notepad.editor.strokes_analysis.analyzer.NoteAnalyzer;
import com.lornevan.enote.notepad.logic.data.AnalysisResultWriter;
import com.lornevan.enote.notepad.logic.model.PageModel;
import com.lornevan.enote.notepad.logic.model.been.PageInfo;
import com.lornevan.enote.notepad.widget.NoteFreeInputEditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.util.Collections;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class StrokesAnalysisActivityTest {

    @Test
    public void showsThePagesAnalysisAndSavesTheEditedTextWhenSaved() throws Exception {
        File book = new File(RuntimeEnvironment.getApplication().getFilesDir(), "book");
        book.mkdirs();
        PageInfo page = new PageInfo(new File(book, "p1.enote").getPath(), 1);
        page.setAnalysisResult("你好");
        PageModel.open(Collections.singletonList(page), page);
        GDef.init(RuntimeEnvironment.getApplication(), book);
        PageContentImage.page_bitmap = Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888);

        ActivityController<StrokesAnalysisActivity> controller =
                Robolectric.buildActivity(StrokesAnalysisActivity.class).setup();
        StrokesAnalysisActivity activity = controller.get();
        NoteFreeInputEditText text = (NoteFreeInputEditText) activity.findViewById(R.id.analyzed_text);
        // Up to 50 rounds advance the looper 100 ms and sleep 10 ms of real time, so work outside
        // the main looper can finish before the text view turns visible.
        for (int i = 0; i < 50 && text.getVisibility() != View.VISIBLE; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(100, TimeUnit.MILLISECONDS);
            Thread.sleep(10);
        }
        assertEquals(View.VISIBLE, text.getVisibility());
        // Once shown, the view holds the page's saved analysis and the loading view is gone.
        assertEquals("你好", text.getText());
        assertEquals(View.GONE, activity.findViewById(R.id.loading_progress_root).getVisibility());

        // An edit follows into the analysis; saving keeps the edited text with the page.
        text.setText("你好吗");
        // The edit reaches the analyzer at once, before any save.
        assertEquals("你好吗", NoteAnalyzer.getInstance().getAnalysisText());
        activity.findViewById(R.id.save).performClick();
        // The page's analysis and its result file are checked only after both the save click and a
        // pause.
        controller.pause();
        assertEquals("你好吗", page.getAnalysisResult());
        assertTrue(AnalysisResultWriter.getResultFile(page).isFile());
    }

    @Test
    public void aTapOrAPauseBeforeTheAnalysisStartsLeavesThePageAsItWas() {
        File book = new File(RuntimeEnvironment.getApplication().getFilesDir(), "book");
        book.mkdirs();
        PageInfo page = new PageInfo(new File(book, "p2.enote").getPath(), 1);
        page.setAnalysisResult("旧");
        PageModel.open(Collections.singletonList(page), page);
        GDef.init(RuntimeEnvironment.getApplication(), book);
        PageContentImage.page_bitmap = Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888);

        // Not yet drawn, so the entry animation has not ended.
        ActivityController<StrokesAnalysisActivity> controller =
                Robolectric.buildActivity(StrokesAnalysisActivity.class).create().start().resume();
        controller.get().findViewById(R.id.save).performClick();
        controller.pause();
        // The page keeps its old analysis, and no result file is written.
        assertEquals("旧", page.getAnalysisResult());
        assertFalse(AnalysisResultWriter.getResultFile(page).isFile());
    }

    @Test
    public void holdingBackspaceRepeatsEvery100MillisecondsAfterTheFirst300UntilReleased() throws Exception {
        File book = new File(RuntimeEnvironment.getApplication().getFilesDir(), "book");
        book.mkdirs();
        PageInfo page = new PageInfo(new File(book, "p3.enote").getPath(), 1);
        PageModel.open(Collections.singletonList(page), page);
        GDef.init(RuntimeEnvironment.getApplication(), book);
        PageContentImage.page_bitmap = Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888);
        StrokesAnalysisActivity activity = Robolectric.buildActivity(StrokesAnalysisActivity.class).setup().get();
        NoteFreeInputEditText text = (NoteFreeInputEditText) activity.findViewById(R.id.analyzed_text);
        // the page's analysis, shown when it ends, would replace the typed text
        for (int i = 0; i < 50 && text.getVisibility() != View.VISIBLE; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(100, TimeUnit.MILLISECONDS);
            Thread.sleep(10);
        }
        // Six characters are typed only after loading has ended.
        text.setText("一二三四五六");
        View back = activity.findViewById(R.id.back_btn);
        // A down at time 0 is followed by 500 ms of looper time; three of the six characters must
        // be gone by then.
        back.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
        shadowOf(Looper.getMainLooper()).idleFor(500, TimeUnit.MILLISECONDS);
        assertEquals("一二三", text.getText());
        // CANCEL ends the hold: another 500 ms must delete nothing more.
        back.dispatchTouchEvent(MotionEvent.obtain(0, 500, MotionEvent.ACTION_CANCEL, 1, 1, 0));
        shadowOf(Looper.getMainLooper()).idleFor(500, TimeUnit.MILLISECONDS);
        assertEquals("一二三", text.getText());
    }
}
