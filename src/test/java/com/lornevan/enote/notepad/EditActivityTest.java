package com.lornevan.enote.notepad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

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
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class EditActivityTest {

    @Test
    public void opensTheAskedPageOfTheBookWithItsSavedAnalysisAndShowsTheAudioGuide() throws Exception {
        File book = new File(RuntimeEnvironment.getApplication().getFilesDir(), "notes/work");
        new File(book, ".analysis").mkdirs();
        for (String name : new String[] { "10.enote", "2.enote", "1.enote" }) {
            new File(book, name).createNewFile();
        }
        FileOutputStream out = new FileOutputStream(new File(book, ".analysis/2.txt"));
        out.write("会议".getBytes("UTF-8"));
        out.close();

        Intent intent = new Intent(RuntimeEnvironment.getApplication(), EditActivity.class)
                .setData(Uri.fromFile(book)).putExtra("page_number", 2);
        EditActivity activity = Robolectric.buildActivity(EditActivity.class, intent).setup().get();
        assertEquals("2/3", ((TextView) activity.findViewById(R.id.page_number)).getText().toString());
        assertEquals("work", ((TextView) activity.findViewById(R.id.book_name)).getText().toString());
        assertEquals(new File(book, "2.enote").getPath(), PageModel.curentPageInfo().getPagePath());
        assertEquals("会议", PageModel.curentPageInfo().getAnalysisResult());

        // The wizard shows the audio guide two seconds after the editor opens.
        shadowOf(Looper.getMainLooper()).idleFor(2100, TimeUnit.MILLISECONDS);
        Dialog guide = ShadowDialog.getLatestDialog();
        assertTrue(guide instanceof AudioMsgGuide);
        assertTrue(guide.isShowing());
        guide.findViewById(R.id.never).performClick();
        assertEquals(0, activity.getSharedPreferences("wizard", 0).getInt("audio_version_msg", -1));

        // The audio button opens the recorder of the page, which has no recording yet.
        activity.findViewById(R.id.audio_status).performClick();
        for (int i = 0; i < 500 && activity.findViewById(R.id.start_record_view).getVisibility() != View.VISIBLE; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idleFor(10, TimeUnit.MILLISECONDS);
        }
        assertEquals(View.VISIBLE, activity.findViewById(R.id.start_record_view).getVisibility());
        activity.findViewById(R.id.start_record).performClick();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.in_record_view).getVisibility());
        activity.findViewById(R.id.pause_record).performClick();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.again_record_view).getVisibility());

        // Stopping saves the recording beside the page.
        File[] recordings = new File(com.lornevan.enote.notepad.app.PathDef.TEMP_PATH).listFiles();
        for (File f : recordings) {
            if (f.getName().startsWith("record_")) {
                FileOutputStream rec = new FileOutputStream(f);
                rec.write(new byte[] { '#', '!', 'A', 'M', 'R', '\n' });
                rec.close();
            }
        }
        activity.findViewById(R.id.stop_again_record).performClick();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.finish_record_view).getVisibility());
        assertTrue(new File(book, ".recorder/2/record.amr").isFile());
    }
}
