/*
 * Strategy that picks image URLs from a parsed jsoup Document and its link metadata map, with an
 * image quantity that can be read and set.
 */
package com.zalmevel.teams.imkit.preview;

import android.os.AsyncTask;

import java.util.HashMap;
import java.util.List;

import org.jsoup.nodes.Document;

public interface ImagePickingStrategy {
    public int getImageQuantity();

    public void setImageQuantity(int imageQuantity);

    public List<String> getImages(AsyncTask task, Document document, HashMap<String, String> linkData);
}
