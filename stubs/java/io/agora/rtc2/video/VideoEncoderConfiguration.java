// Stand-in for the real-time voice and video SDK (io.agora.rtc2). The served AAR (io.agora.rtc:full-sdk:4.2.6) keeps
// its classes in libs/agora-rtc-sdk.jar, which the build does not put on the class path, and its engine needs native
// code that cannot load in the JVM; this plain stand-in keeps the settings and lets the call screens run their own
// path: joining a channel is answered with an error, no other user ever arrives and no media flows.
package io.agora.rtc2.video;

public class VideoEncoderConfiguration {
    public VideoDimensions dimensions;
    public int frameRate;
    public ORIENTATION_MODE orientationMode;
    /** The bit rate in Kbps; 0 lets the engine choose. */
    public int bitrate;

    public static class VideoDimensions {
        public int width;
        public int height;

        public VideoDimensions(int width, int height) {
            this.width = width;
            this.height = height;
        }
    }

    public enum FRAME_RATE {
        FRAME_RATE_FPS_1(1), FRAME_RATE_FPS_7(7), FRAME_RATE_FPS_10(10), FRAME_RATE_FPS_15(15), FRAME_RATE_FPS_24(24), FRAME_RATE_FPS_30(30);
        private final int value;

        FRAME_RATE(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }

    public enum ORIENTATION_MODE {
        ORIENTATION_MODE_ADAPTIVE, ORIENTATION_MODE_FIXED_LANDSCAPE, ORIENTATION_MODE_FIXED_PORTRAIT
    }

    public VideoEncoderConfiguration(VideoDimensions dimensions, FRAME_RATE frameRate, ORIENTATION_MODE orientationMode) {
        this.dimensions = dimensions;
        this.frameRate = frameRate.getValue();
        this.orientationMode = orientationMode;
    }

    public VideoEncoderConfiguration(VideoDimensions dimensions, FRAME_RATE frameRate, int bitrate, ORIENTATION_MODE orientationMode) {
        this(dimensions, frameRate, orientationMode);
        this.bitrate = bitrate;
    }
}
