// Stand-in for the liveness detection engine (com.megvii.livenessdetection), which the registry does not serve.
package com.megvii.livenessdetection;

import android.graphics.RectF;

import com.megvii.livenessdetection.bean.FaceInfo;

import java.util.ArrayList;
import java.util.List;

/** Checks a frame's face against the quality limits: found, whole, centred, and of a fitting size and brightness. */
public class FaceQualityManager {
    public enum FaceQualityErrorType {
        FACE_NOT_FOUND, FACE_POS_DEVIATED, FACE_NONINTEGRITY, FACE_TOO_DARK, FACE_TOO_BRIGHT,
        FACE_TOO_SMALL, FACE_TOO_LARGE, FACE_TOO_BLURRY, FACE_OUT_OF_RECT
    }

    public float faceMaxSizeRatioThreshold = 0.5f;
    private final float minBrightness;
    private final float minSizeRatio;

    public FaceQualityManager(float minBrightness, float minSizeRatio) {
        this.minBrightness = minBrightness;
        this.minSizeRatio = minSizeRatio;
    }

    public List<FaceQualityErrorType> feedFrame(DetectionFrame frame) {
        List<FaceQualityErrorType> errors = new ArrayList<FaceQualityErrorType>();
        FaceInfo face = frame == null ? null : frame.getFaceInfo();
        if (face == null) {
            errors.add(FaceQualityErrorType.FACE_NOT_FOUND);
            return errors;
        }
        RectF pos = face.position;
        if (pos.left < 0 || pos.top < 0 || pos.right > 1 || pos.bottom > 1) {
            errors.add(FaceQualityErrorType.FACE_NONINTEGRITY);
        }
        if (Math.abs(pos.centerX() - 0.5f) > 0.25f || Math.abs(pos.centerY() - 0.5f) > 0.25f) {
            errors.add(FaceQualityErrorType.FACE_POS_DEVIATED);
        }
        if (pos.width() > faceMaxSizeRatioThreshold) {
            errors.add(FaceQualityErrorType.FACE_TOO_LARGE);
        } else if (pos.width() < minSizeRatio / 4f) {
            errors.add(FaceQualityErrorType.FACE_TOO_SMALL);
        }
        float brightness = brightness(frame);
        if (brightness < minBrightness * 0.3f) {
            errors.add(FaceQualityErrorType.FACE_TOO_DARK);
        } else if (brightness > 0.95f) {
            errors.add(FaceQualityErrorType.FACE_TOO_BRIGHT);
        }
        return errors;
    }

    /** Mean luma of the frame, 0..1. */
    private static float brightness(DetectionFrame frame) {
        byte[] yuv = frame.getYUVData();
        int n = frame.getImageWidth() * frame.getImageHeight();
        if (yuv == null || n <= 0 || yuv.length < n) {
            return 0f;
        }
        long sum = 0;
        for (int i = 0; i < n; i += 16) {
            sum += yuv[i] & 0xff;
        }
        return sum / (float) ((n + 15) / 16) / 255f;
    }
}
