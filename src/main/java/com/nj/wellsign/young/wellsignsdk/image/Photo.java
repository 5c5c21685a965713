package com.nj.wellsign.young.wellsignsdk.image;

/**
 * A photo picked from the album: its file path and whether it is selected.
 */
public class Photo {
    public String photoPath;
    public boolean isSelected;
}
