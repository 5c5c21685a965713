package com.talrilia.voice;

/**
 * The answer to a request for the voice or video meeting permission.
 */
public interface VideoCallback {
    void onSuccess(int code);

    void onFail(int code);
}
