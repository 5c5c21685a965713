// Stand-in for the PictureSelector library (com.luck.picture.lib), which the registry does not serve:
// it hands picking, taking and cropping pictures to the system's own screens.
package com.luck.picture.lib.config;

import android.content.Intent;
import android.net.Uri;

/** Request codes, selection modes and the extras of the picker's results. */
public final class PictureConfig {
    public static final int CHOOSE_REQUEST = 188;
    public static final int REQUEST_CROP = 69;
    public static final int SINGLE = 1;
    public static final int MULTIPLE = 2;
    public static final String EXTRA_RESULT_SELECTION = "extra_result_media";
    public static final String EXTRA_CROP_OUTPUT = "output";

    /** The path of the cropped picture that a crop result carries. */
    public static String getCropImage(Intent data) {
        if (data == null) {
            return null;
        }
        Uri output = data.getParcelableExtra(EXTRA_CROP_OUTPUT);
        if (output == null) {
            output = data.getData();
        }
        return output == null ? null : output.getPath();
    }
}
