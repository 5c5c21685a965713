package com.talrilia.imageloader.core.imageaware;

import android.graphics.Bitmap;
import android.view.View;

/**
 * The view an image is loaded into.
 */
public interface ImageAware {
    View getWrappedView();

    boolean setImageBitmap(Bitmap bitmap);
}
