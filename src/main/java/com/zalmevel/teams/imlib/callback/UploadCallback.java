/*
 * Upload hooks: a URL string on success, a bare failure, and int progress.
 */
package com.zalmevel.teams.imlib.callback;

public interface UploadCallback {
    void onSuccess(String url);

    void onFailed();

    void onProgress(int progress);
}
