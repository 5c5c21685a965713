package com.zalmevel.platform.bean;

import java.io.Serializable;

/**
 * A picture or video of the phone's album: its file, its thumbnail (if the phone made one) and
 * whether it is picked.
 */
public class ImageItem implements Serializable {
    private static final long serialVersionUID = 1L;

    public String imageId;
    public String thumbnailPath;
    public String imagePath;
    public boolean isSelected;
    public boolean isVideo;
}
