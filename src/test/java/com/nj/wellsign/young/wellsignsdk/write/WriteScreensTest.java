package com.nj.wellsign.young.wellsignsdk.write;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.nj.wellsign.young.wellsignsdk.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.TimeUnit;

/**
 * The writing screens, opened by their host with the intent it builds ("filepath").
 */
@RunWith(RobolectricTestRunner.class)
public class WriteScreensTest {

    /** A PDF of the given number of A4 pages. */
    static File pdf(String name, int pages) throws Exception {
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
        StringBuilder sb = new StringBuilder("%PDF-1.4\n1 0 obj << /Type /Pages /Count " + pages + " >> endobj\n");
        for (int i = 0; i < pages; i++) {
            sb.append(2 + i).append(" 0 obj << /Type /Page /Parent 1 0 R /MediaBox [0 0 595 842] >> endobj\n");
        }
        sb.append("%%EOF\n");
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(sb.toString().getBytes("ISO-8859-1"));
        }
        return file;
    }

    private static Intent open(Class<?> screen, File file) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), screen);
        intent.putExtra("filepath", file.getPath());
        return intent;
    }

    /** The document opens with one page slot for each page and its name as title. */
    @Test
    public void writeActivityShowsTheDocument() throws Exception {
        WriteActivity activity = Robolectric.buildActivity(WriteActivity.class, open(WriteActivity.class,
                pdf("contract.pdf", 2))).setup().get();
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);

        assertEquals("contract", ((TextView) activity.findViewById(R.id.tv_file_name)).getText().toString());
        assertEquals(2, ((ViewPager) activity.findViewById(R.id.view_pager)).getAdapter().getCount());
    }

    /** The signing copy of a document opens on its first page: "1/2". */
    @Test
    public void fixSignActivityOpensOnTheFirstPage() throws Exception {
        FixSignActivity activity = Robolectric.buildActivity(FixSignActivity.class, open(FixSignActivity.class,
                pdf("form.pdf", 2))).setup().get();
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);

        assertEquals("1/2", ((TextView) activity.findViewById(R.id.tv_page_number)).getText().toString());
        assertEquals(2, ((ViewPager) activity.findViewById(R.id.view_pager)).getAdapter().getCount());
    }

    /** A note opens on its first page: "1/3". */
    @Test
    public void noteActivityOpensOnTheFirstPage() throws Exception {
        NoteActivity activity = Robolectric.buildActivity(NoteActivity.class, open(NoteActivity.class,
                pdf("note.pdf", 3))).setup().get();
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);

        assertEquals("1/3", ((TextView) activity.findViewById(R.id.tv_page_number)).getText().toString());
        assertEquals(3, ((ViewPager) activity.findViewById(R.id.view_pager)).getAdapter().getCount());
    }

    /** Sending reports to the host whether anything was written: here nothing was. */
    @Test
    public void sendingWithoutWritingReportsNoWrite() throws Exception {
        final String[] reported = new String[1];
        com.nj.wellsign.young.wellsignsdk.entrance.WellSign.getInstance(RuntimeEnvironment.getApplication()).callback =
                (code, message) -> reported[0] = code + ":" + message;
        WriteActivity activity = Robolectric.buildActivity(WriteActivity.class, open(WriteActivity.class,
                pdf("letter.pdf", 1))).setup().get();
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);

        activity.findViewById(R.id.tv_send).performClick();
        for (int i = 0; i < 100 && reported[0] == null; i++) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper();
        }
        assertEquals("2:无写入操作", reported[0]);
        com.nj.wellsign.young.wellsignsdk.entrance.WellSign.getInstance(RuntimeEnvironment.getApplication()).close();
    }

    /** Without a file the screen says so and closes. */
    @Test
    public void writeActivityWithoutAFileCloses() {
        WriteActivity activity = Robolectric.buildActivity(WriteActivity.class).create().get();
        assertEquals("文件路径不能为空", ShadowToast.getTextOfLatestToast());
        assertTrue(activity.isFinishing());
    }
}
