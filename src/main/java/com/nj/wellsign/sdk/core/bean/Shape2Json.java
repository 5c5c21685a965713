package com.nj.wellsign.sdk.core.bean;

import android.graphics.PointF;
import java.util.List;

/**
 * 图形批注在本地保存的内容
 */
public class Shape2Json {
    /** 角点(pdf坐标) */
    private List<PointF> pointList;
    /** y坐标是否已换算为pdf坐标 */
    private boolean changeY;

    public List<PointF> getPointList() {
        return pointList;
    }

    public void setPointList(List<PointF> pointList) {
        this.pointList = pointList;
    }

    public boolean isChangeY() {
        return changeY;
    }

    public void setChangeY(boolean changeY) {
        this.changeY = changeY;
    }
}
