/*
 * Robolectric tests of the write, note and fix-sign document screens, plus picture tests of these
 * and related screens at phone and pad sizes. A helper writes a PDF of a chosen number of A4
 * pages, and open builds the "filepath" intent that each document screen reads. Tests check the
 * title, the page counter, the ViewPager's slot count and current item, the host callback on send,
 * and the missing-file case. The picture tests loop over screen qualifiers and draw each screen,
 * popup and dialog through Journey.shot. They then check the texts found in the drawn views.
 */
package com.nj.wellsign.young.wellsignsdk.write;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static weaver.fw.com.Journey.texts;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.nj.wellsign.young.wellsignsdk.R;
import com.nj.wellsign.young.wellsignsdk.Util.Constant;
import com.nj.wellsign.young.wellsignsdk.addsign.AddSignActivity;
import com.nj.wellsign.young.wellsignsdk.addsign.EditImageActivity;
import com.nj.wellsign.young.wellsignsdk.addsign.SealManageActivity;
import com.nj.wellsign.young.wellsignsdk.addsign.SignManageActivity;
import com.nj.wellsign.young.wellsignsdk.template.TemplateManageActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import weaver.fw.com.Journey;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.Arrays;
import java.util.UUID;
import java.util.concurrent.TimeUnit;

/**
 * The writing screens, opened by their host with the intent it builds ("filepath").
 */
@RunWith(RobolectricTestRunner.class)
public class WriteScreensTest {

    /** A PDF of the given number of A4 pages. */
    static File pdf(String name, int pages) throws Exception {
        // The file goes in the app cache. It holds a Pages object with /Count set to the page
        // count, then one Page object per page numbered from 2, each 595x842 points (A4) with
        // Parent 1 0 R. For example, pages = 2 writes objects 1, 2 and 3.
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
        StringBuilder sb = new StringBuilder("%PDF-1.4\n1 0 obj << /Type /Pages /Count " + pages + " >> endobj\n");
        for (int i = 0; i < pages; i++) {
            sb.append(2 + i).append(" 0 obj << /Type /Page /Parent 1 0 R /MediaBox [0 0 595 842] >> endobj\n");
        }
        sb.append("%%EOF\n");
        // ISO-8859-1 turns each character into exactly one byte.
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(sb.toString().getBytes("ISO-8859-1"));
        }
        return file;
    }

    /**
     * Only "filepath" is set; this is the extra the document screens read their file from.
     */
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
        // Runs main-looper work posted up to one second ahead, so the pages are in place before
        // the views are read.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);

        // The title is the file name without ".pdf": contract.pdf shows "contract".
        assertEquals("contract", ((TextView) activity.findViewById(R.id.tv_file_name)).getText().toString());
        assertEquals(2, ((ViewPager) activity.findViewById(R.id.view_pager)).getAdapter().getCount());
    }

    /** The signing copy of a document opens on its first page: "1/2". */
    @Test
    public void fixSignActivityOpensOnTheFirstPage() throws Exception {
        FixSignActivity activity = Robolectric.buildActivity(FixSignActivity.class, open(FixSignActivity.class,
                pdf("form.pdf", 2))).setup().get();
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);

        // The counter reads current/total, counting from 1.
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

    /** A screen reopened at a stored page shows that page's slot: stored index 1 gives "2/3". */
    @Test
    public void screensOpenAtTheStoredPage() throws Exception {
        // Each screen gets the same check, and the stored index is set again on every pass because
        // the close() in the finally block follows each one.
        for (Class<? extends Activity> screen : Arrays.asList(WriteActivity.class, NoteActivity.class, FixSignActivity.class)) {
            // The stored index counts from 0: index 1 is the second page, shown as "2/3" with
            // ViewPager item 1.
            com.nj.wellsign.young.wellsignsdk.entrance.WellSign.getInstance(RuntimeEnvironment.getApplication()).setIndexPage(1);
            try {
                Activity activity = Robolectric.buildActivity(screen, open(screen, pdf("stored.pdf", 3))).setup().get();
                ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);

                assertEquals("2/3", ((TextView) activity.findViewById(R.id.tv_page_number)).getText().toString());
                assertEquals(screen.getSimpleName(), 1, ((ViewPager) activity.findViewById(R.id.view_pager)).getCurrentItem());
            } finally {
                // close() runs even when an assertion fails, so the stored index is not carried
                // into the next pass or test.
                com.nj.wellsign.young.wellsignsdk.entrance.WellSign.getInstance(RuntimeEnvironment.getApplication()).close();
            }
        }
    }

    /** Sending reports to the host whether anything was written: here nothing was. */
    @Test
    public void sendingWithoutWritingReportsNoWrite() throws Exception {
        final String[] reported = new String[1];
        // The callback stores "code:message"; a send with nothing written should give code 2.
        com.nj.wellsign.young.wellsignsdk.entrance.WellSign.getInstance(RuntimeEnvironment.getApplication()).callback =
                (code, message) -> reported[0] = code + ":" + message;
        WriteActivity activity = Robolectric.buildActivity(WriteActivity.class, open(WriteActivity.class,
                pdf("letter.pdf", 1))).setup().get();
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);

        activity.findViewById(R.id.tv_send).performClick();
        // Polls up to 100 times at 20 ms until the callback has run.
        for (int i = 0; i < 100 && reported[0] == null; i++) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper();
        }
        assertEquals("2:无写入操作", reported[0]);
        // close() follows the send so the callback set on the shared instance is not carried into
        // later tests.
        com.nj.wellsign.young.wellsignsdk.entrance.WellSign.getInstance(RuntimeEnvironment.getApplication()).close();
    }

    /** Without a file the screen says so and closes. */
    @Test
    public void writeActivityWithoutAFileCloses() {
        // Only create() runs and there is no "filepath" extra, so onCreate itself must show the
        // toast and finish.
        WriteActivity activity = Robolectric.buildActivity(WriteActivity.class).create().get();
        assertEquals("文件路径不能为空", ShadowToast.getTextOfLatestToast());
        assertTrue(activity.isFinishing());
    }

    /**
     * Phone and pad: the sign and seal managers, the write, note and fix-sign screens with their
     * bars, picture sheet, pen panel and dialog, the template picker and the picture
     * editor show their words; the document fills the screen under the bars.
     */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void screensShowTheirBarsAndWordsOnPhoneAndPad() throws Exception {
        // Two sizes: a 360x640 dp phone and an 800x1280 dp xlarge pad. The tag taken from the
        // qualifier suffix names each picture.
        for (String size : new String[] {"w360dp-h640dp", "w800dp-h1280dp-xlarge"}) {
            RuntimeEnvironment.setQualifiers(size);
            String tag = size.endsWith("xlarge") ? "pad" : "phone";
            Activity seal = Robolectric.buildActivity(SealManageActivity.class).setup().get();
            // The seal manager is put in manage mode so that its cancel, select-all and delete(0)
            // labels are drawn.
            seal.findViewById(R.id.tv_right).performClick();
            assertTrue(texts(shot(seal, "ws-seal-" + tag)).containsAll(Arrays.asList("返回", "印章管理", "取消", "全选", "删除(0)")));
            Activity sign = Robolectric.buildActivity(SignManageActivity.class).setup().get();
            assertTrue(texts(shot(sign, "ws-sign-" + tag)).containsAll(Arrays.asList("签名管理", "管理签名", "新增签名")));
            for (Class<? extends Activity> screen : Arrays.asList(WriteActivity.class, NoteActivity.class, FixSignActivity.class)) {
                Activity a = Robolectric.buildActivity(screen, open(screen, pdf("contract.pdf", 2))).setup().get();
                ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
                String name = "ws-" + screen.getSimpleName() + "-" + tag;
                assertTrue(texts(shot(a, name)).containsAll(Arrays.asList("返回", "contract", "保存", "1/2")));
                // The pager must be taller than three quarters of the window's height, so the bars
                // leave the document most of the screen.
                assertTrue(a.findViewById(R.id.view_pager).getHeight() > a.getWindow().getDecorView().getHeight() * 3 / 4);
                if (a instanceof FixSignActivity) {
                    continue; // the fix-sign screen keeps its tool bar hidden: signing goes to the given areas
                }
                // These tool labels are read straight from the window with no new picture; the
                // fix-sign screen was skipped just above.
                assertTrue(texts(a.getWindow().getDecorView()).containsAll(Arrays.asList("签批", "批注", "文字", "日期", "图片", "更多")));
                if (a instanceof WriteActivity) {
                    // Only WriteActivity is checked for its picture sheet; the sheet is dismissed
                    // so the next popup found is the pen panel.
                    a.findViewById(R.id.ll_pic).performClick();
                    assertTrue(texts(popup(name + "-pic")).containsAll(Arrays.asList("从相册选择", "拍照", "取消")));
                    shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().dismiss();
                }
                // Comment mode is entered first, then the pen colour button opens the pen panel
                // checked below.
                a.findViewById(R.id.ll_comment).performClick();
                a.findViewById(R.id.img_pen_color).performClick();
                assertTrue(texts(shot(a, name + "-comment")).containsAll(Arrays.asList("上一页", "橡皮擦", "画笔", "清空", "下一页", "完成")));
                assertTrue(texts(popup(name + "-pen")).containsAll(Arrays.asList("画笔设置", "黑", "橙", "粗细")));
                // Clear-all asks for confirmation in a dialog, which is then read from the latest
                // dialog.
                a.findViewById(R.id.img_all_clear).performClick();
                assertTrue(texts(dialog(name + "-clear")).containsAll(Arrays.asList("清空批注？", "取消", "确定")));
            }
            File notes = new File(Constant.ROOT_PATH + "/" + RuntimeEnvironment.getApplication().getPackageName() + "/note");
            notes.mkdirs();
            // REPLACE_EXISTING lets the second pass overwrite the template copied on the first
            // pass.
            Files.copy(pdf("meeting.pdf", 1).toPath(), new File(notes, "meeting.pdf").toPath(), StandardCopyOption.REPLACE_EXISTING);
            Intent pick = open(TemplateManageActivity.class, new File(RuntimeEnvironment.getApplication().getCacheDir(), "new.pdf"));
            Activity template = Robolectric.buildActivity(TemplateManageActivity.class, pick).setup().get();
            // Polls up to 100 times at 20 ms until the template grid has an adapter.
            for (int i = 0; i < 100 && ((GridView) template.findViewById(R.id.gv_template)).getAdapter() == null; i++) {
                Thread.sleep(20);
                ShadowLooper.idleMainLooper();
            }
            assertTrue(texts(shot(template, "ws-template-" + tag)).containsAll(Arrays.asList("返回", "选择模板", "确定", "meeting")));
            File photo = new File(RuntimeEnvironment.getApplication().getCacheDir(), "photo.jpg");
            // A blank 300x200 JPEG gives the picture editor something to show.
            try (FileOutputStream out = new FileOutputStream(photo)) {
                android.graphics.Bitmap.createBitmap(300, 200, android.graphics.Bitmap.Config.ARGB_8888)
                        .compress(android.graphics.Bitmap.CompressFormat.JPEG, 90, out);
            }
            Intent edit = new Intent(RuntimeEnvironment.getApplication(), EditImageActivity.class)
                    .putExtra("photopath", photo.getPath()).putExtra("extra_uuid", UUID.randomUUID().toString());
            Activity editor = Robolectric.buildActivity(EditImageActivity.class, edit).setup().get();
            assertTrue(texts(shot(editor, "ws-editimage-" + tag)).containsAll(Arrays.asList("取消", "编辑图片", "插入图片", "左旋转", "裁剪")));
        }
    }

    /**
     * Phone and pad: the sign manager's add tile opens the signature pad, lying (the stored way
     * at first) and, after its rotate button, upright; its tools, words and pen panel show.
     */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void signaturePadShowsItsToolsOnPhoneAndPad() throws Exception {
        // Four qualifier sets: phone in landscape and portrait, then pad in landscape and
        // portrait.
        for (String size : new String[] {"w640dp-h360dp-land", "w360dp-h640dp-port", "w1280dp-h800dp-xlarge-land", "w800dp-h1280dp-xlarge-port"}) {
            RuntimeEnvironment.setQualifiers(size);
            Activity sign = Robolectric.buildActivity(SignManageActivity.class).setup().get();
            ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
            GridView tiles = sign.findViewById(R.id.gv_sign);
            // Tile 0 is the add tile; the intent it starts, with its UUID, is used to build the
            // pad.
            tiles.performItemClick(tiles.getChildAt(0), 0, 0);
            Activity pad = Robolectric.buildActivity(AddSignActivity.class, shadowOf(sign).getNextStartedActivity()).setup().get();
            String name = "ws-addsign-" + size;
            assertTrue(texts(shot(pad, name)).containsAll(Arrays.asList("新增签名", "清除", "橡皮", "粗细", "黑", "红", "蓝", "灰", "请在此处签名", "旋转", "取消", "保存")));
            // The writing area must take more than half of the window's height.
            assertTrue(pad.findViewById(R.id.addsign_handwriteview).getHeight() > pad.getWindow().getDecorView().getHeight() / 2);
            pad.findViewById(R.id.img_addsign_penthickness).performClick();
            assertTrue(texts(popup(name + "-pen")).containsAll(Arrays.asList("画笔粗细", "4")));
            // Rotating changes the stored way the pad opens, so each later pass opens it the other
            // way up.
            pad.findViewById(R.id.iv_rotate).performClick(); // the next opening comes the other way up
        }
    }

    /**
     * Idles one second, pictures the latest popup's content view, and returns it so the caller can
     * read its texts.
     */
    private static View popup(String name) throws Exception {
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        View view = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        Journey.shot(view, name);
        return view;
    }

    /**
     * Idles one second, pictures the latest dialog's window, and returns it so the caller can read
     * its texts.
     */
    private static View dialog(String name) throws Exception {
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        View view = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        Journey.shot(view, name);
        return view;
    }

    /** Draws twice a second apart, so the bars' slide-in animations have ended on the picture. */
    private static View shot(Activity activity, String name) throws Exception {
        for (int i = 0; i < 2; i++) {
            ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
            Journey.shot(activity, name);
        }
        // The whole window is returned so that the caller reads the texts of the bars as well as
        // the content.
        return activity.getWindow().getDecorView();
    }
}
