// Stand-in for the liveness detection engine (com.megvii.livenessdetection), which the registry does not serve.
// It finds the face in each frame with the framework's android.media.FaceDetector; it cannot recognise the asked
// actions (blink, mouth, head turns), so a check never passes here: it ends with TIMEOUT when the time is up.
package com.megvii.livenessdetection;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.PointF;
import android.media.FaceDetector;
import android.os.SystemClock;

import com.megvii.livenessdetection.bean.FaceIDDataStruct;
import com.megvii.livenessdetection.bean.FaceInfo;

public class Detector {
    public enum DetectionType {
        NONE, DONE, BLINK, MOUTH, POS_PITCH, POS_YAW, POS_YAW_LEFT, POS_YAW_RIGHT, POS_PITCH_UP, POS_PITCH_DOWN, AIMLESS
    }

    public enum DetectionFailedType {
        ACTIONBLEND, NOTVIDEO, TIMEOUT, MASK, FACENOTCONTINUOUS, TOOMANYFACELOST, FACELOSTNOTCONTINUOUS, TOOMONOTONOUS
    }

    public interface DetectionListener {
        DetectionType onDetectionSuccess(DetectionFrame validFrame);

        void onDetectionFailed(DetectionFailedType type);

        void onFrameDetected(long timeout, DetectionFrame frame);
    }

    private final DetectionConfig config;
    private DetectionListener listener;
    private DetectionType type = DetectionType.NONE;
    private long stepStart;
    private boolean inited;
    private final FaceIDDataStruct data = new FaceIDDataStruct();

    public Detector(Context context, DetectionConfig config) {
        this.config = config;
    }

    /** Loads the model; without model data the engine can't start. */
    public boolean init(Context context, String model, String reserved) {
        // Only checks that the model text is non-empty; nothing is loaded or parsed, unlike the
        // engine, which builds its model from this data.
        inited = model != null && model.length() > 0;
        return inited;
    }

    public void setDetectionListener(DetectionListener listener) {
        this.listener = listener;
    }

    public void reset() {
        type = DetectionType.NONE;
        data.images.clear();
        data.delta = "";
    }

    public void changeDetectionType(DetectionType type) {
        this.type = type;
        stepStart = SystemClock.elapsedRealtime();
    }

    public FaceIDDataStruct getFaceIDDataStruct() {
        return data;
    }

    public void release() {
        inited = false;
        listener = null;
    }

    /** Analyses one NV21 frame; false when there is no running step to check it for. */
    public boolean doDetection(byte[] yuv, int width, int height, int rotation) {
        if (!inited || listener == null || type == DetectionType.NONE || type == DetectionType.DONE) {
            return false;
        }
        long left = config.timeout - (SystemClock.elapsedRealtime() - stepStart);
        if (left <= 0) {
            type = DetectionType.NONE;
            listener.onDetectionFailed(DetectionFailedType.TIMEOUT);
            return true;
        }
        listener.onFrameDetected(left, new DetectionFrame(yuv, width, height, rotation, findFace(yuv, width, height)));
        return true;
    }

    private static FaceInfo findFace(byte[] yuv, int width, int height) {
        int w = width & ~1;
        if (yuv == null || w <= 0 || height <= 0 || yuv.length < width * height) {
            return null;
        }
        try {
            int[] pixels = new int[w * height];
            for (int y = 0; y < height; y++) {
                for (int x = 0; x < w; x++) {
                    int g = yuv[y * width + x] & 0xff;
                    pixels[y * w + x] = 0xff000000 | (g << 16) | (g << 8) | g;
                }
            }
            Bitmap bm = Bitmap.createBitmap(pixels, w, height, Bitmap.Config.RGB_565);
            FaceDetector.Face[] faces = new FaceDetector.Face[1];
            if (new FaceDetector(w, height, 1).findFaces(bm, faces) < 1) {
                return null;
            }
            PointF mid = new PointF();
            faces[0].getMidPoint(mid);
            float eyes = faces[0].eyesDistance();
            FaceInfo info = new FaceInfo();
            // The box is guessed from the eye distance that FaceDetector reports: one eye distance
            // left, right and above the midpoint, one and a half below, as fractions of the frame;
            // e.g. midpoint (320, 240) and eye distance 60 in a 640 by 480 frame give 0.40625,
            // 0.375, 0.59375, 0.6875.
            info.position.set((mid.x - eyes) / w, (mid.y - eyes) / height, (mid.x + eyes) / w, (mid.y + eyes * 1.5f) / height);
            info.confidence = faces[0].confidence();
            return info;
        } catch (Throwable e) {
            return null;
        }
    }
}
