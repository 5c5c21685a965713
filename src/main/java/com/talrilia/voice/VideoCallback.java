package com.talrilia.voice;

/**
 * The answer to a request for the voice or video meeting permission.
 */
public interface VideoCallback {
    void onSuccess(Object result);

    void onFail(Object reason);
}
