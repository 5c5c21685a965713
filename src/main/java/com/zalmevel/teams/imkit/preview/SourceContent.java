/*
 * Holds the result of one link preview as a plain mutable bean: TextCrawler fills it on a
 * background thread and the preview callback reads it. Every string field starts as "" and both
 * collections start empty, so a content that failed or found no link still answers its getters
 * without nulls until a setter puts one there.
 */
package com.zalmevel.teams.imkit.preview;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * What a link preview found on a page: its address, title, description, pictures and meta tags.
 */
public class SourceContent {
    /**
     * False until the page has been fetched and parsed without an exception; it also stays false
     * when the text held no link.
     */
    private boolean success;
    private String url = "";
    /**
     * The address the page ended at after redirects, as opposed to url, which is the one taken
     * from the text.
     */
    private String finalUrl = "";
    private String title = "";
    private String description = "";
    private List<String> images = new ArrayList<>();
    private HashMap<String, String> metaTags = new HashMap<>();

    public boolean isSuccess() {
        return success;
    }

    public void setSuccess(boolean success) {
        this.success = success;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getFinalUrl() {
        return finalUrl;
    }

    public void setFinalUrl(String finalUrl) {
        this.finalUrl = finalUrl;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public List<String> getImages() {
        return images;
    }

    public void setImages(List<String> images) {
        this.images = images;
    }

    public HashMap<String, String> getMetaTags() {
        return metaTags;
    }

    public void setMetaTags(HashMap<String, String> metaTags) {
        this.metaTags = metaTags;
    }
}
