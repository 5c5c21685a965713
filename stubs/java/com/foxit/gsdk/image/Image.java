// Stand-in for the Foxit GSDK PDF renderer (com.foxit.gsdk): a plain stand-in that lets the code run. It opens a PDF
// file, counts its pages and reads their sizes, and renders blank (white) pages of the page size; it draws no content.
package com.foxit.gsdk.image;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.foxit.gsdk.PDFException;
import com.foxit.gsdk.utils.FileHandler;

public class Image {
    private final Bitmap bitmap;

    private Image(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    public static Image load(FileHandler file) throws PDFException {
        Bitmap bitmap = BitmapFactory.decodeFile(file.getPath());
        if (bitmap == null) {
            throw new PDFException(PDFException.ERRCODE_FORMAT, "not an image: " + file.getPath());
        }
        return new Image(bitmap);
    }

    public static Image load(Bitmap bitmap) throws PDFException {
        if (bitmap == null) {
            throw new PDFException(PDFException.ERRCODE_PARAM);
        }
        return new Image(bitmap);
    }

    public void loadFrame(int frame) throws PDFException {
    }

    public Bitmap getBitmap() {
        return bitmap;
    }

    public void release() {
    }
}
