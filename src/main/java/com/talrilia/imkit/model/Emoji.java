package com.talrilia.imkit.model;

/**
 * One emoji of the emoji board: its code point and its picture.
 */
public class Emoji {
    private final int code;
    private final int res;

    public Emoji(int code, int res) {
        this.code = code;
        this.res = res;
    }

    public int getCode() {
        return code;
    }

    public int getRes() {
        return res;
    }
}
