package com.nj.wellsign.sdk.core.entrance;

/**
 * <p>描述：画笔设置</p>
 */
public class BrushOptions {

    // 签批笔颜色
    public enum BrushColor {
        BlACK,
        GRAY,
        RED,
        BLUE,
        PURPLE,
        YELLOW,
        GREEN
    }

    private BrushColor signBrushDefaultColor;    // 默认的签批画笔颜色
    private int signBrushGear = 3;               // 签批画笔档位，默认为3

    public BrushColor getSignBrushDefaultColor() {
        return signBrushDefaultColor;
    }

    public int getSignBrushGear() {
        return signBrushGear;
    }
}
