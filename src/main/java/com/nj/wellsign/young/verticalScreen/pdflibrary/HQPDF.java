package com.nj.wellsign.young.verticalScreen.pdflibrary;

import com.foxit.gsdk.PDFException;
import com.foxit.gsdk.PDFLibrary;

/**
 * Starts the PDF library with the licence of WellSign: true only when the library accepts it.
 */
public class HQPDF {
    public static boolean isPdfLibraryOk = false;

    public static boolean initWithKey(String licenseId, String unlockCode) {
        if (isPdfLibraryOk) {
            return true;
        }
        if (licenseId == null || unlockCode == null) {
            return false;
        }
        try {
            PDFLibrary.getInstance().unlock(licenseId, unlockCode);
            isPdfLibraryOk = true;
        } catch (PDFException e) {
            e.printStackTrace();
        }
        return isPdfLibraryOk;
    }

    /** Clears the ready flag, so the next initWithKey unlocks again. */
    public static void closeDocument() {
        isPdfLibraryOk = false;
    }
}
