// Stand-in for the PictureSelector library (com.luck.picture.lib), which the registry does not serve.
package com.luck.picture.lib.widget.longimage;

import android.net.Uri;

/** Where a long picture comes from. */
public final class ImageSource {
    final Uri uri;
    boolean tile = true;

    private ImageSource(Uri uri) {
        this.uri = uri;
    }

    public static ImageSource uri(Uri uri) {
        return new ImageSource(uri);
    }

    public ImageSource tilingDisabled() {
        tile = false;
        return this;
    }
}
