// Stand-in for the SmartCropper library (me.pqpo.smartcropperlib): its native edge detection is not available, so scan
// answers the four corners of the whole image (top left, top right, bottom right, bottom left).
package me.pqpo.smartcropperlib;

import android.graphics.Bitmap;
import android.graphics.Point;

public class HqSmartCropper {
    public static Point[] scan(Bitmap bitmap) {
        if (bitmap == null) {
            return null;
        }
        int w = bitmap.getWidth() - 1;
        int h = bitmap.getHeight() - 1;
        return new Point[]{new Point(0, 0), new Point(w, 0), new Point(w, h), new Point(0, h)};
    }
}
