package com.zalmevel.teams.imkit.preview;

import android.os.AsyncTask;

import java.util.HashMap;
import java.util.List;

import org.jsoup.nodes.Document;

/**
 * Prefers metadata images and scans img tags only as a fallback.
 */
class DefaultImagePickingStrategy extends BaseImagePickingStrategy {

    @Override
    public List<String> getImages(AsyncTask task, Document doc, HashMap<String, String> info) {
        //First try to get an image from the metadata
        List<String> metaImages = getMetaImage(info);
        //If we couldn't find one in the metadata, then search in the img tags
        if (metaImages.isEmpty()) {
            // Appends to the metadata list, so getMetaImage must return a mutable list.
            metaImages.addAll(getImagesFromImgTags(task, doc));
        }
        // May be empty if neither source yields an image.
        return metaImages;
    }
}
