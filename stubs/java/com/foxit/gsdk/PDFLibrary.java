// Stand-in for the Foxit GSDK PDF renderer (com.foxit.gsdk): a plain stand-in that lets the code run. It opens a PDF
// file, counts its pages and reads their sizes, and renders blank (white) pages of the page size; it draws no content.
// The licence unlock refuses every key: no key is valid for this stand-in.
package com.foxit.gsdk;

import com.foxit.gsdk.pdf.PDFDocument;

public class PDFLibrary {
    private static PDFLibrary instance;
    private boolean unlocked;

    public static PDFLibrary getInstance() {
        if (instance == null) {
            instance = new PDFLibrary();
        }
        return instance;
    }

    public void initialize(int memorySize, boolean scalable) throws PDFException {
    }

    /** Always refuses: no licence key is accepted. */
    public void unlock(String licenseId, String unlockCode) throws PDFException {
        unlocked = false;
        throw new PDFException(PDFException.ERRCODE_INVALIDLICENSE, "invalid license");
    }

    public boolean isUnlocked() {
        return unlocked;
    }

    public void destroy() {
        unlocked = false;
    }

    /** Frees what the document holds after running out of memory. */
    public static void oomRecover(PDFDocument document) {
        System.gc();
    }
}
