/*
 * Server form of a cross-page seal. To the identity and image inherited from Seal2Server it adds
 * the seal's physical size, a vertical scale, and lists of slice images and slice areas.
 */
package com.nj.wellsign.sdk.core.bean;

import java.util.List;

/**
 * 提交到服务器的骑缝章：各页切片图片与区域
 */
public class RidingSealToServer extends Seal2Server {
    /** 印章的物理宽高 */
    private int width;
    private int height;
    /** 纵向缩放比例 */
    private float yscale;
    /**
     * Slice images as strings; nothing here ties their count to crossRects.
     */
    private List<String> crossImgs;
    /**
     * Each inner list holds the numbers of one area, so the outer list has one entry per area.
     */
    private List<List<Float>> crossRects;

    public int getWidth() {
        return width;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public int getHeight() {
        return height;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public float getYscale() {
        return yscale;
    }

    public void setYscale(float yscale) {
        this.yscale = yscale;
    }

    public List<String> getCrossImgs() {
        return crossImgs;
    }

    public void setCrossImgs(List<String> crossImgs) {
        this.crossImgs = crossImgs;
    }

    public List<List<Float>> getCrossRects() {
        return crossRects;
    }

    public void setCrossRects(List<List<Float>> crossRects) {
        this.crossRects = crossRects;
    }
}
