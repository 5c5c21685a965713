// Stand-in for the PictureSelector library (com.luck.picture.lib), which the registry does not serve:
// it hands picking, taking and cropping pictures to the system's own screens.
package com.luck.picture.lib;

import android.app.Activity;
import android.content.ClipData;
import android.content.Intent;
import android.net.Uri;

import androidx.fragment.app.Fragment;

import com.luck.picture.lib.config.PictureConfig;
import com.luck.picture.lib.entity.LocalMedia;

import java.util.ArrayList;
import java.util.List;

/** Starts a picker for an activity; reads the pictures a picker returned. */
public final class PictureSelector {
    final Activity activity;

    private PictureSelector(Activity activity) {
        this.activity = activity;
    }

    public static PictureSelector create(Activity activity) {
        return new PictureSelector(activity);
    }

    public static PictureSelector create(Fragment fragment) {
        return new PictureSelector(fragment.getActivity());
    }

    public PictureSelectionModel openGallery(int mimeType) {
        return new PictureSelectionModel(this, PictureSelectionModel.GALLERY, mimeType);
    }

    public PictureSelectionModel openCamera(int mimeType) {
        return new PictureSelectionModel(this, PictureSelectionModel.CAMERA, mimeType);
    }

    public PictureSelectionModel openCrop() {
        return new PictureSelectionModel(this, PictureSelectionModel.CROP, 0);
    }

    public PictureSelectionModel openPicturePreview() {
        return new PictureSelectionModel(this, PictureSelectionModel.PREVIEW, 0);
    }

    /** The pictures of a picker's result: the items the system's picker chose, or those the result lists. */
    @SuppressWarnings("unchecked")
    public static List<LocalMedia> obtainMultipleResult(Intent data) {
        List<LocalMedia> result = new ArrayList<LocalMedia>();
        if (data == null) {
            return result;
        }
        Object listed = data.getSerializableExtra(PictureConfig.EXTRA_RESULT_SELECTION);
        if (listed instanceof List) {
            return (List<LocalMedia>) listed;
        }
        // Without a listed selection, as from the system picker, items are built from the clip
        // data or data URI, each with the intent's own type, which may be null; the library reads
        // only the listed selection.
        String type = data.getType();
        ClipData clip = data.getClipData();
        if (clip != null) {
            for (int i = 0; i < clip.getItemCount(); i++) {
                Uri uri = clip.getItemAt(i).getUri();
                if (uri != null) {
                    result.add(new LocalMedia(pathOf(uri), type));
                }
            }
        } else if (data.getData() != null) {
            LocalMedia media = new LocalMedia(pathOf(data.getData()), type);
            Uri cropped = data.getParcelableExtra(PictureConfig.EXTRA_CROP_OUTPUT);
            if (cropped != null) {
                media.setCutPath(cropped.getPath());
            }
            result.add(media);
        }
        return result;
    }

    private static String pathOf(Uri uri) {
        return "file".equals(uri.getScheme()) ? uri.getPath() : uri.toString();
    }
}
