/*
 * Single callback that receives only the new zero-based page index.
 */
package com.nj.wellsign.sdk.core.entrance;

/**
 * 当前页变化时回调，page从0开始
 */
public interface PageIndexChangedCallback {
    void onPageIndexChanged(int page);
}
