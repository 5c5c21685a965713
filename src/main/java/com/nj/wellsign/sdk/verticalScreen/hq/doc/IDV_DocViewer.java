package com.nj.wellsign.sdk.verticalScreen.hq.doc;

import android.content.Context;
import android.view.ViewGroup;

import com.nj.wellsign.sdk.verticalScreen.hq.display.IDisplay;
import com.nj.wellsign.sdk.verticalScreen.hq.doc.model.DM_Document;
import com.nj.wellsign.sdk.verticalScreen.hq.doc.viewer.DV_DocViewer;

/**
 * The document viewer as the display sees it: the document it shows and where the reader is.
 */
public interface IDV_DocViewer {

    void setDocument(DM_Document document, ReadingStatus status);

    DM_Document getDocument();

    ReadingStatus getReadingStatus();

    /** The view that holds the viewer's pages and overlay. */
    ViewGroup getRootLayout();

    /**
     * Where the reader is: the page (mIndex), its offset (mX, mY) and zoom, the layout (2 scrolls
     * pages vertically, 6 turns them one by one) and the sizes of the current page.
     */
    class ReadingStatus {
        public int mIndex;
        public int mX;
        public int mY;
        public float mScale = 1.0F;
        public float mReflowScale = 1.0F;
        public int mLayout = 2;
        /** 3 when mX and mY are document coordinates still to be converted. */
        public int mFrom;
        public boolean mShowImage = true;
        public float mDocPageWidth;
        public float mDocPageHeight;
        public int mPageWidth;
        public int mPageHeight;

        public ReadingStatus() {
        }

        public ReadingStatus(ReadingStatus other) {
            mIndex = other.mIndex;
            mX = other.mX;
            mY = other.mY;
            mScale = other.mScale;
            mReflowScale = other.mReflowScale;
            mLayout = other.mLayout;
            mFrom = other.mFrom;
            mShowImage = other.mShowImage;
            mDocPageWidth = other.mDocPageWidth;
            mDocPageHeight = other.mDocPageHeight;
            mPageWidth = other.mPageWidth;
            mPageHeight = other.mPageHeight;
        }
    }

    class Factory {
        public static IDV_DocViewer newInstance(IDisplay display, Context context) {
            return new DV_DocViewer(display, context);
        }
    }
}
