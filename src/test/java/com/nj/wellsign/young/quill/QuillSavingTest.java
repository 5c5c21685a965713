/*
 * Checks how the handwriting notebook reaches PDF pages and the screen. A page with a line or an
 * image writes one object into a fresh PDF page. A finger lift in pen-only mode reports the page's
 * pan offset to the listener. A book whose file is cut short is left untouched on save, and the
 * artist paints a line's rounded outline into a real bitmap.
 */
package com.nj.wellsign.young.quill;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PointF;
import android.view.MotionEvent;
import android.widget.FrameLayout;

import com.foxit.gsdk.pdf.PDFDocument;
import com.foxit.gsdk.pdf.PDFPage;
import com.nj.wellsign.young.quill.artist.Artist;
import com.nj.wellsign.young.quill.jtar.data.Book;
import com.nj.wellsign.young.quill.jtar.data.Storage;
import com.nj.wellsign.young.quill.jtar.data.TagManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.lang.reflect.Proxy;
import java.nio.file.Files;
import java.util.Arrays;

/**
 * What the notebook writes into the PDF.
 */
@RunWith(RobolectricTestRunner.class)
public class QuillSavingTest {

    /** Lines on a page without a signature image are written into the PDF page. */
    @Test
    public void linesAreWrittenIntoThePdf() throws Exception {
        Page page = new Page(new TagManager());
        page.addLine(new GraphicsLine(0, 0, 1, 1, 2, 2, 3, 3, 4, 4, 5, 5, 6, 6, 7, 7, 8, 8, 9, 9, 10, 10, 11, 11,
                1f, Color.BLACK, 1f));
        PDFPage pdfPage = PDFDocument.create().createPage(0);

        page.renderPage(pdfPage, null, 0);

        // The single line becomes exactly one page object.
        assertEquals(1, pdfPage.getPageObjects().countObjects(0));
    }

    /** A signature whose data file is missing still reaches the PDF, as its picture. */
    @Test
    public void signatureWithoutDataIsWrittenAsPicture() throws Exception {
        Page page = new Page(new TagManager());
        GraphicsImage image = new GraphicsImage(page.getTransform(), 100, 100);
        image.setBitmap(Bitmap.createBitmap(40, 20, Bitmap.Config.ARGB_8888), false);
        // The sign data path names a file never written in the app's files directory, so only the
        // bitmap is left to be written.
        image.signDataPath = new File(RuntimeEnvironment.getApplication().getFilesDir(), "none.sign").getPath();
        page.addImage(image);
        PDFPage pdfPage = PDFDocument.create().createPage(0);

        page.renderPage(pdfPage, null, 0);

        // That one object is the 40 by 20 picture.
        assertEquals(1, pdfPage.getPageObjects().countObjects(0));
    }

    /** A finger lifted in pen-only mode has the page rendered again where it is panned. */
    @Test
    public void aFingerLiftedInPenOnlyModeRendersThePageWhereItIsPanned() {
        HandWriterView view = new HandWriterView(RuntimeEnvironment.getApplication());
        new FrameLayout(RuntimeEnvironment.getApplication()).addView(view);
        view.layout(0, 0, 400, 600);
        view.setPage(new Page(new TagManager()));
        view.setInitBackground(Bitmap.createBitmap(400, 560, Bitmap.Config.ARGB_8888), RuntimeEnvironment.getApplication());
        // The view is laid out at 400 by 600 with a 400 by 560 background, and the page
        // transform's first two values pan it by (-100, -150).
        view.getPage().setTransform(-100, -150, 800);
        // Pen-only mode is on, and the touches below come from a finger tool.
        view.onlyEPenInput = true;
        view.startInput();
        final int[] at = new int[2];
        // A dynamic proxy stands in for the listener: it records the two int arguments of
        // onParsePDFBitmap and returns false for boolean methods and null for the rest.
        view.setOnInputListener((InputListener) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[]{InputListener.class}, (proxy, method, args) -> {
                    if (method.getName().equals("onParsePDFBitmap")) {
                        at[0] = (Integer) args[0];
                        at[1] = (Integer) args[1];
                    }
                    return method.getReturnType() == boolean.class ? false : null;
                }));
        MotionEvent.PointerProperties finger = new MotionEvent.PointerProperties();
        finger.toolType = MotionEvent.TOOL_TYPE_FINGER;
        MotionEvent.PointerCoords point = new MotionEvent.PointerCoords();
        point.x = 200;
        point.y = 300;
        // A single finger pointer goes down and up at (200, 300) with no move in between.
        for (int action : new int[]{MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) {
            view.onTouchEvent(MotionEvent.obtain(0, 0, action, 1, new MotionEvent.PointerProperties[]{finger},
                    new MotionEvent.PointerCoords[]{point}, 0, 0, 1, 1, 0, 0, 0, 0));
        }

        // The reported position equals the transform's pan of (-100, -150).
        assertEquals(-100, at[0]);
        assertEquals(-150, at[1]);
    }

    /** A kept book that cannot be read (its file cut short) is not written over when it is saved. */
    @Test
    public void anUnreadableBookIsNotSavedOverItsFile() throws Exception {
        Storage storage = new Storage(RuntimeEnvironment.getApplication());
        Book book = new Book(storage, "note");
        book.getCurrentPage().addLine(new GraphicsLine(0, 0, 1, 1, 2, 2, 3, 3, 4, 4, 5, 5, 6, 6, 7, 7, 8, 8, 9, 9,
                10, 10, 11, 11, 1f, Color.BLACK, 1f));
        book.save();
        File file = new File(storage.getBookDirectory(book.getUUID()), "book.quill");
        // The saved book file is read, its last 4 bytes are dropped, and the shorter copy is
        // written back.
        byte[] kept = Files.readAllBytes(file.toPath());
        byte[] cut = Arrays.copyOf(kept, kept.length - 4);
        Files.write(file.toPath(), cut);

        // Reopening the book by its UUID meets the cut file; saving that book must leave the file
        // as it was.
        new Book(storage, book.getUUID()).save();

        assertArrayEquals(cut, Files.readAllBytes(file.toPath()));
    }

    /** The artist fills a line's outline as the screen shows it: round at its end, not through the control points. */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void theArtistFollowsTheLineOutline() {
        // NATIVE graphics mode makes Robolectric paint real pixels, which the alpha checks need;
        // the segment runs from (10, 20) to (50, 20).
        GraphicsLine line = GraphicsLine.segment(new PointF(10, 20), new PointF(50, 20), 10, 10, Color.BLACK, null);
        Bitmap bitmap = Bitmap.createBitmap(80, 40, Bitmap.Config.ARGB_8888);

        line.render(new Artist(new Canvas(bitmap)));

        // Inked at the middle (30) and at 58, beyond the end point, and clear at 61, so the round
        // end stops between 58 and 61.
        assertTrue(Color.alpha(bitmap.getPixel(30, 20)) > 0);
        assertTrue(Color.alpha(bitmap.getPixel(58, 20)) > 0);
        assertEquals(0, Color.alpha(bitmap.getPixel(61, 20)));
    }
}
