/*
 * Describes a rectangular signing area by integer position and size, plus a hint text, with every
 * value stored exactly as set.
 */
package com.nj.wellsign.young.wellsignsdk.entrance;

/**
 * <p>描述：签批区域</p>
 */
public class SignArea {
    /**
     * Until they are set, the four integers are 0 and the hint text is null; the setters accept
     * any int, including zero or negative sizes.
     */
    private int signAreaX;          // 签批区域x坐标
    private int signAreaY;          // 签批区域y坐标
    private int signAreaWidth;      // 签批区域宽度
    private int signAreaHeigth;     // 签批区域高度
    private String signHintText;    // 提醒文字

    public int getSignAreaX() {
        return signAreaX;
    }

    public void setSignAreaX(int signAreaX) {
        this.signAreaX = signAreaX;
    }

    public int getSignAreaY() {
        return signAreaY;
    }

    public void setSignAreaY(int signAreaY) {
        this.signAreaY = signAreaY;
    }

    public int getSignAreaWidth() {
        return signAreaWidth;
    }

    public void setSignAreaWidth(int signAreaWidth) {
        this.signAreaWidth = signAreaWidth;
    }

    public int getSignAreaHeigth() {
        return signAreaHeigth;
    }

    public void setSignAreaHeigth(int signAreaHeigth) {
        this.signAreaHeigth = signAreaHeigth;
    }

    public String getSignHintText() {
        return signHintText;
    }

    public void setSignHintText(String signHintText) {
        this.signHintText = signHintText;
    }
}
