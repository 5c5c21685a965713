package com.zalmevel.platform.util;

import android.app.Activity;
import android.graphics.Color;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * Colours of the title bars of every screen: the title text, the bar's background and the bar's
 * buttons. Set once from the server's configuration (or reset), read by each screen as it opens.
 */
public class TopMenuManager {

    private static TopMenuManager manager;

    private int titleColor = Color.BLACK;
    private int backGroundColor = Color.WHITE;
    private String nav_btn_color = "#333333";

    public static synchronized TopMenuManager getManager() {
        if (manager == null) {
            manager = new TopMenuManager();
        }
        return manager;
    }

    private TopMenuManager() {
    }

    /**
     * @param titleColor      title text colour, "0xRRGGBB" or "#RRGGBB"
     * @param backGroundColor bar background
     * @param nav_btn_color   colour of the bar's buttons, "0xRRGGBB" or "#RRGGBB"
     */
    public void setColor(String titleColor, int backGroundColor, String nav_btn_color) {
        this.titleColor = Color.parseColor(toColorString(titleColor));
        this.backGroundColor = backGroundColor;
        this.nav_btn_color = toColorString(nav_btn_color);
    }

    private static String toColorString(String color) {
        if (color == null) {
            return "#000000";
        }
        color = color.trim();
        if (color.startsWith("0x") || color.startsWith("0X")) {
            return "#" + color.substring(2);
        }
        return color.startsWith("#") ? color : "#" + color;
    }

    public int getTitleColor() {
        return titleColor;
    }

    public int getBackGroundColor() {
        return backGroundColor;
    }

    /** The buttons' colour as "#RRGGBB", for Color.parseColor. */
    public String getNav_btn_color() {
        return nav_btn_color;
    }

    /**
     * Paints a screen's title bar: background of the bar and of the status bar space, title text
     * and back arrow.
     */
    public void setViewColor(Activity activity, View headLayout, View statusBarView, TextView title, View back) {
        if (headLayout != null) {
            headLayout.setBackgroundColor(backGroundColor);
        }
        if (statusBarView != null) {
            statusBarView.setBackgroundColor(backGroundColor);
        }
        if (title != null) {
            title.setTextColor(titleColor);
        }
        if (back instanceof ImageView) {
            ((ImageView) back).setColorFilter(Color.parseColor(nav_btn_color));
        }
    }

    /** Colours the online status text under a chat's title like the title. */
    public void setStatusViewColor(Activity activity, TextView statusView) {
        if (statusView != null) {
            statusView.setTextColor(titleColor);
        }
    }
}
