package com.nj.wellsign.sdk.core.image;

/**
 * 待编辑的一张照片：路径与是否选中
 */
public class Photo {
    public String photoPath;
    public boolean isSelected;
}
