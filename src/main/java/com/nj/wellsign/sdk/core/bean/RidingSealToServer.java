package com.nj.wellsign.sdk.core.bean;

import java.util.List;

/**
 * 提交到服务器的骑缝章：各页切片图片与区域
 */
public class RidingSealToServer {
    private List<String> crossImgs;
    private List<List<Float>> crossRects;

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
