// Stand-in for the Foxit GSDK PDF renderer (com.foxit.gsdk): a plain stand-in that lets the code run. It opens a PDF
// file, counts its pages and reads their sizes, and renders blank (white) pages of the page size; it draws no content.
package com.foxit.gsdk.pdf;

import com.foxit.gsdk.PDFException;

public class PDFWatermark {
    public static class WatermarkTextProperty {
        public Font font;
        public float fontSize;
        public long color;
        public float lineSpace;
        public int alignment;
    }

    public static class WatermarkSetting {
        public int flags;
        public float offsetX;
        public float offsetY;
        public int opacity;
        public int position;
        public float rotation;
        public float scaleX;
        public float scaleY;
    }

    private final String text;

    private PDFWatermark(String text) {
        this.text = text;
    }

    public static PDFWatermark create(PDFDocument document, String text, WatermarkTextProperty property,
                                      WatermarkSetting setting) throws PDFException {
        return new PDFWatermark(text);
    }

    public void insertToPage(PDFPage page) throws PDFException {
        page.addWatermark();
    }

    public void release() {
    }
}
