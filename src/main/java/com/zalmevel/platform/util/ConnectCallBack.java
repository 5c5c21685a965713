package com.zalmevel.platform.util;

import io.rong.imlib.RongIMClient;

/**
 * Outcome of logging in to the message server: the message id of the logged-in user, or why it
 * failed.
 */
public interface ConnectCallBack {

    void onSuccess(String userId);

    void onFail(RongIMClient.ErrorCode errorCode);
}
