package com.nj.wellsign.sdk.quill.draw;

/**
 * The page's ruling and zoom settings that strokes are drawn with.
 */
public class PenSettings {

    /** The ruling of a page. */
    public enum LineStyle {
        RULED,
        NARROWRULED
    }

    /** A zoom level; LEVELS[0] is the page's starting scale. */
    public static class ScaleLevel {
        public static final ScaleLevel[] LEVELS = {new ScaleLevel(1f)};

        public final float value;

        public ScaleLevel(float value) {
            this.value = value;
        }
    }

    /** The settings a page hands to its strokes. */
    public static class PenConfig {
        private LineStyle lineStyle = LineStyle.RULED;
        private float scale = ScaleLevel.LEVELS[0].value;

        public void setLineStyle(LineStyle lineStyle) {
            this.lineStyle = lineStyle;
        }

        public void setScale(float scale) {
            this.scale = scale;
        }
    }
}
