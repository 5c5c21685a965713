// Stand-in for the MuPDF renderer library (com.artifex.mupdf.fitz.android): only the members this program calls.
package com.artifex.mupdf.fitz.android;

import android.graphics.Bitmap;

import com.artifex.mupdf.fitz.Image;

/**
 * An image made from an Android bitmap, with an optional mask.
 */
public class AndroidImage extends Image {

    public AndroidImage(Bitmap bitmap, Bitmap mask) {
        super(bitmap == null ? 0 : bitmap.getWidth(), bitmap == null ? 0 : bitmap.getHeight());
    }
}
