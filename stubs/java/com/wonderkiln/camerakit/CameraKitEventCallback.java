// Stand-in for CameraKit (com.wonderkiln.camerakit), which the registry does not serve: the answer
// to a capture.
package com.wonderkiln.camerakit;

public interface CameraKitEventCallback<T> {
    void callback(T event);
}
