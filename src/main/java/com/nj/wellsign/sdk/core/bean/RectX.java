/*
 * Mutable position and size of an annotation on a page, in PDF points.
 */
package com.nj.wellsign.sdk.core.bean;

/**
 * 签批对象在页面上的位置：(x, y)与宽高，单位为pdf点
 */
public class RectX {
    private float x;
    private float y;
    private float width;
    private float height;

    /**
     * All four values start at 0 until the setters fill them.
     */
    public RectX() {
    }

    /**
     * Values are stored as given; nothing keeps width or height positive.
     */
    public RectX(float x, float y, float width, float height) {
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
    }

    public float getX() {
        return x;
    }

    public void setX(float x) {
        this.x = x;
    }

    public float getY() {
        return y;
    }

    public void setY(float y) {
        this.y = y;
    }

    public float getWidth() {
        return width;
    }

    public void setWidth(float width) {
        this.width = width;
    }

    public float getHeight() {
        return height;
    }

    public void setHeight(float height) {
        this.height = height;
    }
}
