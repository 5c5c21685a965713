// Stand-in for the PictureSelector library (com.luck.picture.lib), which the registry does not serve.
package com.luck.picture.lib.widget.longimage;

import android.graphics.PointF;

/** Scale, centre and orientation to show a long picture with. */
public final class ImageViewState {
    final float scale;
    final PointF center;
    final int orientation;

    public ImageViewState(float scale, PointF center, int orientation) {
        this.scale = scale;
        this.center = center;
        this.orientation = orientation;
    }
}
