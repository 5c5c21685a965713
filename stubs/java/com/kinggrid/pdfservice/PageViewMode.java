// Stand-in for the page layouts of the Kinggrid iAppPDF reader SDK (not served by the registry).
package com.kinggrid.pdfservice;

public enum PageViewMode {
    /** One page at a time, turned horizontally. */
    SINGLEH,
    /** Pages one below the other. */
    VSCROLL
}
