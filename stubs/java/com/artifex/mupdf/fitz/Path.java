// Stand-in for the MuPDF renderer library (com.artifex.mupdf.fitz): only the members this program calls.
package com.artifex.mupdf.fitz;

import java.util.ArrayList;
import java.util.List;

/**
 * A vector path: its segments as PDF path operators ("x y m", "x1 y1 x2 y2 x3 y3 c", "h").
 */
public class Path {
    private final List<String> segments = new ArrayList<>();

    void add(String segment) {
        segments.add(segment);
    }

    public void closePath() {
        segments.add("h");
    }
}
