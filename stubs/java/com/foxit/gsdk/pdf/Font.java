// Stand-in for the Foxit GSDK PDF renderer (com.foxit.gsdk): a plain stand-in that lets the code run. It opens a PDF
// file, counts its pages and reads their sizes, and renders blank (white) pages of the page size; it draws no content.
package com.foxit.gsdk.pdf;

public class Font {
    final String name;

    Font(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public void release() {
    }
}
