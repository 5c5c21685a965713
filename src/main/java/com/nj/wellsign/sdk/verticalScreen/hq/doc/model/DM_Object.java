package com.nj.wellsign.sdk.verticalScreen.hq.doc.model;

import com.nj.wellsign.sdk.verticalScreen.hq.doc.viewer.DV_PageView;

/**
 * Something found on the viewer at a point: the position of its page view among the shown pages,
 * and the page view.
 */
public class DM_Object {
    private final int mIndex;
    private final DV_PageView mPageView;

    public DM_Object(int index, DV_PageView pageView) {
        mIndex = index;
        mPageView = pageView;
    }
}
