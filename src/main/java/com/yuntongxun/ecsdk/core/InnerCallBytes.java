package com.yuntongxun.ecsdk.core;

/**
 * Bytes of a call handed to the app's callback, which may replace data.
 */
public class InnerCallBytes {
    public byte[] data;
    public int size;

    public InnerCallBytes(byte[] data, int size) {
        this.data = data;
        this.size = size;
    }
}
