package com.nj.wellsign.young.verticalScreen.hq.doc;

import android.graphics.PointF;

/**
 * A page as the document viewer shows it.
 */
public interface IDV_PageView {
    /** The page's size in PDF points. */
    PointF getDocPageSize();

    /** A line width in page (doc) units converted to page-view pixels. */
    float docToPageViewThickness(float inc);
}
