/*
 * Adds progress reports alongside WSCallBack's final result callback.
 */
package com.nj.wellsign.sdk.core.entrance;

/**
 * 带进度的接口调用结果回调，进度为0到100
 */
public interface WSProgressCallBack extends WSCallBack {
    void onProgress(int progress);
}
