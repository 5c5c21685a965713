// Stand-in for the MuPDF renderer library (com.artifex.mupdf.fitz): only the members this program calls.
package com.artifex.mupdf.fitz;

/**
 * A device a page is run on.
 */
public abstract class NativeDevice {

    /** Paints a blank page of the given size (in device pixels). */
    protected abstract void fillBlank(float width, float height);

    public void close() {
    }

    public void destroy() {
    }
}
