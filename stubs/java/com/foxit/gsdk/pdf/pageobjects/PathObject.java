// Stand-in for the Foxit GSDK PDF renderer (com.foxit.gsdk): a plain stand-in that lets the code run. It opens a PDF
// file, counts its pages and reads their sizes, and renders blank (white) pages of the page size; it draws no content.
package com.foxit.gsdk.pdf.pageobjects;

import com.foxit.gsdk.PDFException;
import com.foxit.gsdk.pdf.PDFPage;
import com.foxit.gsdk.pdf.PDFPath;

public class PathObject extends PageObject {
    private PDFPath pathData;
    private int fillMode;
    private long fillColor;
    private long strokeColor;
    private boolean stroke;

    private PathObject(PDFPage page) {
        super(page);
    }

    public static PathObject create(PDFPage page) throws PDFException {
        return new PathObject(page);
    }

    public void setPathData(PDFPath path) throws PDFException {
        this.pathData = path;
    }

    public void setFillMode(int mode) throws PDFException {
        this.fillMode = mode;
    }

    public void setFillColor(long color) throws PDFException {
        this.fillColor = color;
    }

    public void setStrokeColor(long color) throws PDFException {
        this.strokeColor = color;
    }

    public void setStrokeState(boolean stroke) throws PDFException {
        this.stroke = stroke;
    }

    public PDFPath getPathData() {
        return pathData;
    }
}
