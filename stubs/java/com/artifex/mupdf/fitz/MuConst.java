// Stand-in for the MuPDF renderer library (com.artifex.mupdf.fitz): only the members this program calls.
package com.artifex.mupdf.fitz;

/**
 * Library-wide settings.
 */
public class MuConst {
    /** The authorisation code handed to the library at start. */
    public static String authCode;
}
