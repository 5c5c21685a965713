/*
 * A plain SurfaceView whose getSurfaceHolder returns getHolder(), the holder that is passed to the
 * camera preview.
 */
package com.lorsalia.sdk.util.camera.preview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

/**
 * The surface the camera previews on.
 */
public class QYSCameraSurfaceView extends SurfaceView {

    public QYSCameraSurfaceView(Context context) {
        super(context);
    }

    public QYSCameraSurfaceView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SurfaceHolder getSurfaceHolder() {
        return getHolder();
    }
}
