package com.talrilia.imkit.model;

/**
 * One choice of an action sheet: its text, its text colour ("#rrggbb", or null for the sheet's
 * own), the number it answers with when tapped, and an extra value of the caller's.
 */
public class SheetItem {
    private String name;
    private String color;
    private String extra;
    private int id;

    public SheetItem(String name, String color, int id) {
        this.name = name;
        this.color = color;
        this.id = id;
    }

    public SheetItem(String name, String color, String extra, int id) {
        this(name, color, id);
        this.extra = extra;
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
