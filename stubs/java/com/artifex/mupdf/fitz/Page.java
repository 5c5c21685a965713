// Stand-in for the MuPDF renderer library (com.artifex.mupdf.fitz): only the members this program calls.
package com.artifex.mupdf.fitz;

/**
 * One page of a document: its size in PDF points. Its content is not rendered.
 */
public class Page {
    private final float width;
    private final float height;

    Page(float width, float height) {
        this.width = width;
        this.height = height;
    }

    public float getPdfWidth() {
        return width;
    }

    public float getPdfHeight() {
        return height;
    }

    public void destroy() {
    }
}
