// Stand-in for the PictureSelector library (com.luck.picture.lib), which the registry does not serve:
// it hands picking, taking and cropping pictures to the system's own screens.
package com.luck.picture.lib;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;

import com.luck.picture.lib.config.PictureConfig;
import com.luck.picture.lib.config.PictureMimeType;

import java.io.File;
import java.util.List;

/** The settings of one picker; forResult and the like start the system screen that does the work. */
public final class PictureSelectionModel {
    static final int GALLERY = 0;
    static final int CAMERA = 1;
    static final int CROP = 2;
    static final int PREVIEW = 3;

    private final PictureSelector selector;
    private final int mode;
    private final int mimeType;
    private int selectionMode = PictureConfig.MULTIPLE;
    private boolean crop;
    private List<String> previewImages;

    PictureSelectionModel(PictureSelector selector, int mode, int mimeType) {
        this.selector = selector;
        this.mode = mode;
        this.mimeType = mimeType;
    }

    public PictureSelectionModel selectionMode(int selectionMode) {
        this.selectionMode = selectionMode;
        return this;
    }

    public PictureSelectionModel enableCrop(boolean crop) {
        this.crop = crop;
        return this;
    }

    /**
     * The count is ignored here; the library stops the user at this many items, while the system
     * picker this stub opens sets no limit.
     */
    public PictureSelectionModel maxSelectNum(int max) {
        return this;
    }

    public PictureSelectionModel setNoScreen(boolean noScreen) {
        return this;
    }

    public PictureSelectionModel setStatusBarColorPrimaryDark(int color) {
        return this;
    }

    public PictureSelectionModel setTitleTextColor(int color) {
        return this;
    }

    public PictureSelectionModel setFontSizeStyle(int style) {
        return this;
    }

    public PictureSelectionModel setSendMultiple(boolean sendMultiple) {
        return this;
    }

    public PictureSelectionModel enableAutoGiration(boolean autoRotation) {
        return this;
    }

    public PictureSelectionModel previewImage(boolean preview) {
        return this;
    }

    public PictureSelectionModel previewVideo(boolean preview) {
        return this;
    }

    public PictureSelectionModel isCamera(boolean camera) {
        return this;
    }

    public PictureSelectionModel enableOriginalView(boolean originalView) {
        return this;
    }

    public PictureSelectionModel unablePreviewEditMode(boolean unable) {
        return this;
    }

    public PictureSelectionModel setPreviewImages(List<String> images) {
        this.previewImages = images;
        return this;
    }

    /**
     * Unlike the library, which opens its own picker screen, this hands the request to the
     * system's camera or document picker, so the result intent has the system's shape.
     */
    public void forResult(int requestCode) {
        Activity activity = selector.activity;
        Intent intent;
        if (mode == CAMERA) {
            intent = new Intent(mimeType == PictureMimeType.TYPE_VIDEO ? MediaStore.ACTION_VIDEO_CAPTURE : MediaStore.ACTION_IMAGE_CAPTURE);
        } else {
            intent = new Intent(Intent.ACTION_GET_CONTENT);
            intent.addCategory(Intent.CATEGORY_OPENABLE);
            intent.setType(mimeType == PictureMimeType.TYPE_IMAGE ? "image/*" : mimeType == PictureMimeType.TYPE_VIDEO ? "video/*" : "*/*");
            // Crop only turns off multiple choice here; no crop screen follows the pick, whereas
            // the library crops the chosen picture before returning.
            intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, selectionMode == PictureConfig.MULTIPLE && !crop);
        }
        activity.startActivityForResult(intent, requestCode);
    }

    /** Shows the pictures to preview, the first one, in the system's viewer. */
    public void forPreviewResult(int requestCode) {
        if (previewImages == null || previewImages.isEmpty()) {
            return;
        }
        String first = previewImages.get(0);
        Uri uri = first.contains("://") ? Uri.parse(first) : Uri.fromFile(new File(first));
        Intent intent = new Intent(Intent.ACTION_VIEW).setDataAndType(uri, "image/*");
        selector.activity.startActivityForResult(intent, requestCode);
    }

    /** Asks the system's crop screen to crop a picture; the result comes back under REQUEST_CROP. */
    public void forCropResult(Activity activity, String path) {
        Uri uri = path.contains("://") ? Uri.parse(path) : Uri.fromFile(new File(path));
        File out = new File(activity.getExternalCacheDir(), "crop_" + System.currentTimeMillis() + ".jpg");
        Intent intent = new Intent("com.android.camera.action.CROP").setDataAndType(uri, "image/*");
        intent.putExtra("crop", "true");
        intent.putExtra(PictureConfig.EXTRA_CROP_OUTPUT, Uri.fromFile(out));
        activity.startActivityForResult(intent, PictureConfig.REQUEST_CROP);
    }
}
