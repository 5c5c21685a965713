package com.nj.wellsign.sdk.verticalScreen.hq.doc.viewer;

import android.content.Context;
import android.graphics.PointF;
import android.util.SparseArray;
import android.view.ViewGroup;

/**
 * The document viewer: holds the page views being shown and converts points between a page's
 * document space and its page view.
 */
public class DV_DocViewer extends ViewGroup {
    /** The page views being shown, by page index. */
    protected final SparseArray<DV_PageView> mPageViews = new SparseArray<>();

    public DV_DocViewer(Context context) {
        super(context);
    }

    /** The view of the page, or null while that page is not shown. */
    public DV_PageView getPageView(int pageIndex) {
        return mPageViews.get(pageIndex);
    }

    /** Document point of the page to its page view; false while the page is not shown. */
    public boolean docToPageViewPoint(int pageIndex, PointF point) {
        DV_PageView page = getPageView(pageIndex);
        return page != null && page.docToPageViewPoint(point);
    }

    /** Page-view point of the page to its document space; false while the page is not shown. */
    public boolean pageViewToDocPoint(int pageIndex, PointF point) {
        DV_PageView page = getPageView(pageIndex);
        return page != null && page.pageViewToDocPoint(point);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).layout(0, 0, r - l, b - t);
        }
    }
}
