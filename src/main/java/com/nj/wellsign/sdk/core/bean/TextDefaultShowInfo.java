/*
 * Immutable holder for a default annotation area, given as four edge values plus an insert mode;
 * every field is final and is set only by the constructor.
 */
package com.nj.wellsign.sdk.core.bean;

/**
 * 插入文字批注时的默认区域（页面的比例）与插入方式
 */
public class TextDefaultShowInfo {
    private final float top;
    private final float left;
    private final float bottom;
    private final float right;
    private final int insertMode;

    public TextDefaultShowInfo(float top, float left, float bottom, float right, int insertMode) {
        this.top = top;
        this.left = left;
        this.bottom = bottom;
        this.right = right;
        this.insertMode = insertMode;
    }
}
