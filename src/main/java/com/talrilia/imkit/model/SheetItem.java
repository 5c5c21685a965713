package com.talrilia.imkit.model;

/**
 * One choice of an action sheet: its text, its text colour ("#rrggbb", or null for the sheet's
 * own), the number it answers with when tapped, an optional picture, and an extra value of the
 * caller's.
 */
public class SheetItem {
    private String name;
    private String color;
    private String extra;
    private int id;
    private int icon;
    private String logo;

    public SheetItem(String name, String color, int id) {
        this.name = name;
        this.color = color;
        this.id = id;
    }

    /** A choice with a picture (a drawable id; -1 for none) before its text. */
    public SheetItem(int icon, String name, String color, int id) {
        this(name, color, id);
        this.icon = icon;
    }

    /** A choice with a picture at an address (logo) before its text. */
    public SheetItem(String logo, String name, String color, int id) {
        this(name, color, id);
        this.logo = logo;
    }

    public String getLogo() {
        return logo;
    }

    public int getIcon() {
        return icon;
    }

    public String getName() {
        return name;
    }

    public String getColor() {
        return color;
    }

    public int getId() {
        return id;
    }

    public String getExtra() {
        return extra;
    }

    public void setExtra(String extra) {
        this.extra = extra;
    }
}
