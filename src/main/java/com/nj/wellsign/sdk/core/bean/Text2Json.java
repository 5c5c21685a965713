/*
 * Mutable bean saved locally for a text annotation. It holds the full text and its split into
 * lines, colour as an int, size, alignment, rotation, the pixel size of the rendered text image,
 * four corner points in PDF coordinates, per-line areas and the image as Base64. changeY tells
 * whether pointList's y values are already converted. Text2Server reads most of these but not the
 * pixel size, the image or changeY.
 */
package com.nj.wellsign.sdk.core.bean;

import android.graphics.PointF;
import java.util.List;

/**
 * 文字批注在本地保存的内容：文字、样式、位置与各行的区域
 */
public class Text2Json {
    /** 文字 */
    private String textString;
    /** 按行拆分的文字 */
    private List<String> textArray;
    /**
     * Colour as an int; Text2Server turns it into a hex string.
     */
    private int textColor;
    /**
     * Font size, copied unchanged into Text2Server.fontSize.
     */
    private float textSize;
    /** 对齐方式 */
    private int alignment;
    /** 旋转角度 */
    private float degree;
    /** 文字图片宽度(像素) */
    private int textWidth;
    /** 文字图片高度(像素) */
    private int textHeight;
    /** 四个角点(pdf坐标) */
    private List<PointF> pointList;
    /** 各行的区域 */
    private List<List<Float>> rectArray;
    /** 文字图片(base64) */
    private String textBitmapString;
    /** y坐标是否已换算为pdf坐标 */
    private boolean changeY;

    public String getTextString() {
        return textString;
    }

    public void setTextString(String textString) {
        this.textString = textString;
    }

    public List<String> getTextArray() {
        return textArray;
    }

    /**
     * This list and rectArray reach Text2Server by reference, so later changes here also show in
     * any Text2Server built from this object.
     */
    public void setTextArray(List<String> textArray) {
        this.textArray = textArray;
    }

    public int getTextColor() {
        return textColor;
    }

    public void setTextColor(int textColor) {
        this.textColor = textColor;
    }

    public float getTextSize() {
        return textSize;
    }

    public void setTextSize(float textSize) {
        this.textSize = textSize;
    }

    public int getAlignment() {
        return alignment;
    }

    public void setAlignment(int alignment) {
        this.alignment = alignment;
    }

    public float getDegree() {
        return degree;
    }

    public void setDegree(float degree) {
        this.degree = degree;
    }

    public int getTextWidth() {
        return textWidth;
    }

    public void setTextWidth(int textWidth) {
        this.textWidth = textWidth;
    }

    public int getTextHeight() {
        return textHeight;
    }

    public void setTextHeight(int textHeight) {
        this.textHeight = textHeight;
    }

    public List<PointF> getPointList() {
        return pointList;
    }

    public void setPointList(List<PointF> pointList) {
        // Text2Server copies these points into new float lists, so changes made here after
        // conversion do not reach it.
        this.pointList = pointList;
    }

    public List<List<Float>> getRectArray() {
        return rectArray;
    }

    public void setRectArray(List<List<Float>> rectArray) {
        this.rectArray = rectArray;
    }

    public String getTextBitmapString() {
        return textBitmapString;
    }

    public void setTextBitmapString(String textBitmapString) {
        this.textBitmapString = textBitmapString;
    }

    public boolean isChangeY() {
        return changeY;
    }

    public void setChangeY(boolean changeY) {
        this.changeY = changeY;
    }
}
