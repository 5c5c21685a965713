/*
 * Wraps an Android Bitmap with a dirty flag; hashCode and equals delegate to the wrapped bitmap,
 * so two wrappers of the same bitmap count as equal.
 */
package com.nj.wellsign.young.verticalScreen.hq.doc.viewer;

import android.graphics.Bitmap;

/**
 * 页面渲染位图
 */
class DV_Bitmap {

    public Bitmap mBitmap;

    public boolean mIsDirty;

    public DV_Bitmap(Bitmap bitmap) {
        mBitmap = bitmap;
    }

    @Override
    public int hashCode() {
        return mBitmap.hashCode();
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof DV_Bitmap)) {
            return false;
        }
        return mBitmap.equals(((DV_Bitmap) o).mBitmap);
    }

}
