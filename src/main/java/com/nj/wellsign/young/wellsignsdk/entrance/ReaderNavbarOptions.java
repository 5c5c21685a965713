/*
 * Holds the reader navigation bar's background color and opacity, which default to #EFAD00 and -1.
 */
package com.nj.wellsign.young.wellsignsdk.entrance;

/**
 * <p>描述：阅读器导航条设置</p>
 */
public class ReaderNavbarOptions {
    private String barColor = "#EFAD00";         // 导航条背景色 指示RGB色值, 默认是 #EFAD00
    private int barOpacity = -1;                 // 背景透明度

    public String getBarColor() {
        return barColor;
    }

    public void setBarColor(String barColor) {
        // Prefixes '#' when it is missing, so "EFAD00" is stored as "#EFAD00"; a null argument
        // throws.
        if (!barColor.startsWith("#")){
            this.barColor = "#" + barColor;
        } else {
            this.barColor = barColor;
        }
    }

    public int getBarOpacity() {
        return barOpacity;
    }

    public void setBarOpacity(int barOpacity) {
        this.barOpacity = barOpacity;
    }
}
