/*
 * Single callback that carries a success flag and a WSResult with code, message and data.
 */
package com.nj.wellsign.sdk.core.entrance;

import com.nj.wellsign.sdk.core.bean.WSResult;

/**
 * 接口调用结果回调
 */
public interface WSCallBack {
    void result(boolean success, WSResult result);
}
