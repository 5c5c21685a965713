package com.nj.wellsign.young.verticalScreen.hq.doc.viewer;

/**
 * One entry of the page adapter: a page of a document.
 */
class IndexNode {
    final DV_Document mDocument;
    final int mPageIndex;

    IndexNode(DV_Document document, int pageIndex) {
        mDocument = document;
        mPageIndex = pageIndex;
    }
}
