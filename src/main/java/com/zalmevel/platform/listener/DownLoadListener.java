package com.zalmevel.platform.listener;

/**
 * Progress and outcome of one download or upload done by OkHttpHelper.
 */
public interface DownLoadListener {

    /** Done; result is what the request returned (a JSON reply, a file, or null). */
    void success(Object result);

    void failed(Exception e);

    /** Percent done, 0 to 100. */
    void onDownLoading(long progress);
}
