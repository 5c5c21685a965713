package com.nj.wellsign.young.quill.pen;

import android.content.Context;
import android.view.MotionEvent;

/**
 * What the device's input tells about a pen: an event comes from a pen when its tool is a stylus
 * or an eraser.
 */
public class Hardware {
    private static Hardware instance;

    private Hardware(Context context) {
    }

    public static Hardware getInstance(Context context) {
        if (instance == null) {
            instance = new Hardware(context);
        }
        return instance;
    }

    public static boolean isPenEvent(MotionEvent event) {
        int tool = event.getToolType(0);
        return tool == MotionEvent.TOOL_TYPE_STYLUS || tool == MotionEvent.TOOL_TYPE_ERASER;
    }
}
