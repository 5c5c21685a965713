// Stand-in for Fresco (com.facebook.drawee): the served 2.6.0 image pipeline needs native libraries
// that do not load on the JVM. The layers of a SimpleDraweeView: the picture, a placeholder, an
// overlay and a progress bar.
package com.facebook.drawee.generic;

import android.graphics.Canvas;
import android.graphics.drawable.Drawable;

public class GenericDraweeHierarchy {
    private Drawable placeholder;
    private Drawable overlay;
    private Drawable progressBar;
    private Runnable invalidator;

    GenericDraweeHierarchy(Drawable placeholder) {
        this.placeholder = placeholder;
    }

    public void setPlaceholderImage(Drawable drawable) {
        this.placeholder = drawable;
        invalidate();
    }

    public Drawable getPlaceholderImage() {
        return placeholder;
    }

    public void setOverlayImage(Drawable drawable) {
        this.overlay = drawable;
        invalidate();
    }

    public void setProgressBarImage(Drawable drawable) {
        this.progressBar = drawable;
        invalidate();
    }

    /**
     * Shows the progress (0 to 1) on the progress bar layer.
     */
    public void setProgress(float progress, boolean animate) {
        if (progressBar != null) {
            progressBar.setLevel(Math.round(progress * 10000));
        }
        invalidate();
    }

    /**
     * Called by the view after it drew its picture: draws the overlay and progress layers on top.
     */
    public void drawOverlays(Canvas canvas, int width, int height) {
        if (overlay != null) {
            overlay.setBounds(0, 0, width, height);
            overlay.draw(canvas);
        }
        if (progressBar != null) {
            progressBar.setBounds(0, 0, width, height);
            progressBar.draw(canvas);
        }
    }

    public void setInvalidator(Runnable invalidator) {
        this.invalidator = invalidator;
    }

    private void invalidate() {
        if (invalidator != null) {
            invalidator.run();
        }
    }
}
