/*
 * Immutable pairing of a MuPDF Rect on a page with the file path of the appearance image drawn in
 * it.
 */
package com.nj.wellsign.sdk.core.bean;

import com.artifex.mupdf.fitz.Rect;

/**
 * 电子签章的一处外观：页面上的区域与外观图片
 */
public class ElectricSignData {
    private final Rect rect;
    private final String imagePath;

    public ElectricSignData(Rect rect, String imagePath) {
        this.rect = rect;
        this.imagePath = imagePath;
    }

    public Rect getRect() {
        return rect;
    }

    public String getImagePath() {
        return imagePath;
    }
}
