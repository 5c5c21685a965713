/*
 * Uploads a file and reports the outcome through an UploadCallback.
 */
package com.zalmevel.teams.imlib;

import com.zalmevel.teams.imlib.callback.UploadCallback;

import java.io.File;

public interface IUploadClient {
    public void upload(File file, UploadCallback callback);
}
