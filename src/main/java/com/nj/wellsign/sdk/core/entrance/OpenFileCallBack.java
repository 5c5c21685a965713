/*
 * Single callback that reports whether a file opened, plus an int code.
 */
package com.nj.wellsign.sdk.core.entrance;

/**
 * 打开文件结果回调，code为0表示成功
 */
public interface OpenFileCallBack {
    void result(boolean success, int code);
}
