// Stand-in for the Foxit GSDK PDF renderer (com.foxit.gsdk): a plain stand-in that lets the code run. It opens a PDF
// file, counts its pages and reads their sizes, and renders blank (white) pages of the page size; it draws no content.
package com.foxit.gsdk.utils;

import com.foxit.gsdk.PDFException;

/** A file to read (mode 1) or write (mode 2). */
public class FileHandler {
    public static final int FILEMODE_READONLY = 1;
    public static final int FILEMODE_WRITE = 2;

    private final String path;
    private final int mode;

    private FileHandler(String path, int mode) {
        this.path = path;
        this.mode = mode;
    }

    public static FileHandler create(String path, int mode) throws PDFException {
        if (path == null) {
            throw new PDFException(PDFException.ERRCODE_PARAM);
        }
        if (mode == FILEMODE_READONLY && !new java.io.File(path).isFile()) {
            throw new PDFException(PDFException.ERRCODE_FILE, "file not found: " + path);
        }
        return new FileHandler(path, mode);
    }

    public String getPath() {
        return path;
    }

    public int getMode() {
        return mode;
    }

    public void release() {
    }
}
