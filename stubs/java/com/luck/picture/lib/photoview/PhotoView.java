// Stand-in for the PictureSelector library (com.luck.picture.lib), which the registry does not serve.
package com.luck.picture.lib.photoview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.appcompat.widget.AppCompatImageView;

/** A picture view: taps on the picture go to the tap listener, others to the outside listener; turns by degrees. */
public class PhotoView extends AppCompatImageView {
    private OnPhotoTapListener photoTapListener;
    private OnOutsidePhotoTapListener outsideTapListener;
    /**
     * The scales and zoom duration are only stored; this stub has no pinch or double-tap zoom,
     * which PhotoView provides.
     */
    private float minimumScale = 1f;
    private float maximumScale = 3f;
    private int zoomDuration = 200;

    public PhotoView(Context context) {
        this(context, null);
    }

    public PhotoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnPhotoTapListener(OnPhotoTapListener listener) {
        this.photoTapListener = listener;
    }

    public void setOnOutsidePhotoTapListener(OnOutsidePhotoTapListener listener) {
        this.outsideTapListener = listener;
    }

    public void setMinimumScale(float scale) {
        this.minimumScale = scale;
    }

    public void setMaximumScale(float scale) {
        this.maximumScale = scale;
    }

    public void setZoomTransitionDuration(int duration) {
        this.zoomDuration = duration;
    }

    public void setRotationTo(int degrees) {
        setRotation(degrees);
    }

    public void setRotationBy(int degrees) {
        setRotation(getRotation() + degrees);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_UP) {
            android.graphics.drawable.Drawable d = getDrawable();
            boolean inside = d != null && event.getX() >= 0 && event.getY() >= 0
                    && event.getX() <= getWidth() && event.getY() <= getHeight();
            if (inside && photoTapListener != null) {
                // The tap position is a fraction of the view's size, not of the shown picture as
                // in PhotoView.
                photoTapListener.onPhotoTap(this, event.getX() / Math.max(1, getWidth()), event.getY() / Math.max(1, getHeight()));
            } else if (!inside && outsideTapListener != null) {
                outsideTapListener.onOutsidePhotoTap(this);
            }
            performClick();
        }
        return true;
    }

    @Override
    public boolean performClick() {
        return super.performClick();
    }
}
