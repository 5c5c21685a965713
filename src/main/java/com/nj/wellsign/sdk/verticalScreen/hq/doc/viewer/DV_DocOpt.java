package com.nj.wellsign.sdk.verticalScreen.hq.doc.viewer;

import android.graphics.Bitmap;
import android.util.Log;

import com.artifex.mupdf.fitz.Document;
import com.artifex.mupdf.fitz.Matrix;
import com.artifex.mupdf.fitz.Page;
import com.artifex.mupdf.fitz.android.AndroidDrawDevice;
import com.nj.wellsign.sdk.core.Util.AppConfig;
import com.nj.wellsign.young.verticalScreen.hq.doc.DM_FileDescriptor;
import com.nj.wellsign.sdk.verticalScreen.hq.doc.manager.DM_DocMgr;

import java.util.ArrayList;
import java.util.List;

/**
 * The viewer's work on its document: opening it with the renderer, and rendering the page images
 * that page views ask for. Renders are queued and done when the task machine is triggered.
 */
public class DV_DocOpt {
    /** Rendered page images are kept below this many pixels. */
    private static final int MAX_PIXELS = 4 * 1024 * 1024;

    private final DV_DocViewer mDocViewer;
    public Document mupdfDocument;
    private final List<DV_PageView> mRenderTasks = new ArrayList<>();

    DV_DocOpt(DV_DocViewer docViewer) {
        mDocViewer = docViewer;
    }

    /**
     * Opens the file of descriptor, with the password in AppConfig when it asks for one. Returns
     * null and puts the reason into error[0] when it can't.
     */
    public DV_Document openDocument(DM_FileDescriptor descriptor, int[] error) {
        Document document;
        try {
            document = Document.openDocument(descriptor.mFilePath);
        } catch (RuntimeException e) {
            Log.e("DV_DocOpt", "open failed: " + descriptor.mFilePath, e);
            error[0] = DM_DocMgr.ERR_FILE;
            return null;
        }
        if (document.needsPassword() && !document.authenticatePassword(AppConfig.filePassword)) {
            document.destroy();
            error[0] = DM_DocMgr.ERR_PASSWORD;
            return null;
        }
        mupdfDocument = document;
        error[0] = 0;
        return new DV_Document(descriptor, document);
    }

    /** Queues a render of the page view's image at its current size. */
    void addRenderTask(DV_PageView view) {
        if (!mRenderTasks.contains(view)) {
            mRenderTasks.add(view);
        }
    }

    void cancelRenderTask(DV_PageView view) {
        mRenderTasks.remove(view);
    }

    public void clearAllTask() {
        mRenderTasks.clear();
    }

    /** Renders the queued page images. */
    public void trigerTaskMachine() {
        List<DV_PageView> tasks = new ArrayList<>(mRenderTasks);
        mRenderTasks.clear();
        for (DV_PageView view : tasks) {
            view.setRenderedImage(render(view));
        }
        if (!tasks.isEmpty()) {
            mDocViewer.invalidateAllPageViews();
        }
    }

    private Bitmap render(DV_PageView view) {
        DV_Document document = view.mDocument;
        if (document == null || document.getRendererDocument() == null
                || view.getWidth() <= 0 || view.getHeight() <= 0) {
            return null;
        }
        float shrink = 1.0F;
        long pixels = (long) view.getWidth() * view.getHeight();
        if (pixels > MAX_PIXELS) {
            shrink = (float) Math.sqrt((double) MAX_PIXELS / pixels);
        }
        int w = Math.max(1, (int) (view.getWidth() * shrink));
        int h = Math.max(1, (int) (view.getHeight() * shrink));
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        Page page = document.getRendererDocument().loadPage(view.getPageIndex());
        float scale = w / page.getPdfWidth();
        page.run(new AndroidDrawDevice(bitmap, 0, 0), new Matrix(scale), null);
        page.destroy();
        return bitmap;
    }
}
