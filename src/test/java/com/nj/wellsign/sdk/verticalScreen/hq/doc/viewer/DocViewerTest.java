/*
 * Opens a small two-page PDF in a Display under Robolectric and checks the document viewer built
 * on it. It checks page views fitted to the viewer's width and conversion between document and
 * page-view points. It also checks that pen input on the overlay becomes strokes stored in
 * document points on the matching page. A helper repeats the opening steps and wires the overlay
 * to the viewer's page container and the undo manager before any touches are sent. The last test
 * checks that a jump past the last page leaves the current page unchanged.
 */
package com.nj.wellsign.sdk.verticalScreen.hq.doc.viewer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.app.Activity;
import android.graphics.PointF;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.FrameLayout;

import com.nj.wellsign.sdk.quill.FountainPenStroke;
import com.nj.wellsign.sdk.quill.MarkPenStroke;
import com.nj.wellsign.sdk.quill.book.session.undo.UndoManager;

import com.nj.wellsign.sdk.verticalScreen.hq.display.Display;
import com.nj.wellsign.young.verticalScreen.hq.doc.DM_FileDescriptor;
import com.nj.wellsign.sdk.verticalScreen.hq.manager.App;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class DocViewerTest {

    @Test
    public void anOpenedDocumentIsLaidOutFittedToTheWidthAndMapsPointsBothWays() throws Exception {
        File pdf = File.createTempFile("two", ".pdf");
        try (FileOutputStream out = new FileOutputStream(pdf)) {
            // Two pages of 300 by 400 points, so the document reports a page count of 2.
            out.write(("%PDF-1.4\n1 0 obj << /Type /Page /MediaBox [0 0 300 400] >> endobj\n"
                    + "2 0 obj << /Type /Page /MediaBox [0 0 300 400] >> endobj\n%%EOF").getBytes("US-ASCII"));
        }
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        App.instance().setApplicationContext(activity);
        FrameLayout root = new FrameLayout(activity);
        activity.setContentView(root);
        // As WSPDFView opens a file: the reader of its id shown in its layout, attached to its screen.
        Display display = (Display) App.instance().getRead(root, "doc-1");
        display.onCreate(activity, null);

        DM_FileDescriptor file = new DM_FileDescriptor();
        file.mFileId = "doc-1";
        file.mFilePath = pdf.getPath();
        file.mLayout = 2;
        // openDocument returns 0 on success, and idleMainLooper then runs work posted during the
        // open before the pages are inspected.
        assertEquals(0, display.openDocument(file));
        ShadowLooper.idleMainLooper();

        DV_DocViewer viewer = (DV_DocViewer) display.getDocViewer();
        assertEquals(2, viewer.getDocument().getPageCount());
        DV_PageView first = viewer.getPageView(0);
        assertNotNull(first);
        // the 300x400 page is fitted to the viewer's width, keeping its aspect
        int width = viewer.getWidth();
        assertEquals(width, first.getWidth());
        // A one-pixel tolerance allows for rounding; for a width of 480 the expected height is
        // 640.
        assertEquals(width * 4 / 3, first.getHeight(), 1);

        // document y runs up from the bottom edge, page-view y down from the top
        PointF p = new PointF(150, 300);
        // Worked: x 150 of 300 is half the width; y 300 up from the bottom is 100 down from the
        // top of 400, a quarter of the height.
        viewer.docToPageViewPoint(0, p);
        assertEquals(first.getWidth() / 2f, p.x, 0.01f);
        assertEquals(first.getHeight() / 4f, p.y, 0.01f);
        // Mapping back must restore the original document point.
        viewer.pageViewToDocPoint(0, p);
        assertEquals(150f, p.x, 0.01f);
        assertEquals(300f, p.y, 0.01f);

        // Writing a comment on the first page, as WSPDFView sets it up: the stroke lands on that
        // page of the overlay's book, kept in document points.
        HQ_OverlayView overlay = viewer.getOverlayView();
        overlay.setPageContainer(viewer.mContainer);
        // The overlay and the undo manager are both given the viewer's page container before any
        // stroke is drawn.
        UndoManager.getInstance().attachPageContainer(viewer.mContainer);
        viewer.openCommentMode();
        overlay.setPenType(1);
        long t = SystemClock.uptimeMillis();
        // Touch-down at (20, 40), ten moves of 10 px right and 5 px down up to (120, 90), then a
        // lift at the same spot.
        overlay.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 20, 40, 0));
        for (int i = 1; i <= 10; i++) {
            overlay.dispatchTouchEvent(MotionEvent.obtain(t, t + 10 * i, MotionEvent.ACTION_MOVE, 20 + 10 * i, 40 + 5 * i, 0));
        }
        overlay.dispatchTouchEvent(MotionEvent.obtain(t, t + 120, MotionEvent.ACTION_UP, 120, 90, 0));
        List<FountainPenStroke> strokes = overlay.getBook().getPage(0).strokes;
        assertEquals(1, strokes.size());
        PointF start = strokes.get(0).getDocPoints().get(0);
        // (20, 40) on the page is near its top-left corner: small x, y near the page height
        assertEquals(20f * 300 / first.getWidth(), start.x, 2f);
        assertEquals(400 - 40f * 400 / first.getHeight(), start.y, 2f);
    }

    /** As WSPDFView opens a two-page file under fileId and sets up the overlay for comments. */
    private static DV_DocViewer openTwoPages(String fileId) throws Exception {
        File pdf = File.createTempFile("two", ".pdf");
        try (FileOutputStream out = new FileOutputStream(pdf)) {
            out.write(("%PDF-1.4\n1 0 obj << /Type /Page /MediaBox [0 0 300 400] >> endobj\n"
                    + "2 0 obj << /Type /Page /MediaBox [0 0 300 400] >> endobj\n%%EOF").getBytes("US-ASCII"));
        }
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        App.instance().setApplicationContext(activity);
        FrameLayout root = new FrameLayout(activity);
        activity.setContentView(root);
        Display display = (Display) App.instance().getRead(root, fileId);
        display.onCreate(activity, null);
        DM_FileDescriptor file = new DM_FileDescriptor();
        file.mFileId = fileId;
        file.mFilePath = pdf.getPath();
        file.mLayout = 2;
        assertEquals(0, display.openDocument(file));
        ShadowLooper.idleMainLooper();
        DV_DocViewer viewer = (DV_DocViewer) display.getDocViewer();
        viewer.getOverlayView().setPageContainer(viewer.mContainer);
        // Beyond what the first test does, the overlay is also handed the viewer itself.
        viewer.getOverlayView().setmDocViewer(viewer);
        UndoManager.getInstance().attachPageContainer(viewer.mContainer);
        return viewer;
    }

    @Test
    public void aMarkPenStrokeKeepsInDocumentPointsEveryPointItWasDrawnThrough() throws Exception {
        DV_DocViewer viewer = openTwoPages("marks");
        HQ_OverlayView overlay = viewer.getOverlayView();
        viewer.openCommentMode();
        // Pen type 4 stores its stroke in the page's markPens list, read below.
        overlay.setPenType(4);
        long t = SystemClock.uptimeMillis();
        overlay.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 20, 40, 0));
        for (int i = 1; i <= 10; i++) {
            overlay.dispatchTouchEvent(MotionEvent.obtain(t, t + 10 * i, MotionEvent.ACTION_MOVE, 20 + 10 * i, 40 + 5 * i, 0));
        }
        overlay.dispatchTouchEvent(MotionEvent.obtain(t, t + 120, MotionEvent.ACTION_UP, 120, 90, 0));
        List<MarkPenStroke> markPens = overlay.getBook().getPage(0).markPens;
        assertEquals(1, markPens.size());
        // the points stored with the page are those of the whole stroke, not of the touch-down
        List<PointF> docPoints = markPens.get(0).getDocPoints();
        // Eleven points are the touch-down plus ten moves; the lift repeats the last move's
        // position.
        assertEquals(11, docPoints.size());
        DV_PageView first = viewer.getPageView(0);
        // The last point is the lift position (120, 90): x is 120*300/width, and y is 400 minus
        // 90*400/height.
        assertEquals(120f * 300 / first.getWidth(), docPoints.get(10).x, 2f);
        assertEquals(400 - 90f * 400 / first.getHeight(), docPoints.get(10).y, 2f);
    }

    @Test
    public void aJumpOnePastTheLastPageIsIgnored() throws Exception {
        DV_DocViewer viewer = openTwoPages("jump");
        // Valid indices are 0 and 1, so 2 is one past the end and the current page stays 0.
        viewer.mContainer.gotoPosition(2);
        ShadowLooper.idleMainLooper();
        assertEquals(0, viewer.getCurrentPageIndex());
    }
}
