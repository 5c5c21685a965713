/*
 * Collects the reader's toolbar settings: a visibility flag and a label for each of five buttons
 * (sign, comment, text, date, picture), plus a shared background color, text color and background
 * opacity. Every field has a default, so an untouched instance shows all buttons with their
 * Chinese labels as white text on a dark background. The two color setters normalize input to a
 * leading '#', while all other setters store values as given.
 */
package com.nj.wellsign.young.wellsignsdk.entrance;

/**
 * <p>描述：阅读器中按钮属性设置</p>
 */
public class ReaderButtonsOptions {
    private boolean signBtnVisible = true;       // 是否可见“添加签批”，默认为可见
    private String signBtnText = "签批";         // “签批按钮”显示文字

    private boolean commentBtnVisible = true;    // 是否可见“添加批注”，默认为可见
    private String commentBtnText = "批注";      // “批注按钮”显示文字

    private boolean textBtnVisible = true;       // 是否可见“添加文字”，默认为可见
    private String textBtnText = "文字";         // “文字按钮”显示文字

    private boolean dateBtnVisible = true;       // 是否可见“添加日期”，默认为可见
    private String dateBtnText = "日期";         // “日期按钮”显示文字

    private boolean picBtnVisible = true;        // 是否可见“添加图片”，默认为可见
    private String picBtnText ="图片";           // “图片按钮”显示文字

    /**
     * Kept as a '#'-prefixed hex string; setBkColor adds the '#' when it is missing.
     */
    private String bkColor = "#1C1C1C";          // 按钮背景色 #FFFFFF 指示RGB色值
    private String textColor = "#FFFFFF";        // 按钮文字颜色 #FFFFFF 指示RGB色值

    /**
     * Starts at -1 and keeps that value unless setBkOpacity is called; the setter stores any int
     * unchanged.
     */
    private int bkOpacity = -1;                  // 背景透明度

    public boolean isSignBtnVisible() {
        return signBtnVisible;
    }

    public void setSignBtnVisible(boolean signBtnVisible) {
        this.signBtnVisible = signBtnVisible;
    }

    public boolean isCommentBtnVisible() {
        return commentBtnVisible;
    }

    public void setCommentBtnVisible(boolean commentBtnVisible) {
        this.commentBtnVisible = commentBtnVisible;
    }

    public boolean isTextBtnVisible() {
        return textBtnVisible;
    }

    public void setTextBtnVisible(boolean textBtnVisible) {
        this.textBtnVisible = textBtnVisible;
    }

    public boolean isDateBtnVisible() {
        return dateBtnVisible;
    }

    public void setDateBtnVisible(boolean dateBtnVisible) {
        this.dateBtnVisible = dateBtnVisible;
    }

    public boolean isPicBtnVisible() {
        return picBtnVisible;
    }

    public void setPicBtnVisible(boolean picBtnVisible) {
        this.picBtnVisible = picBtnVisible;
    }

    public String getBkColor() {
        return bkColor;
    }

    public void setBkColor(String bkColor) {
        // Adds '#' only when it is absent, so "1C1C1C" and "#1C1C1C" both store "#1C1C1C". The
        // argument must be non-null because startsWith is called on it, and the rest is not
        // checked as hex.
        if (!bkColor.startsWith("#")){
            this.bkColor = "#" + bkColor;
        } else {
            this.bkColor = bkColor;
        }
    }

    public int getBkOpacity() {
        return bkOpacity;
    }

    public void setBkOpacity(int bkOpacity) {
        this.bkOpacity = bkOpacity;
    }

    public String getSignBtnText() {
        return signBtnText;
    }

    public void setSignBtnText(String signBtnText) {
        this.signBtnText = signBtnText;
    }

    public String getCommentBtnText() {
        return commentBtnText;
    }

    public void setCommentBtnText(String commentBtnText) {
        this.commentBtnText = commentBtnText;
    }

    public String getTextBtnText() {
        return textBtnText;
    }

    public void setTextBtnText(String textBtnText) {
        this.textBtnText = textBtnText;
    }

    public String getDateBtnText() {
        return dateBtnText;
    }

    public void setDateBtnText(String dateBtnText) {
        this.dateBtnText = dateBtnText;
    }

    public String getPicBtnText() {
        return picBtnText;
    }

    public void setPicBtnText(String picBtnText) {
        this.picBtnText = picBtnText;
    }

    public String getTextColor() {
        return textColor;
    }

    public void setTextColor(String textColor) {
        // Uses the same normalization as setBkColor: "FFFFFF" becomes "#FFFFFF", and a value
        // already starting with '#' is kept as it is.
        if (!textColor.startsWith("#")) {
            this.textColor = "#" + textColor;
        } else {
            this.textColor = textColor;
        }
    }
}
