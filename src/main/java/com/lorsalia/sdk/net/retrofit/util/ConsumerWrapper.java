package com.lorsalia.sdk.net.retrofit.util;

import com.lorsalia.sdk.net.retrofit.constant.Body;

import io.reactivex.functions.Consumer;

/**
 * Splits the server's answers into success (code 0) and failure (any other code, with the
 * server's message).
 */
public abstract class ConsumerWrapper<T extends Body> implements Consumer<T> {

    @Override
    public void accept(T body) throws Exception {
        if (body.getCode() == 0) {
            onSuccess(body);
        } else {
            onFailure(body.getCode(), body.getMessage());
        }
    }

    public abstract void onSuccess(T response);

    public abstract void onFailure(int errcord, String errmsg);
}
