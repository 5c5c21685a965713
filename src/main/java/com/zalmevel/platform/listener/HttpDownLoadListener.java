package com.zalmevel.platform.listener;

/**
 * Outcome of a download made over HttpURLConnection, with progress as a DownLoadBean.
 */
public interface HttpDownLoadListener {

    void success(Object result);

    void failed(Exception e);

    void onDownLoading(DownLoadBean downLoadBean);
}
