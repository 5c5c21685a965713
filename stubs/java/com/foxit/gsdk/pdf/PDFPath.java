// Stand-in for the Foxit GSDK PDF renderer (com.foxit.gsdk): a plain stand-in that lets the code run. It opens a PDF
// file, counts its pages and reads their sizes, and renders blank (white) pages of the page size; it draws no content.
package com.foxit.gsdk.pdf;

import android.graphics.Path;

import com.foxit.gsdk.PDFException;

/** A vector path in page coordinates. */
public class PDFPath {
    private final Path path = new Path();
    private int pointCount;

    public static PDFPath create() throws PDFException {
        return new PDFPath();
    }

    public void moveTo(float x, float y) {
        path.moveTo(x, y);
        pointCount++;
    }

    public void lineTo(float x, float y) {
        path.lineTo(x, y);
        pointCount++;
    }

    public void cubicBezierTo(float x1, float y1, float x2, float y2, float x3, float y3) {
        path.cubicTo(x1, y1, x2, y2, x3, y3);
        pointCount += 3;
    }

    public void closeFigure() {
        path.close();
    }

    public int countPoints() {
        return pointCount;
    }

    public Path getPath() {
        return path;
    }

    public void release() {
    }
}
