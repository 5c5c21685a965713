package com.zalmevel.teams.imkit.preview;

import android.os.AsyncTask;
import android.text.TextUtils;

import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * The two places a page names its pictures: the "image" meta tag and its img tags.
 */
public abstract class BaseImagePickingStrategy implements ImagePickingStrategy {
    private int imageQuantity = 1;

    @Override
    public int getImageQuantity() {
        return imageQuantity;
    }

    @Override
    public void setImageQuantity(int imageQuantity) {
        this.imageQuantity = imageQuantity;
    }

    /**
     * The picture of the "image" meta tag, in a list that callers may add to.
     */
    protected List<String> getMetaImage(HashMap<String, String> linkData) {
        List<String> images = new ArrayList<>();
        String image = linkData == null ? null : linkData.get("image");
        if (!TextUtils.isEmpty(image)) {
            images.add(image);
        }
        return images;
    }

    /**
     * The absolute addresses of the page's img tags, at most getImageQuantity of them; stops when
     * the task is cancelled.
     */
    protected List<String> getImagesFromImgTags(AsyncTask task, Document document) {
        List<String> images = new ArrayList<>();
        for (Element img : document.select("img[src]")) {
            if ((task != null && task.isCancelled()) || images.size() >= imageQuantity) {
                break;
            }
            String src = img.absUrl("src");
            if (!TextUtils.isEmpty(src)) {
                images.add(src);
            }
        }
        return images;
    }
}
