package com.velnetor.tools.http;

/**
 * Answer of the wallet server: the parsed response, or why there is none ("timeout" when the
 * server did not answer in time).
 */
public abstract class OkHttpModelCallBack<T> {
    public abstract void onSuccess(T response);

    public abstract void onFail(String errorMsg);
}
