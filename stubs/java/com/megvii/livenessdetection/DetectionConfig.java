// Stand-in for the liveness detection engine (com.megvii.livenessdetection), which the registry does not serve.
package com.megvii.livenessdetection;

public class DetectionConfig {
    public final long timeout;

    private DetectionConfig(long timeout) {
        this.timeout = timeout;
    }

    public static class Builder {
        private long timeout = 10000;

        public Builder setDetectionTimeout(long timeout) {
            this.timeout = timeout;
            return this;
        }

        public DetectionConfig build() {
            return new DetectionConfig(timeout);
        }
    }
}
