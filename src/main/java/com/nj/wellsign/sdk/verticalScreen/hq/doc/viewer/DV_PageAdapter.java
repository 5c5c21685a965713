package com.nj.wellsign.sdk.verticalScreen.hq.doc.viewer;

import android.content.Context;

/**
 * Gives the container a page view for each page of the document, one page per view (typeset 1
 * for pages scrolled one under another, 3 for pages turned one by one).
 */
public class DV_PageAdapter {
    private final Context mContext;
    private final DV_DocViewer mDocViewer;
    private final DV_DocOpt mDocOpt;
    private final int mTypeset;

    /** A view position and the page it shows. */
    public static class IndexNode {
        public final int mPageIndex;

        IndexNode(int pageIndex) {
            mPageIndex = pageIndex;
        }
    }

    public DV_PageAdapter(Context context, DV_DocViewer docViewer, DV_DocOpt docOpt, int typeset) {
        mContext = context;
        mDocViewer = docViewer;
        mDocOpt = docOpt;
        mTypeset = typeset;
    }

    public int getCount() {
        return mDocViewer.getDocument() == null ? 0 : mDocViewer.getDocument().getPageCount();
    }

    /** The page shown at a view position. */
    public int getCurrentPageIndex(int viewIndex) {
        return viewIndex;
    }

    public IndexNode getIndexNode(int viewIndex) {
        return new IndexNode(getCurrentPageIndex(viewIndex));
    }

    /** A view of the page, reusing recycled when there is one. */
    public DV_PageView getView(int pageIndex, DV_PageView recycled, DV_PageContainer container) {
        DV_PageView view = recycled;
        if (view == null) {
            view = new DV_PageView(mDocViewer, mDocOpt, container, (DV_Document) mDocViewer.getDocument());
        }
        view.setPage((DV_Document) mDocViewer.getDocument(), pageIndex, pageIndex, mTypeset);
        return view;
    }
}
