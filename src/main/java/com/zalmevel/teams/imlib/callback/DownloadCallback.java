package com.zalmevel.teams.imlib.callback;

/**
 * Answer of a file download: the local path of the file, or a failure.
 */
public interface DownloadCallback {
    void onSuccess(String path);

    void onFailed();
}
