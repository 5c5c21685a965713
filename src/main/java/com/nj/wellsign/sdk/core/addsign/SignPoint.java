/*
 * A point on a handwritten stroke that only passes its float coordinates unchanged to FloatPoint.
 */
package com.nj.wellsign.sdk.core.addsign;

/**
 * 笔迹上的一个点
 */
public class SignPoint extends FloatPoint {

    public SignPoint(float x, float y) {
        super(x, y);
    }
}
