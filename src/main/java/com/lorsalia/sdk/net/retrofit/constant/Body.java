package com.lorsalia.sdk.net.retrofit.constant;

/**
 * The seal server's answer: code 0 is success, message tells why not, result is the payload.
 */
public class Body<T> {
    private int code;
    private String message;
    private T result;

    public Body(int code, String message, T result) {
        this.code = code;
        this.message = message;
        this.result = result;
    }

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }

    public T getResult() {
        return result;
    }
}
