package com.nj.wellsign.young.verticalScreen.hq.doc.viewer;

import android.graphics.Matrix;
import android.graphics.PointF;

import com.foxit.gsdk.PDFException;
import com.foxit.gsdk.pdf.PDFPage;
import com.foxit.gsdk.utils.SizeF;

/**
 * Reads the size of one page: its size in PDF points, its size on screen (the width of the
 * viewer, or of the given parse size for reflow, with the page's aspect) and the matrix from page
 * to screen.
 */
class DV_PageSizeTask extends DV_Task {
    protected int mPageIndex;
    protected int mPageLayout;
    protected int mParseWidth;
    protected int mParseHeight;

    // output
    protected PointF mPdfPageSize;
    protected PointF mDispPageSize;
    protected Matrix mPageMatrix;

    protected DV_PageSizeTask(DV_DocOpt docOpt, DV_Document doc, int pageIndex, int pageLayout,
                              int parseWidth, int parseHeight, ICallBack callBack) {
        super(docOpt, doc, callBack);
        mPageIndex = pageIndex;
        mPageLayout = pageLayout;
        mParseWidth = parseWidth;
        mParseHeight = parseHeight;
    }

    @Override
    protected void execute() {
        if (mStatus != STATUS_REDAY) {
            return;
        }
        mStatus = STATUS_RUNNING;
        try {
            PDFPage page = mDocOpt.mDoc.getPage(mPageIndex);
            SizeF size = page.getSize();
            mPdfPageSize = new PointF(size.getWidth(), size.getHeight());
            float width = mParseWidth > 0 ? mParseWidth : mDocOpt.getDocViewer().getWidth();
            if (width <= 0) {
                width = size.getWidth();
            }
            float scale = width / size.getWidth();
            mDispPageSize = new PointF(width, size.getHeight() * scale);
            mPageMatrix = page.getDisplayMatrix(0, 0, (int) mDispPageSize.x, (int) mDispPageSize.y, 0);
            mErr = 0;
            mStatus = STATUS_FINISHED;
        } catch (PDFException e) {
            mErr = e.getLastError();
            mStatus = STATUS_ERROR;
        }
    }

    @Override
    public String toString() {
        return "DV_PageSizeTask";
    }
}
