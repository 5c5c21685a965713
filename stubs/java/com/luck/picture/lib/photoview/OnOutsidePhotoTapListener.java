// Stand-in for the PictureSelector library (com.luck.picture.lib), which the registry does not serve.
package com.luck.picture.lib.photoview;

import android.widget.ImageView;

public interface OnOutsidePhotoTapListener {
    void onOutsidePhotoTap(ImageView imageView);
}
