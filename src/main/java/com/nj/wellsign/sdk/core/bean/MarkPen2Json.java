/*
 * Mutable bean saved locally for one highlighter stroke: its points in PDF coordinates, pen width
 * both in PDF units and on screen, its colour as an int, and its alpha.
 */
package com.nj.wellsign.sdk.core.bean;

import android.graphics.PointF;
import java.util.List;

/**
 * 荧光笔笔迹在本地保存的内容
 */
public class MarkPen2Json {
    /** 笔迹点(pdf坐标) */
    private List<PointF> docPoints;
    /** pdf坐标下的笔宽 */
    private float docPenThickness;
    /** 屏幕上的笔宽 */
    private float penThickness;
    /**
     * Colour as an int, whereas SignMarkPenToServer carries colour as a string.
     */
    private int penColor;
    /** 透明度 */
    private float penAlpha;

    public List<PointF> getDocPoints() {
        return docPoints;
    }

    public void setDocPoints(List<PointF> docPoints) {
        // Stores the caller's list by reference.
        this.docPoints = docPoints;
    }

    public float getDocPenThickness() {
        return docPenThickness;
    }

    public void setDocPenThickness(float docPenThickness) {
        this.docPenThickness = docPenThickness;
    }

    public float getPenThickness() {
        return penThickness;
    }

    public void setPenThickness(float penThickness) {
        this.penThickness = penThickness;
    }

    public int getPenColor() {
        return penColor;
    }

    public void setPenColor(int penColor) {
        this.penColor = penColor;
    }

    public float getPenAlpha() {
        return penAlpha;
    }

    public void setPenAlpha(float penAlpha) {
        this.penAlpha = penAlpha;
    }
}
