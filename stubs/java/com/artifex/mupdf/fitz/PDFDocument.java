// Stand-in for the MuPDF renderer library (com.artifex.mupdf.fitz): only the members this program calls.
package com.artifex.mupdf.fitz;

/**
 * A new, empty PDF document that pages are added to.
 */
public class PDFDocument extends Document {

    public PDFDocument() {
        super();
    }
}
