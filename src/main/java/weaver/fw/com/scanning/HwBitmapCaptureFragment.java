/*
 * Switches the device torch through the system camera service, for a scan screen that works on
 * bitmaps. The answer tells the caller whether the device has a flash and, if so, which state was
 * asked for.
 */
package weaver.fw.com.scanning;

import android.content.Context;
import android.content.pm.PackageManager;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraManager;

/**
 * 华为扫码（bitmap字节流方式），闪光灯直接通过系统相机服务开关
 */
public class HwBitmapCaptureFragment extends BaseScanFragment {

    /**
     * 开关闪光灯，返回""表示设备不支持闪光灯，否则返回"on"或"off"
     */
    public String flash(boolean open) {
        Context context = getContext();
        // If the fragment has no context or the device lacks the flash feature, the answer is "",
        // the same as when no camera reports a flash.
        if (context == null || !context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA_FLASH)) {
            return "";
        }
        try {
            CameraManager manager = (CameraManager) context.getSystemService(Context.CAMERA_SERVICE);
            // Only the first camera whose characteristics report a flash is switched, and the
            // method returns there.
            for (String id : manager.getCameraIdList()) {
                Boolean hasFlash = manager.getCameraCharacteristics(id).get(CameraCharacteristics.FLASH_INFO_AVAILABLE);
                if (hasFlash != null && hasFlash) {
                    manager.setTorchMode(id, open);
                    return open ? "on" : "off";
                }
            }
        } catch (Exception e) {
            // Any failure in the camera service falls through to the empty answer below.
            e.printStackTrace();
        }
        return "";
    }
}
