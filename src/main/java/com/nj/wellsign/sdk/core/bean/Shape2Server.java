/*
 * Server form of a shape. It is built from Shape2Json by copying the type and line width and
 * turning the int colour into a hex string; corner points and changeY are not carried.
 */
package com.nj.wellsign.sdk.core.bean;

import com.nj.wellsign.sdk.core.Util.DisplayUtils;

/**
 * 提交到服务器的图形：类型、线宽与线条颜色
 */
public class Shape2Server {
    private int type;
    private float lineWidth;
    private String lineColor;

    /**
     * Leaves type 0, width 0 and colour null until setters fill them.
     */
    public Shape2Server() {
    }

    public Shape2Server(Shape2Json dto) {
        this.type = dto.getShapeType();
        this.lineWidth = dto.getShapeLineWidth();
        // DisplayUtils.colorIntToHex does the conversion; the int itself is not kept.
        this.lineColor = DisplayUtils.colorIntToHex(dto.getShapeColor());
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public float getLineWidth() {
        return lineWidth;
    }

    public void setLineWidth(float lineWidth) {
        this.lineWidth = lineWidth;
    }

    public String getLineColor() {
        return lineColor;
    }

    public void setLineColor(String lineColor) {
        this.lineColor = lineColor;
    }
}
