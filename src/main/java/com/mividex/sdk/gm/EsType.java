package com.mividex.sdk.gm;

/**
 * Holder of a value that a device call gives back.
 */
public class EsType<T> {
    private T data;

    public EsType() {
    }

    public EsType(T data) {
        this.data = data;
    }

    public T getData() {
        return data;
    }

    public void setData(T data) {
        this.data = data;
    }
}
