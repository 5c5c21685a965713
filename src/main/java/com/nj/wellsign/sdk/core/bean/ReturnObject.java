/*
 * Envelope for a server reply. Its data field is an untyped Object, so callers must cast or
 * convert it to suit the request.
 */
package com.nj.wellsign.sdk.core.bean;

/**
 * 签批服务器的应答：code为0表示成功，msg为说明，data为返回的数据
 */
public class ReturnObject {
    /**
     * Defaults to 0, the success value, until it is set.
     */
    private int code;
    private String msg;
    private Object data;

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public Object getData() {
        return data;
    }

    public void setData(Object data) {
        this.data = data;
    }
}
