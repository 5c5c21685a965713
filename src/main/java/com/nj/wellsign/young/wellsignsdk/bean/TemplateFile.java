/*
 * Plain holder of one template file's name, path, preview image path and time, filled through its
 * setters.
 */
package com.nj.wellsign.young.wellsignsdk.bean;

/**
 * A template PDF with its name, its path, the path of its first-page image and its time.
 */
public class TemplateFile {
    /**
     * No setter checks its value: strings stay null and the time stays 0 until they are set.
     */
    private String fileName;
    private String filePath;
    private String imagePath;
    private long lastModifiedTime;

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public String getFilePath() {
        return filePath;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    public String getImagePath() {
        return imagePath;
    }

    public void setImagePath(String imagePath) {
        this.imagePath = imagePath;
    }

    public long getLastModifiedTime() {
        return lastModifiedTime;
    }

    public void setLastModifiedTime(long lastModifiedTime) {
        this.lastModifiedTime = lastModifiedTime;
    }
}
