// Stand-in for the Foxit GSDK PDF renderer (com.foxit.gsdk): a plain stand-in that lets the code run. It opens a PDF
// file, counts its pages and reads their sizes, and renders blank (white) pages of the page size; it draws no content.
package com.foxit.gsdk.pdf;

import java.util.HashMap;
import java.util.Map;

/** The document's metadata entries (held with the document). */
public class PDFMetadata {
    private final Map<String, String> values = new HashMap<>();

    public String getString(String key) {
        return values.get(key);
    }

    public void setString(String key, String value) {
        values.put(key, value);
    }
}
