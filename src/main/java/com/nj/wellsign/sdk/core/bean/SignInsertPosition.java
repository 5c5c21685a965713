/*
 * Immutable area chosen on a page for inserting a signature image, given as four edges, plus where
 * a timestamp goes and its style. getX and getY return left and top unchanged. Width and height
 * are absolute differences, so reversed edges still give positive sizes.
 */
package com.nj.wellsign.sdk.core.bean;

/**
 * 插入签名图片的区域（页面的比例，自页面左上角量起）与其日期戳的样式和位置
 */
public class SignInsertPosition {
    /** 日期戳在图片右侧 */
    public static final int TIME_STAMP_POSITION_RIGHT = 0;
    /** 日期戳在图片下方 */
    public static final int TIME_STAMP_POSITION_BOTTOM = 1;
    /** 日期戳与图片的间距（像素） */
    private static final float TIME_STAMP_MARGIN = 10f;

    private final float top;
    private final float left;
    private final float bottom;
    private final float right;
    private final int timestampPosition;
    private final int timestampType;
    private final float displayPageSize;

    /**
     * @param insertMode      日期戳的位置，TIME_STAMP_POSITION_RIGHT 或 TIME_STAMP_POSITION_BOTTOM
     * @param type            日期戳样式，0为不加日期戳
     * @param displayPageSize 选定区域时页面显示的大小
     */
    public SignInsertPosition(float top, float left, float bottom, float right, int insertMode, int type, float displayPageSize) {
        this.top = top;
        this.left = left;
        this.bottom = bottom;
        this.right = right;
        // insertMode is stored without checking it against the two position constants.
        this.timestampPosition = insertMode;
        this.timestampType = type;
        this.displayPageSize = displayPageSize;
    }

    public float getX() {
        return left;
    }

    public float getY() {
        return top;
    }

    public float getWidth() {
        // Example: left 0.6 and right 0.2 give width 0.4, while getX still returns 0.6, which is
        // then the right-hand edge.
        return Math.abs(right - left);
    }

    public float getHeight() {
        // Same rule as width: top 0.5 and bottom 0.3 give 0.2.
        return Math.abs(bottom - top);
    }

    public int getTimestampType() {
        return timestampType;
    }

    public int getTimestampPosition() {
        return timestampPosition;
    }

    public float getTimestampMargin() {
        // Always 10, whatever the page's display size.
        return TIME_STAMP_MARGIN;
    }
}
