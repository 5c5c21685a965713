/*
 * Holds one set of watermark settings read from a policy. The constructor fills every field except
 * background color and font style, and there are no setters, so after construction the getters
 * only read back what was passed in.
 */
package com.garsadex.sandbox.config;

/**
 * The watermark settings as the policy gives them, before they are put into a WaterMarkConfig.
 */
public class WaterMarkParams {
    private String content;
    private int fontColor;
    private int horizontalSpacing;
    private int verticalSpacing;
    private float alpha;
    private int fontSize;
    /**
     * Not set by the constructor, so getBackgroundColor returns 0.
     */
    private int backgroundColor;
    /**
     * Not set by the constructor, so getFontStyle returns 0.
     */
    private int fontStyle;
    private float density;
    private boolean showUserName;
    private boolean showTimestamp;

    /**
     * Arguments come in a different order than the fields: font size and alpha come between color
     * and the spacings, so callers must follow this order and not the field list.
     */
    public WaterMarkParams(String content, int fontColor, int fontSize, float alpha, int horizontalSpacing,
                           int verticalSpacing, boolean showUserName, boolean showTimestamp) {
        this.content = content;
        this.fontColor = fontColor;
        this.fontSize = fontSize;
        this.alpha = alpha;
        this.horizontalSpacing = horizontalSpacing;
        this.verticalSpacing = verticalSpacing;
        this.showUserName = showUserName;
        this.showTimestamp = showTimestamp;
        // Density has no parameter, so it is always 1.
        this.density = 1f;
    }

    public String getContent() {
        return content;
    }

    public int getFontColor() {
        return fontColor;
    }

    public int getHorizontalSpacing() {
        return horizontalSpacing;
    }

    public int getVerticalSpacing() {
        return verticalSpacing;
    }

    public float getAlpha() {
        return alpha;
    }

    public int getFontSize() {
        return fontSize;
    }

    public int getBackgroundColor() {
        return backgroundColor;
    }

    public int getFontStyle() {
        return fontStyle;
    }

    public float getDensity() {
        return density;
    }

    public boolean isShowUserName() {
        return showUserName;
    }

    public boolean isShowTimestamp() {
        return showTimestamp;
    }
}
