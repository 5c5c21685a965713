/*
 * Single callback whose boolean tells which end of the document scrolling reached.
 */
package com.nj.wellsign.sdk.core.listener;

/**
 * pdf滚动到顶部或底部的回调，isFooter为true表示到达顶部一端的上拉
 */
public interface ScrollTopOrBottomListener {
    void scrollResult(boolean isFooter);
}
