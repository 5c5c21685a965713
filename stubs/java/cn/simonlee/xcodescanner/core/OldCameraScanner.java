// Stand-in for the ZBar scanner library (cn.simonlee.xcodescanner): the scanner over android.hardware.Camera.
package cn.simonlee.xcodescanner.core;

import android.hardware.Camera;

/** Scanner over the old camera API; the flash follows the camera it holds (none when no device is open). */
public class OldCameraScanner implements CameraScanner {
    private Camera camera;

    public Camera getCamera() {
        return camera;
    }

    @Override
    public void openFlash() {
        setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
    }

    @Override
    public void closeFlash() {
        setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
    }

    private void setFlashMode(String mode) {
        if (camera == null) {
            return;
        }
        Camera.Parameters parameters = camera.getParameters();
        parameters.setFlashMode(mode);
        camera.setParameters(parameters);
    }
}
