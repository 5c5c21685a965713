/*
 * A scan screen that owns one CameraScanner, through which callers drive the camera.
 */
package weaver.fw.com.scanning;

import cn.simonlee.xcodescanner.core.CameraScanner;
import cn.simonlee.xcodescanner.core.OldCameraScanner;

/**
 * ZBar扫码，相机由OldCameraScanner提供（闪光灯、缩放通过它操作）
 */
public class ZbarCaptureFragment extends BaseScanFragment {
    /**
     * The scanner is created with the fragment, so it is non-null even before any view exists.
     */
    private CameraScanner cameraScanner = new OldCameraScanner();

    public CameraScanner getCameraScanner() {
        return cameraScanner;
    }
}
