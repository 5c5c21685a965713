// Stand-in for the PictureSelector library (com.luck.picture.lib), which the registry does not serve.
package com.luck.picture.lib.widget.longimage;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

import java.io.InputStream;

/** Shows a long picture, decoded at a size the view can hold, fitted to the width. */
public class SubsamplingScaleImageView extends AppCompatImageView {
    public static final int ORIENTATION_USE_EXIF = -1;
    public static final int ORIENTATION_0 = 0;
    public static final int SCALE_TYPE_CENTER_INSIDE = 1;
    public static final int SCALE_TYPE_CUSTOM = 3;
    public static final int ZOOM_FOCUS_CENTER = 2;

    /** Told when the picture is ready or could not be loaded. */
    public interface OnImageEventListener {
        void onReady();

        void onImageLoaded();

        void onPreviewLoadError(Exception e);

        void onImageLoadError(Exception e);

        void onTileLoadError(Exception e);

        void onPreviewReleased();
    }

    private OnImageEventListener listener;

    public SubsamplingScaleImageView(Context context) {
        this(context, null);
    }

    public SubsamplingScaleImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setAdjustViewBounds(true);
        setScaleType(ScaleType.FIT_START);
    }

    public void setOnImageEventListener(OnImageEventListener listener) {
        this.listener = listener;
    }

    public void setImage(ImageSource source) {
        setImage(source, null);
    }

    /**
     * Decodes once, on the calling thread, and ignores state; the library decodes tiles in the
     * background and applies the given scale and centre.
     */
    public void setImage(ImageSource source, ImageViewState state) {
        try {
            InputStream in = getContext().getContentResolver().openInputStream(source.uri);
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeStream(in, null, options);
            in.close();
            int sample = 1;
            // The sample doubles until the picture fits 2048 by 8192, e.g. 3000 by 10000 decodes
            // at sample 2, as 1500 by 5000.
            while (options.outWidth / sample > 2048 || options.outHeight / sample > 8192) {
                sample *= 2;
            }
            options = new BitmapFactory.Options();
            options.inSampleSize = sample;
            in = getContext().getContentResolver().openInputStream(source.uri);
            Bitmap bitmap = BitmapFactory.decodeStream(in, null, options);
            in.close();
            if (bitmap == null) {
                throw new IllegalArgumentException("not a picture: " + source.uri);
            }
            setImageBitmap(bitmap);
            if (listener != null) {
                listener.onReady();
                listener.onImageLoaded();
            }
        } catch (Exception e) {
            if (listener != null) {
                listener.onImageLoadError(e);
            }
        }
    }

    /** Turns the picture by 0, 90, 180 or 270 degrees. */
    public void setOrientation(int degrees) {
        setRotation(degrees < 0 ? 0 : degrees);
    }

    /**
     * Zoom and pan settings are ignored here; the library applies them.
     */
    public void setDoubleTapZoomStyle(int style) {
    }

    public void setMinimumScaleType(int type) {
    }

    public void setMinScale(float scale) {
    }

    public void setMaxScale(float scale) {
    }

    public void setDoubleTapZoomScale(float scale) {
    }

    public void setDoubleTapZoomDpi(int dpi) {
    }

    public void setDoubleTapZoomDuration(int duration) {
    }

    public void setPanEnabled(boolean enabled) {
    }

    public void setQuickScaleEnabled(boolean enabled) {
    }

    public void setZoomEnabled(boolean enabled) {
    }
}
