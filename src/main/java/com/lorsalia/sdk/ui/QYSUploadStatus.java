/*
 * The stages of one captured file's upload: running, succeeded, failed.
 */
package com.lorsalia.sdk.ui;

public enum QYSUploadStatus {
    UPLOADING, SUCCESS, FAILD
}
