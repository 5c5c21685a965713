package com.nj.wellsign.sdk.verticalScreen.hq.doc.viewer;

import android.graphics.Color;

/**
 * Settings shared by the document viewer.
 */
public class DV_Constants {
    /** The viewer hosts the handwriting overlay above the pages. */
    public static boolean USE_OVERLAY_VIEW = true;
    /** Colour of a page whose image is not drawn yet; follows the day/night mode. */
    public static int BACK_COLOR = Color.WHITE;
    /** Colour of text on the viewer; follows the day/night mode. */
    public static int TEXT_COLOR = Color.BLACK;
}
