package com.garsadex.sandbox.config;

/**
 * The watermark drawn over the app's windows: text, colours, spacing, size and the flags that add
 * the user name or the time to the text.
 */
public class WaterMarkConfig extends Config {
    public String content;
    public int fontColor;
    public int horizontalSpacing;
    public int defaultHorizontalSpacing;
    public int verticalSpacing;
    public int defaultVerticalSpacing;
    public float alpha;
    public int fontSize;
    public int backgroundColor;
    public int fontStyle;
    public float density;
    private int mFlags;

    public void addFlag(int flag) {
        mFlags |= flag;
    }

    @Override
    public String toString() {
        return super.toString() + "{content=" + content + ", fontColor=" + fontColor + ", spacing=" + horizontalSpacing
                + "x" + verticalSpacing + ", alpha=" + alpha + ", fontSize=" + fontSize + ", flags=" + mFlags + "}";
    }
}
