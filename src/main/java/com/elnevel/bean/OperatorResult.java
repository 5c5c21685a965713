/*
 * Holds the error code and message of one key operation.
 */
package com.elnevel.bean;

/**
 * Outcome of a key operation: code "0" is success.
 */
public class OperatorResult {
    private String errCode;
    private String errMsg;

    /**
     * Returns this, so an object can be created, set and returned in one expression.
     */
    public OperatorResult setResult(String errCode, String errMsg) {
        this.errCode = errCode;
        this.errMsg = errMsg;
        return this;
    }

    public String getErrCode() {
        return errCode;
    }

    public String getErrMsg() {
        return errMsg;
    }
}
