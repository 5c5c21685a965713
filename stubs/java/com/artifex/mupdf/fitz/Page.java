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

    /** Runs the page on a device: the page's area comes out blank (content is not rendered). */
    public void run(NativeDevice device, Matrix matrix, Object cookie) {
        device.fillBlank(width * matrix.a, height * matrix.d);
    }

    /** Starts a new subpath of path at (x, y). */
    public void HQMoveto(Path path, float x, float y) {
        path.add(x + " " + y + " m");
    }

    /** Adds a cubic Bezier curve to path. */
    public void HQCurveto(Path path, float x1, float y1, float x2, float y2, float x3, float y3) {
        path.add(x1 + " " + y1 + " " + x2 + " " + y2 + " " + x3 + " " + y3 + " c");
    }

    public void destroy() {
    }
}
