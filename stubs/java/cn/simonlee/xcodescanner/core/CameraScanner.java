// Stand-in for the ZBar scanner library (cn.simonlee.xcodescanner), which the registry does not serve.
package cn.simonlee.xcodescanner.core;

/** A camera that scans codes and can switch its flash. */
public interface CameraScanner {
    void openFlash();

    void closeFlash();
}
