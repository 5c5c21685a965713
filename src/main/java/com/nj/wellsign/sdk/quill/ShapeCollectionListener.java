package com.nj.wellsign.sdk.quill;

import android.view.MotionEvent;

/**
 * Told of touches on the overlay while a shape is being drawn or picked.
 */
public interface ShapeCollectionListener {
    void overlayViewTouch(MotionEvent event);
}
