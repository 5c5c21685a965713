package com.zalmevel.platform.listener;

/**
 * A DownLoadListener that is also told the bytes done and the total size.
 */
public interface SizeDownLoadListener extends DownLoadListener {

    void onDownLoading(float progress, float fileSize);
}
