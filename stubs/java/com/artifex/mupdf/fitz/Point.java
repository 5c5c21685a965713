// Stand-in for the MuPDF renderer library (com.artifex.mupdf.fitz): only the members this program calls.
package com.artifex.mupdf.fitz;

/**
 * A point in PDF points.
 */
public class Point {
    public float x;
    public float y;

    public Point(float x, float y) {
        this.x = x;
        this.y = y;
    }
}
