/*
 * Pairs a bitmap with a selection flag that starts false; both fields are public and can be
 * changed directly.
 */
package com.nj.wellsign.sdk.core.image;

import android.graphics.Bitmap;

/**
 * 编辑中的一张位图及其是否选中
 */
public class RectifyBitmap {
    public Bitmap bitmap;
    public boolean ifSelect;

    public RectifyBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
    }
}
