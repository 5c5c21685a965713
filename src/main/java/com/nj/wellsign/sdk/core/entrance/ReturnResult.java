/*
 * Immutable pair of an int return code and a message. Both are set in the constructor and can only
 * be read afterwards, since there are no setters.
 */
package com.nj.wellsign.sdk.core.entrance;

/**
 * 授权等操作的返回结果，returnCode为0表示成功
 */
public class ReturnResult {
    private int returnCode;
    private String returnMessage;

    public ReturnResult(int returnCode, String returnMessage) {
        this.returnCode = returnCode;
        this.returnMessage = returnMessage;
    }

    public int getReturnCode() {
        return returnCode;
    }

    public String getReturnMessage() {
        return returnMessage;
    }
}
