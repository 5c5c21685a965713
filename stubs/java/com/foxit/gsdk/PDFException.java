// Stand-in for the Foxit GSDK PDF renderer (com.foxit.gsdk): a plain stand-in that lets the code run. It opens a PDF
// file, counts its pages and reads their sizes, and renders blank (white) pages of the page size; it draws no content.
package com.foxit.gsdk;

public class PDFException extends Exception {
    public static final int ERRCODE_ERROR = -1;
    public static final int ERRCODE_FILE = -2;
    public static final int ERRCODE_FORMAT = -3;
    public static final int ERRCODE_UNRECOVERABLE = -4;
    public static final int ERRCODE_PASSWORD = -6;
    public static final int ERRCODE_PARAM = -9;
    public static final int ERRCODE_INVALIDLICENSE = -12;

    private final int lastError;

    public PDFException(int lastError) {
        this(lastError, "PDF error " + lastError);
    }

    public PDFException(int lastError, String message) {
        super(message);
        this.lastError = lastError;
    }

    public int getLastError() {
        return lastError;
    }
}
