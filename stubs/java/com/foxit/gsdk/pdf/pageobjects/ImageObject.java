// Stand-in for the Foxit GSDK PDF renderer (com.foxit.gsdk): a plain stand-in that lets the code run. It opens a PDF
// file, counts its pages and reads their sizes, and renders blank (white) pages of the page size; it draws no content.
package com.foxit.gsdk.pdf.pageobjects;

import android.graphics.Bitmap;

import com.foxit.gsdk.PDFException;
import com.foxit.gsdk.image.Image;
import com.foxit.gsdk.pdf.PDFPage;

public class ImageObject extends PageObject {
    private Bitmap bitmap;

    private ImageObject(PDFPage page) {
        super(page);
    }

    public static ImageObject create(PDFPage page) throws PDFException {
        return new ImageObject(page);
    }

    public void setBitmap(Bitmap bitmap, Bitmap mask) throws PDFException {
        this.bitmap = bitmap;
    }

    public void setImage(Image image) throws PDFException {
        this.bitmap = image.getBitmap();
    }

    public Bitmap getBitmap() {
        return bitmap;
    }
}
