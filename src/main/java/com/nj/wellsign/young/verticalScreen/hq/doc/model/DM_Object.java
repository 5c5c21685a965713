/*
 * Small mutable holder that ties an object's index to the DV_PageView it belongs to; either value
 * can be reassigned after construction through its setter.
 */
package com.nj.wellsign.young.verticalScreen.hq.doc.model;

import com.nj.wellsign.young.verticalScreen.hq.doc.viewer.DV_PageView;

public class DM_Object {
    /**
     * 对象index 为在views中的索引
     */
    private int index;
    /**
     * 所在的pageView
     */
    private DV_PageView pageView;

    public DM_Object(int index, DV_PageView pageView) {
        super();
        this.index = index;
        this.pageView = pageView;
    }

    public int getIndex() {
        return index;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public DV_PageView getPageView() {
        return pageView;
    }

    public void setPageView(DV_PageView pageView) {
        this.pageView = pageView;
    }

}
