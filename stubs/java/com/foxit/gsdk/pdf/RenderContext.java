// Stand-in for the Foxit GSDK PDF renderer (com.foxit.gsdk): a plain stand-in that lets the code run. It opens a PDF
// file, counts its pages and reads their sizes, and renders blank (white) pages of the page size; it draws no content.
package com.foxit.gsdk.pdf;

import android.graphics.Matrix;

import com.foxit.gsdk.PDFException;

public class RenderContext {
    private Matrix matrix = new Matrix();
    private int flags;
    private int halftoneLimit;

    public static RenderContext create() throws PDFException {
        return new RenderContext();
    }

    public void setMatrix(Matrix matrix) {
        this.matrix = matrix;
    }

    public Matrix getMatrix() {
        return matrix;
    }

    public void setFlags(int flags) {
        this.flags = flags;
    }

    public void setHalftoneLimit(int limit) {
        this.halftoneLimit = limit;
    }

    public void release() {
    }
}
