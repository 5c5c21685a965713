package com.nj.wellsign.sdk.verticalScreen.hq.doc.viewer;

import android.graphics.PointF;
import android.util.Log;

import com.artifex.mupdf.fitz.Document;
import com.artifex.mupdf.fitz.Page;
import com.nj.wellsign.young.verticalScreen.hq.doc.DM_FileDescriptor;
import com.nj.wellsign.sdk.verticalScreen.hq.doc.model.DM_Document;

import java.util.ArrayList;
import java.util.List;

/**
 * An open PDF as the viewer shows it: the renderer's document and the sizes of its pages, which
 * are read on request and reported to the registered callbacks.
 */
public class DV_Document extends DM_Document {
    public final String mFileId;
    private Document mDocument;
    private final List<PointF> mPageSizes = new ArrayList<>();
    private final List<DV_PageContainer.PageSizeTaskCallback> mSizeCallbacks = new ArrayList<>();

    DV_Document(DM_FileDescriptor descriptor, Document document) {
        super(descriptor);
        mFileId = descriptor.mFileId;
        mDocument = document;
    }

    Document getRendererDocument() {
        return mDocument;
    }

    @Override
    public int getPageCount() {
        return mDocument == null ? 0 : mDocument.countPages();
    }

    @Override
    public boolean isOpened() {
        return mDocument != null;
    }

    public boolean isDocumentOpened() {
        return isOpened();
    }

    @Override
    public Object getDocumentInfo() {
        return mDocument == null ? null : mDocument.getMetadata();
    }

    public void registerSizeCallback(DV_PageContainer.PageSizeTaskCallback callback) {
        if (!mSizeCallbacks.contains(callback)) {
            mSizeCallbacks.add(callback);
        }
    }

    /** The size of a page in points; read from the document when not known yet. */
    PointF getPageSize(int pageIndex) {
        while (mPageSizes.size() <= pageIndex) {
            mPageSizes.add(null);
        }
        PointF size = mPageSizes.get(pageIndex);
        if (size == null && mDocument != null) {
            Page page = mDocument.loadPage(pageIndex);
            size = new PointF(page.getPdfWidth(), page.getPdfHeight());
            page.destroy();
            mPageSizes.set(pageIndex, size);
        }
        return size;
    }

    /** Reads the size of every page and tells the callbacks of each. */
    public void loadAllPageSizes() {
        for (int i = 0; i < getPageCount(); i++) {
            getPageSize(i);
            for (DV_PageContainer.PageSizeTaskCallback callback : new ArrayList<>(mSizeCallbacks)) {
                callback.onFinished(i);
            }
        }
    }

    /** Forgets the page sizes, to read them again from a changed document. */
    public void clearPageInfos() {
        mPageSizes.clear();
    }

    /** Writes the document into its file. */
    public boolean save() {
        try {
            mDocument.save(mFileDescriptor.mFilePath, "incremental");
            mModified = false;
            return true;
        } catch (RuntimeException e) {
            Log.e("DV_Document", "save failed", e);
            return false;
        }
    }

    public void close() {
        if (mDocument != null) {
            mDocument.destroy();
            mDocument = null;
        }
    }
}
