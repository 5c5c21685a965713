package com.nj.wellsign.sdk.core.entrance;

/**
 * <p>描述：阅读器导航栏设置</p>
 */
public class ReaderNavbarOptions {
}
