package com.lorsalia.sdk.ui;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.webkit.ValueCallback;

/**
 * Opens the system file picker for a web page's file input and hands the picked file back.
 * The picker's result comes with request code 4.
 */
public class UploadHandler {
    static final int REQUEST_CODE = 4;
    private final Activity activity;
    private ValueCallback<Uri> uploadMessage;
    private boolean handled;

    public UploadHandler(Activity activity) {
        this.activity = activity;
    }

    public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType, String capture) {
        uploadMessage = uploadMsg;
        handled = false;
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        intent.setType(acceptType == null || acceptType.length() == 0 ? "*/*" : acceptType.split(";")[0]);
        try {
            activity.startActivityForResult(Intent.createChooser(intent, null), REQUEST_CODE);
        } catch (RuntimeException e) {
            onResult(Activity.RESULT_CANCELED, null);
        }
    }

    /**
     * Answers the page once: with the picked file, or null when nothing was picked.
     */
    public void onResult(int resultCode, Intent intent) {
        if (handled || uploadMessage == null) {
            return;
        }
        handled = true;
        Uri result = resultCode == Activity.RESULT_OK && intent != null ? intent.getData() : null;
        uploadMessage.onReceiveValue(result);
    }
}
