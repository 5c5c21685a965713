// Stand-in for the PictureSelector library (com.luck.picture.lib), which the registry does not serve.
package com.luck.picture.lib.photoview;

import android.widget.ImageView;

public interface OnPhotoTapListener {
    void onPhotoTap(ImageView view, float x, float y);
}
