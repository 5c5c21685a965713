// Stand-in for the PictureSelector library (com.luck.picture.lib), which the registry does not serve:
// it hands picking, taking and cropping pictures to the system's own screens.
package com.luck.picture.lib.config;

/** The kinds of media a picker offers. */
public final class PictureMimeType {
    public static final int TYPE_ALL = 0;
    public static final int TYPE_IMAGE = 1;
    public static final int TYPE_VIDEO = 2;

    public static int ofAll() {
        return TYPE_ALL;
    }

    public static int ofImage() {
        return TYPE_IMAGE;
    }

    public static boolean isVideo(String mimeType) {
        return mimeType != null && mimeType.startsWith("video");
    }

    /** The type a MIME type belongs to: TYPE_IMAGE, TYPE_VIDEO, else TYPE_ALL. */
    public static int isPictureType(String mimeType) {
        if (isVideo(mimeType)) {
            return TYPE_VIDEO;
        }
        return mimeType != null && mimeType.startsWith("image") ? TYPE_IMAGE : TYPE_ALL;
    }

}
