package com.talrilia.imkit.widget;

import android.graphics.Color;

/**
 * The pen of the handwriting screens: its colour and its width, shared while one draws.
 */
public class FingerMatrix {
    public static int colorValue = Color.rgb(255, 0, 0);
    public static int penSizeValue = 5;
}
