package com.nj.wellsign.young.verticalScreen.hq.doc.viewer;

import android.graphics.Color;
import android.graphics.Point;

/**
 * Settings shared by the document viewer.
 */
public class DV_Constants {
    /** The viewer hosts the handwriting overlay above the pages. */
    public static boolean USE_OVERLAY_VIEW = true;
    /** Colour of a page whose image is not drawn yet. */
    public static int BACK_COLOR = Color.WHITE;
    /** Run one task at a time while auto scrolling (set on single-processor devices). */
    public static boolean ST_FOR_AUTOSCROLL = false;
    /** Size of the whole-page bitmaps; set from the first page and the screen. */
    public static Point BACKIMAGE_SIZE = null;
}
