package com.nj.wellsign.sdk.core.entrance;

/**
 * <p>描述：阅读器按钮设置</p>
 */
public class ReaderButtonsOptions {
}
