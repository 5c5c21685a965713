package com.nj.wellsign.sdk.quill.pen;

import android.content.Context;
import android.view.InputDevice;
import android.view.MotionEvent;

import java.util.HashSet;
import java.util.Set;

/**
 * Tells pen input from finger input: an event is a pen's when its tool is a stylus or an eraser,
 * or when it comes from one of the stylus devices found by init.
 */
public class StylusDetector {
    private static final Set<Integer> stylusDeviceIds = new HashSet<>();

    /** Looks up the input devices that are styluses. */
    public static void init(Context context) {
        stylusDeviceIds.clear();
        for (int id : InputDevice.getDeviceIds()) {
            InputDevice device = InputDevice.getDevice(id);
            if (device != null && device.supportsSource(InputDevice.SOURCE_STYLUS)) {
                stylusDeviceIds.add(id);
            }
        }
    }

    public static boolean isStylus(MotionEvent event) {
        int tool = event.getToolType(0);
        return tool == MotionEvent.TOOL_TYPE_STYLUS || tool == MotionEvent.TOOL_TYPE_ERASER
                || stylusDeviceIds.contains(event.getDeviceId());
    }
}
