package com.lorsalia.sdk.net.model;

/**
 * The seal device's answer to an order (JSON): status "1" is success, otherwise errorCode and
 * content tell what went wrong.
 */
public class ZGJBaseBean {
    private String status;
    private String errorCode;
    private String content;

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getErrorCode() {
        return errorCode;
    }

    public void setErrorCode(String errorCode) {
        this.errorCode = errorCode;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }
}
