// Stand-in for the PictureSelector library (com.luck.picture.lib), which the registry does not serve:
// it hands picking, taking and cropping pictures to the system's own screens.
package com.luck.picture.lib.tools;

import android.app.Activity;
import android.graphics.Point;

public final class ScreenUtils {

    /** The full height of the screen, system bars included. */
    public static int getScreenHeightRealView(Activity activity) {
        Point size = new Point();
        activity.getWindowManager().getDefaultDisplay().getRealSize(size);
        return size.y;
    }
}
