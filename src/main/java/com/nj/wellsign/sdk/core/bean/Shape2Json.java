/*
 * Mutable bean saved locally for a shape annotation: its corner points in PDF coordinates, shape
 * type, line width and colour as an int. changeY tells whether the y values in pointList are
 * already converted. Shape2Server copies neither the points nor this flag.
 */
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
    /** 图形类型 */
    private int shapeType;
    /** 线宽 */
    private float shapeLineWidth;
    /** 线条颜色 */
    private int shapeColor;

    /**
     * Type code passed unchanged to Shape2Server.type.
     */
    public int getShapeType() {
        return shapeType;
    }

    public void setShapeType(int shapeType) {
        this.shapeType = shapeType;
    }

    public float getShapeLineWidth() {
        return shapeLineWidth;
    }

    public void setShapeLineWidth(float shapeLineWidth) {
        this.shapeLineWidth = shapeLineWidth;
    }

    public int getShapeColor() {
        return shapeColor;
    }

    public void setShapeColor(int shapeColor) {
        this.shapeColor = shapeColor;
    }

    public List<PointF> getPointList() {
        return pointList;
    }

    /**
     * Stores the caller's list by reference.
     */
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
