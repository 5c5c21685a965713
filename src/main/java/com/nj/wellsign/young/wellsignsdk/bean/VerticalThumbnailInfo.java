package com.nj.wellsign.young.wellsignsdk.bean;

import android.graphics.Bitmap;

/**
 * One row of the page thumbnail list.
 */
public class VerticalThumbnailInfo {
    public int pageNum;
    public Bitmap showBitmap;
    public Bitmap pdfBackgroundBitmap;
    public boolean haveSavedData;
    public boolean haveUnsavedData;
    public boolean isSelected;
}
