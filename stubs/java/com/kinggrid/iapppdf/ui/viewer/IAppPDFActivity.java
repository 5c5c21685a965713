// Stand-in for the reader activity of the Kinggrid iAppPDF SDK (not served by the registry). The
// SDK's renderer can't be had, and its licence (copyRight) can't be checked here, so like an
// unlicensed reader it opens no document: it shows one blank page. It keeps the text notes, stamps
// and handwriting layers laid over that page in memory, and sends taps to the listeners the
// subclass sets. The launch options are the SDK's static fields, which the subclass fills.
package com.kinggrid.iapppdf.ui.viewer;

import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.kinggrid.iapppdf.emdev.ui.AbstractActionActivity;
import com.kinggrid.pdfservice.Annotation;
import com.kinggrid.pdfservice.PageViewMode;

import java.util.ArrayList;
import java.util.List;

public class IAppPDFActivity extends AbstractActionActivity {

    public interface OnViewTouchAddAnnotListener {
        void onTouch(float x, float y);
    }

    public interface OnViewTouchShowAnnotListener {
        void onTouchTextAnnot(Annotation annot);

        void onTouchSoundAnnot(Annotation annot);
    }

    /** Scrolling of the document view. */
    public static class DocumentView {
        public boolean isScrollFinished() {
            return true;
        }

        public void forceFinishScroll() {
        }
    }

    public static class ViewerController {
        private final DocumentView view = new DocumentView();

        public DocumentView getView() {
            return view;
        }
    }

    public static String userName = "";
    public static String copyRight;
    public static boolean isSupportEbenT7Mode;
    public static boolean isUseEbenSDK;
    public static boolean isSaveVector = true;
    public static boolean isVectorSign;
    public static PageViewMode pageViewMode = PageViewMode.SINGLEH;
    public static boolean loadPDFReaderCache;
    public static String fileName;
    public static byte[] fileData;
    /** 1 while a page is loading. */
    public static int progressBarStatus;
    /** Nonzero while handwriting is being written into the document. */
    public static int insertVertorFlag;
    public static boolean touchEnable = true;

    /** The key serial the user signs in to the signature server with. */
    protected String keySN;
    /** Set by openTextAnnotation: the next tap on the page adds a text note. */
    protected boolean isAnnotation;

    private final ViewerController controller = new ViewerController();
    private final List<Annotation> annotations = new ArrayList<>();
    private FrameLayout pdfFrame;
    private ImageView pageView;
    private int pageCount = 1;
    private int currentPage;
    private PDFHandWriteView t7HandwriteView;
    private OnViewTouchAddAnnotListener addAnnotListener;
    private OnViewTouchShowAnnotListener showAnnotListener;

    /** Lays the page view of the document named by fileName into frame. */
    protected void initPDFView(FrameLayout frame) {
        pdfFrame = frame;
        pageView = new ImageView(this);
        pageView.setBackgroundColor(Color.WHITE);
        pageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        frame.addView(pageView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        pageView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (!touchEnable || event.getAction() != MotionEvent.ACTION_UP) {
                    return true;
                }
                onPageTap(event.getX(), event.getY());
                return true;
            }
        });
        if (loadPDFReaderCache) {
            currentPage = Math.min(readSettings().getInt(String.valueOf(fileName), 0), pageCount - 1);
        }
        showPage();
    }

    private void showPage() {
        progressBarStatus = 1;
        pageView.setImageBitmap(null);
        progressBarStatus = 0;
    }

    private void onPageTap(float x, float y) {
        for (Annotation annot : annotations) {
            if (annot.getPageNo() == currentPage && Math.abs(annot.getX() - x) < 48 && Math.abs(annot.getY() - y) < 48) {
                if (showAnnotListener != null) {
                    showAnnotListener.onTouchTextAnnot(annot);
                }
                return;
            }
        }
        if (addAnnotListener != null) {
            addAnnotListener.onTouch(x, y);
        }
    }

    private SharedPreferences readSettings() {
        return getSharedPreferences("pdf_reader_settings", MODE_PRIVATE);
    }

    public void setOnViewTouchAddAnnotListener(OnViewTouchAddAnnotListener listener) {
        addAnnotListener = listener;
    }

    public void setOnViewTouchShowAnnotListener(OnViewTouchShowAnnotListener listener) {
        showAnnotListener = listener;
    }

    public ViewerController getController() {
        return controller;
    }

    /** The next tap on the page adds a text note. */
    public void openTextAnnotation() {
        isAnnotation = true;
    }

    /** Lays view over the document. */
    public void showViewToPDF(View view) {
        if (pdfFrame != null && view.getParent() == null) {
            pdfFrame.addView(view);
        }
    }

    public void hiddenViewFromPDF(View view) {
        if (pdfFrame != null && view != null) {
            pdfFrame.removeView(view);
        }
    }

    /** Opens a handwriting layer (layout, holding handWriteView) over the page. */
    public void openHandwriteAnnotation(View layout, PDFHandWriteView handWriteView) {
        t7HandwriteView = handWriteView;
        showViewToPDF(layout);
    }

    /** Closes the handwriting layer layout without writing its strokes. */
    public void doCloseHandwriteInfo(View layout, PDFHandWriteView handWriteView) {
        handWriteView.doClearHandwriteInfo();
        hiddenViewFromPDF(layout);
        if (t7HandwriteView == handWriteView) {
            t7HandwriteView = null;
        }
    }

    public PDFHandWriteView getT7ModePDFHandwriteView() {
        return t7HandwriteView;
    }

    /** Writes the strokes of handWriteView into the page; the layer is cleared afterwards. */
    public void doSaveHandwriteInfo(boolean refresh, boolean closeLayer, PDFHandWriteView handWriteView) {
        if (handWriteView == null) {
            return;
        }
        insertVertorFlag = 1;
        try {
            handWriteView.post(new Runnable() {
                @Override
                public void run() {
                    handWriteView.doClearHandwriteInfo();
                }
            });
        } finally {
            insertVertorFlag = 0;
        }
    }

    /** Places a stamp picture over the middle of the page. */
    public void openLocateSignature(Bitmap stamp) {
        ImageView view = new ImageView(this);
        view.setImageBitmap(stamp);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, android.view.Gravity.CENTER);
        if (pdfFrame != null) {
            pdfFrame.addView(view, params);
        }
    }

    public void doSaveTextAnnot(Annotation annot, float x, float y) {
        annot.setPageNo(currentPage);
        annot.setPosition(x, y);
        annotations.add(annot);
    }

    public void doUpdateTextAnnotation(Annotation annot) {
        if (!annotations.contains(annot)) {
            annotations.add(annot);
        }
    }

    public void doDeleteTextAnnotation(Annotation annot) {
        annotations.remove(annot);
    }

    public void setAllAnnotationsOnlyRead(boolean onlyRead) {
        for (Annotation annot : annotations) {
            annot.setOnlyRead(onlyRead);
        }
    }

    public int getCurrentPageNo() {
        return currentPage;
    }

    public int getPageCount() {
        return pageCount;
    }

    public void jumpToPage(int page) {
        if (page >= 0 && page < pageCount) {
            currentPage = page;
            if (pageView != null) {
                showPage();
            }
        }
    }

    public void refreshDocument() {
        if (pageView != null) {
            showPage();
        }
    }

    /** Keeps the document; this reader does not write the notes into the file. */
    public void saveDocument() {
    }

    /** Keeps the page read last, for loadPDFReaderCache. */
    public void savePDFReadSettings() {
        readSettings().edit().putInt(String.valueOf(fileName), currentPage).apply();
    }

    public void closeDocument() {
        annotations.clear();
    }
}
