/*
 * Server form of one signature stroke, with one-letter fields as the field comments describe. g is
 * nested one level deeper than s, so each segment holds its own list of point lists.
 */
package com.nj.wellsign.sdk.core.bean;

import java.util.List;

/**
 * 提交到服务器的一段签名笔迹：颜色、笔迹点与分段贝塞尔点
 */
public class SignStrokeToServer {
    /** 颜色 */
    private String c;
    /** 粗细 */
    private float t;
    /** 笔迹点 */
    private List<List<Float>> s;
    /** 贝塞尔分段 */
    private List<List<List<Float>>> g;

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

    public List<List<Float>> getS() {
        return s;
    }

    public void setS(List<List<Float>> s) {
        // Stored by reference; nothing checks that s and g describe the same stroke.
        this.s = s;
    }

    public List<List<List<Float>>> getG() {
        return g;
    }

    public void setG(List<List<List<Float>>> g) {
        this.g = g;
    }
}
