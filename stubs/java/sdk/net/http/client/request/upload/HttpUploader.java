// Stand-in for the signing library's HTTP client (package sdk.net.http): only the members this program calls.
// Uploads run on OkHttp; this type receives their outcome.
package sdk.net.http.client.request.upload;

import sdk.net.http.client.request.callback.ResponseCallback;

/**
 * File uploads.
 */
public class HttpUploader {

    /**
     * Told the outcome of an upload, and its progress while it runs.
     */
    public abstract static class UploadCallback extends ResponseCallback {
        public abstract void onProgress(float progress);
    }
}
