/*
 * Single callback that receives the long-press position as two floats, x and y.
 */
package com.nj.wellsign.sdk.core.entrance;

/**
 * 长按pdf视图的回调
 */
public interface LongPressListener {
    void onLongPressListener(float x, float y);
}
