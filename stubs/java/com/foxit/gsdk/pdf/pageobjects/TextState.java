// Stand-in for the Foxit GSDK PDF renderer (com.foxit.gsdk): a plain stand-in that lets the code run. It opens a PDF
// file, counts its pages and reads their sizes, and renders blank (white) pages of the page size; it draws no content.
package com.foxit.gsdk.pdf.pageobjects;

import com.foxit.gsdk.pdf.Font;

public class TextState {
    public Font font;
    public float fontSize;
    public float charSpace;
    public float wordSpace;
    public int textMode;
    public float x;
    public float y;
    public android.graphics.Matrix textMatrix;
}
