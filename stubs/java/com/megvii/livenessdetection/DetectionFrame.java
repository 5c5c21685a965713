// Stand-in for the liveness detection engine (com.megvii.livenessdetection), which the registry does not serve.
package com.megvii.livenessdetection;

import com.megvii.livenessdetection.bean.FaceInfo;

/** One analysed camera frame (NV21) with the face found in it, or none. */
public class DetectionFrame {
    private final byte[] yuv;
    private final int width;
    private final int height;
    private final int rotation;
    private final FaceInfo faceInfo;

    public DetectionFrame(byte[] yuv, int width, int height, int rotation, FaceInfo faceInfo) {
        this.yuv = yuv;
        this.width = width;
        this.height = height;
        this.rotation = rotation;
        this.faceInfo = faceInfo;
    }

    public FaceInfo getFaceInfo() {
        return faceInfo;
    }

    public byte[] getYUVData() {
        return yuv;
    }

    public int getImageWidth() {
        return width;
    }

    public int getImageHeight() {
        return height;
    }

    public int getRotation() {
        return rotation;
    }
}
