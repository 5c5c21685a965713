// Stand-in for the float window library's Screen (com.yhao.floatwindow): which screen side a size is a share of.
package com.yhao.floatwindow;

public class Screen {
    public static final int width = 0;
    public static final int height = 1;
}
