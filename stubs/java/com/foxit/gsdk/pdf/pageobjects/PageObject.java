// Stand-in for the Foxit GSDK PDF renderer (com.foxit.gsdk): a plain stand-in that lets the code run. It opens a PDF
// file, counts its pages and reads their sizes, and renders blank (white) pages of the page size; it draws no content.
package com.foxit.gsdk.pdf.pageobjects;

import android.graphics.Matrix;

import com.foxit.gsdk.pdf.PDFPage;

public class PageObject {
    protected final PDFPage page;
    protected Matrix matrix = new Matrix();

    PageObject(PDFPage page) {
        this.page = page;
    }

    public void setMatrix(Matrix matrix) {
        this.matrix = matrix;
    }

    public Matrix getMatrix() {
        return matrix;
    }
}
