package com.nj.wellsign.young.wellsignsdk.image;

import android.graphics.Bitmap;

/**
 * A page image being straightened, and whether it is chosen for the PDF.
 */
public class RectifyBitmap {
    public Bitmap bitmap;
    public boolean ifSelect = true;

    public RectifyBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
    }
}
