/*
 * Robolectric tests of the SDK entry class's licence calls and of the PDF calls that depend on
 * them. The first test checks return codes: -5 for a key that cannot be opened, and -1 for an
 * empty client id or a null key. The second checks that without an accepted licence the PDF
 * library stays locked. A two-page PDF then reports 0 pages and image-to-PDF returns false.
 */
package com.nj.wellsign.young.wellsignsdk.entrance;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.Context;

import com.nj.wellsign.young.verticalScreen.pdflibrary.HQPDF;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;

@RunWith(RobolectricTestRunner.class)
public class WellSignTest {

    /** The app's call (WellSignVerticalActivity): a licence that can't be opened is refused. */
    @Test
    public void initializeSNKeyOEM2RefusesTheLicence() {
        Context context = RuntimeEnvironment.getApplication();
        // A key string the licence check cannot open gives -5.
        ReturnResult result = WellSign.initializeSNKeyOEM2(context, "client-1", "c29tZS1saWNlbmNlLWtleQ==");
        assertEquals(-5, result.getReturnCode());
        // An empty client id gives -1; so does a null key passed to initializeSNKey.
        assertEquals(-1, WellSign.initializeSNKeyOEM2(context, "", "key").getReturnCode());
        assertEquals(-1, WellSign.initializeSNKey(context, "code", null).getReturnCode());
    }

    /** Without an accepted licence the PDF library stays locked, and page counts answer 0. */
    @Test
    public void pdfCallsWaitForTheLicence() throws Exception {
        // Made-up credentials are refused, so the library init call that follows still leaves
        // permission ungranted.
        assertFalse(HQPDF.initWithKey("some-id", "some-code"));
        WellSign.initFoxitPDFLibrary();
        assertFalse(WellSign.isPermissionGranted());

        File pdf = new File(RuntimeEnvironment.getApplication().getCacheDir(), "two.pdf");
        try (FileOutputStream out = new FileOutputStream(pdf)) {
            // The two-page file is written as ISO-8859-1 so that each character becomes exactly
            // one byte.
            out.write(("%PDF-1.4\n1 0 obj << /Type /Pages /Kids [2 0 R 3 0 R] /Count 2 >> endobj\n"
                    + "2 0 obj << /Type /Page /MediaBox [0 0 595 842] >> endobj\n"
                    + "3 0 obj << /Type /Page /MediaBox [0 0 595 842] >> endobj\n%%EOF\n").getBytes("ISO-8859-1"));
        }
        // The page count is 0 because no licence was accepted, not because the file lacks pages.
        assertEquals(0, WellSign.getPdfPageCount(pdf.getPath()));
        assertFalse(WellSign.image2PDF(RuntimeEnvironment.getApplication(), pdf.getPath() + ".out", null));
    }
}
