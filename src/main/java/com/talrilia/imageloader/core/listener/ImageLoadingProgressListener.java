package com.talrilia.imageloader.core.listener;

import android.view.View;

/**
 * Told how many bytes of an image have been read, of how many.
 */
public interface ImageLoadingProgressListener {
    void onProgressUpdate(String imageUri, View view, int current, int total);
}
