package com.nj.wellsign.sdk.core.entrance;

/**
 * 竖屏签批界面的回调，由宿主设置给Display
 */
public interface SignVerticalCallBack {
}
