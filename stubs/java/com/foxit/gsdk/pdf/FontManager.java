// Stand-in for the Foxit GSDK PDF renderer (com.foxit.gsdk): a plain stand-in that lets the code run. It opens a PDF
// file, counts its pages and reads their sizes, and renders blank (white) pages of the page size; it draws no content.
package com.foxit.gsdk.pdf;

import com.foxit.gsdk.PDFException;
import com.foxit.gsdk.utils.FileHandler;

public class FontManager {
    public static Font create(String name, int fontStyles, int weight, int charset) throws PDFException {
        return new Font(name);
    }

    public static Font createFromFile(FileHandler file, int faceIndex, int charset) throws PDFException {
        return new Font(file.getPath());
    }

    public static Font createStandard(int standardFont) throws PDFException {
        return new Font("standard" + standardFont);
    }
}
