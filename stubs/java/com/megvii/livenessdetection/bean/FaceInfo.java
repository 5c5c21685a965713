// Stand-in for the liveness detection engine (com.megvii.livenessdetection), which the registry does not serve.
package com.megvii.livenessdetection.bean;

import android.graphics.RectF;

/** The face found in a frame: its position (fractions of the image) and occlusion scores (0..1). */
public class FaceInfo {
    public RectF position = new RectF();
    public float eyeLeftOcclusion;
    public float eyeRightOcclusion;
    public float mouthOcclusion;
    public float confidence;
}
