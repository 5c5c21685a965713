package com.nj.wellsign.sdk.core.bean;

import android.graphics.Bitmap;

/**
 * 缩略图栏中的一页
 */
public class VerticalThumbnailInfo {
    /** 页码，从1开始 */
    public int pageNum;
    /** 显示的缩略图 */
    public Bitmap showBitmap;
    /** 页面底图 */
    public Bitmap pdfBackgroundBitmap;
    /** 该页是否有已保存的签批数据 */
    public boolean haveSavedData;
    /** 是否为当前页 */
    public boolean isSelected;
}
