// Stand-in for the PictureSelector library (com.luck.picture.lib), which the registry does not serve:
// it hands picking, taking and cropping pictures to the system's own screens.
package com.luck.picture.lib.entity;

import java.io.Serializable;

/** One picked picture or video: its path and, where made, its cropped and compressed copies. */
public class LocalMedia implements Serializable {
    private String path;
    private String cutPath;
    private String compressPath;
    private String androidQToPath;
    private String mimeType;

    public LocalMedia() {
    }

    public LocalMedia(String path, String mimeType) {
        this.path = path;
        this.mimeType = mimeType;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    /** The cropped copy; the picture itself when it was not cropped. */
    public String getCutPath() {
        return cutPath != null ? cutPath : path;
    }

    public void setCutPath(String cutPath) {
        this.cutPath = cutPath;
    }

    public boolean isCut() {
        return cutPath != null;
    }

    public String getCompressPath() {
        return compressPath;
    }

    public boolean isCompressed() {
        return compressPath != null;
    }

    public String getAndroidQToPath() {
        return androidQToPath != null ? androidQToPath : path;
    }

    public String getMimeType() {
        return mimeType;
    }
}
