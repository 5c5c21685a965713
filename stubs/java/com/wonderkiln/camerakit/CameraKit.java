// Stand-in for CameraKit (com.wonderkiln.camerakit), which the registry does not serve. Constants.
package com.wonderkiln.camerakit;

public class CameraKit {
    public static class Constants {
        public static final int FACING_BACK = 0;
        public static final int FACING_FRONT = 1;
    }
}
