// Stand-in for the zxing scanner library's camera access (com.uuzuche.lib_zxing.camera): no camera device is opened.
package com.uuzuche.lib_zxing.camera;

import android.content.Context;
import android.hardware.Camera;

/** The camera behind the zxing scanner; here no device is opened, so there is no camera and no flash. */
public class CameraManager {
    private static CameraManager cameraManager;
    private Camera camera;

    private CameraManager(Context context) {
    }

    public static void init(Context context) {
        if (cameraManager == null && context != null) {
            cameraManager = new CameraManager(context);
        }
    }

    public static CameraManager get() {
        return cameraManager;
    }

    public Camera getCamera() {
        return camera;
    }

    /** Switches the flash; an empty answer means the device has no flash, else "on" or "off". */
    public String flash(boolean open) {
        if (camera == null) {
            return "";
        }
        Camera.Parameters parameters = camera.getParameters();
        parameters.setFlashMode(open ? Camera.Parameters.FLASH_MODE_TORCH : Camera.Parameters.FLASH_MODE_OFF);
        camera.setParameters(parameters);
        return open ? "on" : "off";
    }
}
