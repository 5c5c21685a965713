/*
 * Result wrapper in which code and message are fixed at construction. Data can be replaced later
 * through setData, and toString prints all three values.
 */
package com.nj.wellsign.sdk.core.bean;

/**
 * 接口调用结果：code为0表示成功，message为说明，data为附带的数据
 */
public class WSResult {
    private int code;
    private String message;
    private Object data;

    /**
     * Delegates to the three-argument form with null data, so getData returns null until setData
     * supplies a value.
     */
    public WSResult(int code, String message) {
        this(code, message, null);
    }

    public WSResult(int code, String message, Object data) {
        this.code = code;
        this.message = message;
        this.data = data;
    }

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }

    public Object getData() {
        return data;
    }

    public void setData(Object data) {
        this.data = data;
    }

    @Override
    public String toString() {
        return "WSResult{code=" + code + ", message=" + message + ", data=" + data + "}";
    }
}
