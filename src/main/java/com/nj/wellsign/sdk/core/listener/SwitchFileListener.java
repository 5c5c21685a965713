/*
 * Single callback that receives the id of the file now shown, as a String.
 */
package com.nj.wellsign.sdk.core.listener;

/**
 * 多文件切换后的回调
 */
public interface SwitchFileListener {
    void onFileChange(String fileId);
}
