/*
 * Server form of a text annotation. Its converting constructor copies the text, size, rotation and
 * alignment from Text2Json and turns the int colour into a hex string. It flattens each PointF
 * corner into a two-float list and shares the line-text and line-area lists by reference.
 */
package com.nj.wellsign.sdk.core.bean;

import android.graphics.PointF;

import com.nj.wellsign.sdk.core.Util.DisplayUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 提交到服务器的文字批注：文字、颜色、字号、角度、对齐，各行文字与其位置
 */
public class Text2Server {
    private String textString;
    private String color;
    private float fontSize;
    private float degree;
    private int alignment;
    private List<List<Float>> pointArr;
    private List<String> textArr;
    private List<List<Float>> rectArr;

    /**
     * Leaves every list null, unlike the converting constructor, which always creates pointArr.
     */
    public Text2Server() {
    }

    public Text2Server(Text2Json dto) {
        this.textString = dto.getTextString();
        this.color = DisplayUtils.colorIntToHex(dto.getTextColor());
        this.fontSize = dto.getTextSize();
        this.degree = dto.getDegree();
        this.alignment = dto.getAlignment();
        // pointArr is always a fresh list, empty when the source has no points, so it is never
        // null after this constructor.
        this.pointArr = new ArrayList<>();
        if (dto.getPointList() != null) {
            for (PointF pf : dto.getPointList()) {
                // Example: a corner at (12.5, 300) becomes the list [12.5, 300.0].
                List<Float> point = new ArrayList<>(2);
                point.add(pf.x);
                point.add(pf.y);
                this.pointArr.add(point);
            }
        }
        // Neither list is copied: each may be null and stays shared with dto.
        this.textArr = dto.getTextArray();
        this.rectArr = dto.getRectArray();
    }

    public String getTextString() {
        return textString;
    }

    public void setTextString(String textString) {
        this.textString = textString;
    }

    public String getColor() {
        return color;
    }

    public void setColor(String color) {
        this.color = color;
    }

    public float getFontSize() {
        return fontSize;
    }

    public void setFontSize(float fontSize) {
        this.fontSize = fontSize;
    }

    public float getDegree() {
        return degree;
    }

    public void setDegree(float degree) {
        this.degree = degree;
    }

    public int getAlignment() {
        return alignment;
    }

    public void setAlignment(int alignment) {
        this.alignment = alignment;
    }

    public List<List<Float>> getPointArr() {
        return pointArr;
    }

    public void setPointArr(List<List<Float>> pointArr) {
        this.pointArr = pointArr;
    }

    public List<String> getTextArr() {
        return textArr;
    }

    public void setTextArr(List<String> textArr) {
        this.textArr = textArr;
    }

    public List<List<Float>> getRectArr() {
        return rectArr;
    }

    public void setRectArr(List<List<Float>> rectArr) {
        this.rectArr = rectArr;
    }
}
