/*
 * Server form of one highlighter stroke. The one-letter fields keep the meanings the class comment
 * gives; p is a list of float lists, one for each point.
 */
package com.nj.wellsign.sdk.core.bean;

import java.util.List;

/**
 * 提交到服务器的一段马克笔：颜色、粗细、透明度与点（每点为x,y,与下一点的中点x,y）
 */
public class SignMarkPenToServer {
    /**
     * Colour as a string here, whereas MarkPen2Json keeps it as an int.
     */
    private String c;
    private float t;
    private float a;
    private List<List<Float>> p;

    public String getC() {
        return c;
    }

    public void setC(String c) {
        this.c = c;
    }

    public float getT() {
        return t;
    }

    public void setT(float t) {
        this.t = t;
    }

    public float getA() {
        return a;
    }

    public void setA(float a) {
        this.a = a;
    }

    public List<List<Float>> getP() {
        return p;
    }

    public void setP(List<List<Float>> p) {
        // Stores the caller's list by reference.
        this.p = p;
    }
}
