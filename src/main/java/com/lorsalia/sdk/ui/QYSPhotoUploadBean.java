/*
 * Holds one captured file's path, whether it is a video, and its upload state and progress, all
 * changed through setters; a new bean starts with null path and status, progress 0 and not a
 * video.
 */
package com.lorsalia.sdk.ui;

import java.io.Serializable;

/**
 * A photo or video taken while sealing, and how far its upload has got.
 */
public class QYSPhotoUploadBean implements Serializable {
    private String filePath;
    private QYSUploadStatus status;
    /**
     * No range is enforced; any int is stored.
     */
    private int uploadProgress;
    private boolean video;

    public String getFilePath() {
        return filePath;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    public QYSUploadStatus getStatus() {
        return status;
    }

    public void setStatus(QYSUploadStatus status) {
        this.status = status;
    }

    public int getUploadProgress() {
        return uploadProgress;
    }

    public void setUploadProgress(int uploadProgress) {
        this.uploadProgress = uploadProgress;
    }

    public boolean isVideo() {
        return video;
    }

    public void setVideo(boolean video) {
        this.video = video;
    }
}
