// Stand-in for the Foxit GSDK PDF renderer (com.foxit.gsdk): a plain stand-in that lets the code run. It opens a PDF
// file, counts its pages and reads their sizes, and renders blank (white) pages of the page size; it draws no content.
package com.foxit.gsdk.pdf.pageobjects;

import com.foxit.gsdk.PDFException;
import com.foxit.gsdk.pdf.PDFPage;

public class TextObject extends PageObject {
    private TextState textState;
    private String text;
    private long fillColor;

    private TextObject(PDFPage page) {
        super(page);
    }

    public static TextObject create(PDFPage page) throws PDFException {
        return new TextObject(page);
    }

    public void setTextState(TextState state, boolean isItalic, int weight) throws PDFException {
        this.textState = state;
    }

    public void setString(String text) throws PDFException {
        this.text = text;
    }

    public void setFillColor(long color) throws PDFException {
        this.fillColor = color;
    }

    public String getString() {
        return text;
    }
}
