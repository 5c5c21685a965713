/*
 * Carries the pen settings for signing and for annotating strokes: a color from the BrushColor set
 * and an integer gear for each kind.
 */
package com.nj.wellsign.young.wellsignsdk.entrance;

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

    /**
     * Both default colors stay null until their setters are called, unlike the gears, which start
     * at 3 and 1.
     */
    private BrushColor signBrushDefaultColor;    // 默认的签批画笔颜色
    private int signBrushGear = 3;               // 签批画笔档位，默认为3
    private BrushColor commentBrushDefaultColor; // 默认的批注颜色
    private int commentBrushGear = 1;            // 批注画笔档位，默认为1

    public BrushColor getSignBrushDefaultColor() {
        return signBrushDefaultColor;
    }

    public void setSignBrushDefaultColor(BrushColor signBrushDefaultColor) {
        this.signBrushDefaultColor = signBrushDefaultColor;
    }

    public int getSignBrushGear() {
        return signBrushGear;
    }

    /**
     * Any int is stored as given; no range of gears is enforced here.
     */
    public void setSignBrushGear(int signBrushGear) {
        this.signBrushGear = signBrushGear;
    }

    public BrushColor getCommentBrushDefaultColor() {
        return commentBrushDefaultColor;
    }

    public void setCommentBrushDefaultColor(BrushColor commentBrushDefaultColor) {
        this.commentBrushDefaultColor = commentBrushDefaultColor;
    }

    public int getCommentBrushGear() {
        return commentBrushGear;
    }

    public void setCommentBrushGear(int commentBrushGear) {
        this.commentBrushGear = commentBrushGear;
    }
}
