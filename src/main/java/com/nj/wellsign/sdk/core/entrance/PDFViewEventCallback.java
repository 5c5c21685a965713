/*
 * Single callback that reports the new page together with a maximum page value.
 */
package com.nj.wellsign.sdk.core.entrance;

/**
 * pdf视图事件回调
 */
public interface PDFViewEventCallback {
    void onPageIndexChanged(int page, int maxPage);
}
