package com.nj.wellsign.sdk.quill.input.smoothing;

import java.util.List;

/**
 * Smooths a pen's sampled coordinates with a centred moving average; the first and last samples
 * stay where they are.
 */
public class PointSmoother {

    /** How strongly the samples are smoothed. */
    public enum SmootherConfig {
        NONE(0),
        LIGHT(1),
        STRONG(2);

        final int radius;

        SmootherConfig(int radius) {
            this.radius = radius;
        }
    }

    private final int radius;

    private PointSmoother(int radius) {
        this.radius = radius;
    }

    public static PointSmoother create(SmootherConfig config) {
        return new PointSmoother(config == null ? 0 : config.radius);
    }

    /** Smooths values in place. */
    public void smooth(List<Float> values) {
        int n = values.size();
        if (radius == 0 || n < 3) {
            return;
        }
        float[] src = new float[n];
        for (int i = 0; i < n; i++) {
            src[i] = values.get(i);
        }
        for (int i = 1; i < n - 1; i++) {
            int r = Math.min(radius, Math.min(i, n - 1 - i));
            float sum = 0;
            for (int j = i - r; j <= i + r; j++) {
                sum += src[j];
            }
            values.set(i, sum / (2 * r + 1));
        }
    }
}
