// Stand-in for the Foxit GSDK PDF renderer (com.foxit.gsdk): a plain stand-in that lets the code run. It opens a PDF
// file, counts its pages and reads their sizes, and renders blank (white) pages of the page size; it draws no content.
package com.foxit.gsdk.pdf.pageobjects;

import com.foxit.gsdk.PDFException;

import java.util.ArrayList;
import java.util.List;

/** The objects placed on a page. */
public class PageObjects {
    private final List<PageObject> objects = new ArrayList<>();

    public int countObjects(int type) throws PDFException {
        return objects.size();
    }

    public void insertObject(int type, int index, PageObject object) throws PDFException {
        objects.add(Math.max(0, Math.min(index, objects.size())), object);
    }

    public void generateContents() throws PDFException {
    }
}
