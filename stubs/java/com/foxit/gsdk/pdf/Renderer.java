// Stand-in for the Foxit GSDK PDF renderer (com.foxit.gsdk): a plain stand-in that lets the code run. It opens a PDF
// file, counts its pages and reads their sizes, and renders blank (white) pages of the page size; it draws no content.
package com.foxit.gsdk.pdf;

import android.graphics.Bitmap;

import com.foxit.gsdk.PDFException;

/** Draws into a bitmap. */
public class Renderer {
    private final Bitmap bitmap;

    private Renderer(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    public static Renderer create(Bitmap bitmap) throws PDFException {
        if (bitmap == null) {
            throw new PDFException(PDFException.ERRCODE_PARAM);
        }
        return new Renderer(bitmap);
    }

    public Bitmap getBitmap() {
        return bitmap;
    }

    public void release() {
    }
}
